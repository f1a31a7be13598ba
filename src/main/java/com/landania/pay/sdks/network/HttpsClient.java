/*
 * Sends form-encoded POST requests and returns the response body as text. sendRequest wraps a JSON
 * string in a single requestJson field, and post copies a map; both go through doPost, which
 * builds a new client per request with 30-second timeouts, returns null on any status other than
 * 200 or on any exception, and closes the client afterwards. HTTPS goes through TlsSocketFactory,
 * which opens a plain socket, wraps it with a JDK SSLSocketFactory, handshakes and then checks the
 * host name. With trustAll false, the factory and host name verifier are the HttpsURLConnection
 * defaults.
 */
package com.landania.pay.sdks.network;

import com.landania.pay.sdks.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 与支付网关、商户后台通讯：HTTP(S) POST，表单参数UTF-8编码，返回应答文本
 */
public class HttpsClient {

	/**
	 * Milliseconds, used for both the connect timeout and the socket read timeout.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * The platform's own org.apache.http.conn.ssl classes shadow httpclient's, so TLS goes through
	 * the JDK's SSLSocketFactory here instead of httpclient's SSLConnectionSocketFactory.
	 *
	 * @param trustAll true时接受任何服务器证书
	 */
	public static HttpClient getHttpsClient(boolean trustAll) {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
		// Registry maps the URL scheme to a socket factory: plain sockets for http,
		// TlsSocketFactory for https.
		PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", new TlsSocketFactory(trustAll)).build());
		// Every call builds its own connection pool, so the caller must close the returned client.
		return HttpClientBuilder.create().setConnectionManager(manager).setDefaultRequestConfig(config).build();
	}

	/**
	 * 上送报文：表单字段requestJson，失败时返回null
	 */
	public static String sendRequest(String url, String requestJson) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("requestJson", requestJson));
		return doPost(url, params);
	}

	/**
	 * 表单提交，失败时返回null
	 */
	public static String post(String url, Map<String, String> parameters) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A null map sends an empty form rather than failing.
		if (parameters != null) {
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		return doPost(url, params);
	}

	private static String doPost(String url, List<NameValuePair> params) {
		HttpClient client = null;
		try {
			HttpPost request = new HttpPost(url);
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// doPost always passes false, so these requests use the platform's default trust and
			// host name checks.
			client = getHttpsClient(false);
			HttpResponse response = client.execute(request);
			// The body is read before the status check, so the entity is fully consumed even for
			// an error response.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			// Only exactly 200 counts as success: a 204 or 302 also logs the status and URL and
			// returns null.
			if (response.getStatusLine().getStatusCode() != 200) {
				LogUtil.e("sdk log", "http " + response.getStatusLine().getStatusCode() + ": " + url);
				return null;
			}
			return body;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// closeQuietly accepts a null client and ignores close errors, so this also runs when
			// the failure came before the client was built.
			HttpClientUtils.closeQuietly(client);
		}
	}

	private static class TlsSocketFactory implements LayeredConnectionSocketFactory {
		private final SSLSocketFactory factory;
		private final HostnameVerifier verifier;

		TlsSocketFactory(boolean trustAll) {
			// Platform defaults are the starting point; trustAll replaces both below.
			SSLSocketFactory sslFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
			HostnameVerifier hostVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			if (trustAll) {
				try {
					SSLContext context = SSLContext.getInstance("TLS");
					// Both check methods return without throwing, so every certificate chain
					// passes, and the verifier is set to null so createLayeredSocket skips the
					// host name check.
					context.init(null, new TrustManager[] { new X509TrustManager() {
						public void checkClientTrusted(X509Certificate[] chain, String authType) {
						}

						public void checkServerTrusted(X509Certificate[] chain, String authType) {
						}

						public X509Certificate[] getAcceptedIssuers() {
							return new X509Certificate[0];
						}
					} }, null);
					sslFactory = context.getSocketFactory();
					hostVerifier = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			factory = sslFactory;
			verifier = hostVerifier;
		}

		@Override
		public Socket createSocket(HttpContext context) throws IOException {
			// Returns an unconnected plain socket; TLS is layered on only after connectSocket
			// connects it.
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket sock, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			Socket socket = sock != null ? sock : createSocket(context);
			if (localAddress != null) {
				socket.bind(localAddress);
			}
			socket.connect(remoteAddress, connectTimeout);
			// The host name, not the resolved address, is handed on, since the TLS socket and the
			// host name check both need the name.
			return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			// autoClose true makes closing the TLS socket also close the underlying plain socket.
			SSLSocket ssl = (SSLSocket) factory.createSocket(socket, target, port, true);
			// The handshake runs explicitly here because the session checked by the verifier
			// exists only after it.
			ssl.startHandshake();
			if (verifier != null && !verifier.verify(target, ssl.getSession())) {
				// Closing on a mismatch releases the connection; the IOException makes the request
				// fail, which doPost turns into null.
				ssl.close();
				throw new IOException("host name does not match the certificate: " + target);
			}
			return ssl;
		}
	}
}
