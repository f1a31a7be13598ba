/*
 * Holds status tags and publish result codes for car sources, plus static flags tracking the
 * upload queue and which edit is in progress.
 */
package com.zendalin.globleData;

public class SellCarErrorCodeData {

	// 默认车源状况
	public static final String DRAFT_TAG = "10";

	/**
	 * Both tags are strings, so compare them with equals.
	 */
	public static final String QUEUE_TAG = "20";

	// 车源发布成功
	public static final int PUBLISH_SELL_SUCC = 0;

	// 车源发布失败
	public static final int PUBLISH_SELL_FAIL = 1;

	public static final int PUBLISH_SELL_PASING_FAIL = 2;

	public static final int PUBLISH_SELL_CONNECT_FAIL = 3;

	public static final int PUBLISH_SELL_CONNECTCTION_NOT = 4;

	
	public static boolean isQueueRuning = false;
	
	//-1代表空闲
	public static  int isQueueRuningLocalID = -1;
	
	/**
	 * -1代表不占用编辑资源，其它代表占用这个编辑资源,编辑链接id
	 */
	public static int isEditing = -1;
	
	
}
