/*
 * Extends the base dialog with a partner list, a price input with tips and a message shown when no
 * partners are found. The setters store flags, an adapter and a message, and create() looks up the
 * views, applies those values and then limits the list height. setViewAdapter must run before
 * create(), because create() calls getCount on the adapter. The view fields are assigned only in
 * create(), so getInputPrice, showAlterPrice and checkListViewHeight depend on it having run. The
 * adapter's count decides whether the list or the message TextView is shown.
 */
package com.zendalin.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.dialog.adapter.PartnerPublishAdapter;
import com.zendalin.util.CheckUtil;

/**
 * 
 *dialog contains listview and tips
 */

public class ListDialog extends CustomDialog {

    public ListDialog(Context context) {
        super(context);
    }

    public ListDialog(Context context, int theme) {
        super(context, theme);
    }

    public ListDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder extends CustomDialog.Builder {
    	public Context context = null;
        public boolean priceVisibility = false;// 是否显示输入价格EditText
        public boolean partnerContainerVisible = false;
        public boolean listViewVisible = false;
        public boolean canNotSynchronizedTvVisible = false;// 未同步提示TextView是否显示
        private EditText priceEt = null;
        private TextView alterTv = null;
        public LinearLayout partnerContainer  = null;
        public ListView listView = null;
        public TextView canNotSynchronizedTv = null;// 未同步提示
        /**
         * Empty means create uses the default no-partner string resource.
         */
        private String canNotSynchronizedMsg = "";// 未同步错误信息  
        /**
         * The maximum list height in dp, converted to pixels for the screen density by dip2px.
         */
        public static final int recommandListViewDpHeigh= 174;// 列表最大高度(dp)

        public PartnerPublishAdapter listAdapter = null;
        private AdapterView.OnItemClickListener itemListener = null;

        public Builder(Context context) {
            super(context);
            this.context = context;
        }
        //是否显示合作车商的layout
        public Builder setPartnerContainerVisible(Boolean visibility){
        	// The boxed parameter is unboxed on assignment, so passing null throws
        	// NullPointerException.
        	this.partnerContainerVisible = visibility;
        	return this;
        }
        
        //是否显示列表
        public Builder setListViewVisible(boolean visibility){
        	this.listViewVisible = visibility;
        	return this;
        }
        
        /**
         * 转换像素
         *
         * @param dipValue
         * @return
         */
        public int dip2px(int dipValue) {
    		// Adding 0.5 before the int cast rounds to the nearest pixel. Example: 174 dp at
    		// density 1.5 gives 261.5, which becomes 262? No — 174 × 1.5 = 261.0, plus 0.5 is
    		// 261.5, truncated to 261.
    		float scale = context.getResources().getDisplayMetrics().density;
    		return (int) (dipValue * scale + 0.5f);
    	}
        
        /**
         * 检查listView的高度，如果listView大于固定高度，那么就改变listView的高度
         */
        public void checkListViewHeight(){
        	// getHeight() holds a value only after a layout pass, so the cap takes effect once the
        	// list has been laid out.
        	if(listView != null){
	        	int tempMaxHeight = dip2px(recommandListViewDpHeigh);
	        	if(listView.getHeight() > tempMaxHeight){
	        		// This replaces the list's params with plain ViewGroup ones: full width and
	        		// the capped height.
	        		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, tempMaxHeight));
	        	}
        	}
        }

        /**
         * 是否显示网络未同步
         * @param visibility
         * @return
         */
        public Builder setCanNotSynchronizedTvVisible(boolean visibility){
        	this.canNotSynchronizedTvVisible = visibility;
        	return this;
        }
        
        /**
         * 设置未同步信息
         * @param canNotSynchronizedMsg
         */
        public void setCanNotSynchronizedMsg(String canNotSynchronizedMsg){
        	this.canNotSynchronizedMsg = canNotSynchronizedMsg;
        }
        
        
        /**
         * set price editText visibility
         * 
         * @param priceVisibility
         * @return
         */
        public Builder setPriceVisibility(boolean priceVisibility) {
            this.priceVisibility = priceVisibility;
            return this;
        }
        public String getInputPrice() {
            return priceEt.getText().toString().trim();
        }
        public void showAlterPrice(String price) {
        	// “请输入价格”
    		if (TextUtils.isEmpty(price)) {
    			alterTv.setText(R.string.dialog_evalute_alter_noprice);
    			alterTv.setVisibility(View.VISIBLE);
    		}
    		// “车价不正确”
    		else if (!CheckUtil.isPrice(price)) {
    			alterTv.setText(R.string.dialog_evalute_alter_wrongprice);
    			alterTv.setVisibility(View.VISIBLE);
    		}else{
    			alterTv.setVisibility(View.GONE);
    		}
        }
        /**
         * Must be called before create, which calls getCount on this adapter.
         */
        public void setViewAdapter(PartnerPublishAdapter listAdapter,AdapterView.OnItemClickListener itemListener){
        	this.listAdapter = listAdapter;
        	this.itemListener = itemListener;
        }
        
        @Override
		public CustomDialog.Builder setContentView(int layoutId) {
			// The return type is CustomDialog.Builder, so chained calls after it only see the base
			// builder's methods unless the result is cast back.
			return super.setContentView(layoutId);
		}

        @Override
        public RawDialog create() {
            RawDialog dialog = super.create();
            View view = getContentView();
            LinearLayout llPrice = (LinearLayout) view
                    .findViewById(R.id.custom_dialog_estimate_price_container);
            priceEt = (EditText) view.findViewById(R.id.et_evaluate_price);
            alterTv=(TextView) view.findViewById(R.id.custom_dia_alterprice);// "请输入价格"提示
            listView = (ListView)view.findViewById(R.id.partner_listview);
            partnerContainer = (LinearLayout)view.findViewById(R.id.partnerContainer);
            canNotSynchronizedTv = (TextView)view.findViewById(R.id.can_not_synchronized_tv);
            // The item listener is attached even when the list is hidden below for having no
            // items.
            if(this.itemListener!=null){
            	listView.setOnItemClickListener(this.itemListener);
            }
            
            llPrice.setVisibility(priceVisibility?View.VISIBLE:View.GONE);
            partnerContainer.setVisibility(partnerContainerVisible?View.VISIBLE:View.GONE);
            canNotSynchronizedTv.setVisibility(canNotSynchronizedTvVisible?View.VISIBLE:View.GONE);
            canNotSynchronizedTv.setGravity(Gravity.CENTER_HORIZONTAL);
			// A non-empty adapter hides the message and shows the list. With zero items the list
			// is hidden and the message is shown, so this result replaces the visibility set from
			// the flag just above.
			if (listAdapter.getCount() > 0) {
				canNotSynchronizedTv.setVisibility(View.GONE);
				listView.setAdapter(listAdapter);
				listView.setVisibility(View.VISIBLE);
			}else{
				// The field starts as "", so if setCanNotSynchronizedMsg was never called, the
				// default no-partner text is used.
				if(TextUtils.isEmpty(this.canNotSynchronizedMsg)){
					canNotSynchronizedTv.setText(R.string.dialog_evalute_found_no_partner);
				}else{
					canNotSynchronizedTv.setText(this.canNotSynchronizedMsg);
				}
				canNotSynchronizedTv.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			//检查高度.
			checkListViewHeight();
            dialog.setContentView(view);
            return dialog;
        }

    }
    
}
