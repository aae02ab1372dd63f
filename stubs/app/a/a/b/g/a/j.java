package a.a.b.g.a;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;

// Stand-in for org.apache.http.entity.mime.MultipartEntityBuilder (shaded as a.a.b.g.a.j): a() = create,
// a(mode) = setMode, a(name, text) = addTextBody, a(name, body) = addPart, c() = build.
public class j {
    final MultipartEntityBuilder builder = MultipartEntityBuilder.create();

    public static j a() {
        return new j();
    }

    public void a(HttpMultipartMode mode) {
        builder.setMode(mode);
    }

    public void a(String name, String text) {
        builder.addTextBody(name, text);
    }

    public void a(String name, ContentBody body) {
        builder.addPart(name, body);
    }

    public a.a.b.k_2 c() {
        return new a.a.b.k_2(builder.build());
    }
}
