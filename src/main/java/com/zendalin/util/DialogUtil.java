/*
 * Static helpers that build and mostly show the app's dialogs, progress dialogs and toasts. Most
 * methods fill one of the custom dialog builders with the shared ok/cancel layout, a title icon, a
 * title, a message icon, a message and one or two buttons, then call create().show(). A few return
 * the builder unshown, so the caller can add buttons and must create and show it. Others return
 * the shown dialog so the caller can dismiss it. The input dialogs validate text inside their
 * positive-button listeners before calling back. No state is kept between calls: each call
 * inflates fresh views and builds a new dialog.
 */
package com.zendalin.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendalin.activity.R;
import com.zendalin.adapter.VINSearchResultAdapter;
import com.zendalin.custom.GridDialog;
import com.zendalin.custom.ListDialog;
import com.zendalin.custom.NormalDialog;
import com.zendalin.custom.RawDialog;
import com.zendalin.custom.RefreshDialog;
import com.zendalin.custom.adapter.ButtonListAdapter;
import com.zendalin.dialog.adapter.EstimateOptionAdapter;
import com.zendalin.dialog.adapter.PartnerPublishAdapter;

import java.util.List;

/**
 * Every member is static; callers pass the Context that will own the dialog or toast.
 */
public class DialogUtil
{
    /**
     * Returns a configured grid dialog builder without creating or showing it, so the caller must
     * call create() and show(). The price area is hidden, and the only button set here is the
     * cancel button with no listener. The grid content and item clicks come from the given adapter
     * and listener.
     */
    public static GridDialog.Builder showDialog_terminate(Context context, OnItemClickListener itemClickListener, EstimateOptionAdapter adapter)
    {
        GridDialog.Builder builder = new GridDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_terminate);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setTitle(R.string.dialog_verify_title);
        builder.setPriceVisibility(false);
        
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.setGridViewAdapter(adapter, itemClickListener);
       
        return builder;
    }

    /**
     * Callback for the evaluate dialog. It receives the dialog so the implementation can dismiss
     * it, and the price text exactly as typed, untrimmed and unparsed.
     */
    public interface OnEvaluateListener
    {
        void onEvaluate(DialogInterface dialog, String price);
    }

    /**
     * Returns an unshown builder that has only a cancel button with no listener. The caller is
     * expected to add the confirming button, then create and show the dialog.
     */
    public static NormalDialog.Builder showDialog_cancel(Context context)
    {
        NormalDialog.Builder builder = new NormalDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setMessageIconId(R.drawable.dialog_msg_query);
        builder.setTitle(R.string.dialog_cancel_terminate);
        builder.setMessage(R.string.dialog_cancel_terminate_info);
        builder.setBigTextSize();
        builder.setNegativeButton(R.string.cancel, null);
        return builder;
    }
    
    /**
     * Like showDialog_cancel, returns the builder unshown with only a cancel button, using the
     * info icon and the no-network message. The caller adds any retry button and shows it.
     */
    public static NormalDialog.Builder showDialogRefreshFailNet(Context context)
    {
        NormalDialog.Builder builder = new NormalDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setMessageIconId(R.drawable.dialog_msg_info);
        builder.setTitle(R.string.showsell_text_refresh_fail);
        builder.setMessage(R.string.net_noconnect);
        builder.setBigTextSize();
        builder.setNegativeButton(R.string.cancel, null);
        return builder;
    }

    /**
     * Shows the evaluate dialog right away and also returns its builder. Both Boolean flags are
     * unboxed in the if tests, so passing null for either throws NullPointerException.
     * isCanSynchronized and errorMsg are only read when isHasAuthority is true.
     */
    public static ListDialog.Builder showDialog_evaluate(Context context, final OnEvaluateListener evaluateListener, OnItemClickListener itemClickListener, PartnerPublishAdapter adapter, Boolean isHasAuthority, Boolean isCanSynchronized, String errorMsg)
    {
        ListDialog.Builder builder = new ListDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_dialog_estimate, null);
        // These two views come from the inflated layout that later becomes the dialog content.
        // Both anonymous listeners below capture them, which is why they are final.
        final TextView  evaluatePriceAlterTv =  (TextView)view.findViewById(R.id.evaluate_price_alter);
        final EditText evaluatePricEt = (EditText)view.findViewById(R.id.et_evaluate_price);
        // Only hides the warning once text is entered; it never shows it again if the field is
        // cleared. The warning becomes visible only through the positive button below.
        evaluatePricEt.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                // Reads the field rather than the Editable argument; both hold the same text here.
                if (!TextUtils.isEmpty(evaluatePricEt.getText().toString()))
                {
                    evaluatePriceAlterTv.setVisibility(View.GONE);
                }
                
            }
        });
       
        // Three outcomes. Without authority the partner container is hidden and the sync flags and
        // errorMsg are ignored. With authority and sync allowed, the list shows and the
        // cannot-sync text is hidden. With authority but no sync, the list is hidden and errorMsg
        // is shown in its place.
        if(isHasAuthority)
        {
            builder.setPartnerContainerVisible(true);
        if(isCanSynchronized)
        {
            builder.setListViewVisible(true);
            builder.setCanNotSynchronizedTvVisible(false);
        }
        else
        {
            builder.setListViewVisible(false);
            builder.setCanNotSynchronizedTvVisible(true);
            builder.setCanNotSynchronizedMsg(errorMsg);
        }
        }
        else
        {
            builder.setPartnerContainerVisible(false);
        }
        // The view inflated above becomes the content, so the price field and warning captured by
        // the listeners are the ones the user sees.
        builder.setContentView(view);
        builder.setViewAdapter(adapter, itemClickListener);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setTitle(R.string.dialog_release_sell_car_evalute);
        builder.setPriceVisibility(true);
        // An empty price reveals the warning and makes no callback. Any other text, including
        // spaces only, goes to evaluateListener as typed. Whether the dialog closes on this click
        // is decided by ListDialog, not here.
        builder.setPositiveButton(context.getString(R.string.dialog_evalute_pass), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                if (TextUtils.isEmpty(evaluatePricEt.getText().toString()))
                {
                    evaluatePriceAlterTv.setVisibility(View.VISIBLE);
                }
                else
                {
                    evaluateListener.onEvaluate(dialog, evaluatePricEt.getText().toString());
                }

            }
        });
        // The cancel button gets no listener, so cancelling never calls evaluateListener.
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        // Created and shown before the builder is returned; callers get the builder back, not the
        // dialog.
        builder.create().show();
        return builder;
    }

    /**
     * Single-button success notice; finishLiterer runs when the button is pressed. Touching
     * outside is not disabled here, unlike showDialogStopSucc, which shows the same title and
     * message.
     */
    public static void showDialog_pass(Context context, DialogInterface.OnClickListener finishLiterer)
    {
        NormalDialog.Builder builder = new NormalDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setMessageIconId(R.drawable.dialog_succeed_green);
        builder.setTitle(R.string.dialog_evalute_pass);
        builder.setMessage(R.string.dialog_evalute_pass_info);
        builder.setBigTextSize();
        builder.setSingleButton(R.string.dialog_I_know, finishLiterer);
        builder.create().show();
    }
    
    /**
     * Confirmation before a refresh: OK runs refreshAction, and cancel has no listener.
     */
    public static void showDialogRefreshAction(Context context, DialogInterface.OnClickListener refreshAction)
    {
        NormalDialog.Builder builder = new NormalDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setMessageIconId(R.drawable.dialog_msg_info);
        builder.setTitle(R.string.showsell_text_refreshing_title);
        builder.setMessage(R.string.showsell_text_refresh_title);
        builder.setBigTextSize();
        builder.setPositiveButton(R.string.ok, refreshAction);
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }
    
    /**
     * Uses RefreshDialog.Builder, whose setMessage takes the html string as given. The single
     * button has no listener, and an outside touch does not close the dialog.
     */
    public static void showDialogRefreshFail(Context context, String html)
    {
        final RefreshDialog.Builder builder = new RefreshDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setMessageIconId(R.drawable.dialog_msg_info);
        builder.setTitle(R.string.prompt);
        builder.setMessage(html);
        builder.setBigTextSize();
        builder.setSingleButton(R.string.dialog_I_know, null);
        builder.setCanceledOnTouchOutside(false);
       
        builder.create().show();
    }
    
    /**
     * Same shape as showDialogRefreshFail, but with the detail-fetch title and a closeAction on
     * the button so the caller can react, for example by leaving the screen.
     */
    public static void showDialogGetDetailFail(Context context, String reason, DialogInterface.OnClickListener closeAction)
    {
        final RefreshDialog.Builder builder = new RefreshDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setMessageIconId(R.drawable.dialog_msg_info);
        builder.setTitle(R.string.showsell_text_getdetail_title);
        builder.setMessage(reason);
        builder.setBigTextSize();
        builder.setSingleButton(R.string.dialog_I_know, closeAction);
        builder.setCanceledOnTouchOutside(false);
        
        builder.create().show();
    }
    
    /**
     * Success counterpart of showDialogRefreshFail: green success icon, the refreshing title, and
     * no button listener.
     */
    public static void showDialogRefreshSucc(Context context, String html)
    {
        final RefreshDialog.Builder builder = new RefreshDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setMessageIconId(R.drawable.dialog_succeed_green);
        builder.setTitle(R.string.showsell_text_refreshing_title);
        builder.setMessage(html);
        builder.setBigTextSize();
        builder.setSingleButton(R.string.dialog_I_know, null);
        builder.setCanceledOnTouchOutside(false);
       
        builder.create().show();
    }
    
    /**
     * Same text as showDialog_pass, but the button has no listener and an outside touch does not
     * dismiss the dialog.
     */
    public static void showDialogStopSucc(Context context)
    {
        final NormalDialog.Builder builder = new NormalDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setMessageIconId(R.drawable.dialog_succeed_green);
        builder.setTitle(R.string.dialog_evalute_pass);
        builder.setMessage(R.string.dialog_evalute_pass_info);
        builder.setBigTextSize();
        builder.setSingleButton(R.string.dialog_I_know, null);
        builder.setCanceledOnTouchOutside(false);
       
        builder.create().show();
    }

    /**
     * Red-icon reject notice; finishListerer runs on the single button, and an outside touch does
     * not close the dialog.
     */
    public static void showDialog_reject(Context context, DialogInterface.OnClickListener finishListerer)
    {
        final NormalDialog.Builder builder = new NormalDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setMessageIconId(R.drawable.dialog_succeed_red);
        builder.setTitle(R.string.dialog_reject);
        builder.setMessage(R.string.dialog_reject_info);
        builder.setBigTextSize();
        builder.setSingleButton(R.string.dialog_I_know, finishListerer);
        builder.setCanceledOnTouchOutside(false);
        builder.create().show();
    }
    
    /**
     * Returns the shown dialog so the caller can dismiss it later. The positive button, labelled
     * as entering the queue, has a null listener. Only the negative direct-release button runs
     * sendListener.
     */
    public static RawDialog showDialog_release(Context context, DialogInterface.OnClickListener sendListener)
    {
        NormalDialog.Builder builder = new NormalDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setMessageIconId(R.drawable.dialog_msg_info);
        builder.setTitle(R.string.dialog_release_remind);
        builder.setMessage(R.string.dialog_release_remind_content);
        builder.setPositiveButton(R.string.dialog_enter_release_queue, null);
        builder.setNegativeButton(R.string.dialog_direct_release, sendListener);
        
        RawDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * The parameters are crossed over: leftListener goes on the positive button and rightListener
     * on the negative one. Keep this mapping in mind when changing either side.
     */
    public static RawDialog showDialog_giveUp(Context context, DialogInterface.OnClickListener rightListener,
            DialogInterface.OnClickListener leftListener)
    {
        NormalDialog.Builder builder = new NormalDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setMessageIconId(R.drawable.dialog_msg_info);
        builder.setTitle(R.string.dialog_release_remind);
        builder.setMessage(R.string.dialog_release_giveup_content);
        builder.setPositiveButton(R.string.dialog_enter_release_continue, leftListener);
        builder.setNegativeButton(R.string.dialog_direct_release_giveup, rightListener);

        RawDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Generic confirm dialog by string resource ids. OK runs deleteListener and cancel has no
     * listener. showDialogDeleteDraft and showDialog_delete both use this overload.
     */
    public static void showDialogSimpleMsg(Context context, DialogInterface.OnClickListener deleteListener, int titleId, int msgId) {
        NormalDialog.Builder builder = new NormalDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setMessageIconId(R.drawable.dialog_msg_query);
        builder.setTitle(titleId);
        builder.setMessage(msgId);
        builder.setBigTextSize();
        builder.setPositiveButton(R.string.ok, deleteListener);
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }
    
    /**
     * Same as the resource-id overload, but takes literal title and message strings.
     */
    public static void showDialogSimpleMsg(Context context, DialogInterface.OnClickListener deleteListener, String title, String msg) {
        NormalDialog.Builder builder = new NormalDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setMessageIconId(R.drawable.dialog_msg_query);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setBigTextSize();
        builder.setPositiveButton(R.string.ok, deleteListener);
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }
    
    /**
     * Neither the back key nor an outside touch can close this dialog, so the user has to answer
     * through the OK button, which runs listener. The button label is always the standard OK
     * string.
     */
    public static void showDialog_Success(Context context, DialogInterface.OnClickListener listener, int titleId, int msgId,
            int buttonTextId)
    {
        NormalDialog.Builder builder = new NormalDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setMessageIconId(R.drawable.dialog_succeed_green);
        builder.setTitle(titleId);
        builder.setMessage(msgId);
        builder.setBigTextSize();
        builder.setPositiveButton(R.string.ok, listener);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }
    
    /**
     * String-message variant of showDialog_Success with the generic prompt title. It is equally
     * non-cancelable.
     */
    public static void showDialogSuccess(Context context, DialogInterface.OnClickListener listener, String msg)
    {
        NormalDialog.Builder builder = new NormalDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setMessageIconId(R.drawable.dialog_succeed_green);
        builder.setTitle(R.string.prompt);
        builder.setMessage(msg);
        builder.setBigTextSize();
        builder.setPositiveButton(R.string.ok, listener);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Unlike the success variants, only outside touches are blocked here; the back key can still
     * cancel it without running listener.
     */
    public static void showDialog_fail(Context context, DialogInterface.OnClickListener listener, int titleId, int msgId,
            int buttonTextId)
    {
        NormalDialog.Builder builder = new NormalDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setMessageIconId(R.drawable.dialog_msg_info);
        builder.setTitle(titleId);
        builder.setMessage(msgId);
        builder.setBigTextSize();
        builder.setPositiveButton(R.string.ok, listener);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * String-message form of showDialog_fail with the generic prompt title. Back can still cancel
     * it.
     */
    public static void showDialogFail(Context context, DialogInterface.OnClickListener listener, String msg){
        NormalDialog.Builder builder = new NormalDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setMessageIconId(R.drawable.dialog_msg_info);
        builder.setTitle(R.string.prompt);
        builder.setMessage(msg);
        builder.setBigTextSize();
        builder.setPositiveButton(R.string.ok, listener);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Delegates to the int overload of showDialogSimpleMsg with the delete-draft title and
     * message.
     */
    public static void showDialogDeleteDraft(Context context, DialogInterface.OnClickListener deleteListener)
    {
        showDialogSimpleMsg(context, deleteListener, R.string.delete_draft, R.string.delete_draft_msg);
    }

    /**
     * Same delegation as showDialogDeleteDraft, with the generic delete texts.
     */
    public static void showDialog_delete(Context context, DialogInterface.OnClickListener deleteListener)
    {
        showDialogSimpleMsg(context, deleteListener, R.string.dialog_delete_info, R.string.dialog_delete_info_content);
    }
    
    /**
     * Confirm dialog for passing an audit: OK runs listener, and cancel has no listener.
     */
    public static void showDialogAuditPass(Context context, DialogInterface.OnClickListener listener)
    {
        NormalDialog.Builder builder = new NormalDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setMessageIconId(R.drawable.dialog_msg_query);
        builder.setTitle(R.string.dialog_audit_title);
        builder.setMessage(R.string.dialog_audit_pass);
        builder.setBigTextSize();
        builder.setPositiveButton(R.string.ok, listener);
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }
    
    /**
     * Inflates the shared ok/cancel layout itself so it can hide the message area, reveal the text
     * field and reach the alert text before the builder receives the view.
     */
    public static void showDialogAuditReject(final Context context, final OnAuditRejectListener listener)
    {
        final NormalDialog.Builder builder = new NormalDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_dialog_ok_cancel, null);
        view.findViewById(R.id.dialog_main_layout).setVisibility(View.GONE);
        final EditText  edit = (EditText)view.findViewById(R.id.dialog_edt);
        edit.setVisibility(View.VISIBLE);
        final TextView alertTv = (TextView)view.findViewById(R.id.dialog_alert_tv);
        builder.setContentView(view);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        // Message icon id 0 is passed because the message area is hidden above.
        builder.setMessageIconId(0);
        builder.setTitle(R.string.dialog_reject);
        builder.setBigTextSize();
        // Input that is blank after trimming, for example "   ", only reveals the alert. Non-blank
        // input with a null listener does nothing, so the dialog stays open.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(edit.getText().toString().trim()))
                {
                    alertTv.setVisibility(View.VISIBLE);
                }
                else
                {
                    if (listener != null)
                    {
                        // The keyboard is hidden before dismiss because getWindowToken returns
                        // null once the field is detached from its window, and a null token would
                        // leave the keyboard up.
                        InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
                        inputmanger.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                        dialog.dismiss();
                        // The reason passed on is the untrimmed text, while the emptiness test
                        // above used the trimmed text.
                        listener.onReject(edit.getText().toString());
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }
    
    /**
     * Receives the untrimmed reject reason after the dialog has been dismissed and the keyboard
     * hidden.
     */
    public interface OnAuditRejectListener
    {
        void onReject(String reason);
    }
    

    /**
     * Returns the shown dialog so the caller can dismiss it after a choice. Item choices reach the
     * caller only through the ButtonListAdapter listener. The button bar is hidden, so the list is
     * the only control.
     */
    public static Dialog showDialog_img(Context context, String[] stringItems, ButtonListAdapter.ChoseButtonListItemListener listener)
    {
        RawDialog.Builder builder = new RawDialog.Builder(context);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setTitle(R.string.dialog_img_get_method);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_dialog_list_btn, null);
        LinearLayout btnLayout = (LinearLayout) view.findViewById(R.id.dialog_btn_layout);
        btnLayout.setVisibility(View.GONE);
        builder.setContentView(view);
        Dialog dialog = builder.create();
        ButtonListAdapter adapter = new ButtonListAdapter(context, stringItems, listener);
        ListView btn_list = (ListView) view.findViewById(R.id.dialog_list);
        // A null divider removes the lines between the list's button rows.
        btn_list.setDivider(null);
        dialog.show();
        // The adapter is attached after show(); the list fills once it is set, and its rows come
        // from stringItems.
        btn_list.setAdapter(adapter);
        return dialog;
    }
    

    /**
     * Fixed "not found" notice for a VIN search, with a single button and no listener.
     */
    public static void showDialog_vinNotFound(Context context)
    {
        NormalDialog.Builder builder = new NormalDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setTitle(R.string.vin_search_result);
        builder.setMessageIconId(R.drawable.vin_search);
        builder.setMessage(R.string.vin_search_no_found);
        builder.setSingleButton(R.string.push_msg_know, null);
        builder.create().show();
    }
    
    /**
     * Same as showDialog_vinNotFound, but with a caller-supplied message.
     */
    public static void showDialogVINNotFound(Context context,String message)
    {
        NormalDialog.Builder builder = new NormalDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setTitle(R.string.vin_search_result);
        builder.setMessageIconId(R.drawable.vin_search);
        builder.setMessage(message);
        builder.setSingleButton(R.string.push_msg_know, null);
        builder.create().show();
    }

    /**
     * The list rows come only from adapter. Item clicks go straight to listener, and the dialog is
     * not dismissed, so the listener must dismiss the returned dialog if it should close. The OK
     * button is hidden and cancel only dismisses.
     */
    public static Dialog showDialog_vinSelect(Context context, List<String> datas,final  VINSearchResultAdapter adapter, OnItemClickListener listener)
    {
        RawDialog.Builder builder = new RawDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_dialog_list_btn, null);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setTitle(R.string.vin_search_result);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_btn_layout);
        layout.setVisibility(View.VISIBLE);
        Button okBtn = (Button) view.findViewById(R.id.dialog_btn_ok);
        okBtn.setVisibility(View.GONE);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_btn_cancel);
        final ListView listView = (ListView) view.findViewById(R.id.dialog_list);
        // The list gets a margin of 10 dp, converted to pixels by MobileUtil.dip2px, on all four
        // sides.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        int marginValue = MobileUtil.dip2px(context, 10);
        params.setMargins(marginValue, marginValue, marginValue, marginValue);
        listView.setLayoutParams(params);
        listView.setAdapter(adapter);
        builder.setContentView(view);
        // The dialog is final so the cancel click listener can close it.
        final RawDialog dialog = builder.create();
        cancelBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        listView.setOnItemClickListener(listener);
        dialog.show();
        return dialog;
    }
    
    /**
     * Returns the shown dialog. The positive install button runs listener, and cancel has no
     * listener.
     */
    public static Dialog showDialog_orderPayPromopt(Context context, DialogInterface.OnClickListener listener)
    {
        NormalDialog.Builder builder = new NormalDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setTitle(R.string.myphone_notice);
        builder.setMessageIconId(R.drawable.uploadfail);
        builder.setMessage(R.string.order_pay_prompt);
        builder.setPositiveButton(R.string.install_immediately, listener);
        
        builder.setNegativeButton(R.string.cancel, null);
        Dialog d = builder.create();
        d.show();
        return d;
    }

    /**
     * Does nothing when progressDialog is null. The context argument is not read. Pair it with
     * getProgressDialog, which creates the dialog without showing it.
     */
    public static void showProgressDialog(ProgressDialog progressDialog, Context context, String msg,boolean cancelAble)
    {
        if (progressDialog != null)
        {
            progressDialog.setCancelable(cancelAble);
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    /**
     * Creates a progress dialog with the given title and message but does not show it; pass it to
     * showProgressDialog or call show() on it.
     */
    public static ProgressDialog getProgressDialog(Context context, String title, String msg)
    {
        ProgressDialog proDialog = new ProgressDialog(context);
        proDialog.setTitle(title);
        proDialog.setMessage(msg);
        return proDialog;
    }

    /**
     * Short toast with a custom layout, centred with no offset.
     */
    public static void showToastInCenterScreen(Context context, String msg)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_toast, null);
        TextView tv = (TextView) view.findViewById(R.id.toast_msg);
        tv.setText(msg);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    
    /**
     * Single-button dialog whose button background resource and text colour come from the caller;
     * its listener only dismisses the dialog.
     */
    public static void showDialogSimple(Context context, String title, String msg, String buttonText, int btBgResId, int btTextColor)
    {
        NormalDialog.Builder builder = new NormalDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setMessageIconId(R.drawable.dialog_msg_info);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setBigTextSize();
        builder.setSingleButton(buttonText, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }, btBgResId, btTextColor);
        builder.create().show();
    }

    /**
     * OK/cancel confirmation showing the switch-account message; OK runs listener.
     */
    public static void showDialog_exit(Context context, DialogInterface.OnClickListener listener)
    {
        NormalDialog.Builder builder = new NormalDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setMessageIconId(R.drawable.dialog_msg_query);
        builder.setTitle(R.string.prompt);
        builder.setMessage(R.string.switch_account);
        builder.setBigTextSize();
        builder.setPositiveButton(R.string.ok, listener);
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }
    

    /**
     * Toast spanning at least the full screen width, placed at the top and pushed down by 43 dp in
     * pixels. At density 2.0 the offset is 86 px; at 2.625 it is 112.875, which the int cast
     * truncates to 112.
     */
    public static void showToastInTopScreen(Context context, int res_icon, int res_text) {
        Toast toast = new Toast(context);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        View v = inflate.inflate(R.layout.new_data_toast, null);
        ImageView tipIcon = (ImageView) v.findViewById(R.id.tip_icon);
        tipIcon.setImageResource(res_icon);
        TextView tipText = (TextView) v.findViewById(R.id.new_data_toast_message);
        tipText.setText(res_text);
        v.setMinimumWidth(dm.widthPixels);
        toast.setView(v);
        toast.setDuration(600);
        toast.setGravity(Gravity.TOP, 0, (int) (43 * dm.density));
        toast.show();
    }

    /**
     * okStr serves as both the title and the positive-button label. The action runs on that
     * button, cancel has no listener, and outside touches do not close the dialog.
     */
    public static void showDialogOperateAction(Context context, String message,String okStr, DialogInterface.OnClickListener actionLinstener)
    {
        NormalDialog.Builder builder = new NormalDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setMessageIconId(R.drawable.dialog_msg_info);
        builder.setTitle(okStr);
        builder.setMessage(message);
        builder.setBigTextSize();
        builder.setPositiveButton(okStr, actionLinstener);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setCanceledOnTouchOutside(false);
        builder.create().show();
    }

    /**
     * RefreshDialog with a caller-supplied title and message. listener runs on the single button,
     * and outside touches are ignored.
     */
    public static void showDialogOprateTip(Context context, String title, String html,DialogInterface.OnClickListener listener)
    {
        final RefreshDialog.Builder builder = new RefreshDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setMessageIconId(R.drawable.dialog_msg_info);
        builder.setTitle(title);
        builder.setMessage(html);
        builder.setBigTextSize();
        builder.setSingleButton(R.string.dialog_I_know, listener);
        builder.setCanceledOnTouchOutside(false);
        builder.create().show();
    }
    
    /**
     * No message icon is set, and setTextLine(4) is applied to the message. Outside touches do not
     * close the dialog.
     */
    public static void showDialog_callbackMessage(Context context, String message)
    {
        NormalDialog.Builder builder = new NormalDialog.Builder(context);
        builder.setContentView(R.layout.custom_dialog_ok_cancel);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setTitle(R.string.callback_info);
        builder.setMessage(message);
        builder.setSingleButton(R.string.push_msg_know, null);
        builder.setTextLine(4);
        builder.setCanceledOnTouchOutside(false);
        builder.create().show();
    }
    
    /**
     * Needs an Activity rather than a Context because the width comes from its WindowManager. The
     * back key closes the dialog; an outside touch does not.
     */
    public static Dialog showDialog_publishSell(Activity activity)
    {
        Dialog dialog = new Dialog(activity, R.style.updialogstyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_dialog_up, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        
        // The window is resized only after show(). Its width is the display width minus 160
        // pixels: on a 1080-pixel-wide display that is 920. The height wraps the content.
        WindowManager wm=activity.getWindowManager();
        Display display=wm.getDefaultDisplay();
        WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
        lp.width=display.getWidth()-160;
        lp.height=LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    /**
     * Same layout work as showDialog_vinSelect, but any adapter can be used, and the dialog closes
     * itself after each item click.
     */
    public static Dialog showDialogPayTypeSelect(Context context, BaseAdapter adapter, OnItemClickListener listener)
    {
        RawDialog.Builder builder = new RawDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_dialog_list_btn, null);
        builder.setTitleIconId(R.drawable.dialog_title_info);
        builder.setTitle(R.string.please_select_pay_type);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_btn_layout);
        layout.setVisibility(View.VISIBLE);
        Button okBtn = (Button) view.findViewById(R.id.dialog_btn_ok);
        okBtn.setVisibility(View.GONE);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_btn_cancel);
        final ListView listView = (ListView) view.findViewById(R.id.dialog_list);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        int marginValue = MobileUtil.dip2px(context, 10);
        params.setMargins(marginValue, marginValue, marginValue, marginValue);
        listView.setLayoutParams(params);
        listView.setAdapter(adapter);
        builder.setContentView(view);
        final RawDialog dialog = builder.create();
        cancelBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        // Wraps the caller's listener so the click is passed on first and the dialog is dismissed
        // afterwards.
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                listener.onItemClick(arg0, arg1, arg2, arg3);
                dialog.dismiss();
            }
            
            
            
        });
        dialog.show();
        return dialog;
    }
}
