/*
 * Sends queued sell-car drafts from GlobalData.QueueSellCarData one at a time while wifi is
 * available. State is shared through static fields of SellCarErrorCodeData. isQueueRuning lets one
 * runner work at a time, isEditing holds the localId of a draft open in the editor, and
 * isQueueRuningLocalID marks the car currently being sent. Each pass waits 10 seconds, or 5
 * minutes after a network failure. It then picks the head, or the second item if the head is null
 * or being edited, marks it as sending, refreshes the UI, waits another 10 seconds and submits it.
 * Results go to the Handler, which shows toasts and notifications and updates the failure
 * back-off.
 */
package com.zendalin.thread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.R;
import com.zendalin.globleData.GlobalData;
import com.zendalin.globleData.SellCarErrorCodeData;
import com.zendalin.http.PublishSellCarHttp;
import com.zendalin.model.SellCarModel;
import com.zendalin.util.ImageUtil;
import com.zendalin.util.NetUtil;
import com.zendalin.util.NotificationUtil;
import com.zendalin.util.SellCarDataUtil;

/**
 * 车源队列发送：在wifi可用时依次发送队列中的车源，
 * 队列第一个为空或正在编辑时发送第二个；
 * 网络请求失败后暂停5分钟再继续发送
 */

@SuppressLint("HandlerLeak")
public class PublishSellCarQueueThread extends Thread {

	private Context context;
	
	/**
	 * Passed to Toast.makeText as its duration argument.
	 */
	private final int TOASTTIME = 3000;
	
	/**
	 * Set on a status-3 network failure and cleared after the 5-minute wait or on a successful
	 * send.
	 */
	private boolean isConnectFail=false;
	
	/**
	 * Limits the network-failure notice to one per run of failures; it is reset only by a
	 * successful send.
	 */
	private int showNetFailCount=0;
	
	public PublishSellCarQueueThread(Context context_) {
		context = context_;
	}

	private final int UPDATEUI = 0X100005;// 设置需要刷新UI的代码

	@Override
	public void run() {
		// A thread started while another runner holds the flag returns immediately without doing
		// anything.
		if (SellCarErrorCodeData.isQueueRuning == false) {
			SellCarErrorCodeData.isQueueRuning = true;
			while (GlobalData.QueueSellCarData.size() > 0
					&& NetUtil.isWifiEnable(context)) {
				
				if(isConnectFail){
					try {
						Thread.sleep(5 * 60 * 1000);// 暂停5分钟
						isConnectFail=false;
					} catch (InterruptedException e) {
						e.printStackTrace();
						SellCarErrorCodeData.isQueueRuning = false;
					}
				}else{
					try {
						Thread.sleep(10 * 1000);// 暂停10秒
					} catch (InterruptedException e) {
						e.printStackTrace();
						SellCarErrorCodeData.isQueueRuning = false;
					}
				}
				
				SellCarModel original = GlobalData.QueueSellCarData.get(0);
				// Example: with queue [A being edited, B], B is sent. With [A being edited] alone,
				// or [null] alone, neither branch sends, and the loop repeats after its next wait.
				if ((original == null || SellCarErrorCodeData.isEditing == original.localId)
						&& GlobalData.QueueSellCarData.size() > 1) {// 队列中第一个为空或者是正在编辑状态
					SellCarModel second = GlobalData.QueueSellCarData.get(1);// 获取第二个
					//等待状态改为发送
					second.isWaitForQueue = false;
					SellCarErrorCodeData.isQueueRuningLocalID = second.localId;
					hanlder.sendEmptyMessage(UPDATEUI);
					try {
						Thread.sleep(10 * 1000);// 暂停10秒
					} catch (InterruptedException e) {
						e.printStackTrace();
						SellCarErrorCodeData.isQueueRuning = false;
					}
					
					actionSend(context,second);
				} else {
					if (original != null && SellCarErrorCodeData.isEditing != original.localId) {
						//等待状态改为发送
						original.isWaitForQueue = false;
						SellCarErrorCodeData.isQueueRuningLocalID = original.localId;
						hanlder.sendEmptyMessage(UPDATEUI);
						try {
							Thread.sleep(10 * 1000);// 暂停10秒
						} catch (InterruptedException e) {
							e.printStackTrace();
							SellCarErrorCodeData.isQueueRuning = false;
						}
						
						actionSend(context,original);
					}
				}
			}
			SellCarErrorCodeData.isQueueRuning = false;
			// When wifi drops with items still queued, every item returns to the waiting state and
			// the sending marker resets to -1. A UI refresh is posted for each item.
			if(GlobalData.QueueSellCarData.size() > 0 && !NetUtil.isWifiEnable(context)){//如果队列还有数据，网断了，还原所有等待状态
				int length=GlobalData.QueueSellCarData.size();
				for(int i=0;i<length;i++){
					GlobalData.QueueSellCarData.get(i).isWaitForQueue=true;
					SellCarErrorCodeData.isQueueRuningLocalID=-1;
					hanlder.sendEmptyMessage(UPDATEUI);
				}
			}
			super.run();
		}
	}
	/**
	 * 发送一条车源并把结果交给handler显示
	 */
	private void actionSend(Context context_,SellCarModel temp){
		// Sends one prepared draft. A non-empty server id means an update, otherwise a new
		// listing. The response model's statusNum selects what follows: 0 success, 1 upload
		// failure, 2 parse failure, 3 network failure.
		SellCarModel vo = SellCarDataUtil.DealData(context_,temp);
		PublishSellCarHttp sellhandler = new PublishSellCarHttp(context_);
		SellCarModel reSell;
		if (vo.id != null && !vo.id.equals("")) {// 已有车源id,更新车源
			reSell = (SellCarModel) sellhandler
					.updateOldRequest(vo,context_);
		} else {
			// 新增车辆
			reSell = (SellCarModel) sellhandler.addNewRequest(vo,context_);
		}
		
		// On success, a stored draft (localId not -1) that has images gets its local picture files
		// deleted.
		if (reSell != null && reSell.statusNum == 0) {
			if (vo.localId != -1) {
				if (vo.image != null && vo.image.size() > 0) {
					//清除发布成功的车源图片
					ImageUtil.deletePicture(vo);
				}
			}
		}
		
		// A network failure arms the 5-minute back-off and puts the car back into the waiting
		// state.
		if (reSell != null && reSell.statusNum == 3) {//网络请求失败
			//停留5分钟在发送
			isConnectFail=true;
			vo.isWaitForQueue=true;
			//发送队列的车辆 ID =-1 为默认值
			SellCarErrorCodeData.isQueueRuningLocalID=-1;
			hanlder.sendEmptyMessage(UPDATEUI);
		}
		
		// 根据状态来提醒发布结果
		Message msg = new Message();
		msg.obj = reSell;
		hanlder.sendMessage(msg);
	}

	/**
	 * 用来显示车源的发送结果
	 */
	@SuppressWarnings("deprecation")
	private Handler hanlder = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == UPDATEUI) {//设置需要刷新UI的
				super.handleMessage(msg);
			}

			// UI-refresh messages carry no obj, so temp is null for them. They only cancel the
			// publish notification.
			SellCarModel temp = new SellCarModel();
			temp=(SellCarModel) msg.obj;
			NotificationUtil.cancelPublishNotification(context);
			if (temp != null) {
				// Both branches call showReturnMsg, so every non-null result is shown whether or
				// not it has a server id.
				if (temp.id != null && !temp.id.equals("")) {
					showReturnMsg(temp);
				} else {
					if (temp.id == null || temp.id.equals("")) {
						showReturnMsg(temp);
					}
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs on the handler's thread and clears the sending marker before reporting. Success also
	 * resets the back-off and the failure-notice counter.
	 */
	private void showReturnMsg(final SellCarModel data) {
		//显示之后发送队列变量恢复默认值
		SellCarErrorCodeData.isQueueRuningLocalID =-1;
		switch (data.statusNum) {
		case 0:// 发布成功
			isConnectFail= false;//将网络连接状态恢复
			showNetFailCount=0;//连接失败通知栏次数清0			
			NotificationUtil.publishCarFinish(context,context.getString(R.string.publishbuy_succ_return), true);
			
			StatService.onEvent(context, "SendSellQuCarSuc","pass",1);
			
			Toast.makeText(context, R.string.publishsell_notice_publishsucc,
					TOASTTIME).show();
			break;
		case 1:// 上传失败
			Toast.makeText(context, R.string.publishsell_upload_fail, TOASTTIME).show();
			//设置保存草稿通知内容
			NotificationUtil.publishCarFinish(context,context.getString(R.string.publishsell_notice_save)+ data.errorMessge, false);
			break;
		case 2:// 数据解析失败,发送失败
			NotificationUtil.publishCarFinish(context,context.getString(R.string.publishsell_notice_parsingfail), false);
			Toast.makeText(context,R.string.publishsell_notice_failsave, TOASTTIME).show();
			break;
		case 3:// 网络请求失败,停留5分钟再发送
			// Example: three network failures in a row give one notification and toast, because
			// the counter goes from 0 to 1 and only success sets it back.
			if(showNetFailCount==0){
				//显示网络失败的通知栏
				NotificationUtil.publishCarFinish(context, context.getString(R.string.publishsell_notice_failserver_queue), false);
				Toast.makeText(context,R.string.publishsell_notice_failsave_queue, TOASTTIME).show();
				showNetFailCount=showNetFailCount+1;
			}
			//网络状态改为 连接失败
			isConnectFail= true;
			break;
		default:
			break;
		}
	}

}
