/*
 * Lazily built singleton table that maps route names, which are the path after the car273 scheme,
 * to RouteBean entries. Each entry names the activity to open and, for web routes, a base URL and
 * whether the passport or user id is appended to it. The map is filled once in the private
 * constructor and returned directly by getConfigMap, so every caller shares, and may change, the
 * same beans.
 */
package com.zendalin.improve.route;

import cn._273.framework.webkit.WebActivity;

import com.zendalin.activity.BusinessActivity;
import com.zendalin.activity.CkbCheckActivity;
import com.zendalin.activity.ContactActivity;
import com.zendalin.activity.FeedBackActivity;
import com.zendalin.activity.MessageActivity;
import com.zendalin.activity.MyBuyCarActivity;
import com.zendalin.activity.MyPhoneListActivity;
import com.zendalin.activity.MySellCarActivity;
import com.zendalin.activity.MySellCarDetailsActivity;
import com.zendalin.activity.OrderActivity;
import com.zendalin.activity.PriceAssessmentActivity;
import com.zendalin.activity.PublishBuyCarActivity;
import com.zendalin.activity.PublishSellCarActivity;
import com.zendalin.activity.SearchActivity;
import com.zendalin.activity.ShowBuyCarDetailActivity;
import com.zendalin.activity.ShowSellCarDetailActivity;
import com.zendalin.activity.StoreBuyCarActivity;
import com.zendalin.activity.StoreSellCarActivity;
import com.zendalin.activity.TaoHomeActivity;
import com.zendalin.activity.VINSearchActivity;
import com.zendalin.activity.WechatBusinessActivity;
import com.zendalin.improve.webkit.NavOWebActivity;

import java.util.HashMap;
import java.util.Map;

public class RouteConfig {
	/**
	 * Keys are matched case-sensitively; myCallList and storeCallList name the same activity but
	 * are separate beans.
	 */
	private Map<String, RouteBean> configMap;

	/**
	 * RouteHelper treats a URL as an in-app route only when its scheme equals this value.
	 */
	public static final String ROUTE_SCHEME = "car273";
	/**
	 * volatile is what lets the double-checked locking in getInstance hand other threads a fully
	 * built instance.
	 */
	private static volatile RouteConfig instance;

	/**
	 * Only callers that see null take the lock, and the second check inside it keeps two such
	 * threads from building two tables.
	 */
	public static RouteConfig getInstance() {
		if (instance == null) {
			synchronized (RouteConfig.class) {
				if (instance == null) {
					instance = new RouteConfig();
				}
			}
		}
		return instance;
	}

	private RouteConfig() {
		configMap = new HashMap<>();
		initConfig();
	}

	private void initConfig() {
		configMap.put("search", new RouteBean(SearchActivity.class));
		configMap.put("mySellcar", new RouteBean(MySellCarActivity.class));
		configMap.put("myBuycar", new RouteBean(MyBuyCarActivity.class));
		configMap.put("messageCenter", new RouteBean(MessageActivity.class));
		configMap.put("storeSellcar", new RouteBean(StoreSellCarActivity.class));
		configMap.put("storeBuycar", new RouteBean(StoreBuyCarActivity.class));
		configMap.put("myCallList", new RouteBean(MyPhoneListActivity.class));
		configMap.put("storeCallList", new RouteBean(MyPhoneListActivity.class));
		configMap.put("auditBusiness", new RouteBean(BusinessActivity.class));
		configMap.put("priceAssessment", new RouteBean(PriceAssessmentActivity.class));
		configMap.put("vinSearch", new RouteBean(VINSearchActivity.class));

		// URLs ending in '=' are completed at navigation time: AllnetTao gets the passport
		// appended (needPassport), and wecard gets the user id appended after username=
		// (needUserName).
		configMap.put("AllnetTao", new RouteBean(TaoHomeActivity.class, "https://app.service.example/AllnetTao?_api_app=bc&_api_passport=", true, false));
		configMap.put("wesell", new RouteBean(WechatBusinessActivity.class, "file:///android_asset/wesell/app/index.html#/new", false, false));
		configMap.put("wecard", new RouteBean(WechatBusinessActivity.class, "file:///android_asset/wesell/app/index.html#/card?username=", false, true));


		configMap.put("ckbCheck", new RouteBean(CkbCheckActivity.class));

		// 4sSearch has no URL here; RouteHelper fetches one from the API on each use.
		configMap.put("4sSearch", new RouteBean(NavOWebActivity.class, null, false, false));
		configMap.put("panicBuySale", new RouteBean(NavOWebActivity.class, "https://www.service.example/?_mod=index&_dir=weixin&_act=panicBuySale&userPassport=", true, false));
		// Because WebActivity is matched first in startPage, this route receives its URL in the
		// url extra; NavOWebActivity routes receive it in extra_url.
		configMap.put("uchedao", new RouteBean(WebActivity.class, "https://h5.partner.example/?auth=", true, false));



		configMap.put("publishSellcar", new RouteBean(PublishSellCarActivity.class));
		configMap.put("publishBuycar", new RouteBean(PublishBuyCarActivity.class));

		configMap.put("addressList", new RouteBean(ContactActivity.class));
		configMap.put("feedback", new RouteBean(FeedBackActivity.class));

		configMap.put("cheFuBao", new RouteBean(OrderActivity.class));


		// For these detail routes RouteHelper renames id and is_draft on the first two and decodes
		// carDetails JSON on buyCarDetails.
		configMap.put("myCarDetails", new RouteBean(MySellCarDetailsActivity.class));
		configMap.put("otherCarDetails", new RouteBean(ShowSellCarDetailActivity.class));
		configMap.put("buyCarDetails", new RouteBean(ShowBuyCarDetailActivity.class));
	}

	public Map<String, RouteBean> getConfigMap() {
		return configMap;
	}
}
