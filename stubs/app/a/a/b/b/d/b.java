package a.a.b.b.d;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.HttpParams;

// Stand-in for org.apache.http.client.params.HttpClientParams (shaded as a.a.b.b.d.b): a = setRedirecting.
public final class b {
    public static void a(HttpParams params, boolean redirecting) {
        HttpClientParams.setRedirecting(params, redirecting);
    }
}
