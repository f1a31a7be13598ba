/*
 * Hides a search toolbar when a PullDownView list scrolls toward later items and shows it again
 * when the list scrolls back, moving the toolbar and the list together with 300 ms translate
 * animations. All state for one toolbar and list pair lives in an AnimationItem, which the caller
 * fills with the toolbar, list and gap view and passes to initAnimation. initAnimation measures
 * the toolbar, sizes the gap view to it, and installs scroll and touch listeners on the list. The
 * scroll listener calls translateTitle, and the touch listener limits switching to once per touch
 * gesture. A layout listener hands the list's height to the toolbar once.
 */
package com.zendalin.widget;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.zendalin.widget.search.MySearchToolBar;

/**
 * 车型选择列表 特效
 *
 */
public class SearchToolBarAnimation {


    /**
     * Mutable state shared by the listeners for one toolbar and list; the caller must set
     * mSearchToolBar, mDataListView and mGapView before initAnimation.
     */
    public static class AnimationItem {
        /**
         * List height read on the first layout pass and handed to the toolbar.
         */
        public int translateHeight;

        // begin for moving title when scroll car styles list.
        public boolean mTouchDown = false;
        /**
         * True after a direction change was seen during the current touch; it blocks further
         * switches until the finger lifts.
         */
        public boolean mSwitched = false;
        /**
         * First visible position from the previous onScroll, used to find the scroll direction.
         */
        public int mLatestFirstVisibleItem = 0;
        public View mGapView = null;
        /**
         * Natural toolbar height in pixels; zero means it has not been measured yet.
         */
        public int searchToolbarHeight = 0;
        public PullDownView mDataListView = null;
        public MySearchToolBar mSearchToolBar = null;

        // end for moving title when scroll car styles list.
        public static AnimationItem getInstance() {
            // Returns a new item on every call, not a shared one.
            return new AnimationItem();
        }
    }

    /**
     * Direction codes; in this class they only mark that a direction change happened.
     */
    public interface ISlideTabHostListener {
        public static final int SLIDE_UP = 1;
        public static final int SLIDE_DOWN = 2;

        public abstract void slide(int direction);
    }


    /**
     * translate title bar when slide car styles list up or down. use
     * TranslateAnimation.
     * @param animationItem
     */
    private void translateTitle(final AnimationItem animationItem){

        // While the height is still unknown, the toolbar is measured with unspecified specs, which
        // gives its natural height.
        if (animationItem.searchToolbarHeight < 1) {
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            animationItem.mSearchToolBar.measure(w, h);
            animationItem.searchToolbarHeight = animationItem.mSearchToolBar.getMeasuredHeight();
        }
        final int searchToolbarHeightTemp = animationItem.searchToolbarHeight;
        Animation animation = animationItem.mSearchToolBar.getAnimation();
        // Does nothing while an animation is attached to the toolbar, so a second scroll cannot
        // start a new pair over a running one; translate1's end listener clears it.
        if (animation == null) {
            final int visibility = animationItem.mSearchToolBar.getVisibility();

            TranslateAnimation translate1;
            TranslateAnimation translate2;

            // Hiding: the gap collapses to 0 at once, so the list jumps up by the toolbar height,
            // and translate2 starts the list that many pixels lower and slides it to 0 to hide the
            // jump. For example, with a 120 pixel toolbar, the toolbar slides from 0 to -120 while
            // the list slides from +120 to 0.
            if (visibility == View.VISIBLE) {
                LinearLayout.LayoutParams gapViewParams = new LinearLayout.LayoutParams(1, 0);
                animationItem.mGapView.setLayoutParams(gapViewParams);
                translate1 = new TranslateAnimation(0.0f, 0.0f, 0.0f,
                        -animationItem.searchToolbarHeight);
                translate2 = new TranslateAnimation(0.0f, 0.0f,
                        animationItem.searchToolbarHeight, 0.0f);
            } else {
                // Showing: the toolbar becomes visible and slides down from -height to 0 while the
                // list slides from 0 to +height; the gap is widened only when the toolbar
                // animation ends.
                animationItem.mSearchToolBar.setVisibility(View.VISIBLE);
                translate1 = new TranslateAnimation(0.0f, 0.0f, 0.0f
                        - animationItem.searchToolbarHeight, 0.0f);
                translate2 = new TranslateAnimation(0.0f, 0.0f, 0.0f,
                        animationItem.searchToolbarHeight);
            }

            translate1.setDuration(300);
            translate2.setDuration(300);
            translate1.setInterpolator(new AccelerateDecelerateInterpolator());
            translate2.setInterpolator(new AccelerateDecelerateInterpolator());

            translate1.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Replaces the held offsets with real layout. Hiding leaves the gap at 0 and
                    // makes the toolbar GONE; showing sets the gap to the toolbar height. Clearing
                    // the animation afterwards lets translateTitle run again.
                    if (visibility == View.VISIBLE) {
                        LinearLayout.LayoutParams gapViewParams = new LinearLayout.LayoutParams(1, 0);
                        animationItem.mGapView.setLayoutParams(gapViewParams);
                        animationItem.mSearchToolBar.setVisibility(View.GONE);
                    } else {
                        LinearLayout.LayoutParams gapViewParams = new LinearLayout.LayoutParams(1, searchToolbarHeightTemp);
                        animationItem.mGapView.setLayoutParams(gapViewParams);
                        animationItem.mSearchToolBar.setVisibility(View.VISIBLE);
                    }
                    animationItem.mSearchToolBar.clearAnimation();
                }
            });

            translate2.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removes the list's held offset; from then on, the gap view's height
                    // positions the list.
                    animationItem.mDataListView.clearAnimation();
                }
            });

            // Clears any leftover held offsets so both animations start from their layout
            // positions.
            animationItem.mSearchToolBar.clearAnimation();
            animationItem.mDataListView.clearAnimation();

            // Fill-after keeps each view at its end offset until that offset is cleared.
            translate1.setFillEnabled(true);
            translate2.setFillEnabled(true);
            translate1.setFillAfter(true);
            translate2.setFillAfter(true);

            animationItem.mSearchToolBar.startAnimation(translate1);
            animationItem.mDataListView.startAnimation(translate2);

        }
    }

    /**
     * 获取车型选择搜索框高度
     */
    private void getSearchToolbarHeight(AnimationItem animationItem){
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        animationItem.mSearchToolBar.measure(w, h);
        animationItem.searchToolbarHeight = animationItem.mSearchToolBar.getMeasuredHeight();
    }

    public void initAnimation(final AnimationItem animationItem) {
        // getTransHeight only registers a listener, so translateHeight is filled in later, on the
        // next layout pass.
        getSearchToolbarHeight(animationItem);
        getTransHeight(animationItem);
        // The gap starts at the toolbar height, matching a visible toolbar; a zero measurement
        // leaves the gap's size as inflated.
        if(animationItem.searchToolbarHeight!=0) {
            LinearLayout.LayoutParams gapViewParams = new LinearLayout.LayoutParams(1, animationItem.searchToolbarHeight);
            animationItem.mGapView.setLayoutParams(gapViewParams);
        }
        // PullDownView forwards this scroll listener and the touch listener below to its inner
        // list.
        animationItem.mDataListView.setOnScrollListener(new ScrollOverListView.OnMyScorllListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                int currentFirstVisibleItem = view.getFirstVisiblePosition();
                Log.d("liwt", "onScroll currentFirstVisibleItem:" + currentFirstVisibleItem + " mLatestFirstVisibleItem:" + animationItem.mLatestFirstVisibleItem);
                Log.i("liwt", "onScroll mTouchDown:" + animationItem.mTouchDown + " mSwitched:" + animationItem.mSwitched);

                // A direction change is acted on when no finger is down (for example, a fling
                // after lifting) or when the current touch has not yet switched. A rise in first
                // position hides a visible toolbar, and a fall shows a hidden one; going from
                // position 4 to 5 with the toolbar visible hides it.
                if (!animationItem.mTouchDown || !animationItem.mSwitched) {
                    int type = 0;
                    if (currentFirstVisibleItem > animationItem.mLatestFirstVisibleItem) {
                        type = ISlideTabHostListener.SLIDE_DOWN; // down
                        if (animationItem.mSearchToolBar.getVisibility() == View.VISIBLE) {
                            translateTitle(animationItem);
                        }
                    } else if (currentFirstVisibleItem < animationItem.mLatestFirstVisibleItem) {
                        type = ISlideTabHostListener.SLIDE_UP; // up
                        if (animationItem.mSearchToolBar.getVisibility() == View.GONE) {
                            translateTitle(animationItem);
                        }
                    }

                    // Any direction change during a touch sets mSwitched, even if the toolbar was
                    // already in the matching state.
                    if (type > 0 && animationItem.mTouchDown) {
                        animationItem.mSwitched = true;
                    }

                }

                // Updated on every callback, including blocked ones, so the direction is always
                // measured against the last position seen.
                animationItem.mLatestFirstVisibleItem = currentFirstVisibleItem;

            }
        });

        animationItem.mDataListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("liwt", "touch action" + event.getAction());
                // Returning false leaves the event to the list's own handling. Up, outside and
                // cancel all end the gesture and reset both flags.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        animationItem.mTouchDown = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_CANCEL:
                        animationItem.mTouchDown = false;
                        animationItem.mSwitched = false;
                        break;
                }
                return false;
            }
        });

    }

    private void getTransHeight(final AnimationItem animationItem) {

        ViewTreeObserver vto2 = animationItem.mDataListView.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The listener removes itself on the first layout callback, so the height is read
                // once; a zero height at that moment is neither passed on nor retried.
                animationItem.mDataListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                animationItem.translateHeight = animationItem.mDataListView.getHeight();
                if(animationItem.translateHeight!=0)    animationItem.mSearchToolBar.setTranslateHeight(animationItem.translateHeight);
            }
        });
    }
}
