package a.a.b.b.b;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

// Stand-in for org.apache.http.client.entity.UrlEncodedFormEntity (shaded as a.a.b.b.b.a_2).
public class a_2 extends UrlEncodedFormEntity {
    public a_2(List<? extends NameValuePair> params, String charset) throws UnsupportedEncodingException {
        super(params, charset);
    }
}
