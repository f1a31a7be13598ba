/*
 * Shows a list of name/value pairs as single text rows that display only each pair's value,
 * optionally with a custom left padding. Data comes in through the constructor or setDatas, and
 * setDatas also refreshes the list. A null list counts as empty in getCount and getItem.
 */
package com.zendalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendalin.activity.R;

import java.util.List;

import org.apache.http.NameValuePair;

public class NameValuePairListAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private List<NameValuePair> mDatas = null;
	/**
	 * The value -1 means the layout's own padding is left untouched. Any other value makes getView
	 * set left padding to that value and top, right and bottom padding to zero.
	 */
	private int mTextPaddingLeft = -1;
	
	public NameValuePairListAdapter(Context context) {
		mContext = context;
	}
	
	public NameValuePairListAdapter(Context context, List<NameValuePair> datas) {
		this(context);
		mDatas = datas;
	}
	
	public void setTextPaddingLeft(int textPaddingLeft) {
		mTextPaddingLeft = textPaddingLeft;
	}
	
	public void setDatas(List<NameValuePair> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}
	
	public List<NameValuePair> getmDatas(){
		return mDatas;
	}

	@Override
	public int getCount() {
		return (mDatas!=null ? mDatas.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return (mDatas!=null ? mDatas.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(convertView==null){
			// A new row is inflated only when there is no recycled view, and the inflater is
			// fetched from the context on every call.
			convertView = inflater.inflate(R.layout.item_expand_child_text, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.item_expand_tv);
		if(mTextPaddingLeft != -1) {
			tv.setPadding(mTextPaddingLeft, 0, 0, 0);
		}
		NameValuePair nameValuePair = mDatas.get(position);
		tv.setText(nameValuePair.getValue());
		
		return convertView;
	}



}
