package a.a.b.k;

import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

// Stand-in for org.apache.http.params.HttpConnectionParams (shaded as a.a.b.k.c): c = setConnectionTimeout,
// a = setSoTimeout.
public final class c {
    public static void c(HttpParams params, int timeout) {
        HttpConnectionParams.setConnectionTimeout(params, timeout);
    }

    public static void a(HttpParams params, int timeout) {
        HttpConnectionParams.setSoTimeout(params, timeout);
    }
}
