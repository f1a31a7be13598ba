/*
 * Hides the search toolbar when the list scrolls forward and brings it back when it scrolls back,
 * sliding the toolbar and the list together. AnimationItem carries the state shared by the
 * listeners: the views, the measured toolbar height, the last first-visible position and two touch
 * flags. initAnimation is called once the item's view fields are set. It measures the toolbar,
 * sizes the gap view to that height, reads the list height after the first layout, and installs
 * the scroll and touch listeners. The scroll listener compares first-visible positions and calls
 * translateTitle, which runs paired 300 ms translations and, when they end, swaps the gap height
 * and the toolbar visibility.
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

public class NewSearchToolBarAnimation {

	public interface ISlideTabHostListener {
		/**
		 * Direction codes for one scroll step: SLIDE_DOWN when the first visible position rises
		 * and SLIDE_UP when it falls; the scroll listener uses 0 for no change.
		 */
		static final int SLIDE_UP = 1;
		static final int SLIDE_DOWN = 2;
		void slide(int type);
	}
	
	public static class AnimationItem {
		/**
		 * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL by the touch listener.
		 */
		public boolean mTouchDown = false;
		/**
		 * Set once a direction change is seen while a finger is down. While both flags are true,
		 * the scroll listener skips toggling, so one drag toggles the toolbar at most once.
		 */
		public boolean mSwitched = false;
		public int mLatestFirstVisibleItem = 0;
		public int translateHeight;
		/**
		 * Spacer above the list, kept at the toolbar height while the toolbar shows and at 0 while
		 * it is gone, so the list's laid-out position matches the toolbar state.
		 */
		public View mGapView = null;
		/**
		 * A value of 0 or less makes translateTitle measure the toolbar again.
		 */
		public int searchToolbarHeight = 0;
		public NewPullDownView mDataListView = null;
		public MySearchToolBar mSearchToolBar = null;
		
		/**
		 * Returns a new instance on every call; the caller fills the view fields before passing it
		 * to initAnimation.
		 */
		public static AnimationItem getInstance() {
			return new AnimationItem();
		}
	}
	
	/**
	 * Toggles the toolbar. Example with height 120 while hiding: the gap collapses to 0 at once,
	 * and the list animates from +120 to 0, so it starts where it was drawn and glides up while
	 * the toolbar slides from 0 to -120.
	 */
	private void translateTitle(final AnimationItem animationItem) {
		
		if(animationItem.searchToolbarHeight < 1) {
			// UNSPECIFIED specs give the toolbar's natural height without needing a laid-out
			// parent.
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			animationItem.mSearchToolBar.measure(w, h);
			animationItem.searchToolbarHeight = animationItem.mSearchToolBar.getMeasuredHeight();
		}
		
		final int searchToolbarHeightTemp = animationItem.searchToolbarHeight;
		// An animation still attached to the toolbar means a toggle is in progress, so the call
		// does nothing; onAnimationEnd clears it to allow the next toggle.
		Animation  an = animationItem.mSearchToolBar.getAnimation();
		  if(an == null) {
				// Captured before the show branch makes the toolbar VISIBLE, so onAnimationEnd
				// still knows which way this toggle went.
				final int visibility = animationItem.mSearchToolBar.getVisibility();
				TranslateAnimation topTranslate1;
				TranslateAnimation listViewTranslate1;
				if(visibility == View.VISIBLE) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, 0);
					animationItem.mGapView.setLayoutParams(lp);
					topTranslate1 = new TranslateAnimation(0, 0, 0, -animationItem.searchToolbarHeight);
					listViewTranslate1 = new TranslateAnimation(0, 0, animationItem.searchToolbarHeight, 0);
				} else {
					// For showing, the toolbar must be visible for its slide to be drawn; the list
					// is translated down by the height, and at the end the gap grows to match so
					// the layout lands where the animation stopped.
					animationItem.mSearchToolBar.setVisibility(View.VISIBLE);
					topTranslate1 = new TranslateAnimation(0, 0, 0 - animationItem.searchToolbarHeight, 0);
					listViewTranslate1 = new TranslateAnimation(0, 0, 0, animationItem.searchToolbarHeight);
				}
				
				topTranslate1.setDuration(300);
				listViewTranslate1.setDuration(300);
			
				topTranslate1.setInterpolator(new AccelerateDecelerateInterpolator());
				listViewTranslate1.setInterpolator(new AccelerateDecelerateInterpolator());
				topTranslate1.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {

					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {

					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						if(visibility == View.VISIBLE) {
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, 0);
							animationItem.mGapView.setLayoutParams(lp);
							animationItem.mSearchToolBar.setVisibility(View.GONE);
						} else {
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, searchToolbarHeightTemp);
							animationItem.mGapView.setLayoutParams(lp);
							animationItem.mSearchToolBar.setVisibility(View.VISIBLE);
						}
						// Clearing the fill-after animation is what makes getAnimation return null
						// again for the next toggle.
						animationItem.mSearchToolBar.clearAnimation();
					}
				});
				listViewTranslate1.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {

					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {

					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						animationItem.mDataListView.clearAnimation();
					}
				});
				animationItem.mSearchToolBar.clearAnimation();
				animationItem.mDataListView.clearAnimation();
				// Fill-after holds each view at its end offset until its listener clears the
				// animation and the new layout takes over.
				topTranslate1.setFillEnabled(true);
				listViewTranslate1.setFillEnabled(true);
				topTranslate1.setFillAfter(true);
				listViewTranslate1.setFillAfter(true);
				animationItem.mSearchToolBar.startAnimation(topTranslate1);
				animationItem.mDataListView.startAnimation(listViewTranslate1);
				
		  }
	}
	
	private void getSearchToolbarHeight(AnimationItem animationItem) {
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		animationItem.mSearchToolBar.measure(w, h);
		animationItem.searchToolbarHeight = animationItem.mSearchToolBar.getMeasuredHeight();
	}
	
	/**
	 * If the measure gives 0, the gap keeps its current size.
	 */
	public void initAnimation(final AnimationItem animationItem) {
		getSearchToolbarHeight(animationItem);
		getTransHeight(animationItem);
		if (animationItem.searchToolbarHeight != 0) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, animationItem.searchToolbarHeight);
			animationItem.mGapView.setLayoutParams(lp);
		}
		
	    animationItem.mDataListView.setOnScrollListener(new MyDataListView.OnMyScorllListener() {
	    	
	    	@Override
	    	public void onScrollStateChanged(AbsListView view,
					int scrollState) {
	    		
	    	}
	    	
	    	@Override
	    	public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
	    		// Reads the position from the view rather than the firstVisibleItem argument. A
	    		// rise hides a visible toolbar, and a fall shows a gone one.
	    		int currentFirstVisibleItem = view.getFirstVisiblePosition();
	    		Log.d("NewSearchToolBar", "onScroll currentFirstVisibleItem:" + currentFirstVisibleItem 
	    				+ " mLatestFirstVisibleItem:" + animationItem.mLatestFirstVisibleItem);
	    		Log.i("NewSearchToolBar", "onScroll mTouchDown:" + animationItem.mTouchDown 
	    				+ " mSwitched:" + animationItem.mSwitched);
				// Skipped only while a finger is down and this drag has already toggled; during a
				// fling after ACTION_UP, every position change can toggle.
				if(!animationItem.mTouchDown || !animationItem.mSwitched) {
					int type = 0;
					if(currentFirstVisibleItem > animationItem.mLatestFirstVisibleItem) {
						type = ISlideTabHostListener.SLIDE_DOWN;
						if(animationItem.mSearchToolBar.getVisibility() == View.VISIBLE) {
							translateTitle(animationItem);
						}
					} else if(currentFirstVisibleItem < animationItem.mLatestFirstVisibleItem) {
						type = ISlideTabHostListener.SLIDE_UP;
						if(animationItem.mSearchToolBar.getVisibility() == View.GONE) {
							translateTitle(animationItem);
						}
					}
					// Any detected direction marks the drag as switched, even when the toolbar was
					// already in the target state and nothing animated.
					if(type > 0) {
						if(animationItem.mTouchDown) {
							animationItem.mSwitched = true;
						}
					}
					
				}
				// Updated on every call, including skipped ones, so direction is measured against
				// the previous event.
				animationItem.mLatestFirstVisibleItem = currentFirstVisibleItem;
	    	}
		});
		
		// 当手指抬起时，清除触摸状态
	    animationItem.mDataListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						animationItem.mTouchDown = true;
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						animationItem.mTouchDown = false;
						animationItem.mSwitched = false;
						break;
				}
				// Returning false lets the list still handle the touch and scroll.
				return false;
			}
		});
	}
	
	/**
	 * The list height is read after layout, because getHeight returns 0 before the list is laid
	 * out; only a nonzero height is passed on to the toolbar.
	 */
	private void getTransHeight(final AnimationItem animationItem) {
		// 注册监听
		ViewTreeObserver vto2 = animationItem.mDataListView.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// 移除监听
				animationItem.mDataListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				animationItem.translateHeight = animationItem.mDataListView.getHeight();
				
				if(animationItem.translateHeight != 0) {
					animationItem.mSearchToolBar.setTranslateHeight(animationItem.translateHeight);
				}
		}
	});
	}
	
}
