/*
 * Keeps the application's persistent string settings in one eagerly created instance backed by a
 * SyncedSettings file, together with in-memory flags for transaction syncing. init(Context) must
 * run first: until then appSettings is null, so setters do nothing and getters return "" or the
 * given default. Each write goes through setValue or removeValue, and both sync right after the
 * change. The transaction helpers keep the TRANSING, TRANSSTEP and RANDEM keys together, and the
 * device helpers store a Bluetooth DeviceInfo as three separate keys.
 */
package com.landicorp.android.util;

import android.content.Context;

import com.landicorp.android.m35class.MessageDefine;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

public class MisposAppPara {
	private static MisposAppPara instance = new MisposAppPara();
    /**
     * Setting key names for the socket parameters; init seeds them with defaults on first run.
     */
    public static String SOKET_IP = "SOKET_IP";
    public static String SOKET_PORT = "SOKET_PORT";
    public static String SOKET_CONNECTTIME = "SOKET_CONNECTTIME";
    public static String SOKET_RECIVETIME = "SOKET_RECIVETIME";

	public static MisposAppPara getInstance() {
		return instance;
	}
	
	public SyncedSettings appSettings = null;
	
	public boolean needSynTransing = false;
	public boolean synTransing = false;
	/**
	 * Creates the store only once, so later calls keep the existing one. A missing "first.flag"
	 * marks a first run: defaults are written, and the flag is set to "false" so later runs skip
	 * this block.
	 */
	public void init(Context actContext)
	{
		if (appSettings == null)
		{
			appSettings = new SyncedSettings(actContext, "misposappconfigpara.dat");
			String v = appSettings.getValue("first.flag");
			if (v == null) {
				appSettings.setValue("first.flag", "false");
                setValue(SOKET_IP,"127.0.0.1");
                setValue(SOKET_PORT,"8888");
                setValue(SOKET_CONNECTTIME,"30000");
                setValue(SOKET_RECIVETIME, "30000");
                setDebug(false);
				setBroadcastActionName("AIDLServiceBroadcast");
				appSettings.sync();
				saveTransStep(0);
			}
		}
	}
	
	/**
	 * TRANSING is stored as "true" whenever transing or needSynTransing is set, and as "false"
	 * only when both are false. For example, with needSynTransing true and transing false,
	 * synTransing is cleared but TRANSING stays "true". A random from MessageDefine is saved only
	 * when a transaction starts while synTransing is false.
	 */
	public void saveTransing(boolean transing)
	{
		if(needSynTransing && !transing)
		{
			synTransing = false;
		}
		if(!transing && !needSynTransing)
			setValue("TRANSING", "false");
		else
		{
			setValue("TRANSING", "true");
		}
		
		if(!synTransing && transing)
			setValue("RANDEM", MessageDefine.random);
	}
	
	/**
	 * Resets both flags and all three transaction keys together; RANDEM becomes "", which
	 * getRandom returns as is.
	 */
	public void clearTransing()
	{
		needSynTransing = false;
		synTransing = false;
		setValue("TRANSING", "false");
		setValue("TRANSSTEP", Integer.toString(0));
		setValue("RANDEM", "");
	}
	
	public boolean getTransing()
	{
		return Boolean.valueOf(getValue("TRANSING"));
	}
	
	public String getRandom(){
		return getValue("RANDEM");
	}
	
	public void setDebug(boolean debug) {
		setValue("debug", String.valueOf(debug));
	}
	
	public boolean canDebug() {
		return false;
	}
	
	public void setBroadcastActionName(String actionName)
	{
		setValue("BroadcastName", actionName);
	}
	
	public String getBroadcastActionName()
	{
		return getValue("BroadcastName");
	}

	public void saveTransStep(int step)
	{
		setValue("TRANSSTEP", Integer.toString(step));
	}
	
	/**
	 * An unset step, or no store at all, yields 0 because getValue returns "" rather than null. A
	 * stored value that is not a number makes parseInt throw NumberFormatException.
	 */
	public int getTransStep()
	{
		String step = getValue("TRANSSTEP");
		return step.length() <= 0 ? 0 : Integer.parseInt(step);
	}
	
	/**
	 * 保存蓝牙设备
	 * @param device
	 */
	public void saveM35DeviceInfo(DeviceInfo device) {
		if (device != null && device.getDevChannel() == CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH) {
			setValue("M35device.name", device.getName());
			setValue("M35device.identifier", device.getIdentifier());
			setValue("M35device.channel", device.getDevChannel().name());
		}
	}
	
	public void removeM35DeviceInfo() {
		removeValue("M35device.name");
		removeValue("M35device.identifier");
		removeValue("M35device.channel");
	}
	
	/**
	 * 获取蓝牙设备
	 * @return
	 */
	public DeviceInfo getM35DeviceInfo() {
		String name = getValue("M35device.name");
		String identifier = getValue("M35device.identifier");
		String channel = getValue("M35device.channel");
		DeviceInfo devieInfo = null;
		if (name != null && identifier != null && channel != null && name.length() > 0 && identifier.length() > 0 && channel.length() > 0) {
			devieInfo = new DeviceInfo();
			devieInfo.setName(name);
			devieInfo.setIdentifier(identifier);
			devieInfo.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.valueOf(channel));
		}
		return devieInfo;
	}
	
	/**
	 * 设置值
	 * @param key
	 * @param value
	 */
	public void setValue(String key, String value) {
        if (appSettings != null) {
            appSettings.setValue(key, value);
            appSettings.sync();
        }
	}
	
	/**
	 * 获取值，没有为空字符串
	 * @param key
	 * @return
	 */
	public String getValue(String key) {
		String value = "";
        if (appSettings != null) {
            value = appSettings.getValue(key);
        }
		return value == null ? "" : value;
	}
	
	/**
	 * Unlike getValue(key), this also falls back to defValue when the stored value is empty.
	 */
	public String getValue(String key, String defValue) {
		String value = "";
        if (appSettings != null) {
            value = appSettings.getValue(key);
        }
		return value == null || value.length() <= 0 ? defValue : value;
	}
	
	public void removeValue(String key) {
        if (appSettings != null) {
            appSettings.remove(key);
            appSettings.sync();
        }
	}
	
}
