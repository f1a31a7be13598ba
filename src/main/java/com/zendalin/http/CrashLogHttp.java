/*
 * Sends crash-log text as a single form field to a fixed logging endpoint and returns the raw
 * response.
 */
package com.zendalin.http;

import android.content.Context;

import com.zendalin.util.NetUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CrashLogHttp 
{
	public static final String Content = "content";
	public String content = "";
	public CrashLogHttp(String content)
	{
		this.content = content;
	}
	
	/**
	 * Static, so it does not use the instance's content field; the text goes under the key
	 * "content", and the result is whatever NetUtil.httpPost returns.
	 */
	public static String uploadContent(String content, Context context)
	{
		ArrayList<NameValuePair> parms = new ArrayList<NameValuePair>();
		parms.add(new BasicNameValuePair(Content, content));
		return NetUtil.httpPost(context, "http://api.company.example/log.save", parms);
	}
}
