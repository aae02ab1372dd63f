package a.a.b;

import org.apache.http.StatusLine;

// Stand-in for org.apache.http.StatusLine as the shaded client hands it out (b = getStatusCode); the code
// reaches it only through s.a(), never by this name.
public class ac {
    final StatusLine line;

    public ac(StatusLine line) {
        this.line = line;
    }

    public int b() {
        return line.getStatusCode();
    }
}
