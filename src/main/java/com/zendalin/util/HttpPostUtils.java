/*
 * Sends form parameters to a URL as a UTF-8 url-encoded POST and returns the response body as a
 * string. A new DefaultHttpClient is made per call, and its connection manager is shut down in the
 * finally block, so connections are not reused between calls. Any non-200 status, protocol error,
 * I/O error or encoding failure yields the literal string "timeout" instead of an exception, so
 * callers detect failure by comparing with that value.
 */
package com.zendalin.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * HTTP POST 请求工具类
 */
public class  HttpPostUtils
{
    public static String httpPost(List<NameValuePair> params,String url)
    {
        
        String strResult="";
        //发出HTTP request
        HttpPost httpRequest =new HttpPost(url);
        try
        {
            //设置参数
            httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8")); 
            DefaultHttpClient httpClient=new DefaultHttpClient();
            try
            {
                HttpResponse httpResponse=httpClient.execute(httpRequest);  
                // The body is read only on status 200; e.g. a 404 or 500 returns "timeout" and
                // drops its body.
                if(httpResponse.getStatusLine().getStatusCode()==200){
                    //获取相应的字符串
                    strResult=EntityUtils.toString(httpResponse.getEntity());
                }else
                    strResult="timeout";
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
                strResult="timeout";
            }
            catch (IOException e)
            {
                e.printStackTrace();
                strResult="timeout";
            }
            finally
            {
                httpClient.getConnectionManager().shutdown();
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            strResult="timeout";
        }
        return strResult;
    }
}
