/*
 * Fragment that shows one web page chosen by its fragment tag. initData reads the stored passport,
 * appends it to one of three fixed page addresses and loads the result asynchronously in the bound
 * web view. initWidget hands that web view the host activity. In onDestroy the web view is hidden,
 * emptied, destroyed and dropped before the base teardown runs.
 */
package com.zendalin.improve.main.tabs;

import android.view.View;

import butterknife.Bind;

import com.zendalin.activity.R;
import com.zendalin.improve.base.fragments.BaseFragment;
import com.zendalin.improve.webkit.OWebView;
import com.zendalin.util.ConfigHelper;

public class BusinessFragment extends BaseFragment {
    @Bind (R.id.business_webview)
    OWebView mOWebView;
    private String baseUrl;
    private final String indexUrl = "https://app.service.example/MmIndex?_api_passport=";
    private final String toolUrl = "https://app.service.example/UserToolSelect?common_tool=1&_api_app=bc&_api_passport=";
    private final String deptUrl = "https://app.service.example/DeptDetail?_api_app=bc&_api_passport=";

    @Override protected int getLayoutId() {
        return R.layout.fragment_business_home;
    }

    @Override protected void initWidget(View root) {
        super.initWidget(root);
        mOWebView.setOwnerActivity(getActivity());
    }

    @Override protected void initData() {

        String passport = ConfigHelper.getInstance(mContext).loadKey("passport");

        // The tag is expected to be home, tool or dept; any other tag leaves baseUrl null, and a
        // null tag throws here.
        if (getTag().equals("home")) {
            baseUrl = indexUrl + passport;
        } else if (getTag().equals("tool")) {
            baseUrl = toolUrl + passport;
        } else if (getTag().equals("dept")) {
            baseUrl = deptUrl + passport;
        }

        mOWebView.addTag(getTag());
        // The completion callback is empty, so nothing runs after the page finishes loading.
        mOWebView.loadUrlAsync(baseUrl, new Runnable() {
            @Override public void run() {
            }
        });
    }

    @Override public void onDestroy() {
        recycleWebView();
        super.onDestroy();
    }

    /**
     * The null check and the final null assignment make a second call do nothing.
     */
    private void recycleWebView() {
        if (mOWebView != null) {
            mOWebView.setVisibility(View.GONE);
            mOWebView.removeAllViews();
            mOWebView.destroy();
            mOWebView = null;
        }
    }
}
