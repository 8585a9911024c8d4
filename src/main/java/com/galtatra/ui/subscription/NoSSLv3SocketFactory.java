/*
 * Every createSocket overload asks the wrapped factory for the socket and passes the result
 * through withoutSSLv3 before returning it, while the cipher-suite queries go straight to the
 * wrapped factory. The wrapped factory is the only state, so each socket is filtered on its own
 * and the order of calls does not matter.
 */
package com.galtatra.ui.subscription;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps an SSLSocketFactory so that no socket it makes speaks SSLv3: "SSLv3" is removed from the
 * enabled protocols of every SSLSocket created; everything else is left to the wrapped factory.
 */
class NoSSLv3SocketFactory extends SSLSocketFactory {

    private static final String SSL_V3 = "SSLv3";

    /**
     * Builds every socket; this class only trims the enabled protocols of what it returns.
     */
    private final SSLSocketFactory delegate;

    NoSSLv3SocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return withoutSSLv3(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers over the already connected socket s; the new socket is filtered like the others.
        return withoutSSLv3(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return withoutSSLv3(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return withoutSSLv3(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return withoutSSLv3(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return withoutSSLv3(delegate.createSocket(address, port, localAddress, localPort));
    }

    private static Socket withoutSSLv3(Socket socket) {
        // A socket that is not an SSLSocket is returned as it came.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>();
            // Only an exact, case-sensitive "SSLv3" is dropped, and the remaining protocols keep
            // their order. For example, {"SSLv3", "TLSv1.2", "TLSv1.3"} becomes {"TLSv1.2",
            // "TLSv1.3"}.
            for (String protocol : sslSocket.getEnabledProtocols()) {
                if (!SSL_V3.equals(protocol)) {
                    protocols.add(protocol);
                }
            }
            sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }
}
