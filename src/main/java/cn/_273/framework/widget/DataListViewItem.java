/*
 * Wraps one row view and caches child lookups by id, so rebinding a recycled row does not repeat
 * findViewById.
 */
package cn._273.framework.widget;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表的一行（或分组头）：行视图及按 id 查找过的子视图
 */
public class DataListViewItem {
    private final View mView;
    private final SparseArray<View> mViews = new SparseArray<View>();

    public DataListViewItem(View view) {
        mView = view;
    }

    public View getView() {
        return mView;
    }

    /**
     * 行内 id 对应的视图，没有时为 null
     */
    public View get(int id) {
        View v = mViews.get(id);
        if (v == null) {
            v = mView.findViewById(id);
            // Misses are not cached, so a missing id is searched again on every call.
            if (v != null) mViews.put(id, v);
        }
        return v;
    }
}
