/*
 * Collects button texts, click listeners and button styling through chained setters, then create()
 * asks the parent builder for a RawDialog and configures the two buttons found in the content view
 * under fixed ids. Every setter only stores a value, and create() reads them all, so each setter
 * call must come before create(). A button is shown only when it has text. Its click goes to the
 * stored listener, or dismisses the dialog when no listener was given. Single-button mode reuses
 * the cancel button and hides the confirm button. Subclass builders call this create() first and
 * then fill in their own views on the same content view.
 */
package com.zendalin.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zendalin.activity.R;

/**
 * 自定义主界面Dialog
 * 
 */
public class CustomDialog extends RawDialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 自定义主界面Dialog的Builder
     * 
     * 
     */
    public static class Builder extends RawDialog.Builder {
        /**
         * Zero means unset: create applies this background only when it is non-zero, and only in
         * the branch where the positive button is hidden.
         */
        private int buttonBgResId = 0;// 自定义button背景图片id
        /**
         * Passed unchanged to setTextColor as a colour value, and zero counts as unset, so a
         * colour whose int value is 0 cannot be requested.
         */
        private int btTextColor = 0;// 自定义button字体颜色

        private String positiveButtonText = null;
        private String negativeButtonText = null;
        /**
         * When true, create hides the positive button even if positive text was set, so the
         * negative button is left as the only one.
         */
        private boolean isSingleButton = false;
        private DialogInterface.OnClickListener positiveButtonClickListener = null;
        private DialogInterface.OnClickListener negativeButtonClickListener = null;

        public Builder(Context context) {
            super(context);
        }

        /**
         * 使用自定义布局
         * 
         * @param vId
         * @return
         */
        public Builder setContentView(int vId) {
            // Inflating with a null parent means the root element's layout_ attributes are not
            // applied. The view then goes through setContentView(View), so a subclass that
            // overrides that method still receives it.
            View v = ((LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(vId, null);
            setContentView(v);
            return this;
        }

        public Builder setContentView(View view) {
            super.setContentView(view);
            return this;
        }

        /**
         * 设置“确定”按钮
         * 
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(String positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * 设置“确定”按钮
         * 
         * @param positiveButtonTextId
         * @param listener
         * @return
         */
        public Builder setPositiveButton(int positiveButtonTextId,
                DialogInterface.OnClickListener listener) {
            // The cast needs the string resource to be plain text, because styled resources come
            // back as a CharSequence that is not a String.
            this.positiveButtonText = (String) getContext().getText(
                    positiveButtonTextId);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * 设置“取消”按钮
         * 
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(String negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 设置“取消”按钮
         * 
         * @param negativeButtonTextId
         * @param listener
         * @return
         */
        public Builder setNegativeButton(int negativeButtonTextId,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) getContext().getText(
                    negativeButtonTextId);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 设置“Single”按钮
         * 
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setSingleButton(String negativeButtonText,
                DialogInterface.OnClickListener listener) {
            // The text goes into the negative slot, so single-button dialogs reuse the cancel
            // button, and the flag makes create hide the positive one.
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            this.isSingleButton = true;
            return this;
        }

        /**
         * 设置“Single”按钮
         * 
         * @param negativeButtonTextId
         * @param listener
         * @return
         */
        public Builder setSingleButton(int negativeButtonTextId,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) getContext().getText(
                    negativeButtonTextId);
            this.negativeButtonClickListener = listener;
            this.isSingleButton = true;
            return this;
        }

        /**
         * 设置“Single”按钮
         * 
         * @param negativeButtonText
         * @param listener
         * @param btBackground
         *            button背景图片资源ID
         * @return
         */
        public Builder setSingleButton(String negativeButtonText,
                DialogInterface.OnClickListener listener, int btBackground) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            this.isSingleButton = true;
            this.buttonBgResId = btBackground;
            return this;
        }

        /**
         * 设置“Single”按钮
         * 
         * @param negativeButtonText
         * @param listener
         * @param btBackground
         *            button背景图片资源ID
         * @param btTextColor
         *            button字体颜色colorId
         * @return
         */
        public Builder setSingleButton(String negativeButtonText,
                DialogInterface.OnClickListener listener, int btBackground,
                int btTextColor) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            this.buttonBgResId = btBackground;
            this.btTextColor = btTextColor;
            this.isSingleButton = true;
            return this;
        }

        @Override
        public RawDialog create() {
            // The parent builds the dialog first, and the button wiring below changes the content
            // view that is then set on that dialog.
            final RawDialog dialog = super.create();
            View contentView = getContentView();

            if (contentView != null) {
                Button positiveButton = (Button) contentView
                        .findViewById(R.id.dialog_btn_ok);
                Button negativeButton = (Button) contentView
                        .findViewById(R.id.dialog_btn_cancel);

                // Example: calling only setPositiveButton("OK", null) shows OK, and a click on it
                // just dismisses. Because the negative text is null, a left margin of 12 is also
                // copied to the right margin, so the lone button gets equal margins.
                if (positiveButtonText != null && !isSingleButton) {
                    positiveButton.setText(positiveButtonText);
                    positiveButton.setVisibility(View.VISIBLE);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // With a listener, the dialog is not dismissed here: the listener
                            // receives BUTTON_POSITIVE and must close the dialog itself if that is
                            // wanted.
                            if (positiveButtonClickListener != null) {
                                positiveButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_POSITIVE);
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });

                    if (negativeButtonText == null) {
                        // The cast needs the button's parent in the layout resource to be a
                        // LinearLayout, since only then are its params LinearLayout.LayoutParams.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) positiveButton
                                .getLayoutParams();
                        params.rightMargin = params.leftMargin;
                        positiveButton.setLayoutParams(params);
                    }
                } else {
                    // This branch runs both in single-button mode and when no positive text was
                    // set, so the custom background and text colour reach the negative button in
                    // either case.
                    positiveButton.setVisibility(View.GONE);

                    if (buttonBgResId != 0) {
                        negativeButton.setBackgroundResource(buttonBgResId);
                    }

                    if (btTextColor != 0) {
                        negativeButton.setTextColor(btTextColor);
                    }
                }

                // If neither text was set, both buttons end up GONE, and the dialog has no
                // built-in way to close apart from what the layout or theme provides.
                if (negativeButtonText != null) {
                    negativeButton.setText(negativeButtonText);
                    negativeButton.setVisibility(View.VISIBLE);
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (negativeButtonClickListener != null) {
                                negativeButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_NEGATIVE);
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
                    // This mirrors the margin in the same way as for the positive button, so a
                    // sole negative button also gets equal left and right margins.
                    if (positiveButtonText == null) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) negativeButton
                                .getLayoutParams();
                        params.rightMargin = params.leftMargin;
                        negativeButton.setLayoutParams(params);
                    }
                } else {
                    negativeButton.setVisibility(View.GONE);
                }
            }

            dialog.setContentView(contentView);
            return dialog;
        }

    }
}
