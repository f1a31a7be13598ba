/*
 * Shows search filter entries as key/value rows. When both a province entry and a city entry are
 * present, it folds them into a single area row. hasProvinceAndCity runs once in the constructor
 * and records where the two entries sit. getCount, getItem and getView then map each visible row
 * to an index in datas, skipping the city entry and drawing a merged pair from getArea at the
 * province row. Values equal to the search_all string are drawn in grey, and all other values in a
 * darker colour.
 */
package com.zendalin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.model.KeyValuePairs;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter
{

    private Context context = null;

    private ArrayList<KeyValuePairs> datas = new ArrayList<KeyValuePairs>();

    private LayoutInflater inflater;

    /**
     * Index of the last entry keyed as province, or -1 if there is none.
     */
    private int provinceIndex = -1;

    /**
     * Index of the last entry keyed as city, or -1 if there is none; when merging, rows at or
     * after it read one entry further on.
     */
    public int cityIndex = -1;

    /**
     * Set once by the constructor; later edits to the list returned by getDatas update neither
     * this flag nor the two indices.
     */
    public boolean needCombineToArea = false;

    public SearchAdapter(Context context, ArrayList<KeyValuePairs> datas)
    {
        this.context = context;
        this.datas = datas;
        inflater = LayoutInflater.from(context);
        needCombineToArea = hasProvinceAndCity();
    }

    public ArrayList<KeyValuePairs> getDatas()
    {
        return datas;
    }

    @Override
    public int getCount()
    {
        // The province and city entries share one row.
        return needCombineToArea ? datas.size() - 1 : datas.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Applies getView's merged-row mapping: rows at or after the city index come from the next entry.
        if (needCombineToArea && position != provinceIndex && position >= cityIndex)
        {
            position = position + 1;
        }
        // At the province row this returns the raw province entry, not the merged pair shown
        // there.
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
            v = inflater.inflate(R.layout.search_list_item, null);
            viewHolder.titleTv = (TextView) v.findViewById(R.id.search_list_item_title);
            viewHolder.valueTv = (TextView) v.findViewById(R.id.search_list_item_value);
            v.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) v.getTag();
        }
        // E.g. with the entries brand, province, city, price: provinceIndex is 1, cityIndex is 2
        // and there are three rows. Row 0 shows brand, row 1 the merged area, and row 2 reads
        // index 3, price.
        if (needCombineToArea)
        {
            // 合并到"区域"位置显示
            if (position == provinceIndex)
            {
                KeyValuePairs pairs = getArea();
                viewHolder.titleTv.setText(pairs.getStrKey());
                viewHolder.valueTv.setText(pairs.getStrValue());
                if (context.getString(R.string.search_all).equals(pairs.getStrValue()))
                {
                    viewHolder.valueTv.setTextColor(Color.parseColor("#ffa2a2a2"));
                }
                else
                {
                    viewHolder.valueTv.setTextColor(Color.parseColor("#ff333333"));
                }
            }
            else if (position >= cityIndex)
            {
                setHolderText(viewHolder, position + 1);
            }
            else
            {
                setHolderText(viewHolder, position);
            }
        }
        else
        {
            // 不显示区域，只显示省及城市
            setHolderText(viewHolder, position);
        }
        return v;
    }

    /**
     * 设置选项key及value的文字和颜色
     * 
     * @param viewHolder
     * @param position
     */
    private void setHolderText(ViewHolder viewHolder, int position)
    {
        viewHolder.titleTv.setText(datas.get(position).getStrKey());
        viewHolder.valueTv.setText(datas.get(position).getStrValue());
        if (datas.get(position).getStrValue().equals(context.getString(R.string.search_all)))
        {
            viewHolder.valueTv.setTextColor(Color.parseColor("#ffa2a2a2"));
        }
        else
        {
            viewHolder.valueTv.setTextColor(Color.parseColor("#ff333333"));
        }
    }

    /**
     * 判断是否包含省和城市，需要合并为"区域"显示
     * 
     * @return true-包含
     */
    private boolean hasProvinceAndCity()
    {
        boolean hasProvince = false;
        boolean hasCity = false;
        if (this.datas != null)
        {
            // The loop runs to the end of the list, so a repeated key leaves the index of its last
            // occurrence.
            for (int i = 0; i < this.datas.size(); i++)
            {
                KeyValuePairs pairs = this.datas.get(i);
                if ("省份".equals(pairs.getStrKey()))
                {
                    provinceIndex = i;
                    hasProvince = true;
                }
                else if ("城市".equals(pairs.getStrKey()))
                {
                    cityIndex = i;
                    hasCity = true;
                }
            }
        }
        return hasProvince && hasCity;
    }

    /**
     * 合并省和城市为区域
     * 
     * @return 区域键值对
     */
    private KeyValuePairs getArea()
    {
        KeyValuePairs pairs = new KeyValuePairs();
        if (datas != null && provinceIndex != -1 && cityIndex != -1)
        {
            pairs.setStrKey("区域");
            // When the city value is the search_all or all_city string, the area is the province
            // value alone; otherwise it is the province and the city joined by a space.
            if (context.getString(R.string.search_all).equals(datas.get(cityIndex).getStrValue())
                    || context.getString(R.string.all_city).equals(datas.get(cityIndex).getStrValue()))
            {
                pairs.setStrValue(datas.get(provinceIndex).getStrValue());
            }
            else
            {
                pairs.setStrValue(datas.get(provinceIndex).getStrValue() + " "
                        + datas.get(cityIndex).getStrValue());
            }
        }
        return pairs;
    }

    private final class ViewHolder
    {
        TextView titleTv = null;

        TextView valueTv = null;
    }
}
