/*
 * Shows a full-width text-entry popup over an activity and passes the entered text to an
 * InputManager.OnInputListener. The constructor inflates the layout, wires the send button and
 * tracks dismissal in isShowInput. showInputModel then raises the soft keyboard after a short
 * delay. A send hands the text to the listener, hides the keyboard and dismisses the popup, which
 * clears isShowInput so a later delayed toggle does nothing.
 */
package com.zendalin.bikers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn._273.framework.input.InputManager;

import com.zendalin.activity.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ViewConstructor")
public class SignPopupWindow extends PopupWindow {
	private InputManager.OnInputListener mlistener;
	private InputMethodManager imm;
	private Activity activity;
	public EditText et_info;
	private FaceRelativeLayout mMenuView;
	/**
	 * Cleared on dismiss and never set back to true here, so once the popup has been dismissed
	 * showInputModel no longer toggles the keyboard.
	 */
	private boolean isShowInput = true;

	public SignPopupWindow(Activity context, InputManager.OnInputListener listener) {
		super(context);
		this.mlistener = listener;
		this.activity = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = (FaceRelativeLayout) inflater.inflate(R.layout.custom_facerelativelayout, null);
		et_info = (EditText)mMenuView.findViewById(R.id.et_sendmessage);
		et_info.setFocusable(true);
		et_info.setFocusableInTouchMode(true);
		et_info.requestFocus();
		imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The activity itself starts with its keyboard hidden, while the popup's own window is set
		// to resize for the keyboard further down.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹出窗体的高
		this.setFocusable(true);// 设置弹出窗体可点击
		this.setBackgroundDrawable(new BitmapDrawable());
		// Outside-touchable together with the non-null background set above lets a touch outside
		// the popup dismiss it.
		this.setOutsideTouchable(true);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				isShowInput = false;
				
			}
		});
		
		mMenuView.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Blank or whitespace-only text is ignored and the popup stays open. Otherwise the
				// untrimmed text is sent with an END event and an empty third argument.
				if(TextUtils.isEmpty(et_info.getText().toString().trim())){
					
				}else{
				SignPopupWindow.this.mlistener.onInput(InputManager.InputEvent.END, et_info.getText().toString(),"");
				imm.hideSoftInputFromWindow(et_info.getWindowToken(), 0);
				SignPopupWindow.this.dismiss();
			}
			}
		});
	}

	public void showInputModel() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs once on the Timer's thread 20 ms after the call. It toggles the keyboard
				// only while the popup has not been dismissed and the activity's softInputMode is
				// not 4, and the timer cancels itself after this single run.
				if (activity.getWindow().getAttributes().softInputMode != 4 && isShowInput) {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				timer.cancel();
			}
		}, 20);
	}
	
	
	
	
	public void setHint(String hitStr){
		et_info.setHint(hitStr);
	}
	
}
