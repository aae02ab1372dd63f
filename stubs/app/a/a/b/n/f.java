package a.a.b.n;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

// Stand-in for org.apache.http.util.EntityUtils (shaded as a.a.b.n.f): c = toString.
public final class f {
    public static String c(HttpEntity entity) throws IOException {
        return EntityUtils.toString(entity);
    }
}
