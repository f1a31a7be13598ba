/*
 * Holds the look of the navigation bar and content area in one lazily created instance. Fields
 * start with the values given here, with the bar hidden and no height set. getInstance hands the
 * new instance once to the adapter's initAppearance before returning it. After that the getters
 * only read the fields, so anything the adapter wants to change must be done during that first
 * call.
 */
package cn._273.framework;

/**
 * 界面外观：导航栏与内容区的背景、高度等。应用页面自带标题栏，导航栏默认隐藏。
 */
public class Appearance {
    private static Appearance sInstance = null;

    private int mContentBackgroundResource = 0;
    private int mContentBackgroundColor = 0;
    private int mNavBackgroundResource = R.drawable.framework_nav_background;
    private int mNavBackgroundColor = 0;
    private int mNavBackButtonResource = R.drawable.framework_nav_back;
    private float mNavHeight = 0;
    private boolean mNavHidden = true;
    private boolean mNavBackButtonShowsTitle = false;

    /**
     * Synchronized so two threads cannot each create an instance and run initAppearance twice.
     */
    public static synchronized Appearance getInstance() {
        if (sInstance == null) {
            sInstance = new Appearance();
            Framework.getAdapter().initAppearance(sInstance);
        }
        return sInstance;
    }

    public int getContentBackgroundResource() {
        return mContentBackgroundResource;
    }

    public int getContentBackgroundColor() {
        return mContentBackgroundColor;
    }

    public int getNavBackgroundResource() {
        return mNavBackgroundResource;
    }

    public int getNavBackgroundColor() {
        return mNavBackgroundColor;
    }

    public int getNavBackButtonResource() {
        return mNavBackButtonResource;
    }

    /** 导航栏高度，dp；0 表示默认 */
    public float getNavHeight() {
        return mNavHeight;
    }

    public boolean isNavHidden() {
        return mNavHidden;
    }

    public boolean isNavBackButtonShowsTitle() {
        return mNavBackButtonShowsTitle;
    }
}
