/*
 * Builds and runs the app's settings screen. It reads every row's starting state from one private
 * preferences file, attaches a handler to each row, and writes changes back to that same file.
 * onCreate does all the set-up only when ViewUtils reports a live app state; otherwise it restarts
 * the app and finishes. Handlers open other pages, open web pages in Custom Tabs, show dialogs
 * (consent, time picker, image download), or store switch values. Daily-word changes are followed
 * by a WodNotificationScheduler call. The word-of-the-day category chooser sends its choice back
 * through onActivityResult under request code 825.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.notificationWod.WodNotificationScheduler;
import com.seltavik.ld.lang.utils.AnalyticsTracker;
import com.seltavik.ld.lang.utils.DailyWordHelper;
import com.seltavik.ld.lang.utils.GameUtils;
import com.google.ads.consent.ConsentInformation;

import java.util.Calendar;
import java.util.HashMap;

public class SettingsActivity extends ActionBarHomeActivity {
    /**
     * Labels and clickable rows. onCreate gives each of them its text from the labels map and a
     * click handler.
     */
    private TextView baseLanguageText, selectedCategoryText, selectedTimeText, helpText, gameSoundText, preferenceSettingText, disclaimerText, faqText,
            imagesDownloadText, inappPackageText, termsText, privacyText, languageSettingsText, appNameText, categorySettingsText, removeAdsText, eeaConsentText;
    /**
     * Editor taken from prefs and shared by all handlers. Most writes call apply() right away;
     * showTimePicker instead batches several puts into one apply().
     */
    private SharedPreferences.Editor prefsEditor;
    private LinearLayout languageSettingsLayout, faqLayout, factLayout, inappPackageLayout, removeAdsLayout;
    /**
     * Page that launched this screen, read from the "fromPage" extra. In onCreate's live branch a
     * missing extra becomes "", so onStart never reports null from that branch.
     */
    private String fromPage;
    private LayoutInflater layoutInflater;
    private ImageView downloadedIcon, gameSoundIcon, categoryEditIcon, timeEditIcon;
    private int counter = 0;
    /**
     * Localized UI strings keyed by names such as "lblSettings". The map is filled once in
     * onCreate from getLabels() and read by every handler for texts and messages.
     */
    private HashMap<String, String> labels;
    /**
     * Display name that GameUtils resolves from the stored "wordOfTheDayCategoryName" value. Null
     * or empty means no name could be resolved.
     */
    private String wodCategoryName;
    /**
     * Result of DailyWordHelper.isAllCategoriesSelected. It is only checked when the stored
     * category resolved to no name.
     */
    private boolean allCategories;
    /**
     * Private preferences file behind every setting on this screen. onCreate and onResume open the
     * same file by name, so all readers and writers share its values.
     */
    private SharedPreferences prefs;
    private RelativeLayout selectedTimeLayout;
    /**
     * The notification switch and the game-sound switch. Each is restored from preferences in
     * onCreate before its listener is attached.
     */
    private SwitchCompat notificationSwitch, soundSwitch;

    /**
     * AM/PM label chosen in the last time-picker callback. It is static, so the value is shared by
     * all instances of this activity.
     */
    private static String amPmLabel;

    /** The selection page reads the page it was opened from under this key, as Settings does. */
    private String selectionExtraKey = "fromPage";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.checkAppState();
        // With appState 0, the app is restarted and this activity finishes without building any
        // views, so every view field stays null.
        if (ViewUtils.appState == 0) {
            ViewUtils.restartApp(this);
            this.finish();
        } else {
            prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
            // Created once and kept for the activity's life. Every handler below writes through
            // this one editor.
            prefsEditor = prefs.edit();
            setContentView(R.layout.activity_settings);
            initBaseLayout();
            layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Loaded before the toolbar and any row text are set, because every setText call below
            // reads from this map.
            this.labels = getLabels();

            Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
            setupToolbar(labels.get("lblSettings"), toolbar);
            disclaimerText = (TextView) findViewById(R.id.tv_disclaimer);
            faqText = (TextView) findViewById(R.id.tv_faq);
            termsText = (TextView) findViewById(R.id.tv_terms);
            privacyText = (TextView) findViewById(R.id.tv_privacy);
            helpText = (TextView) findViewById(R.id.tv_help);
            appNameText = (TextView) findViewById(R.id.tv_app_name);
            languageSettingsText = (TextView) findViewById(R.id.tv_language_settings);
            languageSettingsLayout = (LinearLayout) findViewById(R.id.ll_language_settings);
            imagesDownloadText = (TextView) findViewById(R.id.images_download);
            downloadedIcon = (ImageView) findViewById(R.id.iv_image_downloaded);
            // The language row, FAQ text, in-app package rows and downloaded icon all start
            // hidden. Only the downloaded icon is shown again later, when "complete" is true.
            languageSettingsLayout.setVisibility(View.GONE);
            categorySettingsText = (TextView) findViewById(R.id.tv_category_settings);
            preferenceSettingText = (TextView) findViewById(R.id.tv_prefrence_setting);
            removeAdsText = (TextView) findViewById(R.id.tv_remove_ads);
            removeAdsLayout = (LinearLayout) findViewById(R.id.ll_remove_ads);
            baseLanguageText = (TextView) findViewById(R.id.tv_base_language);
            inappPackageText = (TextView) findViewById(R.id.Inapp_package);
            inappPackageLayout = (LinearLayout) findViewById(R.id.ll_inapp_package);
            notificationSwitch = (SwitchCompat) findViewById(R.id.switch_btn_notification);
            eeaConsentText = findViewById(R.id.tv_EEA_Consent);
            selectedTimeLayout = (RelativeLayout) findViewById(R.id.llselected_category_time);
            categoryEditIcon = findViewById(R.id.category_edit);
            selectedTimeText = (TextView) findViewById(R.id.selected_time);
            timeEditIcon = (ImageView) findViewById(R.id.time_edit);


            faqLayout = (LinearLayout) findViewById(R.id.faq_layout);
            faqLayout.setVisibility(View.GONE);
            factLayout = (LinearLayout) findViewById(R.id.factLayout);
            gameSoundText = (TextView) findViewById(R.id.tv_game_sound);
            gameSoundIcon = (ImageView) findViewById(R.id.img_game_sound);
            soundSwitch = (SwitchCompat) findViewById(R.id.switch_btn_sound);
            selectedCategoryText = (TextView) findViewById(R.id.selected_category);
            inappPackageText.setVisibility(View.GONE);
            inappPackageLayout.setVisibility(View.GONE);
            languageSettingsText.setText(labels.get("lblSettingsLanguage"));
            removeAdsText.setText(labels.get("lblBePro"));
            categorySettingsText.setText(labels.get("lblSettingsCategory"));
            preferenceSettingText.setText(labels.get("lblNotificationtext"));
            baseLanguageText.setText(labels.get("lblSwitchLanguageIcon"));
            disclaimerText.setText(labels.get("lblSettingDisclaimer"));
            faqText.setText(labels.get("lblSettingFAQ"));
            faqText.setVisibility(View.GONE);
            gameSoundText.setText(labels.get("lblSettingGameSound"));
            helpText.setText(labels.get("lblSettingInformation&Support"));
            privacyText.setText(labels.get("lblSettingPrivacyPolicy"));
            termsText.setText(labels.get("lblSettingTerms&Condition"));
            appNameText.setText(labels.get("lblSettingAppSettings"));
            imagesDownloadText.setText(labels.get("lblDownloadImages"));

            downloadedIcon.setVisibility(View.GONE);
            // The time row shows only while daily-word notifications are on. The default is true,
            // so a fresh install shows it. onNotificationToggled keeps this visibility in step
            // with the switch.
            if (prefs.getBoolean("sp_show_wod_notification", true)) {
                selectedTimeLayout.setVisibility(View.VISIBLE);

            } else {
                selectedTimeLayout.setVisibility(View.GONE);
            }


            GameUtils.init(SettingsActivity.this);
            // With nothing stored, the lookup gets an empty key.
            wodCategoryName = GameUtils.getCategoryName(prefs.getString("wordOfTheDayCategoryName", ""));

            System.out.println("selected category : " + wodCategoryName);
            // Fallback when the stored value resolves to no name. If all categories are selected,
            // the "All" label is shown. Otherwise the lookup is retried and the formatted name
            // shown if one resolves, else the personalized label. Example: empty stored value and
            // not all categories → lblPersonalized.
            if (wodCategoryName == null || wodCategoryName.equalsIgnoreCase("")) {
                DailyWordHelper.init(SettingsActivity.this);
                allCategories = DailyWordHelper.isAllCategoriesSelected(SettingsActivity.this);
                // The second lookup runs only when a non-empty value is stored. With an empty
                // value the name stays unresolved and the personalized label wins.
                if(prefs.getString("wordOfTheDayCategoryName", "")!=null &&
                !prefs.getString("wordOfTheDayCategoryName", "").equalsIgnoreCase(""))
                {
                    GameUtils.init(SettingsActivity.this);
                    wodCategoryName = GameUtils.getCategoryName(prefs.getString("wordOfTheDayCategoryName", ""));
                }
                if (allCategories) {
                    selectedCategoryText.setText(labels.get("lblNotificationButtonAll"));

                } else if (wodCategoryName != null && !wodCategoryName.equalsIgnoreCase("")) {
                    selectedCategoryText.setText(ViewUtils.formatCategoryName(wodCategoryName));
                } else {

                    selectedCategoryText.setText(labels.get("lblPersonalized"));
                }

            } else {
                selectedCategoryText.setText(ViewUtils.formatCategoryName(wodCategoryName));
            }
            // The keys "  time_seted" (two leading spaces) and " default_wod_time" (one leading
            // space) must match showTimePicker's writes character for character. Before any pick,
            // the shown time is "7" followed by the stored period or the AM label. After a pick it
            // is the stored "hh:mm" value.
            if (prefs.getBoolean("  time_seted", false)) {
                selectedTimeText.setText(prefs.getString(" default_wod_time", "") + " " + prefs.getString("wod_set_am_pm", labels.get("lblSettingAM")));

            } else {
                selectedTimeText.setText(prefs.getString(" default_wod_time", "7") + " " + prefs.getString("wod_set_am_pm", labels.get("lblSettingAM")));
            }

            // A missing extra becomes "" so that analytics in onStart gets a non-null source.
            this.fromPage = getIntent().getStringExtra("fromPage");
            if (fromPage == null) {
                fromPage = "";
            }

            baseLanguageText.setText(labels.get("lblSwitchLanguageIcon"));
            // Opens the same file as prefs. It is captured by the lambdas below that read or write
            // download state, time and sound.
            final SharedPreferences sharedPreferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);

            if (sharedPreferences.getBoolean("complete", false)) {
                downloadedIcon.setVisibility(View.VISIBLE);
            }
            // The remove-ads text and row are hidden only when both "to_check_remove_ads_inapp"
            // and "isPremium" are true. Either flag alone leaves them visible.
            if (sharedPreferences.getBoolean("to_check_remove_ads_inapp", false)) {
                if (sharedPreferences.getBoolean("isPremium", false)) {
                    removeAdsText.setVisibility(View.GONE);
                    removeAdsLayout.setVisibility(View.GONE);
                }
            }
            // Each listener forwards to a private method that takes the clicked view, keeping
            // onCreate to wiring only.
            disclaimerText.setOnClickListener(v -> openDisclaimer(v));

            faqText.setOnClickListener(v ->openFaq(v));


            removeAdsText.setOnClickListener(v -> onRemoveAdsClick(v));

            termsText.setOnClickListener(v -> openTermsAndConditions(v));

            privacyText.setOnClickListener(v -> openPrivacyLink(v));


            // The preferences instance is passed along so the download dialog can read "complete"
            // and write "image_dialog_counter".
            imagesDownloadText.setOnClickListener(v -> onImageDownloadClick(sharedPreferences, v));


            languageSettingsText.setOnClickListener(v ->openLanguageSelection(v));
            categorySettingsText.setOnClickListener(v->openCategorySelection(v));


            // The switch is restored before its listener is attached, so restoring it does not
            // fire onGameSoundToggled and write the same value back.
            if (sharedPreferences.getBoolean("sp_set_game_sound", true)) {
                soundSwitch.setChecked(true);
                gameSoundIcon.setImageResource(R.drawable.ic_audio);
            } else {
                soundSwitch.setChecked(false);
                gameSoundIcon.setImageResource(R.drawable.ic_audio_disable);
            }
            soundSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onGameSoundToggled(buttonView, isChecked));
            // Tapping the label toggles the switch, which then fires the same change listener.
            gameSoundText.setOnClickListener(v -> onSoundRowClick(v));

            // Also set before the listener is attached, so opening the screen does not store flags
            // or call the scheduler.
            if (sharedPreferences.getBoolean("sp_show_wod_notification", true)) {
                notificationSwitch.setChecked(true);
            } else {
                notificationSwitch.setChecked(false);
            }
            notificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onNotificationToggled(buttonView, isChecked));


            // Only the category text starts the chooser. The edit icon just forwards its click to
            // this view.
            selectedCategoryText.setOnClickListener(v -> openWodCategorySelection(v));

            categoryEditIcon.setOnClickListener(v -> onCategoryRowClick(v));

            // The consent row shows only when the consent library reports the request location as
            // in the EEA or unknown. Otherwise it stays hidden and gets no listener.
            if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                eeaConsentText.setVisibility(View.VISIBLE);
                eeaConsentText.setOnClickListener(v->showEeaConsentDialog(v));
            } else {
                eeaConsentText.setVisibility(View.GONE);
            }

            // Same preferences instance as above. The picker callback reads the stored AM/PM label
            // back from it.
            selectedTimeText.setOnClickListener(v -> showTimePicker(sharedPreferences, v));

            // The edit icon forwards to selectedTimeText, so both open the time picker.
            timeEditIcon.setOnClickListener(v -> onTimeRowClick(v));


            preferenceSettingText.setOnClickListener(v -> onNotificationRowClick(v));

            baseLanguageText.setOnClickListener(v -> openLanguageSwitch(v));


            inappPackageText.setOnClickListener(v -> openUpgrade(v));
        }
    }

    private void showEeaConsentDialog(View v) {
        // Full-screen dialog using the light theme without a title bar.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
        dialog.setContentView(R.layout.dialog_eea_consent);

        Button btnConsentYes = (Button) dialog.findViewById(R.id.btn_consent_yes);
        Button btnConsentNo = (Button) dialog.findViewById(R.id.btn_consent_no);
        TextView tvPrivacyTextLink = (TextView) dialog.findViewById(R.id.tv_privacy_text);
        // The "yes" button stores false under "is_ad_non_personalized"; the "no" button stores
        // true.
        btnConsentYes.setOnClickListener(view-> declineNonPersonalizedAds(dialog, view));


        btnConsentNo.setOnClickListener(view-> acceptNonPersonalizedAds(dialog,view));

        tvPrivacyTextLink.setOnClickListener(view-> openPrivacyPolicy(view));

        dialog.show();

    }

    /**
     * Stores true under "is_ad_non_personalized", then dismisses the dialog. It is wired to the
     * consent dialog's "no" button.
     */
    private void acceptNonPersonalizedAds(final Dialog dialog, View v) {
        prefsEditor.putBoolean("is_ad_non_personalized", true).apply();
        dialog.dismiss();
    }

    /**
     * Stores false under "is_ad_non_personalized", then dismisses the dialog. It is wired to the
     * consent dialog's "yes" button.
     */
    private void declineNonPersonalizedAds(final Dialog dialog, View v) {
        prefsEditor.putBoolean("is_ad_non_personalized", false).apply();
        dialog.dismiss();
    }

    private void openPrivacyPolicy(View v) {
        // The network check uses the application context. Without a network, a toast with the
        // internet error label replaces the Custom Tab.
        if (ViewUtils.isNetworkAvailable(getApplicationContext())) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(this, R.color.bg_action_bar))
                    .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.title_color))
                    .addDefaultShareMenuItem();
            CustomTabsIntent customTabsIntent = builder.build();
            Uri uri = Uri.parse("http://www.publisher.example/privacy.php");
            customTabsIntent.launchUrl(this, uri);
        } else {
            ViewUtils.showToast(this, labels.get("msgInternetErrorAlert"));
        }
    }

    private void onCategoryRowClick(View v) {
        // performClick routes the row tap to selectedCategoryText's listener, which opens the
        // chooser for result.
        selectedCategoryText.performClick();

    }

    private void openWodCategorySelection(View v) {
        // The settingSelection extra chooses the mode of the selection page: 0 is language, 1 is
        // category, 2 is word-of-the-day category.
        Intent intent = new Intent(SettingsActivity.this, SettingSelectionActivity.class);
        intent.putExtra("settingSelection", 2);
        intent.putExtra(selectionExtraKey, "Word of the Day select");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Only this mode is started for a result. Request code 825 must match the check in
        // onActivityResult, or the returned category is ignored.
        startActivityForResult(intent, 825);
    }

    private void onSoundRowClick(View v) {
        // Toggles the switch, which fires onGameSoundToggled through its change listener.
        soundSwitch.performClick();
    }

    private void openCategorySelection(View v) {
        Intent intent = new Intent(SettingsActivity.this, SettingSelectionActivity.class);
        intent.putExtra("settingSelection", 1);
        intent.putExtra(selectionExtraKey, "Category selection Page");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Started without a result, so any category change on that page is not reflected back
        // here.
        startActivity(intent);
    }

    private void openLanguageSelection(View v) {
        Intent intent = new Intent(SettingsActivity.this, SettingSelectionActivity.class);
        intent.putExtra("settingSelection", 0);
        intent.putExtra(selectionExtraKey, "Language selection Page");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void openPrivacyLink(View v) {
        // Same Custom Tab set-up as openPrivacyPolicy. On failure it shows ViewUtils.showMessage
        // with type 1 instead of a toast.
        if (ViewUtils.isNetworkAvailable(this)) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(this, R.color.bg_action_bar))
                    .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.title_color))
                    .addDefaultShareMenuItem();
            CustomTabsIntent customTabsIntent = builder.build();
            Uri uri = Uri.parse("http://www.publisher.example/privacy.php");
            customTabsIntent.launchUrl(this, uri);
        } else {
            ViewUtils.showMessage(this, labels.get("msgInternetErrorAlert"), 1);
        }

    }

    private void openTermsAndConditions(View v) {
        // Without a network, the same error message as the privacy link is shown.
        if (ViewUtils.isNetworkAvailable(this)) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(this, R.color.bg_action_bar))
                    .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.title_color))
                    .addDefaultShareMenuItem();
            CustomTabsIntent customTabsIntent = builder.build();
            Uri uri = Uri.parse("http://www.publisher.example/terms.php");
            customTabsIntent.launchUrl(this, uri);
        } else {
            ViewUtils.showMessage(this, labels.get("msgInternetErrorAlert"), 1);
        }
    }

    /**
     * This sets upgradeScreenOpened before opening the upgrade page with "Settings" as the source.
     */
    private void onRemoveAdsClick(View v) {
        // The flag is set before the upgrade page is started.
        upgradeScreenOpened = true;
        Intent intent = new Intent(this, NewUpgradeActivity.class);
        intent.putExtra("fromPage", "Settings");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void openFaq(View v) {
        // The FAQ text that triggers this is hidden in onCreate.
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra("helpFileName", "faq.html");
        intent.putExtra("helpPageName", labels.get("lblSettingFAQ"));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);


    }

    private void openDisclaimer(View v) {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra("helpFileName", "disclaimer.html");
        intent.putExtra("helpPageName", labels.get("lblSettingDisclaimer"));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the word-of-the-day category request is handled. A non-OK result leaves the shown
        // category unchanged.
        if (requestCode == 825) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("sp_selected_category");
                // A null "sp_selected_category" extra is shown as the "All" label. Any other value
                // is formatted for display.
                if (result == null) {
                    selectedCategoryText.setText(labels.get("lblNotificationButtonAll"));
                } else {
                    selectedCategoryText.setText(ViewUtils.formatCategoryName(result));

                }

            }
        }
    }

    @Override
    public void onResume() {
        // Rechecked on every resume, so the downloaded icon appears once a download finishes while
        // another page is in front. Nothing here ever hides it again.
        if (getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE).getBoolean("complete", false)) {
            downloadedIcon.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    private void onTimeRowClick(View v) {
        selectedTimeText.performClick();

    }

    private void onNotificationRowClick(View v) {
        notificationSwitch.performClick();

    }

    private void openLanguageSwitch(View v) {
        Intent intent = new Intent(this, ChooseBaseLanguageActivity.class);
        intent.putExtra("fromPage", "Settings");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Keeps the icon and the stored "sp_set_game_sound" flag in step with the switch. Each write
     * uses apply().
     */
    private void onGameSoundToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            gameSoundIcon.setImageResource(R.drawable.ic_audio);
            prefsEditor.putBoolean("sp_set_game_sound", true).apply();
        } else {
            gameSoundIcon.setImageResource(R.drawable.ic_audio_disable);
            prefsEditor.putBoolean("sp_set_game_sound", false).apply();
        }
    }

    private void showTimePicker(final SharedPreferences sharedPreferences, View v) {

        Calendar now = Calendar.getInstance();
        // The picker opens at the current time in 12-hour mode (the final false argument).
        TimePickerDialog dialog = new TimePickerDialog(this, (view, hourOfDay, minute) -> {
            // The raw 0–23 hour and the minute are stored as ints before hourOfDay is changed
            // below.
            prefsEditor.putBoolean("  time_seted", true);
            prefsEditor.putInt("wod_set_time_in_hours", hourOfDay);
            prefsEditor.putInt("wod_set_time_in_min", minute);
            // Convert the 24-hour value to a 12-hour clock with an AM/PM label
            if (hourOfDay > 12) {
                hourOfDay -= 12;
                amPmLabel = labels.get("lblSettingPM");
            } else if (hourOfDay == 0) {
                hourOfDay += 12;
                amPmLabel = labels.get("lblSettingAM");
            } else if (hourOfDay == 12) {
                amPmLabel = labels.get("lblSettingPM");
            } else {
                amPmLabel = labels.get("lblSettingAM");
            }
            System.out.println(amPmLabel);
            prefsEditor.putString("wod_set_am_pm", amPmLabel);
            // Stored with a two-digit hour and minute, e.g. "03:05", unlike the "7" default shown
            // in onCreate before any pick.
            prefsEditor.putString(" default_wod_time",
                    String.format("%02d:%02d", hourOfDay, minute));
            prefsEditor.putBoolean("wod_call_for_first_time", true);
            // One apply() writes all the puts above. apply() updates the in-memory values at once,
            // so the getString on the next line reads the label just stored.
            prefsEditor.apply();
            selectedTimeText.setText(String.format("%02d:%02d", hourOfDay, minute) + " " + sharedPreferences.getString("wod_set_am_pm", labels.get("lblSettingAM")));
            // The scheduler is called only after the new time and flags are stored.
            new WodNotificationScheduler(SettingsActivity.this).scheduleNotification();
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false);
        dialog.show();

    }

    private void onNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        // Both branches set "wod_call_for_first_time" to true, update the time row and call the
        // scheduler. They differ only in the stored flag and the row's visibility.
        if (!isChecked) {

            // Each put is applied on its own before the scheduler call below.
            prefsEditor.putBoolean("sp_show_wod_notification", false).apply();
            prefsEditor.putBoolean("wod_call_for_first_time", true).apply();
            selectedTimeLayout.setVisibility(View.GONE);
            new WodNotificationScheduler(SettingsActivity.this).scheduleNotification();

        } else {
            prefsEditor.putBoolean("sp_show_wod_notification", true).apply();
            prefsEditor.putBoolean("wod_call_for_first_time", true).apply();
            selectedTimeLayout.setVisibility(View.VISIBLE);
            new WodNotificationScheduler(SettingsActivity.this).scheduleNotification();
        }
    }

    private void onImageDownloadClick(SharedPreferences sharedPreferences, View v){
        // If the image package is already complete, the dialog asks whether to download it again.
        if (sharedPreferences.getBoolean("complete", false)) {
            final String msgString = labels.get("lblImagePackageDownloadedmsg");
            new AlertDialog.Builder(this).setMessage(msgString)
                    .setPositiveButton(labels.get("lblYesAlert"), (dialog, id) -> restartImageDownload(sharedPreferences, dialog, id))
                    .setNegativeButton(labels.get("lblNoAlert"), (dialog, id) -> cancelCompletedDialog(dialog, id))
                    .setCancelable(false)
                    .show();
        } else {
            final String msgString = labels.get("msgDownloadImage");
            // The dialog shows only when neither download is running and a network is available.
            // Otherwise a missing network is reported first, then a running download.
            if ((!ViewUtils.isDownloadRunning(this)) && (!ViewUtils.isSecondaryDownloadRunning(this))
                    && ViewUtils.isNetworkAvailable(this)) {
                new AlertDialog.Builder(this).setMessage(msgString)
                        .setPositiveButton(labels.get("lblYesAlert"), (dialog, id) -> startImageDownload(sharedPreferences, dialog, id))
                        .setNegativeButton(labels.get("lblNoAlert"), (dialog, id) -> cancelDialog(dialog, id))
                        .setCancelable(false).show();

            } else if (!ViewUtils.isNetworkAvailable(this)) {
                ViewUtils.showMessage(this, labels.get("msgInternetErrorAlert"), 1);
            } else if (ViewUtils.isDownloadRunning(this)
                    || ViewUtils.isSecondaryDownloadRunning(this)) {
                ViewUtils.showMessage(this, labels.get("msgStopMultipleDownloading"), 0);
            }
        }
    }

    private void restartImageDownload(SharedPreferences sharedPreferences, DialogInterface dialog, int id) {
        // The dialog is closed first. The conditions are checked again because they may have
        // changed while the dialog was open.
        dialog.cancel();
        if ((!ViewUtils.isDownloadRunning(this)) && (!ViewUtils.isSecondaryDownloadRunning(this))
                && ViewUtils.isNetworkAvailable(this)) {
            // "complete" is cleared before the service starts, so the downloaded icon stays hidden
            // on later resumes until it is set again.
            prefsEditor.putBoolean("complete", false).apply();
            Intent intent = new Intent(this, DownloadPackageService.class);
            intent.putExtra("isImage", true);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("image_dialog_counter", true);
            // commit() writes synchronously, so "image_dialog_counter" is stored before
            // startService runs.
            editor.commit();
            startService(intent);
        } else if (!ViewUtils.isNetworkAvailable(this)) {
            ViewUtils.showMessage(this, labels.get("msgInternetErrorAlert"), 1);
        } else if (ViewUtils.isDownloadRunning(this)
                || ViewUtils.isSecondaryDownloadRunning(this)) {
            ViewUtils.showMessage(this, labels.get("msgStopMultipleDownloading"), 0);
        }
    }

    private void startImageDownload(SharedPreferences sharedPreferences, DialogInterface dialog, int id) {
        // Same checks and service start as restartImageDownload, except "complete" is left
        // unchanged.
        dialog.cancel();
        if ((!ViewUtils.isDownloadRunning(this)) && (!ViewUtils.isSecondaryDownloadRunning(this))
                && ViewUtils.isNetworkAvailable(this)) {
            Intent intent = new Intent(this, DownloadPackageService.class);
            intent.putExtra("isImage", true);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("image_dialog_counter", true);
            editor.commit();
            startService(intent);
        } else if (!ViewUtils.isNetworkAvailable(this)) {
            ViewUtils.showMessage(this, labels.get("msgInternetErrorAlert"), 1);
        } else if (ViewUtils.isDownloadRunning(this)
                || ViewUtils.isSecondaryDownloadRunning(this)) {
            ViewUtils.showMessage(this, labels.get("msgStopMultipleDownloading"), 0);
        }
    }

    /**
     * Closes the "download again" dialog with no other action.
     */
    private static void cancelCompletedDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Closes the first-download dialog with no other action.
     */
    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    private void openUpgrade(View v){
        // Opens the same page as onRemoveAdsClick without setting upgradeScreenOpened. The package
        // text that triggers it is hidden in onCreate.
        Intent intent = new Intent(this, NewUpgradeActivity.class);
        intent.putExtra("fromPage", "Settings");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

    }

    @Override
    public void onStart() {
        // Any exception from the analytics calls is printed and swallowed, so super.onStart still
        // runs. fromPage is reported as the screen's source.
        try {
            AnalyticsTracker.init(this);
            AnalyticsTracker.init(this);
            AnalyticsTracker.trackScreen("Setting page", this.fromPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // As in onStart, any failure is printed and super.onStop still runs.
        try {
            AnalyticsTracker.init(this);
            AnalyticsTracker.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }



}
