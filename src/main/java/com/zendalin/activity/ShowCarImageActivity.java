/*
 * Shows a set of car photos in a swipeable full-screen pager, with a page counter or a row of dots
 * for the current page. The photo list and start index come from the static setImages call or,
 * when params_2 holds "sel" and "urls", from that semicolon-separated URL string parsed in
 * onCreate. A page change writes the new index to PhotoPagerAdapter.nowPosition, rebuilds the
 * pages and redraws the counter and dots. The adapter sits in a static field so the static
 * update() can refresh it from outside. BottomMenuView is a popup that saves a snapshot of a given
 * view as a JPEG and asks the media scanner to index it.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn._273.framework.app.Activity;

import com.zendalin.globleData.GlobalData;
import com.zendalin.model.ImagePathModel;
import com.zendalin.util.ImageUtil;
import com.zendalin.widget.CustomViewPage;
import com.zendalin.zoomimage.PhotoPagerAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("FloatMath")
public class ShowCarImageActivity extends Activity {
	
    private CustomViewPage gallery;
    private ImageButton back;
    private int screenWidth;
    private int screenHeight;
    private BottomMenuView bottomMenuView;
    /**
     * Static so update() can reach the live adapter; onDestroy nulls it only while this activity's
     * pager still holds it.
     */
    public static PhotoPagerAdapter adapter;
    private TextView showCount;
    private float beforeLenght = 0.0f;
    private float afterLenght = 0.0f;
    private boolean isScale = false;
    private float currentScale = 1;
    /**
     * Shared by setImages and onCreate; setImages stores the caller's list itself, so the clear()
     * in onCreate empties that same list before refilling it from "urls".
     */
    private static ArrayList<ImagePathModel> images = new ArrayList<ImagePathModel>();
    /**
     * Start page index, from setImages or from the "sel" param.
     */
    private static int position;
    /**
     * Read from the adapter once in onCreate and used only by updateGalleryDisplayIndex;
     * onPageSelected asks the adapter for its count instead.
     */
    private int length; // 存图片总条数
    private LinearLayout layout_point;
    /**
     * One dot per image; stays null unless Init_Point ran, which is why draw_Point checks it.
     */
    private ArrayList<ImageView> pointViews;
    
    /**
     * Only the presence of this extra matters; its value is never read.
     */
    public static final String EXTRA_CAN_SAVE_IMAGES = "extra_can_save_images";
    
    private boolean isSave = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 没有标题状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.showbigimageview);
        
        // Example: sel=2 and urls="a;b;c" give three models and the pager opens on the third page.
        if (this.getParams_2() != null && this.getParams_2().containsKey("sel")
            && this.getParams_2().containsKey("urls")) {
        	
            // The value is turned into text before parsing, so anything that is not an integer
            // throws NumberFormatException here.
            position = Integer.parseInt(this.getParams_2().get("sel") + "");
            // String.split drops trailing empty pieces, so "a;b;" yields two URLs, not three.
            String[] url_array = String.valueOf(this.getParams_2().get("urls")).split(";");
            images.clear();
            
            for (int i = 0; i < url_array.length; i++) {
                ImagePathModel model = new ImagePathModel();
                model.url = url_array[i];
                images.add(model);
            }
            isSave = true;
        }
        showCount = (TextView) findViewById(R.id.title_bar_title);
        findViewById(R.id.title_bar_right_btn).setVisibility(View.GONE);
        
        back = (ImageButton) findViewById(R.id.title_bar_left_btn);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowCarImageActivity.this.finish();
            }
        });
        
        layout_point=(LinearLayout) findViewById(R.id.iv_image);
        gallery = (CustomViewPage) findViewById(R.id.gallery);
        
        //设置上下相没边缘的时候不加黑影
        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);
           
        // The adapter gets the same list object held in images.
        adapter = new PhotoPagerAdapter(ShowCarImageActivity.this, images);
        gallery.setAdapter(adapter);
        // The page is set before the listener is attached, so onPageSelected does not fire for the
        // first page: the first counter is drawn below, and the adapter is told the page here.
        gallery.setCurrentItem(position);
        PhotoPagerAdapter.nowPosition = position;
        gallery.setOnPageChangeListener(new GalleryChangeListener());
        // Read after setAdapter so the count matches the list just loaded.
        length = adapter.getCount();
        // Pager index 0 with five images gives "1/5"; the int addition runs before the string
        // concatenation. The dots do not exist yet, so draw_Point does nothing here and Init_Point
        // marks the start dot itself.
        updateGalleryDisplayIndex();
        
        if (getIntent().hasExtra(EXTRA_CAN_SAVE_IMAGES)) {
            isSave = getIntent().hasExtra(EXTRA_CAN_SAVE_IMAGES);
        }
        if (isSave) {}
        
        if (this.getParams_2() != null && this.getParams_2().containsKey("sel")
                && this.getParams_2().containsKey("urls")) {
        	// In URL mode the dot row replaces the numeric counter.
        	layout_point.setVisibility(View.VISIBLE);
        	showCount.setVisibility(View.GONE);
        	Init_Point();
        }
    }

    @Override
    public void onDestroy() {
        // The identity check leaves the static field alone if it already points to another
        // instance's adapter.
        if (adapter != null && gallery != null && gallery.getAdapter() == adapter) {
            adapter = null;
        }
        super.onDestroy();
    }

    /**
     * Inflates the save/cancel popup and passes the given view as the one to snapshot; isCicle is
     * true, so the save goes to the "saved" folder under Car273File.
     */
    public void showBottomMenuView(View view) {
        // 一个自定义的布局，作为显示的内容
        View v = View.inflate(ShowCarImageActivity.this, R.layout.item_popupwindows_saveimg, null);
        bottomMenuView = new BottomMenuView(ShowCarImageActivity.this, v, view, true);
        bottomMenuView.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public void updateGalleryDisplayIndex() {
        showCount.setText(gallery.getCurrentItem() + 1 + "/" + length);
        draw_Point(gallery.getCurrentItem());
    }

    /**
     * Safe to call with no open viewer; it does nothing while adapter is null.
     */
    public static void update() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run before the activity starts to take effect; the list is stored by reference, not
     * copied.
     */
    public static void setImages(ArrayList<ImagePathModel> images, int position) {
        ShowCarImageActivity.images = images;
        ShowCarImageActivity.position = position;
    }

    /**
     * Distance between the first two touch points, so the event needs at least two pointers.
     * Example: points (0,0) and (3,4) give 5.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Full-screen popup with save and cancel buttons; isCicle picks the target folder and the
     * success text of the save button.
     */
    private class BottomMenuView extends PopupWindow {

        public BottomMenuView(final Context mContext, View view, final View itemView, boolean isCicle) {
            super(view);

            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            // 获得dialog加载进来的View里的Layout
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup_img);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));

            setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            setHeight(ViewGroup.LayoutParams.FILL_PARENT);
            // A non-null background lets the outside-touchable popup be dismissed by touches
            // outside it and by the back key.
            setBackgroundDrawable(new BitmapDrawable());
            
            setFocusable(true);
            setOutsideTouchable(true);
            // 设置PopupWindow的View
            setContentView(view);
            // Inside this subclass this calls PopupWindow.update(), not the activity's static
            // update().
            update();

            // 给PopupWindow里的dialog的控件加上处理事件
            // 确定
            Button saveImg = (Button) view.findViewById(R.id.popup_btn1);
            // 取消
            Button cancel = (Button) view.findViewById(R.id.popup_btn2);

            if (isCicle) {
                saveImg.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	// Files are named by the current millisecond, so repeated saves do not
                    	// overwrite each other; getFilePath creates the folder first.
                    	File f = getFilePath(GlobalData.Car273File + "/saved/", System.currentTimeMillis() + ".jpg");
                        try {
                            // The drawing cache is switched on so getDrawingCache returns the
                            // view's current pixels, and switched off again after the copy.
                            itemView.setDrawingCacheEnabled(true);
                            Bitmap temp = Bitmap.createBitmap(itemView.getDrawingCache());
                            itemView.setDrawingCacheEnabled(false);
                            boolean isSuccess = ImageUtil.saveMyBitmap(f, temp);
                            Toast toast = new Toast(ShowCarImageActivity.this);
                            View view = LayoutInflater.from(ShowCarImageActivity.this).inflate(R.layout.toast_custom_saved, null);
                            TextView tv = (TextView) view.findViewById(R.id.imgsaved_address_tv);
                            // On success the message names the folder; the failure branch below
                            // overwrites it.
                            tv.setText("图片已保存到" + f.getParentFile().getAbsolutePath() + "文件夹下");
                            ImageView img_success = (ImageView) view.findViewById(R.id.img_success);
                            ImageView img_fail = (ImageView) view.findViewById(R.id.img_fail);
                            if (isSuccess) {
                                img_success.setVisibility(View.VISIBLE);
                                img_fail.setVisibility(View.GONE);
                            } else {
                                tv.setText("保存失败");
                                img_success.setVisibility(View.GONE);
                                img_fail.setVisibility(View.VISIBLE);
                            }
                            
                            Context c = v.getContext();
                            // The scan broadcast goes out whether or not saveMyBitmap reported
                            // success.
                            c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                                                                                                    + f.getAbsolutePath())));
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 100);// 位置
                            toast.setView(view);
                            toast.show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(ShowCarImageActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                        // The popup closes even after an IOException, and in that case a short
                        // failure toast is shown.
                        dismiss();
                    }
                });
            } else {
                // Same flow as above, but saves under GlobalData.imageFile and shows a fixed
                // success text instead of the folder path.
                saveImg.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	File f = getFilePath(GlobalData.imageFile + "/", System.currentTimeMillis() + ".jpg");
                        try {
                            Bitmap temp = null;
                            itemView.setDrawingCacheEnabled(true);
                            temp = Bitmap.createBitmap(itemView.getDrawingCache());
                            itemView.setDrawingCacheEnabled(false);

                            boolean isSuccess = ImageUtil.saveMyBitmap(f, temp);
                            Toast toast = new Toast(ShowCarImageActivity.this);
                            View view = LayoutInflater.from(ShowCarImageActivity.this).inflate(R.layout.toast_custom_saved, null);
                            TextView tv = (TextView) view.findViewById(R.id.imgsaved_address_tv);
                            ImageView img_success = (ImageView) view.findViewById(R.id.img_success);
                            ImageView img_fail = (ImageView) view.findViewById(R.id.img_fail);
                            if (isSuccess) {
                                tv.setText("已保存到手机");
                                img_success.setVisibility(View.VISIBLE);
                                img_fail.setVisibility(View.GONE);
                            } else {
                                tv.setText("保存失败");
                                img_success.setVisibility(View.GONE);
                                img_fail.setVisibility(View.VISIBLE);
                            }
                            Context c = v.getContext();
                            c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                                                                                + f.getAbsolutePath())));
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 100);// 位置
                            toast.setView(view);
                            toast.show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(ShowCarImageActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                        // Closes the popup after both the success path and the IOException path.
                        dismiss();
                    }
                });
            }
            cancel.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dismiss();
                }
            });
        }


    }

    /**
     * The folder is created before the File is built; filePath must end with a separator because
     * the name is appended directly, e.g. "dir/" + "123.jpg".
     */
    public static File getFilePath(String filePath, String fileName) {
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * mkdir creates only the last folder level, so the parent must already exist; any exception is
     * dropped.
     */
    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {}
    }

    private class GalleryChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int arg2) {
            // The adapter reads this shared static to know which page is current.
            PhotoPagerAdapter.nowPosition = arg2;
            // Rebuilds the pages, so one whose photo was downloaded while it was not current shows it.
            gallery.getAdapter().notifyDataSetChanged();
            // Uses the adapter's live count rather than the length field.
            showCount.setText((arg2 + 1) + "/" + gallery.getAdapter().getCount());
            draw_Point(arg2);           
        }
    }
    /**
     * 初始化点
     */
    private void Init_Point(){
    	// Builds one 14x14 dot per image with 7 and 8 pixel side margins, marking the one at the
    	// start position as current.
    	pointViews = new ArrayList<ImageView>();
    	ImageView imageView;
    	for (int i = 0; i < images.size(); i++) {
    		imageView= new ImageView(this);
    		imageView.setBackgroundResource(R.drawable.slide_point_nor);

    		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    		layoutParams.leftMargin=7;
    		layoutParams.rightMargin=8;
    		layoutParams.width=14;
    		layoutParams.height=14;
    		layout_point.addView(imageView, layoutParams);
    		if (i==position) {
    			imageView.setBackgroundResource(R.drawable.slide_point_now);
    		}
    		pointViews.add(imageView);
    	}
    }
    /**
     * 画点
     * @param position 是当前选中的页面号
     */
    public void draw_Point(int position){
    	// pointViews is null unless Init_Point ran (URL mode only), so in the other mode this does
    	// nothing.
    	if (pointViews!=null) {

    		for (int i = 0; i < pointViews.size(); i++) {
    			if (position==i) {
    				pointViews.get(i).setBackgroundResource(R.drawable.slide_point_now);
				}else {
					pointViews.get(i).setBackgroundResource(R.drawable.slide_point_nor);
				}
			}
		}

    }
}
