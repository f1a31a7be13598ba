/*
 * Backs a list of Business items shown newest first by creation time, with a read or unread icon
 * on each row. Callers replace, append, remove or insert items and mark them read, and each change
 * that alters the list calls notifyDataSetChanged so the ListView redraws. addBusiness keeps the
 * descending time order, and getLastItemStartTime reports the last item's time.
 */
package com.zendalin.custom.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.model.Business;
import com.zendalin.model.MessageItem;
import com.zendalin.util.Car273Util;

import java.util.ArrayList;
import java.util.Iterator;

public class BusinessListAdapter extends BaseAdapter {
	private ArrayList<Business> mArrayData = new ArrayList<Business>();
	private Context mContext = null;
	
	public BusinessListAdapter(Context c, ArrayList<Business> dataList){
		this.mContext = c;
		// Keeps the caller's list itself, so changes made through this adapter show in it and the
		// reverse.
		this.mArrayData = (dataList == null) ? new ArrayList<Business>() : dataList;
	}
	
	public void setData(ArrayList<Business> dataList) {
		// Copies first: if the caller passes the same list the adapter holds, clear() would
		// otherwise empty it before addAll.
		dataList = (dataList == null) ? new ArrayList<Business>() : new ArrayList<Business>(dataList);
		mArrayData.clear();
		mArrayData.addAll(dataList);
		notifyDataSetChanged();
	}
	
	public void addData(ArrayList<Business> dataList) {
		dataList = (dataList == null) ? new ArrayList<Business>() : dataList;
		mArrayData.addAll(dataList);
		notifyDataSetChanged();
	}

	public void clearData() {
		mArrayData.clear();
		notifyDataSetChanged();
	}
	
	
	/**
	 * @Description: 按id从列表中移除商机，返回被移除的商机
	 * @param bussId
	 */
	public Business removeBusiness(long bussId){
		Business result = null;
		// Ids below 1 are not looked up and give null.
		if(bussId>=1){
			boolean flag = false;
			// The iterator's remove() deletes during the loop without a
			// ConcurrentModificationException; only the first matching id is removed.
			for(Iterator<Business> it=mArrayData.iterator();it.hasNext();){
				Business buss = it.next();
				if(buss.getId() == bussId){
					result = buss;
					it.remove();
					flag = true;
					break;
				}
			}
			
			if(flag){
				notifyDataSetChanged();
			}
		}
		return result;
	}
	
	/**
	 * 按照商机时间顺序添加商机到商机列表中
	 * @param business
	 * @param alwaysAdd 是否一直添加该新商机
	 */
	public void addBusiness(Business business,boolean alwaysAdd){
		if(business != null){
			int size = mArrayData.size();
			
			int insertPos = 0;
		
			// Counts the leading items that are not older than the new one: times 50, 40, 30 and a
			// new 35 give insertPos 2, so it lands between 40 and 30; equal times go after the
			// existing item.
			for(Business buss:mArrayData){
				if(buss.getCreateTime() >= business.getCreateTime()){
					insertPos += 1;
				}else{
					break;
				}
			}
			
			/* 插入位置在列表末尾且不要求一直添加时，不添加该商机 */
			if(alwaysAdd == false && insertPos >= size){
				return;
			}

			try{
				mArrayData.add(insertPos, business);
				notifyDataSetChanged();
			}catch(IndexOutOfBoundsException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * @Description: 商机标记为已读
	 * @param bussId
	 */
	public void resetBussHaveRead(long bussId){
		boolean res = false;
		for(Business buss:mArrayData){
			if(buss.getId() == bussId){
				buss.setRead(true);
				res = true;
				break;
			}
		}
		
		if(res){
			notifyDataSetChanged();
		}
	}
	
	/**
	 * @Description: 返回列表最后一项的创建时间，列表为空时返回0
	 * @return
	 */
	public long getLastItemStartTime(){
		long startTime = 0;
		if(mArrayData != null){
			int size = mArrayData.size();
			if(size>0){
				// Business items are read as MessageItem, whose getCreateTime supplies the value;
				// under addBusiness's ordering this is the oldest item.
				MessageItem msg = mArrayData.get(size-1);
				if(msg!=null){
					startTime = msg.getCreateTime();
				}
			}
		}
		return startTime;
	}

	public int getCount() {
		return mArrayData.size();
	}

	public Object getItem(int position) {
		// Out-of-range positions give null rather than throwing.
		return position < mArrayData.size() ? mArrayData.get(position) : null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			
			convertView = View.inflate(mContext, R.layout.business_list_item, null);
			holder = new ViewHolder();
			holder.statusIv = (ImageView) convertView.findViewById(R.id.status_iv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.brandTv = (TextView) convertView.findViewById(R.id.brand_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Business business = (Business) getItem(position);
	
		holder.titleTv.setText(business.getTitle());
		holder.timeTv.setText(Car273Util.getTime(business.getCreateTime()));
		holder.brandTv.setText(business.getBrand());
		if(business.isRead()){
			holder.statusIv.setImageResource(R.drawable.business_verify_status_have_read);
		}else{
			holder.statusIv.setImageResource(R.drawable.business_verify_status_not_read);
		}
		return convertView;
	}
	
	private static class ViewHolder {
		ImageView statusIv;
		TextView titleTv;
		TextView timeTv;
		TextView brandTv;
		
	}
}
