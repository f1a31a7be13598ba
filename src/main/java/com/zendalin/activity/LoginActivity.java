/*
 * Runs the login screen: it checks storage and the car-type database, then either auto-logs in
 * with stored credentials or shows the form. A login first runs an upgrade check (UpgradeTask),
 * then a LoginThread, and both report back through the shared handler. The handler routes success
 * by role to one of three screens and turns failures into toasts. Login can only proceed with at
 * least 15 MB of free SD card space. The two checkboxes are kept consistent so that auto-login is
 * never checked without remember-password.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn._273.framework.app.ActivityUtils;
import cn._273.framework.util.Obj;

import com.zendalin.activity.listener.LoginListener;
import com.zendalin.activity.login.UpdateManager;
import com.zendalin.api.ApiRequest;
import com.zendalin.api.RequestUrl;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.dao.UserInfoDao;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.UpdateModel;
import com.zendalin.model.UserInfoModel;
import com.zendalin.thread.LoginThread;
import com.zendalin.thread.UpgradeTask;
import com.zendalin.util.Car273Util;
import com.zendalin.util.Config;
import com.zendalin.util.ConfigHelper;
import com.zendalin.util.LoginSettingUtil;
import com.zendalin.util.NetUtil;
import com.zendalin.util.SDcardUtil;
import com.igexin.slavesdk.MessageManager;

import java.io.File;

/**
 * 登陆
 */
public class LoginActivity extends CoreActivity  implements View.OnTouchListener,View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	
	private TextView mPackageDescriptionTv = null;
	
    /**
     * Intent extra key; a true value tells initData to skip auto-login even when it is enabled.
     */
    public static final String IntentFlag = "From";

    /**
     * 登录进入主菜单
     */
    public static final int LOGIN_SUCCESS = 0;
    
    /**
     * 登陆失败
     */
    public static final int LOGIN_FAIL = 1;

    /**
     * SD卡至少15MB
     */
    private final long SDCARD_MIN_SIZE = 15 * 1024 * 1024;

    /* 错误信息码 */
    public static final int USERNAME_EMPTY = 1048577;

    public static final int PASSWORD_EMPTY = 1048578;

    public static final int USERNAME_ERROR = 1048579;

    public static final int SCROLLACTION = 1048580;

    public Button loginBt = null;

    public EditText usernameEt = null;

    public EditText passwordEt = null;

    /**
     * 登录状态显示
     */
    public ImageView loginProgress = null;

    public LinearLayout inputLayout = null;
    
    public RelativeLayout progressLayout = null;

    public CheckBox rememberPasswordCk = null;
    public CheckBox autoLoginCk = null;
    
    private TextView rememberPasswordTv = null;
    private TextView autoLoginTv = null;

    /**
     * 版本文本信息
     */
    private TextView versionNameTv = null;

    public String username = "";

    public String password = "";

    public boolean isAutoLogin = false;

    public boolean isRemember = false;

    /**
     * Holds the remember checkbox's on-screen x and y. It is allocated in initView and filled just
     * before each scroll.
     */
    private int[] ckLocation;

    private ImageView logoIv = null;
    /**
     * Size ratio of the logo image; initView uses it to scale the logo's height to the screen
     * width.
     */
    private float logoImgWidth = 480f;
    private float logoImgHeight = 299f;

    private ScrollView scrollView = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_SUCCESS:
                	// A failed storage check stops here; the dialog's only button closes the
                	// activity, so the user is not sent on.
                	if (!SDcardUtil.isSDcardCanUse()) {
                        showSDCardTipDialog(R.string.login_checksdcard_exist);
                        return;
                    }
                    if (SDcardUtil.getExternalStorageSize() < SDCARD_MIN_SIZE) {
                        showSDCardTipDialog(R.string.login_checksdcard_size);
                        return;
                    }
                    // updateConfig reads the checkboxes, so it must run while the form views
                    // exist, before this screen is finished.
                    updateConfig();
                    MessageManager.getInstance().initialize(getApplicationContext());
                    // 按角色进入不同页面
                    if(GlobalData.getUserInfo(context).roleID==100){
                    	enterJoiningOrderActivity();
                    }else if(GlobalData.getUserInfo(context).roleID==501){
                    	String url;
						try {
							// If building the URL throws, the form is restored and the exception
							// message is shown, leaving the user on this screen.
							url = ApiRequest.pendingUrl(context, RequestUrl.SEARCH_4S);
							ActivityUtils.push(context, SimpleWebActivity.class, Obj.r("url",url));
	                        finish();
						} catch (Car273Exception e) {
							e.printStackTrace();
							setViewLogin(false);
							Car273Util.showToast(context, e.getMessage(), true);
						}
                    }else{
                    	 enterMainActivity(true);
                    }
                    break;
                case LOGIN_FAIL:
                	// msg.obj must be a UserInfoModel here; its errorMessge is the text shown to
                	// the user.
                	UserInfoModel modul = (UserInfoModel) msg.obj;
                	if(modul.errorMessge != null && modul.errorMessge.equals("timeout")){
                		setViewLogin(false);
	                	Car273Util.showToast(context, context.getString(R.string.net_noconnect), true);
	                	break;
	                }
                    setViewLogin(false);
                    // An expired-request error is replaced by advice to set the device clock to
                    // Beijing time, because the server message itself does not explain the cause.
                    if(!TextUtils.isEmpty(modul.errorMessge)
                    		 && modul.errorMessge.equals("请求已过期")){
                    	Car273Util.showToast(context, "请把系统时间设置为正确的北京时间后重试", true);
                    }else{
                    	Car273Util.showToast(context, modul.errorMessge, true);
                    }
                    break;
                case USERNAME_EMPTY:
                	// Outside OEM builds no field error is set; the case runs on into SCROLLACTION
                	// and only scrolls the form.
                	if(Config.OEM){
                		// 用户名为空
                        usernameEt.setError(context.getString(R.string.login_error_name));
                        usernameEt.requestFocus();
                        break;
                	}
                	// 非OEM时继续执行后面的分支
                case PASSWORD_EMPTY:
                	if(Config.OEM){
                		// 密码为空
                		passwordEt.setError(context.getString(R.string.login_error_password));
                		passwordEt.requestFocus();
                		break;
                	}
                case USERNAME_ERROR:
                	if(Config.OEM){
                		 // 用户名只能为数字
                        usernameEt.setError(context.getString(R.string.login_error_number_only));
                        usernameEt.requestFocus();
                        break;
                	}
                case SCROLLACTION:
                	// ckLocation is always allocated with two slots in initView, so the scroll
                	// target is the checkbox's screen Y plus 10 px.
                	if(ckLocation.length==2){
                		rememberPasswordCk.getLocationOnScreen(ckLocation);
                		scrollView.scrollTo(0, ckLocation[1]+10);
                	}else{
                		scrollView.scrollTo(0, 400);
                	}
                	
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 首次运行先显示引导页，引导页的最后一页再打开登录
        if (!ConfigHelper.getInstance(this).loadBooleanKey("guide_shown", false)) {
            ConfigHelper.getInstance(this).saveBooleanKey("guide_shown", true);
            startActivity(new Intent(GuidePageActivity.ACTION_FROM_START).setClass(this, GuidePageActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.login);
        // If neither the APK nor the extension folder has the car-type database, the layout is
        // shown with no views bound and no login is possible.
        if(Car273Util.apkHasCarTypeDB(this) || dbFileExist())
        {
        	versionNameTv = (TextView) findViewById(R.id.versionName);
        	
        	mPackageDescriptionTv = (TextView)findViewById(R.id.txt_package_description);
        	mPackageDescriptionTv.setVisibility(View.GONE);
        	
        	// A non-empty package description takes the place of the version label; only one of
        	// the two becomes visible.
        	String desc = RequestUrl.getPackageDescription(context);
        	if(!TextUtils.isEmpty(desc)){
        		mPackageDescriptionTv.setText(desc);
        		mPackageDescriptionTv.setVisibility(View.VISIBLE);
        	}else{
        		try {
        			versionNameTv.setText("v " + UpdateManager.getUpdateManager(context).getVersionName());
        			versionNameTv.setVisibility(View.VISIBLE);
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
        	

        	// For auto-login the form is never bound; the activity goes straight on once storage
        	// passes.
        	if(GlobalData.isAutoLogin(context)){
        		if (!SDcardUtil.isSDcardCanUse()) {
        			showSDCardTipDialog(R.string.login_checksdcard_exist);
        		} else if (SDcardUtil.getExternalStorageSize() < SDCARD_MIN_SIZE) {
        			showSDCardTipDialog(R.string.login_checksdcard_size);
        		}  else {
        			// The saved user's ID is recorded as the last user before routing, as the
        			// manual path does through updateConfig.
        			LoginSettingUtil.setLastUserID(context,
        					GlobalData.getUserInfo(context).userID);
        			if(GlobalData.getUserInfo(context).roleID==100){
        				enterJoiningOrderActivity();
        			}else if(GlobalData.getUserInfo(context).roleID==501){
        				
        				String url;
						try {
							url = ApiRequest.pendingUrl(context, RequestUrl.SEARCH_4S);
							ActivityUtils.push(context, SimpleWebActivity.class, Obj.r("url",url));
	                        finish();
						} catch (Car273Exception e) {
							e.printStackTrace();
							// If the role-501 URL fails, the full login form is set up as a
							// fallback, as in the non-auto path.
							initView();
							addListener();
							initData();
							GlobalData.initGlobleData();
						}
        			}else{
        				enterMainActivity(false);
        			}
        		}
        	}else{	
        		initView();
        		addListener();
        		initData();
        		GlobalData.initGlobleData();
        	}
        }
    }

    @Override
    public void onStart() {
        // Publishes this activity as the current context before super.onStart. Any keyboard left
        // open from an earlier screen is then hidden.
        GlobalData.currentContext = this;
        closeEditer();
        super.onStart();
    }
    
    /**
     * 检查车型库文件是否存在
     */
    private boolean dbFileExist(){
    	// Creates the database directory if it is missing, so later writes find it. A toast is
    	// shown only when cartype.db is absent.
    	boolean flagExist = true;
    	File p = new File(GlobalData.EXTEND_DB_PATH);
		if(!p.exists()){
			p.mkdirs();
		}
        File file = new File(GlobalData.EXTEND_DB_PATH+"/cartype.db");
        if (!file.exists()) {
            Toast.makeText(context, "车型库缺失,请重新下载安装!", Toast.LENGTH_LONG).show();
            flagExist = false;
        }
        return flagExist;
    }
    
    private void enterMainActivity(boolean comeFromLogin){
    	Intent intent = new Intent();
        intent.setClass(context, com.zendalin.improve.main.MainActivity.class);
        // Tells MainActivity whether it was reached by a manual login (true) or by the stored
        // auto-login (false).
        intent.putExtra("come_from_login", comeFromLogin);
        startActivity(intent);
        finish();
    }
    
    private void enterJoiningOrderActivity(){
    	Intent intent = new Intent();
        intent.setClass(context, JoiningOrderActivity.class);
        startActivity(intent);
        finish();
    }
    
    /**
     * 显示SDcard卡的错误提示对话框
     */
    private void showSDCardTipDialog(int msgId) {
        final String str = context.getString(msgId);
        // The only button finishes the activity, so a storage problem ends the login screen.
        new AlertDialog.Builder(context).setTitle(str).setNegativeButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();

                    }
                }).show();
    }

    /**
     * Must run after initView, since it sets checkbox states and field text on the bound views.
     */
    private void initData() {
        isAutoLogin = LoginSettingUtil.getAutoLogin(context);
        isRemember = LoginSettingUtil.getRemember(context);
        if (isAutoLogin) {
            autoLoginCk.setChecked(true);
        } else {
            autoLoginCk.setChecked(false);
        }
        if (isRemember) {
            rememberPasswordCk.setChecked(true);
        } else {
            rememberPasswordCk.setChecked(false);
        }
        
        boolean isFromMain = getIntent().getBooleanExtra(IntentFlag, false);
        UserInfoModel userInfo = new UserInfoModel();
        // Stored credentials are loaded only when remember is enabled; otherwise userInfo stays an
        // empty model.
        if (isRemember) {
            UserInfoDao userDao = new UserInfoDao(this);
            // userID, password
            userInfo = userDao.search();
        }
        
        // Auto-login needs both flags and must not come from MainActivity. Without a network only
        // a toast is shown and the form stays editable.
        if (isRemember && isAutoLogin && (!isFromMain)) {
        	if (!NetUtil.CheckNetworkConnection(LoginActivity.this)) {
        		Car273Util.showToast(context, context.getString(R.string.net_noconnect), true);
            } else{
                doLogin(userInfo, handler);
            }
        } 
        // 将便记录密码记住到控件
        if (userInfo != null && userInfo.password != null && isRemember && userInfo.userID != null) {
            usernameEt.setText(userInfo.userID);
            passwordEt.setText(userInfo.password);
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        scrollView = (ScrollView) findViewById(R.id.login_scrollview);
        loginBt = (Button) findViewById(R.id.login_button);
        usernameEt = (EditText) findViewById(R.id.login_username);
        passwordEt = (EditText) findViewById(R.id.login_password);
        loginProgress = (ImageView) findViewById(R.id.login_progressBar);
        inputLayout = (LinearLayout) findViewById(R.id.login_input_layout);
        progressLayout = (RelativeLayout) findViewById(R.id.login_progress_layout);
        autoLoginCk = (CheckBox) findViewById(R.id.login_auto_login);
        // Registered before initData sets the checked states, so loading the settings also applies
        // the remember/auto-login coupling.
        autoLoginCk.setOnCheckedChangeListener(this);
        rememberPasswordCk = (CheckBox) findViewById(R.id.login_remember_password);
        rememberPasswordCk.setOnCheckedChangeListener(this);
        rememberPasswordTv = (TextView)findViewById(R.id.login_remember_psw_tv);
        autoLoginTv = (TextView)findViewById(R.id.login_auto_login_tv);
        rememberPasswordTv.setOnClickListener(this);
        autoLoginTv.setOnClickListener(this);
        ckLocation = new int[2];
        // STEP.2 LOGO部分
        logoIv = (ImageView) findViewById(R.id.logo);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // Keeps the logo's 480:299 ratio; for example, a 1080 px wide screen gives (int)(1080 *
        // 299 / 480) = 672 px high.
        int height = (int)(width * logoImgHeight / logoImgWidth);   //计算logo的高度
        logoIv.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    /**
     * 添加监听
     */
    private void addListener() {
        // The login button's listener gets the shared handler, so its results arrive in
        // handleMessage.
        loginBt.setOnClickListener(new LoginListener(this, handler));
        passwordEt.setOnTouchListener(this);
        usernameEt.setOnTouchListener(this);
    }

    /*
     * 设置界面为登陆等待界面
     * @param: boolean isLogining   是否开始登陆
     */
    public void setViewLogin(boolean isLogining) {
        // INVISIBLE rather than GONE keeps both layouts' space reserved, so the screen does not
        // shift while switching.
        if (isLogining) {
            inputLayout.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            onRotateAnim();
        } else {
            inputLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
        }
        closeEditer();
    }

    /**
     * 关闭键盘
     */
    public void closeEditer() {
        // peekDecorView returns null before the window has a view, so nothing is hidden when
        // onStart runs that early.
        View view = this.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager)this.getSystemService(
                		Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 打开键盘
     */
    public void showEditer() {
        View view = this.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager)this.getSystemService(
            		Context.INPUT_METHOD_SERVICE);
            // The keyboard is requested only for a focused view.
            View focus = this.getCurrentFocus();
            if (focus != null) {
                inputmanger.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * 执行登陆操作
     */
    @SuppressLint("NewApi")
	public void doLogin(final UserInfoModel userInfo, final Handler handler) {
        // The form is hidden before the upgrade check starts, so a second tap cannot start another
        // login.
        setViewLogin(true);
        
        //检查版本升级,再执行登陆;
    	UpgradeTask mUpgradeTask = new UpgradeTask(context, new UpgradeTask.IResultListener() {

			@Override
			public void onResult(Context context, boolean success, String error, Object model) {
				// When success is true, an update notice is shown with the form restored behind the
				// dialog; after "later" the login goes on.
				if (success){
					// The form is shown again behind the update dialog. Choosing "later" hides it
					// again and calls onResult with success false, which starts the login.
					setViewLogin(false);
					UpdateModel updateModel = (UpdateModel)model;
					UpdateManager update = UpdateManager.getUpdateManager(ActivityUtils.topActivity());
					update.showNoticeDialog(false, updateModel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setViewLogin(true);
							onResult(context, false, null, null);
						}
					});
				}else{
					// Without a newer version (or after "later") the login runs, with the user ID,
					// password and passport from userInfo.
					LoginThread loginTask = new LoginThread(LoginActivity.this, userInfo.userID,
					        userInfo.password, userInfo.passport, handler);
					loginTask.start();
				}
			}
    		
		});
    	
    	//3.0及以上系统采用线程池方式,可以并行执行
    	if(Car273Util.hasHoneycomb()){
    		mUpgradeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);  
    	}else{
    		mUpgradeTask.execute();
    	}
    }

    /**
     * 登陆状态的动画
     */
    public void onRotateAnim() {
        doStartAnimation(R.anim.tween_rotate);
    }

    /**
     * 执行图标旋转动画
     * 
     * @param id
     */
    private void doStartAnimation(int id) {
        Animation anim = AnimationUtils.loadAnimation(this, id);
        loginProgress.startAnimation(anim);
    }

    /**
     * 更新设置
     */
    private void updateConfig() {
        // The checkbox states are read on the UI thread and captured as finals for the background
        // thread.
        final boolean remember = rememberPasswordCk.isChecked();
        final boolean autoLogin = autoLoginCk.isChecked();

        new Thread() {
            public void run() {
                LoginSettingUtil.setSetting(context, remember, autoLogin);
                // 记住密码：存储数据库中
                UserInfoDao userDao = new UserInfoDao(LoginActivity.this);

                // The current user record is inserted whether or not remember is checked; initData
                // reads it back only when remember is enabled.
                userDao.insert(GlobalData.getUserInfo(LoginActivity.this));
            };

        }.start();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.login_username:
                doScroll();
                break;
            case R.id.login_password:
            	doScroll();
                break;
        }
        // Returning false lets the EditText still handle the touch, so it takes focus and places
        // the cursor.
        return false;
    }
    
    private void doScroll() {
    	showEditer();
    	//滚动到此行时，必须得新开线程，因为等键盘出来，才可以拿到ckLocation	
        new Thread() {
			public void run() {
						try {
							// The 500 ms delay gives the keyboard time to open, so the checkbox
							// position read in SCROLLACTION reflects the shrunken layout.
							Thread.sleep(500);
							 handler.sendEmptyMessage(LoginActivity.SCROLLACTION);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
								
			};
		}.start();
    }
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_remember_psw_tv:
			boolean isCk = false;
			// Clicking the label flips the checkbox. Unchecking remember also unchecks auto-login.
			if(!rememberPasswordCk.isChecked()){
				isCk = true;
			}
			rememberPasswordCk.setChecked(isCk);
			if(!isCk){
				autoLoginCk.setChecked(isCk);
			}
			break;
		case R.id.login_auto_login_tv:
			boolean isAuCK = false;
			if(!autoLoginCk.isChecked()){
				isAuCK = true;
			}
			autoLoginCk.setChecked(isAuCK);
			// Checking auto-login through its label also checks remember, because auto-login needs
			// stored credentials.
			if(isAuCK){
				rememberPasswordCk.setChecked(isAuCK);
			}
			break;
		default:
			break;
		}
	}
    
	@Override
	public void onCheckedChanged(CompoundButton view, boolean isCheck) {
		switch (view.getId()) {
		case R.id.login_remember_password:
			// Unchecking remember clears auto-login, and checking auto-login sets remember. The
			// second setChecked call re-enters this method, but the state it sets is already
			// consistent, so the calls do not loop.
			if(!isCheck){
				autoLoginCk.setChecked(isCheck);
			}
			break;
		case R.id.login_auto_login:
			if(isCheck){
				rememberPasswordCk.setChecked(isCheck);
			}
			break;
		default:
			break;
		}
	}

}
