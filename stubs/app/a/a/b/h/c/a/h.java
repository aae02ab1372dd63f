package a.a.b.h.c.a;

import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

// Stand-in for org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager (shaded as a.a.b.h.c.a.h).
public class h extends ThreadSafeClientConnManager {
    public h(HttpParams params, a.a.b.e.c.i registry) {
        super(params, registry.registry);
    }
}
