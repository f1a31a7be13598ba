/*
 * Activity that shows one of four test fragments in a frame, picked from a popup menu opened by
 * tapping the type label. onCreate shows the SDK version and puts the receive-order fragment in
 * the frame. It also builds the popup before any click can reach the code that uses popupWindow.
 * Each menu entry dismisses the popup, relabels the shared consume button and replaces the frame's
 * fragment. The shown fragments then set their own click listener on that same button.
 */
package com.landania.pay.sdks.test;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.landania.pay.sdks.invoke.SDKTrade;

public class TestMainActivity extends FragmentActivity implements View.OnClickListener {
	EditText teMsg = null;

	private TextView tv_type;
	/**
	 * Created once in initPopupWindow and reused. showPopupWindow toggles it open or closed.
	 */
	private PopupWindow popupWindow;
	private View mPopupWindowView;

	private FragmentManager fm;

	private FrameLayout flContent;

	private Button btnConsume;
	
	Button btnOpenSdk;
	
	private Activity act;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because requesting a window feature after content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cmbc_test_main);
		flContent = (FrameLayout) findViewById(R.style.TextAppearance_AppCompat);
		btnConsume = (Button) findViewById(R.style.TextAppearance_AppCompat_Body1);
		act = this;
		tv_type = (TextView) findViewById(R.style.Switch_color);	
		
		TextView tvVersion = (TextView) findViewById(R.style.Switch);	
		tvVersion.setText(SDKTrade.getInstance().getVersion());
		
		fm = getSupportFragmentManager();
		// The receive-order fragment is the first content, the same one the first menu entry
		// shows.
		fm.beginTransaction().replace(R.style.TextAppearance_AppCompat, new TestReceiveOrderFragment()).commit();
		btnConsume.setOnClickListener(this);
		tv_type.setOnClickListener(this);
		
		// The popup is built here so that showPopupWindow and the menu cases, which dereference
		// popupWindow, never see null.
		initPopupWindow();
		
	}

	/**
	 * Opens the menu below tv_type, or closes it if it is already showing. The x offset is the
	 * label's layout-param width, not its measured width, so with WRAP_CONTENT it is -2 and the
	 * menu shifts 2 pixels left.
	 */
	private void showPopupWindow() {
		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(tv_type, tv_type.getLayoutParams().width, 0);
		} else {
			popupWindow.dismiss();
		}
	}

	private void initPopupWindow() {
		initPopupWindowView();
		// The fixed 300-pixel width set next overrides the wrap-content width passed here.
		popupWindow = new PopupWindow(mPopupWindowView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(300);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		// Focusable plus outside-touchable with a background drawable lets a tap outside the popup
		// dismiss it. On older platform versions, dismissing by an outside tap works only when a
		// background is set.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));

		popupWindow.update();
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * This activity becomes the click handler for the four menu entries, so their ids reach
	 * onClick.
	 */
	private void initPopupWindowView() {
		mPopupWindowView = LayoutInflater.from(this).inflate(R.layout.cmbc_test_menu, null);

		 TextView tvReceive = (TextView) mPopupWindowView.findViewById(R.style.TextAppearance_AppCompat_Medium);
		 
		 TextView tvPay = (TextView)
		 mPopupWindowView.findViewById(R.style.TextAppearance_AppCompat_Medium_Inverse);
		 TextView tvPrint = (TextView)
		 mPopupWindowView.findViewById(R.style.TextAppearance_AppCompat_Menu);
		 TextView tvShowDevice = (TextView)
					mPopupWindowView.findViewById(R.style.TextAppearance_AppCompat_SearchResult_Subtitle);
		 
		 tvReceive.setOnClickListener(this);
		 tvPay.setOnClickListener(this);
		 tvPrint.setOnClickListener(this);
		 tvShowDevice.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// 确认提交
		 case R.style.TextAppearance_AppCompat_Body1: 
			 // Here the consume button only closes the menu. The shown fragments replace this
			 // listener with their own once their views are created.
			 popupWindow.dismiss();
			break;
		// 显示弹出的APP菜单list
		case R.style.Switch_color:
			showPopupWindow();
			break;
		case R.style.TextAppearance_AppCompat_Medium: //收银台
			popupWindow.dismiss();
			 btnConsume.setText("确认支付"); 
			 // replace drops the previous fragment in the frame without a back-stack entry, so
			 // Back does not return to it.
			 fm.beginTransaction().replace(R.style.TextAppearance_AppCompat, new TestReceiveOrderFragment()).commit();
			 
			break;
		case R.style.TextAppearance_AppCompat_Medium_Inverse: //支付
			 popupWindow.dismiss();
			 btnConsume.setText("确认支付"); 
			 fm.beginTransaction().replace(R.style.TextAppearance_AppCompat, new TestPayOrderFragment()).commit();
			 
			break;
		case R.style.TextAppearance_AppCompat_Menu: //打印
			popupWindow.dismiss();
			btnConsume.setText("打印"); 
			// The print entry relabels the button and swaps in the print fragment, the same way as
			// the other entries.
			fm.beginTransaction().replace(R.style.TextAppearance_AppCompat, new TestPrintFragment()).commit();
			break;
		case R.style.TextAppearance_AppCompat_SearchResult_Subtitle:
			popupWindow.dismiss();
			btnConsume.setText("设备管理");
			fm.beginTransaction().replace(R.style.TextAppearance_AppCompat, new TestDeviceManage()).commit();
			break;

		default:
			break;
		}
	}
	
}
