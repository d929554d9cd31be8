package com.seltavik.ld.lang.activity;

import android.app.Activity;

/** Not built yet: an empty screen registered so that the screens that start it run. */
public class SettingSelectionActivity extends Activity {
}
