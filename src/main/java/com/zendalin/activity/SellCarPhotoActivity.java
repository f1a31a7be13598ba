/*
 * Shows the photos of a used-car listing being edited in a swipeable zoom gallery, where the user
 * can make the current photo the cover, open it in the drawing screen, or delete it. A caller must
 * call setImages before this activity starts, because onCreate builds the GalleryAdapter from the
 * static list and start index stored there. Changing the selection updates the "n/total" indicator
 * and the static position, and the cover, draw and delete actions all work on that index. Pressing
 * back writes the list into the publish screen's edit cache and calls the refresh callback.
 * DrawPhotoActivity hands the redrawn file back through obtainImage.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendalin.activity.deal.RefreshViewInterface;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.SellCarModel;
import com.zendalin.zoomimage.GalleryAdapter;
import com.zendalin.zoomimage.ZoomGallery;

import java.io.File;
import java.util.ArrayList;

/**
 * 发布二手车_图片页面
 */
public class SellCarPhotoActivity extends CoreActivity implements View.OnTouchListener, View.OnClickListener,
        DrawPhotoActivity.ObtainResultCallback {

    /**
     * Static so that update() can ask it to redraw without an instance; it is replaced on every
     * onCreate.
     */
    public static GalleryAdapter adapter = null;
    /**
     * Photo list shared with the caller through setImages, and the list the adapter is built over.
     */
    private static ArrayList<ImagePathModel> images = new ArrayList<ImagePathModel>();
    /**
     * Index of the selected photo, shared by the indicator, draw, delete and obtainImage; it
     * starts at the value given to setImages.
     */
    private static int position;
    /**
     * Called on the back key so the caller can reload its data; setImages must have set it before
     * that key is pressed.
     */
    private static RefreshViewInterface refresh;
    // 图片序号指示器
    private TextView showCount;
    private int screenHeight; // 屏幕高度
    private int screenWidth; // 屏幕宽度
    private int length;

    // 下层是系统提供的Gallery
    private ZoomGallery gallery;
    // 返回
    private ImageButton back;

    private TextView coverTv = null;
    private TextView drawTv = null;
    private TextView deleteTv = null;
    private Button finishBtn = null;
    /**
     * Finger distances for pinch zoom; beforeLenght is the reference, and it only moves forward
     * once a change has been applied.
     */
    private float beforeLenght = 0.0f; // 两触点距离
    private float afterLenght = 0.0f; // 两触点距离
    /**
     * True from a second finger going down (at least 5 px apart) until a finger lifts.
     */
    private boolean isScale = false;
    /**
     * Running scale factor, starting at 1.0; each applied pinch step adds its rate to it.
     */
    private float currentScale = 1.0f;// 当前放大缩小的倍数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dealphoto);
        initView();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SellCarPhotoActivity.this.finish();
            }
        });
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SellCarPhotoActivity.this.finish();
            }
        });

        gallery = (ZoomGallery) findViewById(R.id.gallery);
        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);
        // The adapter must exist before updateGalleryDisplayIndex runs, because that method reads
        // adapter.getCount().
        adapter = new GalleryAdapter(SellCarPhotoActivity.this, images);
        gallery.setAdapter(adapter);
        // Opens the gallery on the index passed to setImages.
        gallery.setSelection(position);
        gallery.setOnItemSelectedListener(new GalleryChangeListener());

        // Lets the gallery ask for the indicator to be redrawn, for example after its content
        // changes.
        gallery.setUpdateDisplayIndesListener(new ZoomGallery.IUpdateDisplayIndexListener() {
            @Override
            public void update() {
                updateGalleryDisplayIndex();
            }
        });
        updateGalleryDisplayIndex();
    }

    private void initView() {
        showCount = (TextView) findViewById(R.id.title_bar_title);
        back = (ImageButton) findViewById(R.id.title_bar_left_btn);
        back.setVisibility(View.GONE);

        coverTv = (TextView) findViewById(R.id.dealphoto_cover);
        drawTv = (TextView) findViewById(R.id.dealphoto_draw);
        deleteTv = (TextView) findViewById(R.id.dealphoto_delete);
        coverTv.setOnClickListener(this);
        drawTv.setOnClickListener(this);
        deleteTv.setOnClickListener(this);

        finishBtn = (Button) findViewById(R.id.title_bar_right_btn);
        finishBtn.setText(getResources().getString(R.string.complete));
        finishBtn.setBackgroundResource(R.drawable.selector_round_green_btn);
        finishBtn.setTextColor(getResources().getColor(R.color.white));
        finishBtn.setVisibility(View.VISIBLE);

    }

    /**
     * Writes the "n/total" indicator for the static position, first pulling position back into
     * range if the list has become shorter.
     */
    public void updateGalleryDisplayIndex() {
        length = adapter.getCount();
        // When the list is empty this sets position to -1.
        if (position >= length)
            position = length - 1;
        // The long from getItemId and 1 are added as numbers before the string is joined, so an id
        // of 2 with 5 photos shows "3/5".
        showCount.setText(adapter.getItemId(position) + 1 + "/" + length);
    }

    /**
     * Lets other screens redraw the gallery; it does nothing until an onCreate has created the
     * adapter.
     */
    public static void update() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be called before this activity is started, since onCreate reads all three values.
     */
    public static void setImages(ArrayList<ImagePathModel> images, int position,
            RefreshViewInterface refresh) {
        SellCarPhotoActivity.images = images;
        SellCarPhotoActivity.position = position;
        SellCarPhotoActivity.refresh = refresh;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Hands the edited list to the publish screen before the default back handling,
                // returned below, closes the activity.
                PublishSellCarActivity.getEditCacahe().image = SellCarPhotoActivity.images;
                refresh.setRefreshData();
                break;
        }
        return super.onKeyDown(keyCode, event);
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Two fingers closer than 5 px do not start a pinch.
                beforeLenght = spacing(event);
                if (beforeLenght > 5f) {
                    isScale = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (isScale) {
                    afterLenght = spacing(event);
                    float gapLenght = afterLenght - beforeLenght;
                    // A move that leaves the distance unchanged, or brings the fingers within 5
                    // px, is not consumed.
                    if (afterLenght < 5.0f || gapLenght == 0) {
                        break;
                    } else if (Math.abs(gapLenght) > 5f) {
                        // The distance change is scaled by screen height; with a height of 1000
                        // px, fingers spreading by 50 px give a rate of 0.05.
                        float scaleRate = gapLenght / screenHeight;// 缩放比例
                        Animation myAnimation_Scale = new ScaleAnimation(currentScale,
                                currentScale + scaleRate,
                                currentScale,
                                currentScale + scaleRate,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        myAnimation_Scale.setDuration(100);
                        myAnimation_Scale.setFillAfter(true); // 重要
                        myAnimation_Scale.setFillEnabled(true); // 将保持动画过后的位置
                        currentScale = currentScale + scaleRate;
                        // Resizes the selected photo to the screen size times the new scale, so a
                        // scale of 1.05 on 1000 px gives 1050 px.
                        gallery.getSelectedView()
                                .setLayoutParams(
                                        new Gallery.LayoutParams((int)(screenWidth * currentScale),
                                                (int)(screenHeight * currentScale)));

                        // Measures the next step from the distance just applied, so each step
                        // scales only by its own change.
                        beforeLenght = afterLenght;
                    }
                    // 两指距离有变化时消费该事件
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_POINTER_UP:
                isScale = false;
                break;
        }
        return false;
    }

    @SuppressLint("FloatMath")
    private float spacing(MotionEvent event) {
        // Euclidean distance between the first two pointers, for example 5 for points (0,0) and
        // (3,4); the event must carry at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    private class GalleryChangeListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            showCount.setText((position + 1) + "/" + gallery.getAdapter().getCount());
            // Both fields get the new index: the cover action reads GalleryAdapter.nowPosition,
            // while draw, delete and obtainImage read position.
            GalleryAdapter.nowPosition = position;
            SellCarPhotoActivity.position = position;
            // Visibility is only set for photos that have a url: drawing is hidden when there is
            // no local file. For photos without a url the last setting stays.
            if (!TextUtils.isEmpty(images.get(position).url)) {
                if (TextUtils.isEmpty(images.get(position).imagePath)
                        && TextUtils.isEmpty(images.get(position).originalPath)) {
                    drawTv.setVisibility(View.GONE);
                } else {
                    drawTv.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dealphoto_cover:
                if (images != null && images.size() != 0) {
                    // Makes the selected photo the cover inside the shared list, then redraws the
                    // gallery to show the new order.
                    SellCarModel.setImageCover(GalleryAdapter.nowPosition, images);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.dealphoto_draw:
                if (images != null && images.size() != 0) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), DrawPhotoActivity.class);
                    // Registered before the start so that obtainImage gets the redrawn result for
                    // the current position.
                    DrawPhotoActivity.setObtainResultCallback(this);
                    String path = null;
                    // A redrawn file (imagePath) comes before the original; if both are empty,
                    // null is sent as the path.
                    if (!TextUtils.isEmpty(images.get(position).imagePath)) {
                        path = images.get(position).imagePath;
                    } else if (!TextUtils.isEmpty(images.get(position).originalPath)) {
                        path = images.get(position).originalPath;
                    }
                    // obtainImage later stores the result in imagePath, so drawing the same photo
                    // again starts from the redrawn file.
                    intent.putExtra("filepath", path);
                    intent.putExtra("from", "fromphoto");
                    startActivity(intent);
                }
                break;
            case R.id.dealphoto_delete:
                if (images != null && images.size() != 0) {

                    // Only the local file is removed from disk, imagePath first and then
                    // originalPath; a photo with only a url is simply taken out of the list.
                    if (!TextUtils.isEmpty(images.get(position).imagePath)) {
                        File file = new File(images.get(position).imagePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    } else if (!TextUtils.isEmpty(images.get(position).originalPath)) {
                        File file = new File(images.get(position).originalPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    } else if (!TextUtils.isEmpty(images.get(position).url)) {
                    }

                    // Removes the entry at the selected index from the list that is shared with
                    // the caller.
                    images.remove(position);
                    adapter.notifyDataSetChanged();// 修改后更新UI

                    // Deleting the last item moves position back to the new last index. For
                    // example, deleting index 2 of 3 gives position 1 with size 2, and the branch
                    // below shows "2/2".
                    if (position >= images.size()) {
                        position = images.size() - 1;
                    }

                    length = adapter.getCount();

                    // After the clamp above, position is below length for a non-empty list, so the
                    // else branch writes the indicator.
                    if (position == length) {
                        showCount.setText(length + "/" + length);
                    } else {
                        showCount.setText(position + 1 + "/" + length);
                    }
                }

                break;

            default:
                break;

        }
    }

    @Override
    public void obtainImage(Context context, String imagePath, boolean isReDraw) {
        // 图片重绘结果
        ImagePathModel image = new ImagePathModel();
        // Updates the selected entry in place, so its other fields stay as they are and only
        // imagePath is set to the redrawn file.
        image = images.get(position);
        image.imagePath = imagePath;
        images.set(position, image);
        adapter.notifyDataSetChanged();
    }
}
