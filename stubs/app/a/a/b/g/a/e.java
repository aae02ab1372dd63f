package a.a.b.g.a;

import org.apache.http.entity.mime.HttpMultipartMode;

// Stand-in for org.apache.http.entity.mime.HttpMultipartMode (shaded as a.a.b.g.a.e).
public final class e {
    public static final HttpMultipartMode BROWSER_COMPATIBLE = HttpMultipartMode.BROWSER_COMPATIBLE;
}
