package a.a.b;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

// Stand-in for org.apache.http.HttpEntity (shaded as a.a.b.k_2): a = writeTo.
public class k_2 extends HttpEntityWrapper {
    public k_2(HttpEntity entity) {
        super(entity);
    }

    public void a(OutputStream out) throws IOException {
        writeTo(out);
    }
}
