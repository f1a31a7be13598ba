/*
 * Renders department members as search-result rows with a subtitle, name, mobile number and
 * optional dial, SMS and add buttons. It reuses the parent list adapter's holder, data, flags,
 * context and listener. Row views are inflated once and then recycled through the view tag. Each
 * bind replaces the three click listeners so they act on the member now shown. They forward either
 * the member's mobile number or the member object to mItemClickListener when one is set. Dial and
 * SMS taps are also reported to Baidu Mobile Stats.
 */
package com.zendalin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.R;
import com.zendalin.custom.adapter.DeptMemberListAdapter;
import com.zendalin.model.DepartmentMember;

import java.util.ArrayList;

public class DeptMemberSearchAdapter extends DeptMemberListAdapter {
	
	public DeptMemberSearchAdapter(Context context){
		super(context, null);
	}
	
	public DeptMemberSearchAdapter(Context context, ArrayList<DepartmentMember> dataList){
		super(context, dataList);
	}
	
	public DeptMemberSearchAdapter(Context context, ArrayList<DepartmentMember> dataList, boolean showSmsPhone, boolean showAdd){
		super(context, dataList, showSmsPhone, showAdd);
	}
	

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = View.inflate(mContext, R.layout.dept_member_list_item, null);
			holder = new ViewHolder();
			holder.roleTv = (TextView) convertView.findViewById(R.id.role_tv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.telephoneTv = (TextView) convertView.findViewById(R.id.telephone_tv);
			holder.dialIv = (ImageView) convertView.findViewById(R.id.img_btn_phone);
			holder.smsIv = (ImageView) convertView.findViewById(R.id.img_btn_sms);
			holder.addIv = (ImageView) convertView.findViewById(R.id.img_btn_add);
			// The flags are applied only when a row is first inflated, so a recycled row keeps the
			// visibility it got then.
			if(!mShowSmsPhone) {
				holder.dialIv.setVisibility(View.GONE);
				holder.smsIv.setVisibility(View.GONE);
			}
			if(!mShowAdd) {
				holder.addIv.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		final DepartmentMember dm = (DepartmentMember) getItem(position);
		// The subtitle text view named for a role is filled with the member's address.
		holder.roleTv.setText(dm.getAddress());
		holder.nameTv.setText(dm.getRealName());
		holder.telephoneTv.setText(dm.getMobile());
		
		// The position is stored as a tag on the dial and SMS icons, but the listeners below use
		// the captured member rather than this tag.
		holder.dialIv.setTag(Integer.valueOf(position));
		holder.smsIv.setTag(Integer.valueOf(position));
		// A new listener is made on every bind so that it captures this row's final dm. Without
		// that, a recycled view would act on the member it showed before. The stats event fires
		// even when no item listener is set.
		holder.dialIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dm!=null && mItemClickListener!=null) {
					mItemClickListener.onDial(dm.getMobile());
				}
				StatService.onEvent(mContext, "ContactActionCall", "pass", 1); 
			}
		});
		holder.smsIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dm!=null && mItemClickListener!=null) {
					mItemClickListener.onSms(dm.getMobile());
				}
				StatService.onEvent(mContext, "ContactSendSMS", "pass", 1); 
			}
		});
		holder.addIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dm!=null && mItemClickListener!=null) {
					mItemClickListener.onAdd(dm);
				}
			}
		});
		
		return convertView;
	}
}
