package a.a.b.e.e;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

// Stand-in for org.apache.http.conn.ssl.SSLSocketFactory (shaded as a.a.b.e.e.h): a(verifier) =
// setHostnameVerifier, b_3 = ALLOW_ALL_HOSTNAME_VERIFIER, a(...) = the createSocket calls a subclass overrides.
public class h extends SSLSocketFactory {
    public static final X509HostnameVerifier b_3 = ALLOW_ALL_HOSTNAME_VERIFIER;

    public h(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
    }

    public void a(X509HostnameVerifier verifier) {
        setHostnameVerifier(verifier);
    }

    public Socket a() throws IOException {
        return super.createSocket();
    }

    public Socket a(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return super.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return a();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return a(socket, host, port, autoClose);
    }
}
