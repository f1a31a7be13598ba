/*
 * Hosts a pull-to-refresh web view whose page can drive the native navigation bar. onCreate loads
 * a URL taken from the activity params. After each page finishes, a JavaScript function is
 * injected and called. It collects the page's meta tags into one pipe-joined string and reports it
 * through the page's __APP__ bridge under the method name "getMeta", which onJsInvoked hands to
 * getMetas. getMetas applies the config field, then builds bar items and title on the UI thread,
 * storing each item's onclick script so a later tap runs that script instead of the default
 * action. A custom chrome client also shows the title and native dialogs for alert and confirm.
 */
package cn._273.framework.webkit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;

import cn._273.framework.Config;
import cn._273.framework.input.InputManager;
import cn._273.framework.util.ObjectConvertor;
import cn._273.framework.util.RecordMap;
import cn._273.framework.widget.BarButtonItem;
import cn._273.framework.widget.DataStatus;
import cn._273.framework.widget.OnStatusChangeListener;
import cn._273.framework.widget.PullWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebActivity
        extends cn._273.framework.app.Activity
        implements WebView.WebViewListener, OnStatusChangeListener<WebView>{
    /**
     * Name of the injected function; onPageFinished calls it with true or false depending on
     * mShowsWebTitle.
     */
    private static final String mJsMethodGetMetas = "__CY_getMetas";
    /**
     * Gathers meta tags. One named "view-config" fills config, and a name containing "-bar-item"
     * after its first character stores content under its prefix, so "left_ext-bar-item" sets
     * left_ext. With t set and no center meta, center becomes "title=" plus the document title.
     * The result is always six fields in the order config|left|left_ext|center|right|right_ext.
     */
    private static final String mJsDefineGetMetas =
            "function __CY_getMetas(t){" +
                    "var ms=document.head.getElementsByTagName('meta');" +
                    "var a={left:'',left_ext:'',right:'',right_ext:'',center:'',config:''};" +
                    "for(var i=0;i<ms.length;i++) {" +
                    "var m=ms[i];" +
                    "var n=m.name;" +
                    "var c=m.content;" +
                    "if(n=='view-config'){" +
                    "a.config=c;" +
                    "}else{" +
                    "var j=n.indexOf('-bar-item');" +
                    "if(j>0){" +
                    "a[n.substring(0,j)]=c;" +
                    "}" +
                    "}}" +
                    "if(t)" +
                    "if(a.center=='')" +
                    "a.center='title='+document.title;" +
                    "var s=a.config+'|'+a.left+'|'+a.left_ext+'|'+a.center+'|'+a.right+'|'+a.right_ext;" +
                    "__APP__.invoke('getMeta', s);" +
                    "}";
    private PullWebView mPullWebView;
    private WebView mWebView;
    /**
     * Shared by both dialogs: reset to false before showing, set true by a button, so the dismiss
     * listener only cancels the JsResult when no button answered it.
     */
    private Boolean mConfirmed = false;

    /**
     * Read both by the chrome client when a title arrives and as the t argument of the injected
     * script.
     */
    private boolean mShowsWebTitle = true;

    /**
     * Item view to onclick script, filled by parseMeta and cleared at the start of every getMetas
     * so scripts from a previous page never stay attached.
     */
    private HashMap<View, String> mLeftScripts = new HashMap<View, String>();
    private HashMap<View, String> mRightScripts = new HashMap<View, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The pull view is the whole content view; the WebView is taken from it and must be
        // assigned before any getWebView call below.
        mPullWebView = new PullWebView(this, null);
        mPullWebView.setOnStatusChangeListener(this);
        setContentView(mPullWebView);

        mWebView = mPullWebView.getContentView();

        setNavigationBarHidden(false);
        setTitle("");

        // Keeps the soft keyboard from opening when the activity starts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        getWebView().setWebViewListener(this);
        getWebView().setOwnerActivity(this.getClass().getSimpleName());

        DefaultWebChromeClient client = new DefaultWebChromeClient();
        getWebView().setWebChromeClient(client);

        // The url param is URL-decoded once as UTF-8 when non-empty, e.g. "%2Fpath%3Fa%3D1"
        // becomes "/path?a=1". If decoding throws, the undecoded value is still loaded.
        RecordMap params = getParams_2();
        if (params != null) {
            String url = (String) params.get("url");
            if (url != null) {
                try {
                    if (!TextUtils.isEmpty(url)) {
                        url = URLDecoder.decode(url, "utf-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                getWebView().loadUrl(url);
            }
        }
    }

    public void loadJS(String jsStr) {
        getWebView().loadJs(jsStr);
    }

    @Override
    public void onRightItem() {
        // empty implementation
    }

    /**
     * Only "getMeta" is handled; every other bridge method is ignored here.
     */
    @Override
    public void onJsInvoked(String method, String params) {
        if (method.equals("getMeta")){
            getMetas(params);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        Log.d("WebView onPageStarted", System.currentTimeMillis()+"");
    }

    /**
     * The definition must be injected before the call, or the call would find no function. Both
     * are re-injected on every finished page, so each page's metas are read afresh.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        view.loadJs(mJsDefineGetMetas);
        view.loadJs(mJsMethodGetMetas+"("+(mShowsWebTitle?"true":"false")+")");
        Log.d("WebView onPageFinished", System.currentTimeMillis()+"");
    }

    @Override
    public void onStatusChange(WebView cls, DataStatus status) {
        // empty implementation
    }

    /**
     * Returns null for every URL.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(String url) {
        return null;
    }

    /**
     * Hook for subclasses, run on the UI thread after getMetas has relaid out the navigation bar.
     */
    public void onPageParsed(WebView view, String url) {

    }

    /**
     * Slot 0 first hides the soft keyboard. A stored page script replaces the default handling;
     * without one, the superclass handles the click.
     */
    @Override
    protected void onLeftItemClick(View v, int position) {
        if (position == 0) {
            InputManager.sharedManager().hideInput(this);
        }
        String js = mLeftScripts.get(v);
        if (!TextUtils.isEmpty(js)) {
            getWebView().loadJs(js);
        } else {
            super.onLeftItemClick(v, position);
        }
    }

    @Override
    protected void onRightItemClick(View v, int position) {
        String js = mRightScripts.get(v);
        if (!TextUtils.isEmpty(js)) {
            getWebView().loadJs(js);
        } else {
            super.onRightItemClick(v, position);
        }
    }

    /**
     * The superclass handling always runs; a reload follows only when the global config flag is
     * set.
     */
    @Override
    protected void onTitleItemClick(View v) {
        super.onTitleItemClick(v);

        if (Config.getInstance().clickWebTitleToReload) {
            getWebView().reload();
        }

    }

    /**
     * A report with every field empty is "|||||", five characters, so anything of length five or
     * less carries no data and is dropped before any state is cleared.
     */
    private void getMetas(String params){
        if (TextUtils.isEmpty(params) || params.length() <= 5)
            return;

        mLeftScripts.clear();
        mRightScripts.clear();

        // resetNavigationBar, every parseMeta runnable and the final relayout are all posted
        // through runOnUiThread in that order, so items are built on a freshly reset bar and laid
        // out last.
        if (needResetNav()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetNavigationBar();
                }
            });
        }

        // split drops trailing empty strings, so the array can be shorter than six; the loop below
        // is bounded by its length rather than assuming six fields.
        String[] paramsArr = params.split("\\|");

        String config = paramsArr[0];

        // The config field is parsed as comma-separated key=value pairs, e.g. "refreshable=false",
        // and each pair goes to initConfig.
        RecordMap configMap = new RecordMap(config, ",", "=");
        Iterator<Map.Entry<String, Object>> it = configMap.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String, Object> entry = it.next();
            initConfig(entry.getKey(), (String)entry.getValue());
        }

        // Field i maps to parseMeta index i-1, so left is 0 and right_ext is 4. Empty fields are
        // skipped and their slots keep whatever the reset left.
        for(int i=1; i < paramsArr.length; i++){
            if (!TextUtils.isEmpty(paramsArr[i])) {
                parseMeta(paramsArr[i], i - 1);
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                relayoutNavigationBar();
                onPageParsed(getWebView(), getWebView().getUrl());
            }
        });
    }

    /**
     * Only the "refreshable" key has an effect; the converted flag is applied to the pull view on
     * the UI thread.
     */
    private void initConfig(String key, String value){
        if(key.equals("refreshable")){
            final boolean refreshable = ObjectConvertor.booleanValue(value);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getPullWebView().setRefreshEnabled(refreshable);
                }
            });



        }
    }

    /**
     * Parses one field such as "title=Save,onclick=save(),background=url(img/s.png)" into title,
     * click script and background. A missing title becomes an empty string.
     */
    private void parseMeta(final String content, final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecordMap map = new RecordMap(content, ",", "=");
                if (map == null || map.size() == 0)
                    return;
                String title = (String) map.get("title");
                String click = (String) map.get("onclick");
                String bg = (String) map.get("background");
                if (title == null) {
                    title = "";
                }
                // A whole-string url(...) is unwrapped, so "url(img/s.png)" becomes "img/s.png".
                // Other values are used as given and later resolved against the page through
                // getAbsoluteUrl.
                if (bg != null) {
                    Pattern p = Pattern.compile("url\\((.+)\\)");
                    Matcher m = p.matcher(bg);
                    if (m.matches()) {
                        bg = m.group(1);
                    }
                }
                // Each bar case reuses the item already in its slot or adds one. Case 0 never
                // applies a background; the other bar cases apply one only when non-empty.
                switch (index) {
                    case 0: // left_item
                    {
                        BarButtonItem item = getLeftBarItem(0);
                        if (item == null) {
                            item = addLeftBarItem();
                        }
                        item.setText(title);
                        if (!TextUtils.isEmpty(click)) {
                            mLeftScripts.put(item, click);
                        }
                    }
                    break;
                    case 1: // left_ext_item
                    {
                        BarButtonItem item = getLeftBarItem(1);
                        if (item == null) {
                            item = addLeftBarItem();
                        }
                        item.setText(title);
                        if (!TextUtils.isEmpty(click)) {
                            mLeftScripts.put(item, click);
                        }
                        if (!TextUtils.isEmpty(bg)) {
                            item.setBackground(getWebView().getAbsoluteUrl(bg));
                        }
                    }
                    break;
                    case 2: // title_item
                        // An empty title leaves the current title, which may already have been set
                        // by onReceivedTitle.
                        if (!TextUtils.isEmpty(title)) {
                            setTitle(title);
                        }
                        break;
                    case 3: // right_item
                    {
                        BarButtonItem item = getRightBarItem(0);
                        if (item == null) {
                            item = addRightBarItem();
                        }
                        item.setText(title);
                        if (!TextUtils.isEmpty(click)) {
                            mRightScripts.put(item, click);
                        }
                        if (!TextUtils.isEmpty(bg)) {
                            item.setBackground(getWebView().getAbsoluteUrl(bg));
                        }
                    }
                    break;
                    case 4: // right_ext_item
                    {
                        BarButtonItem item = getRightBarItem(1);
                        if (item == null) {
                            item = addRightBarItem();
                        }
                        item.setText(title);
                        if (!TextUtils.isEmpty(click)) {
                            mRightScripts.put(item, click);
                        }
                        if (!TextUtils.isEmpty(bg)) {
                            item.setBackground(getWebView().getAbsoluteUrl(bg));
                        }
                    }
                    break;
                }
            }
        });

    }

    protected boolean isShowsWebTitle() {
        return mShowsWebTitle;
    }

    protected void setShowsWebTitle(boolean show) {
        mShowsWebTitle = show;
    }

    public PullWebView getPullWebView() {
        return mPullWebView;
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Subclasses return false to keep their own bar items instead of clearing them before each
     * page's metas are applied.
     */
    protected boolean needResetNav() {
        return true;
    }

    /**
     * Walks back through the web history before leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private class DefaultWebChromeClient
            extends WebChromeClient {

        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (mShowsWebTitle) {
                setTitle(title);
            }
        }

        @Override
        public boolean onJsConfirm(android.webkit.WebView view, String url, String message, final JsResult result) {
            boolean handled = false;
            final Context context = view.getContext();
            final AlertDialog.Builder dlg = new AlertDialog.Builder(context);
            dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mConfirmed = true;
                    result.confirm();
                }
            });

            dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mConfirmed = true;
                    result.cancel();
                }
            });

            dlg.setMessage(message);

            AlertDialog alert = dlg.create();
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (!mConfirmed){
                        result.cancel();
                    }
                }
            });

            mConfirmed = false;

            alert.show();

            handled = true;

            return handled;
        }

        @Override
        public boolean onJsAlert(android.webkit.WebView view, String url, String message, final JsResult result) {
            boolean handled = false;
            final Context context = view.getContext();
            if (context != null) {
                final AlertDialog.Builder dlg = new AlertDialog.Builder(context);
                dlg.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mConfirmed = true;
                        result.confirm();
                    }
                });

                dlg.setMessage(message);

                AlertDialog alert = dlg.create();
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (!mConfirmed) {
                            result.cancel();
                        }
                    }
                });

                mConfirmed = false;

                alert.show();

                handled = true;
            }

            return handled;
        }
    }
}
