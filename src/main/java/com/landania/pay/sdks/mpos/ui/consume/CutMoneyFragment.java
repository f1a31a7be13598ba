/*
 * Shows the money-deduction screen. It inflates a layout looked up by name and starts the frame
 * animation set as the background of one image. The views are found in onCreateView, and the
 * animation starts in onViewCreated, which runs afterwards, so the image field is already set by
 * then.
 */
package com.landania.pay.sdks.mpos.ui.consume;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 扣款片段
 */
public class CutMoneyFragment extends Fragment {

    private AnimationDrawable animationDrawable;
    private ImageView pos_connect_service;
    private RelativeLayout cut_money;
    private Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // Resources are resolved by name with getIdentifier in the host package, so this layout
        // and these ids must exist under exactly these names in the app that includes this code.
        View view = inflater.inflate(getResources().getIdentifier("cmbc_cut_money_fragment", "layout", mActivity.getPackageName()), null);
        pos_connect_service = (ImageView) view.findViewById(getResources().getIdentifier("pos_connect_service", "id", mActivity.getPackageName()));
        cut_money = (RelativeLayout) view.findViewById(getResources().getIdentifier("cut_money", "id", mActivity.getPackageName()));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the image's background to be an AnimationDrawable; any other drawable
        // throws ClassCastException here.
        animationDrawable = (AnimationDrawable) pos_connect_service.getBackground();
        animationDrawable.start();
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel. For example, 3 dp at density 1.5 gives
     * 4.5 + 0.5 = 5.0, which becomes 5, and 10 dp gives 15.5, which becomes 15.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
