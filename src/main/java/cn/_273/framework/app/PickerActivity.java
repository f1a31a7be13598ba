package cn._273.framework.app;

import android.os.Bundle;

import cn._273.framework.input.InputManager;
import cn._273.framework.util.RecordMap;

/**
 * 输入界面基类：创建后以 onDataInit 收到标题与当前值，pick 交回结果并关闭
 */
public class PickerActivity extends Activity {
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_VALUE = "value";

    private boolean mPicked = false;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        RecordMap params = getParams_2();
        if (params != null) {
            onDataInit((CharSequence) params.get(InputManager.PARAM_TEXT), params.get(InputManager.PARAM_VALUE));
        } else {
            onDataInit(null, null);
        }
    }

    /**
     * 输入界面的初始数据
     */
    public void onDataInit(CharSequence text, Object value) {
    }

    /**
     * 交回选择结果：通知输入监听者，并以 RESULT_OK 返回 text / value
     */
    protected void pick(CharSequence text, Object value) {
        mPicked = true;
        android.content.Intent data = new android.content.Intent();
        data.putExtra(EXTRA_TEXT, text == null ? null : text.toString());
        data.putExtra(EXTRA_VALUE, value == null ? null : value.toString());
        setResult(RESULT_OK, data);
        InputManager.sharedManager().finishInput(InputManager.InputEvent.END, text, value);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (!mPicked && isFinishing()) {
            InputManager.sharedManager().finishInput(InputManager.InputEvent.CANCEL, null, null);
        }
        super.onDestroy();
    }
}
