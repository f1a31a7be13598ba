/*
 * Shows the shared key-value list two entries per row, each entry as a key label beside its strKey
 * text. Both views are marked selected when the entry's strValue is SELECTED. setSelectedItem
 * marks entries named in a comma-separated list of values and records their keys in keyList, which
 * getKeyList hands out by reference. The rows have no click handling, so selection here is set
 * only through setSelectedItem.
 */
package com.zendalin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.model.KeyValuePairs;

import java.util.ArrayList;
import java.util.List;

public class SkeletonResultAdapter extends SkeletonAdapter {

    public SkeletonResultAdapter(Context context,
                                 ArrayList<KeyValuePairs> datas) {
        super(context, datas);
    }

    /**
     * Collects keys across every setSelectedItem call and is never cleared, so passing the same
     * value twice adds its key twice.
     */
    private List<String> keyList = new ArrayList<String>();

    public List<String> getKeyList() {
        return keyList;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder vh;
        if (v == null) {
            vh = new ViewHolder();
            v = inflater.inflate(R.layout.skeleton_result_item, null);
            vh.icon1Tv = (TextView) v
                    .findViewById(R.id.skeleton_result_icon1);
            vh.firstTv = (TextView) v.findViewById(R.id.skeleton_result_tv1);
            vh.icon2Tv = (TextView) v
                    .findViewById(R.id.skeleton_result_icon2);
            vh.secondTv = (TextView) v.findViewById(R.id.skeleton_result_tv2);
            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }

        @SuppressWarnings("unchecked")
        ArrayList<KeyValuePairs> item = (ArrayList<KeyValuePairs>) getItem(position);

        // Every text, selection and visibility is set in both branches because a recycled row
        // still carries the state of the row it last showed.
        if (item != null && item.size() > 0) {
            vh.icon1Tv.setText(item.get(0).getKey());
            vh.firstTv.setText(item.get(0).getStrKey());
            if (SELECTED.equals(item.get(0).getStrValue())) {
                vh.icon1Tv.setSelected(true);
                vh.firstTv.setSelected(true);
            } else {
                vh.icon1Tv.setSelected(false);
                vh.firstTv.setSelected(false);
            }
            if (item.size() > 1) {
                vh.icon2Tv.setVisibility(View.VISIBLE);
                vh.secondTv.setVisibility(View.VISIBLE);
                vh.icon2Tv.setText(item.get(1).getKey());
                vh.secondTv.setText(item.get(1).getStrKey());
                if (SELECTED.equals(item.get(1).getStrValue())) {
                    vh.icon2Tv.setSelected(true);
                    vh.secondTv.setSelected(true);
                } else {
                    vh.icon2Tv.setSelected(false);
                    vh.secondTv.setSelected(false);
                }
            } else {
                // A lone last entry hides the second slot with INVISIBLE rather than GONE, so the
                // slot keeps its space and the first entry stays in the same column as on other
                // rows.
                vh.icon2Tv.setText("");
                vh.secondTv.setText("");
                vh.icon2Tv.setSelected(false);
                vh.secondTv.setSelected(false);
                vh.icon2Tv.setVisibility(View.INVISIBLE);
                vh.secondTv.setVisibility(View.INVISIBLE);
            }
        }

        return v;
    }

    public void setSelectedItem(String selectKeys) {
        if (!TextUtils.isEmpty(selectKeys)) {
            // Each comma-separated token is trimmed and compared with entry values, so "3, 7"
            // marks the entries whose value is "3" or "7". Entries not listed keep their flag. A
            // null or empty string does nothing, not even a refresh.
            for (String k : selectKeys.split(",")) {
                for (KeyValuePairs item : datas) {
                    if (k.trim().equals(item.getValue())) {
                        item.setStrValue(SELECTED);
                        keyList.add(item.getKey());
                    }
                }
            }
            this.notifyDataSetChanged();
        }
    }

    private final class ViewHolder {
        TextView icon1Tv = null;
        TextView firstTv = null;
        TextView icon2Tv = null;
        TextView secondTv = null;
    }
}
