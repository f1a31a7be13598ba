package com.zendalin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zendalin.activity.R;

/**
 * RadioGroup drawn as a row of joined segments: each RadioButton child gets the segment
 * background, the checked one standing out, and no radio mark.
 */
public class SegmentedGroup extends RadioGroup {

	public SegmentedGroup(Context context) {
		super(context);
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateBackground();
	}

	public void updateBackground() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof RadioButton) {
				RadioButton button = (RadioButton) child;
				button.setButtonDrawable(null);
				button.setBackgroundResource(R.drawable.models_segment_bg);
				button.setTextColor(getResources().getColorStateList(R.color.models_segment_text));
			}
		}
	}
}
