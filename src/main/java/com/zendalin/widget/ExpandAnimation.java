/*
 * Animates a view's width from a start value to an end value by rewriting its layout width on each
 * frame, the way it does so depending on the parent's type.
 */
package com.zendalin.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * 展开和收缩组件用的动画
 */
public class ExpandAnimation extends Animation {

    private final int mStartWidth;
    private final int mDeltaWidth; // 希望动画改变的宽度
    private final View view;

    public ExpandAnimation(View v, int startWidth, int endWidth) {
        view = v;
        mStartWidth = startWidth;
        mDeltaWidth = endWidth - startWidth;

    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // 在一个动画执行过程中, 会多次进入这里。 interpolatedTime是时间因子(0 ~ 1)

        int newWidth = (int) (mStartWidth + mDeltaWidth * interpolatedTime);
        // Width follows the interpolated time linearly: from 100 to 300 at 0.5 gives 200. A
        // LinearLayout parent keeps the other layout fields; any other parent gets new params with
        // WRAP_CONTENT height and weight 0.
        if (view.getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view
                    .getLayoutParams();
            lp.width = newWidth;
            view.setLayoutParams(lp);
        } else {
            view.setLayoutParams(new LinearLayout.LayoutParams(newWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0.0F));
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
