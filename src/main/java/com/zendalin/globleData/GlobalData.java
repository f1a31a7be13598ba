/*
 * Holds process-wide static state: the logged-in user, shared car-model lists, image caches, a
 * worker pool, screen metrics and storage paths built under the SD-card root. The user record is
 * cached in memory and refilled from UserInfoDao and ConfigHelper whenever key fields are missing.
 * The login checks read through that refill path. initGlobleData clears the user and the car
 * lists, so the next getUserInfo call reloads the user from the database.
 */
package com.zendalin.globleData;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zendalin.cache.ImageFileCache;
import com.zendalin.cache.ImageMemoryCache;
import com.zendalin.dao.UserInfoDao;
import com.zendalin.model.BuyCarModel;
import com.zendalin.model.PayChannel;
import com.zendalin.model.SellCarModel;
import com.zendalin.model.UploadMessage;
import com.zendalin.model.UserInfoModel;
import com.zendalin.util.Car273Util;
import com.zendalin.util.ConfigHelper;
import com.zendalin.util.LoginSettingUtil;
import com.zendalin.util.ObjectCacheUtils;
import com.zendalin.util.SDcardUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GlobalData {

	/**
	 * Both caches are created by their getters on first use and then kept for the life of the
	 * process.
	 */
	private static ImageFileCache fileCache;
	private static ImageMemoryCache memoryCache;


	// 当前的context
	public static Context currentContext;

	public static final int animationStart = 130;
	public static final int animationEnd = 100;



	// 卖车广播Action，用于卖车更新界面
	public static final String Main_Activity_OnStart = "car273.main.onstart";

	public static final String Main_Activity_To_Curt = "car273.main.goto";

	public static final String PREFS_FILE_VIN = "prefs_vin";

	public static final String PREFS_FILE_SELL = "prefs_sell";

	public static final String PREFS_FILE_ORDER = "prefs_order";
	public static final String PREFS_ITEM_VIN_HISTORY = "vin_history";
	public static final String PREFS_ITEM_SELL_HISTORY = "sell_history";

	// 最大搜索历史记录数
	public static final int MAX_SEARCH_HISTORY_COUNT = 10;

	/**
	 * Read once at class load, and the path constants below are computed from it at that moment,
	 * so assigning a new value later leaves them unchanged; a root R gives LOGPATH as
	 * R/car273/logs.
	 */
	public static String SDcardPaht = SDcardUtil.getSDcardPath();

	public static final String LOGPATH = SDcardPaht + "/car273/logs";
	
	public static final String CAMERAPATH = SDcardPaht + "/DCIM";
	
	public static final String COSTUMCAMERAPATH = CAMERAPATH+ "/Camera";
	
	public static final String buyImageCachePath = SDcardPaht+ "/car273/buyImagecach";
	public static final String sallImageCachePaht = SDcardPaht+ "/car273/sallImagecach";
	public static final String tempImagePaht = SDcardPaht+ "/car273/Temp";
	public static final String formatsImagePath = SDcardPaht+ "/car273/Formats";
	public static final String CameraPhoto = SDcardPaht
			+ "/car273/temp.jpg";

	public static final String timeout = "timeout";

	public static final String EXTEND_DB_NAME = "/cartype.db";
	public static final String EXTEND_OLD_DB_NAME = "/Car273.db";
	public static final String EXTEND_DB_PATH = SDcardPaht + "/car273/DB";
	public static final String Car273File = SDcardPaht + "/car273";
	public static final String imageFile = Car273File + "/273业管";
	public static final String VCF_FILE_PATH = SDcardPaht + "/car273/contacts.vcf";
	public static final String CALL_RECORD_DB_PATH = SDcardPaht + "/car273/call_record.db";
	public static final long MIN_SPACE_SIZE = 5000l;

	/**
	 * Replaced by initUserInfo, set to null by initGlobleData and reloaded by getUserInfo.
	 */
	private static UserInfoModel UserInfo = new UserInfoModel();
	public static List<PayChannel> payChannelList ;

	public static List<SellCarModel> DraftSellCarData = new ArrayList<SellCarModel>();

	public static List<SellCarModel> QueueSellCarData = new ArrayList<SellCarModel>();
	public static HashMap<String ,SellCarModel> QueueSaveDraftData = new HashMap<String, SellCarModel>();
	public static List<SellCarModel> NewSellCarData = new ArrayList<SellCarModel>();
	/**
	 * 等待发送消息中，没有置顶的消息，通过点击发送会站在消息的最后
	 */
	public static ArrayList<UploadMessage> uploadMessageList;
	public static ArrayList<BuyCarModel> NewBuyCarData = new ArrayList<BuyCarModel>();

	/**
	 * Shared pool of five threads; tasks submitted beyond that wait in the pool's queue.
	 */
	public static ExecutorService executorService = Executors.newFixedThreadPool(5);
	public static HashMap<String, String> TaskJobs = new HashMap<String, String>();

	public static boolean isNetConnect = true;
	
	
	public static void initData() {
	}

	public static ImageMemoryCache getMemoryCache(Context context) {
		// The cache is built with the first caller's context and reused for later callers,
		// whatever context they pass.
		if (memoryCache == null) {
			memoryCache = new ImageMemoryCache(context);
		}
		return memoryCache;
	}
	public static ImageFileCache getImageFileCache() {
		if (fileCache == null) {
			fileCache = new ImageFileCache();
		}
		return fileCache;
	}
	
	/**
	 * 初始化用户信息
	 * 
	 * @param userInfo
	 *            用户信息
	 */
	public static void initUserInfo(UserInfoModel userInfo) {
		UserInfo = userInfo;
	}

	public static UserInfoModel getUserInfo(Context context) {
		// A missing userID, deptID or cityId, or a roleID below 1, counts as incomplete and
		// triggers a reload from the database; the next check guards against a null result.
		if (UserInfo == null || TextUtils.isEmpty(UserInfo.userID)
				|| TextUtils.isEmpty(UserInfo.deptID)
				|| TextUtils.isEmpty(UserInfo.cityId) || UserInfo.roleID < 1) {
			UserInfoDao userdao = new UserInfoDao(context);
			UserInfo = userdao.search();
		}
		// 如果为空取本地数据回显
		if (UserInfo != null && TextUtils.isEmpty(UserInfo.passport)) {
			ConfigHelper configHelper = ConfigHelper.getInstance(context);
			String passport = configHelper.loadKey("passport");
			passport = TextUtils.isEmpty(passport) ? "" : passport;
			UserInfo.passport = passport;
		}
		return UserInfo;
	}

	/**
	 * 更新用户的服务承诺到数据库
	 * 
	 * @param servicePromise
	 *            服务承诺
	 */

	public static void updateServicePromise(Context context,
			String servicePromise) {
		// With no cached user nothing is written, neither in memory nor in the database.
		if (UserInfo != null) {
			UserInfo.servicePromise = servicePromise;
			UserInfoDao userInfoDao = new UserInfoDao(context);
			userInfoDao.updatePromiseById(UserInfo.userID, servicePromise);
		}
	}

	/**
	 * 已经登陆
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasLogin(Context context) {
		// Reading through getUserInfo may reload the user first; logged in means the fields
		// getUserInfo checks are present and the passport is non-empty.
		UserInfoModel user = GlobalData.getUserInfo(context);
		if (user != null && !TextUtils.isEmpty(user.passport)
				&& !TextUtils.isEmpty(user.userID)
				&& !TextUtils.isEmpty(user.deptID)
				&& !TextUtils.isEmpty(user.cityId) && user.roleID > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isAutoLogin(Context context) {
		boolean isAutoLogin = LoginSettingUtil.getAutoLogin(context);
		boolean isRemember = LoginSettingUtil.getRemember(context);
		UserInfoModel user = GlobalData.getUserInfo(context);
		// Applies the same test as hasLogin and also requires both the auto-login and remember
		// settings to be on.
		if (user != null && !TextUtils.isEmpty(user.passport)
				&& !TextUtils.isEmpty(user.userID)
				&& !TextUtils.isEmpty(user.deptID)
				&& !TextUtils.isEmpty(user.cityId) && user.roleID > 0
				&& isAutoLogin && isRemember) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 致空所有数据
	 */
	public static void initGlobleData() {
		// QueueSaveDraftData, payChannelList and uploadMessageList are left as they are; the four
		// lists are replaced with new instances, so references held elsewhere keep the old
		// contents.
		UserInfo = null;
		DraftSellCarData = new ArrayList<SellCarModel>();
		QueueSellCarData = new ArrayList<SellCarModel>();
		NewSellCarData = new ArrayList<SellCarModel>();
		NewBuyCarData = new ArrayList<BuyCarModel>();
	}

	public static int statusBarHeight = 0;
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	/**
	 * 初始化屏幕尺寸
	 * 
	 * @param activity
	 */
	public static void initScreenSize(Activity activity) {
		// Needs a live activity, and should run before screenWidth, screenHeight or
		// statusBarHeight are read, since they stay 0 until then.
		WindowManager manager = activity.getWindowManager();
		screenWidth = manager.getDefaultDisplay().getWidth();
		screenHeight = manager.getDefaultDisplay().getHeight();
		statusBarHeight = Car273Util.getStatusBarHeight(activity);
	}


	/**
	 * 初始化等待发送图片消息
	 * 
	 * @param context
	 */

	public static void initWaitSendMessagePhoto(Context context) {
		// Restores the pending upload messages from the object cache under the key
		// "friend_message", replacing whatever list was held before.
		uploadMessageList = ObjectCacheUtils.getInstance(context)
				.getListSerializable2FriendMessages(
						"friend_message");

	}


}
