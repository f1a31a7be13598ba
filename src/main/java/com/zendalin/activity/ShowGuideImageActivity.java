/*
 * Shows one of four guide screens, picked by a static index that callers set through setPosition
 * before the activity is created. Each screen sets a top image, a title image and a bottom image;
 * only the fourth also shows a start button that opens LoginActivity and closes the guide.
 */
package com.zendalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class ShowGuideImageActivity extends Activity {

    /**
     * Static, so it must be set before the activity is created; valid values are 0 to 3.
     */
    private static int position = 0;
    private ImageView topIV = null;//顶部大图
    private ImageView titleIV = null;//标题
    private ImageView startIV = null;//开始体验
    private ImageView bottomIV = null;//底部图
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((R.layout.activity_showguideimage));
        topIV = (ImageView) findViewById(R.id.showguideimage_imageview);
        titleIV = (ImageView) findViewById(R.id.showguideimage_title);
        startIV = (ImageView) findViewById(R.id.showguideimage_button);
        bottomIV = (ImageView) findViewById(R.id.showguideimage_buttom);
        setImageView();
    }

    public static int getPosition() {

        return position;
    }

    public static void setPosition(int thePosition) {

        position = thePosition;
    }

    /**
     * Any index outside 0 to 3 changes no view, leaving the layout's defaults.
     */
    private void setImageView() {

        switch (position) {
            case 0:
                topIV.setImageResource(R.drawable.guidepage1);
                titleIV.setImageResource(R.drawable.guidepagetitle1);
                bottomIV.setImageResource(R.drawable.guidepagebu1);
                break;
            case 1:
                topIV.setImageResource(R.drawable.guidepage2);
                titleIV.setImageResource(R.drawable.guidepagetitle2);
                bottomIV.setImageResource(R.drawable.guidepagebu2);
                break;
            case 2:
                topIV.setImageResource(R.drawable.guidepage3);
                titleIV.setImageResource(R.drawable.guidepagetitle3);
                bottomIV.setImageResource(R.drawable.guidepagebu3);
                break;
            // Only the last screen makes the start button visible and gives it a click handler.
            case 3:
                topIV.setImageResource(R.drawable.guidepage4);
                titleIV.setImageResource(R.drawable.guidepagetitle4);
                startIV.setVisibility(View.VISIBLE);
                startIV.setImageResource(R.drawable.guidepagestart);
                startIV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        intent.setClass(ShowGuideImageActivity.this, LoginActivity.class);
                        startActivity(intent);
                        // Finishing removes the guide from the back stack, so back from the login
                        // screen does not return to it.
                        finish();

                    }
                });
                bottomIV.setImageResource(R.drawable.guidepagebu4);
                break;
            default:
                break;
        }
    }

}
