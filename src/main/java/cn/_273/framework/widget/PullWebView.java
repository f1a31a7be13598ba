/*
 * Wraps a WebView with a loading view stacked above it in a FrameLayout. The WebView reports load
 * status to this class, which posts it to the UI thread, updates the loading view with the
 * WebView's error code and message, and then forwards the status to an optional outside listener.
 * Touches are watched but never consumed: a downward drag that starts and ends with the page at
 * the top calls WebView.refresh unless a load is already running. The loading view class comes
 * from the framework adapter when it can be built through a Context constructor, otherwise a plain
 * DataStatusView is used.
 */
package cn._273.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn._273.framework.Framework;
import cn._273.framework.content.res.DisplayUtils;
import cn._273.framework.webkit.WebView;

/**
 * 可下拉刷新的网页容器：内含 WebView，并以加载视图（DataStatusView）显示网页的加载状态
 */
public class PullWebView extends FrameLayout implements OnStatusChangeListener<WebView> {
    private final WebView mWebView;
    private DataStatusView mLoadingView = null;
    private OnStatusChangeListener<WebView> mListener = null;
    private boolean mRefreshEnabled = true;
    private float mDownY = -1;

    public PullWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new WebView(context);
        mWebView.setOnStatusChangeListener(this);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        try {
            // Needs a public constructor taking only a Context; any exception along the way, such
            // as a null adapter or a missing constructor, falls back to the plain DataStatusView.
            setLoadingView(Framework.getAdapter().getStatusViewClass().getConstructor(Context.class).newInstance(context));
        } catch (Exception e) {
            setLoadingView(new DataStatusView(context));
        }
    }

    public WebView getContentView() {
        return mWebView;
    }

    public void setOnStatusChangeListener(OnStatusChangeListener<WebView> listener) {
        mListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        mRefreshEnabled = enabled;
    }

    public boolean isRefreshEnabled() {
        return mRefreshEnabled;
    }

    /** 以布局（根视图为 DataStatusView）作为加载视图 */
    public void setLoadingView(int layoutResId) {
        // The parent is given so the root's layout attributes resolve, but not attached because
        // setLoadingView adds it; the cast throws if the layout's root is not a DataStatusView.
        setLoadingView((DataStatusView) LayoutInflater.from(getContext()).inflate(layoutResId, this, false));
    }

    public void setLoadingView(DataStatusView view) {
        // Removing the old view first leaves one loading view as a child; the new one starts GONE
        // and is added after the WebView, so it draws above it.
        if (mLoadingView != null) removeView(mLoadingView);
        mLoadingView = view;
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void reload() {
        mWebView.reload();
    }

    @Override
    public void onStatusChange(final WebView view, final DataStatus status) {
        // 超时检测在后台线程回调
        post(new Runnable() {
            public void run() {
                if (mLoadingView != null) {
                    mLoadingView.setStatus(status, mWebView.getErrorCode(), mWebView.getErrorMessage());
                }
                if (mListener != null) mListener.onStatusChange(view, status);
            }
        });
    }

    /**
     * 网页在顶端时下拉超过 60dp 后松开，刷新网页
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mRefreshEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The start point is recorded only when the page is scrolled to the top; -1
                    // marks a gesture that cannot refresh.
                    mDownY = mWebView.getScrollY() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_UP:
                    // All four conditions must hold at release: a valid start, page still at the
                    // top, travel beyond DisplayUtils.px(60), and no load in progress; for
                    // example, down at y=100 and up at y=250 is 150 of travel.
                    if (mDownY >= 0 && mWebView.getScrollY() == 0 && ev.getY() - mDownY > DisplayUtils.px(60)
                            && !mWebView.getDataStatus().isLoading()) {
                        mWebView.refresh();
                    }
                    mDownY = -1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mDownY = -1;
                    break;
            }
        }
        // The event is always passed on, so the WebView still scrolls and receives clicks
        // normally; the pull check only observes.
        return super.dispatchTouchEvent(ev);
    }
}
