/*
 * Shows a waiting screen while a transaction's result is unknown. Its view is built in code, with
 * no layout resource: a single text line telling the user that data is being requested, centred in
 * a full-size layout.
 */
package com.landania.pay.sdks.mpos.ui.consume;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 *  交易结果未知，交易检查请稍后片段
 *
 */
public class CheckStateFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and container are not used; the view tree is created directly against the
        // host activity.
        TextView tv = new TextView(getActivity());
        tv.setText("交易结果未知，请稍等，正在请求数据...");

        RelativeLayout rl = new RelativeLayout(getActivity());
        ViewGroup.LayoutParams ps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        rl.setLayoutParams(ps);
        // Gravity on the RelativeLayout centres its single child both horizontally and vertically.
        rl.setGravity(Gravity.CENTER);
        rl.addView(tv);

        return rl;
    }
}
