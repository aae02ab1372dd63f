package a.a.b.e.c;

import org.apache.http.conn.scheme.SchemeRegistry;

// Stand-in for org.apache.http.conn.scheme.SchemeRegistry (shaded as a.a.b.e.c.i): a = register.
public class i {
    public final SchemeRegistry registry = new SchemeRegistry();

    public void a(e scheme) {
        registry.register(scheme.scheme);
    }
}
