/*
 * Sends one request over a plain TCP socket or a mutually authenticated TLS socket, and reads back
 * one length-prefixed reply. Both public entry points read host, port and timeouts from
 * MisposAppPara, then open and configure their socket. Each then hands the socket to
 * sendBasicData, which writes the request, reads a two-byte length and that many body bytes, and
 * closes the socket. Every call opens a new connection, and nothing is kept between calls.
 */
package com.landicorp.android.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class NetUtils {

	/**
	 * 获取网络数据，简单应用
	 * 
	 * @param sentData
	 *            需要发送的数据
	 * @return 从服务器返回的数据
	 * @throws Exception
	 *             Socket连接异常、超时等各种错误
	 * */
	public static byte[] sendSoketData(byte[] sentData) throws Exception {
		MisposAppPara appPara = MisposAppPara.getInstance();
		String ip = appPara.getValue(MisposAppPara.SOKET_IP, "127.0.0.1");
		// Settings are stored as strings, so a value that is not a decimal integer makes parseInt
		// throw NumberFormatException before any socket exists.
		int port = Integer
				.parseInt(appPara
						.getValue(MisposAppPara.SOKET_PORT, "8888"));
		int connectTime = Integer
				.parseInt(appPara.getValue(
						MisposAppPara.SOKET_CONNECTTIME, "30000"));
		int timeout = Integer
				.parseInt(appPara.getValue(
						MisposAppPara.SOKET_RECIVETIME, "30000"));
		
		// The socket is created unconnected so that connect can apply the configured timeout. If
		// connect or setSoTimeout fails, the socket is closed here and the exception rethrown;
		// otherwise sendBasicData takes it over and closes it.
		Socket mSocket = new Socket();
		InetSocketAddress remoteAddr = new InetSocketAddress(ip, port);
		// Both timeouts come from settings in milliseconds, as setSoketPara stores them, so the
		// default "30000" means 30 s to connect and 30 s per blocking read.
		try {
			mSocket.connect(remoteAddr, connectTime);
			mSocket.setSoTimeout(timeout);
		} catch (Exception e) {
			mSocket.close();
			throw e;
		}
		
		return sendBasicData(sentData, mSocket);
	}
	

	/**
	 * 发送SSL数据，双全向验证
	 * 
	 * @param sentData
	 *            发送的数据
	 * @param certificate
	 *            证书数据
	 * @param cfPwd
	 *            证书密码
	 * @param CA
	 *            CA数据
	 * @param caPwd
	 *            CA密码
	 * @return 返回服务器数据
	 * @throws Exception
	 *             SSL连接异常、证书异常、超时异常等
	 */
	public static byte[] sendSSLSoketData(byte[] sentData, byte[] certificate,
			String cfPwd, byte[] CA, String caPwd) throws Exception {
		MisposAppPara appPara = MisposAppPara.getInstance();
		String ip = appPara.getValue(MisposAppPara.SOKET_IP, "127.0.0.1");
		int port = Integer
				.parseInt(appPara
						.getValue(MisposAppPara.SOKET_PORT, "8888"));
		// Only the receive timeout is read here, because createSocket below connects at once
		// without a configurable connect time.
		int timeout = Integer
				.parseInt(appPara.getValue(
						MisposAppPara.SOKET_RECIVETIME, "30000"));

		// Keystore设置BKS格式，包含证书
		KeyStore kks = KeyStore.getInstance("BKS");
		// cfPwd unlocks both the keystore and its private key; a null password throws
		// NullPointerException at toCharArray.
		InputStream keyval = new ByteArrayInputStream(certificate);
		kks.load(keyval, cfPwd.toCharArray());
		KeyManagerFactory keyManager = KeyManagerFactory.getInstance("X509");
		keyManager.init(kks, cfPwd.toCharArray()); // 证书密码
		// CA
		KeyStore tks = KeyStore.getInstance("BKS");
		// The server's certificate chain is checked against the certificates loaded from the CA
		// bytes, using caPwd.
		InputStream tksval = new ByteArrayInputStream(CA);
		tks.load(tksval, caPwd.toCharArray());
		TrustManagerFactory trustManager = TrustManagerFactory
				.getInstance("X509");
		trustManager.init(tks);

		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManager.getKeyManagers(),
				trustManager.getTrustManagers(), null);
		// 打开连接
		SSLSocketFactory sf = sslContext.getSocketFactory();

		// createSocket(host, port) returns an already connected socket whose TLS handshake has not
		// run yet.
		SSLSocket sslSocket = (SSLSocket) sf.createSocket(ip, port);
		// 不要求客户端认证
		sslSocket.setNeedClientAuth(false);
		sslSocket.setSoTimeout(timeout);
		// getSession starts the handshake if needed, so the handshake runs under the read timeout
		// set just above. The default verifier then checks the ip string against the server
		// certificate, and on a mismatch the socket is closed before the exception is thrown.
		if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(ip, sslSocket.getSession())) {
			sslSocket.close();
			throw new SSLPeerUnverifiedException("host name mismatch: " + ip);
		}
		
		return sendBasicData(sentData, sslSocket);
	}


	/**
	 * 发送数据的基本方法。
	 * @param sentData 发送的数据
	 * @param socket 已经连接好的socket
	 * @return 服务器返回的数据
	 * @throws Exception 连接异常、超时等
	 */
	static byte[] sendBasicData(byte[] sentData, Socket socket)
			throws Exception {
		// These settings are re-read only for the debug log; the socket passed in is already
		// connected and is not reconfigured from them.
		MisposAppPara appPara = MisposAppPara.getInstance();
		String ip = appPara.getValue(MisposAppPara.SOKET_IP, "127.0.0.1");
		int port = Integer
				.parseInt(appPara
						.getValue(MisposAppPara.SOKET_PORT, "8888"));
		int connectTime = Integer
				.parseInt(appPara.getValue(
						MisposAppPara.SOKET_CONNECTTIME, "30000"));
		int timeout = Integer
				.parseInt(appPara.getValue(
						MisposAppPara.SOKET_RECIVETIME, "30000"));
		
		DebugHelper.d("Soket Para", ip + port + " connectTime:" + connectTime + "   timeout:" + timeout);

		DebugHelper.dumpHex("发送数据给服务器", sentData);
		// The finally block closes the socket on every path, including the early close for a bad
		// length; closing an already closed socket has no effect.
		try {
		InputStream mInputStream = socket.getInputStream();
		OutputStream mOutputStream = socket.getOutputStream();

		// The request is sent as given with no framing added, so the caller supplies any prefix
		// the server expects.
		mOutputStream.write(sentData);
		mOutputStream.flush();
		//length
		DataInputStream dataInput = new DataInputStream(mInputStream);
		byte[] lengthBytes = new byte[2];
		// readFully blocks until both length bytes arrive. It throws EOFException if the server
		// closes first, or SocketTimeoutException once the read timeout passes.
		dataInput.readFully(lengthBytes, 0, 2);
		int length = MisposUtils.byteToInt(lengthBytes);
		// Bounding the length to 0..65535 before it sizes the buffer keeps a corrupt header from
		// requesting a huge allocation.
		if (length < 0 || length > 0xFFFF) {
			socket.close();
			throw new java.io.IOException("invalid length: " + length);
		}
		//load
		byte[] buffer = new byte[length];
		// A zero length skips the read and yields an empty body.
		if(length>0){
			dataInput.readFully(buffer, 0, length);
		}
		//merge
		byte[] data = MisposUtils.mergeByte(lengthBytes, buffer);
		
		mInputStream.close();
		mOutputStream.close();
		socket.close();

		DebugHelper.dumpHex("从服务器接收数据", data);
		// The result keeps the two length bytes ahead of the body, so a header that decodes to 5
		// gives 7 bytes.
		return data;
		} finally {
			socket.close();
		}
	}
}
