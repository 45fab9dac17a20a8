/*
 * Receives Firebase Cloud Messaging callbacks and passes them on to HandonSDK. A received message
 * with a notification part becomes a local notification; tapping it reopens the activity class of
 * the context HandonSDK holds. Sent-message results, send errors and refreshed tokens go to
 * HandonSDK's static handlers. If that context is not set, the notification is logged and dropped.
 */
package com.dortalin.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dortalin.HandonLog;
import com.dortalin.HandonSDK;

public class HandonFirebaseMessagingService extends FirebaseMessagingService
{
	private static final String LOG_TAG = "HandonSDK Firebase";
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		// A data-only message has no notification part to show
		if (remoteMessage.getNotification() == null) return;
		HandonLog.i(LOG_TAG, "onMessageReceived - from:" + remoteMessage.getFrom() +
				", message:" + remoteMessage.getNotification().getBody());
		sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
	}
	
	@Override
	public void onMessageSent(String msgId)
	{
		HandonLog.d(LOG_TAG, "onMessageSent - msgId:" + msgId);
		
		HandonSDK.onMessageSent(msgId);
	}
	
	@Override
	public void onSendError(String msgId, Exception e)
	{
		HandonLog.e(LOG_TAG, "onSendError - msgId:" + msgId + ", exception:" + e.toString());
		
		HandonSDK.onSendError(msgId, e);
	}
	
	private void sendNotification(String title, String message)
	{
		Context context = HandonSDK.instance().getContext();
		if(context == null)
		{
			HandonLog.e(LOG_TAG, "MainActivity for FCM notification is null.");
			return;
		}
		
		String appTitle = "";
		int icon = 0;
		try
		{
			// If the package lookup fails, the icon stays 0 and the title stays empty; the
			// exception is only printed.
			ApplicationInfo ai = this.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			
			icon = ai.icon;
			appTitle = getString(ai.labelRes);
			
			if(ai.metaData != null)
			{
				// 푸시 아이콘 지정
				int pushIcon = ai.metaData.getInt("push_icon");
				// getInt returns 0 when the "push_icon" key is absent, so a zero here keeps the
				// application icon.
				if(pushIcon != 0)
					icon = pushIcon;
			}
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		// A null or empty message title falls back to the application label read above.
		String notiTitle = (title == null || title.isEmpty()) ? appTitle : title;
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of that activity to the front
		// instead of stacking a new copy over it.
		Intent intent = new Intent(this, context.getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ONE_SHOT lets this pending intent be sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, HandonSDK.RC_FIREBASE_MESSAGING, intent, PendingIntent.FLAG_ONE_SHOT);
		
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(icon)
				.setContentTitle(notiTitle)
				.setContentText(message)
				.setTicker(message)
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true)
				.setOnlyAlertOnce(true)
				.setSound(defaultSoundUri)
				.setChannelId("default_channel_id")
				.setContentIntent(pendingIntent);
		
		NotificationManager notiManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// The channel is created once and reused. On Android O and later it must exist before
			// notify, or the notification is not shown.
			if(notiManager.getNotificationChannel("default_channel_id") == null)
			{
				NotificationChannel notiChannel = new NotificationChannel("default_channel_id", "Default Channel", NotificationManager.IMPORTANCE_HIGH);
				notiChannel.setLightColor(Color.GREEN);
				notiChannel.enableVibration(true);
				
				notiManager.createNotificationChannel(notiChannel);
			}
		}
		
		// The fixed id 0 makes each new push replace the one still showing.
		notiManager.notify(0, notiBuilder.build());
	}
	
	@Override
	public void onNewToken(String refreshedToken)
	{
		// No previous token is known in this callback, so an empty string is passed as the old
		// one.
		sendRegistrationToServer("", refreshedToken);
	}
	
	private void sendRegistrationToServer(String oldToken, String newToken)
	{
		HandonSDK.onFCMTokenRefresh(newToken);
	}
}
