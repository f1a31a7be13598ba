/*
 * Lists mileage options from RunKmModel.getData() in a pick-list dialog. Tapping a row stores its
 * name and Id in PublishBuyCarActivity's static edit cache and closes the dialog. Nothing is
 * returned to the caller; the cache is the only output.
 */
package com.zendalin.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendalin.activity.PublishBuyCarActivity;
import com.zendalin.activity.R;
import com.zendalin.model.RunKmModel;
import com.zendalin.widget.CustomListDialog;

import java.util.ArrayList;

public class RunKmAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	CustomListDialog listDialog;
	
	public ArrayList<RunKmModel> Data;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public RunKmAdapter(Context context,CustomListDialog dialog)
	{
		this.mInflater = LayoutInflater.from(context); 
		Data = RunKmModel.getData();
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
	 * Removes the item from the list object returned by RunKmModel.getData() and redraws; i must
	 * be a valid index.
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
		final String name = Data.get(position).name;
		final String id = Data.get(position).Id;
		holder.Name.setText(name);
		convertView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// name goes to runKmName and Id goes to kilometer. Both are captured on each bind,
				// so a recycled row stores the item it currently shows.
				PublishBuyCarActivity.editCacahe.runKmName = name;
				PublishBuyCarActivity.editCacahe.kilometer = id;
				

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
