package a.a.b.k;

import org.apache.http.params.BasicHttpParams;

// Stand-in for org.apache.http.params.BasicHttpParams (shaded as a.a.b.k.b).
public class b extends BasicHttpParams implements e {
}
