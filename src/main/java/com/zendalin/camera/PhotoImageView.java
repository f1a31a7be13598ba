/*
 * Wraps an inflated photo thumbnail with a delete button, and carries the photo's file path and
 * its position in a list. The child views are looked up in onFinishInflate, so getImageView and
 * setOnDeleteListener only work after the layout has been inflated.
 */
package com.zendalin.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zendalin.activity.R;
import com.zendalin.widget.RoundAngleImageView;

import java.io.File;

public class PhotoImageView extends FrameLayout {

	private String imagePath;
	private RoundAngleImageView imageView;
	private ImageView deleteIV;
	private int position;
	
	public PhotoImageView(Context context) {
		super(context);
	}
	
	public PhotoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhotoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		imageView = (RoundAngleImageView)findViewById(R.id.camera_imageview);
		deleteIV = (ImageView) findViewById(R.id.camera_imageView_delete);
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
	}
	
	public int getPosition() {
		return position;
	}
	
	public ImageView getImageView() {
		return imageView;
	}
	
	/**
	 * The click reads position and imagePath when it fires, so values set later are used. The
	 * listener is told first, then the file is removed. If imagePath was never set, new File(null)
	 * throws NullPointerException.
	 */
	public void setOnDeleteListener(final DeleteImageListener deleteListener) {
		deleteIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteListener.onDelete(position);
				//删除文件
				File file = new File(imagePath);
				if(file != null && file.exists()) {
					file.delete();
				}
			}
		});
	}
	
	public interface DeleteImageListener{
		public void onDelete(int position);
	}
	
}
