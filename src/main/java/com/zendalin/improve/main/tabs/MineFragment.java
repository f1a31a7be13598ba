/*
 * Profile tab fragment. initWidget attaches a small badge with white text to the message icon and
 * sets it from the stored unread count. initData fills the name, role, store and avatar from the
 * global user info. One click handler switches on the view id: it opens the message, service
 * promise, personal page, score rules or feedback screens, dials a support number, or asks the
 * user to confirm logout. resetMsgNoticeView is public and uses badgeView, so it works only after
 * initWidget has created the badge.
 */
package com.zendalin.improve.main.tabs;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.zendalin.activity.EditServicePromiseActivity;
import com.zendalin.activity.FeedBackActivity;
import com.zendalin.activity.MessageActivity;
import com.zendalin.activity.MyMainPageActivity;
import com.zendalin.activity.R;
import com.zendalin.globleData.GlobalData;
import com.zendalin.improve.base.fragments.BaseFragment;
import com.zendalin.improve.main.MainActivity;
import com.zendalin.improve.webkit.OWebActivity;
import com.zendalin.model.UserInfoModel;
import com.zendalin.util.Car273Util;
import com.zendalin.util.ConfigHelper;
import com.zendalin.util.DialogUtil;
import com.zendalin.widget.BadgeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MineFragment extends BaseFragment {
	@Bind(R.id.mine_message_iv)
	ImageView mMessageIV;
	@Bind(R.id.avatar_iv)
	ImageView mAvatarIV;
	@Bind(R.id.username_tv)
	TextView mUsernameTV;
	@Bind(R.id.role_name_tv)
	TextView mRoleNameTV;
	@Bind(R.id.store_name_tv)
	TextView mStoreNameTV;
	/**
	 * Created in initWidget and attached to mMessageIV; null before that.
	 */
	private BadgeView badgeView;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_mine;
	}

	@Override
	protected void initWidget(View root) {
		super.initWidget(root);
		badgeView = new BadgeView(mContext);
		badgeView.setBackgroundResource(R.drawable.new_notice_bg);
		badgeView.setIncludeFontPadding(false);
		badgeView.setTextSize(10);
		badgeView.setTextColor(0xffffffff);
		badgeView.setTargetView(mMessageIV);

		// Unread count is saved under message_unread_count and defaults to 0 when nothing is
		// stored.
		int msgCount = ConfigHelper.getInstance(mContext).loadIntKey("message_unread_count", 0);
		resetMsgNoticeView(msgCount);
	}

	@Override
	protected void initData() {
		super.initData();
		// The same no_car image is shown while loading, for an empty URI and on failure; images
		// are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_car)
				.showImageForEmptyUri(R.drawable.no_car)
				.showImageOnFail(R.drawable.no_car)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		UserInfoModel model = GlobalData.getUserInfo(mContext);
		mUsernameTV.setText(model.realNAME);
		mRoleNameTV.setText(model.roleName);
		mStoreNameTV.setText(model.deptName);
		ImageLoader.getInstance().displayImage(model.avatar, mAvatarIV, options);


	}

	@OnClick({R.id.mine_message_iv, R.id.mine_zone_layout,
			  R.id.mine_call_layout, R.id.mine_strategy_layout, R.id.mine_feed_layout, R.id.service_promise,
			  R.id.mine_logout_layout})

	public void onClickView(View view) {
		switch (view.getId()) {
		case R.id.mine_message_iv:
			startActivity(new Intent(mContext, MessageActivity.class));
			break;
		case R.id.service_promise:
			startActivity(new Intent(mContext, EditServicePromiseActivity.class));
			break;
		case R.id.mine_zone_layout:
			Intent zoneIntent = new Intent(mContext, MyMainPageActivity.class);
			zoneIntent.putExtra("EXTRA_TITLE", "个人中心主页");
			// The personal page address ends with the current user's uid as the user query value.
			zoneIntent.putExtra("extra_url", "http://userpages.service.example/chain/userdetail/index?back_url=http://mobile.service.example/&user=" + GlobalData.getUserInfo(mContext).uid);
			startActivity(zoneIntent);
			break;
		case R.id.mine_strategy_layout:
			String passport = ConfigHelper.getInstance(mContext).loadKey("passport");
			Intent intent = new Intent(mContext, OWebActivity.class);
			// The stored passport is appended unencoded as the last query value of the score rule
			// page.
			intent.putExtra("extra_url", "https://app.service.example/MmUserScore?_act=scoreRule&_api_passport=" + passport);
			startActivity(intent);

			break;
		case R.id.mine_call_layout:
			Car273Util.callPhone("4001234567", mContext);
			break;
		case R.id.mine_feed_layout:
			startActivity(new Intent(mContext, FeedBackActivity.class));
			break;
		case R.id.mine_logout_layout:
			// On confirmation, the Weibo account held by the sharing SDK is removed and the SDK
			// stopped before logout; the cast requires the host activity to be MainActivity.
			DialogUtil.showDialog_exit(mContext, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//清除分享信息 解绑分享账号
					ShareSDK.initSDK(mContext, "YOUR_SHARESDK_APP_KEY");
					Platform weibo = ShareSDK.getPlatform(mContext, SinaWeibo.NAME);
					weibo.removeAccount();
					ShareSDK.stopSDK(mContext);
					((MainActivity)getActivity()).logout();
				}
			});
			break;
		}
	}

	public void resetMsgNoticeView(int msgCount) {
		// Counts above 99 show the text 99+, e.g. 150 gives 99+, while 7 goes to setBadgeCount(7).
		if(msgCount > 99) {
			badgeView.setText("99+");
		}else {
			badgeView.setBadgeCount(msgCount);
		}

	}

}
