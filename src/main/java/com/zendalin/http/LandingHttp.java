/*
 * Logs a user in and loads their profile. landingService either reuses an existing passport or
 * posts the account id with the MD5-hashed password, parses the returned passport, stores it in
 * preferences, fetches the profile and records login settings. Replies are parsed from JSON into
 * UserInfoModel, where errorCode 0 means success and any other code carries errorMessge. Failures
 * are reported in the model rather than thrown; a timeout becomes errorCode 1 with the message
 * "timeout". checkUpDate separately asks the server for update information for the installed
 * version name.
 */
package com.zendalin.http;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.UpdateModel;
import com.zendalin.model.UserInfoModel;
import com.zendalin.util.ConfigHelper;
import com.zendalin.util.LoginSettingUtil;
import com.zendalin.util.MD5;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User login related.
 */
public class LandingHttp implements HttpInterface {

	@Override
	public Object toObject(String data, int event) {
		UserInfoModel mUser = new UserInfoModel();
		if (data != null) {
			JSONObject demoJson = null;
			try {
				demoJson = new JSONObject(data);
			} catch (JSONException e) {
				return mUser;
			}
			try {
				mUser.errorCode = demoJson.getInt("errorCode");
				switch (mUser.errorCode) {
				case 0:
					// A missing data or user object throws JSONException, which the catch below
					// handles.
					JSONObject JSONUSER = demoJson.getJSONObject("data").getJSONObject("user");
					if (JSONUSER != null) {
						mUser.uid = JSONUSER.getString("id");
						mUser.realNAME = JSONUSER.getString("real_name");
						mUser.avatar = JSONUSER.getString("photo"); // 头像
						mUser.car_friend = JSONUSER.getString("car_friend"); // 车友
						mUser.deptID = JSONUSER.getString("dept_id"); // 公司号
						mUser.deptName = JSONUSER.getString("dept_name");

						mUser.provinceId = JSONUSER.getString("province"); // 省
						mUser.userPhone = JSONUSER.getString("mobile");
						mUser.servicePromise = JSONUSER.getString("service_promise");

						mUser.cityId = JSONUSER.getString("city");
						mUser.roleID = JSONUSER.getInt("role_id");
						mUser.roleName = JSONUSER.getString("role_name");
						// is_hzf defaults to 0 when absent; hzf_mobile and share_user are left
						// unset when absent.
						if (JSONUSER.has("is_hzf"))
							mUser.isHzf = JSONUSER.getInt("is_hzf");
						else
							mUser.isHzf = 0;
						if (JSONUSER.has("hzf_mobile")) {
							mUser.hzfMobile = JSONUSER.getString("hzf_mobile");
						}
						if (JSONUSER.has("share_user"))
							mUser.shareUser = JSONUSER.getString("share_user");
					}
					break;
				default:
					mUser.errorMessge = demoJson.getString("errorMessge");
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mUser;
	}

	/**
	 * 获取登陆返回信息
	 * 
	 * @param context
	 *            上下文对象
	 * @param userInfo
	 *            提供账号、密码及 passport 的用户信息
	 * @return 返回的用户信息
	 */
	public UserInfoModel getUserInfo(Context context, UserInfoModel userInfo) {

		// The profile request is sent with an empty parameter list.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		String restr = "";
		try {
			restr = ApiRequest.getUserInfo(context, params);
		} catch (Car273Exception e) {
			e.printStackTrace();
			// The exception message becomes the response text, so a message of "timeout" is
			// treated as a timeout below.
			restr = e.getMessage();
		}
		UserInfoModel result;
		if (restr != null && restr.equals("timeout")) {
			result = new UserInfoModel();
			result.errorCode = 1;
			result.errorMessge = "timeout";
		} else {
			result = (UserInfoModel) toObject(restr, 0);
		}
		// Credentials from the argument are copied onto every result, including timeout and error
		// results; userInfo must be non-null.
		result.userID = userInfo.userID;
		result.password = userInfo.password;
		result.passport = userInfo.passport;

		return result;
	}

	@Override
	public ArrayList<NameValuePair> toNameValuePair(Object object, int event) {
		UserInfoModel user = (UserInfoModel) object;

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account_id", user.userID));
		params.add(new BasicNameValuePair("passwd", MD5.getMD5(user.password)));

		return params;
	}

	public UserInfoModel landingService(Activity context, UserInfoModel userInfo) {
		UserInfoModel user = new UserInfoModel();
		ArrayList<NameValuePair> params = toNameValuePair(userInfo, 6);
		if (userInfo.passport != null && !userInfo.passport.equals("")) {
			user = getUserInfo(context, userInfo);
			if (user != null) {
				user.userID = userInfo.userID;
				user.password = userInfo.password;
			}
		} else {
			String restr = "";
			try {
				restr = ApiRequest.login(context, params);
			} catch (Car273Exception e) {
				e.printStackTrace();
				// Every exception here becomes "timeout", whereas getUserInfo keeps the exception
				// message.
				restr = "timeout";
			}
			// This one fixed reply string is reported as errorCode 1, with the string itself as
			// the message.
			if (restr.equals("\u8bf7\u6c42\u5df2\u8fc7\u671f")) {
				user.errorCode = 1;
				user.errorMessge = restr;
			} else if (restr.equals("timeout")) {
				user.errorCode = 1;
				user.errorMessge = "timeout";
			} else {
				ConfigHelper ch = ConfigHelper.getInstance(context);
				user = getPassport(restr);
				if (user.errorCode == 0) {
					// An empty passport removes the stored key instead of saving an empty value.
					if (TextUtils.isEmpty(user.passport))
						ch.removeKey("passport");
					else
						ch.saveKey("passport", user.passport);
					user = getUserInfo(context, user);
					LoginSettingUtil.setLastUserID(context, userInfo.userID);
					LoginSettingUtil.setCar_friend(context, user.car_friend);
					LoginSettingUtil.setCar_tao(context, user.car_tao);
					LoginSettingUtil.setCar_shareuser(context, user.shareUser);
					// getUserInfo copied userID and password from the getPassport model, which
					// holds neither. They are therefore restored from the original input, but only
					// on success.
					if (user.errorCode == 0) {
						user.userID = userInfo.userID;
						user.password = userInfo.password;
					}
					try {
						// Boolean.parseBoolean treats anything but "true" (ignoring case),
						// including null, as false. A failed request leaves the stored setting
						// unchanged.
						String orderCheckResult = ApiRequest.getOrderCheckShow(context);
						boolean isCheckShow = Boolean.parseBoolean(orderCheckResult);
						LoginSettingUtil.setOrderCheckShow(context, isCheckShow);
					} catch (Car273Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return user;
	}

	@Override
	public Object addNewRequest(Object mObject, Context context) {
		return null;
	}

	@Override
	public Object updateOldRequest(Object mObject, Context context) {
		return null;
	}

	@Override
	public Object searchCarInfoRequest(UserInfoModel userInfo,
			String carlevel, Activity context, int mPageSize,
			int mPaggerIndex, Map<String, String> param) {
		return null;
	}

	/**
	 * Returns null on timeout, on an empty data array, or on any JSON error; otherwise it returns
	 * an UpdateModel with version, url and msg. The version is sent as "" if the package lookup
	 * fails.
	 */
	public Object checkUpDate(Context context) {
		UpdateModel upDateModel = null;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("_api_passport", GlobalData.getUserInfo(context).passport));
		params.add(new BasicNameValuePair("_api_app", "bc"));
		String version = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.add(new BasicNameValuePair("version", version));
		String restr = "";
		try {
			restr = ApiRequest.update(context, params);
		} catch (Car273Exception e1) {
			e1.printStackTrace();
			restr = e1.getMessage();
		}

		if (restr != null && restr.equals("timeout")) {
			// timed out: no update information
		} else {
			JSONObject demoJson;
			try {
				demoJson = new JSONObject(restr);
				// An empty data array means no update. A non-empty array also ends in null,
				// because getJSONObject below throws on an array.
				if (demoJson.optJSONArray("data") != null) {

					JSONArray JSONDATA = demoJson.getJSONArray("data");
					if (JSONDATA == null || JSONDATA.length() == 0) {
						return null;
					}
				}

				JSONObject json = demoJson.getJSONObject("data");
				upDateModel = new UpdateModel();
				upDateModel.setVersion(json.getString("version"));
				upDateModel.setUrl(json.getString("url"));
				upDateModel.setMsg(json.getString("msg"));

			} catch (JSONException e) {
				e.printStackTrace();
				upDateModel = null;
			}
		}
		return upDateModel;
	}

	/**
	 * On errorCode 0 the data field is the passport string itself; otherwise only the message is
	 * kept. Null or non-JSON input returns a fresh model.
	 */
	public UserInfoModel getPassport(String data) {
		UserInfoModel user = new UserInfoModel();
		if (data != null) {
			JSONObject demoJson = null;
			try {
				demoJson = new JSONObject(data);
			} catch (JSONException e1) {

				return user;
			}
			try {
				user.errorCode = demoJson.getInt("errorCode");
				switch (user.errorCode) {
				case 0:
					user.passport = demoJson.getString("data");
					break;

				default:
					user.errorMessge = demoJson.getString("errorMessge");
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return user;
	}

	@Override
	public String refreshCarSource(Object car) {
		return null;
	}
}
