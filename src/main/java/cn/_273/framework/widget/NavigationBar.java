/*
 * Builds a bar from three child views: a full-size centered title at the bottom of the stack, with
 * a wrap-width row of buttons pinned left and another pinned right on top of it. Buttons are
 * created only by insert, which keeps each side's list and its LinearLayout in the same order, so
 * a button's list index equals its child position and is the position reported to the listener.
 * Clicks on the title and on the buttons go to one optional OnBarClickListener. Adding buttons
 * does not re-measure; relayout recomputes the title margins, and reset calls it itself.
 */
package cn._273.framework.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn._273.framework.R;

import java.util.ArrayList;

/**
 * 导航栏：居中的标题，左右两组按钮
 */
public class NavigationBar extends RelativeLayout {

    /**
     * The position passed to the button callbacks is the button's index in its side's list at
     * click time, so it shifts when buttons are inserted before it or removed.
     */
    public interface OnBarClickListener {
        void onLeftClick(View v, int position);

        void onRightClick(View v, int position);

        void onTitleClick(View v);
    }

    private final TextView mTitleView;
    private final LinearLayout mLeftLayout;
    private final LinearLayout mRightLayout;
    private final ArrayList<BarButtonItem> mLeftItems = new ArrayList<BarButtonItem>();
    private final ArrayList<BarButtonItem> mRightItems = new ArrayList<BarButtonItem>();
    private OnBarClickListener mListener = null;

    public NavigationBar(Context context) {
        super(context);
        // 内容区排在 android.R.id.title 之下
        setId(android.R.id.title);
        // Read once here; insert copies the title's current color to every new button, so a later
        // color change on the title only reaches buttons added after it.
        int textColor = getResources().getColor(R.color.framework_nav_text);

        mTitleView = new TextView(context);
        mTitleView.setId(R.id.framework_nav_title);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setSingleLine(true);
        mTitleView.setTextColor(textColor);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mListener != null) mListener.onTitleClick(v);
            }
        });
        // 标题在下层，两侧按钮叠在其上
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added first so the button rows are drawn over it; at full width it would run under the
        // buttons, which is why relayout gives it side margins.
        addView(mTitleView, lp);
        mLeftLayout = new LinearLayout(context);
        mLeftLayout.setGravity(Gravity.CENTER_VERTICAL);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(mLeftLayout, lp);

        mRightLayout = new LinearLayout(context);
        mRightLayout.setGravity(Gravity.CENTER_VERTICAL);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(mRightLayout, lp);

    }

    public void setOnBarClickListener(OnBarClickListener listener) {
        mListener = listener;
    }

    public CharSequence getTitle() {
        return mTitleView.getText();
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitle(int titleId) {
        mTitleView.setText(titleId);
    }

    public BarButtonItem addLeftItem() {
        // Appending is an insert at index size, which the clamp in insert accepts as the end.
        return insertLeftItem(mLeftItems.size());
    }

    public BarButtonItem insertLeftItem(int position) {
        return insert(mLeftItems, mLeftLayout, position, true);
    }

    /** position 处的左侧按钮，没有时为 null */
    public BarButtonItem getLeftItem(int position) {
        // Any index outside the list, negative ones included, gives null instead of throwing.
        return position >= 0 && position < mLeftItems.size() ? mLeftItems.get(position) : null;
    }

    public BarButtonItem addRightItem() {
        return insertRightItem(mRightItems.size());
    }

    public BarButtonItem insertRightItem(int position) {
        return insert(mRightItems, mRightLayout, position, false);
    }

    public BarButtonItem getRightItem(int position) {
        return position >= 0 && position < mRightItems.size() ? mRightItems.get(position) : null;
    }

    /**
     * 去掉右侧全部按钮与返回按钮以外的左侧按钮
     */
    public void reset() {
        // Keeps index 0, the button that got the back hint, and removes from the end so list and
        // layout stay aligned; with three left buttons it removes index 2, then index 1.
        while (mLeftItems.size() > 1) {
            mLeftLayout.removeView(mLeftItems.remove(mLeftItems.size() - 1));
        }
        // Views are removed while iterating and the list is cleared afterwards, because removing
        // from the list inside the loop would throw.
        for (BarButtonItem item : mRightItems) {
            mRightLayout.removeView(item);
        }
        mRightItems.clear();
        relayout();
    }

    /**
     * 按两侧按钮的宽度重排标题，使其居中且不被遮挡
     */
    public void relayout() {
        // An UNSPECIFIED spec lets each button row report its natural width regardless of the
        // bar's own size.
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mLeftLayout.measure(spec, spec);
        mRightLayout.measure(spec, spec);
        // Both margins take the wider side so the text area stays centered: with a 48px left row
        // and a 96px right row, both margins become 96.
        int side = Math.max(mLeftLayout.getMeasuredWidth(), mRightLayout.getMeasuredWidth());
        LayoutParams lp = (LayoutParams) mTitleView.getLayoutParams();
        lp.leftMargin = side;
        lp.rightMargin = side;
        mTitleView.setLayoutParams(lp);
        requestLayout();
    }

    /**
     * Shared by both sides; items and layout must be the matching pair so indexes agree, and left
     * selects both the back hint and which callback fires.
     */
    private BarButtonItem insert(final ArrayList<BarButtonItem> items, LinearLayout layout, int position, final boolean left) {
        final BarButtonItem item = new BarButtonItem(getContext());
        item.setTextColor(mTitleView.getCurrentTextColor());
        item.setHintTextColor(mTitleView.getCurrentTextColor());
        // Tested before the clamp below, so only a requested position of exactly 0 on the left
        // gets the back hint.
        if (left && position == 0) {
            // 返回按钮没有文字时显示“返回”
            item.setHint(R.string.framework_nav_back);
        }
        item.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mListener == null) return;
                // The index is looked up at click time rather than captured, so it stays correct
                // after inserts before this button or removals by reset.
                int index = items.indexOf(item);
                if (left) mListener.onLeftClick(v, index);
                else mListener.onRightClick(v, index);
            }
        });
        // Clamps to the range 0 to size: with two buttons, 7 becomes 2 (append) and -1 becomes 0;
        // the same index is then used for both list and layout.
        position = Math.max(0, Math.min(position, items.size()));
        items.add(position, item);
        layout.addView(item, position, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return item;
    }
}
