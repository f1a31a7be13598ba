/*
 * Handles the confirm button of a dialog that either stops a car source or cancels a stop, as
 * fixed by isStop at construction. On each click it asks the callback for a StopCarUploadData
 * bundle holding the context, ids, task, grid builder and option adapter. It returns quietly if
 * the callback or the bundle is missing. When stopping, an empty estimate option makes it call
 * noticeChoseStopType instead of going ahead. Otherwise, if the task exists and is not running, it
 * logs a StatService event, shows the progress dialog, runs the task and dismisses the clicked
 * dialog.
 */
package com.zendalin.activity.listener;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.R;
import com.zendalin.custom.GridDialog;
import com.zendalin.dialog.adapter.EstimateOptionAdapter;
import com.zendalin.thread.StopCarSourceAsyncTask;

public class OnStopCarClickListener implements
		android.content.DialogInterface.OnClickListener {

	/**
	 * Supplies a fresh bundle on every click and is told when no stop reason was chosen; while
	 * null, every click returns at once.
	 */
	private InitInterfaceDataCallBack ininInterface = null;

	/**
	 * True means stop and false means cancel a stop; it selects the progress text and the event
	 * name, and decides whether an estimate option is required.
	 */
	private boolean isStop;
	/**
	 * Optional; when it is null, the task still runs but no progress is shown.
	 */
	private ProgressDialog proDialog = null;

	public OnStopCarClickListener(InitInterfaceDataCallBack ininInterface,
			boolean isStop, ProgressDialog proDialog) {
		super();
		this.ininInterface = ininInterface;
		this.isStop = isStop;
		this.proDialog = proDialog;

	}

	public interface InitInterfaceDataCallBack {
		public StopCarUploadData initInterfaceData(boolean isStop);

		public void noticeChoseStopType(boolean isStop);
	}

	/**
	 * A non-static inner class, so instances need an enclosing listener; infoID and customerId
	 * start as empty strings rather than null.
	 */
	public class StopCarUploadData {
		private Context context;
		private String infoID = "";
		private String customerId = "";
		private StopCarSourceAsyncTask task;
		private GridDialog.Builder builder;
		private EstimateOptionAdapter adapter;

		public EstimateOptionAdapter getAdapter() {
			return adapter;
		}

		public void setAdapter(EstimateOptionAdapter adapter) {
			this.adapter = adapter;
		}

		public GridDialog.Builder getBuilder() {
			return builder;
		}

		public void setBuilder(GridDialog.Builder builder) {
			this.builder = builder;
		}

		public Context getContext() {
			return context;
		}

		public void setContext(Context context) {
			this.context = context;
		}

		public String getInfoID() {
			return infoID;
		}

		public void setInfoID(String infoID) {
			this.infoID = infoID;
		}

		public String getCustomerId() {
			return customerId;
		}

		public void setCustomerId(String customerId) {
			this.customerId = customerId;
		}

		public StopCarSourceAsyncTask getTask() {
			return task;
		}

		public void setTask(StopCarSourceAsyncTask task) {
			this.task = task;
		}

	}

	private StopCarUploadData uploadData;

	/**
	 * Returns the stored bundle, or a new empty one that is not stored, so calls made before
	 * setUploadData or a click each get a different instance.
	 */
	public StopCarUploadData getUploadDataInstaance() {
		return uploadData == null ? new StopCarUploadData() : uploadData;
	}

	public void setUploadData(StopCarUploadData stopUploadData) {
		this.uploadData = stopUploadData;
	}

	/**
	 * 监听事件处理
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		if (this.ininInterface == null) // 参数未正常传入
			return;
		// Each click replaces any bundle set through setUploadData with the callback's result.
		uploadData = ininInterface.initInterfaceData(isStop);
		
		//参数未正常传入
		if (uploadData == null) {
			return;
		}

		String option = "";
		if (isStop) {
			// A stop bundle must carry a non-null adapter, because it is read here without a
			// check.
			option = uploadData.getAdapter().getEstimateOption();
		}
		String progressMsg = "";
		// 没有传入 终止原因
		if (TextUtils.isEmpty(option) && isStop) {
			ininInterface.noticeChoseStopType(isStop);
		} else if (uploadData.getTask() != null
				&& uploadData.getTask().getStatus() != AsyncTask.Status.RUNNING) {

			if (isStop) {
				progressMsg = uploadData.getContext().getString(
						R.string.dialog_verify_title);
				progressMsg = uploadData.getContext().getString(
						R.string.dialog_pro_msg_stop);
				StatService.onEvent(uploadData.getContext(),
						"MyBuyCarDetailStop", "pass", 1);
			} else {
				progressMsg = uploadData.getContext().getString(
						R.string.dialog_cancel_terminate);
				progressMsg = uploadData.getContext().getString(
						R.string.dialog_pro_msg_cancelstop);
				StatService.onEvent(uploadData.getContext(),
						"MyBuyCarDetailCancelStop", "pass", 1);
			}
			// The progress message is set before show() so the dialog opens with the stop or
			// cancel text.
			if (proDialog != null) {
				proDialog.setMessage(progressMsg);
				proDialog.show();
			}

			// The task is started before the dialog is dismissed, so a throw from execute leaves
			// the dialog open.
			uploadData.getTask().execute();
			dialog.dismiss();
		}

	}
}
