/*
 * Supplies a horizontal list of photo thumbnails, and puts a take-photo tile in front while fewer
 * than 20 photos are held. getCount and getItem shift positions by one while the tile is present.
 * getView reuses cached holders and loads each thumbnail through the shared ImageLoader, using
 * options built once in the constructor. It then shows a progress, success or failure overlay
 * based on each model's status and file path. setData swaps the list and asks the attached list
 * view to redraw.
 */
package com.zendalin.custom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zendalin.activity.R;
import com.zendalin.model.ImagePathModel;
import com.zendalin.util.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class HorizListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<ImagePathModel> images = null;
    private Context context = null;

    /**
     * Built by initOptions: a placeholder while loading, a fail image for empty or failed URIs,
     * memory caching without disc caching, and RGB_565 decoding, which uses two bytes per pixel
     * instead of four for ARGB_8888.
     */
    private DisplayImageOptions mOption = null;

    /**
     * Starts at -1 and is only read and written through getPositionMsg and setPositionMsg.
     */
    private int positionMsg = -1;

    public HorizListAdapter(Context context, ArrayList<ImagePathModel> images) {
        mInflater = LayoutInflater.from(context);
        this.images = images;
        this.context = context;
        initOptions();
    }

    /**
     * Stores the given list reference itself, then notifyDataSetChanged makes the list call
     * getCount and getView again.
     */
    public void setData(ArrayList<ImagePathModel> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    private void initOptions() {
        mOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_car)
                .showImageForEmptyUri(R.drawable.downloadpicfail)
                .showImageOnFail(R.drawable.downloadpicfail).cacheInMemory(true)
                .cacheOnDisc(false).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    public ArrayList<ImagePathModel> getData() {
        return this.images;
    }

    @Override
    public int getCount() {
        // A null list still yields the single take-photo tile. For example, 5 images give 6 cells,
        // with the tile at 0. With 20 or more images the tile is dropped and the count equals the
        // list size.
        int count = 0;
        if (images == null) {
            count = 1;
        } else if (images.size() < 20) {
            count = images.size() + 1;
        } else {
            count = images.size();
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        // While the tile is shown, positions are shifted by one. With 5 images, position 0 returns
        // null for the tile and position 3 returns images.get(2).
        if (images.size() < 20) {
            return i == 0 ? null : images.get(i - 1);
        }
        return images.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a fresh row inflates the layout and looks up its views. Recycled rows take the
        // holder back from the view tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.publish_sell_car_listview_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.gallery_item_imageview_content);
            holder.coverTag = (ImageView) convertView.findViewById(R.id.gallery_item_imageview_cover);
            holder.successForeground = (ImageView) convertView.findViewById(R.id.gallery_item_imageview_success_foreground);
            holder.failureForeground = (ImageView) convertView.findViewById(R.id.gallery_item_imageview_failure_foreground);
            holder.success = (ImageView) convertView.findViewById(R.id.gallery_item_imageview_success);
            holder.failure = (ImageView) convertView.findViewById(R.id.gallery_item_imageview_failure);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.gallery_item_imageview_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row position is stored on the image view. The cover badge is cleared first so that a
        // recycled row does not keep the previous item's badge.
        holder.image.setTag(i);
        holder.coverTag.setVisibility(View.GONE);
        if (images != null) {
            // The take-photo tile sits only at position 0 and only while the list holds fewer than
            // 20 images. All status overlays are hidden for it.
            if (i == 0 && images.size() < 20) {
                holder.image.setImageResource(R.drawable.publish_sell_take_photo);
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.successForeground.setVisibility(View.GONE);
                holder.success.setVisibility(View.GONE);
                holder.failureForeground.setVisibility(View.GONE);
                holder.failure.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImagePathModel item = null;
                // Below 20 images the tile occupies position 0, so position i maps to index i - 1.
                // At exactly 20 images, i maps straight to index i.
                if (images.size() < 20) {
                    item = images.get(i - 1);
                } else if (images.size() == 20) {
                    item = images.get(i);
                }

                if (item != null) {
                    // The cover badge appears only when the model is flagged as the cover and the
                    // image view's background is not the take-photo drawable.
                    if (item.isCover && !context.getResources().getDrawable(R.drawable.publish_sell_take_photo).equals(holder.image.getBackground())) {
                        holder.coverTag.setVisibility(View.VISIBLE);
                    } else {
                        holder.coverTag.setVisibility(View.GONE);
                    }

                    // The thumbnail path comes from ImageUtil. The loader fills the view
                    // asynchronously and shows the placeholder until the image arrives.
                    ImageLoader.getInstance().displayImage(ImageUtil.getSmallImageLoaderPath(item), holder.image, mOption);

                    // With no file_path, status selects the overlay. A non-empty file_path always
                    // shows the success marker.
                    if (TextUtils.isEmpty(item.file_path)) {
                        // Status 0 shows only the progress bar, status 1 hides every overlay, and
                        // status 2 shows the failure marker and its foreground.
                        switch (item.status) {
                        case 0:
                            holder.successForeground.setVisibility(View.GONE);
                            holder.success.setVisibility(View.GONE);
                            holder.failureForeground.setVisibility(View.GONE);
                            holder.failure.setVisibility(View.GONE);
                            holder.progressBar.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            holder.successForeground.setVisibility(View.GONE);
                            holder.success.setVisibility(View.GONE);
                            holder.failureForeground.setVisibility(View.GONE);
                            holder.failure.setVisibility(View.GONE);
                            holder.progressBar.setVisibility(View.GONE);
                            break;
                        case 2:
                            holder.progressBar.setVisibility(View.GONE);
                            if (TextUtils.isEmpty(item.file_path)) {
                                holder.successForeground.setVisibility(View.GONE);
                                holder.success.setVisibility(View.GONE);
                                holder.failureForeground.setVisibility(View.VISIBLE);
                                holder.failure.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.successForeground.setVisibility(View.VISIBLE);
                        holder.success.setVisibility(View.VISIBLE);
                        holder.failureForeground.setVisibility(View.GONE);
                        holder.failure.setVisibility(View.GONE);
                    }
                }

            }
        }
        return convertView;
    }

    /**
     * Picks the first non-empty path in the order imagePath, originalPath, url, then decodes it
     * through ImageUtil. The result is null for a null item or when no bitmap comes back.
     */
    public Drawable getDrawableByModel(ImagePathModel item) {
        Drawable bg = null;
        if (item != null) {
            String path = item.imagePath;
            if (TextUtils.isEmpty(path)) {
                path = item.originalPath;
            }
            if (TextUtils.isEmpty(path)) {
                path = item.url;
            }
            Bitmap mBitmap = ImageUtil.getBitmapByPath(context, path);
            if (mBitmap != null) {
                bg = new BitmapDrawable(mBitmap);
            }
        }
        return bg;
    }

    /**
     * Caches the row's child views so getView skips findViewById on recycled rows. It is attached
     * to each row as its tag.
     */
    public final class ViewHolder {
        public ImageView coverTag;
        public ImageView image;
        public ImageView successForeground;
        public ImageView failureForeground;
        public ImageView success;
        public ImageView failure;
        public ProgressBar progressBar;
    }

    public int getPositionMsg() {
        return positionMsg;
    }

    public void setPositionMsg(int positionMsg) {
        this.positionMsg = positionMsg;
    }
}
