/*
 * Provides a title bar with two modes: a text mode showing back, title, search and notice
 * controls, and an input mode with a key field and a start-search button. onFinishInflate looks up
 * the child views and wires their handlers, so the layout must contain those ids and setters work
 * only after inflation. The search button switches to input mode, while the start button or Enter
 * returns to text mode and may report the typed key. All user actions go to one
 * ITitleOnClickListener, and each callback first checks that a listener is set.
 */
package com.zendalin.widget.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.util.Car273Util;

public class TitleForSearch extends FrameLayout {
    private RelativeLayout mTextMainLayout = null;
    private ImageButton mBackIb = null;
    private TextView mTitleTv = null;
    private Button mSearchBt = null;

    private Button mNoticeBt = null;
    private RelativeLayout mNoticeLayout = null;
    private TextView mNoticeTv = null;

    private LinearLayout mInputMainLayout = null;
    private EditText mKeyEt = null;
    private Button mStartSearchBt = null;

    /**
     * Stays null until one of the setOnTitleClickListener methods is called; until then clicks
     * only change visibility.
     */
    private ITitleOnClickListener mListener = null;

    public TitleForSearch(Context context) {
        super(context);
    }

    public TitleForSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every view field is assigned here, so calling setTitle, setKey or the notice methods before
     * inflation finishes fails on a null field.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTextMainLayout = (RelativeLayout) findViewById(R.id.title_for_search_text_layout);
        mBackIb = (ImageButton) findViewById(R.id.title_for_search_back_ib);
        mTitleTv = (TextView) findViewById(R.id.title_for_search_title_tv);
        mSearchBt = (Button) findViewById(R.id.title_for_search_search_bt);

        mNoticeBt = (Button) findViewById(R.id.title_for_notice_bt);
        mNoticeLayout = (RelativeLayout) findViewById(R.id.title_for_notice_layout);
        mNoticeTv = (TextView) findViewById(R.id.textView_notice_num);

        mInputMainLayout = (LinearLayout) findViewById(R.id.title_for_search_input_layout);
        mKeyEt = (EditText) findViewById(R.id.title_for_search_input_et);
        mStartSearchBt = (Button) findViewById(R.id.title_for_search_start_search_bt);

        setListener();
    }

    private void setListener() {
        mBackIb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBack();
                }
            }
        });

        // Switches to input mode and focuses the field before notifying the listener.
        mSearchBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTextMainLayout.setVisibility(View.GONE);
                mInputMainLayout.setVisibility(View.VISIBLE);
                mKeyEt.requestFocus();
                if (mListener != null) {
                    mListener.onReadySearch();
                }
            }
        });

        mKeyEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Keeps the start button's label in step with the field: blank or whitespace-only text
            // shows the cancel label, anything else shows the search label.
            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString().trim();
                if (TextUtils.isEmpty(key)) {
                    mStartSearchBt.setText(R.string.cancel);
                } else {
                    mStartSearchBt.setText(R.string.layout_mybuy_search);
                }
            }
        });
        mKeyEt.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Enter is consumed and forwarded as a click on the start button, so it goes
                // through the same search-or-cancel logic.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    result = true;
                    mStartSearchBt.performClick();

                }
                return result;
            }
        });
        mStartSearchBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The key is read before cancelSearch restores text mode and closes the keyboard.
                String key = mKeyEt.getText().toString().trim();
                cancelSearch();
                // onSearch fires when the trimmed key is non-empty, or when the button's label is
                // not the cancel text even though the key is blank.
                if ((!TextUtils.isEmpty(key) || !mStartSearchBt.getText().toString().trim().equals(getString(R.string.cancel))) && mListener != null) {
                    mListener.onSearch(key);
                }
            }
        });
    }

    private String getString(int strId) {
        return getContext().getString(strId);
    }

    public void setTitle(CharSequence title) {
        mTitleTv.setText(title);
    }

    public void setTitle(int resid) {
        mTitleTv.setText(getString(resid));
    }

    /**
     * Passing false only disables the button and leaves its current visibility; passing true shows
     * it and replaces its click handler each time.
     */
    public void setNoticeEnable(boolean enabled) {
        mNoticeBt.setEnabled(enabled);
        if (enabled) {
            mNoticeBt.setVisibility(View.VISIBLE);
            mNoticeLayout.setVisibility(View.VISIBLE);
            mNoticeBt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onNotice();
                    }
                }
            });
        }
    }

    /**
     * Any non-zero count, negative included, is shown through limitNumber; zero hides both the
     * count and the notice layout.
     */
    public void setNoticeNum(int num) {
        if (num != 0) {
            mNoticeTv.setText(Car273Util.limitNumber(num));
            mNoticeTv.setVisibility(View.VISIBLE);
            mNoticeLayout.setVisibility(View.VISIBLE);
        } else {
            mNoticeTv.setVisibility(View.GONE);
            mNoticeLayout.setVisibility(View.GONE);
        }
    }

    public void setOnTitleClickListener(ITitleOnClickListener listener) {
        setOnTitleClickListener(listener, true);
    }

    public void setOnTitleClickListenerNoSearch(ITitleOnClickListener listener) {
        setOnTitleClickListener(listener, false);
    }

    /**
     * Stores the listener, possibly null, and shows or hides the button that enters input mode.
     */
    public void setOnTitleClickListener(ITitleOnClickListener listener, boolean isCanSeach) {
        mListener = listener;
        if (isCanSeach) {
            mSearchBt.setVisibility(View.VISIBLE);
        } else {
            mSearchBt.setVisibility(View.GONE);
        }
    }

    public String getKey() {
        return mKeyEt.getText().toString().trim();
    }

    public void setKey(CharSequence key) {
        mKeyEt.setText(key);
    }

    public void setEditHint(CharSequence hint) {
        mKeyEt.setHint(hint);
    }

    /**
     * Closes the keyboard for the field and returns to text mode, keeping the typed text, which
     * getKey can still read.
     */
    public void cancelSearch() {
        Car273Util.closeKeyBoard(getContext(), mKeyEt);
        mTextMainLayout.setVisibility(View.VISIBLE);
        mInputMainLayout.setVisibility(View.GONE);
    }

    /**
     * True while input mode is showing, e.g. after the search button is pressed and before the
     * start button or Enter.
     */
    public boolean isShowSearch() {
        return (mInputMainLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * onReadySearch fires on entering input mode and onSearch receives the trimmed key; none of
     * the callbacks has a return value.
     */
    public interface ITitleOnClickListener {
        public void onBack();

        public void onReadySearch();

        public void onNotice();

        public void onSearch(String key);
    }
}
