/*
 * Checks the active network and sends form-encoded POST requests over HttpURLConnection, reading
 * the reply as UTF-8 text. httpPost refuses to connect when no network is up and turns every
 * failure into null, so callers need only a null check. MobileUtil reuses readText for asset
 * files.
 */
package com.zendalin.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态与简单的 POST 请求
 */
public class NetUtil {

	/** 当前有可用的网络连接 */
	public static boolean CheckNetworkConnection(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** 当前连接是 Wi-Fi */
	public static boolean isWifiConnection(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Wi-Fi 可用（已连上 Wi-Fi），用于决定是否不经确认就传输大量数据 */
	public static boolean isWifiEnable(Context context) {
		// Same check as isWifiConnection: it looks only at whether Wi-Fi is the connected network,
		// not at whether the radio is on.
		return isWifiConnection(context);
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 以 UTF-8 表单 POST 到 url，返回应答内容；网络不可用或请求失败时返回 null
	 */
	public static String httpPost(Context context, String url, List<NameValuePair> params) {
		if (!CheckNetworkConnection(context)) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			// The body is encoded before connecting, so an encoding error never opens a
			// connection.
			byte[] body = URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Only status 200 counts; any other status gives null without reading the error body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readText(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 把流读完并按 UTF-8 转成文本，读完后关闭流 */
	public static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		// The whole stream is buffered before decoding, so a multi-byte UTF-8 character split
		// across two 4096-byte reads still decodes correctly.
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}
