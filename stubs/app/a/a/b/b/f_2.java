package a.a.b.b;

import org.apache.http.client.ClientProtocolException;

// Stand-in for org.apache.http.client.ClientProtocolException (shaded as a.a.b.b.f_2).
public class f_2 extends ClientProtocolException {
    public f_2(Throwable cause) {
        super(cause);
    }
}
