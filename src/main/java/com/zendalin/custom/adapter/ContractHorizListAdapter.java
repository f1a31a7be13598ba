/*
 * Shows the contract photos as a grid of tiles that holds at most eight photos, with an add tile
 * in front while fewer than eight are present. getCount and getView use the same slot rule: below
 * eight photos each photo tile sits one slot after its list index, and at eight the slot and the
 * index match. Each photo tile loads its thumbnail through the global ImageLoader with shared
 * options. It then overlays progress, success or failure marks taken from the model's file_path
 * and status. setData and removeItem change the list and then call notifyDataSetChanged so the
 * view asks for its rows again.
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

/**
 * 浏览录入合同照片
 */
public class ContractHorizListAdapter extends BaseAdapter {

    /**
     * The constructor keeps the caller's list itself rather than a copy. The list may be null;
     * getCount then reports one slot and getView fills nothing into it.
     */
    private ArrayList<ImagePathModel> images = null;

    private LayoutInflater mInflater;
    private Context context;
    private DisplayImageOptions mOption = null;
    /**
     * Only stored and returned by its getter and setter; nothing in this adapter reads it.
     */
    private int positionMsg = -1;

    public ContractHorizListAdapter(Context c, ArrayList<ImagePathModel> images) {
        mInflater = LayoutInflater.from(c);
        this.images = images;
        context = c;
        initOptions();
    }

    public void setData(ArrayList<ImagePathModel> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    private void initOptions() {
        // Shows no_car while loading and downloadpicfail for an empty or failed URI. Images are
        // cached in memory but not on disc, scaled to fit the view exactly, and decoded as
        // RGB_565, which takes two bytes per pixel instead of four.
        mOption = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_car).showImageForEmptyUri(R.drawable.downloadpicfail)
                .showImageOnFail(R.drawable.downloadpicfail).cacheInMemory(true).cacheOnDisc(false).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public ArrayList<ImagePathModel> getData() {
        return images;
    }

    /**
     * Example: null gives 1 slot, three photos give 4 (the add tile plus three), and eight photos
     * give 8 with no add tile.
     */
    public int getCount() {
        if (images == null) {
            return 1;
        } else if (images.size() < 8) {
            return images.size() + 1;
        } else {
            return images.size();
        }
    }

    public Object getItem(int position) {
        return images.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void removeItem(ImagePathModel p) {
        images.remove(p);
        notifyDataSetChanged();
    }

    public final class ViewHolder {
        public ImageView image;
        public ImageView delete;
        public ImageView successForeground;
        public ImageView failureForeground;
        public ImageView success;
        public ImageView failure;
        public ProgressBar progressBar;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.contract_photo_listview_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.gallery_item_imageview_content);
            holder.delete = (ImageView) convertView.findViewById(R.id.gallery_item_imageview_delete);
            holder.successForeground = (ImageView) convertView.findViewById(R.id.gallery_item_imageview_success_foreground);
            holder.failureForeground = (ImageView) convertView.findViewById(R.id.gallery_item_imageview_failure_foreground);
            holder.success = (ImageView) convertView.findViewById(R.id.gallery_item_imageview_success);
            holder.failure = (ImageView) convertView.findViewById(R.id.gallery_item_imageview_failure);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.gallery_item_imageview_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.image.setTag(position);
        if (images != null) {
            // Slot 0 is the add tile only while fewer than eight photos exist. It hides every
            // overlay and the delete button because a recycled row may still show them from a
            // photo.
            if (position == 0 && images.size() < 8) {
                holder.image.setImageResource(R.drawable.add_photo_selector);
                holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.successForeground.setVisibility(View.GONE);
                holder.success.setVisibility(View.GONE);
                holder.failureForeground.setVisibility(View.GONE);
                holder.failure.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.delete.setVisibility(View.GONE);
            } else {
                // Scale type and delete visibility are set again here because the recycled row may
                // have been the add tile, which uses FIT_CENTER and hides delete.
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.delete.setVisibility(View.VISIBLE);

                //少于8张时第一项是添加按钮，照片下标需减一
                ImagePathModel imagePathModel = null;
                // Example: with three photos, slot 2 shows images.get(1); with eight photos, slot
                // 2 shows images.get(2).
                if (images.size() < 8) {
                    imagePathModel = images.get(position - 1);
                } else if (images.size() == 8) {
                    imagePathModel = images.get(position);
                }
                if (imagePathModel != null) {
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The list index is worked out again when the click happens, from the
                            // list size at that moment.
                            removeItem(images.size() < 8 ? images.get(position - 1) : images.get(position));
                        }
                    });

                    //显示本地URL可以采用统一方式
                    String url = ImageUtil.getSmallImageLoaderPath(imagePathModel);
                    ImageLoader.getInstance().displayImage(url, holder.image, mOption);
                    // Status decides the overlays only while file_path is empty; a non-empty
                    // file_path shows the success marks.
                    if (TextUtils.isEmpty(imagePathModel.file_path)) {
                        // 0 shows the progress bar, 1 hides all marks, and 2 shows the failure
                        // marks. Any other value leaves the row's previous overlays in place.
                        switch (imagePathModel.status) {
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
                            if (TextUtils.isEmpty(imagePathModel.file_path)) {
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
     * Builds a drawable from the first non-empty value among imagePath, originalPath and url, read
     * through ImageUtil. Returns null for a null model or when no bitmap comes back.
     */
    @SuppressWarnings("deprecation")
    public Drawable getDrawableByModel(ImagePathModel p) {
        if (p == null) {
            return null;
        }

        String imagePath = p.imagePath;
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = p.originalPath;
        }
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = p.url;
        }
        Bitmap bm = ImageUtil.getBitmapByPath(context, imagePath);
        if (bm != null) {
            return (Drawable) new BitmapDrawable(bm);
        } else {
            return null;
        }
    }

    public int getPositionMsg() {
        return positionMsg;
    }

    public void setPositionMsg(int positionMsg) {
        this.positionMsg = positionMsg;
    }
}
