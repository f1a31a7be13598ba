/*
 * Sends Baidu mobile statistics events through StatService and holds the event ids used across
 * screens. The widget helpers pair an event-id array with a tag array of screen names by index.
 * They report only the ids whose tag equals the caller-supplied active screen name, so one call
 * site can serve several screens.
 */
package com.zendalin.globleData;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;

/**
 * 百度统计
 * 
 */
public class BaiduStat {

	public static void onEvent(Context context, String eventId) {
		// The label here is the literal "pass", the same value as DEFAULT_EVENT_LABEL.
		onEvent(context, eventId, "pass");
	}

	public static void onEvent(Context context, String eventId, String label) {
		// Every event in this class goes through here, passing the fixed value 1 as StatService's
		// last argument.
		StatService.onEvent(context, eventId, label, 1);
	}

	private static final String DEFAULT_EVENT_LABEL = "pass";
	// 发现中搜索
	public static final String HomeKeySearch = "HomeKeySearch";
	//发现中查看更多
	public static final String HomeSearchClickMore = "HomeSearchClickMore";
	//发现中上拉更多结果
	public static final String HomeMoreSearch = "HomeMoreSearch";
	
	
	//我的车源(MySellCarActivity)发现的统计
	// 发现中搜索
	public static final String MySellCarKeySearch = "MySellKeySearch";
	//我的车源中查看更多
	public static final String MySellClickMore = "MySellClickMore";
	//我的车源中上拉更多结果
	public static final String MySellMoreSearch = "MySellMoreSearch";

	
	//同事部分(StoreSellCarActivity)发现的统计
	// 发现中搜索
	public static final String StoreSellKeySearch = "StoreSellKeySearch";
	//同事的车中查看更多
	public static final String StoreSellClickMore = "StoreSellClickMore";
	//同事的车中上拉更多结果
	public static final String StoreSellMoreSearch = "StoreSellMoreSearch";
	
	//搜车搜索页面(SearchResultActivity)
	//搜车中搜索
	public static final String SearchKeySearch = "SearchKeySearch";

	/**
	 * vin码跳转到历史界面
	 */
	public static final String VINGoToHistory = "VINGoToHistory";
	
	/**
	 * vin码搜索有结果
	 */
	public static final String VINSearchHasResult = "VINSearchHasResult";
	
	/**
	 * vin码搜索无结果
	 */
	public static final String VINSearchNoResult = "VINSearchNoResult";
	
	/**
	 * 历史页面对应的结果页面
	 */
	public static final String VINHistoryToResult= "VINHistoryToResult";
	
	private static final String STAT_ARRAY_LEN_NOT_MATCH = "统计标签数组长度不匹配";

	/**
	 * 百度统计事件
	 * 
	 * @param context
	 * @param eventArray
	 *            百度统计事件id
	 * @param tagArray
	 *            与eventArray对应，比如{MySellKeySearch,StoreSellKeySearch} 与{MySellCarActivity ,StoreSellCarActivity}对应
	 * @param active
	 *            当前的activity
	 * @param event_label
	 *            百度统计label 默认为pass
	 */
	public static void onEvent_Widget(Context context, String[] eventArray,
			String[] tagArray, String active, String event_label) {
		// The arrays are matched by index, so a length mismatch would pair ids with the wrong
		// screens; instead it prints a stack trace and sends nothing.
		if (eventArray.length != tagArray.length) {
			new Exception(STAT_ARRAY_LEN_NOT_MATCH).printStackTrace();
			return;
		}
		// A null or empty active name can match no tag, so the method returns early.
		if (TextUtils.isEmpty(active)) {
			return;
		}
		// Every matching index fires, so a tag listed twice would report both of its ids; when no
		// tag matches, nothing is sent.
		for (int i = 0; i < tagArray.length; i++) {
			// 需要手动统计的接口，一定要配置。正确保证数组
			if (tagArray[i].equals(active)) {
				onEvent(context, eventArray[i], event_label);
			}
		}
	}

	public static void onEvent_Widget(Context context, String[] eventArray,
			String[] tagArray, String active) {
		onEvent_Widget(context, eventArray, tagArray, active,
				DEFAULT_EVENT_LABEL);
	}

	/**
	 * 发现中查看更多
	 * 
	 * @param context
	 * @param active
	 */
	public static void onEvent_ClickMore(Context context, String active) {
		// Index order decides the mapping: active "StoreSellCarActivity" hits index 1 and reports
		// StoreSellClickMore, while "SearchResultActivity" hits index 2 and reports
		// HomeSearchClickMore.
		String[] eventArray = { MySellClickMore, StoreSellClickMore,
				HomeSearchClickMore };
		String[] tagArray = { "MySellCarActivity", "StoreSellCarActivity",
				"SearchResultActivity", };
		onEvent_Widget(context, eventArray, tagArray, active);
	}

	/**
	 * 发现中上拉更多结果
	 * 
	 * @param context
	 * @param active
	 */
	public static void onEvent_MoreSearch(Context context, String active) {
		String[] eventArray = { MySellMoreSearch, StoreSellMoreSearch,
				HomeMoreSearch };
		String[] tagArray = { "MySellCarActivity", "StoreSellCarActivity",
				"SearchResultActivity", };
		onEvent_Widget(context, eventArray, tagArray, active);
	}

	/**
	 * 发现中搜索
	 * 
	 * @param context
	 * @param active
	 */
	public static void onEvent_KeySearch(Context context, String active,
			String event_label) {
		// Unlike the other helpers, this one forwards the caller's label and has four pairs;
		// active "SearchActivity" is index 2 and reports HomeKeySearch with the given label.
		String[] eventArray = { MySellCarKeySearch, StoreSellKeySearch,
				HomeKeySearch, SearchKeySearch };
		String[] tagArray = { "MySellCarActivity", "StoreSellCarActivity",
				"SearchActivity", "SearchResultActivity" };
		onEvent_Widget(context, eventArray, tagArray, active, event_label);
	}
	
}
