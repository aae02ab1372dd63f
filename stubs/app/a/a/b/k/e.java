package a.a.b.k;

import org.apache.http.params.HttpParams;

// Stand-in for org.apache.http.params.HttpParams (shaded as a.a.b.k.e).
public interface e extends HttpParams {
}
