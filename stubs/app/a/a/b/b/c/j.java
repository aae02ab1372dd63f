package a.a.b.b.c;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.HttpParams;

// Stand-in for org.apache.http.client.methods.HttpPost (shaded as a.a.b.b.c.j); hands on to httpclient 4.5.14.
public class j extends HttpPost {
    public j(String url) {
        super(url);
    }

    public void a(HttpParams params) {
        setParams(params);
    }

    public void a(HttpEntity entity) {
        setEntity(entity);
    }

    public void a(Header header) {
        addHeader(header);
    }

    public void b(Header header) {
        setHeader(header);
    }
}
