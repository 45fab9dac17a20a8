/*
 * Shows a notification carried in the broadcast that triggers it. onReceive reads a Notification
 * parcel and an int ID from the intent extras, creates the channel on Android O and later, and
 * posts the notification. The static helpers count or cancel this app's active notifications
 * through the SDK's stored context.
 */
package com.dortalin.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dortalin.HandonLog;
import com.dortalin.HandonSDK;

//입력된 시간에 푸시를 보내는 리시버
public class AlarmReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "HandonSDK AlarmReceiver:";

    NotificationCompat.Builder builder;

    NotificationManager manager;


    static public String CHANNEL_ID = "default_channel_id";
    static public String CHANNEL_NAME = "Default Channel";

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            HandonLog.i(LOG_TAG, "onReceive");

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The extras are keyed by the CHANNEL_NAME and CHANNEL_ID strings themselves, so the
            // sender must use the same keys; a missing ID defaults to 0.
            Notification notification = intent.getParcelableExtra(CHANNEL_NAME);

            int notiId = intent.getIntExtra(CHANNEL_ID,0);

            //O버전 이상부터 체널을 생성해야 함
            if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                // Creating a channel whose ID already exists does not add a second one, so this
                // can run on every broadcast.
                nm.createNotificationChannel(channel);
            }


            // Reusing an ID replaces the notification already showing under it instead of adding
            // another.
            nm.notify(notiId, notification);
        }
        catch (NullPointerException e) {
            e.printStackTrace();
            HandonLog.d(LOG_TAG,"onReceive" + e.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getLocalNotificationCount() {
        NotificationManager nm = (NotificationManager) HandonSDK.instance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications needs API 23 and counts only notifications this app has posted
        // that are still showing.
        return nm.getActiveNotifications().length;
    }

    static public void cancelAllNotification() {
        NotificationManager nm = (NotificationManager) HandonSDK.instance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }
}
