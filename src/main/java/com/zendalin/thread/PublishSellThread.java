/*
 * AsyncTask that submits a sell-car listing as an update or a new entry. It works on a copy of the
 * given model. Before the request it writes state "10" and the user id into the activity's static
 * edit cache. It then posts the response model as a Message obj to the Handler. Without a network
 * it posts a local model with statusNum 4 instead of calling the server. onCancel sets mInterrupt,
 * which suppresses both the request and the result message.
 */
package com.zendalin.thread;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zendalin.activity.MessageResultSellCarActivity;
import com.zendalin.activity.MySellCarActivity;
import com.zendalin.activity.PublishSellCarActivity;
import com.zendalin.globleData.GlobalData;
import com.zendalin.http.PublishSellCarHttp;
import com.zendalin.model.SellCarModel;
import com.zendalin.util.Car273Util;

/**
 * 提交卖车新增或更新请求
 * 
 */
public class PublishSellThread extends AsyncTask<Void, Void, Boolean> {

	private boolean isUpdate;
	private  boolean mInterrupt = false;
	private SellCarModel sell;
	private PublishSellCarActivity context;
	private Handler handler;

	public PublishSellThread(PublishSellCarActivity context_, SellCarModel sell, boolean isUpdate,Handler handler){
		// Copies the model, so edits made in the activity after this point do not change what is
		// sent.
		this.sell = new SellCarModel(sell);
		this.isUpdate = isUpdate;
		context = context_;
		this.handler = handler;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		PublishSellCarHttp sellhandler = new PublishSellCarHttp(context);
		SellCarModel reSell = new SellCarModel();
		PublishSellCarActivity.getEditCacahe().state ="10";
		PublishSellCarActivity.getEditCacahe().saleId = GlobalData.getUserInfo(context).userID;
		if(!GlobalData.isNetConnect){//没有网络的操作
			reSell = new SellCarModel();
			reSell.statusNum = 4;
		}else if (isUpdate&&!mInterrupt) {// 更新已有车源
			MySellCarActivity.needUpdate = true;
			MessageResultSellCarActivity.needUpdate = true;
			Car273Util.sendBroadcast(context, MySellCarActivity.ACTION_NAME);
			reSell = (SellCarModel) sellhandler.updateOldRequest(sell,context);
		} else if(!mInterrupt){
			if(!TextUtils.isEmpty(sell.id)){// 已有车源id时刷新我的卖车列表
				MySellCarActivity.needUpdate = true;
			}
			reSell = (SellCarModel) sellhandler.addNewRequest(sell,context);
			// On success the server id is kept in the edit cache, so a later submit of the same
			// draft can use it as an existing listing.
			if (reSell.statusNum == 0) {
				PublishSellCarActivity.getEditCacahe().id = reSell.id;
			}
		}
		if(!mInterrupt){
			if (handler != null) {
				// A successful publish detaches the edit cache from its local draft by setting
				// both local ids to -1.
				if(reSell!= null&&reSell.statusNum==0){
					PublishSellCarActivity.NowDataId = -1;
					PublishSellCarActivity.getEditCacahe().localId = -1;
				}
				// Copies the caller's request number onto the reply so the handler can match it to
				// the submission.
				reSell.requestNumber = sell.requestNumber;
				Message msg = new Message();
				msg.obj = reSell;
				handler.sendMessage(msg);
			}
		}
		return null;
	}
	
	/**
	 * Cancelling sets mInterrupt, cancels the task with interruption, and calls onCancelled
	 * directly on the calling thread.
	 */
	public void onCancel(){
		mInterrupt = true;
		this.cancel(true);
		this.onCancelled();
	}
}
