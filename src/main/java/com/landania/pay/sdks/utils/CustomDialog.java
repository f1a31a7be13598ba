/*
 * Modal message dialogs for the SDK's activities, built from a style, layouts and view ids looked
 * up by name in the host app's package. Both methods follow the same steps on the UI thread: build
 * a Dialog, fill its text views, block back-press and outside touches, and show it. The confirm
 * button is then the only way to close it, and it can also finish the activity. createDialog shows
 * one message; createDialogErrorMessage shows a code, a message and an order number.
 */
package com.landania.pay.sdks.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomDialog {

    /**
     * @param activity
     * @param message
     * @param isCloseActivity
     */
    public static void createDialog(final Activity activity, final String message, final boolean isCloseActivity) {
        // A null or finishing activity gets no dialog and no error.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Callers such as the payment poller in CommonUtils run on a Timer thread, so all view
        // work is posted to the UI thread; the method returns before the dialog appears.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getIdentifier returns 0 for a name it cannot find, so the host app must ship a
                // style, layout and ids with these exact names.
                final Dialog dialog = new Dialog(activity, activity.getResources().getIdentifier("cmbc_sdk_MyDialogStyle", "style", activity.getPackageName()));
                LayoutInflater inflater = activity.getLayoutInflater();
                // Inflated with a null root, so the root view's own layout_ attributes are not
                // applied.
                View view = inflater.inflate(activity.getResources().getIdentifier("cmbc_dialog_custom", "layout", activity.getPackageName()), null);

                TextView tv_errorMsg = (TextView) view.findViewById(activity.getResources().getIdentifier("tv_errormsg", "id", activity.getPackageName()));
                tv_errorMsg.setText(message);
                RelativeLayout btn_confirm = (RelativeLayout) view.findViewById(activity.getResources().getIdentifier("messagecode_btn_confirm", "id", activity.getPackageName()));

                dialog.setContentView(view);
                dialog.setCanceledOnTouchOutside(false);
                // With both cancel paths off, back-press and outside touches do nothing; only the
                // confirm button closes the dialog.
                dialog.setCancelable(false);
                dialog.show();
                //确认按钮的响应事件
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before finish, so its window goes before the
                        // activity does.
                        dialog.dismiss();
                        if (isCloseActivity) {
                            activity.finish();
                        }
                    }
                });
            }
        });

    }

    /**
     * @param activity
     * @param code
     * @param message
     * @param orderNo
     * @param isCloseActivity
     */
    public static void createDialogErrorMessage(final Activity activity, final String code, final String message, final String orderNo, final boolean isCloseActivity) {
        // Same guard and UI-thread hand-off as createDialog; only the layout and the three text
        // fields differ.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(activity, activity.getResources().getIdentifier("cmbc_sdk_MyDialogStyle", "style", activity.getPackageName()));
                LayoutInflater inflater = activity.getLayoutInflater();
                View view = inflater.inflate(activity.getResources().getIdentifier("cmbc_dialog_error_messagecode", "layout", activity.getPackageName()), null);
                TextView tv_error_code = (TextView) view.findViewById(activity.getResources().getIdentifier("tv_error_code", "id", activity.getPackageName()));
                TextView tv_error_message = (TextView) view.findViewById(activity.getResources().getIdentifier("tv_error_message", "id", activity.getPackageName()));
                TextView tv_order_code = (TextView) view.findViewById(activity.getResources().getIdentifier("tv_order_code", "id", activity.getPackageName()));

                tv_error_code.setText(code);
                tv_error_message.setText(message);
                tv_order_code.setText(orderNo);
                RelativeLayout btn_confirm = (RelativeLayout) view.findViewById(activity.getResources().getIdentifier("messagecode_btn_confirm", "id", activity.getPackageName()));

                dialog.setContentView(view);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                //确认按钮的响应事件
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (isCloseActivity) {
                            activity.finish();
                        }
                    }
                });
            }
        });

    }
}
