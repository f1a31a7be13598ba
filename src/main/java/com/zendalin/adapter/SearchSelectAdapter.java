/*
 * Lists the values of key/value pairs as plain rows, reusing the row layout that ProvinceAdapter
 * shows with a letter header, but hiding the header and arrow.
 */
package com.zendalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.model.KeyValuePairs;

import java.util.ArrayList;

public class SearchSelectAdapter extends BaseAdapter
{

    private Context context = null;

    /**
     * Holds the list passed in directly, so getDatas returns the same object the caller gave.
     */
    private ArrayList<KeyValuePairs> datas = new ArrayList<KeyValuePairs>();

    private LayoutInflater inflater;

    public SearchSelectAdapter(Context context, ArrayList<KeyValuePairs> datas)
    {
        this.context = context;
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
    }

    public ArrayList<KeyValuePairs> getDatas()
    {
        return datas;
    }

    @Override
    public int getCount()
    {
        // 有0的情况
        return datas.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Out-of-range positions give null instead of throwing.
        return (position >= 0 && position < datas.size()) ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        if (v == null)
        {
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.search_pop_list_item2, null);
            viewHolder.alphaTv = (TextView) v.findViewById(R.id.search_pop_list_item2_alpha);
            viewHolder.nameTv = (TextView) v.findViewById(R.id.search_pop_list_item2_name);
            viewHolder.arrowIv = (ImageView) v.findViewById(R.id.search_pop_list_item2_arrow);
            v.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) v.getTag();
        }
        // Both views are hidden on every bind, so only the name text stays visible in the row.
        viewHolder.alphaTv.setVisibility(View.GONE);
        viewHolder.arrowIv.setVisibility(View.GONE);
        // Only the value is shown; the key of each pair is not displayed.
        viewHolder.nameTv.setText(datas.get(position).getStrValue());
        return v;
    }

    private final class ViewHolder
    {
        TextView alphaTv = null;

        TextView nameTv = null;

        ImageView arrowIv = null;
    }
}
