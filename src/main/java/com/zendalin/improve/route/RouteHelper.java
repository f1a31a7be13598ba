/*
 * Decides what a link opened from a web view does. A car273-scheme URL is looked up by path in
 * RouteConfig; the matching bean's URL is completed with the passport or user id, its query
 * parameters become extras, and startPage opens the target activity. Any other URL goes, by path
 * or host, to a web activity, the external browser, a new in-app web window when target_blank is
 * set, or loads in the same web view.
 */
package com.zendalin.improve.route;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import cn._273.framework.app.ActivityUtils;
import cn._273.framework.util.Obj;
import cn._273.framework.webkit.WebActivity;

import com.zendalin.activity.PriceAssessmentActivity;
import com.zendalin.api.ApiRequest;
import com.zendalin.api.RequestUrl;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.globleData.GlobalData;
import com.zendalin.improve.webkit.NavOWebActivity;
import com.zendalin.improve.webkit.OWebActivity;
import com.zendalin.model.BuyCarModel;
import com.zendalin.util.ConfigHelper;
import com.google.gson.Gson;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RouteHelper {

	public static void parseUrl(Activity activity, WebView webView, String url) {
		// passport values are masked before logging
		Log.d("page" , url.replaceAll("(?i)(passport=)[^&#]*", "$1***"));
		Uri uri = Uri.parse(url);
		if (RouteConfig.ROUTE_SCHEME.equals(uri.getScheme())) {

			String path = uri.getPath().substring(1);
			Map<String, RouteBean> configMap = RouteConfig.getInstance().getConfigMap();
			if (configMap.containsKey(path)) {
				RouteBean routeBean = configMap.get(path);

				String passport = ConfigHelper.getInstance(activity).loadKey("passport");
				if ("4sSearch".equalsIgnoreCase(path)) {
					try {
						// The 4sSearch URL is rebuilt from the API on every call, and if building
						// it fails nothing is opened.
						routeBean.setUrl(ApiRequest.pendingUrl(activity, RequestUrl.SEARCH_4S));
					} catch (Car273Exception e) {
						e.printStackTrace();
						return;
					}
				}

				// paramMap belongs to the shared bean, so it is cleared first; otherwise
				// parameters from an earlier navigation would be sent again.
				Set<String> parameterNames = uri.getQueryParameterNames();
				HashMap<String, Object> parameterMap = routeBean.getParamMap();
				if(parameterMap != null) {
					parameterMap.clear();
				}
				for (String paramStr : parameterNames) {
					// _api_passport from the link is dropped in any letter case, so it never
					// reaches the target as an extra.
					if (!"_api_passport".equalsIgnoreCase(paramStr)) {
						if (parameterMap == null) {
							parameterMap = new HashMap<>();
							routeBean.setParamMap(parameterMap);
						}
						String key = paramStr;
						Object value = uri.getQueryParameter(paramStr);

						// For detail screens, ?id=12&is_draft=1 becomes extra_car_id "12" and
						// extra_is_draft Integer 1; a non-numeric is_draft throws
						// NumberFormatException.
						if ("myCarDetails".equals(path) || "otherCarDetails".equals(path)) {
							if ("id".equals(key)) {
								key = "extra_car_id";
							} else if ("is_draft".equals(key)) {
								key = "extra_is_draft";
								value = Integer.parseInt((String) value);
							}
						}
						// carDetails is decoded as BuyCarModel JSON and passed as DataDetail;
						// startPage adds it only if the model is Serializable.
						if("buyCarDetails".equals(path) && "carDetails".equals(key)) {
							BuyCarModel data = new Gson().fromJson(value.toString(), BuyCarModel.class);
							data.initData();
							value = data;
							key = "DataDetail";
						}

						parameterMap.put(key, value);
					}
				}
				// The only difference from myCallList here is the extra type set to Integer 1.
				if("storeCallList".equals(path)) {
					if (parameterMap == null) {
						parameterMap = new HashMap<>();
						routeBean.setParamMap(parameterMap);
					}
					parameterMap.put("type", 1);
				}

				// put the current passport into the url, replacing an outdated one if present
				if (routeBean.isNeedPassport() && !passport.equals(routeBean.getPassport())) {

					// On first use the URL-encoded passport is appended, e.g. ...auth= becomes
					// ...auth=<encoded>; later, if the passport changed, the old encoded value is
					// replaced in place, so the stored URL keeps the current passport.
					String nowPassport = URLEncoder.encode(passport);
					String tempUrl;
					if(routeBean.getPassport() != null) {
						String expiredPassport = URLEncoder.encode(routeBean.getPassport());
						tempUrl = routeBean.getUrl().replace(expiredPassport, nowPassport);
					}else {
						tempUrl = routeBean.getUrl() + nowPassport;
					}
					routeBean.setUrl(tempUrl);
					routeBean.setPassport(passport);
				}

				// baseUrl is saved after the passport step but before the user id is appended, and
				// put back after startPage, so the id is added fresh on each call while the
				// passport stays in the stored URL.
				String baseUrl = routeBean.getUrl();
				if (routeBean.isNeedUserName()) {
					String tempUrl = baseUrl + GlobalData.getUserInfo(activity).userID;
					routeBean.setUrl(tempUrl);
				}


				startPage(activity, routeBean);
				routeBean.setUrl(baseUrl);

			}
		} else if("/home/hrqm".equals(uri.getPath())){
			// Matched on the path alone, whatever the host, and opened in WebActivity with the
			// full URL.
			ActivityUtils.push(activity, WebActivity.class, Obj.r("url", url));
		}else if("/users/login/".equals(uri.getPath())) {
			Intent intent = new Intent(activity, NavOWebActivity.class);
			intent.putExtra("extra_url", url);
			intent.putExtra("EXTRA_TITLE", "金融授信");
			activity.startActivity(intent);
		} else if (webView.getUrl() != null
				&& !TextUtils.equals(uri.getHost(), Uri.parse(webView.getUrl()).getHost())) {
			// A link to another site opens in the browser, away from the page bridge.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}else {
			// Android reads target_blank as false when it is absent, "false" or "0", so such links
			// load in this same web view.
			boolean needOpenWindow = uri.getBooleanQueryParameter("target_blank", false);
			if (needOpenWindow) {
				Intent intent = new Intent(activity, OWebActivity.class);
				intent.putExtra("extra_url", url);
				activity.startActivity(intent);
			} else {
				webView.loadUrl(url);
			}
		}
	}

	/**
	 * The order of checks matters: WebActivity subclasses get the URL through ActivityUtils.push,
	 * NavOWebActivity subclasses get extra_url, and all other activities get the paramMap entries
	 * as extras.
	 */
	private static void startPage(Activity activity, RouteBean routeBean) {
		if (WebActivity.class.isAssignableFrom(routeBean.getTargetActivity())) {
			ActivityUtils.push(activity, routeBean.getTargetActivity(), Obj.r("url", routeBean.getUrl()));
		} else if (NavOWebActivity.class.isAssignableFrom(routeBean.getTargetActivity())) {
			Intent intent = new Intent(activity, routeBean.getTargetActivity());
			intent.putExtra("extra_url", routeBean.getUrl());
			activity.startActivity(intent);
		} else {
			Class targetActivity = routeBean.getTargetActivity();

			Intent intent = new Intent(activity, targetActivity);
			if (PriceAssessmentActivity.class.isAssignableFrom(targetActivity)) {
				// PriceAssessmentActivity and its subclasses are also given ACTION_FROM set to
				// FROM_MANGE.
				intent.putExtra("ACTION_FROM", "FROM_MANGE");
			}

			// Only String, Integer and other Serializable values are copied to the intent; values
			// of any other type are skipped without notice.
			if (routeBean.getParamMap() != null && !routeBean.getParamMap().isEmpty()) {
				Map<String, Object> paramMap = routeBean.getParamMap();
				for (String key : paramMap.keySet()) {
					Object value = paramMap.get(key);
					if (value instanceof String) {
						intent.putExtra(key, (String)value);
					} else if (value instanceof Integer) {
						intent.putExtra(key, (Integer)value);
					} else if (value instanceof Serializable) {
						intent.putExtra(key, (Serializable)value);
					}
				}
			}
			activity.startActivity(intent);

		}


	}

}
