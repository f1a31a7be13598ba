/*
 * Singleton that opens an input screen for a type and keeps one listener at a time. showInput asks
 * the adapter for the screen's Intent, adds the title and value as string params and pushes it.
 * When the screen closes, PickerActivity calls finishInput, which hands the result to the stored
 * listener once and clears it.
 */
package cn._273.framework.input;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn._273.framework.Framework;
import cn._273.framework.app.ActivityUtils;
import cn._273.framework.content.Intent;
import cn._273.framework.util.Obj;

/**
 * 输入管理：按类型打开输入界面（PickerActivity），把选择结果交回监听者
 */
public class InputManager {
    /** 传给输入界面的参数名 */
    public static final String PARAM_TEXT = "input_text";
    public static final String PARAM_VALUE = "input_value";

    private static InputManager sInstance = null;
    /**
     * Only one pending listener: a second showInput before the first screen closes replaces it,
     * and the first listener is not called.
     */
    private OnInputListener mListener = null;

    public enum InputEvent {
        END, CANCEL
    }

    public interface OnInputListener {
        void onInput(InputEvent tag, CharSequence text, Object info);
    }

    public static synchronized InputManager sharedManager() {
        if (sInstance == null) {
            sInstance = new InputManager();
        }
        return sInstance;
    }

    /**
     * 打开 type 对应的输入界面；找不到界面时以 CANCEL 通知监听者
     */
    public void showInput(String type, InputData data, OnInputListener listener) {
        Intent intent = Framework.getAdapter().getInputIntent(type);
        Activity top = ActivityUtils.topActivity();
        Context context = top != null ? top : Framework.getContext();
        // Here the listener gets CANCEL with null text and value, and any stored listener is left
        // as it was.
        if (intent == null || context == null) {
            if (listener != null) listener.onInput(InputEvent.CANCEL, null, null);
            return;
        }
        mListener = listener;
        // Values become strings so they fit String extras, e.g. Integer 3 becomes "3"; null data
        // or null fields give null.
        intent.addParams(Obj.r(PARAM_TEXT, data == null || data.text == null ? null : data.text.toString(),
                PARAM_VALUE, data == null || data.value == null ? null : data.value.toString()));
        // If push finds no class for the name it only logs, and the listener stays stored until
        // some later finishInput.
        ActivityUtils.push(context, intent);
    }

    /**
     * 输入界面给出结果（event 为 END）或放弃（CANCEL）
     */
    public void finishInput(InputEvent event, CharSequence text, Object value) {
        OnInputListener l = mListener;
        // Cleared before the call, so a listener that opens another input inside onInput keeps its
        // new listener, and a repeated finish does nothing.
        mListener = null;
        if (l != null) l.onInput(event, text, value);
    }

    /** 收起软键盘 */
    public void hideInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view, the decor view's window token is used so the keyboard can still be
        // hidden.
        if (focus == null) focus = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
