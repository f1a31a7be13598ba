/*
 * Edits the user's service promise: the stored text from GlobalData is shown, and the send button
 * posts new text through SendServicePromiseTask. The button stays disabled until the task calls
 * back, and on success both GlobalData and the shown text take the new value.
 */
package com.zendalin.activity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.zendalin.globleData.GlobalData;
import com.zendalin.thread.SendServicePromiseTask;
import com.zendalin.util.Car273Util;

/**
 * 编辑服务承诺
 * 
 */
public class EditServicePromiseActivity extends com.zendalin.improve.base.activities.BaseActivity {

    @Bind(R.id.promise_title)
    TextView mTitleTV;
    @Bind(R.id.promise_txt)
    TextView mPromiseTxtTV;
    @Bind(R.id.et_promise)
    EditText mPromiseEdt;
    @Bind(R.id.promise_send_btn)
    Button mSendBtn;
    
    
    @Override
    protected int getContentView() {
        return R.layout.activity_edit_service_promise;
    }

    @Override
    protected void initData() {
        super.initData();
        mTitleTV.setText("编辑服务承诺");
        mPromiseTxtTV.setText(GlobalData.getUserInfo(this).servicePromise);
    }
    
    @OnClick({R.id.promise_return,R.id.promise_send_btn})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.promise_return:
                finish();
                break;
                
            case R.id.promise_send_btn:
                sendPromise();
                break;
                
            default:
                break;
        }
    }
    
    private void sendPromise() {
       final String promiseStr = mPromiseEdt.getText().toString();
        
        // Empty input and text equal to the stored promise are rejected with a toast and nothing
        // is sent; the comparison is exact, so added spaces count as a change.
        if ( TextUtils.isEmpty(promiseStr) ) {
            Toast.makeText(this, "请输入服务承诺内容", Toast.LENGTH_SHORT).show();
        }
        else if ( promiseStr.equals(GlobalData.getUserInfo(this).servicePromise)){
            Toast.makeText(this, "请不要重复提交", Toast.LENGTH_SHORT).show();
        }
        else {
            Car273Util.closeEditer(this);
            // Disabled so a second tap cannot start another send before the callback.
            mSendBtn.setEnabled(false);
            SendServicePromiseTask servicePromiseTask = new SendServicePromiseTask(this, promiseStr, new SendServicePromiseTask.OnResultCallBack() {
                @Override
                public void onCallBack(boolean result, String errorMsg) {
                    // Re-enabled on both outcomes.
                    mSendBtn.setEnabled(true);
                    if ( result ) {
                        // The stored promise is updated first, so the duplicate check now compares
                        // against the new text.
                        GlobalData.updateServicePromise(EditServicePromiseActivity.this, promiseStr);
                        mPromiseTxtTV.setText(promiseStr);
                        Toast.makeText(EditServicePromiseActivity.this, "修改成功!", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(EditServicePromiseActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // executeOnExecutor exists from Honeycomb on; the thread pool lets this task run
            // alongside other AsyncTasks instead of queuing behind them on the serial default.
            if ( Car273Util.hasHoneycomb() ) {
                servicePromiseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else {
                servicePromiseTask.execute();
            }
        }
    }
}
