package a.a.b.k;

import org.apache.http.ProtocolVersion;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

// Stand-in for org.apache.http.params.HttpProtocolParams (shaded as a.a.b.k.f): a(version) = setVersion,
// a(charset) = setContentCharset.
public final class f {
    public static void a(HttpParams params, ProtocolVersion version) {
        HttpProtocolParams.setVersion(params, version);
    }

    public static void a(HttpParams params, String charset) {
        HttpProtocolParams.setContentCharset(params, charset);
    }
}
