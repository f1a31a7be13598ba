/*
 * Shows a prepaid balance and the receiving account details taken from a Parcelable
 * DeptAccountInfo passed under EXTRA_DATA. onCreate sets the layout, then initView binds the views
 * and the title bar's back action, then initData fills the text views. That order matters, because
 * initData writes into the views initView looks up.
 */
package com.zendalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendalin.model.DeptAccountInfo;
import com.zendalin.util.Car273Util;
import com.zendalin.widget.TitleBarLayout;

/**
 * 预存款界面
 */
public class PredepositActivity extends CoreActivity{
    private TextView preBalanceTV;
    private TextView preReceiveNameTV;
    private TextView preReceiveBankTV;
    private TextView preAccountNameTV;
    private DeptAccountInfo deptAccountInfo;
    private TitleBarLayout mTitle;
    /**
     * Key under which the caller puts the DeptAccountInfo parcelable.
     */
    public static final String EXTRA_DATA = "extra_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_predeposit);
        initView();
        initData();
    }
    private void initView(){
        mTitle = (TitleBarLayout)findViewById(R.id.title_layout);
        mTitle.setTitle("预存款详情");
        // INVISIBLE hides the option view but keeps its space, so the title stays where it is.
        mTitle.getOptionView().setVisibility(View.INVISIBLE);

        preBalanceTV = (TextView)findViewById(R.id.predeposit_money_tv);
        preReceiveNameTV = (TextView)findViewById(R.id.predeposit_account_name_tv);
        preReceiveBankTV = (TextView)findViewById(R.id.predeposit_account_bank_tv);
        preAccountNameTV = (TextView)findViewById(R.id.predeposit_account_num_tv);
        mTitle.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 PredepositActivity.this.finish();
            }
        });
    }

    private void initData(){
        deptAccountInfo = getIntent().getParcelableExtra(EXTRA_DATA);
        // The balance is formatted by Car273Util.formatDecimalTwo, and the currency character 元 is
        // appended.
        preBalanceTV.setText(Car273Util.formatDecimalTwo(deptAccountInfo.getBalance())+"元");
        preReceiveNameTV.setText(deptAccountInfo.getReceiveName());
        preReceiveBankTV.setText(deptAccountInfo.getReceiveBank());
        // This view shows getAccountName().
        preAccountNameTV.setText(deptAccountInfo.getAccountName());
    }

}
