/*
 * Lists saved sell-car drafts, each row showing model name, price, cover photo and entry time,
 * with a delete button and a click that opens the draft for editing. Deleting asks for
 * confirmation, then runs a DatabaseAsyncTask. Its doBefore shows a non-cancelable progress
 * dialog, doWork deletes the draft through DBUtil, and doAfter closes the dialog, drops the row
 * and refreshes. The cover comes from the draft's photo field or, failing that, from image records
 * stored under its localId. It is looked up in the memory cache, then the local file, then the
 * file cache.
 */
package com.zendalin.custom.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendalin.activity.PublishSellCarActivity;
import com.zendalin.activity.R;
import com.zendalin.dao.ImagePathDao;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.SellCarModel;
import com.zendalin.thread.DatabaseAsyncTask;
import com.zendalin.util.Car273Util;
import com.zendalin.util.DBUtil;
import com.zendalin.util.DialogUtil;
import com.zendalin.util.ImageUtil;
import com.zendalin.util.SellCarDataUtil;
import com.zendalin.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class DraftSellCarAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Replaced by the constructor's list, so the adapter shares the caller's list and changes it
     * when a draft is deleted.
     */
    private List<SellCarModel> Data = new ArrayList<SellCarModel>();
    private Context context;

    // 定义Toast时间常量
    private final int TOASTTIME = 2000;

    // 加载时的进度条变量
    private ProgressDialog progressDialog = null;

    public DraftSellCarAdapter(Context context, List<SellCarModel> data) {
        this.context = context;
        this.Data = data;
        this.mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return Data.size();
    }

    public Object getItem(int position) {
        return Data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.sell_car_draft_list_item, null);
            holder.photo = (ImageView) convertView.findViewById(R.id.sell_car_item_photo);
            holder.Car = (TextView) convertView.findViewById(R.id.sell_car_item_car_type);
            holder.content = (TextView) convertView.findViewById(R.id.sell_car_item_content);
            holder.delete = (ImageButton) convertView.findViewById(R.id.sell_car_delete_item);
            holder.Time = (TextView) convertView.findViewById(R.id.sell_car_item_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SellCarModel item = Data.get(position);
        // A null draft yields a null row view.
        if (item == null) {
            return null;
        }

        // 显示车型名称
        if (item.brand_id == null || item.brand_name.equals("")) {
            holder.Car.setText(R.string.adapter_text_empty);
        } else {
            String CarTypeTemp = item.brand_name + item.series_name + item.modelName;
            holder.Car.setText(CarTypeTemp);
        }

        // 显示价格
        String carInfo = "";
        if (item.price != null) {
            // Commas are stripped and written back into the draft itself, so "1,200" is stored and
            // shown as "1200".
            item.price = item.price.replace(",", "");
        }
        // An absent, empty or "0" price shows the free text. Otherwise the number is followed by 万
        // and spaces, for example "12万    ".
        if (item.price == null || item.price.equals("") || item.price.equals("0")) {
            carInfo += context.getString(R.string.adapter_text_free);
        } else {
            carInfo += item.price + "万    ";
        }
        holder.content.setText(carInfo);

        // 删除草稿
        holder.delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                DialogUtil.showDialog_delete(context, new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DatabaseAsyncTask task = new DatabaseAsyncTask(new DatabaseAsyncTask.DatabaseListener() {

                                @Override
                                public void doWork() {
                                    // doWork reads the draft by the position captured when the row
                                    // was bound.
                                    SellCarModel sellCar = Data.get(position);
                                    deleteItemAction(sellCar, context,
                                            position);
                                }

                                @Override
                                public void doBefore() {
                                    progressDialog = new ProgressDialog(context);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setMessage("数据处理中");
                                    progressDialog.show();
                                }

                                @Override
                                public void doAfter() {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    // 删除成功，刷新界面
                                    Data.remove(position);
                                    notifyDataSetChanged();
                                    Toast.makeText(context, R.string.sellcar_delete_succ, TOASTTIME).show();
                                }
                            });
                        // From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the
                        // thread pool executor lets this task start without waiting behind others.
                        if (Car273Util.hasHoneycomb()) {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            task.execute();
                        }
                    }

                });
            }
        });

        // 显示封面
        if (item.photo != null && !item.photo.equals("") || SellCarModel.getCover(item.image) != null) {
            Drawable dr = null;
            String cover = null;
            if (item.photo != null && !item.photo.equals("")) {
                cover = item.photo;
            } else {
                // With no photo, the cover comes from the image rows stored for this draft's
                // localId, not from item.image.
                ImagePathDao imagePathDao = new ImagePathDao(context);
                ArrayList<ImagePathModel> images = imagePathDao.searchById(String.valueOf(item.localId));
                if (images != null && images.size() > 0) {
                    cover = SellCarModel.getCover(images);
                }
            }

            dr = getLocalDrawable(this.context, cover);
            if (dr != null) {
                holder.photo.setBackgroundDrawable(dr);
            } else {
                // no_car stands in when no bitmap could be loaded for the cover.
                holder.photo.setBackgroundResource(R.drawable.no_car);
            }

        } else {
            holder.photo.setBackgroundResource(R.drawable.no_car);
        }

        // 显示录入时间
        String time = TimeUtil.dealTime(item.createDate, item.createTime);
        holder.Time.setText(time);

        // 注册点击事件
        convertView.setOnClickListener(new ClickListener(item, context));

        return convertView;
    }

    // 删除数据
    private void deleteItemAction(SellCarModel sellCar, Context context, int position) {
        // Deletes the draft through DBUtil; the list entry itself is dropped later in doAfter.
        DBUtil.deleteItem(context, sellCar);
    }

    // 获取本地图片的图片数据
    private Drawable getLocalDrawable(Context context, String cover) {
        // Returns null for a null or empty path, or when no source has the bitmap.
        Drawable dr = null;
        Bitmap bm = null;
        if (cover != null && !cover.equals("")) {
            // 从缓存中获取
            bm = GlobalData.getMemoryCache(context).getBitmapFromCache(cover);
            // On a memory miss it tries the local file, then the file cache. Any hit is stored in
            // the memory cache so the next bind skips the slower lookups.
            if (bm == null) {
                bm = ImageUtil.getLoacalBitmap(context, cover);
                if (bm == null) {
                    bm = GlobalData.getImageFileCache().getImage(cover);
                }
                if (bm != null) {
                    GlobalData.getMemoryCache(context).addBitmapToCache(cover, bm);
                }
            }
        }

        if (bm != null) {
            dr = new BitmapDrawable(bm);
        }
        return dr;
    }

    class ClickListener implements View.OnClickListener {

        SellCarModel item;
        Context context;

        public ClickListener(SellCarModel item, Context context) {
            this.item = item;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // The result of DealData replaces the stored draft. That draft is then put into the
            // intent as edit_data, with intent_flag 1.
            item = SellCarDataUtil.DealData(context, item);
            Intent data = new Intent();
            data.setClass(context, PublishSellCarActivity.class);
            data.putExtra("edit_data", item);
            data.putExtra("intent_flag", 1);
            context.startActivity(data);
        }
    }

    public final class ViewHolder {
        public ImageView photo;
        public TextView Car;
        public TextView content;
        public ImageButton delete;
        public TextView Time;
    }
}
