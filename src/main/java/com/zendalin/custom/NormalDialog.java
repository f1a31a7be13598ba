/*
 * Shows a text message with an optional icon, an optional larger font and an optional fixed line
 * count, on top of the base dialog's buttons. The setters store values, and create() applies them
 * to the message and icon views after the parent's button wiring. The icon and text size are
 * applied only when a message is set, while the line count is applied whether or not a message is
 * set. The setContentView overrides return this Builder type, so NormalDialog setters can still be
 * chained after them.
 */
package com.zendalin.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendalin.activity.R;

public class NormalDialog extends CustomDialog {

    public NormalDialog(Context context) {
        super(context);
    }

    public NormalDialog(Context context, int theme) {
        super(context, theme);
    }

    public NormalDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * NormalDialog样式
     * 
     * 
     */
    public static class Builder extends CustomDialog.Builder {
        private String message = null;
        private int messageIconId = 0;
        /**
         * Zero leaves the layout's text size; setBigTextSize sets it to 15, and create applies it
         * in sp.
         */
        private float textSize = 0;// 字体大小
        /**
         * A value of zero or less leaves the layout's line count and scrolling unchanged.
         */
        private int lineNum;// 文本行数

        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder setContentView(int layoutId) {
            // The cast holds because the base builder's setContentView returns this, and it lets
            // NormalDialog setters follow in the chain.
            return (Builder) super.setContentView(layoutId);
        }

        @Override
        public Builder setContentView(View view) {
            return (Builder) super.setContentView(view);
        }

        public Builder setMessage(int messageId) {
            // The cast needs the resource to be plain text, because styled strings come back as a
            // CharSequence that is not a String.
            this.message = (String) getContext().getText(messageId);
            return this;
        }

        /**
         * 设置提示信息
         * 
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置提示图片
         * 
         * @param messageIconId
         * @return
         */
        public Builder setMessageIconId(int messageIconId) {
            this.messageIconId = messageIconId;
            return this;
        }

        /**
         * 设置大号字体
         * 
         * @return
         */
        public Builder setBigTextSize() {
            this.textSize = 15;
            return this;
        }

        /**
         * 设置文本行数
         * 
         * @param line
         * @return
         */
        public Builder setTextLine(int line) {
            this.lineNum = line;
            return this;
        }

        @Override
        public RawDialog create() {
            RawDialog dialog = super.create();
            View view = getContentView();
            TextView tv_message = (TextView) view.findViewById(R.id.dialog_msg);

            // The icon view is only updated here, so without a message it keeps its layout
            // visibility.
            if (message != null) {
                tv_message.setText(message);
                tv_message.setVisibility(View.VISIBLE);
                ImageView iv_message = (ImageView) view
                        .findViewById(R.id.dialog_icon);
                if (messageIconId != 0) {
                    iv_message.setImageResource(messageIconId);
                    iv_message.setVisibility(View.VISIBLE);
                } else {
                    iv_message.setVisibility(View.GONE);
                }

                if (textSize != 0) {
                    // 设置更大号字体
                    tv_message.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                }

            } else {
                // Unlike this branch, the line-count step below does not check tv_message for
                // null, so the layout must contain dialog_msg whenever setTextLine is used.
                if (tv_message != null) {
                    tv_message.setVisibility(View.GONE);
                }
            }

            // 设置文本行数
            if (lineNum > 0) {
                // Example: setTextLine(3) fixes the view at three lines high. Longer text scrolls
                // inside it through ScrollingMovementMethod, and the width is set to fill the
                // parent.
                tv_message.setLines(lineNum);
            
                tv_message.setMovementMethod(ScrollingMovementMethod.getInstance());
                //代码改变textview布局
                LinearLayout.LayoutParams lps=(LinearLayout.LayoutParams) tv_message.getLayoutParams();
                lps.width=LinearLayout.LayoutParams.FILL_PARENT;
                
                tv_message.setLayoutParams(lps);
            }

            dialog.setContentView(view);

            return dialog;
        }

    }

}
