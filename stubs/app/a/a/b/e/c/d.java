package a.a.b.e.c;

import org.apache.http.conn.scheme.PlainSocketFactory;

// Stand-in for org.apache.http.conn.scheme.PlainSocketFactory (shaded as a.a.b.e.c.d): b = getSocketFactory.
public final class d {
    public static PlainSocketFactory b() {
        return PlainSocketFactory.getSocketFactory();
    }
}
