/*
 * Persists login and merchant settings as key-value pairs in two private SharedPreferences files,
 * through paired static getters and setters that hold no state of their own. Login values
 * (shortcut and agreement flags, device model, name and identifier, user, address, account, token,
 * POS version and user type) live in "LoginState". Merchant, settlement, payment and ZB values
 * live in "mTransferStation". Each getter returns a fixed default for a key that was never
 * written, and each setter commits synchronously, so a read right after a set sees the new value.
 */
package com.landania.pay.sdks.mpos.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 此类 用于登录后的各种参数存储
 */
public class TransferStation {
	/**
	 * Reads the "shortcut" flag from "LoginState"; on a fresh install, or after app data is
	 * cleared, the key is absent and the result is false until setShortCut(true) has run.
	 */
	public static boolean getShortCut(Context mContext) {
		// Every accessor here reopens the file by name instead of keeping a field; the platform
		// caches one SharedPreferences instance per name within a process, so repeated calls share
		// the same in-memory map.
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		// getBoolean throws ClassCastException if "shortcut" was ever stored with a non-boolean
		// type, so the key must stay boolean across all writers of this file.
		return preferences.getBoolean("shortcut", false);
	}
	
	/**
	 * Opens an editor, stores the flag and commits, which writes to disk before returning; a value
	 * set here survives the process being killed right after the call.
	 */
	public static void setShortCut(Context mContext, boolean shortcut) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("shortcut", shortcut);
		// commit blocks the calling thread for the disk write, and its boolean result is not
		// passed on, so callers cannot tell from this method whether the write succeeded.
		editor.commit();
	}
	
	/**
	 * Until setAcceptAgreement(true) has been stored, this returns false, so any caller that
	 * checks it treats the agreement as not yet accepted.
	 */
	public static boolean getAcceptAgreement(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		return preferences.getBoolean("acceptAgreement", false);
	}
	
	public static void setAcceptAgreement(Context mContext, boolean acceptAgreement) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("acceptAgreement", acceptAgreement);
		editor.commit();
	}
	
	/**
	 * The value lives under the key "modelName", not a key matching the method name, so any other
	 * reader of "LoginState" must use that key; the result is "" when unset.
	 */
	public static String getMposModel(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		return preferences.getString("modelName", "");
	}
	
	public static void setMposModel(Context mContext, String modelName) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("modelName", modelName);
		editor.commit();
	}

	/**
	 * Stored under the key "device"; returns "" when nothing has been saved.
	 */
	public static String getDeviceName(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		return preferences.getString("device", "");
	}
	
	public static void setDeviceName(Context mContext, String device) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("device", device);
		editor.commit();
	}
	
	/**
	 * Stored under the key "identifier" in "LoginState"; returns "" when unset.
	 */
	public static String getMposIdentifier(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		return preferences.getString("identifier", "");
	}

	public static void setMposIdentifier(Context mContext, String identifier) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("identifier", identifier);
		editor.commit();
	}
	
	public static String getUser_name(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		return preferences.getString("user_name", "");
	}
	
	/**
	 * As with every string setter here, passing null makes the editor remove the key, so the
	 * matching getter then returns its default instead of null; for example setUser_name(ctx,
	 * null) followed by getUser_name(ctx) gives "".
	 */
	public static void setUser_name(Context mContext, String user_name) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("user_name", user_name);
		editor.commit();
	}
	
	/**
	 * The address is kept as four separate keys (province, city, district, street), each written
	 * by its own commit, so a reader between two setter calls can see a mix of old and new parts.
	 */
	public static String getProvince(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		return preferences.getString("province", "");
	}
	
	public static void setProvince(Context mContext, String province) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("province", province);
		editor.commit();
	}
	
	public static String getCity(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		return preferences.getString("city", "");
	}
	
	public static void setCity(Context mContext, String city) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("city", city);
		editor.commit();
	}
	
	public static String getDistrict(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		return preferences.getString("district", "");
	}
	
	public static void setDistrict(Context mContext, String district) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("district", district);
		editor.commit();
	}
	
	public static String getStreet(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		return preferences.getString("street", "");
	}
	
	public static void setStreet(Context mContext, String street) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("street", street);
		editor.commit();
	}
	
    public static String getAccount_no(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		return preferences.getString("account_no", "");
	}
	
	public static void setAccount_no(Context mContext, String account_no) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("account_no", account_no);
		editor.commit();
	}
    
	/**
	 * Never returns null: the default is "" and a null write removes the key, so callers can test
	 * isEmpty() to detect a missing token.
	 */
	public static String getToken(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		return preferences.getString("token", "");
	}
	
	public static void setToken(Context mContext, String token) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("token", token);
		editor.commit();
	}
	
	/**
	 * Returns the stored "posVersion" text exactly as it was written; nothing here parses or
	 * compares versions.
	 */
	public static String getPosVersion(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		return preferences.getString("posVersion", "");
	}
	
	public static void setPosVersion(Context mContext, String posVersion) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("posVersion", posVersion);
		editor.commit();
	}
	
	public static String getUser_type(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		return preferences.getString("user_type", "");
	}
	
	public static void setUser_type(Context mContext, String user_type) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"LoginState", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("user_type", user_type);
		editor.commit();
	}
	
	/**
	 * From here on the methods use the second file, "mTransferStation"; keys in one file are
	 * invisible to getters on the other, so moving an accessor between files makes previously
	 * saved values unreachable.
	 */
	public static String getMerchant_no(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		return preferences.getString("merchant_no", "");
	}
	
	public static void setMerchant_no(Context mContext, String merchant_no) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("merchant_no", merchant_no);
		editor.commit();
	}

    public static String getMchnt_name(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		return preferences.getString("mchnt_name", "");
	}
	
	public static void setMchnt_name(Context mContext, String mchnt_name) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("mchnt_name", mchnt_name);
		editor.commit();
	}
    
	public static String getMchnt_mobile(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		return preferences.getString("mchnt_mobile", "");
	}
	
	public static void setMchnt_mobile(Context mContext, String mchnt_mobile) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("mchnt_mobile", mchnt_mobile);
		editor.commit();
	}
	
	/*结算方式，默认 "00"*/
	public static String getStlmmode(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		return preferences.getString("stlmmode", "00");
	}
	
	/**
	 * Overwrites the "00" default; passing null removes the key, so getStlmmode returns "00"
	 * again, unlike the other getters, which fall back to "".
	 */
	public static void setStlmmode(Context mContext, String stlmmode) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("stlmmode", stlmmode);
		editor.commit();
	}
	
	/**
	 * Uses a key separate from "stlmmode", with a default of "" rather than "00"; writing one of
	 * the three settlement keys never changes the other two.
	 */
	public static String getStlmmodepri(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		return preferences.getString("stlmmodepri", "");
	}
	
	public static void setStlmmodepri(Context mContext, String stlmmodepri) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("stlmmodepri", stlmmodepri);
		editor.commit();
	}
	
	/**
	 * Independent of "stlmmode" and "stlmmodepri"; returns "" until setStlmmodeent has stored a
	 * value.
	 */
	public static String getStlmmodeent(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		return preferences.getString("stlmmodeent", "");
	}
	
	public static void setStlmmodeent(Context mContext, String stlmmodeent) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("stlmmodeent", stlmmodeent);
		editor.commit();
	}
	
	/**
	 * Reads the "fuKuanFangShi" key of "mTransferStation"; returns "" when unset.
	 */
	public static String getFuKuanFangShi(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		return preferences.getString("fuKuanFangShi", "");
	}
	
	public static void setFuKuanFangShi(Context mContext, String fuKuanFangShi) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("fuKuanFangShi", fuKuanFangShi);
		editor.commit();
	}
	
	/**
	 * Reads the "shouKuanRen" key of "mTransferStation"; returns "" when unset.
	 */
	public static String getShouKuanRen(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		return preferences.getString("shouKuanRen", "");
	}
	
	public static void setShouKuanRen(Context mContext, String shouKuanRen) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("shouKuanRen", shouKuanRen);
		editor.commit();
	}
	
    /**
     * The stored key carries the "ZB" prefix although the setter's parameter name does not, so any
     * direct reader of the file must use "ZBclerk_id".
     */
    public static String getZBclerk_id(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		return preferences.getString("ZBclerk_id", "");
	}
	
	public static void setZBclerk_id(Context mContext, String clerk_id) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("ZBclerk_id", clerk_id);
		editor.commit();
	}
	
    /**
     * Same prefix rule as the other ZB accessors: the key is "ZBtrcd_type" and the default is "".
     */
    public static String getZBtrcd_type(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		return preferences.getString("ZBtrcd_type", "");
	}
	
	public static void setZBtrcd_type(Context mContext, String trcd_type) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("ZBtrcd_type", trcd_type);
		editor.commit();
	}
	
    /**
     * Reads "ZBterminal_no"; returns "" when no terminal number has been saved.
     */
    public static String getZBterminal_no(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		return preferences.getString("ZBterminal_no", "");
	}
	
	public static void setZBterminal_no(Context mContext, String terminal_no) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("ZBterminal_no", terminal_no);
		editor.commit();
	}
	
    /**
     * Dates are stored as plain strings with no format check, so whatever text the caller saved
     * comes back unchanged, and ordering start before end is left to the callers.
     */
    public static String getZBstart_date(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		return preferences.getString("ZBstart_date", "");
	}
	
	public static void setZBstart_date(Context mContext, String start_date) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("ZBstart_date", start_date);
		editor.commit();
	}

    /**
     * Counterpart of getZBstart_date under the key "ZBend_date"; the two are written by separate
     * commits and are not checked against each other.
     */
    public static String getZBend_date(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		return preferences.getString("ZBend_date", "");
	}
	
	public static void setZBend_date(Context mContext, String end_date) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("ZBend_date", end_date);
		editor.commit();
	}

    /**
     * Uses the key "ControlZbxqZb" as written, without a separate ZB prefix added; returns "" when
     * unset.
     */
    public static String getControlZbxqZb(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		return preferences.getString("ControlZbxqZb", "");
	}
	
	public static void setControlZbxqZb(Context mContext, String ControlZbxqZb) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"mTransferStation", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("ControlZbxqZb", ControlZbxqZb);
		editor.commit();
	} 
}
