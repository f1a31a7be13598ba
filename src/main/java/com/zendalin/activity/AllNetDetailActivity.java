/*
 * Web page screen for a vehicle's full-network details: it URL-decodes the "url" entry of the
 * "__activity_params" extra, hands over to the WebActivity base, then titles the page and turns on
 * JavaScript and DOM storage.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;

import cn._273.framework.webkit.WebActivity;
import cn._273.framework.widget.DataStatusView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**      
 * 展示全网车辆详情的网页
 * 
 *
 */

public class AllNetDetailActivity extends WebActivity
{

	/** {@inheritDoc} */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState)
	{
		// Decoding happens before super.onCreate and writes the result back into the same params
		// map; for example "a%2Fb%3Fx%3D1" becomes "a/b?x=1".
		HashMap<String, Object> params = (HashMap<String, Object>) getIntent()
				.getSerializableExtra("__activity_params");
		if (params != null)
		{
			String url = (String) params.get("url");
			if (url != null)
			{
				try
				{
					if (!TextUtils.isEmpty(url))
						url = URLDecoder.decode(url, "utf-8");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				params.put("url", url);
			}
		}
		super.onCreate(savedInstanceState);

		setTitle("车辆详情");
		final WebSettings settings = getWebView().getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		getPullWebView().setLoadingView(new DataStatusView(this));
	}
}
