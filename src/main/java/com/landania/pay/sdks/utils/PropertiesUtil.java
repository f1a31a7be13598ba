/*
 * Loads a properties file from the app's assets into a static map once and answers key lookups
 * from it. getInstance must be called before any lookup, because its first call is what reads the
 * asset file. If that read fails, the error is printed and the map stays null, so lookups then
 * return an empty string or null. For two URL keys, a non-empty value held by SDKTrade is returned
 * in place of the file value.
 */
package com.landania.pay.sdks.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;

import com.landania.pay.sdks.invoke.SDKTrade;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PropertiesUtil {
	
	/**
	 * Filled only on the first getInstance call; later calls with another context do not reload
	 * it.
	 */
	private static Map<String,String> sysPropertiesMap=null;
	
	private PropertiesUtil() {
		
	}
	
	/*静态工厂方法  */
	private static PropertiesUtil instance = null;  
    public static PropertiesUtil getInstance(Context context) { 
        if (instance == null) {
        	instance = new PropertiesUtil();  
        	try {
				sysPropertiesMap=instance.loadProperties(context,"cmbc_constants.properties");
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return instance;  
    }
    

	/**
	 * 读取配置文件
	 * @param context
	 * @param proFile
	 * @return
	 * @throws Exception
	 */
    @SuppressLint("NewApi")
	public Map<String, String> loadProperties(Context context, String proFile) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		InputStream in = null;
		try {
			AssetManager am = context.getAssets();
			in = am.open(proFile);
			Properties props = new Properties(); 
			props.load(in);  
			Set<String> set = props.stringPropertyNames();
			for (String key : set) {
			    // A system property "cmbc.<key>" overrides the file (e.g. to point the SDK at a local gateway).
			    String val = System.getProperty("cmbc." + key, props.getProperty(key));
			    map.put(key, val);
			}
	        return map;
        } catch (Exception e) {
            // Any failure, such as a missing asset or a read error, is rethrown with the file name
            // attached; the finally block still closes the stream.
            throw new Exception("加载Properties["+proFile+"]错误:"+e.getMessage(),e);
        }finally{
        	if(in!=null){
        		in.close();
        	}
        }
    }
	
	/**
	 * 根据key取value
	 * @param key
	 * @return
	 */
	public String getProValue(String key) {
		String value = "";
		String url = "";
		// For these two keys, a non-empty URL set on SDKTrade takes precedence over the file and
		// is returned untrimmed.
		if(key.equals("receiveOrderServerUrl")){
			url = SDKTrade.getInstance().getReceiveOrderServerUrl();
			if(!CommonUtils.isEmpty(url)){
				return url;
			}
		}else if(key.equals("payOrderServerUrl")){
			url = SDKTrade.getInstance().getPayOrderServerUrl();
			if(!CommonUtils.isEmpty(url)){
				return url;
			}
		}
		if (sysPropertiesMap != null && sysPropertiesMap.containsKey(key)) {
			value = sysPropertiesMap.get(key);
		}
		// A missing key and an unloaded map both give an empty string, never null.
		return value.trim();
	}
	
	/**
	 * 根据key取value
	 * @param key
	 * @param defval
	 * @return
	 */
	public String getProValue(String key, String defval) {
		String value = null;
		if (sysPropertiesMap != null && sysPropertiesMap.containsKey(key)) {
			value = sysPropertiesMap.get(key);
			// The default applies only when the key exists with an empty value; an absent key or
			// an unloaded map returns null.
			if (null == value || "".equals(value)) {
				value = defval;
			}
		}
		return value;
	}

}
