package a.a.b.g.a.a;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

// Stand-in for org.apache.http.entity.mime.content.FileBody (shaded as a.a.b.g.a.a.d).
public class d extends FileBody {
    public d(File file) {
        super(file);
    }
}
