/*
 * Immutable title and current value; InputManager.showInput turns both into string params for the
 * input screen.
 */
package cn._273.framework.input;

/**
 * 输入界面的初始数据：标题文字与当前值
 */
public class InputData {
    public final CharSequence text;
    public final Object value;

    public InputData(CharSequence text, Object value) {
        this.text = text;
        this.value = value;
    }
}
