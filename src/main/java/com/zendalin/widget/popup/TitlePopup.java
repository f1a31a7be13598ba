/*
 * A drop-down list popup shown below an anchor view, with an arrow pointing at the anchor's
 * centre; it can show a waiting indicator instead of the list. Items live in mActionItems, which a
 * shared adapter renders as single-line text rows, highlighting the activated one. addAction and
 * cleanAction only mark the list dirty. The adapter is attached or notified in populateActions,
 * which show(View) runs when the list is dirty and the three-argument show runs whenever it
 * displays the list. Selecting a row dismisses the popup, activates that row and then notifies the
 * OnItemOnClickListener.
 */
package com.zendalin.widget.popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendalin.activity.R;

import java.util.ArrayList;

/**
 * 搜索弹出列表
 */
public class TitlePopup extends PopupWindow {

	private Context mContext;
	protected final int LIST_PADDING = 10;

	private Rect mRect = new Rect();
	private final int[] mLocation = new int[2];

	/**
	 * True after items are added or cleared and until populateActions next refreshes the adapter.
	 */
	private boolean mIsDirty;

	private LinearLayout mRootLyout = null;
	private ListView mListView = null;
	private ImageView mArrowIv = null;
	private LinearLayout mWaitingLl = null;

	private OnItemOnClickListener mItemOnClickListener;

	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	/**
	 * The adapter reads mActionItems on each call, so replacing that list in the three-argument
	 * show takes effect on the next notifyDataSetChanged.
	 */
	private BaseAdapter mDataListAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int padding = mContext.getResources().getDimensionPixelSize(
					R.dimen.poppup_item_padding);

			TextView textView;

			// New rows get their fixed styling once; recycled rows keep it and only receive the
			// per-item state applied below.
			if (convertView == null) {
				textView = new TextView(mContext);
				textView.setBackgroundResource(R.drawable.search_pop_list_item_bg);
				textView.setTextColor(mContext.getResources().getColor(
						R.color.black));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
				textView.setMinHeight(mContext.getResources()
						.getDimensionPixelSize(R.dimen.popup_item_min_height));
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setPadding(padding, 0, 0, 0);
				textView.setSingleLine(true);
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.search_pop_list_item_arrow_bg, 0);
			} else {
				textView = (TextView) convertView;
			}

			ActionItem item = mActionItems.get(position);

			// Background and right arrow are reset on every bind, so a recycled row that was
			// activated does not keep its selected look.
			if (item.isActivated()) {
				textView.setBackgroundResource(R.drawable.search_pop_item_bg_s);
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.search_pop_item_arrow_s, 0);
			} else {
				textView.setBackgroundResource(R.drawable.search_pop_list_item_bg);
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.search_pop_list_item_arrow_bg, 0);
			}

			textView.setText(item.mTitle);
			textView.setCompoundDrawablePadding(10);

			// A label drawable replaces all compound drawables, including the right arrow, and
			// places the label on the left.
			if (item.mDrawable != null) {// 如果有label
				textView.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable,
						null, null, null);
			}

			textView.setPadding(padding, 0, 0, 0);

			return textView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mActionItems.get(position);
		}

		@Override
		public int getCount() {
			return mActionItems.size();
		}
	};

	/**
	 * 设置当前选中的项
	 * 
	 * @param activatedIndex
	 */
	public void resetActivated(int activatedIndex) {
		// At most one index ends up activated; an index outside 0 to count-1, such as -1,
		// deactivates every item.
		int count = mActionItems.size();

		for (int i = 0; i < count; ++i) {
			if (activatedIndex == i) {
				mActionItems.get(i).setActivated(true);
			} else {
				mActionItems.get(i).setActivated(false);
			}
		}
	}

	/**
	 * 获取箭头的宽度
	 * 
	 * @return
	 */
	private int getArrowWidth() {
		// UNSPECIFIED specs make the arrow report its natural width even before the popup has been
		// laid out.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		mArrowIv.measure(w, h);
		return mArrowIv.getMeasuredWidth();
	}

	public TitlePopup(Context context) {
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public TitlePopup(Context context, int width, int height) {
		super(context);

		mContext = context;

		// Focusable and outside-touchable, together with the non-null background set below, let a
		// tap outside the window dismiss it.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		setWidth(width);
		setHeight(height);

		setBackgroundDrawable(new BitmapDrawable());
		setContentView(LayoutInflater.from(mContext).inflate(
				R.layout.title_popup, null));

		setAnimationStyle(android.R.anim.linear_interpolator);

		initUI();
	}

	private void initUI() {
		mRootLyout = (LinearLayout) getContentView().findViewById(
				R.id.root_layout);
		// A click on the root area around the list closes the popup.
		mRootLyout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mArrowIv = (ImageView) getContentView().findViewById(R.id.arrow_iv);
		mWaitingLl = (LinearLayout) getContentView().findViewById(
				R.id.waiting_ll);
		mListView = (ListView) getContentView().findViewById(R.id.title_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// The popup dismisses before the activation changes and before the listener runs;
				// index is the position in mActionItems.
				dismiss();
				resetActivated(index);

				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(mActionItems.get(index),
							index);
				}
			}
		});
	}

	/**
	 * Show the popup list window as a drop-down below the anchor view, with
	 * the arrow pointing at the anchor's horizontal center.
	 * 显示在区域所在，箭头指向区域
	 * 
	 * @param anchor
	 *            The view the popup is anchored to.
	 */
	public void show(View anchor) {
		mWaitingLl.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);

		anchor.getLocationOnScreen(mLocation);

		mRect.set(mLocation[0], mLocation[1], mLocation[0] + anchor.getWidth(),
				mLocation[1] + anchor.getHeight());

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// The margin centres the arrow on the anchor's horizontal centre: anchor x=100, width 80
		// and arrow width 20 give 100 + 40 - 10 = 130 from the layout's left edge.
		int margin = mLocation[0] + anchor.getWidth() / 2 - getArrowWidth() / 2;
		params.gravity = Gravity.LEFT;
		params.setMargins(margin, 0, 0, 0);
		mArrowIv.setLayoutParams(params);

		// Rows added or cleared since the last refresh reach the list only here.
		if (mIsDirty) {
			populateActions();
		}

		showAsDropDown(anchor);
	}

	public void show(View anchor, boolean isShowWatting,
			ArrayList<ActionItem> items) {
		anchor.getLocationOnScreen(mLocation);

		mRect.set(mLocation[0], mLocation[1], mLocation[0] + anchor.getWidth(),
				mLocation[1] + anchor.getHeight());

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		int margin = mLocation[0] + anchor.getWidth() / 2 - getArrowWidth() / 2;
		params.gravity = Gravity.LEFT;
		params.setMargins(margin, 0, 0, 0);
		mArrowIv.setLayoutParams(params);
		if (isShowWatting) {
			mWaitingLl.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mWaitingLl.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// A null list becomes an empty one, so the popup shows no rows instead of failing in
			// the adapter.
			if (items == null) {
				mActionItems = new ArrayList<ActionItem>();
			} else {
				// The caller's list is kept as is, so later addAction or cleanAction calls change
				// that same list.
				mActionItems = items;
			}
			populateActions();
		}

		// When the popup is already showing, only its contents and arrow update, so a waiting
		// state can be replaced by results in place.
		if (!isShowing()) {
			showAsDropDown(anchor);
		}
	}

	private void populateActions() {
		mIsDirty = false;

		// The adapter is set on the first population and only notified after that.
		if (mListView.getAdapter() == null) {
			mListView.setAdapter(mDataListAdapter);
		} else {
			mDataListAdapter.notifyDataSetChanged();
		}
	}

	public void addAction(ActionItem action) {
		// Null actions are ignored and do not mark the list dirty.
		if (action != null) {
			mActionItems.add(action);
			mIsDirty = true;
		}
	}

	/**
	 * 清除所有已加上的项
	 */
	public void cleanAction() {
		// Clearing a list that is already empty leaves the dirty flag unchanged.
		if (!mActionItems.isEmpty()) {
			mActionItems.clear();
			mIsDirty = true;
		}
	}

	/**
	 * 根据位置得到对应 Action Item
	 */
	public ActionItem getAction(int position) {
		// Out-of-range positions return null instead of throwing.
		if (position < 0 || position >= mActionItems.size())
			return null;
		return mActionItems.get(position);
	}

	public void setItemOnClickListener(
			OnItemOnClickListener onItemOnClickListener) {
		mItemOnClickListener = onItemOnClickListener;
	}

	public interface OnItemOnClickListener {
		public void onItemClick(ActionItem item, int position);
	}
}
