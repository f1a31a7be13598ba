/*
 * Refreshes one car listing on a worker thread and shows the outcome on the thread that built the
 * object. The constructor shows a progress dialog and creates RefreshHandler, so it needs a thread
 * with a Looper, normally the UI thread. run calls PublishSellCarHttp.refreshCarSource and posts a
 * Message whose what is 2 for a timeout, or otherwise the returned errorCode. The handler
 * dismisses the dialog, shows a success, failure or network dialog, and logs a StatService event
 * on success.
 */
package com.zendalin.thread;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.R;
import com.zendalin.http.PublishSellCarHttp;
import com.zendalin.model.SellCarModel;
import com.zendalin.util.DialogUtil;

public class RefreshThread extends Thread {

	private Context context;
	private RefreshHandler handler;
	SellCarModel sellCar;// 当前显示的车
	private ProgressDialog progressDialog = null;

	/**
	 * Picks which StatService event name is logged on success: the list screen or the detail
	 * screen.
	 */
	private boolean isList = false;

	public RefreshThread(Context context, SellCarModel sellCarModel, boolean isList) {
		this.context = context;

		this.sellCar = sellCarModel;

		this.isList = isList;

		// The Handler binds to the constructing thread's Looper, so handleMessage runs there and
		// not on this worker thread.
		this.handler = new RefreshHandler();

		progressDialog = new ProgressDialog(context);

		progressDialog = ProgressDialog.show(context, context.getString(R.string.showsell_text_refresh_progress_title),
				context.getString(R.string.showsell_text_refreshing));
	}

	@Override
	public void run() {
		// 请求服务器刷新车源
		PublishSellCarHttp sellCarHttp = new PublishSellCarHttp(context);
		SellCarModel returns = sellCarHttp.refreshCarSource(sellCar);
		// An error message of exactly "timeout" overrides whatever errorCode came back and is
		// mapped to what 2.
		if (!TextUtils.isEmpty(returns.errorMessge) && returns.errorMessge.equals("timeout")) {
			// errorMessage==timeout,认为超时
			Message msg = new Message();
			msg.what = 2;
			msg.obj = returns.errorMessge;
			handler.sendMessage(msg);
		} else {
			// 通过handler把返回刷新结果，错误原因
			Message msg = new Message();
			msg.what = returns.errorCode;
			msg.obj = returns.errorMessge;
			handler.sendMessage(msg);
		}
		super.run();
	}

	class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// The notice stays empty when the server sent no message text.
			String notice = "";
			if (msg.obj != null) {
				notice = msg.obj.toString();
			}
			// Codes other than 0, 1 and 2 only dismiss the dialog.
			switch (msg.what) {
			case 0:// 处理刷新成功,
				DialogUtil.showDialogRefreshSucc(context, notice);
				if (isList) {
					StatService.onEvent(context, "MySellListRefresh", "pass", 1);
				} else {
					StatService.onEvent(context, "SellCarDetailRefresh", "pass", 1);
				}
				break;
			case 1:// 处理刷新失败
				DialogUtil.showDialogRefreshFail(context, notice);
				break;
			case 2:// 处理网络请求失败
				DialogUtil.showDialogRefreshFailNet(context);
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

}
