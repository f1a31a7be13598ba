/*
 * Asks the AMap location client for a single fix in battery-saving mode and publishes the result
 * through BusinessData. A fix is stored as a hemisphere-letter string such as E120.1,N30.2 and the
 * GPS callback gets 1; failures store E0,N0 and the callback gets 0. The lookup starts as soon as
 * the lazily created singleton is built, so only the first getInstace call triggers it. getGps
 * only reads what BusinessData holds, which may be an older value while the lookup is still
 * running.
 */
package com.landania.pay.sdks.mpos.base;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.landania.pay.sdks.invoke.BusinessData;

public class GpsHelper {

	private AMapLocationClient mLocationClient = null;
	private AMapLocationClientOption mLocationOption = null;
	private Context mContext;
	private StringBuilder sb = new StringBuilder();
	private static GpsHelper gpsHelper = null;

	private AMapLocationListener mLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (null != amapLocation) {
				if (0 == amapLocation.getErrorCode()) {
					double latitude = amapLocation.getLatitude();// 获取纬度
					double longitude = amapLocation.getLongitude();// 获取经度
					// A fix at exactly 0,0 is treated as no fix and reported as a failure.
					if (longitude == 0d && latitude == 0d) {
						BusinessData.getInstance().setGpsInfo("E0,N0");
						BusinessData.getInstance().getGpsCallback().onResult(0, null, null);
					} else {
						if (longitude >= 0) {
							sb.append("E");
							sb.append(Double.toString(longitude));
						} else {
							sb.append("W");
							// For a negative value the first character, the minus sign, is cut off
							// because the W or S letter carries the sign. For example, -60.16
							// becomes W60.16.
							sb.append(Double.toString(longitude).substring(1));
						}
						sb.append(",");
						if (latitude >= 0) {
							sb.append("N");
							sb.append(Double.toString(latitude));
						} else {
							sb.append("S");
							sb.append(Double.toString(latitude).substring(1));
						}
						BusinessData.getInstance().setGpsInfo(sb.toString());
						BusinessData.getInstance().getGpsCallback().onResult(1, null, null);
					}

					// After a definite answer the client is destroyed and set to null, so the
					// helper never asks for another fix.
					stop();
				} else {
					BusinessData.getInstance().setGpsInfo("E0,N0");
					BusinessData.getInstance().getGpsCallback().onResult(0, null, null);
					stop();
				}
			} else {
				// With a null location the client is not stopped and stays alive.
				BusinessData.getInstance().setGpsInfo("E0,N0");
				BusinessData.getInstance().getGpsCallback().onResult(0, null, null);
			}
		}
	};

	private GpsHelper(Context context) {
		mContext = context;
		mLocationClient = new AMapLocationClient(mContext);
		// 初始化定位参数
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		// 只进行一次定位
		mLocationOption.setOnceLocation(true);
		// 设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		// 设置定位监听
		mLocationClient.setLocationListener(mLocationListener);
		// 启动定位
		mLocationClient.startLocation();
	}

	/**
	 * Only the context passed on the first call is kept; contexts passed later are ignored.
	 */
	public static GpsHelper getInstace(Context context) {

		if (gpsHelper == null) {
			gpsHelper = new GpsHelper(context);
		}

		return gpsHelper;
	}

	private void stop() {
		if (null != mLocationClient) {
			mLocationClient.onDestroy();
			mLocationClient = null;
			mLocationOption = null;
		}
	}

	/**
	 * 返回值格式 W60.161469,N30.291799或E117.161469,S42.291799或E0,N0
	 */
	public String getGps() {
		return BusinessData.getInstance().getGpsInfo();
	}
}
