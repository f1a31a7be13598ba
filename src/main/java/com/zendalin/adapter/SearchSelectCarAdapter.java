/*
 * Backs a list with two fixed text entries taken from string resources, searchpage_sellcar then
 * searchpage_buycar, and shows each one as a name row with its alpha label hidden. The constructor
 * fills the public datas list, getView reads it by position, and delete removes an entry and
 * refreshes the list. getData and the public field hand out the same list, so changes made to it
 * from outside show only after notifyDataSetChanged.
 */
package com.zendalin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendalin.activity.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class SearchSelectCarAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    public ArrayList<String> datas = new ArrayList<String>();

    private Context context = null;

    public SearchSelectCarAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        if (datas == null) {
            datas = new ArrayList<String>();
        }
        // Clearing first means the list always starts with exactly the two resource entries, at
        // positions 0 and 1.
        datas.clear();
        datas.add(context.getString(R.string.searchpage_sellcar));
        datas.add(context.getString(R.string.searchpage_buycar));
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public ArrayList<String> getData() {
        return datas;
    }

    /**
     * i is an index into datas, and an index outside 0..size-1 makes ArrayList.remove throw before
     * any refresh happens.
     */
    public void delete(int i) {
        datas.remove(i);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder viewHolder;

        if (v == null) {
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.search_pop_list_item2, null);
            viewHolder.alphaTv = (TextView) v.findViewById(R.id.search_pop_list_item2_alpha);
            viewHolder.nameTv = (TextView) v.findViewById(R.id.search_pop_list_item2_name);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        viewHolder.nameTv.setText(datas.get(position));
        // The shared row layout has an alpha label that this list never shows, so it is hidden on
        // every bind, recycled rows included.
        viewHolder.alphaTv.setVisibility(View.GONE);

        return v;
    }

    private final class ViewHolder {
        TextView alphaTv = null;
        TextView nameTv = null;
    }
}
