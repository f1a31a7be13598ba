/*
 * Lets the user toggle entries of the shared key-value list by clicking their texts, shown two per
 * row as "key  strKey". A click flips both the view's selected state and the entry's strValue, so
 * getSelectedItem, which joins the values of selected entries, reflects it. setSelectedItem
 * presets flags from a comma-separated list of values. Row clicks are disabled so that only the
 * two texts respond.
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

public class SkeletonSelectAdapter extends SkeletonAdapter {

    public SkeletonSelectAdapter(Context context,
                                 ArrayList<KeyValuePairs> datas) {
        super(context, datas);
    }

    /**
     * Returning false for every position stops the list from treating a row as a clickable item,
     * which leaves clicks to the per-text listeners set in getView.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ViewHolder vh;
        if (v == null) {
            vh = new ViewHolder();
            v = inflater.inflate(R.layout.skeleton_select_item, null);
            vh.firstTv = (TextView) v.findViewById(R.id.skeleton_item_tv1);
            vh.secondTv = (TextView) v.findViewById(R.id.skeleton_item_tv2);
            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }
        @SuppressWarnings("unchecked")
        final ArrayList<KeyValuePairs> item = (ArrayList<KeyValuePairs>) getItem(position);
        if (item != null && item.size() > 0) {
            vh.firstTv.setText(item.get(0).getKey() + "  "
                    + item.get(0).getStrKey());
            if (SELECTED.equals(item.get(0).getStrValue())) {
                vh.firstTv.setSelected(true);
            } else {
                vh.firstTv.setSelected(false);
            }
            if (item.size() > 1) {
                vh.secondTv.setText(item.get(1).getKey() + "  "
                        + item.get(1).getStrKey());
                if (SELECTED.equals(item.get(1).getStrValue())) {
                    vh.secondTv.setSelected(true);
                } else {
                    vh.secondTv.setSelected(false);
                }
            } else {
                vh.secondTv.setText("");
                vh.secondTv.setSelected(false);
            }
        }

        // Listeners are replaced on every bind, so a recycled view always edits the entries of its
        // current row. The toggle reads the view's selected state, which the code above has just
        // matched to strValue.
        vh.firstTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (item != null && item.size() > 0) {
                    boolean isSelect = v.isSelected();
                    v.setSelected(!isSelect);
                    item.get(0).setStrValue(isSelect ? NOT_SELECTED : SELECTED);
                }
            }
        });
        vh.secondTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On a row with only one entry the second text is empty, and this size check makes
                // a click on it do nothing.
                if (item != null && item.size() > 1) {
                    boolean isSelect = v.isSelected();
                    v.setSelected(!isSelect);
                    item.get(1).setStrValue(isSelect ? NOT_SELECTED : SELECTED);
                }
            }
        });

        return v;
    }

    /**
     * Only sets flags; entries missing from the string keep whatever flag they already have.
     */
    public void setSelectedItem(String selectKeys) {
        if (!TextUtils.isEmpty(selectKeys)) {
            for (String k : selectKeys.split(",")) {
                for (KeyValuePairs item : datas) {
                    if (k.trim().equals(item.getValue())) {
                        item.setStrValue(SELECTED);
                    }
                }
            }
            this.notifyDataSetChanged();
        }
    }

    public String getSelectedItem() {
        // The result follows list order and ends with a comma: selecting values "3" and "7" gives
        // "3,7,", and selecting none gives "". It can be passed back to setSelectedItem, because
        // String.split drops the trailing empty token.
        StringBuffer sb = new StringBuffer();
        for (KeyValuePairs item : datas) {
            if (SELECTED.equals(item.getStrValue())) {
                sb.append(item.getValue()).append(",");
            }
        }
        return sb.toString();
    }

    private final class ViewHolder {
        TextView firstTv = null;
        TextView secondTv = null;
    }
}
