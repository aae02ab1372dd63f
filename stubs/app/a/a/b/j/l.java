package a.a.b.j;

import org.apache.http.message.BasicNameValuePair;

// Stand-in for org.apache.http.message.BasicNameValuePair (shaded as a.a.b.j.l).
public class l extends BasicNameValuePair {
    public l(String name, String value) {
        super(name, value);
    }
}
