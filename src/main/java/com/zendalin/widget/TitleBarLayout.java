/*
 * A linear title bar that, once its layout is inflated, looks up a back image button, a title text
 * view and an option button by id, and offers setters for their text and click handlers. The
 * children are resolved only in onFinishInflate, so every setter needs inflation to have finished
 * first. Setting a click listener on the back or option button also makes that button visible.
 */
package com.zendalin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendalin.activity.R;

/**
 * 标题栏
 * 
 */
public class TitleBarLayout extends LinearLayout {

	private ImageButton backIb = null;
	private TextView titleTv = null;
	private Button optionBtn = null;

	public TitleBarLayout(Context context) {
		super(context);
	}

	public TitleBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The lookups happen here rather than in a constructor because the children exist only
		// after inflation; an id absent from the layout leaves its field null.
		backIb = (ImageButton) findViewById(R.id.back_ib);
		titleTv = (TextView) findViewById(R.id.title_tv);
		optionBtn = (Button) findViewById(R.id.option_btn);
	}

	public void setBackClickListener(OnClickListener listener) {
		backIb.setOnClickListener(listener);
		showView(backIb);
	}

	public void setState(CharSequence state) {
		optionBtn.setText(state);
	}

	public void setOptionClickListener(OnClickListener listener) {
		optionBtn.setOnClickListener(listener);
		showView(optionBtn);
	}

	/**
	 * 获取操作按钮
	 * 
	 * @return
	 */
	public View getOptionView() {
		return optionBtn;
	}

	public void setTitle(CharSequence title) {
		titleTv.setText(title);
	}

	/**
	 * Visibility is changed only when it differs, so a button hidden in the layout appears as soon
	 * as a listener is attached.
	 */
	private void showView(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			v.setVisibility(View.VISIBLE);
		}
	}

	public void setOptionBtnText(CharSequence text) {
		optionBtn.setText(text);
	}
}
