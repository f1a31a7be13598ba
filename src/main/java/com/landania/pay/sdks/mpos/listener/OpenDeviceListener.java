package com.landania.pay.sdks.mpos.listener;

import com.landania.pay.sdks.mpos.base.MposHelper;

/**
 * 打开设备的回调
 * 
 */
public interface OpenDeviceListener {
	/**
	 * 设备连接成功后的操作
	 * 
	 */
	public void onOpenSuccess();

	/**
	 * 设备连接失败后的操作
	 */
	public void onOpenFail();

	/**
	 * 打开设备前根据型号名创建并初始化MposHelper
	 * 
	 * @param modelName 设备型号名
	 * @return 对应型号的MposHelper
	 */
	public MposHelper beforeOpenDevice(String modelName);
}
