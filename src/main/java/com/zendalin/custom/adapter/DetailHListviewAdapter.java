/*
 * Feeds a list of one image per ImagePathModel, loading each cell's picture from the model's url
 * through the shared ImageLoader with one set of display options built in the constructor.
 */
package com.zendalin.custom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zendalin.activity.R;
import com.zendalin.model.ImagePathModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * A car's photos on its detail page, one cell a photo, loaded from the server's url.
 */
public class DetailHListviewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<ImagePathModel> images;
	private DisplayImageOptions mOption;

	public DetailHListviewAdapter(Context context, ArrayList<ImagePathModel> images) {
		this.mInflater = LayoutInflater.from(context);
		this.images = images;
		// A loading placeholder shows while fetching, and the fail image shows both for an empty
		// url and for a failed load. Images are cached in memory and on disk, and RGB_565 uses two
		// bytes per pixel instead of four at the cost of transparency.
		mOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.models_image_loading)
				.showImageForEmptyUri(R.drawable.models_image_fail)
				.showImageOnFail(R.drawable.models_image_fail).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null list is shown as empty.
		return images == null ? 0 : images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.models_detail_image_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.models_detail_image);
		ImagePathModel item = images.get(position);
		// Expects the ImageLoader singleton to be initialised before any cell is drawn. Giving it
		// the recycled ImageView lets the new request replace what an earlier position started on
		// that view.
		ImageLoader.getInstance().displayImage(item.url, image, mOption);
		return convertView;
	}
}
