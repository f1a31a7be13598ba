/*
 * Activity base that wraps each content view in a RelativeLayout topped by a NavigationBar, unless
 * the bar is hidden per activity or by the shared Appearance. setContentView records the content,
 * applies Appearance backgrounds and passes it to addNavigationBar, which builds the bar lazily
 * through initNavigationBar. Lifecycle and start calls are reported to ActivityUtils, which also
 * handles push and the back item's pop. Bar clicks are routed to the overridable onLeftItemClick,
 * onRightItemClick and onTitleItemClick.
 */
package cn._273.framework.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import cn._273.framework.widget.NavigationBar;

public class NavigationActivity extends android.app.Activity
{
    private NavigationBar mNavigationBar = null;
    /**
     * Three states: -1 follows Appearance.isNavHidden, 1 forces the bar hidden, 0 forces it shown.
     */
    private byte mNavigationBarHidden = -1;
    /**
     * The unwrapped view last given to setContentView, kept so setNavigationBarHidden(false) can
     * wrap it again.
     */
    private View mContentView = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Seeds the framework context only when none is set yet.
        if (cn._273.framework.Framework.getContext() == null)
            cn._273.framework.Framework.setContext(getBaseContext());

        cn._273.framework.app.ActivityUtils.onCreate(this);
    }

    public void startActivityForResult(android.content.Intent intent, int requestCode) {
        // Super runs first, then ActivityUtils is told of the intent; both overloads do this.
        super.startActivityForResult(intent, requestCode);
        cn._273.framework.app.ActivityUtils.onStartIntent(intent);
    }

    public void startActivityForResult(android.content.Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        cn._273.framework.app.ActivityUtils.onStartIntent(intent);
    }

    protected void onStart() {
        if (this.mNavigationBar != null) {
            this.mNavigationBar.requestLayout();
        }
        super.onStart();
    }

    public void finish() {
        // Also called from onDestroy, so ActivityUtils.onDestroy can run twice for an activity
        // that calls finish and is then destroyed.
        cn._273.framework.app.ActivityUtils.onDestroy(this);
        super.finish();
    }

    protected void onDestroy() {
        cn._273.framework.app.ActivityUtils.onDestroy(this);
        super.onDestroy();
    }

    public void setContentView(View view)
    {
        this.mContentView = view;

        cn._273.framework.Appearance appearance = cn._273.framework.Appearance.getInstance();
        int bg = appearance.getContentBackgroundResource();
        // Zero means unset for both values; when both are set, the color call runs last and
        // replaces the resource background.
        if (bg != 0) {
            view.setBackgroundResource(bg);
        }
        bg = appearance.getContentBackgroundColor();
        if (bg != 0) {
            view.setBackgroundColor(bg);
        }
        view = addNavigationBar(view);
        super.setContentView(view);
    }

    public void setContentView(int layoutResID) {
        // This sets the layout on the window before the inflated copy is wrapped and set again, so
        // the window already has content when initNavigationBar requests FEATURE_NO_TITLE.
        super.setContentView(layoutResID);
        View contentView = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(contentView);
    }

    protected View getContentView() {
        return this.mContentView;
    }

    public void setTitle(CharSequence title) {
        if (this.mNavigationBar != null) {
            this.mNavigationBar.setTitle(title);
        }
        super.setTitle(title);
    }

    public void setTitle(int titleId) {
        if (this.mNavigationBar != null) {
            this.mNavigationBar.setTitle(titleId);
        }
        super.setTitle(titleId);
    }

    protected void push(Class<? extends android.app.Activity> aClass)
    {
        push(aClass, null);
    }

    protected void push(Class<? extends android.app.Activity> aClass, cn._273.framework.util.RecordMap params) {
        push(aClass, params, 0);
    }

    protected void push(Class<? extends android.app.Activity> aClass, cn._273.framework.util.RecordMap params, int requestCode)
    {
        // A null class is ignored; the shorter overloads pass null params and request code 0.
        if (aClass != null)
            cn._273.framework.app.ActivityUtils.push(this, aClass, params, requestCode);
    }

    protected cn._273.framework.widget.BarButtonItem addLeftBarItem()
    {
        // These bar helpers need mNavigationBar to exist, meaning content was set while the bar
        // was not hidden; otherwise they throw NullPointerException.
        return this.mNavigationBar.addLeftItem();
    }

    protected cn._273.framework.widget.BarButtonItem insertLeftBarItem(int position) {
        return this.mNavigationBar.insertLeftItem(position);
    }

    protected cn._273.framework.widget.BarButtonItem getLeftBarItem(int position) {
        return this.mNavigationBar.getLeftItem(position);
    }

    protected cn._273.framework.widget.BarButtonItem addRightBarItem() {
        return this.mNavigationBar.addRightItem();
    }

    protected cn._273.framework.widget.BarButtonItem insertRightBarItem(int position) {
        return this.mNavigationBar.insertRightItem(position);
    }

    protected cn._273.framework.widget.BarButtonItem getRightBarItem(int position) {
        return this.mNavigationBar.getRightItem(position);
    }

    protected void resetNavigationBar() {
        this.mNavigationBar.reset();
    }

    protected void relayoutNavigationBar() {
        this.mNavigationBar.relayout();
    }

    protected View addNavigationBar(View content) {
        if (!isNavigationBarHidden()) {
            if (this.mNavigationBar == null) {
                initNavigationBar();
            }
            RelativeLayout rootView = new RelativeLayout(this);
            float heightDp = cn._273.framework.Appearance.getInstance().getNavHeight();
            // A zero height from Appearance falls back to 44 dp, which DisplayUtils.px converts
            // for the layout.
            if (heightDp == 0.0F) heightDp = 44;
            rootView.addView(this.mNavigationBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, cn._273.framework.content.res.DisplayUtils.px(heightDp)));

            ViewGroup parent = (ViewGroup)content.getParent();
            if (parent != null) {
                // A view can have only one parent; when re-wrapping from
                // setNavigationBarHidden(false), the content still sits in the window, so it must
                // be detached before addView.
                parent.removeView(content);
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.BELOW, android.R.id.title);
            rootView.addView(content, lp);
            content = rootView;
        }
        return content;
    }

    private void initNavigationBar() {
        try {
            // This call throws once content has been set, which happens when the bar is built late
            // from setNavigationBarHidden(false); the exception is ignored.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        catch (Exception e) {}

        this.mNavigationBar = new NavigationBar(this);
        this.mNavigationBar.setTitle(getTitle());

        this.mNavigationBar.setOnBarClickListener(new cn._273.framework.widget.NavigationBar.OnBarClickListener()
        {
            public void onLeftClick(View v, int position) {
                NavigationActivity.this.onLeftItemClick(v, position);
            }

            public void onRightClick(View v, int position) {
                NavigationActivity.this.onRightItemClick(v, position);
            }

            public void onTitleClick(View v) {
                NavigationActivity.this.onTitleItemClick(v);
            }
        });
        cn._273.framework.Appearance appearance = cn._273.framework.Appearance.getInstance();
        int bg = appearance.getNavBackgroundResource();
        if (bg != 0) {
            this.mNavigationBar.setBackgroundResource(bg);
        }
        bg = appearance.getNavBackgroundColor();
        if (bg != 0) {
            this.mNavigationBar.setBackgroundColor(bg);
        }

        CharSequence leftTitle = "";
        // The back item shows the previous activity's title when Appearance asks for it, and empty
        // text otherwise.
        if (appearance.isNavBackButtonShowsTitle()) {
            android.content.Context activity = cn._273.framework.app.ActivityUtils.prevActivity();
            if (activity != null) {
                leftTitle = ((android.app.Activity)activity).getTitle();
            }
        }
        System.out.println("hiddenLeftView()" + hiddenLeftView());

        // Subclasses return true from hiddenLeftView to build the bar without the back item.
        if (!hiddenLeftView()) {
            cn._273.framework.widget.BarButtonItem item = this.mNavigationBar.addLeftItem();
            item.setText(leftTitle);
            item.setBackgroundResource(appearance.getNavBackButtonResource());
        }
        this.mNavigationBar.relayout();
    }

    protected void onLeftItemClick(View v, int position) {
        // Only position 0 pops; that is the back item from initNavigationBar unless hiddenLeftView
        // skipped it or an item was inserted ahead of it.
        if (position == 0)
            cn._273.framework.app.ActivityUtils.pop();
    }

    protected void onRightItemClick(View v, int position)
    {
    }

    protected void onTitleItemClick(View v)
    {
    }

    public boolean isNavigationBarHidden() {
        // Example: with the field at -1 and Appearance hiding bars, this returns true; after
        // setNavigationBarHidden(false) it returns false regardless of Appearance.
        return this.mNavigationBarHidden == -1 ? cn._273.framework.Appearance.getInstance().isNavHidden() : this.mNavigationBarHidden == 1;
    }

    public void setNavigationBarHidden(boolean navigationBarHidden) {
        this.mNavigationBarHidden = ((byte)(navigationBarHidden ? 1 : 0));
        // Hiding only sets the bar GONE; it stays in the layout and the content is not unwrapped.
        if (navigationBarHidden) {
            if (this.mNavigationBar != null)
                this.mNavigationBar.setVisibility(View.GONE);
        }
        else if (this.mNavigationBar != null) {
            this.mNavigationBar.setVisibility(View.VISIBLE);
        } else {
            // No bar yet: re-run setContentView on the stored view so addNavigationBar builds the
            // bar and wraps the view; without stored content nothing happens until content is set.
            View v = getContentView();
            if (v != null)
                setContentView(v);
        }
    }

    protected boolean hiddenLeftView()
    {
        return false;
    }
}
