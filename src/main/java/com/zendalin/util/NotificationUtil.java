/*
 * Builds and cancels the app's status-bar notifications, each addressed by a tag plus an id pair.
 * The publish helpers (publishCarFinish, notificationSendMessage, Publishnotification) all post
 * under tag "0" with id 0, so each new one replaces the last, and cancelPublishNotification
 * removes it. Push-message notifications use the current HH:mm:ss time as the tag, so posts made
 * in different seconds stack instead of replacing each other. The cancel methods each remove a
 * fixed tag with id 0. Each instance also keeps its own queue of pending mail messages, which is
 * emptied whenever the mail notification is cancelled.
 */
package com.zendalin.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.widget.RemoteViews;

import com.zendalin.activity.MyPhoneListActivity;
import com.zendalin.activity.R;
import com.zendalin.globleData.GlobalData;
import com.zendalin.improve.main.MainActivity;
import com.zendalin.model.MessageItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class NotificationUtil {
	private final static Logger logger = Logger
			.getLogger(NotificationUtil.class);

	/**
	 * Tag of the received-mail notification; clearNotification cancels it with id 0.
	 */
	private static String RECEIVE_MAIL = "receive_mail";

	/**
	 * Holds the account, folder and uid of one pending message; uid is package-private while the
	 * other two fields are public.
	 */
	public static class NotificationMessage {
		public String username;
		public String folder;
		long uid;

		public NotificationMessage(String username, String folder, long uid) {
			this.username = username;
			this.folder = folder;
			this.uid = uid;
		}
	}

	/**
	 * Per-instance queue that pushNotificationMessage appends to and notificationBarCancel
	 * empties, so two NotificationUtil objects never share messages.
	 */
	private List<NotificationMessage> pendingMessage = new ArrayList<NotificationUtil.NotificationMessage>();

	/**
	 * Empties the pending queue and cancels the "newmail" notification through
	 * notificationBarCancel, then cancels the "storage" and receive_mail notifications, all with
	 * id 0.
	 */
	public void clearNotification(Context context) {
		notificationBarCancel(context);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel("storage", 0);
		nm.cancel(RECEIVE_MAIL, 0);
	}

	public static Intent getNotifyIntent(Context context) {
		// MAIN plus LAUNCHER with an explicit MainActivity component mimics a tap on the launcher
		// icon; NEW_TASK lets a non-Activity context start it, and RESET_TASK_IF_NEEDED brings an
		// existing task forward.
		Intent appIntent = new Intent(Intent.ACTION_MAIN);
		appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		String clsName = MainActivity.class.getName();
		ComponentName cn = new ComponentName(context.getPackageName(), clsName);

		appIntent.setComponent(cn);
		appIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return appIntent;
	}

	/**
	 * 清除收到邮件的通知
	 * 
	 * @param context
	 */
	public void notificationBarCancel(Context context) {
		// The queue is cleared first so it stays in step with the "newmail" notification removed
		// below.
		pendingMessage.clear();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel("newmail", 0);
	}

	public void pushNotificationMessage(NotificationMessage msg) {
		pendingMessage.add(msg);
	}

	/**
	 * Any parse failure yields 0, so "12a" and null both return 0, the same as the input "0".
	 */
	private int myParseInt(String val) {
		try {
			return Integer.parseInt(val);
		} catch (Exception e) {
		}
		return 0;
	}

	public void notificationModeCancel(Activity context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel("mode", 0);
	}

	public static void setNotification(Context context) {
		// Stores the context in a process-wide static that other code can read.
		GlobalData.currentContext=context;
	}

	public static void cancelPublishNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tag "0" with id 0 is shared by every publish helper, so this removes whichever of them
		// is showing.
		notificationManager.cancel("0", 0);
	}

	public static void publishCarFinish(Context context, String latestmsg,
			boolean succ) {
		// Treats the call as a send, so a failure routes the tap to drafts.
		publishCarFinish(context, latestmsg, true, succ);
	}

	public static void publishCarFinish(Context context, String latestmsg,
			boolean isSend, boolean succ) {
		Notification notification;
		NotificationManager notificationManager;
		Intent intent;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		RemoteViews remoteViews;
		// Removes the previous tag-"0" notification before the replacement is posted.
		NotificationUtil.cancelPublishNotification(context);
		intent = new Intent();

		// Ticker choice: on success it is latestmsg; on a failed send it is the fixed failure
		// string and the intent gets GoTo=Draf; on a failed non-send it is latestmsg. In every
		// case the body text set below is latestmsg.
		if (succ) {
			notification = new Notification(R.drawable.ic_launcher, latestmsg,
					System.currentTimeMillis());
		} else {
			if (isSend) {
				notification = new Notification(R.drawable.ic_launcher,
						context.getString(R.string.notifi_publish_fail),
						System.currentTimeMillis());
				intent.putExtra("GoTo", "Draf");
			} else {
				notification = new Notification(R.drawable.ic_launcher,
						latestmsg, System.currentTimeMillis());
			}
		}
		intent.setClass(context, MainActivity.class);
		// CLEAR_TOP finishes any activities above an existing MainActivity, so the tap returns to
		// it instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so a success after a failed send drops the earlier GoTo extra.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The default view built here with empty strings is replaced by the custom RemoteViews
		// assigned next.
		notification.setLatestEventInfo(context, "", "", pendingIntent);
		remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.publish_car_notification);
		remoteViews.setTextViewText(R.id.notification_content, latestmsg);
		notification.contentView = remoteViews;
		notification.icon = R.drawable.ic_launcher;
		notification.contentIntent = pendingIntent;
		// FLAG_AUTO_CANCEL dismisses the notification when it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify("0", 0, notification);
	}

	/**
	 * Posts under tag "0" with id 0, and a tap reopens the caller's own activity class with
	 * SINGLE_TOP. When id is 1, cancelAll runs right after notify and removes this notification
	 * along with every other one from the app.
	 */
	public static void notificationSendMessage(int id, String tickerText,
			Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification();
		n.icon = R.drawable.ic_launcher;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.tickerText = tickerText;
		Intent intent = new Intent(context, context.getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Flags 0 means an already existing matching PendingIntent is reused unchanged.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		n.setLatestEventInfo(context, "273业管", n.tickerText, pendingIntent);
		nm.notify("0", 0, n);
		if (id == 1) {
			nm.cancelAll();
		}
	}

	/**
	 * Replaces the tag-"0" notification, using title as both heading and text; a tap opens
	 * MainActivity with SINGLE_TOP.
	 */
	public static void Publishnotification(final String title, Context context) {

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel("0", 0);
		Notification n = new Notification();

		n.icon = R.drawable.ic_launcher;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.tickerText = title;
		Intent intent = new Intent(context, com.zendalin.improve.main.MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);

		n.setLatestEventInfo(context, title, n.tickerText, pendingIntent);

		nm.notify("0", 0, n);
	}
	MediaPlayer mMediaPlayer ;
	/**
	 * Notification id for MessageItem pushes; it grows by one per post and is never reset while
	 * the process lives.
	 */
	private static int count=0;
	/**
	 * Message type 1 opens MyPhoneListActivity with the car id and type 0; any other type opens
	 * the app's launch intent with NEW_TASK and CLEAR_TOP.
	 */
	public static void ReceivePushMsgNotification(MessageItem msg,
			final Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification();
		n.icon = R.drawable.ic_launcher;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.tickerText = msg.getTitle();
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.publish_car_notification);

		remoteViews.setTextViewText(R.id.notification_content, msg.getTitle());

		PackageManager manager=context.getPackageManager();
						remoteViews
						.setImageViewResource(R.id.notification_image, R.drawable.ic_launcher);

		Intent intent;
		if(msg.getMessageType()==1)
		{
			intent=new Intent(context, MyPhoneListActivity.class);
			intent.putExtra("action_pushmsg_id", msg.getCarId());
			intent.putExtra("type", 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// a unique action keeps each PendingIntent distinct
			intent.setAction(""+System.currentTimeMillis());
		}else
		{
			{
						intent =manager.getLaunchIntentForPackage(context.getPackageName());
						intent.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
			
		}
		// Request code 0 with FLAG_UPDATE_CURRENT: type-1 intents differ by their time-based
		// action, so each notification keeps its own car id, while launch intents all match and
		// share one updated PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		 
		n.contentView = remoteViews;
		n.contentIntent = pendingIntent;
		// Tag is HH:mm:ss, and the id comes from count, so two pushes at 10:15:02 get ids 0 and 1
		// and both remain visible.
		nm.notify(TimeUtil.GetNowTime(), count++, n);
	}
	/**
	 * Text-only variant with no contentIntent, so the notification carries no tap target. Its id
	 * is fixed at 1, so two posts within the same second share a tag and id, and the second
	 * replaces the first.
	 */
	public static void ReceivePushMsgNotification(String msg,
			Context context) {
		 
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification();
		n.icon = R.drawable.ic_launcher;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.tickerText = msg;
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),	R.layout.publish_car_notification);
		
		remoteViews.setTextViewText(R.id.notification_content, msg);
		
			
			remoteViews
			.setImageViewResource(R.id.notification_image, R.drawable.ic_launcher);
	
		
		n.contentView = remoteViews;
 nm.notify(TimeUtil.GetNowTime(), 1, n);
	}
	

}
