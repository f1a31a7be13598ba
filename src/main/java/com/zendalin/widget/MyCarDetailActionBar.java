/*
 * A LinearLayout that, once inflated, binds a car-detail action bar: status text, creation and
 * refresh times, up to six tag images, up to three operation buttons and a pass/reject pair.
 * Callers configure it with setType, setTags, setStatusDetails and setOperators. Clicks send an
 * Operators object to an IDealWithActionClickListener, or pass/reject to an
 * IBusinessActionClickListener. The status and operation popups exist only after the matching
 * setter gets a non-empty list, and until then tapping their areas does nothing. onFinishInflate
 * must run before any setter, because every view field starts as null.
 */
package com.zendalin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.model.Operators;
import com.zendalin.model.SellCarStatusDetails;
import com.zendalin.util.Car273Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class MyCarDetailActionBar extends LinearLayout implements
		View.OnClickListener {
	public static final int ACTION_MODIFY_CAR_INFO = 1;
	public static final int ACTION_REFRESH = 2;
	public static final int ACTION_STOP = 3;
	public static final int ACTION_DELETE = 4;
	public static final int ACTION_CANCEL_STOP = 5;
	public static final int ACTION_SMS = 6;
	public static final int ACTION_PHONE = 7;
	public static final int ACTION_MODIFY_PUBLISH_INFO = 8;
	public static final int ACTION_URGENT_FOR_SALE = 9;// 紧急显示
	public static final int ACTION_CONSIGN_FOR_SALE = 10;// 委托显示
	public static final int ACTION_HIGHT_CAR_SOURCE = 11;// 优质货源
	public static final int ACTION_NATIONAL_PARTNERSHIPS = 12;// 全国联保

	private RelativeLayout carStatusInfoLayout = null;
	// 修改信息 刷新 停售 删除
	private LinearLayout mActionLayout = null;
	// 车场业务
	private LinearLayout mBusinessActionLayout = null;

	private TextView mStatusTv = null;
	private ImageView mStatusArrows = null;
	private LinearLayout statusLayout = null;
	private LinearLayout statusTagLayout = null;
	private ImageView mTagIv1 = null;
	private ImageView mTagIv2 = null;
	private ImageView mTagIv3 = null;
	private ImageView mTagIv4 = null;
	private ImageView mTagIv5 = null;
	private ImageView mTagIv6 = null;
	/**
	 * The six tag views in fixed order; setTags pairs tag i with view i, so this list's size caps
	 * how many tags can show.
	 */
	private ArrayList<ImageView> tagList = new ArrayList<ImageView>();
	private TextView mCreateTimeTv = null;
	private TextView mRefreshTv = null;
	private LinearLayout refreshTimeLayout = null;
	private LinearLayout mOperateLl = null;
	private Button mBtn1 = null;
	private Button mBtn2 = null;
	private Button mBtn3 = null;
	/**
	 * The three operation buttons in fixed order; setOperators fills them by index, so at most
	 * three operators get a button.
	 */
	private List<Button> buttonGroup = new ArrayList<Button>();
	private CustomStatusListPopuWindow statusPopuWindow;
	private CustomOperateMenuPopuWindow menuPopuWindow;
	// 车场业务
	private Button mPassBt = null;
	private Button mRejectBt = null;

	private DisplayImageOptions mOption = null;
	private IDealWithActionClickListener mDealWithListener = null;
	private IBusinessActionClickListener mBusinessListener = null;
	/**
	 * Stays TYPE_MY_SELL until setType is called.
	 */
	private ActionType mActionType = ActionType.TYPE_MY_SELL;
	private ListView menuLv;

	public static enum ActionType {
		TYPE_MY_SELL, TYPE_MY_PHONE, TYPE_BUSINESS
	};

	public MyCarDetailActionBar(Context context) {
		super(context);
	}

	public MyCarDetailActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public MyCarDetailActionBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Looks up every child by id, so the inflated layout must contain all of them. The lists are
	 * filled in 1..6 and 1..3 order so indexes match on-screen order. Listeners are wired only
	 * after the lookups, because addListener reads these fields.
	 */
	@Override
	protected void onFinishInflate() {
		mStatusTv = (TextView) findViewById(R.id.action_status_tv);
		mStatusArrows = (ImageView) findViewById(R.id.action_status_arrows);
		statusLayout = (LinearLayout) findViewById(R.id.status_layout);
		statusTagLayout = (LinearLayout) findViewById(R.id.status_tag_layout);
		mTagIv1 = (ImageView) findViewById(R.id.imageView_tag1);
		mTagIv2 = (ImageView) findViewById(R.id.imageView_tag2);
		mTagIv3 = (ImageView) findViewById(R.id.imageView_tag3);
		mTagIv4 = (ImageView) findViewById(R.id.imageView_tag4);
		mTagIv5 = (ImageView) findViewById(R.id.imageView_tag5);
		mTagIv6 = (ImageView) findViewById(R.id.imageView_tag6);
		mCreateTimeTv = (TextView) findViewById(R.id.action_create_time_tv);
		mRefreshTv = (TextView) findViewById(R.id.action_refresh_time_tv);
		refreshTimeLayout = (LinearLayout) findViewById(R.id.refresh_time);
		mOperateLl = (LinearLayout) findViewById(R.id.action_operate_ll);
		mBtn1 = (Button) findViewById(R.id.action_bt1);
		mBtn2 = (Button) findViewById(R.id.action_bt2);
		mBtn3 = (Button) findViewById(R.id.action_bt3);
		carStatusInfoLayout = (RelativeLayout) findViewById(R.id.status_info_layout);
		mActionLayout = (LinearLayout) findViewById(R.id.action_bt_layout);
		mBusinessActionLayout = (LinearLayout) findViewById(R.id.action_bt_for_business_layout);
		mPassBt = (Button) findViewById(R.id.auditing_btn_pass);
		mRejectBt = (Button) findViewById(R.id.auditing_btn_reject);
		tagList.add(mTagIv1);
		tagList.add(mTagIv2);
		tagList.add(mTagIv3);
		tagList.add(mTagIv4);
		tagList.add(mTagIv5);
		tagList.add(mTagIv6);
		buttonGroup.add(mBtn1);
		buttonGroup.add(mBtn2);
		buttonGroup.add(mBtn3);
		addListener();
		initOptions();
	}

	/**
	 * The status and operate areas open their popup only if it has been built and is not already
	 * showing, so a second tap cannot show it twice. All three operation buttons share this view's
	 * onClick.
	 */
	private void addListener() {
		statusLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != statusPopuWindow && !statusPopuWindow.isShowing()) {
					statusPopuWindow.showLocationAtViewTop(statusLayout);
				}
			}
		});
		mOperateLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (null != menuPopuWindow && !menuPopuWindow.isShowing()) {
					menuPopuWindow.showLocationAtViewTop();
				}
			}

		});
		mBtn1.setOnClickListener(this);
		mBtn2.setOnClickListener(this);
		mBtn3.setOnClickListener(this);
		mPassBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mBusinessListener) {
					mBusinessListener.onPass();
				}
			}
		});
		mRejectBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mBusinessListener) {
					mBusinessListener.onReject();
				}
			}
		});

	}

	public void setStatus(CharSequence statusStr) {
		this.mStatusTv.setText(statusStr);
	}

	public void setCreateTime(CharSequence createTime) {
		this.mCreateTimeTv.setText(createTime);
	}

	/**
	 * Formats the numeric time with Car273Util.getStandardDate and hands the text to the
	 * CharSequence overload.
	 */
	public void setCreateTime(int time) {
		String createTime = Car273Util.getStandardDate(time, true);
		this.setCreateTime(createTime);
	}

	/**
	 * Only makes layouts visible and never hides them again. Calling it twice with different types
	 * leaves both action layouts shown. is_draft only matters for TYPE_MY_SELL, where it hides the
	 * refresh-time row for good.
	 */
	public void setType(ActionType type, boolean is_draft) {
		this.mActionType = type;
		switch (mActionType) {
		case TYPE_MY_SELL:
			this.mActionLayout.setVisibility(View.VISIBLE);
			if (is_draft) {
				refreshTimeLayout.setVisibility(View.GONE);
			}
			break;
		case TYPE_BUSINESS:
			this.mBusinessActionLayout.setVisibility(View.VISIBLE);
			break;
		case TYPE_MY_PHONE:
			// The title views are looked up on each call instead of being cached in fields,
			// because only this case changes them.
			TextView mStatusTitileTv = (TextView) findViewById(R.id.action_status_title_tv);
			mStatusTitileTv.setText(R.string.showbuy_text_client_phone);
			TextView mCreateTitleTv = (TextView) findViewById(R.id.action_create_time_title_tv);
			mCreateTitleTv.setText(R.string.showbuy_text_incoming_time);

			statusTagLayout.setVisibility(View.GONE);
			refreshTimeLayout.setVisibility(View.GONE);
			this.mActionLayout.setVisibility(View.VISIBLE);
			break;
		default:

			break;
		}
	}

	public void setRefreshTime(CharSequence refreshTime) {
		this.mRefreshTv.setText(refreshTime);
	}

	/**
	 * Null or empty input returns with the views unchanged. Each tag string is passed to
	 * ImageLoader as an image URI. The loop stops at the shorter list, so 8 tags show in the first
	 * 6 views and 2 tags fill views 1 and 2. Views are only ever made visible, so unused ones keep
	 * their earlier state.
	 */
	public void setTags(ArrayList<String> tags) {
		if (null == tags || tags.isEmpty()) {
			return;
		}
		// 最多显示与标签图片数量相同的标签
		for (int i = 0; i < tags.size() && i < tagList.size(); i++) {
			ImageView imageView = tagList.get(i);
			// FIT_XY stretches the loaded image to fill the view's bounds.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader
					.getInstance()
					.displayImage(
							tags.get(i), imageView, mOption);
			imageView.setVisibility(View.VISIBLE);
		}
	}

	public void setDealWithActionListener(IDealWithActionClickListener listener) {
		this.mDealWithListener = listener;
	}

	public void setBusinessActionListener(IBusinessActionClickListener listener) {
		this.mBusinessListener = listener;
	}

	/**
	 * Only buttons that setOperators has tagged forward anything; the tag is cast to Operators.
	 */
	public void onClick(View view) {
		if ((null != mDealWithListener) && (null != view.getTag())) {
			Operators operators = (Operators) view.getTag();
			mDealWithListener.onOperate(operators);
		}
	}

	// 业务流转
	public void setStatusDetails(List<SellCarStatusDetails> statusDetailsList) {
		// A non-empty list shows the arrow and replaces the status popup each time. Null or empty
		// input leaves the previous popup and arrow as they were.
		if (null != statusDetailsList && !statusDetailsList.isEmpty()) {
			mStatusArrows.setVisibility(View.VISIBLE);
			statusPopuWindow = new CustomStatusListPopuWindow(getContext(), statusDetailsList);
		}
	}

	// 操作列表
	public void setOperators(List<Operators> pop_operators,
			List<Operators> operatorList) {
		// A non-empty popup list shows the operate area. The menu popup is built only on the first
		// such call, so later calls with a different list keep the first menu's items. Null or
		// empty input hides the area but keeps any popup already built.
		if (null != pop_operators && !pop_operators.isEmpty()) {
			mOperateLl.setVisibility(View.VISIBLE);
			// 构建列表按钮
			if (null == menuPopuWindow) {
				menuPopuWindow = new CustomOperateMenuPopuWindow(getContext(), pop_operators, mOperateLl);
				menuLv = menuPopuWindow.getMenuLV();
				menuLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Dismisses the menu first, then forwards the adapter's item for that row
						// if a listener is set and the item is not null.
						menuPopuWindow.dismiss();
						Operators operators = (Operators) parent
								.getItemAtPosition(position);
						if ((null != mDealWithListener) && (null != operators)) {
							mDealWithListener.onOperate(operators);
						}
					}
				});
			}
		} else {
			mOperateLl.setVisibility(View.GONE);
		}
		// 显示按钮
		if (null != operatorList && !operatorList.isEmpty()) {
			// For example, 5 operators fill all 3 buttons and 2 operators fill only the first two;
			// the rest stay as they were.
			int count = Math.min(operatorList.size(), buttonGroup.size());
			for (int i = 0; i < count; i++) {
				Button button = buttonGroup.get(i);
				button.setVisibility(View.VISIBLE);
				Operators operators = operatorList.get(i);
				// A disabled value of 1 disables the button, and nothing here re-enables it, so a
				// disable carries over into later calls.
				if (1 == operators.getDisabled()) {
					button.setEnabled(false);
				}
				button.setTag(operators);
				button.setText(operators.getText());
				// The last filled button gets zero margins. With count 2, button index 1 loses its
				// margins. The cast assumes the parent is a LinearLayout.
				if (i == count - 1) {
					LinearLayout.LayoutParams params = (LayoutParams) button
							.getLayoutParams();
					params.setMargins(0, 0, 0, 0);
					button.setLayoutParams(params);
				}
			}
		}
	}

	public interface IDealWithActionClickListener {
		/** 点击菜单对应的按钮 */
		public void onOperate(Operators operator);
	}

	public interface IBusinessActionClickListener {
		/** 立即处理 */
		public void onPass();

		/** 忽略 */
		public void onReject();
	}

	/**
	 * Image options used by setTags: memory and disk caching, EXACTLY scaling, and RGB_565
	 * bitmaps, which use two bytes per pixel and have no alpha.
	 */
	private void initOptions() {
		mOption = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

}
