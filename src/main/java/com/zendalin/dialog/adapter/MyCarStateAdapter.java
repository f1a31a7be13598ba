/*
 * Fills a pick-list dialog with five fixed state labels. Tapping a row writes that label into the
 * TextView passed to the constructor and closes the dialog. delete removes a label by index and
 * redraws the list.
 */
package com.zendalin.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.widget.CustomListDialog;

import java.util.ArrayList;

public class MyCarStateAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	TextView textView;
	CustomListDialog listDialog;
	
	public ArrayList<String> Data;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public MyCarStateAdapter(Context context,CustomListDialog dialog,TextView t)
	{
		this.mInflater = LayoutInflater.from(context); 
		Data = new ArrayList<String>();
		Data.add("默认");
		Data.add("已审核");
		Data.add("未审核");
		Data.add("已成交");
		Data.add("未成交");
		textView=t;
		listDialog = dialog;
	}
	
	@Override
	public int getCount() 
	{
		return Data.size();
	}
	
	@Override
	public Object getItem(int position) 
	{
		return null;
	}
	
	@Override
	public long getItemId(int position) 
	{
		return 0;
	}
	
	/**
	 * i must lie in 0..size-1, or ArrayList.remove throws.
	 */
	public void delete(int i){
		Data.remove(i);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.custom_dialog_list_item, null); 
			holder.Name = (TextView)convertView.findViewById(R.id.custom_dialog_list_name);
			 
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		// The click listener is set again on every bind, so a recycled row writes the label it
		// shows now, not the one it was first built for.
		final String name = Data.get(position).toString();
		holder.Name.setText(name);
		convertView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				textView.setText(name);
				listDialog.dismiss();
			}
		});
		return convertView;
	}

	public final class ViewHolder
	{	  
		  public TextView Name;
	}

	
}
