package a.a.b.b.c;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;

// Stand-in for org.apache.http.client.methods.HttpGet (shaded as a.a.b.b.c.h); hands on to httpclient 4.5.14.
public class h extends HttpGet {
    public h(String url) {
        super(url);
    }

    public void b(Header header) {
        setHeader(header);
    }
}
