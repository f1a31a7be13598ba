/*
 * A transient message popup. show inflates a layout with one text view, fills it with the message,
 * places the window at the anchor view's screen position and then schedules its own dismissal. A
 * Timer fires after DISMISSTIME milliseconds on its own thread and posts DISMISS to the Handler;
 * the Handler then dismisses on its own thread, and only if the popup is still showing, so a popup
 * already closed by other means is left alone.
 */
package com.zendalin.widget.popup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendalin.activity.R;

import java.util.Timer;
import java.util.TimerTask;

/** 
 * @ClassName: ShowUpdatePopView 
 * @Description: 信息提示 
 */
@SuppressLint({ "HandlerLeak", "ViewConstructor" })
public class ShowUpdatePopView extends PopupWindow{
	private Context context;
	private String showMsg = "";
	private View view;
	private TextView textView;
	// DISMISS is the message code; DISMISSTIME is the delay in milliseconds before auto-dismissal.
	private final int DISMISS = 100;
	private final int DISMISSTIME = 2000;
	
	// The no-argument Handler binds to the Looper of the constructing thread, so the popup must be
	// created on a thread that has one, normally the UI thread.
	private Handler hanlder = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DISMISS) {
				if (isShowing()) {
					dismiss();
				}
			}
		};
	};
	
	public ShowUpdatePopView(Context context,String showMsg,View view){
	    super(context);
	    this.context = context;
	    this.view = view;
	    this.showMsg = showMsg;
	}
	
	@SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void show(){
		// Nothing is shown for a null anchor or for a null or empty message.
		if (view == null || TextUtils.isEmpty(showMsg))return;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(R.layout.popu_showupdateinfo, null);
		if (mMenuView != null) {
			textView = (TextView) mMenuView.findViewById(R.id.popu_showupdate_tv);
			textView.setText(showMsg);
		}else {
			return;
		}
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		//设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置弹出窗体不获取焦点
		this.setFocusable(false);
		//设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationPreview);
		//实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00ffffff);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		// The anchor's top-left screen coordinates become the x and y offsets; an anchor at (0,
		// 300) places the popup 300 pixels down from the top.
		int [] location = new int[2];
		view.getLocationOnScreen(location);
		int startX = location[0];
		int startY = location[1];
	    this.showAtLocation(view, Gravity.TOP, startX, startY);
	    //显示两秒消失
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				hanlder.sendEmptyMessage(DISMISS);
				// Cancelling inside the timer's only task ends the timer thread, so each show
				// leaves no timer behind.
				timer.cancel();
			}
		}, DISMISSTIME);
	}

}
