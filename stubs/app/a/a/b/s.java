package a.a.b;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

// Stand-in for org.apache.http.HttpResponse (shaded as a.a.b.s): a = getStatusLine, b() = getEntity,
// b(name) = getHeaders(name).
public class s {
    final HttpResponse response;

    public s(HttpResponse response) {
        this.response = response;
    }

    public ac a() {
        return new ac(response.getStatusLine());
    }

    public k_2 b() {
        return new k_2(response.getEntity());
    }

    public e_2[] b(String name) {
        Header[] headers = response.getHeaders(name);
        e_2[] result = new e_2[headers.length];
        for (int i = 0; i < headers.length; i++) {
            result[i] = new a.a.b.j.b(headers[i]);
        }
        return result;
    }
}
