/*
 * Backs an alphabetical list of car entries, showing each row's name and, on the first row of each
 * initial-letter group, a letter header. initSections walks the list once and fills alphaMap with
 * the first position of each uppercase initial. getView checks that map to decide whether a row
 * shows its header. getPositionForSection reads the same map through the sections array, so a
 * fast-scroll index can jump to a group. setSelectedPosition stores the highlighted row and
 * redraws, and getView applies both that highlight and the isShowArrow flag to every row it binds.
 */
package com.zendalin.sync.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.sync.model.CarSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 汽车基类 Adapter
 */
public class CarSyncAdapter extends BaseAdapter implements SectionIndexer {
    private Context                   context    = null;
    private List<CarSync>             datas      = new ArrayList<CarSync>();
    private LayoutInflater            inflater   = null;
    /**
     * Distinct initials in first-seen order; stays null when the three-argument constructor gets
     * showIndex false.
     */
    private String[]                  sections   = null;
    /**
     * Maps each initial letter, or "#", to the first list position using it; only initSections
     * fills it, so with showIndex false no row ever shows a letter header.
     */
    private Map<String, Integer>      alphaMap   = new HashMap<String, Integer>();
    private boolean                   isShowArrow = false;
    /**
     * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
     */
    private int                       selectedPosition = -1;

    private final class ViewHolder {
        RelativeLayout layout    = null;
        TextView           alphaTv  = null;
        TextView           nameTv   = null;
        ImageView          arrowIv  = null;
    }

    public CarSyncAdapter(Context context, List<CarSync> datas) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.datas = datas;
        this.sections = initSections();
    }

    public CarSyncAdapter(Context context, List<CarSync> datas, boolean showIndex) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.datas = datas;
        if(showIndex)
        {
            this.sections = initSections();
        }
    }

    /**
     * 更新拼音索引
     */
    private String[] initSections() {
        // Example: initials "audi", "bmw", "benz", "" give alphaMap {A=0, B=1, #=3} and sections
        // ["A", "B", "#"]; only the first occurrence of a letter is recorded, so a later run of
        // the same letter gets no header or index entry.
        String tmpsections = "";
        for (int i = 0; i < datas.size(); i++) {
            String initial = datas.get(i).getInitial();
            String alpha = "#";
            if (!TextUtils.isEmpty(initial)) {
                alpha = initial.substring(0, 1).toUpperCase();
            }
            if (!alphaMap.containsKey(alpha)) {
                alphaMap.put(alpha, i);
                tmpsections += alpha + ",";
            }
        }
        return tmpsections.split(",");
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return position < datas.size() ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row inflates the layout and stores its child views in a ViewHolder tag, while a
        // recycled row takes the holder back from the tag; every property below is therefore set
        // on each call to clear what the previous row left.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.search_pop_list_item2, null);
            viewHolder.alphaTv = (TextView) convertView.findViewById(R.id.search_pop_list_item2_alpha);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.search_pop_list_item2_name);
            viewHolder.arrowIv = (ImageView) convertView
                    .findViewById(R.id.search_pop_list_item2_arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (isShowArrow) {
            viewHolder.arrowIv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.arrowIv.setVisibility(View.GONE);
        }

        // Both branches set the state because a recycled view may have been the selected row
        // before.
        if (position == selectedPosition) {
            viewHolder.nameTv.setSelected(true);
            viewHolder.arrowIv.setSelected(true);
        } else {
            viewHolder.nameTv.setSelected(false);
            viewHolder.arrowIv.setSelected(false);
        }

        // 设置内容
        String alpha = datas.get(position).getInitial().trim();
        if (!TextUtils.isEmpty(alpha)) {
            alpha = alpha.substring(0, 1).toUpperCase();
        } else {
            // Rows with no initial are grouped under "#", as in initSections.
            alpha = "#";
        }
        viewHolder.alphaTv.setText(alpha);
        String name = datas.get(position).getName();
        if(TextUtils.isEmpty(name))
        {
            name = datas.get(position).getModel_name();
        }
        viewHolder.nameTv.setText(name);
        // 显示拼音索引
        if (position >= 0 && alphaMap.containsKey(alpha)
                && alphaMap.containsValue(position)) {
            viewHolder.alphaTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.alphaTv.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getPositionForSection(int section) {
        // The section index selects an entry of sections, whose letter keys alphaMap back to that
        // group's first row.
        return alphaMap.get(sections[section]);
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }
}
