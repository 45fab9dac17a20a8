/*
 * Reserves a local notification through the SDK, fires its alarm by hand, and checks the count,
 * the shown notification and the cancelling of all of them.
 */
package com.dortalin.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;

import com.dortalin.SdkTestBase;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotificationTest extends SdkTestBase {
    @Test
    public void reservedNotificationFiresCountsAndIsCancelled() throws Exception {
        // A date without a time of day answers an empty string.
        assertEquals("", sdk.reserveLocalNotification("2027-01-02", "Stamina", "Full again"));
        // Parsed in the JVM's default time zone, so the scheduled trigger must be read in that
        // zone as well.
        long when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2027-01-02 09:30:00").getTime();
        sdk.reserveLocalNotification("2027-01-02 09:30:00", "Stamina", "Full again");
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(when, alarm.getTriggerAtMs());
        assertEquals(0, sdk.getLocalNotificationCount());

        // Fires the alarm by passing the intent saved in its PendingIntent straight to the
        // receiver.
        new AlarmReceiver().onReceive(activity, shadowOf(alarm.operation).getSavedIntent());
        assertEquals(1, sdk.getLocalNotificationCount());
        Notification shown = shadowOf(activity.getSystemService(android.app.NotificationManager.class)).getNotification(1);
        assertEquals("Stamina", shown.extras.getString(Notification.EXTRA_TITLE));

        sdk.cancelAllNotification();
        assertEquals(0, sdk.getLocalNotificationCount());
    }
}
