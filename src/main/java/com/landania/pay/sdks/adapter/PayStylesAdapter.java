/*
 * Feeds a list widget with payment options, pairing each display name with a drawable resource id
 * at the same index. getView inflates a row layout looked up by resource name in the host package,
 * caches its text and image views in a ViewHolder stored as the row's tag, and reuses that holder
 * when a recycled row is passed back.
 */
package com.landania.pay.sdks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * CMBC SDK支付方式适配器<br> 
 */
public class PayStylesAdapter extends BaseAdapter {

	private Context context;
	private List<String> listPayStyle;
	private List<Integer> listPayStyleId;
	
	/**
	 * Both lists are kept by reference and must stay the same length: the row count comes from the
	 * names list, but getView also reads the id list at each position.
	 */
	public PayStylesAdapter(Context context,List<String> listPaystyles,List<Integer> listPaystyleIds) {
		this.context = context;
		this.listPayStyle = listPaystyles;
		this.listPayStyleId = listPaystyleIds;
	}

	@Override
	public int getCount() {
		return listPayStyle.size();
	}

	@Override
	public Object getItem(int position) {
		return listPayStyle.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			// 布局与控件通过资源名查找，由宿主应用提供
			convertView = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("cmbc_listview_paystyle_item", "layout", context.getPackageName()), null);
			viewHolder = new ViewHolder();
			viewHolder.tv_paystyleName = (TextView) convertView.findViewById(context.getResources().getIdentifier("tv_paystyle", "id", context.getPackageName()));
			viewHolder.iv_logo = (ImageView) convertView.findViewById(context.getResources().getIdentifier("iv_logo", "id", context.getPackageName()));
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_paystyleName.setText(listPayStyle.get(position));
		// The icon is set as the view background, not as its image source.
		viewHolder.iv_logo.setBackgroundResource(listPayStyleId.get(position));
		
		return convertView;
	}
	class ViewHolder{
		public TextView  tv_paystyleName;
		public ImageView iv_logo;
	}
}
