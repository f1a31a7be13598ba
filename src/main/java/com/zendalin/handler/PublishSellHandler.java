/*
 * Receives publish-result messages on the Handler's thread, announces them to the rest of the app
 * through broadcasts, and hands the status and car model to the listener given at construction.
 * Each message's obj must be a SellCarModel. Its statusNum decides whether the list-refresh
 * broadcast goes out, and the listener sees the model after its request counter has been adjusted.
 */
package com.zendalin.handler;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zendalin.activity.MessageResultSellCarActivity;
import com.zendalin.activity.MySellCarActivity;
import com.zendalin.activity.PublishSellCarActivity;
import com.zendalin.model.SellCarModel;
import com.zendalin.util.Car273Util;

public class PublishSellHandler extends Handler {

	private PublishSellCarActivity context;
	@SuppressWarnings("unused")
	private final int TOASTTIME = 3000;
	/**
	 * Receives every result and must be non-null, since handleMessage calls it on every message.
	 */
	private ResultListListener mListener = null;
	private boolean isSend;
	private boolean updateImportantInfo = true;

	public PublishSellHandler(PublishSellCarActivity context, Boolean isSend, ResultListListener mListener) {
		this.context = context;
		this.mListener = mListener;
		this.isSend = isSend;
	}

	public boolean isUpdateImportantInfo() {
		return updateImportantInfo;
	}

	public void setUpdateImportantInfo(boolean updateImportantInfo) {
		this.updateImportantInfo = updateImportantInfo;
	}

	@Override
	public void handleMessage(Message msg) {
		// A broadcast with a fixed action goes out first, for every message, before the payload is
		// read.
		Intent intent = new Intent();
		intent.setAction("car273.main.onstart");
		context.sendBroadcast(intent);
		SellCarModel sellCar = (SellCarModel) msg.obj;
		// Statuses 0 through 4 each trigger the conditional refresh broadcast; any other value
		// skips it but still reaches the listener.
		switch (sellCar.statusNum) {
		case 0:
			sendBroadcast();
			break;
		case 1:
			sendBroadcast();
			break;
		case 2:
			sendBroadcast();
			break;
		case 3:
			sendBroadcast();
			break;
		case 4:
			sendBroadcast();
			break;
		}

		// every non-zero status counts as another request attempt
		if (sellCar.statusNum != 0)
			sellCar.requestNumber++;
		// The listener gets the model after the increment. For example, status 2 with
		// requestNumber 0 arrives with requestNumber 1, while status 0 leaves it at 0.
		mListener.onResult(sellCar.statusNum, sellCar);
		super.handleMessage(msg);
	}

	/**
	 * Only when MySellCarActivity.needUpdate is set does this flag the result screen for refresh
	 * and broadcast ACTION_NAME; needUpdate itself is not cleared here.
	 */
	private void sendBroadcast(){
		if (MySellCarActivity.needUpdate) {
			MessageResultSellCarActivity.needUpdate = true;
			Car273Util.sendBroadcast(context, MySellCarActivity.ACTION_NAME);
		}
	}

	/**
	 * 发布结果的回调接口
	 * @ClassName: ResultListListener
	 */
	public interface ResultListListener {
		/**
		 * 返回发布状态及对应车源
		 */
		public void onResult(int statusNum, SellCarModel sellCar);
	}
}
