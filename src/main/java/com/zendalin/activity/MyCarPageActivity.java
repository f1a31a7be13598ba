/*
 * Builds the user's personal menu page, a set of rows that each open another screen and log an
 * analytics event, with rows shown or hidden by the role id in the stored user info. onCreate
 * finds the views, sets the click listeners, binds and starts StoreMemberService, then chooses
 * userType and which phone-list rows appear. onStart puts the user's real name in the title, and
 * onResume reloads the unread counts from ConfigHelper into the two badges. The service connection
 * adds a listener on connect and removes it on disconnect, and onDestroy unbinds and stops the
 * service.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.UserInfoModel;
import com.zendalin.service.StoreMemberService;
import com.zendalin.util.ConfigHelper;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class MyCarPageActivity extends CoreActivity {

    private RelativeLayout goToBusinessList = null;
    private RelativeLayout goToMessageList = null;
    private RelativeLayout goToContactList = null;
    private RelativeLayout goToMyPhoneList = null;
    private RelativeLayout priceAssessment = null;
    private RelativeLayout feedBack = null;
    private RelativeLayout goToMyStorePhoneList = null;
    private RelativeLayout vinSearch = null;

    /**
     * Caps badge text: a count of 150 shows "99+", 99 shows "99", and zero or a negative count
     * hides the badge.
     */
    private final static int NOTICE_COUNT_LIMIT = 99;

    private TextView mMsgNoticeTv = null;
    private TextView mBussNoticeTv = null;

    //  用户角色使用那些功能
    public static final int USE_TYPE_STORE_MEMBER = 0;
    public static final int USE_TYPE_STORE_OWNER = 1;
    
    
    /**
     * Starts as member; onCreate replaces it from the role, and goToStore opens the store phone
     * list only for a non-member value, passing it as the "type" extra.
     */
    private int userType = USE_TYPE_STORE_MEMBER;
    private TextView title = null;
    
    /**
     * The same connection object is passed to both bindService calls and to unbindService in
     * onDestroy; the service reference it keeps lets onServiceDisconnected remove the listener it
     * added.
     */
    public ServiceConnection mStoreMemberServiceConn = new ServiceConnection() {
        StoreMemberService mService = null;

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (mService != null) {
                mService.removeGetStoreMemberListener(mStoreMemberListener);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only for the binder type StoreMemberService returns, which the
            // explicit service class in the intent provides.
            StoreMemberService.StoreMemberBinder storeMemberBinder = (StoreMemberService.StoreMemberBinder) service;
            mService = storeMemberBinder.getService();
            mService.addGetStoreMemberListener(mStoreMemberListener);
        }
    };
    private StoreMemberService.IGetStoreMemberListener mStoreMemberListener = new StoreMemberService.IGetStoreMemberListener() {

        @Override
        public void onResult(ArrayList<String> pId, ArrayList<String> pNameList) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_car_page);
        Log.i("MyCarPageActivity", "onCreate");
        goToBusinessList = (RelativeLayout) findViewById(R.id.business_list_layout);
        goToMessageList = (RelativeLayout) findViewById(R.id.message_list_layout);
        goToContactList = (RelativeLayout) findViewById(R.id.contact_list_layout);
        priceAssessment = (RelativeLayout) findViewById(R.id.my_car_page_priceassessment);
        feedBack = (RelativeLayout) findViewById(R.id.my_car_page_feedback);
        vinSearch = (RelativeLayout) findViewById(R.id.my_car_page_vinsearch);
        UserInfoModel userInfo = GlobalData.getUserInfo(MyCarPageActivity.this);
        // With no stored user info the role defaults to 28, which takes the member branches below:
        // business row hidden, personal phone list shown, store phone list hidden.
        int role = 28;
        if (userInfo != null) {
            role = userInfo.roleID;
        }
        if (role == 27 || role == 26) {
            goToBusinessList.setVisibility(View.VISIBLE);
        } else {
            goToBusinessList.setVisibility(View.GONE);
        }
        goToMyPhoneList = (RelativeLayout) findViewById(R.id.my_car_go_phone_list);
        goToMyStorePhoneList = (RelativeLayout) findViewById(R.id.my_car_go_store_phone_list);
        mMsgNoticeTv = (TextView) findViewById(R.id.message_unread_count);
        mBussNoticeTv = (TextView) findViewById(R.id.business_unread_count);
        setListener();

        // The service is bound here and again in startSelect with the same connection, then also
        // started, so it keeps running after unbinding until onDestroy stops it.
        Intent storeMemberService = new Intent(this,
                StoreMemberService.class);
        bindService(storeMemberService, mStoreMemberServiceConn,
                Context.BIND_AUTO_CREATE);

        startSelect();
        // Role 26 gets the owner value with only the store phone list, 27 the owner value with
        // both lists, and any other id the member value with only the personal list.
        if(role==26){        
            userType = USE_TYPE_STORE_OWNER;
            goToMyPhoneList.setVisibility(View.GONE);
            goToMyStorePhoneList.setVisibility(View.VISIBLE);
        }else if(role==27){
            userType = USE_TYPE_STORE_OWNER;
            goToMyPhoneList.setVisibility(View.VISIBLE);
            goToMyStorePhoneList.setVisibility(View.VISIBLE);  
        }else{
            userType = USE_TYPE_STORE_MEMBER;
            goToMyPhoneList.setVisibility(View.VISIBLE);
            goToMyStorePhoneList.setVisibility(View.GONE); 
        }
        // The title view is found last in onCreate; onStart, which runs after onCreate, is the
        // first place that uses it.
        title=(TextView)findViewById(R.id.title_bar_user);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("MyCarPageActivity", "onResume");
        ConfigHelper configHelper = ConfigHelper.getInstance(context);
        // Counts are read again on every resume, and a missing key gives 0, which hides its badge.
        int msgUnreadCount = configHelper.loadIntKey("message_unread_count", 0);
        int bussUnreadCount = configHelper.loadIntKey("business_unread_count",
                0);
        resetMsgNoticeView(msgUnreadCount);
        resetBussNoticeView(bussUnreadCount);
        Intent intent = new Intent("action_business_unread_count");
        sendBroadcast(intent);
    }

    /**
     * Message badge: 5 shows "5", 100 exceeds NOTICE_COUNT_LIMIT and shows "99+", 0 hides it.
     */
    public void resetMsgNoticeView(int unreadCount) {
        if (unreadCount > 0) {
            String msgCount = "" + unreadCount;
            if (unreadCount > NOTICE_COUNT_LIMIT) {
                msgCount = NOTICE_COUNT_LIMIT + "+";
            }
            mMsgNoticeTv.setText(msgCount);
            mMsgNoticeTv.setVisibility(View.VISIBLE);
        } else {
            mMsgNoticeTv.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as resetMsgNoticeView, applied to the business badge.
     */
    public void resetBussNoticeView(int unreadCount) {
        if (unreadCount > 0) {
            String msgCount = "" + unreadCount;
            if (unreadCount > NOTICE_COUNT_LIMIT) {
                msgCount = NOTICE_COUNT_LIMIT + "+";
            }
            mBussNoticeTv.setText(msgCount);
            mBussNoticeTv.setVisibility(View.VISIBLE);
        } else {
            mBussNoticeTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        UserInfoModel userInfo = GlobalData.getUserInfo(MyCarPageActivity.this);
        if (userInfo != null) {
            title.setText(userInfo.realNAME);
        }
        Log.i("MyCarPageActivity", "onStart");
    }

    private void startSelect() {
        Intent intent = new Intent(this, StoreMemberService.class);
        bindService(intent, mStoreMemberServiceConn, Context.BIND_AUTO_CREATE);
        intent.setAction("com.zendalin.activity.ACTION_GET_STORE_MEMBER");
        startService(intent);
    }

    private void setListener() {
        goToBusinessList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, BusinessActivity.class);
                startActivity(intent);
                StatService.onEvent(context, "GoToBusiness", "pass", 1);
            }
        });

        goToMessageList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MessageActivity.class);
                startActivity(intent);
                StatService.onEvent(context, "GoToMessage", "pass", 1);
            }
        });

        goToContactList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ContactActivity.class);
                startActivity(intent);
                StatService.onEvent(context, "GoToContact", "pass", 1);
            }
        });

        goToMyPhoneList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MyPhoneListActivity.class);
                // Type 0 equals USE_TYPE_STORE_MEMBER, so this row opens the personal list, while
                // goToStore passes the owner value.
                intent.putExtra("type",0);
                startActivity(intent);
                StatService.onEvent(context, "GoToMyPhone", "pass", 1);
            }
        });

        goToMyStorePhoneList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // goToStore opens nothing for a member userType; this row is visible only for
                // roles 26 and 27, which set the owner value.
                goToStore(v);
                StatService.onEvent(context, "GoToStorePhone", "pass", 1);
            }
        });

        priceAssessment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(context, "priceassesubfmc", "pass", 1);
                Intent intent = new Intent();
                intent.putExtra("ACTION_FROM",
                        "FROM_MANGE");
                intent.setClass(MyCarPageActivity.this, PriceAssessmentActivity.class);
                startActivity(intent);
            }
        });
        feedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyCarPageActivity.this, FeedBackActivity.class);
                startActivity(intent);
            }
        });
        vinSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyCarPageActivity.this, VINSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    public void goToStore(View view){
        if(userType!=USE_TYPE_STORE_MEMBER){
            Intent intent=new Intent();
            intent.setClass(context, MyPhoneListActivity.class);
            intent.putExtra("type",userType);
            startActivity(intent);
        }
    }
    
    @Override
    protected void onDestroy() {
        // Each step has its own try, so a failed unbind, such as one for a connection that is not
        // bound, does not stop the stop request from running.
        try {
            // bound with this activity's context, so unbind with it as well
            unbindService(mStoreMemberServiceConn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Stopping through the application context ends the service that startSelect started;
            // unbinding alone would leave a started service running.
            Intent intent = new Intent(getApplicationContext(), StoreMemberService.class);
            getApplicationContext().stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
