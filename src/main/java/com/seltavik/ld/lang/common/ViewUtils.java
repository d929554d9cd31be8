package com.seltavik.ld.lang.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.SplashActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

/**
 * App-wide helpers: the restart guard, connectivity, toasts and dialogs, label formatting and the
 * static language state.
 */
public class ViewUtils {
    /** 1 once SplashActivity has opened the database in this process; a fresh process has 0. */
    public static int appState;
    /** The base (native) language id and the script id of its font, loaded from the preferences. */
    public static int baseLanguageId;
    public static int scriptId;
    /** Set by the package download while it runs; the second flag is for a download started from a pack list. */
    public static boolean downloadRunning;
    public static boolean secondaryDownloadRunning;
    private static final Random random = new Random();

    /** The guard reads appState; the splash sets it, so a process started cold keeps 0. */
    public static void checkAppState() {
        if (appState != 1) appState = 0;
    }

    /** Goes back to the launcher as a new task, which opens the database and the home screen. */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /** Reloads the static language state from the preferences. */
    public static void applyPreferences(SharedPreferences prefs) {
        baseLanguageId = prefs.getInt("base_language_id", 1);
        scriptId = prefs.getInt("script_id", 0);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isDownloadRunning(Context context) {
        return downloadRunning;
    }

    public static boolean isSecondaryDownloadRunning(Context context) {
        return secondaryDownloadRunning;
    }

    /** A random index from 0 to maxInclusive. */
    public static int randomIndex(int maxInclusive) {
        return maxInclusive <= 0 ? 0 : random.nextInt(maxInclusive + 1);
    }

    /** A label as a title: trimmed, first letter upper-case; null gives "". */
    public static String formatLabel(String label) {
        if (label == null) return "";
        String text = label.trim();
        if (text.isEmpty()) return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /** A stored category name for display: underscores become spaces, then as formatLabel. */
    public static CharSequence formatCategoryName(String name) {
        return name == null ? "" : formatLabel(name.replace('_', ' '));
    }

    /** Midnight of today, in milliseconds. */
    public static Long currentDayMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    /** A centred message: type 1, an error such as no network, stays long; 0, an information, short. */
    public static void showMessage(Context context, String message, int type) {
        Toast toast = Toast.makeText(context, message, type == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    public static void showAlert(String message, Context context) {
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(labels.get("lblOkAlert"), (dialog, which) -> dialog.dismiss()).show();
    }

    /** Tells the user that the word audio of languageName is not on the device yet. */
    public static void showAudioMissingDialog(Activity activity, String languageName) {
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        new AlertDialog.Builder(activity).setTitle(languageName).setMessage(labels.get("msgAudioNotFound"))
                .setPositiveButton(labels.get("lblOkAlert"), (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * Asks for a store rating. Later moves day_to_stop_time the given number of days ahead; No sets
     * dontShowAgain; rating opens the store page and also stops the prompt.
     */
    public static void showRateDialog(Activity activity, int days) {
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        SharedPreferences prefs = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        new AlertDialog.Builder(activity).setTitle(labels.get("lblSettingRateApp"))
                .setPositiveButton(labels.get("lblSettingRateApp"), (dialog, which) -> {
                    prefs.edit().putBoolean("dontShowAgain", true).apply();
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.example.speakgerman")));
                })
                .setNeutralButton(labels.get("lblLater"), (dialog, which) -> prefs.edit()
                        .putLong("day_to_stop_time", currentDayMillis() + days * 24L * 60 * 60 * 1000).apply())
                .setNegativeButton(labels.get("lblNoAlert"), (dialog, which) ->
                        prefs.edit().putBoolean("dontShowAgain", true).apply())
                .show();
    }

    /** Enables or disables a view and, for a group, every view inside it. */
    public static void disableViews(View view) {
        setEnabled(view, false);
    }

    public static void enableViews(View view) {
        setEnabled(view, true);
    }

    private static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) setEnabled(group.getChildAt(i), enabled);
        }
    }
}
