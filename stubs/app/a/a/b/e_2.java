package a.a.b;

import org.apache.http.Header;
import org.apache.http.HeaderElement;

// Stand-in for org.apache.http.Header (shaded as a.a.b.e_2): a = getName, b = getValue, c = getElements.
public interface e_2 extends Header {
    String a();

    String b();

    f_2[] c();

    @Override
    default String getName() {
        return a();
    }

    @Override
    default String getValue() {
        return b();
    }

    @Override
    default HeaderElement[] getElements() {
        return c();
    }
}
