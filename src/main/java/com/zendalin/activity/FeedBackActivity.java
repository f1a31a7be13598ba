/*
 * Collects free-text feedback and submits it in the background. onCreate inflates the layout,
 * finds the views, requests focus with a delayed keyboard pop-up and wires the listeners. Every
 * text change reruns isInputLegal and switches the field between the correct and warn looks. A
 * send click, when GlobalData.isNetConnect is true, validates again and either shows the red error
 * look or hands the trimmed text to PublishFeedbackThread, whose callbacks show a progress dialog
 * and, on success, log a stat event, show a toast and close the screen. The status field remembers
 * the applied look, so each setter touches the views only when the look changes.
 */
package com.zendalin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.FeedbackModel;
import com.zendalin.thread.PublishFeedbackThread;
import com.zendalin.util.Car273Util;
import com.zendalin.util.DialogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 意见反馈
 * 
 */
public class FeedBackActivity extends CoreActivity {

	/**
	 * Looks recorded in status; the starting value 0 matches none of them, so whichever setter
	 * runs first always applies its views.
	 */
	private static final int STATUS_CORRECT = 1;
	private static final int STATUS_WARN = 2;
	private static final int STATUS_ERROR = 3;

	private Button upLoadBt = null;
	private EditText contentEdit = null;
	private TextView alterTv = null;

	private ImageButton back = null;
	private TextView titleTv = null;

	/**
	 * Last text read by isInputLegal, its only writer; the submission rereads the field instead of
	 * using this value.
	 */
	private String content = "";
	private ProgressDialog proDialog;
	private int status = 0;// 默认没有警告或错误&未确认符合规定

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		initView();
		showInput();
		setListener();
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.feedback_return);
		upLoadBt = (Button) findViewById(R.id.feedback_send_btn);
		upLoadBt.setVisibility(View.VISIBLE);
		upLoadBt.setText(R.string.feedback_button_send);
		contentEdit = (EditText) findViewById(R.id.et_feedback);
		alterTv = (TextView) findViewById(R.id.txt_feedback_alter);
		alterTv.setVisibility(View.GONE);
		titleTv = (TextView) findViewById(R.id.feedback_title);
		titleTv.setText(R.string.feedback);

		// Moves status from 0 to STATUS_WARN and paints the white background; alterTv was already
		// hidden just above.
		setWarnView();// 初始化
	}

	/**
	 * 间隔0.5秒后，弹出键盘
	 */
	private void showInput() {
		contentEdit.requestFocus();
		// The Timer shows the keyboard once after 508 ms; cancelling it inside the task ends the
		// Timer's thread so it does not stay alive after the single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) contentEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(contentEdit, 0);
				timer.cancel();
			}
		}, 508);

	}

	private void setListener() {

		upLoadBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden on every click, before the network flag or the text is
				// checked.
				Car273Util.closeKeyBoard(context, contentEdit);
				if (!GlobalData.isNetConnect) {
					Toast.makeText(context, R.string.feedback_button_send, Toast.LENGTH_SHORT)
							.show();
				} else {
					// Only a click can reach the error look; for example "too short" (9
					// characters) passes and is sent, while "abc" gets the red border and the
					// alert text.
					if (isInputLegal()) {
						setCorrectView();
						subMite();
					} else {
						setErrorView();
					}
				}
			}
		});

		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Invalid text while typing gets only the warn look, which resets the background
				// but leaves alterTv as it was, so an alert shown by a failed send stays visible
				// until the text becomes legal and setCorrectView hides it.
				if (isInputLegal()) {
					setCorrectView();
				} else {
					setWarnView();
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * @return true:输入合法；false：输入不合法
	 */
	private boolean isInputLegal() {
		// Legal means at least 8 characters, counting spaces, not all spaces. This also refreshes the content
		// field as a side effect.
		boolean isLegal = false;
		content = contentEdit.getText().toString();
		if (!TextUtils.isEmpty(content.trim()) && content.length() >= 8) {
			isLegal = true;
		}
		return isLegal;
	}

	/**
	 * 意见反馈提交方法
	 */
	private void subMite() {
		// Legality counts the untrimmed length but the model gets trimmed text, so "  abcdef" (8
		// characters) passes and sends the 6 characters "abcdef".
		FeedbackModel feedbackModel = new FeedbackModel(this, contentEdit
				.getText().toString().trim(), 0);
		PublishFeedbackThread thread = new PublishFeedbackThread(context,
				feedbackModel, new PublishFeedbackThread.FeedBackResultListener() {

					@Override
					public void result(boolean isSucc, String errorMsg) {
						// proDialog exists only after onPostExecute has run, hence the null check
						// before dismissing.
						if (proDialog != null) {
							proDialog.dismiss();
						}
						if (isSucc) {
							StatService.onEvent(context, "Feedbackcount",
									"pass", 1);
							Toast.makeText(context,
									context.getString(R.string.feedback_succeed),
									Toast.LENGTH_LONG).show();
							finish();
						} else {
							Toast.makeText(context, errorMsg, Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void onPostExecute() {
						// Kept in proDialog so that result can dismiss it when the submission
						// finishes.
						proDialog = new ProgressDialog(context);
						DialogUtil.showProgressDialog(proDialog, context,
								context.getString(R.string.feedback_submit_sending),
								false);

					}
				});
		thread.execute();
	}

	private void setWarnView() {
		// All three setters use this guard: views change only when status moves to a new value, so
		// repeated calls from the text watcher cost nothing.
		if (status != STATUS_WARN) {
			status = STATUS_WARN;
			contentEdit.setBackgroundColor(getResources().getColor(
					R.color.white));
		}
	}

	private void setErrorView() {
		if (status != STATUS_ERROR) {
			status = STATUS_ERROR;
			contentEdit.setBackgroundResource(R.drawable.shape_red_border_bg);
			alterTv.setTextColor(getResources().getColor(R.color.red));
			alterTv.setText(R.string.feedback_alter_notice);
			alterTv.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.ic_alert_text_red), null, null,
					null);
			alterTv.setVisibility(View.VISIBLE);
		}
	}

	private void setCorrectView() {
		if (status != STATUS_CORRECT) {
			status = STATUS_CORRECT;
			contentEdit.setBackgroundColor(getResources().getColor(
					R.color.white));
			alterTv.setVisibility(View.GONE);
		}
	}
}
