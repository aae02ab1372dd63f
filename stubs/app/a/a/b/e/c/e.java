package a.a.b.e.c;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SocketFactory;

// Stand-in for org.apache.http.conn.scheme.Scheme (shaded as a.a.b.e.c.e).
public class e {
    final Scheme scheme;

    public e(String name, SocketFactory factory, int port) {
        scheme = new Scheme(name, factory, port);
    }
}
