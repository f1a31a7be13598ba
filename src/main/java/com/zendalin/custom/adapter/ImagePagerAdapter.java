/*
 * Pages a list of images through a ViewPager three at a time, building each page from a three-slot
 * layout and hiding the slots past the end of the list. getCount rounds the page count up.
 * instantiateItem maps each page and slot to a list index and stores that index in the slot's tag.
 * The shared click listener reads the tag back and reports the whole list plus the index to the
 * caller's callback. getDrawable and showDownThreadPool both use the executor held in GlobalData.
 */
package com.zendalin.custom.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zendalin.activity.R;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.ImagePathModel;
import com.zendalin.util.ImageUtil;

import java.util.ArrayList;

/**
 * A pager adapter
 *
 */
@SuppressLint("HandlerLeak")
public class ImagePagerAdapter extends PagerAdapter{

    /**
     * The switch in instantiateItem handles slots 0 to 2, matching the three ImageViews in the
     * page layout.
     */
    public static final int IMAGE_COUNT_ONE_PAGE = 3;
    private ArrayList<ImagePathModel> images = null;
    private Context mContext = null;

    public interface IImageItemClickListener {
        public void onClick(ArrayList<ImagePathModel> images, int i);
    }

    private IImageItemClickListener mImageItemClickListener = null;

    public ImagePagerAdapter(ArrayList<ImagePathModel> images, final Context context, IImageItemClickListener listener) {
        if (images != null) {
            this.images = images;
        }
        this.mContext = context;
        this.mImageItemClickListener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        // Rounds up, so 7 images give 2 full pages plus 1 partial page, 3 in all. 6 images give 2
        // pages, and an empty list gives 0.
        int page = this.images.size() / IMAGE_COUNT_ONE_PAGE;
        if (this.images.size() % IMAGE_COUNT_ONE_PAGE > 0) {
            page++;
        }
        return page;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {

        View imageLayout = View.inflate(this.mContext, R.layout.item_pager_image, null);

        ImageView firstIv = (ImageView) imageLayout.findViewById(R.id.first_image);
        ImageView secondIv = (ImageView) imageLayout.findViewById(R.id.second_image);
        ImageView thirdIv = (ImageView) imageLayout.findViewById(R.id.third_image);
        // On page 2 of a 7-image list the indices are 6, 7 and 8. Only index 6 exists, so the
        // other two slots are hidden. INVISIBLE keeps their space, so the shown image stays in
        // place.
        for(int i = 0;i<IMAGE_COUNT_ONE_PAGE;i++) {
            //计算当前图片的下标
            int index = position*IMAGE_COUNT_ONE_PAGE+i;
            //如果this.images中对应的下标没有图片，则隐藏对应的ImageView
            ImagePathModel item = getItem(index);
            if (item != null) {
                switch (i) {
                    case 0:
                        firstIv.setVisibility(View.VISIBLE);
                        ImageUtil.setDrawable(mContext, ImageUtil.getImagePath(item), firstIv);
                        firstIv.setTag(index);
                        firstIv.setOnClickListener(clickListener);
                        break;
                    case 1:
                        secondIv.setVisibility(View.VISIBLE);
                        ImageUtil.setDrawable(mContext, ImageUtil.getImagePath(item), secondIv);
                        secondIv.setTag(index);
                        secondIv.setOnClickListener(clickListener);
                        break;
                    case 2:
                        thirdIv.setVisibility(View.VISIBLE);
                        ImageUtil.setDrawable(mContext, ImageUtil.getImagePath(item), thirdIv);
                        thirdIv.setTag(index);
                        thirdIv.setOnClickListener(clickListener);
                        break;
                }
            } else {
                if (i == 0) {
                    firstIv.setVisibility(View.INVISIBLE);
                } else if (i == 1) {
                    secondIv.setVisibility(View.INVISIBLE);
                } else {
                    thirdIv.setVisibility(View.INVISIBLE);
                }
            }
        }
        ((ViewPager) view).addView(imageLayout, 0);
        return imageLayout;
    }
    //获取指定下标的图片
    private ImagePathModel getItem(int index) {
        ImagePathModel item = null;
        // An index at or past the end of the list yields null, which makes instantiateItem hide
        // that slot.
        if (this.images.size() > index){
            item = this.images.get(index);
        }
        return item;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, and restoreState ignores whatever it receives.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    /**
     * A single listener serves every slot. It tells slots apart by the index stored in each view's
     * tag by instantiateItem.
     */
    private  View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            //取得当前ImageView对应的图片下标
            Integer index = Integer.valueOf(v.getTag().toString());
            // When no callback was supplied, clicks are ignored.
            if (mImageItemClickListener != null) {
                mImageItemClickListener.onClick(images, index);
            }
        }
    };


    public Drawable getDrawable(final String path, final ImageView imageView) {
        // A Handler built without a looper binds to the calling thread's looper. Message 0 sets
        // the Bitmap carried in obj, and message 1 sets the no_car background.
        Handler handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                case 0:
                    Bitmap bitmap=(Bitmap) msg.obj;
                    imageView.setImageBitmap(bitmap);
                    break;
                case 1:
                    imageView.setBackgroundResource(R.drawable.no_car);
                    break;
                }
            }

        };

        Drawable drawable = null;
        // A non-null bitmap from ImageUtil.getCacheImage is wrapped in a drawable. Otherwise the
        // method returns null, and the view changes only through messages sent to the handler
        // above.
        Bitmap mBitmap = ImageUtil.getCacheImage(mContext, handler, GlobalData.executorService, path);
        if (mBitmap != null) {
           drawable = new BitmapDrawable(mBitmap);
        }
        return drawable;
    }

    public void showDownThreadPool() {
        // Once shut down, the shared executor accepts no new tasks. This is the same executor that
        // getDrawable passes to ImageUtil.getCacheImage.
        GlobalData.executorService.shutdown();
    }

}
