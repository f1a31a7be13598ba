/*
 * Base for lists that show a KeyValuePairs list two entries per row and leave getView to
 * subclasses. Each entry's strValue holds SELECTED or NOT_SELECTED as its selection flag.
 */
package com.zendalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.zendalin.model.KeyValuePairs;

import java.util.ArrayList;

public abstract class SkeletonAdapter extends BaseAdapter {
    protected Context context = null;
    protected ArrayList<KeyValuePairs> datas = new ArrayList<KeyValuePairs>();
    protected LayoutInflater inflater = null;
    protected static final String SELECTED = "1";
    protected static final String NOT_SELECTED = "0";

    public SkeletonAdapter(Context context, ArrayList<KeyValuePairs> datas) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // Rounds up so an odd count still gets a last row: 5 entries give (5+1)/2 = 3 rows, the
        // last with one entry; 0 entries give 0 rows.
        return (datas.size() + 1) / 2;
    }

    @Override
    public Object getItem(int position) {
        // Returns a new list with the entries at 2*position and 2*position+1, or only the first
        // when the second is past the end. Positions beyond the row count return null.
        ArrayList<KeyValuePairs> subDatas = null;
        if (position < (datas.size() + 1) / 2) {
            subDatas = new ArrayList<KeyValuePairs>();
            subDatas.add(datas.get(position * 2));
            if (datas.size() > position * 2 + 1) {
                subDatas.add(datas.get(position * 2 + 1));
            }
        }
        return subDatas;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
