/*
 * Shows a list of estimate options as text cells whose background and text colour follow each
 * option's selected flag, and changes those flags in the list it was given. reverstSelected keeps
 * a single choice by clearing every flag before toggling. setSelected treats items as pairs (0 and
 * 1, 2 and 3) and clears only the partner. getEstimateOption and getCompleteReson read the flags
 * back: the first gives the server id of the first selected item, the second gives all selected
 * names.
 */
package com.zendalin.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.model.EstimateOptionModel;

import java.util.List;

public class EstimateOptionAdapter extends BaseAdapter{
	private List<EstimateOptionModel> estOpts;
	private Context context;
	private LayoutInflater inflater;
	
	public EstimateOptionAdapter(Context context, List<EstimateOptionModel> estOpts) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.estOpts = estOpts;
	}
	
	@Override
	public int getCount() {
		return estOpts.size();
	}

	@Override
	public Object getItem(int position) {
		return estOpts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view == null) {
			view = inflater.inflate(R.layout.item_estimate_option, null);
		}
		
		TextView tv = (TextView) view.findViewById(R.id.stop_car_soucer_text);
		
		if(estOpts.get(position).isSelected()) {
			tv.setBackgroundResource(R.drawable.dialog_item_selected_bg);
			int color = context.getResources().getColor(R.color.dialog_item_selected_color);
			tv.setTextColor(color);
		} else {
			tv.setBackgroundResource(R.drawable.dialog_item_not_selected_bg);
			int color = context.getResources().getColor(R.color.dialog_text_color);
			tv.setTextColor(color);
		}
		
		tv.setText(estOpts.get(position).getName());
		
		return view;
	}
	
	/**
	 * Applies the same styling as getView to a view already on screen, without refreshing the
	 * whole list; a view that is not a TextView is left unchanged.
	 */
	public void checkState(View view, int position){
		if(view instanceof TextView) {
			TextView tv = (TextView) view;
			if(estOpts.get(position).isSelected()) {
				tv.setBackgroundResource(R.drawable.dialog_item_selected_bg);
				int color = context.getResources().getColor(R.color.dialog_item_selected_color);
				tv.setTextColor(color);
			} else {
				tv.setBackgroundResource(R.drawable.dialog_item_not_selected_bg);
				int color = context.getResources().getColor(R.color.dialog_text_color);
				tv.setTextColor(color);
			}
		}
	}
	
	/*
	 * @return void
	 * 重置所有数据都置非选中状态
	 */
	private void resetAllState() {
		if(estOpts == null || estOpts.size() == 0) {return;}
		for(int i=0, size=estOpts.size(); i<size; ++i) {
			estOpts.get(i).setSelected(false);
		}
	}
	
	/*
	 * @return String
	 * 获取所选选项的服务端ID
	 */
	public String getEstimateOption() {
		String result = "";
		// A null or empty list gives the empty string, and so does a list where nothing is
		// selected.
		if(estOpts == null || estOpts.size() == 0) {return result;}
		for(int i=0, size=estOpts.size(); i<size; ++i) {
			if(estOpts.get(i).isSelected()) {
				result = estOpts.get(i).getServerId();
				break;
			}
		}
		return result;
	}
	
	/*
	 * @return void
	 * Description 反转所选
	 */
	public void reverstSelected(int position) {
		// Clearing first means no earlier pick stays selected next to this one. Only the upper
		// bound of position is checked before indexing.
		resetAllState();

		if(estOpts != null && estOpts.size() > position) {
			estOpts.get(position).reverstSelected();
			notifyDataSetChanged();
		}
	}
	
	public void setSelected(int position) {
		if(estOpts != null && estOpts.size() > position) {
			// Even positions pair with the next item and odd ones with the previous. For position
			// 3, the item at 2 is cleared if it is selected, then 3 is toggled, so tapping an
			// already selected item turns it off.
			if(position % 2 == 0) {
				if(estOpts.get(position+1).isSelected()) {
					estOpts.get(position+1).reverstSelected();
				}
			} else {
				if(estOpts.get(position-1).isSelected()) {
					estOpts.get(position-1).reverstSelected();
				}
			}
			estOpts.get(position).reverstSelected();
			notifyDataSetChanged();
		}

	}
	
	/*
	 * 说明:获取完成原因
	 */
	public String getCompleteReson() {
		StringBuffer reson = new StringBuffer();
		// Selected names are joined with commas in list order, e.g. selected "A" and "C" give
		// "A,C"; with none selected the result is "".
		for (int i = 0; i < estOpts.size(); i++) {
			if (estOpts.get(i).isSelected()) {
				if (reson.length() != 0) {
					reson.append(",");
				}
				reson.append(estOpts.get(i).getName());
			}
		}
		return reson.toString();
	}
}
