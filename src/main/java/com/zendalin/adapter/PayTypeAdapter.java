/*
 * Lists payment channels, each row showing the channel name and its detail text, and disables rows
 * whose channel reports a disabled value of "1". The holder attaches itself to the row view in its
 * constructor, so getView reads it back from the tag on recycled rows.
 */
package com.zendalin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.model.PayChannel;

import java.util.List;

public class PayTypeAdapter extends BaseAdapter{
	private Context context;
	private List<PayChannel> datas;
	public PayTypeAdapter(Context context,List<PayChannel> data){
		this.context=context;
		this.datas=data;
	}

	public int getCount() {
		return datas.size();
	}

	public PayChannel getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	@Override
	public boolean isEnabled(int position) {
		// Only the exact string "1" disables a row. Any other value defers to BaseAdapter, which
		// reports the row as enabled.
		if(datas.get(position).getDisabled().equals("1")){
			return false;
		}
		return super.isEnabled(position);
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		PayTypeHolderView holderView;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.pay_type_list_item,
					null);
			holderView = new PayTypeHolderView(convertView);
		} else {
			holderView = (PayTypeHolderView) convertView.getTag();
		}
		PayChannel payChannel = datas.get(position);
		holderView.titleTV.setText(payChannel.getChannelName());
		// Full-width commas in the detail text are replaced with ASCII commas before display.
		holderView.tipTV.setText(payChannel.getChannelDetail().replace("，",","));
		return convertView;
	}

	public static class PayTypeHolderView {
		TextView titleTV;
		TextView tipTV;

		public PayTypeHolderView(View view) {
			titleTV = (TextView) view.findViewById(R.id.pay_type_title);
			tipTV = (TextView) view.findViewById(R.id.pay_type_tip);
			// Setting the tag here is what lets getView read the holder back from a recycled row.
			view.setTag(this);
		}
	}
}
