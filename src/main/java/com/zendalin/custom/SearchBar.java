/*
 * Draws a vertical index strip beside a ListView and links the two both ways. Touching or dragging
 * the strip maps the finger's y to a section and scrolls the list through the adapter's
 * SectionIndexer. Scrolling the list shows the top item's first letter in a floating TextView
 * added through WindowManager. setListView must be called first: it wires the scroll listener and
 * adds the overlay one message later, and removeDialogView takes the overlay out again. onMeasure
 * derives the band height that onDraw and getIndex share.
 */
package com.zendalin.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zendalin.activity.R;

import java.util.List;

/**
 * 右侧搜索
 * 
 */
@SuppressLint("ResourceAsColor") public class SearchBar extends View implements AbsListView.OnScrollListener {

	// 所有的items(热门,A,B,C...)
	private String[] section = new String[]{"热门", "A", "B", "C", "D", "F", "G", "H", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	public boolean 	isUseDialog = true;
	public boolean 	isFirst = true;
	
	private int 		curSetion;
	private int 		width;
	private int 		height;
	private int 		indexHeight; 										// 每个item的高度
	
	
	private ListView 	mList;
	private SectionIndexer 	 mIndexer;
	private List<String> 		items;
	

	private TextView 	mDialogText;
	private WindowManager 		mWindowManager;
	Handler 			mHandler = new Handler();
	private boolean 	mShowing = false;
	private boolean 	mReady;
	/**
	 * Last first-letter seen in onScroll; a change in it is what makes a hidden overlay appear.
	 */
	private char 	mPrevLetter = 0;
	private int 		sectionLength = section.length;
	private Paint 	textPaint = new Paint(); // 画笔

	public SearchBar(Context context, AttributeSet attr, int defaultStyle) {
		super(context, attr, 0);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(22);
	}

	public SearchBar(Context context) {
		this(context, null);
	}

	public SearchBar(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}
	
	/**
	 * sectionLength follows the new array, but indexHeight is only recomputed in onMeasure.
	 */
	public void setSection(String[] section){
		this.section = section;
		sectionLength = this.section.length;
		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 设置侧边栏背景色
		canvas.drawColor(getResources().getColor(R.color.tanl2));
		// 绘制侧边栏字母
		int xcoor = getWidth()/6;
		
		// A first entry of 热门 is two characters wide, so it starts at a sixth of the width while
		// single letters sit near the centre.
		if(section[0].equals("热门")){
			canvas.drawText(section[0], xcoor, indexHeight*1, textPaint);
			for (int i = 1; i < section.length; i++) {
				canvas.drawText(section[i], width / 2 - 5, (i + 1) * indexHeight, textPaint);
			}
		}else{
			for (int i = 0; i < section.length; i++) {
				canvas.drawText(section[i], width / 2 - 5, (i + 1) * indexHeight, textPaint);
			}
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		height = getMeasuredHeight();
		width = getMeasuredWidth();
		// Each entry gets an equal band: a 500 px strip with 25 entries gives indexHeight 20, and
		// entry i has its baseline at (i + 1) * 20.
		indexHeight = height / section.length;
	}

	// 实现滑动
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			removeWindow();
			float y = event.getY();
			curSetion = getIndex(y);
			if (mIndexer != null) {
				int position = mIndexer.getPositionForSection(curSetion);
				mList.setSelectionFromTop(position, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			removeWindow();
			break;
		case MotionEvent.ACTION_MOVE:
			y = event.getY();
			curSetion = getIndex(y);
			if (mIndexer != null) {
				int position = mIndexer.getPositionForSection(curSetion);
				mList.setSelectionFromTop(position, 0);
			}
			invalidate();
			break;
		default:
			break;
		}
		// Returning true for every action keeps the move and up events of the gesture coming to
		// this view.
		return true;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			removeWindow();
			refreshPosition(mPrevLetter);
			invalidate();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// mReady stays false until the overlay is added, and firstVisibleItem must index into the
		// data list passed to setListView.
		if (mReady && firstVisibleItem < items.size()) {
			char firstLetter = items.get(firstVisibleItem).toUpperCase().charAt(0);
			if (!mShowing && firstLetter != mPrevLetter && isUseDialog) { // 如果显示由隐藏状态改变
				showWindow();
			}
			
			// The first callback after setup hides the overlay it may just have shown, so it does
			// not pop up before the user scrolls.
			if(isFirst){
				isFirst = false;
				removeWindow();
			}
			
			mDialogText.setText(Character.valueOf(firstLetter).toString());
			mPrevLetter = firstLetter;

			refreshPosition(firstLetter);
			invalidate();
		}
	}
	
	public void removeWindow(){
		if (mShowing && mDialogText != null){
			mShowing = false;
			mDialogText.setVisibility(View.GONE);
		}
	}

	private void showWindow(){
		if (!mShowing) {
			mShowing = true;
			mDialogText.setVisibility(View.VISIBLE);
		}
	}

	// 获得curSetion
	private int getIndex(float y) {
		// Finds the band whose range holds y: with indexHeight 20, y = 45 lies between 40 and 60
		// and gives 2, while any y below 20 gives 0, the first entry.
		for (int i = 1; i < sectionLength; i++) {
			if (y > indexHeight * i && y < (i + 1) * indexHeight) {
				return i;
			}
		}
		return 0;
	}

	private void refreshPosition(char letter) {
		int count = 0;
		// With the default sections, 'A' sets curSetion to -1 and 'B' sets it to 0; a letter found
		// nowhere leaves curSetion unchanged.
		for (int i = 1; i < sectionLength; i++) {
			if (letter == section[i].toUpperCase().charAt(0))
				curSetion = count - 1;
			else
				count = count + 1;
		}
		
	}

	public void setListView(Context context, ListView list, List<String> data) {
		Adapter adapter = list.getAdapter();
		// Nothing is wired unless the adapter is a SectionIndexer; touches then only redraw and
		// this view gets no scroll callbacks.
		if (adapter instanceof SectionIndexer) {

			mIndexer = (SectionIndexer) adapter;
			mList = list;
			items = data;
			mList.setOnScrollListener(this);
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			mDialogText = (TextView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.list_position, null);
			mDialogText.setVisibility(View.GONE);
			// Posted so the overlay is added after the current message finishes; the flags keep it
			// from taking focus or touches, so input still reaches the list.
			mHandler.post(new Runnable() {
						public void run() {
							mReady = true;
							LayoutParams lp = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT,
									LayoutParams.TYPE_APPLICATION,
									LayoutParams.FLAG_NOT_FOCUSABLE
											| LayoutParams.FLAG_NOT_TOUCHABLE,
									PixelFormat.TRANSLUCENT);
							mWindowManager.addView(mDialogText, lp);
						}
					});
		}
	}
	
	public void setIsUseDialog(boolean tag){
		this.isUseDialog = tag;
		removeWindow();
	}

	public void removeDialogView(){
		if (mDialogText != null){
			// The overlay stays in the window manager until this is called.
			mWindowManager.removeView(mDialogText);
		}
	}
}
