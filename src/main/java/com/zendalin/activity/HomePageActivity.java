/*
 * Builds the signed-in home screen as a grid of menu tiles and sends each tapped tile to a screen,
 * a web page or a broadcast. The tiles shown depend on the user's role and on saved config flags.
 * onCreate sets the layout and calls initView, which fills adapterData through initGradViewData,
 * attaches the adapter and installs the tile click handler. setListener then wires the exit icon.
 * The two receivers registered in onCreate are unregistered in onDestroy, so the two methods must
 * stay in step.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn._273.framework.app.ActivityUtils;
import cn._273.framework.util.Obj;
import cn._273.framework.webkit.WebActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.baidu.mobstat.StatService;
import com.zendalin.api.ApiRequest;
import com.zendalin.api.RequestUrl;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.custom.adapter.GridAdapter;
import com.zendalin.globleData.GlobalData;
import com.zendalin.receiver.GetFriendMessageCountReceiver;
import com.zendalin.receiver.GetStatusListReceiver;
import com.zendalin.util.ConfigHelper;
import com.zendalin.util.DialogUtil;
import com.zendalin.util.LoginSettingUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主界面
 * */
public class HomePageActivity extends BaseActivity {

	GridView mGridView;
	GridAdapter gridAdapter;
	TextView showName;

	/**
	 * Holds the full, unfiltered label array; an index into it is the menu code used both by the
	 * click switch and by the filters in initGradViewData.
	 */
	String[] item_description_texts = null;
	TypedArray item_pic_typeArray = null;

	private ImageView exitIv = null;

	private Dialog mPluginDialog = null;
	
	private GetFriendMessageCountReceiver dCountReceiver;
	private GetStatusListReceiver getStatusListReceiver;
	public static String CAR_FRIEND = "1";
	public static String CAR_TAO = "1";
	
	/**
	 * One map per visible tile, keyed "ItemImage" (drawable id) and "ItemText" (label); grid
	 * positions index this filtered list, not the full label array.
	 */
	ArrayList<HashMap<String, Object>> adapterData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.first_page);
		initView();
		setListener();
		
		//朋友圈消息统计
		dCountReceiver = new GetFriendMessageCountReceiver() {
			@Override  
			public void onReceive(Context context, Intent intent) {
				super.onReceive(context, intent);
				((GridAdapter)mGridView.getAdapter()).notifyDataSetChanged();
			}
		};
		// A single filter covers all three message-count actions, whose names come from string
		// resources.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getResources().getString(R.string.action_friends_message_count));
		intentFilter.addAction(getResources().getString(R.string.action_tao_message_count));
		intentFilter.addAction(getResources().getString(R.string.action_uchedao_message_count));
		this.registerReceiver(dCountReceiver, intentFilter);
		
		//"1分钟"定时刷新车友贴列表
		getStatusListReceiver = new GetStatusListReceiver();
		registerReceiver(getStatusListReceiver,new IntentFilter("android.intent.action.TIME_TICK"));
	}

	private void setListener() {
		// exit
		exitIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// In the dialog's listener, ShareSDK is initialised so the weibo platform can be
				// fetched; its account is removed and the SDK stopped before logout() runs.
				DialogUtil.showDialog_exit(context,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								
								ShareSDK.initSDK(HomePageActivity.this, "YOUR_SHARESDK_APP_KEY");
								Platform weibo = ShareSDK.getPlatform(HomePageActivity.this.getBaseContext(), SinaWeibo.NAME);
								weibo.removeAccount();
								ShareSDK.stopSDK(HomePageActivity.this.getBaseContext()); 
								logout();
							}
						});
			}
		});

	}

	@SuppressLint("NewApi")
	private void initView() {
		exitIv = (ImageView) findViewById(R.id.title_bar_exit);
		exitIv.setVisibility(View.VISIBLE);

		// user name
		showName = (TextView) findViewById(R.id.title_bar_user);

		mGridView = (GridView) findViewById(R.id.first_page_gridview);

		initGradViewData();
		// getNumColumns exists only from HONEYCOMB (API 11) on, which is why the method carries
		// the NewApi suppression; older devices use the constructor without a column count.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			gridAdapter = new GridAdapter(this, adapterData);
		} else {
			gridAdapter = new GridAdapter(this, adapterData,mGridView.getNumColumns());
		}
		mGridView.setAdapter(gridAdapter);
		// A transparent selector hides the default press highlight on tiles.
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				// itemStr stays empty when position is past the end of adapterData, and the
				// handler then returns without acting.
				String itemStr = "";
				int itemPosition = 0;

				if (adapterData.size() > position) {
					itemStr = adapterData.get(position).get("ItemText").toString();
				}

				// 菜单索引
				if (itemStr == null || itemStr.equals("")) {
					return;
				}

				// Maps the tapped label back to its index in the full array, because hidden tiles
				// shift grid positions. Example: for roleID 26, items 0 and 1 are hidden, so grid
				// position 0 holds label 2; the loop finds i=2 and case 2 runs. If no label
				// matches, itemPosition stays 0.
				int len = item_description_texts.length;
				for (int i = 0; i < len; i++) {
					if (item_description_texts[i].equals(itemStr)) {
						itemPosition = i;
						break;
					}
				}

				Intent intent;
				switch (itemPosition) {
					case 0:// "我卖出去的车"
						StatService.onEvent(context, "ClickHomeMySellCar", "pass", 1);
						intent = new Intent();
						intent.setClass(context, MySellCarActivity.class);
						startActivity(intent);
						break;
					case 1:// "我买入的车"
						StatService.onEvent(context, "ClickHomeMyBuyCar", "pass", 1);
						intent = new Intent();
						intent.setClass(context, MyBuyCarActivity.class);
						startActivity(intent);
						break;
					case 2:// "发布卖车信息"
						StatService.onEvent(context, "ClickHomeSendSellCar", "pass", 1);
						intent = new Intent();
						intent.setClass(context, PublishSellCarActivity.class);
						startActivity(intent);
						break;
					case 3:// "发布买车信息"
						StatService.onEvent(context, "ClickHomeSendBuyCar", "pass", 1);
						intent = new Intent();
						intent.setClass(context, PublishBuyCarActivity.class);
						startActivity(intent);
						break;
					case 4:// "店铺卖车信息"
						StatService.onEvent(context, "ClickHomeSellCar", "pass", 1);
						intent = new Intent();
						intent.setClass(context, StoreSellCarActivity.class);
						startActivity(intent);
						break;
					case 5:// "店铺买车信息"
						StatService.onEvent(context, "ClickHomeBuyCarFormShop", "pass", 1);
						intent = new Intent();
						intent.setClass(context, StoreBuyCarActivity.class);
						startActivity(intent);
						break;
					case 6:// "搜索页面"
						StatService.onEvent(context, "ClickHomeSearchPage", "pass", 1);
						// Case 6 starts no activity; it broadcasts action "car273.main.goto" with
						// GoTo2=2 and leaves navigation to whichever receiver handles that action.
						Intent intent2 = new Intent();
						intent2.setAction("car273.main.goto");
						intent2.putExtra("GoTo2", 2);
						context.sendBroadcast(intent2);
						break;
					case 7:// "估价管家"
						StatService.onEvent(context, "priceassesubfmc", "pass", 1);
						intent = new Intent();
						intent.putExtra("ACTION_FROM", "FROM_MANGE");
						intent.setClass(context, PriceAssessmentActivity.class);
						startActivity(intent);
						break;
					case 8:// "付款订单查询"
						StatService.onEvent(context, "ClickHomeOrderPay", "pass", 1);
						intent = new Intent();
						intent.setClass(context, OrderActivity.class);
						startActivity(intent);
						break;
					case 9:// "VIN码解码"
						StatService.onEvent(context, "ClickHomeVIN", "pass", 1);
						intent = new Intent();
						intent.setClass(context, VINSearchActivity.class);
						startActivity(intent);
						break;
					case 10:// "车友圈"
						// Cases 10 to 18 also compare the tile text with a literal label, so a tap
						// does nothing if the resource text differs from that literal. Here the
						// LoginSettingUtil car_friend value must also equal CAR_FRIEND.
						if (LoginSettingUtil.getCar_friend(HomePageActivity.this).equals(CAR_FRIEND) 
								&& adapterData.get(position).get("ItemText").toString().equals("车友圈")) {// 显示“车友圈”模块
							StatService.onEvent(context, "ClickCarFriendsCircle", "pass", 1);
							String passport = ConfigHelper.getInstance(HomePageActivity.this.getBaseContext()).loadKey("passport");
							// The saved passport is URL-encoded and appended as the _api_passport
							// query value.
							StringBuffer sb = new StringBuffer("https://friends.example?_api_app=bc&_api_passport=");
							sb.append(URLEncoder.encode(passport));
							ActivityUtils.push(HomePageActivity.this.context, FriendsHomeActivity.class, Obj.r("url", sb.toString()));
						}
						break;
					case 11:
						// Like case 10, this tile also requires the LoginSettingUtil car_tao value
						// to equal CAR_TAO.
						if (LoginSettingUtil.getCar_tao(HomePageActivity.this).equals(CAR_TAO) 
								&& adapterData.get(position).get("ItemText").toString().equals("全网淘车")) {// 显示“全网淘车”模块
							String passport = ConfigHelper.getInstance(HomePageActivity.this.getBaseContext()).loadKey("passport");
							StringBuffer sb = new StringBuffer("https://app.example/AllnetTao?_api_app=bc&_api_passport=");
							sb.append(URLEncoder.encode(passport));
							ActivityUtils.push(HomePageActivity.this.context, TaoHomeActivity.class, Obj.r("url", sb.toString()));
						}
						break;
					case 12:// 微信卖车
						if (adapterData.get(position).get("ItemText").toString().equals("微信卖车")) {
							StringBuffer sb = new StringBuffer("file:///android_asset/wesell/app/index.html#/new");
							ActivityUtils.push(HomePageActivity.this.context, WechatBusinessActivity.class, Obj.r("url", sb.toString()));
							StatService.onEvent(context,"10001", "pass", 1);
						}
						break;
					case 13:// 微信名片
						if (adapterData.get(position).get("ItemText").toString().equals("微信名片")) {
							// Opens the bundled asset page on its card route, passing the current
							// user's userID as the username value.
							StringBuffer sb = new StringBuffer("file:///android_asset/wesell/app/index.html#/card?username=" + GlobalData.getUserInfo(context).userID);
							ActivityUtils.push(HomePageActivity.this.context, WechatBusinessActivity.class, Obj.r("url", sb.toString()));
							StatService.onEvent(context, "10002", "pass", 1);
						}
						break;
					case 14:// 预约检测
						if (adapterData.get(position).get("ItemText").toString().equals("预约检测")) {
							startActivity(new Intent(context,CkbCheckActivity.class));
						}
						break;
						
					case 15:// 车辆买卖(优车到)
						if (adapterData.get(position).get("ItemText").toString().equals("优车到")){
							// Here the passport is sent as the auth query value.
							String temp= ConfigHelper.getInstance(HomePageActivity.this.getBaseContext()).loadKey("passport");
							temp= "https://h5.partner.example/?auth="+URLEncoder.encode(temp);
							ActivityUtils.push(HomePageActivity.this.context, YouchedaoWebActivity.class, Obj.r("url", temp));
						}
						break;
					case 16:// 保养查询
						if (adapterData.get(position).get("ItemText").toString().equals("保养查询")){
							String url;
							// pendingUrl can throw Car273Exception; in that case the trace is
							// printed, a toast is shown and nothing opens. Unlike the other cases,
							// the whole URL is encoded before it is handed to WebActivity.
							try {
								url = ApiRequest.pendingUrl(context, RequestUrl.SEARCH_4S);
								ActivityUtils.push(HomePageActivity.this.context, WebActivity.class, Obj.r("url", URLEncoder.encode(url)));
							} catch (Car273Exception e) {
								e.printStackTrace();
								Toast.makeText(context, "页面加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
							}
						}
						break;
					case 17:// 车源竞拍
						if (adapterData.get(position).get("ItemText").toString().equals("车源竞拍")){
							String passport= ConfigHelper.getInstance(HomePageActivity.this.getBaseContext()).loadKey("passport");
							ActivityUtils.push(HomePageActivity.this.context, WebActivity.class, Obj.r("url", "https://www.portal.example/?_mod=index&_dir=weixin&_act=panicBuySale&userPassport="+URLEncoder.encode(passport)));
						}
						break;
					case 18:// 车辆托运
						if (adapterData.get(position).get("ItemText").toString().equals("车辆托运")){
							ActivityUtils.push(HomePageActivity.this.context, WebActivity.class, Obj.r("url", "http://www.shipping.example:84/home/hrqm?From=app"));
						}
						break;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Both receivers were registered in onCreate, so each lifecycle pairs one register with
		// one unregister before super.onDestroy().
		unregisterReceiver(getStatusListReceiver);
		unregisterReceiver(dCountReceiver);
		super.onDestroy();
	}

	/**
	 * The label and image arrays must list items in the same order, since index i selects both the
	 * text and the drawable of a tile.
	 */
	public void initGradViewData() {
		item_description_texts = getResources().getStringArray(R.array.first_page_items);
		item_pic_typeArray = context.getResources().obtainTypedArray(R.array.first_page_pic_items);

		int resImgid;
		adapterData = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> map = new HashMap<String, Object>();
		
		// roleID is read once; role 26 hides items 0 and 1.
		int roleID=GlobalData.getUserInfo(this).roleID;	
		for (int i = 0; i < item_description_texts.length; i+= 1) {
			//"我卖出去的车" 和 "我买入的车"
			if((roleID==26) && (i==0 ||i==1)){
				continue;
			}
			//“付款查单”，仅对 roleID 为 26 或 27 且 isHzf==1 的用户显示
			if(i==8){
				// Any role other than 26 or 27 is skipped before isHzf is read.
				if(roleID!=27 && roleID!=26){
					continue;
				}
				int isHzf=GlobalData.getUserInfo(context).isHzf;
				if(isHzf!=1)
				continue;
			}
			
			//"车友圈"
			if(i==10) {
				ConfigHelper ch = ConfigHelper.getInstance(context.getApplicationContext());
				// The friends tile needs an explicit opt-in: a missing car_friend key or any value
				// other than CAR_FRIEND hides it.
				if(!ch.contains("car_friend") || (ch.contains("car_friend") && !ch.loadKey("car_friend").equals(CAR_FRIEND))){
					continue;
				}
			}
			//"全网淘车"
			if(i==11) {
				ConfigHelper ch = ConfigHelper.getInstance(context);
				// Unlike car_friend, a missing car_tao key shows the tile; only a saved value
				// other than CAR_TAO hides it.
				if(ch.contains("car_tao") && !ch.loadKey("car_tao").equals(CAR_TAO)){
					continue;
				}
			}
			//"预约检测"
			if(i==14) {
				ConfigHelper ch = ConfigHelper.getInstance(context);
				// A missing is_check_show key shows the booking tile; only a saved false hides it.
				if(ch.contains("is_check_show") && !ch.loadBooleanKey("is_check_show", false)){
					continue;
				}
			}
			map = new HashMap<String, Object>();
			// getResourceId returns the default 0 when entry i is not a resource reference.
			resImgid = item_pic_typeArray.getResourceId(i, 0);
			map.put("ItemImage", resImgid);// 添加图像资源的ID
			map.put("ItemText", item_description_texts[i]);// 按序号做ItemText
			adapterData.add(map);
		}
		// 回收TypedArray:
		item_pic_typeArray.recycle();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, so the title shows the current realNAME each time the screen
		// becomes visible, not only at creation.
		showName.setText(GlobalData.getUserInfo(this).realNAME);
	}
}
