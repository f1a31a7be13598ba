/*
 * A vertical index bar drawn beside a ListView. It paints one label per section, jumps the list to
 * a section when touched, and, while the list scrolls, shows the first letter of the top item in a
 * popup added to the window. setListView links the bar to a list whose adapter must be a
 * SectionIndexer. It then posts the popup's window registration, and sets mReady there, so
 * onScroll starts updating only after the popup is in the window. removeDialogView takes the popup
 * out of the window again.
 */
package com.zendalin.widget;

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
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zendalin.activity.R;

import java.util.List;

@SuppressLint({"ResourceAsColor", "DefaultLocale"})
public class SearchBar extends View implements AbsListView.OnScrollListener {

    // Labels drawn from top to bottom; touches map to indexes into this array, and a hot label in
    // slot 0 is drawn left of the letter column.
    private String[] section = {"热门", "A", "B", "C", "D", "F", "G", "H", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
            "X", "Y", "Z",};
    private SectionIndexer mIndexer;// 显示者
    // Set inside the posted runnable; from then on onScroll may use items and mDialogText.
    private boolean mReady;
    private int width;
    private int height;
    // Height of one label row in pixels: the measured height divided by the number of sections.
    private int indexHeight;
    private int curSetion;
    public boolean isUseDialog = true;
    // Lets the first onScroll after setup hide the popup it may just have shown.
    public boolean isFirst = true;
    Handler mHandler = new Handler();
    private WindowManager mWindowManager;
    private TextView mDialogText;
    private boolean mShowing = false;
    private List<String> items;
    private ListView mList;
    // Uppercased first letter of the top visible item from the last onScroll; MIN_VALUE until
    // then.
    private char mPrevLetter = Character.MIN_VALUE;
    private Paint textPaint;
    private int sectionLength;

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not passed on, and the text is white at 22 pixels whatever the screen
        // density.
        super(context, attrs, 0);
        sectionLength = section.length;
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(22);

    }

    public void setSection(String[] section) {
        this.section = section;
        this.sectionLength = this.section.length;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(getResources().getColor(R.color.tanl2));
        // The first label sits at a sixth of the width, and the rest are drawn from width / 2 - 5,
        // near the centre. Row i's baseline is indexHeight * (i + 1), the bottom edge of that row.
        int left = getWidth() / 6;
        int start = 0;
        if (section[0].equals("热门")) {
            start = 1;
            canvas.drawText(section[0], left, indexHeight * 1, textPaint);
        }

        for (int i = start; i < section.length; i++) {

            canvas.drawText(section[i], width / 2 - 5, indexHeight * (i + 1), textPaint);

        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getMeasuredHeight();
        width = getMeasuredWidth();
        // Integer division: a 500 pixel bar with 25 labels gives 20 pixel rows, and any remainder
        // is left blank at the bottom.
        indexHeight = height / section.length;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every touch is consumed. Down and move both map the touch Y to a section and scroll the
        // list so that section's first position is at the top. The list is left alone if
        // setListView never accepted an adapter.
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
            case MotionEvent.ACTION_MOVE:
                float y1 = event.getY();
                curSetion = getIndex(y1);
                if (mIndexer != null) {
                    int position = mIndexer.getPositionForSection(curSetion);
                    mList.setSelectionFromTop(position, 0);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                removeWindow();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scrolling stops, the popup is hidden and the section is recomputed from the last
        // letter seen.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            removeWindow();
            refreshPosition(mPrevLetter);
            invalidate();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Runs only after setup has finished and while the top position falls inside items. Each
        // item must be non-empty, since its first character is read.
        if (mReady && firstVisibleItem < items.size()) {

            char firstLetter = items.get(firstVisibleItem).toUpperCase()
                    .charAt(0);

            // The popup appears only when the letter changes, it is not already showing and popup
            // use is on.
            if (!mShowing && firstLetter != mPrevLetter && isUseDialog) {
                showWindow();
            }
            if (isFirst) {
                isFirst = false;
                removeWindow();
            }
            // The text is updated even while the popup is hidden, so it is current when next
            // shown.
            mDialogText.setText((Character.valueOf(firstLetter)).toString());
            mPrevLetter = firstLetter;
            refreshPosition(firstLetter);
            invalidate();
        }
    }

    public void removeWindow() {
        if (mShowing && mDialogText != null) {
            mShowing = false;
            mDialogText.setVisibility(View.GONE);
        }
    }

    private void showWindow() {
        if (!mShowing) {
            mShowing = true;
            mDialogText.setVisibility(View.VISIBLE);
        }
    }

    private int getIndex(float y) {
        for (int i = 1; i < sectionLength; i++) {
            // Row i covers heights strictly between indexHeight * i and indexHeight * (i + 1).
            // With 20 pixel rows, y 45 gives 2. Y 15, exact boundaries such as 40, negative y and
            // y past the last row all give 0.
            if (y > indexHeight * i && y < indexHeight * (i + 1)) {
                return i;
            }
        }
        return 0;
    }

    private void refreshPosition(char c) {
        // pos counts the entries from index 1 that did not match, and a match sets curSetion to
        // that count minus one. With the default labels, 'B' misses at 'A' (pos 1) and matches
        // next, giving 0. With no match, curSetion keeps its old value.
        int pos = 0;

        for (int i = 1; i < sectionLength; i++) {
            if (c == section[i].toUpperCase().charAt(0)) {
                curSetion = pos - 1;
            } else {
                pos++;
            }

        }

    }

    public void setListView(Context context, ListView list, List<String> items) {
        Adapter adapter = list.getAdapter();
        // Returns without linking anything if the adapter is not a SectionIndexer, leaving mReady
        // false so onScroll stays idle; the adapter must be set on the list before this call.
        if (!(adapter instanceof SectionIndexer)) {
            return;
        }
        mIndexer = (SectionIndexer) adapter;
        mList = list;
        this.items = items;
        mList.setOnScrollListener(this);
        mWindowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and kept hidden until the top letter changes.
        mDialogText = (TextView) li.inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.GONE);
        // Window registration is posted to the bar's handler rather than done here. The popup is
        // not focusable and not touchable, so it does not take input from the list.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);
                mWindowManager.addView(mDialogText, lp);
            }
        });
    }

    public void setIsUseDialog(boolean isUseDialog) {
        this.isUseDialog = isUseDialog;
        // Also hides a popup that is currently shown.
        removeWindow();
    }

    public void removeDialogView() {
        // Call only after the runnable posted by setListView has added the view to the window.
        if(mDialogText!=null) {
            mWindowManager.removeView(mDialogText);
        }
    }
}
