/*
 * Binds department member rows that show role, name and mobile number, with dial, SMS and add
 * buttons. The buttons pass the member's data to an IItemClickListener set by the owner. Two flags
 * chosen at construction can hide the dial and SMS buttons or the add button, and they are applied
 * only when a row is inflated. Dial and SMS clicks also record an event through Baidu's
 * StatService whether or not a listener is set.
 */
package com.zendalin.custom.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.R;
import com.zendalin.model.DepartmentMember;

import java.util.ArrayList;

public class DeptMemberListAdapter extends BaseAdapter {
    protected Context mContext;
    protected ArrayList<DepartmentMember> mArrayData = new ArrayList<DepartmentMember>();
    protected IItemClickListener mItemClickListener = null;
    protected boolean mShowSmsPhone = true;
    protected boolean mShowAdd = false;

    public DeptMemberListAdapter(Context c, ArrayList<DepartmentMember> dataList) {
        mContext = c;

        // A null list becomes a new empty list. Otherwise the caller's list itself is kept, so a
        // later setData, which clears it, also empties the caller's list.
        mArrayData = (null == dataList) ? new ArrayList<DepartmentMember>() : dataList;
    }

    public void setItemClickListener(IItemClickListener l) {
        mItemClickListener = l;
    }

    public DeptMemberListAdapter(Context c, ArrayList<DepartmentMember> dataList, boolean showSmsPhone, boolean showAdd) {
        this(c, dataList);
        this.mShowSmsPhone = showSmsPhone;
        this.mShowAdd = showAdd;
    }

    public class ViewHolder {
        public TextView roleTv;
        public TextView nameTv;
        public TextView telephoneTv;
        public ImageView dialIv;
        public ImageView smsIv;
        public ImageView addIv;
    }

    public void setData(ArrayList<DepartmentMember> dataList) {
        // The new data is copied first, so passing in the same list that is held here survives the
        // clear below.
        ArrayList<DepartmentMember> data = (null == dataList) ? new ArrayList<DepartmentMember>() : new ArrayList<DepartmentMember>(dataList);

        mArrayData.clear();
        mArrayData.addAll(data);

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArrayData.size();
    }

    @Override
    public Object getItem(int position) {

        // Positions past the end give null instead of throwing.
        return position < mArrayData.size() ? mArrayData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.dept_member_list_item, null);

            holder = new ViewHolder();
            holder.roleTv = (TextView) convertView.findViewById(R.id.role_tv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.telephoneTv = (TextView) convertView.findViewById(R.id.telephone_tv);
            holder.dialIv = (ImageView) convertView.findViewById(R.id.img_btn_phone);
            holder.smsIv = (ImageView) convertView.findViewById(R.id.img_btn_sms);
            holder.addIv = (ImageView) convertView.findViewById(R.id.img_btn_add);

            // Visibility is set only on newly inflated rows and reused rows keep it, which holds
            // because the flags never change after construction.
            if (!mShowSmsPhone) {
                holder.dialIv.setVisibility(View.GONE);
                holder.smsIv.setVisibility(View.GONE);
            }

            if (!mShowAdd) {
                holder.addIv.setVisibility(View.GONE);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DepartmentMember dm = (DepartmentMember) getItem(position);

        // 显示部门成员控件
        holder.roleTv.setText("" + dm.getRoleName().replace("null", ""));
        // Removes every occurrence of the text "null" from the name, as the role line above also
        // does.
        holder.nameTv.setText(dm.getUserName().replace("null", ""));
        holder.telephoneTv.setText(dm.getMobile());

        holder.dialIv.setTag(position);
        holder.smsIv.setTag(position);

        //拨号
        holder.dialIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be absent; the click then only records the statistics event.
                if (null != dm && null != mItemClickListener) {
                    mItemClickListener.onDial(dm.getMobile());
                }

                // 百度统计
                StatService.onEvent(mContext, "ContactActionCall", "pass", 1);
            }
        });

        //发短信
        holder.smsIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dm && null != mItemClickListener) {
                    mItemClickListener.onSms(dm.getMobile());
                }

                // 百度统计
                StatService.onEvent(mContext, "ContactSendSMS", "pass", 1);
            }
        });

        //添加
        holder.addIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dm && null != mItemClickListener) {
                    // Passes the whole member rather than only its number.
                    mItemClickListener.onAdd(dm);
                }
            }
        });

        return convertView;
    }

    //部门成员点击监听
    public interface IItemClickListener {
        /**
         * Receives the member's mobile number for dialing; onSms gets the same number, and onAdd
         * gets the member itself.
         */
        public void onDial(String telephone);

        public void onSms(String telephone);

        public void onAdd(DepartmentMember dm);
    }
}
