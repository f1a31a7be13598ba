/*
 * A vertical LinearLayout that wraps a ScrollOverListView with a footer row and turns the list's
 * touch and bottom-reached callbacks into refresh and load-more requests for an
 * OnPullDownListener. The view registers itself as the list's scroll-over and more listener. A
 * finger lift while the list's canRefleash flag is set calls onRefresh, and the list's onMore
 * callback calls onMore. Three flags (refreshing, loading more, searching) keep these operations
 * apart: a new one starts only while all three are false, so the caller must call RefreshComplete,
 * searchComplete, onMoreComplete or clearWorkState after each request finishes. The footer methods
 * switch the footer between its loading, no-more-data, custom-text and empty looks.
 */
package com.zendalin.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendalin.activity.R;

/**
 * <h2>下拉列表</h2>
 */
@SuppressLint("HandlerLeak")
public class PullDownView extends LinearLayout implements ScrollOverListView.OnScrollOverListener, ScrollOverListView.OnMoreListener {
    private static final String TAG = "listview";
    private static final int START_PULL_DEVIATION = 50;    // 触发pull的最小偏移量，用于判断用户操作是否为Fling
    /**
     * Message codes handled by mUIHandler; notifyDidMore posts WHAT_DID_MORE.
     */
    private static final int WHAT_DID_REFRESH = 3;
    private static final int WHAT_DID_MORE = 5;

    public Context context;
    private ScrollOverListView mListView;                // 下拉列表
    private float mMotionDownLastY;                        // 手指按下时的Y坐标
    private boolean mIsPullUpDone;                            // 判断滑屏对否完成
    private OnPullDownListener mOnPullDownListener;        // 下拉监听器

    private TextView mFooterTextView;                    // 下部View的Text
    private TextView mFooterEmptyTextView;                    // 下部View的Text
    private RelativeLayout mFooterView;                    // 下部View
    private ProgressBar mFooterLoadingView;                // 下部View的progressBar
    /**
     * Gate checked in onMotionUp before a pull-to-refresh fires; separate from
     * mListView.candoRefresh, which setHideHeader and setShowHeader change.
     */
    public boolean candoRefresh = true;

    /**
     * Operation flags read by isCanBeDone. setRefreshState sets both isRefreshing and isSearching,
     * so a programmatic refresh also counts as a search until RefreshComplete clears both.
     */
    private boolean isRefreshing = false;
    private boolean isOnMoreing = false;
    private boolean isSearching = false;
    public Activity activity;

    /**
     * A Handler built without a Looper argument binds to the looper of the thread that constructs
     * the view. notifyDidMore can therefore be called from a worker thread, and the list's
     * isGetingMore flag is still cleared on the constructing thread.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DID_REFRESH:
                    mListView.onRefreshComplete();
                    break;
                case WHAT_DID_MORE:
                    mListView.isGetingMore = false;
                    break;
            }
        }
    };

    /**
     * Builds the list and footer before storing context; the init method uses its parameter, so
     * this order works, but setListDividerDrawable needs the field to be set.
     */
    public PullDownView(Context context) {
        super(context);
        initHeaderViewAndFooterViewAndListView(context);
        this.context = context;
    }

    public PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initHeaderViewAndFooterViewAndListView(context);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Removes the list's header and also clears mListView.candoRefresh, the same as setHideHeader.
     */
    public void reomveHead() {
        mListView.reomveHead();
        setHideHeader();
    }

    public void setHideHeader() {
        mListView.candoRefresh = false;
    }

    public void setShowHeader() {
        mListView.candoRefresh = true;
    }

    // 判断是否允许地步获取更多
    public boolean isGetMoreEnable() {
        return mListView.useOnMore;
    }

    // 设置是否允许底部获取更多
    public boolean setGetMoreEnable(boolean isEnable) {
        mListView.useOnMore = isEnable;
        return isEnable;
    }

    // 显示颇多更多
    public void setCanGetMore() {
        // Re-enables load-more on the list and gives the footer its loading look: visible, with
        // loading text and the spinner. Unlike setFootName, it leaves mFooterEmptyTextView as it
        // was.
        mListView.useOnMore = true;
        mFooterView.setVisibility(View.VISIBLE);
        mFooterTextView.setText("努力加载中...");
        mFooterLoadingView.setVisibility(View.VISIBLE);
        mFooterView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public boolean isMoreShowing() {
        // Only VISIBLE counts; an INVISIBLE footer reports false, just like GONE.
        return mFooterView.getVisibility() == View.VISIBLE ? true : false;
    }

    /**
     * 下部View隐藏
     */
    public void setNotGetMore() {
        // Only hides the footer; useOnMore is left unchanged.
        mFooterView.setVisibility(View.GONE);
    }

    public void setFootName(String title) {
        // Shows the given text without the spinner or the empty message; useOnMore is not touched.
        mFooterTextView.setText(title);
        mFooterTextView.setVisibility(View.VISIBLE);
        mFooterLoadingView.setVisibility(View.GONE);
        mFooterEmptyTextView.setVisibility(View.GONE);
        mFooterView.setVisibility(View.VISIBLE);
        mFooterView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 下部View显示没有更多数据
     */
    public void setNoMoreData() {
        // Clears useOnMore so the list flag agrees with the end-of-data text shown below.
        mListView.useOnMore = false;
        mFooterView.setVisibility(View.VISIBLE);
        mFooterTextView.setText("没有更多数据了！");
        mFooterTextView.setVisibility(View.VISIBLE);
        mFooterLoadingView.setVisibility(View.GONE);
        mFooterEmptyTextView.setVisibility(View.GONE);
        mFooterView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    // 显示空白试图
    public void showEmptyView() {
        mListView.useOnMore = false;
        mFooterView.setVisibility(View.VISIBLE);
        mFooterTextView.setText("没有更多数据了！");
        mFooterTextView.setVisibility(View.GONE);
        mFooterLoadingView.setVisibility(View.GONE);
        mFooterEmptyTextView.setVisibility(View.VISIBLE);
        // The footer is sized to the list's current height so the empty message fills the list
        // area. getHeight returns 0 before the list has been laid out, which would give the footer
        // no height.
        mFooterView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, mListView.getHeight()));
    }

    // 隐藏空白试图
    public void hideEmptyView() {
        // Restores only the footer's normal height and hides the empty text. The footer stays
        // visible and useOnMore stays false, so call setCanGetMore to resume loading more.
        mFooterEmptyTextView.setVisibility(View.GONE);
        mFooterView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void notifyDidMore() {
        // Posts instead of setting the flag directly, so the change runs on the handler's thread.
        mUIHandler.sendEmptyMessage( WHAT_DID_MORE);
    }

    public void setOnMoreState() {
        // Marks loading-more as running without calling the listener, so refresh and more requests
        // are refused until onMoreComplete.
        isOnMoreing = true;
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    public boolean isOnMoreing() {
        return isOnMoreing;
    }

    public boolean isSearching() {
        return isSearching;
    }

    public void clearWorkState() {
        // Ends at most one operation, checked in the order more, refresh, search. Because
        // RefreshComplete clears both the refresh and search flags, one call fully clears a
        // refresh started by setRefreshState.
        if (isOnMoreing) {
            onMoreComplete();
        } else if (isRefreshing) {
            RefreshComplete();
        } else if (isSearching) {
            searchComplete();
        }
    }

    public void RefreshComplete() {
        mListView.onRefreshComplete();
        isRefreshing = false;
        isSearching = false;
    }

    public void searchComplete() {
        // Clears only isSearching; an isRefreshing set by onMotionUp stays set.
        isSearching = false;
        mListView.onRefreshComplete();
    }

    public void onMoreComplete() {
        isOnMoreing = false;
    }

    public boolean setRefreshState() {
        // Returns false without changing anything while another operation runs. On success it only
        // shows the list's refreshing state and sets the flags; it does not call onRefresh, so the
        // caller starts the load itself.
        if (isCanBeDone()) {
            mListView.showRefreshingState();
            isRefreshing = true;
            isSearching = true;
            return true;
        } else
            return false;
    }

    private boolean isCanBeDone() {
        Log.v(TAG, "isSearching:" + isSearching);
        Log.v(TAG, "isOnMoreing:" + isOnMoreing);
        Log.v(TAG, "isRefreshing:" + isRefreshing);
        // True only when no refresh, search or load-more is in progress; each flag is logged under
        // the listview tag first.
        return !isSearching && !isOnMoreing && !isRefreshing;
    }

    public boolean showSearchingState() {
        // Like setRefreshState, but sets only isSearching, so searchComplete alone releases it.
        if (isCanBeDone()) {
            mListView.showRefreshingState();
            isSearching = true;
            return true;
        } else
            return false;
    }

    // 设置滑动监听器
    public void setOnPullDownListener(OnPullDownListener listener) {
        mOnPullDownListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mListView.setOnItemLongClickListener(listener);
    }

    public int getHeaderViewsCount() {
        return mListView.getHeaderViewsCount();
    }

    public void setSelection(int position) {
        mListView.setSelection(position);
    }

    public int getLastVisiblePosition() {
        return mListView.getLastVisiblePosition();
    }

    public Object getLastVisiblePositionItem() {
        Object item = null;
        // Any exception from the lookup is printed and null is returned, so null can mean either a
        // failed lookup or a null item.
        try {
            item = mListView.getItemAtPosition(getLastVisiblePosition());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return item;
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public ScrollOverListView getListView() {
        return mListView;
    }

    /**
     * 初始化滑动列表、底部视图
     */
    private void initHeaderViewAndFooterViewAndListView(Context context) {
        setOrientation(VERTICAL);
        mListView = new ScrollOverListView(context);
        // The divider is read from a colour resource as a drawable, and its height from the shared
        // dimension. A transparent cache colour hint and no fading edge keep the list's background
        // visible while scrolling.
        Drawable divider = context.getResources().getDrawable(R.color.list_diveder);
        mListView.setDivider(divider);
        mListView.setDividerHeight(context.getResources().getDimensionPixelSize(R.dimen.divider_height));
        mListView.setOnScrollOverListener(this);
        // transparent cache color hint
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setFastScrollEnabled(true);
        mListView.setOnMoreListener(this);
        mListView.setFadingEdgeLength(0);
        addView(mListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Inflated with a null parent, so the layout root's layout attributes are not applied. The
        // footer methods change the visibility and size of the RelativeLayout found inside, while
        // the list holds the whole inflated view as its footer.
        View footerView = LayoutInflater.from(context).inflate(R.layout.custom_list_footer, null);
        mFooterView = (RelativeLayout) footerView.findViewById(R.id.footer_rl);
        mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
        mFooterEmptyTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_empty_text);
        mFooterLoadingView = (ProgressBar) mFooterView.findViewById(R.id.pulldown_footer_loading);
        mListView.addFooterView(footerView);
        // A no-op default listener lets onMotionUp and onMore call the listener before
        // setOnPullDownListener has been used.
        mOnPullDownListener = new OnPullDownListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onMore() {
            }
        };
    }

    @Override
    public boolean onListViewTopAndPullDown(int delta) {
        return true;
    }

    @Override
    public boolean onListViewBottomAndPullUp(int delta) {
        return false;
    }

    @Override
    public boolean onMotionDown(MotionEvent ev) {
        // Resets the pull-done flag for the new gesture and records the raw screen Y of the touch,
        // so onMotionMove can measure from it.
        mIsPullUpDone = false;
        mMotionDownLastY = ev.getRawY();
        return false;
    }

    @Override
    public boolean onMotionMove(MotionEvent ev, int delta) {
        // Once mIsPullUpDone is true, the move is reported as handled; onMotionDown resets it at
        // the start of each gesture.
        if (mIsPullUpDone) {
            return true;
        }
        // Distance in raw screen pixels from the down point; for example, down at 300 and now at
        // 330 gives 30, which is below START_PULL_DEVIATION.
        int absMotionY = (int) Math.abs(ev.getRawY() - mMotionDownLastY);
        if (absMotionY < START_PULL_DEVIATION) {
        }
        return false;
    }

    public interface OnPullDownListener {
        /**
         * 刷新
         */
        void onRefresh();

        /**
         * 获取
         */
        void onMore();
    }

    @Override
    public boolean onMotionUp(MotionEvent ev) {
        // Refresh fires on finger lift only if this view allows refresh, nothing else is running
        // and the list has set canRefleash. Clearing canRefleash and setting isRefreshing before
        // calling the listener means a later lift fires again only after the list sets the flag
        // and RefreshComplete runs.
        if (candoRefresh && isCanBeDone() && mListView.canRefleash) {
            mListView.canRefleash = false;
            isRefreshing = true;
            mOnPullDownListener.onRefresh();
        }
        return false;
    }

    public void setListDividerDrawable(Drawable divider) {
        mListView.setDivider(divider);
        // Reads the divider height through the context field, which both constructors set.
        mListView.setDividerHeight(context.getResources().getDimensionPixelSize(R.dimen.divider_height));
    }

    @Override
    public void onMore() {
        // Called by the list as its more listener. It is ignored while any operation runs;
        // otherwise it marks loading-more before calling the listener, so repeat calls are refused
        // until onMoreComplete.
        if (isCanBeDone()) {
            isOnMoreing = true;
            mOnPullDownListener.onMore();
        }
    }

    public void setOnScrollListener(ScrollOverListView.OnMyScorllListener l) {
        mListView.setOnMyScrollListener(l);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Attaches the touch listener to the inner list rather than to this layout, so the
        // listener sees the list's touch events.
        mListView.setOnTouchListener(l);
    }
}
