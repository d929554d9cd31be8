/*
 * Sets one repeating daily alarm that broadcasts to WodNotificationReceiver, at the hour and
 * minute stored in the preferences. Each call first clears the earlier alarm, so calling again
 * moves it, and when the switch is off the call only clears it.
 */
package com.seltavik.ld.lang.notificationWod;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * Schedules the daily word-of-the-day notification at the time chosen in the settings (7 AM until
 * one is chosen), or cancels it when the notification is switched off.
 */
public class WodNotificationScheduler {
    private final Context context;

    public WodNotificationScheduler(Context context) {
        // Keeps only the application context, so the scheduler holds on to no activity.
        this.context = context.getApplicationContext();
    }

    public void scheduleNotification() {
        SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same request code and intent on every call match the same PendingIntent, so the
        // cancel below removes the alarm set earlier.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0,
                new Intent(context, WodNotificationReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pending);
        // The switch defaults to on until the user turns it off.
        if (!prefs.getBoolean("sp_show_wod_notification", true)) return;
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, prefs.getInt("wod_set_time_in_hours", 7));
        time.set(Calendar.MINUTE, prefs.getInt("wod_set_time_in_min", 0));
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // A time already past today moves to tomorrow. For example, at 9:30 with 7:00 stored, the
        // first alarm is at 7:00 the next day, and it then repeats every day.
        if (time.getTimeInMillis() <= System.currentTimeMillis()) time.add(Calendar.DAY_OF_MONTH, 1);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
    }
}
