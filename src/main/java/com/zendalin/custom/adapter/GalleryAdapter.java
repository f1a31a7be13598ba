/*
 * Feeds a gallery of at most ten photo cells, with a leading take-photo or add-photo cell while
 * fewer than ten photos exist. getCount and getView share the slot rule: under ten photos cell k
 * shows Data.get(k-1), and at ten cell k shows Data.get(k). Each photo cell gets its bitmap from
 * getDrawableByModel, which checks the shared memory cache first and fills it on a miss. A cell
 * falls back to the no_car drawable when no bitmap is found.
 */
package com.zendalin.custom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zendalin.activity.PublishSellCarActivity;
import com.zendalin.activity.R;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.ImagePathModel;
import com.zendalin.util.ImageUtil;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Public and shared with the caller; the adapter reads it but does not change it.
     */
    public ArrayList<ImagePathModel> Data;

    public GalleryAdapter(Context c, ArrayList<ImagePathModel> Data) {
        this.mInflater = LayoutInflater.from(c);
        this.context = c;
        this.Data = Data;
    }

    @Override
    public int getCount() {
        // Example: 3 photos give 4 cells, and 10 or more photos give 10.
        return Data.size() < 10 ? Data.size() + 1 : 10;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the model.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.gallery_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.gallery_item_imageview_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == 0) {
            // With no photos the lead cell shows the take-photo drawable, with one to nine the
            // add-photo drawable, and at ten it shows the first photo.
            if (Data.size() == 0) {
                holder.image.setBackgroundResource(R.drawable.publish_sell_take_photo);
            } else if (Data.size() != 10) {
                holder.image.setBackgroundResource(R.drawable.publish_sell_add_photo);
            } else {
                final ImagePathModel item = Data.get(position);
                Drawable d = getDrawableByModel(item);

                if (d != null) {
                    holder.image.setBackgroundDrawable(d);
                } else {
                    holder.image.setBackgroundResource(R.drawable.no_car);
                }
            }
        }
        // 如果有10张图片，则按照所有图片生成
        else {
            // Example: with 4 photos, cell 2 shows Data.get(1).
            final ImagePathModel item = Data.size() != 10 ? Data.get(position - 1) : Data.get(position);
            Drawable d = getDrawableByModel(item);

            if (d != null) {
                holder.image.setBackgroundDrawable(d);
            } else {
                holder.image.setBackgroundResource(R.drawable.no_car);
            }
        }

        return convertView;
    }

    /**
     * Whether IntentFlag is 2 or not, the lookup is the same. A non-empty imagePath is read from
     * the memory cache, then from the local file; otherwise url is read from the memory cache,
     * then from the image file cache. Any bitmap found outside memory is added to the memory cache
     * under the same key.
     */
    @SuppressWarnings("deprecation")
    public Drawable getDrawableByModel(ImagePathModel item) {
        if (item == null) {
            return null;
        }

        Drawable dr = null;
        Bitmap bm = null;

        if (PublishSellCarActivity.IntentFlag == 2) {
            if (item.imagePath != null && !item.imagePath.equals("")) {
                // 先从缓存取，没有的话再从本地获取
                bm = GlobalData.getMemoryCache(context).getBitmapFromCache(item.imagePath);
                if (bm == null) {
                    bm = ImageUtil.getLoacalBitmap(context, item.imagePath);
                    if (bm != null) {
                        GlobalData.getMemoryCache(context).addBitmapToCache(item.imagePath, bm);
                    }
                }

            } else {
                // 先从缓存取，没有的话再从文件缓存获取

                bm = GlobalData.getMemoryCache(context).getBitmapFromCache(item.url);
                if (bm == null) {
                    bm = GlobalData.getImageFileCache().getImage(item.url);
                    if (bm != null) {
                        GlobalData.getMemoryCache(context).addBitmapToCache(item.url, bm);
                    }
                }
            }
        } else {
            if (item.imagePath != null && !item.imagePath.equals("")) {
                bm = GlobalData.getMemoryCache(context).getBitmapFromCache(item.imagePath);
                if (bm == null) {
                    bm = ImageUtil.getLoacalBitmap(context, item.imagePath);
                    if (bm != null) {
                        GlobalData.getMemoryCache(context).addBitmapToCache(item.imagePath, bm);
                    }
                }

            } else {
                bm = GlobalData.getMemoryCache(context).getBitmapFromCache(item.url);
                if (bm == null) {
                    bm = GlobalData.getImageFileCache().getImage(item.url);
                    if (bm != null) {
                        GlobalData.getMemoryCache(context).addBitmapToCache(item.url, bm);
                    }
                }
            }
        }

        if (bm != null) {
            dr = new BitmapDrawable(bm);
        }
        return dr;
    }

    public final class ViewHolder {
        public ImageView image;

    }
}
