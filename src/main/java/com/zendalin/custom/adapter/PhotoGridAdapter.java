/*
 * Backs the photo grid of a car-listing form with nine or ten slots. Slot p shows the image whose
 * 1-based index is p+1 in Data, or a fixed placeholder when there is none, and the first eight
 * slots carry labels. The grid grows to ten slots only when image 9 or 10 exists. Tapping a slot
 * stores its index in the static field, then opens a dialog: empty slots offer the get_photo
 * choices and filled slots the modfy_sell_photo choices. choseFormDialog then starts the camera,
 * the gallery or a redraw, or it edits the cover or deletes from the edit cache in
 * PublishSellCarActivity.
 */
package com.zendalin.custom.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendalin.activity.DrawPhotoActivity;
import com.zendalin.activity.PublishSellCarActivity;
import com.zendalin.activity.PublishSellPhotoActivity;
import com.zendalin.activity.R;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.SellCarModel;
import com.zendalin.util.DialogUtil;
import com.zendalin.util.ImageUtil;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter implements View.OnClickListener
{
    private LayoutInflater mInflater;
    private PublishSellPhotoActivity context;
    private Dialog dialog;
    /**
     * Placeholders for slots 0 to 9; slots 8 and 9 share car_no. Because getCount never exceeds
     * 10, photo[position] stays in range.
     */
    public int[] photo;

    /**
     * Only the first eight labels are used, for positions 0 to 7.
     */
    public String[] photoName;

    /**
     * Images are matched by their 1-based index field, not by list order.
     */
    public ArrayList<ImagePathModel> Data;

    /**
     * 1-based slot of the last dialog choice, static so it can be read outside this instance; it
     * is -1 until the first choice.
     */
    public static int index = -1;

    public PhotoGridAdapter(PublishSellPhotoActivity context, ArrayList<ImagePathModel> data)
    {
        mInflater = LayoutInflater.from(context);
        this.context = context;

        photoName = context.getResources().getStringArray(R.array.car_photo_text);
        photo = new int[] { R.drawable.car1, R.drawable.car2, R.drawable.car3, R.drawable.car4, R.drawable.car5, R.drawable.car6, R.drawable.car7,
                            R.drawable.car8, R.drawable.car_no, R.drawable.car_no };

        Data = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.sell_car_grid_item, null);

            holder.text = (TextView) convertView.findViewById(R.id.photo_name);
            holder.backgroud = (RelativeLayout) convertView.findViewById(R.id.photo_backgroud);

            holder.cover = (ImageView) convertView.findViewById(R.id.photo_cover);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position < 8)
        {
            holder.text.setText(photoName[position]);
        }
        else
            holder.text.setText("");

        // Slot 0 looks up index 1, slot 8 index 9, and so on.
        final ImagePathModel item = SellCarModel.getImageIndex(position + 1, Data);

        if (item != null)
        {
            // 当不存在ImagePath时，优先从URL获取
            Drawable d = getImageDrawable(context, item);
            if (d != null){
            	holder.backgroud.setBackgroundDrawable(d);
            }else{
            	holder.backgroud.setBackgroundResource(R.drawable.no_car);
            }
            if (item.isCover)
                holder.cover.setVisibility(View.VISIBLE);
            else
                holder.cover.setVisibility(View.GONE);
        }
        else
        {
            // No image for this slot, so the slot's own placeholder is shown and the cover marker
            // is hidden.
            holder.backgroud.setBackgroundResource(photo[position]);
            holder.cover.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // A slot with an item that has only a url and no local imagePath still gets the
                // empty-slot choices.
                if (item == null || TextUtils.isEmpty(item.imagePath))
                {
                    dialog = DialogUtil.showDialog_img(context, context.getResources().getStringArray(R.array.get_photo), new ButtonListAdapter.ChoseButtonListItemListener()
                    {
                        @Override
                        public void onClick(String title)
                        {
                            // index is set before the choice is handled, so code started from
                            // choseFormDialog sees the tapped slot.
                            index = position + 1;
                            choseFormDialog(title, dialog, item);
                        }
                    });
                }else{
                	if (!TextUtils.isEmpty(item.imagePath)){
	                    dialog = DialogUtil.showDialog_img(context, context.getResources().getStringArray(R.array.modfy_sell_photo),
	                            new ButtonListAdapter.ChoseButtonListItemListener()
	                            {
	                                @Override
	                                public void onClick(String title)
	                                {
	                                    index = position + 1;
	                                    choseFormDialog(title, dialog, item);
	                                }
	                            });
                	}
                }
            }
        });

        return convertView;
    }

    @Override
    public int getCount()
    {
        // Images at indices 1 to 9 give ten slots, leaving an empty tenth; images only at 1 to 8
        // give nine.
        ImagePathModel item8 = SellCarModel.getImageIndex(9, Data);

        ImagePathModel item9 = SellCarModel.getImageIndex(10, Data);

        if (item8 != null || item9 != null)
        {
            return 10;
        }
        else
        {
            return 9;
        }

    }

    @Override
    public Object getItem(int position)
    {
        // getView reads Data directly, so items and ids are not supplied.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    public class ViewHolder
    {
        public TextView text;
        public RelativeLayout backgroud;
        public ImageView cover;
    }
    
    /**
     * With no imagePath, the memory cache is checked by url and then the file cache, and a file
     * hit is copied into memory. With an imagePath, the memory cache is checked by that path and
     * then the local file is read. Both IntentFlag branches follow the same order. The result is
     * null when nothing is found.
     */
    private Drawable getImageDrawable(Context context, ImagePathModel item){
    	Drawable drawable = null;
    	Bitmap bitmap = null;
    	if(item == null){
    		return null;
    	}
    	if (PublishSellCarActivity.IntentFlag == 2) {
    		if (item.imagePath == null || item.imagePath.equals("")) {
    			bitmap = GlobalData.getMemoryCache(context).getBitmapFromCache(item.url);
				if (bitmap == null) {
					bitmap = GlobalData.getImageFileCache().getImage(item.url);
					if (bitmap != null)
						GlobalData.getMemoryCache(context).addBitmapToCache(item.url, bitmap);
				}
			}else{
				bitmap = GlobalData.getMemoryCache(context).getBitmapFromCache(item.imagePath);
				if (bitmap == null) {
					bitmap = ImageUtil.getLoacalBitmap(context, item.imagePath);
					if (bitmap!=null)
						GlobalData.getMemoryCache(context).addBitmapToCache(item.imagePath, bitmap);
				}
			}
		} else {
			if ((item.imagePath == null || item.imagePath.equals(""))) {
				bitmap = GlobalData.getMemoryCache(context).getBitmapFromCache(item.url);
				if (bitmap == null) {
					bitmap = GlobalData.getImageFileCache().getImage(item.url);
					if (bitmap != null)
						GlobalData.getMemoryCache(context).addBitmapToCache(item.url, bitmap);
				}
			}else{
				bitmap = GlobalData.getMemoryCache(context).getBitmapFromCache(item.imagePath);
				if (bitmap == null) {
					bitmap = ImageUtil.getLoacalBitmap(context, item.imagePath);
					if (bitmap!=null)
						GlobalData.getMemoryCache(context).addBitmapToCache(item.imagePath, bitmap);
				}
			}
		}
    	if (bitmap != null) {
			drawable = new BitmapDrawable(bitmap);
		} 
    	return drawable;
    }

    @Override
    public void onClick(View v)
    {
        v.getId();
    }

    /**
     * 选择 拍照/照片
     * 
     * @param btTitle
     *            : 所选按钮的标题
     */
    // 车辆照片
    private void choseFormDialog(String btTitle, Dialog dialog, final ImagePathModel item)
    {

        // Both dialogs' titles are matched against this array, and a title found nowhere leaves
        // the position at 0, the camera case.
        final String[] titles = context.getResources().getStringArray(R.array.modfy_sell_photo);
        if (dialog != null)
        {
            dialog.dismiss();
        }

        if (!TextUtils.isEmpty(btTitle))
        {
            int positon = 0;
            for (int i = 0; i < titles.length; i++)
            {
                if (btTitle.equals(titles[i]))
                {
                    positon = i;
                    break;
                }
            }

            switch (positon)
            {
            case 0: // 拍照
                // The camera runs through DrawPhotoActivity, which is handed this activity as its
                // result callback before it starts.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("action", "takephoto");
                intent.putExtra("from", "fromphoto");
                DrawPhotoActivity.setObtainResultCallback(context);
                intent.setClass(context, DrawPhotoActivity.class);
                context.startActivity(intent);
                break;
            case 1:
                // The chooser result returns to the activity's onActivityResult with request code
                // 2.
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra("from", "fromphoto");
                intent.setType("image/*");
                context.startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
                break;
            case 2:
                // Marks this item's index as cover in the edit cache and copies its path into the
                // cached photo field.
                SellCarModel.setImageCover(item.index, PublishSellCarActivity.getEditCacahe().image);
                PublishSellCarActivity.getEditCacahe().photo = item.imagePath;
                notifyDataSetChanged();
                break;
            case 3:
                intent = new Intent();
                intent.setClass(context, DrawPhotoActivity.class);
                DrawPhotoActivity.setObtainResultCallback(context);
                // The existing image path travels in the "action" extra, and ReDraw true marks it
                // as an edit.
                intent.putExtra("action", item.imagePath);
                intent.putExtra("ReDraw", true);
                context.startActivity(intent);
                break;
            case 4:
                if (PublishSellCarActivity.getEditCacahe().image != null)
                {
                    // Removes the item from the edit cache's image list, so that slot reverts to
                    // its placeholder on redraw.
                    PublishSellCarActivity.getEditCacahe().image.remove(item);
                    notifyDataSetChanged();
                }
                break;
            }
        }
    }
}
