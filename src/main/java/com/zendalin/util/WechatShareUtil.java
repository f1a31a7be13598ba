/*
 * Shares to WeChat Moments through ShareSDK and reports the outcome to the user. WechatShareUtil
 * is a lazily created holder whose only job is to hand out new WechatShare objects. Each
 * WechatShare captures the current top activity, registers the SDK and WeChat Moments settings,
 * and fetches the platform in its constructor. A share call builds or reuses one ShareParams,
 * registers the object as the platform's action listener and starts the share. The SDK's complete,
 * error or cancel callback becomes a Message that handleMessage turns into a toast, plus a JS call
 * into the page on success.
 */
package com.zendalin.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn._273.framework.app.ActivityUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zendalin.activity.WechatBusinessActivity;
import com.zendalin.sync.widget.InfoMessage;

import java.util.HashMap;

public class WechatShareUtil {
    /**
     * Created on the first getInstance call and then held in this static field; the private
     * constructor leaves getInstance as the only way to obtain it.
     */
    private static WechatShareUtil wechatShareUtil;

    private WechatShareUtil() {
    }

    public static WechatShareUtil getInstance() {
        if (wechatShareUtil == null) {
            wechatShareUtil = new WechatShareUtil();
        }
        return wechatShareUtil;
    }

    /**
     * Returns a fresh WechatShare on every call, so each one re-runs SDK setup and binds to
     * whichever activity is on top at that moment.
     */
    public WechatShare getWechatShare() {
        return new WechatShare();
    }

    public class WechatShare implements PlatformActionListener, Handler.Callback {
        private WechatMoments.ShareParams mWechatSP;
        /**
         * Field initializers run before the constructor body, so this context is already set when
         * initSDK uses it; it stays bound to the activity that was on top when the object was
         * built.
         */
        private Context mContext = ActivityUtils.topActivity();
        private Platform mPlatformCircle;

        private WechatShare() {
            initSDK();
        }

        /**
         * 初始化分享
         */
        private void initSDK() {
            // 配置ShareSDK ////////////////////////////////////
            ShareSDK.initSDK(mContext, "YOUR_SHARESDK_APP_KEY");

            // 微信朋友圈参数
            HashMap<String, Object> map_circle = new HashMap<String, Object>();
            map_circle.put("AppId", "YOUR_WECHAT_APP_ID");
            map_circle.put("AppSecret", "YOUR_WECHAT_APP_SECRET");
            map_circle.put("Enable", "true");
            map_circle.put("BypassApproval", "fasle");
            ShareSDK.setPlatformDevInfo(WechatMoments.NAME, map_circle);
            // The WeChat Moments settings are registered before getPlatform, so the platform
            // object fetched here, which the share calls and the isClientValid check use, is
            // obtained after its settings are in place.
            mPlatformCircle = ShareSDK.getPlatform(mContext, WechatMoments.NAME);
        }

        /**
         * 分享至微信朋友圈
         *
         * @param shareContent 复制到剪贴板的文字
         * @param shareImageUrl 分享的图片地址
         */
        public void shareCircleFriend(String shareContent, String shareImageUrl) {
            // The install check runs only while no ShareParams exists; once one is built it is
            // reused by both share methods, so later calls on the same object skip the check.
            if (mWechatSP == null) {
                if (!mPlatformCircle.isClientValid()) {
                    InfoMessage.showMessage(mContext, "分享失败，请先安装微信");
                    return;
                }
                mWechatSP = new WechatMoments.ShareParams();
            }
            mWechatSP.setShareType(2);// 分享图片，文字复制到剪贴板
            ClipboardManager cmb = (ClipboardManager) mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // The caption goes to the clipboard before share starts, since only the image is
            // passed to the platform in this mode.
            cmb.setText(shareContent);
            mWechatSP.setImageUrl(shareImageUrl);
            // Registering this object before share means the SDK's outcome for this share arrives
            // in onComplete, onError or onCancel below.
            mPlatformCircle.setPlatformActionListener(this);
            mPlatformCircle.share(mWechatSP);
        }

        /**
         * 以网页卡片形式分享至微信朋友圈
         */
        public void shareCircleFriendCard(String shareContent, String shareImageUrl, String shareTargetUrl) {
            if (mWechatSP == null) {
                if (!mPlatformCircle.isClientValid()) {
                    InfoMessage.showMessage(mContext, "分享失败，请先安装微信");
                    return;
                }
                mWechatSP = new WechatMoments.ShareParams();
            }
            // Unlike the image share, this form sends the text as the card title together with the
            // image and the link to open, and leaves the clipboard untouched.
            mWechatSP.setShareType(4);
            mWechatSP.setTitle(shareContent);
            mWechatSP.setImageUrl(shareImageUrl);
            mWechatSP.setUrl(shareTargetUrl);
            mPlatformCircle.setPlatformActionListener(this);
            mPlatformCircle.share(mWechatSP);
        }

        /**
         * 分享回调Handler
         */
        @Override
        public boolean handleMessage(Message msg) {
            // arg1 codes are 1 success, 2 error and 3 cancel, set by the listener callbacks below.
            // On success a WechatBusinessActivity's page is notified through JS; a share from another
            // screen (SharedActivity) only shows the message.
            switch (msg.arg1) {
                case 1: {
                    InfoMessage.showMessage(mContext, "分享成功");
                    if (mContext instanceof WechatBusinessActivity) ((WechatBusinessActivity) mContext).getWebView().loadJs("__WEB__.oninvoke('1')");
                    // 成功
                }
                    break;
                case 2: {
                    InfoMessage.showMessage(mContext, "分享失败");
                    // 失败
                }
                    break;
                case 3: {
                    InfoMessage.showMessage(mContext, "取消分享");
                    // 取消
                }
                    break;
            }
            // Returning false reports the message as not consumed; the callbacks below ignore the
            // return value.
            return false;
        }

        @Override
        public void onCancel(Platform palt, int action) {
            // 取消
            Message msg = new Message();
            // The Message is built by hand and passed straight to handleMessage on the callback's
            // own thread rather than posted through a Handler; arg2 and obj carry the action and
            // platform, but handleMessage reads only arg1.
            msg.arg1 = 3;
            msg.arg2 = action;
            msg.obj = palt;
            handleMessage(msg);
        }

        @Override
        public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
            // 成功
            Message msg = new Message();
            msg.arg1 = 1;
            msg.arg2 = action;
            msg.obj = plat;
            handleMessage(msg);

        }

        @Override
        public void onError(Platform palt, int action, Throwable t) {
            // The stack trace is printed before the failure toast; the Throwable itself is not
            // passed on to handleMessage.
            t.printStackTrace();
            // 失败
            Message msg = new Message();
            msg.arg1 = 2;
            msg.arg2 = action;
            msg.obj = palt;
            handleMessage(msg);

        }

    }
}
