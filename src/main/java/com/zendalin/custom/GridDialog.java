/*
 * Adds a grid of options, a reason field, an optional price row and price tips to the base dialog.
 * The setters store an adapter, a click listener, a hint and a price-visibility flag, and create()
 * applies them after the parent has wired the buttons. create() is also where the EditText and
 * TextView fields are looked up, so the methods that read or show those views only work after it.
 * The price is checked with the same empty-then-CheckUtil.isPrice rules both on focus loss and
 * through showAlterPrice, and both write to the one alterTv.
 */
package com.zendalin.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.dialog.adapter.EstimateOptionAdapter;
import com.zendalin.util.CheckUtil;

/**
 * 
 *Dialog for gridView
 */

public class GridDialog extends CustomDialog {

    public GridDialog(Context context) {
        super(context);
    }

    public GridDialog(Context context, int theme) {
        super(context, theme);
    }

    public GridDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder extends CustomDialog.Builder {
        public EstimateOptionAdapter gridAdapter = null;
        public AdapterView.OnItemClickListener gridListener = null;
        public boolean priceVisibility = false;// 是否显示输入价格EditText
        /**
         * Zero keeps whatever hint the reason field has in the layout.
         */
        private int hintId = 0;
        /**
         * The view fields below stay null until create, so getInputReason, getInputPrice,
         * showAlterPrice and the alter-option toggles must be called after it.
         */
        private EditText reasonEt;
        private EditText priceEt;
        /**
         * "车价不正确"提示
         */
        private TextView alterOption;
        
        /**
         * "请输入价格"提示
         */
        private TextView alterTv;

        public Builder(Context context) {
            super(context);
        }

        /**
         * This overload keeps any grid listener set earlier, because it replaces only the adapter.
         */
        public Builder setGridViewAdapter(EstimateOptionAdapter gridAdapter) {
            this.gridAdapter = gridAdapter;
            return this;
        }

        public Builder showAlterOption() {
            alterOption.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder hideAlterOption() {
            alterOption.setVisibility(View.GONE);
            return this;
        }

        public Builder setHint(int hintId) {
            this.hintId = hintId;
            return this;
        }

        public Builder setGridViewAdapter(EstimateOptionAdapter gridAdapter,
                AdapterView.OnItemClickListener gridListener) {
            this.gridAdapter = gridAdapter;
            this.gridListener = gridListener;
            return this;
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
        
        /**
         * 获得输入的理由
         * @return
         */
        public String getInputReason() {
            // The value is trimmed, so input of only spaces returns an empty string.
            return reasonEt.getText().toString().trim();
        }

        public String getInputPrice() {
            return priceEt.getText().toString().trim();
        }
        
        /**
         * 显示提示信息
         * @param price
         */
        public void showAlterPrice(String price) {
        	// “请输入价格”
    		if (TextUtils.isEmpty(price)) {
    			// TextUtils.isEmpty also treats null as empty, so null gets the no-price tip. A
    			// value that is not empty is judged by CheckUtil.isPrice, and a passing value
    			// hides the tip.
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

        @Override
        public RawDialog create() {
            // The content view already has the parent's button wiring, and every id looked up
            // below must exist in it.
            RawDialog dialog = super.create();
            View view = getContentView();
            LinearLayout llPrice = (LinearLayout) view
                    .findViewById(R.id.custom_dialog_estimate_price_container);
            reasonEt = (EditText) view.findViewById(R.id.et_terminate_reason);
            priceEt = (EditText) view.findViewById(R.id.et_evaluate_price);
            alterOption = (TextView) view.findViewById(R.id.stop_car_alert_option);//"车价不正确"提示
            alterTv=(TextView) view.findViewById(R.id.custom_dia_alterprice);// "请输入价格"提示
            // Applied once here, so a setHint call after create has no effect.
            if (hintId != 0) {
                reasonEt.setHint(hintId);
            }
            // On losing focus, this checks the price field with the same rules as showAlterPrice
            // and writes to the same alterTv.
            priceEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					//失去焦点时
					if (!hasFocus) {
						// Example: "  " trims to "" and shows the no-price tip rather than going
						// to CheckUtil.isPrice.
						String price = priceEt.getText().toString().trim();
						// “请输入价格”
						if (TextUtils.isEmpty(price)) {
							alterTv.setText(R.string.dialog_evalute_alter_noprice);
							alterTv.setVisibility(View.VISIBLE);
						}
						// “车价不正确”
						else if (!CheckUtil.isPrice(price)) {
							alterTv.setText(R.string.dialog_evalute_alter_wrongprice);
							alterTv.setVisibility(View.VISIBLE);
						} else {
							alterTv.setVisibility(View.GONE);
						}
					}
				}
			});
            // The reason field is visible either way; only the price row is toggled.
            if (priceVisibility) {
                llPrice.setVisibility(View.VISIBLE);
                reasonEt.setVisibility(View.VISIBLE);
            } else {
                reasonEt.setVisibility(View.VISIBLE);
                llPrice.setVisibility(View.GONE);
            }
            // Without an adapter the grid keeps its layout state, and a listener given without an
            // adapter is never attached.
            if (gridAdapter != null) {
                GridView gView = (GridView) view
                        .findViewById(R.id.grid_evaluate_option);
                gView.setAdapter(gridAdapter);
                if (gridListener != null) {
                    gView.setOnItemClickListener(gridListener);
                }
            }
            dialog.setContentView(view);
            return dialog;
        }

    }

    public interface ReasonListener{
        public void getReason();
    }

}
