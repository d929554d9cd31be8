/*
 * Exercises the settings screen reached from the home drawer. It covers the help pages, the
 * category selection that the level screen reads later, the word-of-the-day category, time and
 * notification, game sound, the online links, and a consent row that depends on the device region.
 * Each test opens a fresh settings screen through openSettings. It then checks the effect in
 * shared preferences, GameUtils, the shadow alarm and notification managers, or the next started
 * activity. AppDriver.next can only pick up an activity that has already been started, so every
 * tap must come before the matching next call.
 */
package com.seltavik.ld.lang;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.GameLevelActivity;
import com.seltavik.ld.lang.activity.HelpActivity;
import com.seltavik.ld.lang.activity.SettingsActivity;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.Category;
import com.seltavik.ld.lang.model.WordItem;
import com.seltavik.ld.lang.notificationWod.WodNotificationReceiver;
import com.seltavik.ld.lang.utils.DailyWordHelper;
import com.seltavik.ld.lang.utils.GameUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The application context, not an activity, reads system services and category data; it
     * outlives any one screen.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Home, then the drawer's settings item, as a user goes there. */
    static SettingsActivity openSettings() {
        // Launches home and dismisses the language dialog. Tapping the drawer item then queues the
        // settings intent, which AppDriver.next starts and casts.
        Activity home = HomePhoneActivityTest.launchPastLanguageDialog();
        AppDriver.tapDrawerItem(home, "lblSettings");
        return (SettingsActivity) AppDriver.next(home);
    }

    @Test
    public void disclaimerAndFaqOpenTheirHelpPages() {
        SettingsActivity settings = openSettings();
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        settings.findViewById(R.id.tv_disclaimer).performClick();
        HelpActivity help = (HelpActivity) AppDriver.next(settings);
        assertEquals(labels.get("lblSettingDisclaimer"), ((androidx.appcompat.widget.Toolbar) help.findViewById(R.id.custom_toolbar)).getTitle().toString());
        // HelpActivity loads a bundled asset page, and getLastLoadedUrl returns the URL last
        // passed to the WebView.
        assertEquals("file:///android_asset/disclaimer.html",
                shadowOf((WebView) help.findViewById(R.id.wv_help)).getLastLoadedUrl());

        // Settings stays open beneath the first help page, so the same screen can be tapped again
        // to start the FAQ.
        settings.findViewById(R.id.tv_faq).performClick();
        HelpActivity faq = (HelpActivity) AppDriver.next(settings);
        assertEquals("file:///android_asset/faq.html", shadowOf((WebView) faq.findViewById(R.id.wv_help)).getLastLoadedUrl());
    }

    @Test
    public void categoriesUntickedInSettingsAreKeptAndTheLevelScreenReadsThem() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.tv_category_settings).performClick();
        Activity selection = AppDriver.next(settings);
        ListView list = selection.findViewById(R.id.lv_list);
        // Animals and Home unticked; Travel, which starts unticked, ticked.
        for (int row : new int[] {0, 2, 4}) list.getAdapter().getView(row, null, list).performClick();
        // Once any row is unticked, the select-all box must read as unticked.
        assertFalse(((CheckBox) selection.findViewById(R.id.select_all)).isChecked());
        selection.findViewById(R.id.btn_save).performClick();
        // Save finishes the selection screen, which is how the test knows the choice was accepted.
        assertTrue(selection.isFinishing());
        ArrayList<Category> categories = GameUtils.getCategories();
        // Rows 0 and 2 were removed and row 4 was added, leaving the categories at indices 1, 3
        // and 4 in list order. The list's toString joins their names as "[a, b, c]".
        assertEquals("[" + categories.get(1).name + ", " + categories.get(3).name + ", " + categories.get(4).name + "]",
                GameUtils.getSelectedCategories().toString());
        // A level screen opened after the change labels its category choice with lblPersonalized.
        GameLevelActivity level = GameDriver.levelScreen(0);
        assertEquals(ActionBarHomeActivity.getLabels().get("lblPersonalized"),
                ((TextView) level.findViewById(R.id.choosed_category)).getText().toString());
    }

    @Test
    public void theWordOfTheDayCategoryIsOneOrAll() {
        SettingsActivity settings = openSettings();
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        TextView shown = settings.findViewById(R.id.selected_category);
        // Picker row 3 maps to the category at index 2, because row 0 of the picker stands for all
        // categories.
        String chosen = GameUtils.getCategories(context).get(2).name;
        for (int row : new int[] {3, 0}) {
            settings.findViewById(R.id.category_edit).performClick();
            // category_edit starts the picker for a result. The test takes that intent from the
            // shadow and starts the picker itself.
            Intent open = shadowOf(settings).getNextStartedActivityForResult().intent;
            Activity selection = AppDriver.start(open);
            shadowOf((ListView) selection.findViewById(R.id.lv_list)).performItemClick(row);
            assertTrue(selection.isFinishing());
            // Robolectric does not return results between activities on its own. This hands the
            // picker's result code and data back to settings, which then updates
            // selected_category.
            shadowOf(settings).receiveResult(open, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
            // Row 0 shows the lblNotificationButtonAll label; any other row shows the formatted
            // name of its category.
            String expected = row == 0 ? labels.get("lblNotificationButtonAll") : ViewUtils.formatCategoryName(chosen).toString();
            assertEquals(expected, shown.getText().toString());
            // Running row 3 first and then row 0 checks both the switch to one category and the
            // switch back to all.
            assertEquals(row == 0, DailyWordHelper.isAllCategoriesSelected(context));
        }
    }

    @Test
    public void theNotificationAtAPickedTimeShowsAWordAndOpensTheApp() throws Exception {
        SettingsActivity settings = openSettings();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Calendar at = Calendar.getInstance();
        // The first start of the app has already scheduled the daily alarm, so one exists before
        // it is rescheduled.
        at.setTimeInMillis(alarms.getNextScheduledAlarm().getTriggerAtMs());
        assertEquals("the first start schedules it at 7", 7, at.get(Calendar.HOUR_OF_DAY));
        settings.findViewById(R.id.selected_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowTimePickerDialog.getLatestDialog();
        // updateTime followed by the positive button acts as a user picking 8:30; the dialog's
        // listener then schedules a new alarm.
        picker.updateTime(8, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The alarm repeats with a one-day interval.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // getSavedIntent gives the broadcast held inside the alarm's PendingIntent, and calling
        // onReceive runs the receiver at once on this thread.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new WodNotificationReceiver().onReceive(context, fired);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        String text = shadowOf(notification).getContentText().toString();
        // The word is picked at random, so the test only checks that the text is the translation
        // of some word in some category.
        assertTrue(GameUtils.getCategories(context).stream().anyMatch(category ->
                GameUtils.getCategoryWords(context, category.name).stream().anyMatch(word -> word.translation.equals(text))));
        // Sending the notification's content intent must start SplashActivity, which the shadow
        // application records.
        notification.contentIntent.send();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        ((SwitchCompat) settings.findViewById(R.id.switch_btn_notification)).performClick();
        // The switch writes false to sp_show_wod_notification. A default of true means a missing
        // key would fail this check.
        assertFalse(HomePhoneActivityTest.prefs().getBoolean("sp_show_wod_notification", true));
        assertNull("turning the notification off cancels the alarm", alarms.getNextScheduledAlarm());
    }

    @Test
    public void theWordOfTheDayComesFromTheChosenCategory() {
        // No activity is launched here, so GameUtils is set up by hand before categories are read.
        GameUtils.init(context);
        String chosen = GameUtils.getCategories(context).get(1).name;
        // commit writes at once, so the receiver reads the chosen category on its first run.
        HomePhoneActivityTest.prefs().edit().putString("wordOfTheDayCategoryName", chosen).commit();
        // The pick is random, so twenty rounds make it likely that a choice outside the category
        // would show up.
        for (int i = 0; i < 20; i++) {
            new WodNotificationReceiver().onReceive(context, new Intent());
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String word = shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle().toString();
            // The title may carry text before the word, so it is matched with endsWith against
            // each word of the chosen category rather than with equals.
            assertTrue(word, GameUtils.getCategoryWords(context, chosen).stream()
                    .map((WordItem item) -> item.word).anyMatch(word::endsWith));
        }
    }

    @Test
    public void gameSoundFollowsTheSwitch() {
        SettingsActivity settings = openSettings();
        ImageView icon = settings.findViewById(R.id.img_game_sound);
        // Each tap flips sp_set_game_sound and swaps the icon; getCreatedFromResId reports which
        // drawable resource the icon was built from.
        settings.findViewById(R.id.tv_game_sound).performClick();
        assertFalse(HomePhoneActivityTest.prefs().getBoolean("sp_set_game_sound", true));
        assertEquals(R.drawable.ic_audio_disable, shadowOf(icon.getDrawable()).getCreatedFromResId());
        settings.findViewById(R.id.tv_game_sound).performClick();
        assertTrue(HomePhoneActivityTest.prefs().getBoolean("sp_set_game_sound", false));
        assertEquals(R.drawable.ic_audio, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void termsAndPrivacyOpenOnlineAndSaySoOffline() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.tv_terms).performClick();
        // Online, each link starts an activity whose data is the page's address.
        assertEquals("http://www.publisher.example/terms.php", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.tv_privacy).performClick();
        assertEquals("http://www.publisher.example/privacy.php", shadowOf(settings).getNextStartedActivity().getDataString());

        // Once offline, the tap starts nothing and shows the msgInternetErrorAlert toast instead.
        DrawerLinksTest.goOffline();
        settings.findViewById(R.id.tv_terms).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(ActionBarHomeActivity.getLabels().get("msgInternetErrorAlert"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aDeviceInGermanySeesTheConsentRowAndItsAnswersAreStored() {
        // The de-rDE qualifier places the device in Germany, where the consent row is visible.
        SettingsActivity settings = openSettings();
        View row = settings.findViewById(R.id.tv_EEA_Consent);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.btn_consent_no).performClick();
        // No stores is_ad_non_personalized as true and Yes stores it as false. Each getBoolean
        // default is the opposite of the expected value, so an unwritten key fails.
        assertTrue(HomePhoneActivityTest.prefs().getBoolean("is_ad_non_personalized", false));
        row.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_consent_yes).performClick();
        assertFalse(HomePhoneActivityTest.prefs().getBoolean("is_ad_non_personalized", true));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void aDeviceInTheUnitedStatesDoesNotSeeTheConsentRow() {
        // Under the en-rUS qualifier the consent row is GONE.
        assertEquals(View.GONE, openSettings().findViewById(R.id.tv_EEA_Consent).getVisibility());
    }
}
