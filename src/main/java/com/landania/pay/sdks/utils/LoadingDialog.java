/*
 * Shows a modal loading dialog with a message and two animated images, and removes it again. Both
 * methods run on the activity's UI thread and share the static dialog: createLoadingDialog
 * dismisses any dialog still showing before building a new one, and closeDialog dismisses the
 * current one and clears the reference.
 */
package com.landania.pay.sdks.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 显示加载框
 */
@SuppressLint("InflateParams")
public class LoadingDialog {
	/**
	 * Holds only the most recently created dialog. A second createLoadingDialog call dismisses the
	 * one shown before and replaces this reference.
	 */
	public static Dialog dialog = null;
	public static void createLoadingDialog(final Activity mActivity, final String loadingMessage) {
		// A finishing activity gets no dialog. The check runs on the caller's thread, before any
		// UI work is queued.
		if(mActivity.isFinishing()){
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				// The theme, layout, animations and view ids are all looked up by name in the
				// activity's own package, so these resources must ship with the app that hosts the
				// SDK.
				dialog = new Dialog(mActivity, mActivity.getResources().getIdentifier("cmbc_sdk_MyDialogStyle", "style", mActivity.getPackageName())); 
				LayoutInflater inflater = mActivity.getLayoutInflater();
				// Inflated with no parent because setContentView makes this view the dialog's
				// root; the class-level SuppressLint covers that warning.
				View view = inflater.inflate(mActivity.getResources().getIdentifier("cmbc_dialog_loading", "layout", mActivity.getPackageName()), null);
				Animation animation1 = AnimationUtils.loadAnimation(mActivity, mActivity.getResources().getIdentifier("cmbc_yuanscale", "anim", mActivity.getPackageName())); 
				Animation animation2 = AnimationUtils.loadAnimation(mActivity, mActivity.getResources().getIdentifier("cmbc_yualscale", "anim", mActivity.getPackageName())); 
				ImageView leftImage = (ImageView) view.findViewById(mActivity.getResources().getIdentifier("anim1", "id", mActivity.getPackageName())); 
				ImageView rightImage = (ImageView) view.findViewById(mActivity.getResources().getIdentifier("anim2", "id", mActivity.getPackageName())); 
				TextView tv_loading = (TextView) view.findViewById(mActivity.getResources().getIdentifier("tv_loading", "id", mActivity.getPackageName()));
				tv_loading.setText(loadingMessage);
				leftImage.setAnimation(animation1); 
				rightImage.setAnimation(animation2); 
				animation1.start(); 
				animation2.start();
				// Back presses and outside taps cannot close it; only closeDialog or the next
				// create call removes it.
				dialog.setCancelable(false); 
				dialog.setContentView(view); 
				dialog.show();
			}
		});
	}
	
	/**
	 * 关闭dialog
	 */
	public static void closeDialog(final Activity mActivity){
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				// Cleared even when the dialog was not showing, so no old dialog, or the activity
				// it holds, stays referenced.
				dialog = null;
			}
		});
	}
}
