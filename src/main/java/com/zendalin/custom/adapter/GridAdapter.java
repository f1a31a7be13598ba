package com.zendalin.custom.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendalin.activity.HomePageActivity;
import com.zendalin.activity.R;
import com.zendalin.util.ConfigHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows feature tiles from maps holding "ItemImage" and "ItemText", padded with blank cells so the
 * last row is always full.
 */
public class GridAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, Object>> adapterData;
    private Context context;
    private LayoutInflater mInflater;

    private int mNumColumn = 4;

    public GridAdapter(Context context, ArrayList<HashMap<String, Object>> adapterData) {
        this.adapterData = adapterData;
        this.context = context;
        mInflater = LayoutInflater.from(context);

    }

    public GridAdapter(Context context, ArrayList<HashMap<String, Object>> adapterData, int numColumn) {
        this(context, adapterData);
        this.context = context;
        // -1 keeps the default column count
        if (numColumn != -1) {
            mNumColumn = numColumn;
        }
    }

    @Override
    public int getCount() {
        // Rounds up to whole rows. For example, 6 items in 4 columns gives ceil(1.5) = 2 rows, so
        // 8 cells; positions 6 and 7 have no data.
        int numRow = (int)Math.ceil((double)adapterData.size()/mNumColumn);
        return mNumColumn*numRow;
    }

    @Override
    public Object getItem(int position) {
        // Only positions below adapterData.size() hold data; the padding cells counted by getCount
        // have no entry in the list.
        return adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.first_page_item, null);
            holder.cover = (ImageView) convertView.findViewById(R.id.first_page_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.first_page_item_text);
            holder.message_count = (TextView) convertView.findViewById(R.id.first_page_item_birkersMessage_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Views are recycled, so each branch that draws a tile resets the cover, title and badge
        // left over from an earlier tile.
        if (position<adapterData.size()) {
        // 为ImageView和TextView设置资源
            HashMap<String, Object> map = adapterData.get(position);
            // "ItemImage" must print as an integer resource id, or parseInt throws.
            holder.cover.setImageResource(Integer.parseInt(map.get("ItemImage").toString()));
            holder.title.setText(map.get("ItemText").toString());
            //车友圈显示消息数量
            if (map.get("ItemText").toString().equals("车友圈")) {
                ConfigHelper ch = ConfigHelper.getInstance(context.getApplicationContext());
                // When this flag does not match, the tile is drawn blank, the same as a padding
                // cell.
                if (ch.loadKey("car_friend").equals(HomePageActivity.CAR_FRIEND)) {
                    String messageCount = ch.loadKey("friends_msg_count");
                    // An empty or zero count hides the badge. A count that is not numeric makes
                    // parseInt throw. Counts above 99 show as "99+", so 150 shows "99+".
                    if (TextUtils.isEmpty(messageCount) || Integer.parseInt(messageCount) == 0) {
                        holder.message_count.setVisibility(View.GONE);
                    } else {
                        if (Integer.parseInt(messageCount) > 99) {
                            messageCount = "99+";
                        }
                        holder.message_count.setText(messageCount);
                        holder.message_count.setVisibility(View.VISIBLE);
                    }
                    
                } else {
                    holder.cover.setImageResource(R.color.all_backgroud);
                    holder.title.setText("");
                    holder.message_count.setVisibility(View.GONE);
                }
                
            } else if (map.get("ItemText").toString().equals("全网淘车")) {
                ConfigHelper ch = ConfigHelper.getInstance(context.getApplicationContext());
                if (ch.loadKey("car_tao").equals(HomePageActivity.CAR_TAO)) {
                    String messageCount = ch.loadKey("tao_msg_count");
                    if (TextUtils.isEmpty(messageCount) || Integer.parseInt(messageCount) == 0) {
                        holder.message_count.setVisibility(View.GONE);
                    } else {
                        if (Integer.parseInt(messageCount) > 99) {
                            messageCount = "99+";
                        }
                        holder.message_count.setText(messageCount);
                        holder.message_count.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.cover.setImageResource(R.color.all_backgroud);
                    holder.title.setText("");
                    holder.message_count.setVisibility(View.GONE);
                }
            } else if (map.get("ItemText").toString().equals("优车到")) {
                // Unlike the two tiles above, this one has no flag check and always shows its
                // count.
                ConfigHelper ch = ConfigHelper.getInstance(context.getApplicationContext());
                String messageCount = ch.loadKey("uchedao_msg_count");
                if (TextUtils.isEmpty(messageCount) || Integer.parseInt(messageCount) == 0) {
                    holder.message_count.setVisibility(View.GONE);
                } else {
                    if (Integer.parseInt(messageCount) > 99) {
                        messageCount = "99+";
                    }
                    holder.message_count.setText(messageCount);
                    holder.message_count.setVisibility(View.VISIBLE);
                }
            } 
        } else {
            holder.cover.setImageResource(R.color.all_backgroud);
            holder.title.setText("");
            holder.message_count.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView cover;
        private TextView title;
        private TextView message_count;
    }
}
