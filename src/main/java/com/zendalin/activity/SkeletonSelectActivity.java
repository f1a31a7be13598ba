/*
 * An editable skeleton screen in which the user marks entries on the loaded list. Save returns the
 * adapter's current selection. Cancel and the title back button return the selection the screen
 * was opened with. All three set the same result code, so the caller can tell them apart only by
 * the returned value.
 */
package com.zendalin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.zendalin.adapter.SkeletonSelectAdapter;
import com.zendalin.model.KeyValuePairs;

import java.util.ArrayList;

public class SkeletonSelectActivity extends SkeletonActivity {
	//车辆骨架选择成功
	public static int RESULT_OK_SkeletonSelect = 1998;
	private Button mSaveBt = null;
	private Button mCancelBt = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        findViewById(R.id.option_btn).setVisibility(View.GONE);
        mTitle.setTitle(getString(R.string.please_select_skeleton));
        
        mSaveBt = (Button) findViewById(R.id.car_skeleton_save);
        mSaveBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				/**
				 * 加入已经选择的项
				 */
				if (mSkeletonAdapter != null)
				{
					String selected = ((SkeletonSelectAdapter)SkeletonSelectActivity.this.mSkeletonAdapter).getSelectedItem();
					// This key is the same string as EXTRA_SELECTED_ITEMS, which the base class
					// reads when the screen opens.
					i.putExtra("extra_selected_items", selected);
				}else
				{
					i.putExtra("extra_selected_items", mSelectedItems);
				}
					
				
				SkeletonSelectActivity.this.setResult(RESULT_OK_SkeletonSelect,i);
				SkeletonSelectActivity.this.finish();
			}
        	
        });
        
        mCancelBt = (Button) findViewById(R.id.car_skeleton_cancel);
        mCancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				/**
				 * 直接返原来的值
				 */
				i.putExtra("extra_selected_items", mSelectedItems);
				// Cancel uses the same result code as save; only the unchanged value shows that
				// nothing was picked.
				SkeletonSelectActivity.this.setResult(RESULT_OK_SkeletonSelect,i);
				SkeletonSelectActivity.this.finish();
			}
        	
        });
        
        mTitle.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Intent i = new Intent();
            	/**
    			 * 直接返原来的值
    			 */
				i.putExtra("extra_selected_items", mSelectedItems);
				SkeletonSelectActivity.this.setResult(RESULT_OK_SkeletonSelect,i);
				SkeletonSelectActivity.this.finish();
            }
        });
    }
    
    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_car_skeleton);
    }

	@Override
	protected void initAdapter(Context context, ArrayList<KeyValuePairs> datas) {
    	mSkeletonAdapter = new SkeletonSelectAdapter(context, datas);
    	// Entries from the incoming selection are pre-marked so the user edits the existing choice
    	// rather than starting empty.
    	if (!TextUtils.isEmpty(mSelectedItems)) {
    		((SkeletonSelectAdapter)mSkeletonAdapter).setSelectedItem(mSelectedItems);
    	}
	}

}
