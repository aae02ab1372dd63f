package a.a.b.b;

import java.io.IOException;

import org.apache.http.client.methods.HttpUriRequest;

// Stand-in for org.apache.http.client.HttpClient (shaded as a.a.b.b.j): a(request) = execute(request).
public interface j {
    a.a.b.s a(HttpUriRequest request) throws IOException;
}
