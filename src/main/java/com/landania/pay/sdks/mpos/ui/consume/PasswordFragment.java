/*
 * Shows the password-entry screen with an animated image placed one seventh of the screen height
 * below the top. onCreateView sets that top margin from the display height; onViewCreated then
 * starts the animation, which needs the image's background to be an AnimationDrawable. For
 * example, a 1920-pixel-high display gives 1920 / 7 = 274 pixels, since integer division drops the
 * remainder.
 */
package com.landania.pay.sdks.mpos.ui.consume;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PasswordFragment extends Fragment {
    private Activity mActivity;
    private ImageView pos_password_fragment_iv;
    private AnimationDrawable animationDrawable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(
                getResources().getIdentifier("cmbc_password_fragment",
                        "layout", mActivity.getPackageName()), null);
        pos_password_fragment_iv = (ImageView) view.findViewById(getResources()
                .getIdentifier("pos_password_fragment_iv", "id",
                        mActivity.getPackageName()));
        // The cast holds only while the image's parent in the layout is a LinearLayout; otherwise
        // it throws ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pos_password_fragment_iv
                .getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        lp.setMargins(0, height / 7, 0, 0);
        pos_password_fragment_iv.setLayoutParams(lp);
        return view;
    }

    /**
     * Called from onViewCreated, after pos_password_fragment_iv has been set, so the field is not
     * null here.
     */
    public void runAnimation() {
        animationDrawable = (AnimationDrawable) pos_password_fragment_iv
                .getBackground();
        animationDrawable.start();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        runAnimation();
        super.onViewCreated(view, savedInstanceState);
    }
}
