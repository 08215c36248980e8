/*
 * Adapts Apache HttpClient's SSLSocketFactory so that the sockets it creates come from its own TLS
 * SSLContext, set up with the platform's default trust managers. The parent's hostname verifier
 * still checks each layered connection. getNewHttpClient registers this factory for https on port
 * 443 alongside plain http on port 80, behind a thread-safe connection manager, so one client
 * serves both schemes.
 */
package com.selmevia.appweibo.util.weibo;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class SSLSocketFactoryEx extends SSLSocketFactory {

	/**
	 * Created before the constructor body runs; getInstance can throw NoSuchAlgorithmException,
	 * which is why the constructor declares it.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public SSLSocketFactoryEx(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		// The parent receives the given truststore, but the overrides below make their sockets
		// from sslContext, so that keystore does not decide trust for them.
		super(truststore);

		// Validate server certificates against the system's trusted CAs
		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);

		// No key managers are given, so no client certificate is offered; the null SecureRandom
		// selects the default source.
		sslContext.init(null, tmf.getTrustManagers(), null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
		// JSSE factories do not check hostnames, so the parent's verifier is called explicitly; it
		// throws on a mismatch, so an unverified socket is never returned.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected socket from the same context, which the caller connects later.
		return sslContext.getSocketFactory().createSocket();
	}

	/**
	 * 创建同时支持http和https访问的HttpClient，https使用本工厂
	 */
	public HttpClient getNewHttpClient() {
		try {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", this, 443));
			// The thread-safe manager lets the returned client be shared across threads.
			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);
			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}
}
