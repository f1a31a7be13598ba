package com.zendalin.model;

import android.content.Context;

/**
 * 异步任务的参数: the context and the data to send, plus the callback through which the task
 * reaches the screen before and after its network run.
 */
public class AsyncTaskParamsModel {
	private Context context;
	private Object uploadData;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Object getUploadData() {
		return uploadData;
	}

	public void setUploadData(Object uploadData) {
		this.uploadData = uploadData;
	}

	public interface UpdateUICallback {
		public void doBeforeNetWorkRun();

		public void doAfterNetWorkRun(NetWorkModel netWorkModel);
	}
}
