package centric.noteefied.com.centric.security;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.security.KeyStore;

/**
 * TLS socket factory for the Apache client that posts uploads to the web service. It trusts the
 * certificates the platform trusts (its default trust store) and checks the host name.
 */
public class SSLSecurity extends SSLSocketFactory {

    public SSLSecurity() throws Exception {
        super((KeyStore) null);
    }
}
