package a.a.b;

import org.apache.http.HttpVersion;

// Stand-in for org.apache.http.HttpVersion (shaded as a.a.b.v): c = HTTP_1_1.
public final class v {
    public static final HttpVersion c = HttpVersion.HTTP_1_1;
}
