package com.landania.pay.sdks.network;

import com.landania.pay.sdks.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;

/**
 * 与支付网关、商户后台通讯：HTTP(S) POST，表单参数UTF-8编码，返回应答文本
 */
public class HttpsClient {

	private static final int TIMEOUT = 30000;

	/**
	 * @param trustAll true时接受任何服务器证书
	 */
	public static HttpClient getHttpsClient(boolean trustAll) {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
		HttpClientBuilder builder = HttpClientBuilder.create().setDefaultRequestConfig(config);
		if (trustAll) {
			try {
				builder.setSSLContext(new SSLContextBuilder().loadTrustMaterial(null, TrustAllStrategy.INSTANCE).build());
				builder.setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return builder.build();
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
		if (parameters != null) {
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		return doPost(url, params);
	}

	private static String doPost(String url, List<NameValuePair> params) {
		try {
			HttpPost request = new HttpPost(url);
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = getHttpsClient(false).execute(request);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() != 200) {
				LogUtil.e("sdk log", "http " + response.getStatusLine().getStatusCode() + ": " + url);
				return null;
			}
			return body;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
