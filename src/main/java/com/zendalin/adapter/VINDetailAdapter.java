/*
 * Feeds an expandable list from a VINItem. Each group is one of its VIN models, shown by title
 * with an up or down arrow for its expanded state. Each child is one key-value entry of that
 * model: its name is looked up in the id-description JSON by the entry's key, and its value is
 * shown beside it. Child padding is chosen by position so that each group's children form one
 * padded block. No child is selectable.
 */
package com.zendalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.model.VINItem;
import com.zendalin.util.JsonUtil;
import com.zendalin.util.MobileUtil;

import org.json.JSONObject;

public class VINDetailAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private VINItem data;
    private Context context;
    private JSONObject mIdDescriptionJSON = null;

    public VINDetailAdapter(Context context, VINItem data,
                            JSONObject idDescriptionJSON) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);

        this.mIdDescriptionJSON = idDescriptionJSON;
    }

    @Override
    public int getGroupCount() {
        return data.getVINModels().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group and child positions index straight into the nested lists held by data.
        return data.getVINModels().get(groupPosition).getVINItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.getVINModels().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return data.getVINModels().get(groupPosition).getVINItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return 0;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentViewHolder holder;
        if (convertView == null) {
            holder = new ParentViewHolder();
            convertView = inflater.inflate(R.layout.vin_detail_parent_item, null);
            holder.name = (TextView) convertView
                    .findViewById(R.id.show_vin_detail_name);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.show_vin_detail_state);
            convertView.setTag(holder);
        } else {
            holder = (ParentViewHolder) convertView.getTag();
        }

        holder.name.setText(data.getVINModels().get(groupPosition).getTitle());
        // The arrow is set on every bind because a recycled group view may come from a group in
        // the opposite state.
        if (isExpanded) {
            holder.image.setImageResource(R.drawable.vin_detail_up);
        } else {
            holder.image.setImageResource(R.drawable.vin_detail_down);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.vin_detail_child_item, null);
            holder.name = (TextView) convertView
                    .findViewById(R.id.show_vin_detail_name);
            holder.value = (TextView) convertView
                    .findViewById(R.id.show_vin_detail_value);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // The shown name is whatever JsonUtil.getString returns from mIdDescriptionJSON for the
        // entry's key, not the key itself.
        holder.name.setText(JsonUtil.getString(
                this.mIdDescriptionJSON,
                data.getVINModels().get(groupPosition)
                        .getVINItems().get(childPosition).getKey()));

        holder.value.setText(data.getVINModels()
                .get(groupPosition).getVINItems().get(childPosition).getValue());

        // dip2px turns the dp amounts into pixels for the current screen: 10 dp for the outer
        // edges and -2 dp for the top of every child after the first.
        int padding_10 = MobileUtil.dip2px(context, 10);
        int padding__2 = MobileUtil.dip2px(context, -2);
        // Only the first child gets 10 dp on top, and only the last gets 10 dp at the bottom. A
        // single child is both first and last and gets 10 dp on all sides. Middle children get -2
        // dp on top and none below. Padding is set on every bind because a recycled view keeps the
        // padding of its previous position.
        if (childPosition == 0) {
            convertView.setPadding(padding_10, padding_10, padding_10, isLastChild ? padding_10 : 0);
        } else if (isLastChild) {
            convertView.setPadding(padding_10, padding__2, padding_10, padding_10);
        } else {
            convertView.setPadding(padding_10, padding__2, padding_10, 0);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return false;
    }

    private class ChildViewHolder {
        public TextView name;
        public TextView value;
    }

    private class ParentViewHolder {
        public TextView name;
        public ImageView image;
    }
}
