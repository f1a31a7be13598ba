/*
 * Shows the "WX_URL" intent extra as a QR code and, once it is shown, polls the server for the
 * payment result through CommonUtils in mode "1" on its own Timer. Tapping the scan icon opens
 * CaptureActivity and cancels that polling. isZhengSao then makes onStart restart polling with a
 * new Timer when the fragment starts again. The back icon asks for confirmation before finishing
 * the host activity, and onDestroyView stops any polling.
 */
package com.landania.pay.sdks.wechat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.landania.pay.sdks.invoke.BusinessData;
import com.landania.pay.sdks.utils.CommonUtils;
import com.landania.pay.sdks.utils.CustomDialog;
import com.landania.pay.sdks.wechat.encoding.EncodingHandler;
import com.google.zxing.WriterException;

import java.util.Timer;

public class SCErWeiFragment extends Fragment implements View.OnClickListener {

	private FragmentActivity act;
	private ImageView ErWeiMa;
	private ImageView saoyisao;
	private String pay;

	private ImageView back = null;
	RelativeLayout header = null;
	/**
	 * Null means polling is stopped; onStart takes null as the cue to restart.
	 */
	private Timer timer;
	
	BusinessData businessData;
	
	/**
	 * Set once the scanner has been opened while polling was running, and never cleared.
	 */
	private boolean isZhengSao;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		act = getActivity();

		this.timer = new Timer();

		View layout = inflater.inflate(getResources().getIdentifier(
				"cmbc_er_wei_activity", "layout", act.getPackageName()), null);

		businessData = BusinessData.getInstance();
		businessData.getListAct().add(act);

		saoyisao = (ImageView) layout.findViewById(getResources()
				.getIdentifier("iv_saoyisao", "id", act.getPackageName()));
		saoyisao.setOnClickListener(this);

		back = (ImageView) layout.findViewById(getResources().getIdentifier(
				"back", "id", act.getPackageName()));
		back.setOnClickListener(this);

		header = (RelativeLayout) layout.findViewById(getResources()
				.getIdentifier("header", "id", act.getPackageName()));

		ErWeiMa = (ImageView) layout.findViewById(getResources().getIdentifier(
				"iv_ErWeiMa", "id", act.getPackageName()));

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// act was set in onCreateView, which runs before this callback, so initData can read the
		// host intent.
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	private void initData() {

		pay = act.getIntent().getStringExtra("WX_URL");// pay为二维码内容
		Bitmap qrCodeBitmap = null;
		try {
			if (!CommonUtils.isEmpty(pay)) {
				qrCodeBitmap = EncodingHandler.createQRCode(pay, 800);
				ErWeiMa.setImageBitmap(qrCodeBitmap);// 设置二维码图片
				
				// Polling starts only after the code image is set. When isEmpty reports the extra
				// as empty, a busy dialog is shown instead and no polling starts.
				CommonUtils.payResultProcessing(act, "1", this.timer, false);
			} else {
				CustomDialog.createDialog(getActivity(), "服务器繁忙，请稍后再试！", true);
			}
		} catch (WriterException e) {
			// If encoding fails, no image is shown and polling never starts.
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {

		if (this.timer != null) {
			this.timer.cancel();
		}
		this.timer = null;

		super.onDestroyView();

	}

	@Override
	public void onStart() {
		// Polling restarts only once the scanner has been opened, and only when opening it
		// stopped the timer, so a later onStart adds no second task to a running one.
		if(isZhengSao){
			if (this.timer == null) {
				this.timer = new Timer();
				CommonUtils.payResultProcessing(act, "1", this.timer, false);
			}
		}
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getResources().getIdentifier("back", "id",
				act.getPackageName())) {
			cacelQurey();
		}
		if (v.getId() == getResources().getIdentifier("iv_saoyisao", "id",
				act.getPackageName())) {
			Intent intent = new Intent(act, CaptureActivity.class);
			startActivity(intent);

			// 停止向服务器查询支付结果
			if (this.timer != null) {
				this.timer.cancel();
				this.timer = null;
				
				isZhengSao = true;
			}
		}
	}

	public void cacelQurey() {
		// The dialog cannot be dismissed by back or an outside touch, so one button must be
		// chosen. "退出" finishes the host activity and leaves onDestroyView to cancel the timer;
		// "不退出" only closes the dialog.
		new AlertDialog.Builder(act, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("提示")
				.setMessage("交易状态未知，确定要退出？")
				.setNegativeButton("退出",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								act.finish();
							}
						})
				.setPositiveButton("不退出",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setCancelable(false)
						.show();
	}

}
