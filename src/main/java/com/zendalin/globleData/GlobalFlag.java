/*
 * Holds shared mutable flags passed between screens for car search and city filtering. Also holds
 * fixed codes and intent extra keys that tell a detail screen where it was opened from and what
 * data it carries.
 */
package com.zendalin.globleData;

public class GlobalFlag {

	//覆盖CITY_ID用于筛选城市
	public static String CITY_ID;

	//覆盖PROVINCE_ID用于筛选城市
	public static String PROVINCE_ID;

	//用于存储拼音检索出来的城市
	public static String CityName;

	//用于存储拼音检索出来的省
	public static String ProvinceName;

//进入买车到购物车
	public static boolean CanChangeData = false;
	//是否是车300中的样式p

	public static boolean ISOTHERUSE = false;
	//是否进入搜车的手机界面
	public static boolean ISPRICEASSESS ;
	//用于在SellBuyMainTabHostActivity根据Sell_or_Buy中的bool判断加载在购物车和卖车的界面
	//true为卖车,false为购物车
	public static boolean Sell_or_Buy = false;
	//最后选车的意向车
	public static String CAR_ITEM = "";
	//用于搜车的CarFamilyName
	public static String CarFamilyName = "";
	//用于搜车的品牌
	public static String CarBrindName = "";

	//用于搜车的MAKE_CODE
	public static String MAKE_CODE = "";
	/**
	 * Like the fields above, these static strings keep their value for the life of the process
	 * until a screen overwrites them, so values from an earlier search stay visible.
	 */
	public static String FAMILY_CODE = "";
	//车源详情传递数据key
	public static final String	DataShow = "DataDetail";
	// 由哪个界面传值的时候从DetailCar中获取数据
	public static final int FromSellCar = 1;

	/**
	 * The From* and MsgCenter codes take 1 through 8 with no repeats, so a receiver can switch on
	 * them.
	 */
	public static final int FromPhoneList = 2;

	public static final int MsgCenter = 3;

	public static final int FromBusiness = 4;

	public static final int FromToDoItem = 5;

	public static final int FromPublishSellCar = 6;

	public static final int FromPublishInfor = 7;

	// 通过网络找客和网络车源跳转详情
	public static final int FromAllNet = 8;
	//用于QuickReportActivity判断车源编辑还是创建
	public static final int	ALL = 97;
	/**
	 * ALL, LISCEN and BEFORE take 97, 98 and 99, distinct from the source codes above.
	 */
	public static final int	BEFORE = 99;
	public static final int	LISCEN = 98;
	//用于JinjixinActivity接受最新公告reportGoalListJob任务列表
	public static final int	ACTIVITY_REQUEST_CODE = 520;

	//用于去掉project AndroidManifest.xml的安装引导界面
	public static final boolean IS_NEED_GUIDE_ACTIVITY = false;
	
	//用于控制是否打印解析数据包错误的日记
	public static final boolean IS_LOG_DATA_PARSE_ERROR = false;
	
	
	

	// 用于从拨打电话成功界面更新拨打电话记录的结果
	public static final String FromWhere = "From_Where";

	/**
	 * Keys for intent extras; the sender and the receiver must use the same constant.
	 */
	public static final String EXTRA_IS_DRAFT = "extra_is_draft";
	public static final String EXTRA_FROM = "from";
	public static final String EXTRA_INFO = "info";

	public static final String EXTRA_CAR_ID = "extra_car_id";
	public static final String EXTRA_LOCAL_ID = "extra_local_id";
	public static final String EXTRA_IS_LOCAL_DRAFT= "extra_is_local_draft";
	public static final String EXTRA_SUCCESS_IMAGE= "extra_success_image";


}
