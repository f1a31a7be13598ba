/*
 * Lists provinces with a letter header above the first row of each initial, and exposes those
 * initials as sections for a SectionIndexer index bar. initSections runs once in the constructor
 * and maps each initial to the first position that has it. getView and getPositionForSection both
 * read that map, so rows are expected to be grouped by initial.
 */
package com.zendalin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.model.ProvinceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProvinceAdapter extends BaseAdapter implements SectionIndexer
{

    private Context context = null;

    private List<ProvinceModel> datas = new ArrayList<ProvinceModel>();

    private LayoutInflater inflater = null;

    private String[] sections = null;

    /**
     * Maps each initial letter to the first position that uses it.
     */
    private Map<String, Integer> alphaMap = new HashMap<String, Integer>();

    public ProvinceAdapter(Context context, List<ProvinceModel> datas)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.datas = datas;
        sections = initSections();
    }

    /**
     * The initial is the upper-cased first character of spell, or "#" when spell is empty. E.g.
     * the spells anhui, aomen and beijing give A→0 and B→2 and the sections {"A", "B"}; split
     * drops the empty piece after the last comma.
     */
    private String[] initSections()
    {
        String sectionsStr = "";
        for (int i = 0; i < this.datas.size(); i++)
        {
            String spell = datas.get(i).spell;
            String firstUp = "#";
            if (!TextUtils.isEmpty(spell))
            {
                firstUp = spell.substring(0, 1).toUpperCase();
            }
            if (!alphaMap.containsKey(firstUp))
            {
                alphaMap.put(firstUp, i);
                sectionsStr += firstUp + ",";
            }
        }
        return sectionsStr.split(",");
    }

    @Override
    public int getCount()
    {
        return datas.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position < datas.size() ? this.datas.get(position) : null;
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
            v.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) v.getTag();
        }

        String spell = datas.get(position).spell;
        String firstUp = TextUtils.isEmpty(spell) ? "#" : spell.substring(0, 1).toUpperCase();
        viewHolder.alphaTv.setText(firstUp);
        viewHolder.nameTv.setText(datas.get(position).name);
        // 如果当前的index存在sectionMap中，显示
        if (position >= 0 && alphaMap.containsKey(firstUp) && alphaMap.containsValue(position))
        {
            viewHolder.alphaTv.setVisibility(View.VISIBLE);
        }
        else
        { // 否则隐藏
            viewHolder.alphaTv.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Turns a section index into the position of that section's first row, by way of sections and
     * alphaMap.
     */
    @Override
    public int getPositionForSection(int section)
    {
        return alphaMap.get(sections[section]);
    }

    /**
     * Reports section 0 for every position.
     */
    @Override
    public int getSectionForPosition(int position)
    {
        return 0;
    }

    @Override
    public Object[] getSections()
    {
        return sections;
    }

    private final class ViewHolder
    {
        RelativeLayout layout = null;

        TextView alphaTv = null;

        TextView nameTv = null;
    }
}
