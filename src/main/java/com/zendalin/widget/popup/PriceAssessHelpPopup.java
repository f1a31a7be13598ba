/*
 * A bottom-anchored popup with two buttons. showMenu inflates a fresh layout, wires both buttons,
 * configures the window and shows it. Each button dismisses the popup and logs a Baidu statistics
 * event; only the "less" button also forwards its click to the ItemClickListener given at
 * construction. A release above the "full" button also dismisses, which serves as the tap-outside
 * close because the window is not focusable.
 */
package com.zendalin.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.R;

public class PriceAssessHelpPopup extends PopupWindow{
	private Context context;
	private ItemClickListener itemListener;
	public PriceAssessHelpPopup(Context context,ItemClickListener itemListener){
	    super(context);
	    this.context = context;
	    this.itemListener = itemListener;
	}
	
	/**
	 * Every call inflates and wires a new content view, so repeated calls replace rather than
	 * reuse the previous buttons.
	 */
	@SuppressWarnings("deprecation")
	public void showMenu(View parent){
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View mMenuView = inflater.inflate(R.layout.popup_priceassess, null);
		Button helpFullBt = (Button) mMenuView.findViewById(R.id.publish_sell_car_full);
		Button helpLessBt = (Button) mMenuView.findViewById(R.id.publish_sell_car_less);
		helpLessBt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				dismiss();
				// itemListener is called without a null check, so the constructor must receive a
				// listener before this button can be pressed.
				itemListener.onClick(arg0);
				StatService.onEvent(context, "priceassessless", "pass", 1);
			}
		});
		helpFullBt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				dismiss();
				StatService.onEvent(context, "priceassessfull", "pass", 1);
			}
		});
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		//设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置弹出窗体不获取焦点
		this.setFocusable(false);
		//设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationDownToUp);
		//实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00ffffff);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 点击菜单上方的区域时关闭弹出窗体
		mMenuView.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The top of the "full" button, in mMenuView coordinates, is the boundary; with
				// the button top at 120, a release at y=40 dismisses and one at y=150 does not.
				int height = mMenuView.findViewById(R.id.publish_sell_car_full).getTop();
				int y=(int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y<height) {
						dismiss();
					}
				}				
				// Every touch on the content view is consumed, including presses that do not
				// dismiss.
				return true;
			}
		});
	    // Centred horizontally at the bottom of the parent's window, raised 10 pixels from the
	    // bottom edge.
	    this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
	}
	
	public interface ItemClickListener{
		void onClick(View pView);
	}
}
