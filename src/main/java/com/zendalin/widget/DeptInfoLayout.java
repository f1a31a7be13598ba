/*
 * Shows a department's name, phone number and address in three text views found once the layout
 * has been inflated from XML. setInfo fills them, wrapping the phone and address in formatted
 * string resources, or clears all three when given null.
 */
package com.zendalin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.model.Department;

public class DeptInfoLayout extends LinearLayout {

    private Context mContext = null;
    private TextView titleTv = null;
    private TextView telephoneTv = null;
    private TextView addressTv = null;
    
    public DeptInfoLayout(Context context) {
        super(context);
        mContext = context;
    }
    
    public DeptInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        titleTv = (TextView) findViewById(R.id.title_tv);
        telephoneTv = (TextView) findViewById(R.id.telephone_tv);
        addressTv = (TextView) findViewById(R.id.address_tv);
    }
    
    public void setInfo(Department dept) {
        if (dept != null) {
            titleTv.setText(dept.getName());
            // The resource is used as a format string with the phone value as its argument; the
            // address line below works the same way.
            String telephoneInfo = String.format(mContext.getString(R.string.telephone_info), dept.getTelephone());
            telephoneTv.setText(telephoneInfo);
            String addressInfo = String.format(mContext.getString(R.string.address_info), dept.getAddress());
            addressTv.setText(addressInfo);
        } else {
            titleTv.setText("");
            telephoneTv.setText("");
            addressTv.setText("");
        }
    }

}
