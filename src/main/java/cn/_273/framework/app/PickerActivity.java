/*
 * Base for input screens opened by InputManager. After creation it reads the title and value
 * params that InputManager added and passes them to onDataInit. A subclass calls pick, or
 * addInputData and then finish, to set a result. finish always reports to InputManager, with END
 * if a result was added and CANCEL otherwise, so closing by any other route cancels the input.
 */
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

    /**
     * Set only by addInputData and decides END or CANCEL in finish. mText and mValue keep the
     * original objects for the listener, while the extras hold their string forms.
     */
    private boolean mPicked = false;
    private CharSequence mText = null;
    private Object mValue = null;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 仅由 InputManager 打开时有初始数据
        RecordMap params = getParams_2();
        // Keyed on the text param being present, so a screen pushed without InputManager's params
        // skips onDataInit.
        if (params != null && params.containsKey(InputManager.PARAM_TEXT)) {
            // InputManager passes both title and value as strings, so value arrives as a String,
            // not as the caller's original object.
            onDataInit((CharSequence) params.get(InputManager.PARAM_TEXT), params.get(InputManager.PARAM_VALUE));
        }
    }

    /**
     * 输入界面的初始数据（由 InputManager 打开时）
     */
    public void onDataInit(CharSequence text, Object value) {
    }

    /**
     * 在返回结果 data 中放入选择结果（显示文字与值），界面关闭时交给输入监听者
     */
    protected void addInputData(android.content.Intent data, CharSequence text, Object value) {
        data.putExtra(EXTRA_TEXT, text == null ? null : text.toString());
        // Result extras carry string forms for onActivityResult readers; the listener gets the
        // objects themselves.
        data.putExtra(EXTRA_VALUE, value == null ? null : value.toString());
        mPicked = true;
        mText = text;
        mValue = value;
    }

    /**
     * 交回选择结果：以 RESULT_OK 返回 text / value 并关闭
     */
    protected void pick(CharSequence text, Object value) {
        android.content.Intent data = new android.content.Intent();
        addInputData(data, text, value);
        setResult(RESULT_OK, data);
        // finish below notifies the input listener before closing.
        finish();
    }

    /**
     * 关闭时通知输入监听者：有选择结果为 END，否则为 CANCEL
     */
    @Override
    public void finish() {
        // The listener is told before the screen closes; a second finish reaches no one because
        // InputManager clears its listener after the first.
        InputManager.sharedManager().finishInput(mPicked ? InputManager.InputEvent.END : InputManager.InputEvent.CANCEL,
                mText, mValue);
        super.finish();
    }
}
