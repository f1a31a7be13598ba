/*
 * Shows one of three images with a matching row of three index marks, picked by a static position
 * that callers set before the activity is created. onCreate binds the views and then calls
 * setImages with that stored position.
 */
package com.zendalin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class ShowLicenGuideActivity extends Activity {

    /**
     * Static, so the value set before launch is the one onCreate uses; 0 to 2 are handled.
     */
    private static int position = 0;
    private ImageView iamgeLy1 = null;//第一张图片
    private ImageView iamgeLy2 = null;//第二张图片
    private ImageView iamgeLy3 = null;//第三张图片
    private ImageView indexIv1 = null;//索引1
    private ImageView indexIv2 = null;//索引2
    private ImageView indexIv3 = null;//索引3
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showlicenimage);
		iamgeLy1 = (ImageView) findViewById(R.id.showlicen_imageView1);
		iamgeLy2 = (ImageView) findViewById(R.id.showlicen_imageView2);
		iamgeLy3 = (ImageView) findViewById(R.id.showlicen_imageView3);
		
		indexIv1 = (ImageView) findViewById(R.id.showlicen_index1);
		indexIv2 = (ImageView) findViewById(R.id.showlicen_index2);
		indexIv3 = (ImageView) findViewById(R.id.showlicen_index3);
		setImages(position);
	}
	
	public static int getPosition() {
		return position;
	}

	public static void setPosition(int position) {
		ShowLicenGuideActivity.position = position;
	}
	
	/**
	 * The parameter shadows the static field. Each case shows one image, hides the other two and
	 * marks only its own index; any other value changes nothing.
	 */
	public void setImages(int position){
		switch (position) {
		case 0:
			iamgeLy1.setVisibility(View.VISIBLE);
			iamgeLy2.setVisibility(View.GONE);
			iamgeLy3.setVisibility(View.GONE);
			indexIv1.setBackgroundResource(R.drawable.index_chosed);
			indexIv2.setBackgroundResource(R.drawable.index_other);
			indexIv3.setBackgroundResource(R.drawable.index_other);
			break;
		case 1:
			iamgeLy2.setVisibility(View.VISIBLE);
			iamgeLy1.setVisibility(View.GONE);
			iamgeLy3.setVisibility(View.GONE);
			indexIv2.setBackgroundResource(R.drawable.index_chosed);
			indexIv1.setBackgroundResource(R.drawable.index_other);
			indexIv3.setBackgroundResource(R.drawable.index_other);
			break;
		case 2:
			iamgeLy3.setVisibility(View.VISIBLE);
			iamgeLy2.setVisibility(View.GONE);
			iamgeLy1.setVisibility(View.GONE);
			indexIv3.setBackgroundResource(R.drawable.index_chosed);
			indexIv2.setBackgroundResource(R.drawable.index_other);
			indexIv1.setBackgroundResource(R.drawable.index_other);
			break;

		default:
			break;
		}
	}
	
	
}
