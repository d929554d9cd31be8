/*
 * On each alarm broadcast, pickWord reads words through GameUtils, either from every category or
 * from the category named in the preferences, and picks one at random. onReceive then posts it as
 * a single notification: the label prefix and the German word as the title, and the translation as
 * the text. Tapping the notification starts SplashActivity. When no word is found, nothing is
 * posted.
 */
package com.seltavik.ld.lang.notificationWod;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.Category;
import com.seltavik.ld.lang.model.WordItem;
import com.seltavik.ld.lang.utils.DailyWordHelper;
import com.seltavik.ld.lang.utils.GameUtils;

import java.util.ArrayList;

/**
 * The daily word-of-the-day alarm: picks a word of the chosen category (or of any category) and
 * posts it with its translation into the base language; a tap opens the app through the splash.
 */
public class WodNotificationReceiver extends BroadcastReceiver {
    static final String CHANNEL_ID = "word_of_the_day";
    /**
     * The id is fixed, so a new word replaces the previous notification if it is still shown,
     * instead of adding a second one.
     */
    static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        WordItem word = pickWord(context);
        if (word == null) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getLabels(null) loads every label in the base language, with English where that language
        // has none. One key is then read from it for both the channel name and the title prefix.
        String title = DailyWordHelper.getLabels(null).get("lblNotificationtext");
        Notification.Builder builder;
        // Android 8 and later need a notification channel. Older versions build the notification
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // NEW_TASK is needed because a receiver's context is not an activity, so the splash must
        // start in a task of its own.
        Intent open = new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title + ": " + word.word)
                .setContentText(word.translation)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /** A random word of the category in wordOfTheDayCategoryName, or of every category when none is chosen. */
    static WordItem pickWord(Context context) {
        // The receiver can run without any screen having opened. init opens the database and reads
        // the base language, so translations follow the user's setting.
        GameUtils.init(context);
        ArrayList<WordItem> words = new ArrayList<>();
        // An empty, missing or "all" preference means every category. Each category's words are
        // appended in category id order.
        if (DailyWordHelper.isAllCategoriesSelected(context)) {
            for (Category category : GameUtils.getCategories(context)) {
                words.addAll(GameUtils.getCategoryWords(context, category.name));
            }
        } else {
            // getCategoryWords matches the stored name in any case. A name that matches no
            // category gives an empty list.
            words = GameUtils.getCategoryWords(context, context.getSharedPreferences(
                    "com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getString("wordOfTheDayCategoryName", ""));
        }
        // randomIndex gets the last valid index, for example 0 when there is a single word. An
        // empty list returns null, and onReceive then posts nothing.
        return words.isEmpty() ? null : words.get(ViewUtils.randomIndex(words.size() - 1));
    }
}
