/*
 * Shows a list of MposDeviceInfo entries in a list view, one row per device with its name. The row
 * whose identifier equals the identifier stored by TransferStation is labelled as most recently
 * connected. Rows are reused through a ViewHolder kept in the view tag. The layout and view ids
 * are looked up by name at run time instead of through generated resource constants.
 */
package com.landania.pay.sdks.mpos.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 名称 :MPOS设备列表
 */
public class DeviceInfoListAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied. getCount and getView read this list directly, so changes to
	 * it show up in the rows the list view builds after the change.
	 */
	private List<MposDeviceInfo> deviceInfoList;

	private LayoutInflater inflater;// 得到一个LayoutInfalter对象用来导入布局
	private Context mActivity;
	/* 初始化布局 */
	public DeviceInfoListAdapter(Context context, List<MposDeviceInfo> deviceInfoList) {
		mActivity = context;
		this.deviceInfoList = deviceInfoList;
		inflater = LayoutInflater.from(context);
	}

	/*
	 * 重写的方法如下
	 */
	@Override
	public int getCount() {
		return this.deviceInfoList.size();// 返回列表的长度
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		MposDeviceInfo mposDeviceInfo = deviceInfoList.get(pos);
		/**
		 * 分步骤解释 1、当view为空时，开始创建View
		 */
		if (convertView == null) {
			// Ids are resolved by name in the host app's package, so the cmbc_bluetooth_item
			// layout and the device_name and has_connected ids must exist in the app that embeds
			// this code. getIdentifier returns 0 when a name is not found.
			int layoutId = mActivity.getResources().getIdentifier("cmbc_bluetooth_item", "layout", mActivity.getPackageName());
			convertView = inflater.inflate(layoutId, null); // 实例化布局
			viewHolder = new ViewHolder(); // 新建一个viewHolder对象用来存放控件
			viewHolder.deviceName = (TextView) convertView.findViewById(mActivity.getResources().getIdentifier("device_name", "id", mActivity.getPackageName()));
			viewHolder.hasConnected = (TextView) convertView.findViewById(mActivity.getResources().getIdentifier("has_connected", "id", mActivity.getPackageName()));
			convertView.setTag(viewHolder); // 将viewHolder里面的存放的数据保存到convertView里面去
		} else {// 否则,当view不为空时，取得convertView中的tag
			viewHolder = (ViewHolder) convertView.getTag(); // 将convertView的值付给viewHolder
		}
		viewHolder.deviceName.setText(mposDeviceInfo.getName());
		String mposIdentifier = TransferStation.getMposIdentifier(mActivity);
		// The stored identifier is the receiver of equals, so TransferStation must return a
		// non-null string here. A null device identifier simply fails the match.
		if (mposIdentifier.equals(mposDeviceInfo.getIdentifier())) {
			viewHolder.hasConnected.setText("最近连接");
		} else {
			// Clearing is needed because a reused row may still carry the label from the device it
			// showed before.
			viewHolder.hasConnected.setText(""); 
		}
		return convertView;
	}
}
