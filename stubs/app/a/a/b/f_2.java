package a.a.b;

import org.apache.http.HeaderElement;

// Stand-in for org.apache.http.HeaderElement (shaded as a.a.b.f_2).
public interface f_2 extends HeaderElement {
}
