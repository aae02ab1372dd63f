package a.a.b.j;

import org.apache.http.Header;

// Stand-in for a response header as the shaded client hands it out (org.apache.http.Header read through
// a.a.b.e_2: a = getName, b = getValue); the code never spells this class's own name.
public class b implements a.a.b.e_2 {
    final Header header;

    public b(Header header) {
        this.header = header;
    }

    @Override
    public String a() {
        return header.getName();
    }

    @Override
    public String b() {
        return header.getValue();
    }

    @Override
    public a.a.b.f_2[] c() {
        // The code reads no header elements of a response header.
        throw new UnsupportedOperationException("getElements");
    }
}
