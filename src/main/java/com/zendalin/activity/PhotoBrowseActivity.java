/*
 * Pages through a list of ImagePathModel photos, letting the user mark one as the cover, send the
 * current one to DrawPhotoActivity for editing, or delete it, then returns the edited list.
 * initData reads the starting index and the list from the intent and builds the pager. After that,
 * mPageIndex follows the visible page, and every action button and the drawing callback act on it.
 * The title shows the position out of the count, the cover badge follows the current item's
 * isCover flag, and the edit button appears only for local images. The finish button, the back key
 * and deleting the last photo all return the list under EXTRA_DATA with RESULT_OK.
 */
package com.zendalin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendalin.adapter.PhotoPagerAdapter;
import com.zendalin.model.ImagePathModel;
import com.zendalin.util.ImageUtil;
import com.zendalin.widget.CustomViewPage;

import java.util.ArrayList;

/**
 * 浏览图片，管理图片
 */
public class PhotoBrowseActivity extends BaseTitleActivity implements DrawPhotoActivity.ObtainResultCallback {

	public static final String EXTRA_INDEX = "index";
	public static final String EXTRA_DATA = "data";
	
	/**
	 * Current page: set from EXTRA_INDEX, then updated by onPageSelected, and read by the cover,
	 * edit and delete buttons and by obtainImage.
	 */
	private int mPageIndex = 0;
	private PhotoPagerAdapter mCarPhotoPagerAdapter = null;
	private CustomViewPage mViewPager = null;
	private TextView mCoverTv = null;
	private TextView mDrawTv = null;
	private TextView mDeleteTv = null;
	/**
	 * Items are changed in place by cover, delete and draw actions; this list is what
	 * dealOnSucceedFinish returns.
	 */
	private ArrayList<ImagePathModel> mDataList = null;
	private ImageView coverImg = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_dealphoto);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checks the edit button again on return, for example after DrawPhotoActivity closes.
		showDrawTv(mPageIndex);
	}

	@Override
	public void onLeftBtnClick() {
		finish();
	}

	@Override
	public void onRightBtnClick() {
	}

	@Override
	public void initView() {
		imgBtn_title_left.setVisibility(View.GONE);
		btn_title_right.setVisibility(View.VISIBLE);
		btn_title_right.setTextColor(getResources().getColor(R.color.white));
		btn_title_right.setBackgroundResource(R.drawable.selector_round_green_btn);
		mCoverTv = (TextView) findViewById(R.id.dealphoto_cover);
		mDrawTv = (TextView) findViewById(R.id.dealphoto_draw);
		mDeleteTv = (TextView) findViewById(R.id.dealphoto_delete);
		mViewPager = (CustomViewPage) findViewById(R.id.viewpager);
		coverImg = (ImageView) findViewById(R.id.image_cover);
		coverImg.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra(EXTRA_INDEX)) {
				// Defaults to the first page when the extra is missing.
				mPageIndex = intent.getIntExtra(EXTRA_INDEX, 0);
			}
			if (intent.hasExtra(EXTRA_DATA)) {
				mDataList = (ArrayList<ImagePathModel>) intent
						.getSerializableExtra(EXTRA_DATA);
			}
		}
		btn_title_right.setText(R.string.finish);

		@SuppressWarnings("unused")
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				showDrawTv(msg.what);
				super.handleMessage(msg);
			}
		};
		mCarPhotoPagerAdapter = new PhotoPagerAdapter(context,
				mDataList);
		mViewPager.setAdapter(mCarPhotoPagerAdapter);
		// The start page is set first, so the title, the edit button and the badge below are all
		// computed for the same index.
		mViewPager.setCurrentItem(mPageIndex);
		showDrawTv(mPageIndex);
		setTitle(mPageIndex);
		checkCoverVisible(mPageIndex);
	}

	@Override
	public void setListener() {
		btn_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dealOnSucceedFinish();
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps mPageIndex in step with swipes, so the action buttons act on the photo
				// being shown.
				mPageIndex = position;
				setTitle(position);
				showDrawTv(position);
				checkCoverVisible(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// 设置封面
		mCoverTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDataList == null || mDataList.size() == 0)
					return;
				setImageCover(mPageIndex, mDataList);
			}
		});
		// 编辑
		mDrawTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDataList == null || mDataList.size() == 0)
					return;
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						DrawPhotoActivity.class);
				// The callback is held by DrawPhotoActivity, so the drawn image comes back through
				// obtainImage rather than onActivityResult.
				DrawPhotoActivity.setObtainResultCallback(PhotoBrowseActivity.this);
				String path = null;
				// An edited imagePath is preferred over originalPath; path stays null when both
				// are empty.
				if (!TextUtils.isEmpty(mDataList.get(mPageIndex).imagePath)) {
					path = mDataList.get(mPageIndex).imagePath;
				} else if (!TextUtils.isEmpty(mDataList.get(mPageIndex).originalPath)) {
					path = mDataList.get(mPageIndex).originalPath;
				}
				intent.putExtra("filepath", path);
				intent.putExtra("from", "fromphoto");
				DrawPhotoActivity.setObtainResultCallback(PhotoBrowseActivity.this);
				context.startActivity(intent);
			}
		});
		// 删除
		mDeleteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDataList == null || mDataList.size() == 0)
					return;
				removePage(mPageIndex);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Sets the result and finishes before the default back handling runs.
			dealOnSucceedFinish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void obtainImage(Context context, String imagePath, boolean isReDraw) {
		ImagePathModel model = new ImagePathModel();
		// The drawn image replaces imagePath of the item at mPageIndex, so a later edit starts
		// from the drawn file.
		model = mDataList.get(this.mPageIndex);
		model.imagePath = imagePath;
		model.file_path = "";
		model.status = 0;
		mDataList.set(this.mPageIndex, model);
		mCarPhotoPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置标题显示
	 */
	@Override
	public void setTitle(int index) {
		// For example, index 0 with 5 pages gives "1 / 5"; the count comes from the adapter, so it
		// reflects deletions.
		txt_title.setText((index + 1) + " / " + mCarPhotoPagerAdapter.getCount());
	}

	/**
	 * 把一个图片设置成封面，其他图成全非封面
	 */
	public void setImageCover(int index,
			ArrayList<ImagePathModel> photos) {
		if (photos == null)
			return;
		int size = photos.size();
		if (size == 0)
			return;
		// An index inside the list leaves exactly one item flagged; an index outside it clears
		// every flag.
		for (int i = 0; i < size; i++) {
			if (i == index) {
				photos.get(i).isCover = true;
			} else {
				photos.get(i).isCover = false;
			}
		}
		checkCoverVisible(index);
	}

	/**
	 * 检查封面标识，如果是封面图，则显示，否则全部隐藏
	 */
	public void checkCoverVisible(int index) {
		// An index outside the list leaves the badge unchanged.
		if (mDataList == null || index >= mDataList.size())
			return;
		if (mDataList.get(index).isCover) {
			coverImg.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so the badge keeps its layout space.
			coverImg.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 删除图片
	 */
	public void removePage(int index) {
		// 如果是删除后连一张图片都没有了，就返回
		mDataList.remove(index);
		// Deleting the last photo returns the now-empty list at once.
		if (mDataList.size() == 0) {
			mCarPhotoPagerAdapter.notifyDataSetChanged();
			dealOnSucceedFinish();
			return;
		}
		// Clamps to the last item: removing index 4 of 5 leaves 4 items, newIndex 3 and the title
		// "4 / 4"; removing index 1 of 5 keeps index 1, which now holds the following photo.
		int newIndex = index < mDataList.size() ? index : mDataList
				.size() - 1;
		mCarPhotoPagerAdapter.notifyDataSetChanged();
		setTitle(newIndex);
		checkCoverVisible(mPageIndex);
	}

	/**
	 * 成功结束组件，把数据传出
	 */
	public void dealOnSucceedFinish() {
		Intent intent = new Intent(context, PublishSellCarActivity.class);
		// The whole list goes out as a single Serializable extra, which callers read back under
		// EXTRA_DATA.
		intent.putExtra(EXTRA_DATA, mDataList);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 查看当前图片是否有本地图片，有则显示编辑按钮
	 */
	public void showDrawTv(int position){
		// Photos with a url never get the edit button; the others show it only when ImageUtil
		// finds a local path.
		if(!TextUtils.isEmpty(mDataList.get(position).url)){
			mDrawTv.setVisibility(View.GONE);
		}else{
			if(TextUtils.isEmpty(ImageUtil.getLocalImagePath(mDataList.get(position)))){
				mDrawTv.setVisibility(View.GONE);
			}else{
				mDrawTv.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the pager's views before the base class teardown.
		mViewPager.removeAllViews();
		super.onDestroy();
	}

}
