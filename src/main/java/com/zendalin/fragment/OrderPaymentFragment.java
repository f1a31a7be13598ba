/*
 * Shows the payment records of one order in a DataListView. newInstance puts the order id in the
 * fragment arguments, and onCreate reads it back. getParams then sends it as "order_no" for the
 * list's loads through PaymentHttpModel. onItemUpdate fills each row's time from its Payment.
 * onStatusChange shows the empty text when nothing comes back.
 */
package com.zendalin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn._273.framework.util.NSIndexPath;
import cn._273.framework.util.RecordMap;
import cn._273.framework.widget.DataListView;
import cn._273.framework.widget.DataListViewItem;
import cn._273.framework.widget.DataStatus;

import com.zendalin.activity.R;
import com.zendalin.httpmodel.PaymentHttpModel;
import com.zendalin.model.Payment;
import com.zendalin.util.TimeUtil;

/**
 * 订单付款记录
 */
public class OrderPaymentFragment extends BaseFragment implements
		DataListView.OnItemUpdateListener, DataListView.OnStatusChangeListener,
		DataListView.OnGetParamsListener {

	public static final String ARG_ORDER_ID = "arg_order_id";

	private String orderId;
	private DataListView paymentList;
	private TextView emptyTV;

	/**
	 * Keeping the id in the arguments Bundle, not a field alone, lets it survive when the platform
	 * recreates the fragment.
	 */
	public static OrderPaymentFragment newInstance(String orderId) {
		OrderPaymentFragment fragment = new OrderPaymentFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ORDER_ID, orderId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments orderId stays null, and getParams puts that null under order_no.
		if (getArguments() != null) {
			orderId = getArguments().getString(ARG_ORDER_ID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_order_payment, null);
		emptyTV = (TextView) rootView.findViewById(R.id.order_payment_empty_tv);
		paymentList = (DataListView) rootView.findViewById(R.id.order_payment_list);
		paymentList.setModel(new PaymentHttpModel());
		paymentList.setItemView(R.layout.order_payment_list_item);
		paymentList.setPlist(R.raw.order_payment_list_data);
		paymentList.setOnItemUpdateListener(this);
		paymentList.setOnStatusChangeListener(this);
		paymentList.setOnGetParamsListener(this);
		// The first load starts only after the model, item layout, plist and all three listeners
		// are set, so getParams is already registered when it runs.
		paymentList.pullData();
		return rootView;
	}

	@Override
	public RecordMap getParams(DataListView dataListView) {
		RecordMap params = new RecordMap();
		params.put("order_no", orderId);
		return params;
	}

	@Override
	public void onItemUpdate(DataListView dataListView, DataListViewItem view,
			NSIndexPath position, Object data) {
		// data is cast to Payment, so the list's model must yield Payment objects for this row
		// layout.
		Payment payment = (Payment) data;
		((TextView) view.get(R.id.payment_time_tv)).setText(TimeUtil.getDate(String.valueOf(payment.getTransTime())));
	}

	@Override
	public void onStatusChange(DataListView dataListView, DataStatus dataStatus,
			DataStatus lastStatus) {
		// Only RESP_NO_DATA shows the empty text. Every other status hides it, including loading
		// and error states.
		emptyTV.setVisibility(dataStatus == DataStatus.RESP_NO_DATA ? View.VISIBLE : View.GONE);
	}
}
