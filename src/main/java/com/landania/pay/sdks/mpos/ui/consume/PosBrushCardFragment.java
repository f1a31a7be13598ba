/*
 * Inflates a layout found by name in the host package and, once the view exists, starts the frame
 * animation set as its image's background.
 */
package com.landania.pay.sdks.mpos.ui.consume;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shown while the reader waits for the card, with an animated image.
 */
public class PosBrushCardFragment extends Fragment {
    private Activity mActivity;
    private ImageView pos_brush_card_iv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // getIdentifier returns 0 for a missing name, and inflating id 0 throws, so the host
        // package must provide cmbc_brush_card_fragment and pos_brush_card_iv.
        View view = inflater.inflate(getResources().getIdentifier("cmbc_brush_card_fragment", "layout", mActivity.getPackageName()), null);
        pos_brush_card_iv = (ImageView) view.findViewById(getResources().getIdentifier("pos_brush_card_iv", "id", mActivity.getPackageName()));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The image's background must be an AnimationDrawable or the cast below throws; starting
        // it here, after the view exists, ensures the view field is set.
        super.onViewCreated(view, savedInstanceState);
        ((AnimationDrawable) pos_brush_card_iv.getBackground()).start();
    }
}
