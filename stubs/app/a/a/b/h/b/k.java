package a.a.b.h.b;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

// Stand-in for org.apache.http.impl.client.DefaultHttpClient (shaded as a.a.b.h.b.k); a(request) = execute.
public class k extends DefaultHttpClient implements a.a.b.b.j {
    public k(ClientConnectionManager manager, HttpParams params) {
        super(manager, params);
    }

    public k() {
        super();
    }

    @Override
    public a.a.b.s a(HttpUriRequest request) throws IOException {
        try {
            return new a.a.b.s(execute(request));
        } catch (ClientProtocolException e) {
            throw new a.a.b.b.f_2(e);
        }
    }
}
