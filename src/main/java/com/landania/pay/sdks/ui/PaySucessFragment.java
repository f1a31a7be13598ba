/*
 * Shows the payment-success screen. When its view is created it clears the complete-trade flag and
 * finishes every activity in the shared BusinessData list that is not already finishing. It then
 * inflates a layout looked up by name and fills it from the host activity's intent extras and from
 * the order date stored in BusinessData. A notice text toggles the extra order rows, and the
 * return button finishes the host activity. On destroy, the shared callback gets result code 1
 * with the amount and order date, and then BusinessData is cleared.
 */
package com.landania.pay.sdks.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landania.pay.sdks.invoke.BusinessData;
import com.landania.pay.sdks.utils.CommonUtils;

import java.util.List;

public class PaySucessFragment extends Fragment{
	
	private TextView tv_money;
	private TextView tv_merchantName;
	private TextView tv_orderInfo;
	private TextView trade_notice_txt;
	private Button btn_return;
	private BusinessData businessData;
	private String money ;
	private String orderDate ;
	private TextView tvOrderDate;
	private LinearLayout rlOrderInfo;
	private LinearLayout rlOrderNo;
	private TextView tv_orderNo;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// The order date in onActivityCreated and the callback in onDestroy both come from this
		// field, so it must be set here first.
		businessData = BusinessData.getInstance();
		businessData.setCompleteTrade(false);
		List<Activity> listAct =businessData.getListAct();
        for(Activity activity :listAct){
        	if(!activity.isFinishing()){
        		activity.finish();
        	}
        }

		// The layout and every view id are resolved by resource name in the host package, so a
		// renamed resource yields id 0 and a null view.
		View view = inflater.inflate(getResources().getIdentifier("cmbc_trade_success_fragment", "layout", getActivity().getPackageName()), null);
		tv_money = (TextView) view.findViewById(getResources().getIdentifier("tv_money", "id", getActivity().getPackageName()));
		tv_merchantName = (TextView) view.findViewById(getResources().getIdentifier("tv_merchantName", "id", getActivity().getPackageName()));
		
		tv_orderInfo = (TextView) view.findViewById(getResources().getIdentifier("tv_orderInfo", "id", getActivity().getPackageName()));
		tvOrderDate = (TextView) view.findViewById(getResources().getIdentifier("tv_order_date", "id", getActivity().getPackageName()));
		rlOrderInfo = (LinearLayout) view.findViewById(getResources().getIdentifier("rl_order_info", "id", getActivity().getPackageName()));
		rlOrderNo = (LinearLayout) view.findViewById(getResources().getIdentifier("rl_order_no", "id", getActivity().getPackageName()));
		tv_orderNo = (TextView) view.findViewById(getResources().getIdentifier("tv_orderNo", "id", getActivity().getPackageName()));
		trade_notice_txt = (TextView) view.findViewById(getResources().getIdentifier("trade_notice_txt", "id", getActivity().getPackageName()));
		trade_notice_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current visibility of the order-info row is the toggle state, and the
				// order-number row always follows it so both show or hide together.
				if (rlOrderInfo.getVisibility()==View.VISIBLE) {
					trade_notice_txt.setText("点击显示更多订单信息");
					rlOrderInfo.setVisibility(View.GONE);
					rlOrderNo.setVisibility(View.GONE);
				}else{
					trade_notice_txt.setText("点击隐藏部分订单信息");
					rlOrderInfo.setVisibility(View.VISIBLE);
					rlOrderNo.setVisibility(View.VISIBLE);
				}
			}
		});
		
		btn_return = (Button) view.findViewById(getResources().getIdentifier("btn_return", "id", getActivity().getPackageName()));
		btn_return.setClickable(true);
		btn_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		money = getActivity().getIntent().getStringExtra("amount");
		String merchantName = getActivity().getIntent().getStringExtra("merchantName");
		// The amount extra is in hundredths and is divided by 100 with two decimals, e.g. "12345"
		// shows as ￥123.45. Null or empty shows ￥0.00, and a non-numeric value throws
		// NumberFormatException.
		tv_money.setText(CommonUtils.isEmpty(money) ? "￥0.00" : "￥" + String.format("%.2f", Double.parseDouble(money)/100.00));
		tv_merchantName.setText(CommonUtils.isEmpty(merchantName) ? "" : merchantName);
		
		
		String orderInfo = getActivity().getIntent().getStringExtra("orderInfo");
		orderDate = businessData.getOrderDate();
		tv_orderInfo.setText(CommonUtils.isEmpty(orderInfo) ? "" : orderInfo);
		// The stored date is split 4-2-2 from its first eight characters with hyphens between. A
		// non-empty value shorter than eight characters throws StringIndexOutOfBoundsException.
		tvOrderDate.setText(CommonUtils.isEmpty(orderDate) ? "" : orderDate.substring(0,4)+"-"+orderDate.substring(4,6)+"-"+orderDate.substring(6,8));
		String merchantSeq = getActivity().getIntent().getStringExtra("merchantSeq");
		tv_orderNo.setText(CommonUtils.isEmpty(merchantSeq) ? "" : merchantSeq);
				
	}

	@Override
	public void onDestroy() {
		// The payload is in query-string form. If onActivityCreated never ran, money and orderDate
		// are still null and appear as "null".
		businessData.getCallback().onResult(1, "交易成功", "amount="+money+"&transTime="+orderDate);
		// The callback is read from businessData before clear runs.
		businessData.clear();
		super.onDestroy();
	}
}
