/*
 * Holds the string keys for car sale listings: search list fields, customer and follow-up data,
 * status and sync info, inspection and insurance dates, images, call data and the response
 * envelope. Most values equal their identifier, but several identifiers map to different text and
 * several share one value. The identifier is therefore not a reliable guide to the key, so check
 * the value before reusing a constant.
 */
package com.zendalin.nodes;

public class SellCarNodes {

	// 搜索列表,卖车协议节点
	public final static String LIST                         = "list";
	public final static String brand_id                     = "brand_id";
	public final static String brand_caption                = "brand_caption";
	public final static String model_id                     = "model_id";
	public final static String series_id                    = "series_id";
	public final static String model_name                   = "model_name";
	public final static String car_number                   = "car_number";
	public final static String price                        = "price";
	public final static String insert_time                  = "insert_time";
	public final static String update_time                  = "update_time";
	public final static String kilometer                    = "kilometer";
	public final static String sale_status_show             = "sale_status_show";
	public final static String plate_province               = "plate_province";
	public final static String province                     = "province";
	public final static String id                           = "id";
	/**
	 * contactUser and contact_user below both give "contact_user", so either reads the same field.
	 */
	public final static String contactUser                  = "contact_user";
	public final static String name                         = "name";
	/**
	 * "follow_user" is a different key from "follow_user_name", which both followUserName and
	 * follow_user_name below carry.
	 */
	public final static String followUser                   = "follow_user";
	public final static String index                        = "index";
	public final static String followUserName               = "follow_user_name";
	public final static String saler_name                   = "saler_name";

	// 客户id
	public final static String customer_id                  = "customer_id";
	public final static String user_id                      = "user_id";
	public final static String user_phone                   = "user_phone";
	public final static String dept_id                      = "dept_id";

	public final static String check_status                 = "check_status";
	public final static String check_status_show            = "check_status_show";
	public final static String check_time                   = "check_time";
	/**
	 * Same value as followUserName above.
	 */
	public final static String follow_user_name             = "follow_user_name";

	public final static String status                       = "status";
	public final static String status_show                  = "status_show";
	/**
	 * status_type reads the key "type" and status_count reads "count", not their own names.
	 */
	public final static String status_type                  = "type";
	public final static String status_count                 = "count";
	public final static String status_list                  = "status_list";
	public final static String sites                        = "sites";
	/**
	 * Same value as sync_state below, so both read one key.
	 */
	public final static String state                        = "state";

	// 用户名
	public final static String contact_user                 = "contact_user";
	public final static String telephone                    = "telephone";

	public final static String contact_telephone            = "contact_telephone";
	public final static String contact_telephone2           = "contact_telephone2";
	public final static String contact_telephone_addr       = "contact_telephone_addr";
	public final static String plate_city                   = "plate_city";
	public final static String car_type                     = "car_type";
	public final static String car_color                    = "car_color";
	public final static String city                         = "city";
	public final static String district                     = "district";

	public final static String visible                      = "visible";
	public final static String identified_status            = "identified_status";

	public final static String advisor_status               = "advisor_status";
	public final static String card_time                    = "card_time";
	public final static String info_type                    = "info_type";
	public final static String info_source                  = "info_source";
	public final static String check_remark                 = "check_remark";
	/**
	 * audioURL maps to "audio_URL", keeping the upper-case part in the key.
	 */
	public final static String audioURL                     = "audio_URL";
	public final static String order_status                 = "order_status";
	public final static String add_source                   = "add_source";
	public final static String is_refresh                   = "is_refresh";

	public final static String vin_code                     = "vin_code";
	public final static String use_quality                  = "use_quality";
	public final static String sale_quality                 = "sale_quality";
	/**
	 * type shares the value "type" with status_type above and sync_type below, so three
	 * identifiers name one key.
	 */
	public final static String type                         = "type";
	/**
	 * The key is "ad_note", not the identifier's own spelling.
	 */
	public final static String adNote = "ad_note";
	public final static String driving_status               = "driving_status";
	public final static String brand_note                   = "brand_note";
	public final static String description                  = "description";

	public final static String year_check_time              = "year_check_time";
	public final static String busi_insur_time              = "busi_insur_time";
	public final static String busi_insur_price             = "busi_insur_price";
	public final static String busi_insur_checked           = "busi_insur_checked";
	public final static String safe_time                    = "safe_time";
	public final static String maintain_address             = "maintain_address";

	public final static String image                        = "image";
	public final static String image_plate                  = "image_plate";
	public final static String image_status_name            = "image_status_name";
	public final static String is_plate                     = "is_plate";
	/**
	 * image_url reads the plain key "url".
	 */
	public final static String image_url                    = "url";
	public final static String file_path                    = "file_path";

	public final static String condition_info               = "condition_info";
	public final static String remark                       = "remark";
	public final static String check                        = "check";
	public final static String idcard                       = "idcard";

	public final static String info_id                      = "info_id";
	public final static String transfer_num                 = "transfer_num";

	public final static String is_draft                      = "is_draft";

	/**
	 * sync sync_type :1,发送短信 2，网络同步 | sync_state : 状态值 1，成功；0，失败，-1，异常失败
	 * |sync_error:失败消息
	 */
	public final static String sync_info = "sync_info";
	/**
	 * 1,发送短信 2，网络同步
	 */
	public final static String sync_type = "type";
	/**
	 * 状态值 1，成功；0，失败，-1，异常失败
	 */
	public final static String sync_state   = "state";
	/**
	 * The value is "errorMessage", which differs from the envelope key "errorMessge" further down,
	 * so the two constants match different fields.
	 */
	public final static String sync_error   = "errorMessage";
	public final static String phoneType    = "phoneType";
	public final static String disabled     = "disabled";
	public final static String dept_name    = "dept_name";
	public final static String password     = "password";
	public final static String cover        = "cover";
	public final static String saler_telephone = "saler_telephone";
	public final static String photo        = "photo";

	/**
	 * These call keys drop the "In" part: callInTime is "call_time", callInLasting is
	 * "call_lasting", callInphone is "call_phone" and callInPhoneAddr is "call_phoneAddr".
	 */
	public final static String callInTime         = "call_time";
	public final static String callInLasting      = "call_lasting";
	public final static String callInphone        = "call_phone";
	public final static String callInPhoneAddr    = "call_phoneAddr";

	/**
	 * Same text as the data key in BuyCarNodes and UserInfoNodes.
	 */
	public static final String data                    = "data";

	/**
	 * errorCode and errcode are kept side by side with the values "errorCode" and "errcode",
	 * giving two distinct keys for an error code.
	 */
	public static final String errorCode               = "errorCode";
	public static final String errorMessge             = "errorMessge";
	public static final String errcode                 = "errcode";
}
