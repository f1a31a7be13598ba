/*
 * Full-screen pager that previews the images passed in the intent, in one of two modes chosen by
 * the from_page extra. Coming from the friend-add-message page, a delete button removes the
 * current page and the remaining list is returned. Otherwise a title toggle marks each picked path
 * selected or unselected, keeps a running count and a list of still-selected paths, and on
 * complete or back returns those paths wrapped as ImagePathModel objects. mPageIndex, updated by
 * the pager listener, ties the title, the toggle icon and delete to the page on screen. The
 * selection lists run parallel to the picked_images list, with every entry starting selected.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendalin.adapter.PhotoPagerAdapter;
import com.zendalin.model.ImagePathModel;
import com.zendalin.widget.CustomViewPage;

import java.util.ArrayList;

/**
 *图片预览，大图
 */

public class PhotoPreviewActivity extends BaseTitleActivity {

    /**
     * Key for the ImagePathModel list read from the incoming intent and also put into the result
     * intent.
     */
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_INDEX = "index";
    /**
     * Only FROM_FRIEND_ADDMESSAGE_PAGE (1) switches to delete mode. Any other value, or no extra
     * at all (fromPage stays -1), gives selection mode.
     */
    public static final String EXTRA_FROM_PAGE = "from_page";
    public static final int FROM_FRIEND_ADDMESSAGE_PAGE = 1;
    /**
     * Starts from EXTRA_INDEX and follows onPageSelected. Delete and the toggle both act on this
     * position.
     */
    private int mPageIndex = 0;// 当前所在页数
    private PhotoPagerAdapter mCarPhotoPagerAdapter = null;// 适配器
    private ArrayList<ImagePathModel> mDataList = null;// 数据
    /**
     * Paths from the "picked_images" extra. Index i here pairs with index i of mIsSelectedList.
     */
    private ArrayList<String> hasSelectedPhotoPathList = null;  //全部可能的图片地址
    private ArrayList<DoubleSelectState> mIsSelectedList = null; //图片全部是否被选中的list
    /**
     * Starts as a copy of every picked path. Deselecting removes a path and reselecting appends it
     * at the end, so after toggling the order can differ from the picked order.
     */
    private ArrayList<String> mHasSelectedImagePathList = null; //返回给上层的数据
    /**
     * Kept equal to mHasSelectedImagePathList.size() by stasticNowSelectedNum.
     */
    private int mNowSelectedAllNum = 0;  //目前图片被选中个数
    private CustomViewPage mViewPager = null;  //viewpage
    private int fromPage = -1; //从哪个页面过来的

    private Button btn_complete; //完成的按钮
    private TextView tv_complete_num; //完成后面的个数


    /*===============================================================*/
    //初始化的操作
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Intent extras are loaded before the base onCreate, because initView, initData and
        // setListener read the fields set here.
        handlerIntentData();
        super.onCreate(savedInstanceState, R.layout.activity_dealphoto_cyq);
    }

    /**
     * 左按钮操作
     */
    @Override
    public void onLeftBtnClick() {
        finish();
    }

    /**
     * 右按钮操作
     */
    @Override
    public void onRightBtnClick() {

        // An empty or absent list makes delete do nothing.
        if (mDataList == null || mDataList.size() == 0)
            return; // 图库空则不执行

        // 删除
        removePage(mPageIndex);
    }

    /**
     * 初始化view
     */
    @Override
    public void initView() {

        mViewPager = (CustomViewPage) findViewById(R.id.viewpager);

        btn_complete = (Button) findViewById(R.id.bottom_button_cyq_complete); //至完成
        tv_complete_num = (TextView) findViewById(R.id.bottom_tv_cyq_complete_num); //个数

        btn_title_right.setText(getString(R.string.delete));
        // Delete mode shows the text delete button and hides the select toggle and the bottom
        // complete bar. Selection mode shows only the toggle image button and keeps the bar.
        if (fromPage == FROM_FRIEND_ADDMESSAGE_PAGE) {
            btn_title_right.setVisibility(View.VISIBLE);
            imgbtn_title_right.setVisibility(View.GONE);
            findViewById(R.id.bottom_button_container_cyq).setVisibility(View.GONE);
        } else {
            btn_title_right.setVisibility(View.GONE);
            imgbtn_title_right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 处理传递过来的数据的流程
     */
    private void handlerIntentData() {

        Intent intent = getIntent();
        // With no intent, every field keeps its default: index 0, null lists, fromPage -1.
        if (intent != null) {
            if (intent.hasExtra(EXTRA_INDEX)) // 页数
            {
                mPageIndex = intent.getIntExtra(EXTRA_INDEX, 0);
            }
            if (intent.hasExtra(EXTRA_DATA)) {
                mDataList = (ArrayList<ImagePathModel>) intent
                        .getSerializableExtra(EXTRA_DATA);
            }

            // Unlike the other keys, this one is a literal rather than a constant.
            if (intent.hasExtra("picked_images")) { //images
                hasSelectedPhotoPathList = (ArrayList<String>) intent
                        .getSerializableExtra("picked_images");
            }
            if (intent.hasExtra(EXTRA_FROM_PAGE)) {
                fromPage = intent.getIntExtra(EXTRA_FROM_PAGE, 0);
            }
        }
    }

    /**
     * data
     */
    @Override
    public void initData() {

        // Must run first, since it builds mIsSelectedList and the count read by the next two
        // lines.
        initIsSelectedList(); //先把数据初始化，把图片选中的个数作为统计的依据
        // Reads entry 0, but every entry starts selected, so the icon shows selected whichever
        // page opens first.
        setRightBackGround(mIsSelectedList.get(0).nowIsSelected); //设置右按钮的如果数据是否被选中
        setCompleteText(); //完成后面的个数


        // The adapter gets the same mDataList instance that removePage and getmDateListNow change
        // in place.
        mCarPhotoPagerAdapter = new PhotoPagerAdapter(context, mDataList);

        mViewPager.setAdapter(mCarPhotoPagerAdapter);

        // setTitle reads the adapter's count, so it runs only after the adapter is set.
        mViewPager.setCurrentItem(mPageIndex);
        setTitle(mPageIndex);
    }

    /**
     * 设置监听的操作
     */
    @Override
    public void setListener() {

        /*==================至完成监听操作============================*/
        btn_complete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dealOnSucceedFinish();
            }
        });
        /*=================================*/

        imgbtn_title_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The toggle acts on the page currently shown, tracked in mPageIndex.
                changeState(v, mPageIndex);
            }
        });

        imgBtn_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left title button goes through onBackPressed, so it returns the same result
                // as the system back key.
                onBackPressed();
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mPageIndex = position;
                setTitle(position);

                // Each page change updates the icon to that page's own selection state.
                setRightBackGround(mIsSelectedList.get(position).nowIsSelected);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * 完成
     */
    public void dealOnSucceedFinish() {
        // Delete mode returns mDataList as left after deletions. Selection mode rebuilds the list
        // from the still-selected paths.
        if (fromPage == FROM_FRIEND_ADDMESSAGE_PAGE) {
            Intent intent = new Intent(context, FriendAddMessageActivity.class);
            intent.putExtra(EXTRA_DATA, mDataList);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(context, PhotoGridActivity.class);
            intent.putExtra(EXTRA_DATA, getmDateListNow());
            intent.putExtra("who", "cyq");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 返回值
     *
     * @return
     */
    private ArrayList<ImagePathModel> getmDateListNow() {

        // Clears and refills mDataList in place, setting only originalPath on each model. Example:
        // picked [a, b, c] with b deselected gives [a, c], so two models are returned.
        mDataList.clear();

        ImagePathModel imagePathModel;

        for (int i = 0; i < mHasSelectedImagePathList.size(); i++) {
            imagePathModel = new ImagePathModel();
            imagePathModel.originalPath = mHasSelectedImagePathList.get(i);
            mDataList.add(imagePathModel);
        }

        return mDataList;
    }

    @Override
    public void onBackPressed() {
        // Returns the same payload as completion, but selection mode reports RESULT_CANCELED,
        // while delete mode reports RESULT_OK.
        if (fromPage == FROM_FRIEND_ADDMESSAGE_PAGE) {
            Intent intent = new Intent(context, FriendAddMessageActivity.class);
            intent.putExtra(EXTRA_DATA, mDataList);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(context, PhotoGridActivity.class);
            intent.putExtra(EXTRA_DATA, getmDateListNow());
            intent.putExtra("who", "cyq");
            setResult(RESULT_CANCELED, intent);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void setTitle(int position) {
        // For example, position 0 with five pages gives "1 / 5".
        txt_title.setText((position + 1) + " / " + mCarPhotoPagerAdapter.getCount()); // 标题显示为xx/xx
    }

    //设置完成后面的数字
    public void setCompleteText() {
        // Concatenating with "" turns the int into text. Passing the bare int would make TextView
        // treat it as a resource id.
        tv_complete_num.setText("" + mNowSelectedAllNum);
    }


    @SuppressLint("NewApi")
    private void setRightBackGround(boolean yes) {
        if (yes) {
            imgbtn_title_right.setImageResource(R.drawable.img_select);
        } else {
            imgbtn_title_right.setImageResource(R.drawable.img_unselect);
        }
    }


    /**
     * 改变状态
     */
    public void changeState(View view, int nowPosition) {

        //reverse list状态
        mIsSelectedList.get(nowPosition).reverseNowIsSelected();
        // Flips the state first, then updates the icon, and only then counts, because counting
        // reads the flipped state.
        setRightBackGround(mIsSelectedList.get(nowPosition).nowIsSelected);
        stasticNowSelectedNum(nowPosition);
        setCompleteText();

    }

    /**
     * 统计现在被选中的个数
     *
     * @param nowPosition
     * @return 被选中的个数
     */
    public int stasticNowSelectedNum(int nowPosition) {


        // Example: three paths start with count 3. Deselecting index 1 drops the count to 2 and
        // removes the first path equal to b. Reselecting it brings the count back to 3 and appends
        // b at the end.
        if (mIsSelectedList.get(nowPosition).isNowIsSelected()) {
            mNowSelectedAllNum++;
            mHasSelectedImagePathList.add(hasSelectedPhotoPathList
                    .get(nowPosition));
        } else {
            mNowSelectedAllNum--;
            mHasSelectedImagePathList.remove(hasSelectedPhotoPathList
                    .get(nowPosition));
        }
        return mNowSelectedAllNum;
    }

    /**
     * 初始化list,初始状态是全部为true,这样点击的话就变成了false
     */
    public void initIsSelectedList() {
        // With no picked paths, both selection lists stay null.
        if (hasSelectedPhotoPathList == null
                || hasSelectedPhotoPathList.size() <= 0)
            return;

        mIsSelectedList = new ArrayList<DoubleSelectState>();
        mHasSelectedImagePathList = new ArrayList<String>();

        for (int i = 0; i < hasSelectedPhotoPathList.size(); i++) {
            mIsSelectedList.add(new DoubleSelectState());
            mHasSelectedImagePathList.add(hasSelectedPhotoPathList.get(i));
        }

        // Everything starts selected, so the count equals the number of picked paths.
        mNowSelectedAllNum = mHasSelectedImagePathList.size();
    }


    /*
     * 双重状态的类
     * 初始状态为preIsSelected = nowIsSelected = true;
     */
    class DoubleSelectState {
        /**
         * Changes only through setPreIsSelected. reverseNowIsSelected leaves it untouched.
         */
        private boolean preIsSelected = true;
        private boolean nowIsSelected = true;

        public boolean isPreIsSelected() {
            return preIsSelected;
        }

        public void setPreIsSelected(boolean preIsSelected) {
            this.preIsSelected = preIsSelected;
        }

        public boolean isNowIsSelected() {
            return nowIsSelected;
        }

        public void setNowIsSelected(boolean nowIsSelected) {
            this.nowIsSelected = nowIsSelected;
        }

        /**
         * True while the current state matches the previous one. Both start true.
         */
        public boolean isDoubleStateEquals() {
            return preIsSelected == nowIsSelected;
        }

        public void reverseNowIsSelected() {
            this.nowIsSelected = !this.nowIsSelected;
        }
    }

    /**
     * <p>
     * 操作完成，移除界面刷新
     * </p>
     *
     * @param position
     */
    private void removePage(int position) {

        // Removes the item from mDataList only. Removing the last one ends the screen through the
        // completion path.
        mDataList.remove(position);
        if (mDataList.size() == 0) {
            dealOnSucceedFinish();
        } else {
            // Clamps to the new last index. Example: deleting index 2 of three leaves size 2, so
            // the index is 1. Deleting index 0 keeps 0.
            int nowIndex = position >= mDataList.size() ? mDataList.size() - 1
                    : position;
            // Notifies the adapter so the pager picks up the shorter list before the title is
            // updated.
            mCarPhotoPagerAdapter.notifyDataSetChanged();
            setTitle(nowIndex);
        }
    }

}
