/*
 * Feeds a photo grid with one cell per picked image plus a trailing "add photo" cell. Image cells
 * load small image versions through Universal Image Loader using one shared option set. The image
 * list is replaced wholesale through setImagePathList and exposed through getImagePathList. Once
 * the list holds PHOTO_ITEM images, the add cell sits at that position and is hidden.
 */
package com.zendalin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zendalin.activity.R;
import com.zendalin.model.ImagePathModel;
import com.zendalin.util.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class MessagePhotoGridAdapter extends BaseAdapter {
	
	/**
	 * Nine images put the add cell at position 9, which hides it.
	 */
	public static final int PHOTO_ITEM = 9;
	
	private ArrayList<ImagePathModel> imagePathList = new ArrayList<ImagePathModel>();
	private LayoutInflater inflater;
	private DisplayImageOptions mOption = null;
	
	public MessagePhotoGridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		initOptions();
	}
	private void initOptions() {
		
		// Images are cached in memory only, with no disk cache. RGB_565 uses two bytes per pixel.
		// resetViewBeforeLoading clears a cell before its new image arrives.
		mOption = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_car)
				.showImageForEmptyUri(R.drawable.downloadpicfail).showImageOnFail(R.drawable.downloadpicfail)
				.cacheInMemory(true).cacheOnDisc(false).imageScaleType(ImageScaleType.EXACTLY)
				.resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	/**
	 * This does not call notifyDataSetChanged, so the caller must do that for the grid to update.
	 */
	public void setImagePathList(ArrayList<ImagePathModel> imagePathList){
		this.imagePathList = imagePathList;
	}
	
	public ArrayList<ImagePathModel> getImagePathList(){
		return this.imagePathList;
	}
	
	@Override
	public int getCount() {
		// Example: 3 images give 4 cells, with positions 0–2 for the images and position 3 for the
		// add cell.
		return imagePathList.size() + 1;//多出一个添加项
	}

	@Override
	public ImagePathModel getItem(int position) {
		return imagePathList.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored, so no state carries
		// over from a previously shown cell.
		View view = inflater.inflate(R.layout.message_photo_grid_item, parent, false);
		ImageView picImg = (ImageView)view.findViewById(R.id.message_photo_grid_pic);
		//如果点击的是添加项则显示预设的图片背景和图片，否则设置里面的图片并且使困调整到系统默认的filXY效果
		if(position != imagePathList.size()) {
			ImagePathModel item = imagePathList.get(position);
			if(item != null) {
				picImg.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageLoader.getInstance().displayImage(ImageUtil.getSmallImageLoaderPath(item), picImg,mOption);
			}
		} else {
			picImg.setImageResource(R.drawable.add_photo_selector);
			picImg.setBackgroundResource(R.drawable.add_photo_selector);
			picImg.setScaleType(ImageView.ScaleType.CENTER);
			// Example: with 9 images, the add cell at position 9 equals PHOTO_ITEM and is set to
			// GONE, while getCount still counts it.
			if(position == PHOTO_ITEM) {
				picImg.setVisibility(View.GONE);
			}
		}
		return view;
	}
}
