/*
 * Robolectric tests of the base-language switch screen, opened from the home drawer and from
 * Settings. names reads each row's languageName in list order, and tapLanguage clicks the row view
 * the adapter builds for a name. Picking Spanish from the drawer goes through the splash screen
 * back to home, while picking it from Settings returns to Settings, each time with Spanish labels.
 */
package com.seltavik.ld.lang;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.ld.lang.activity.ChooseBaseLanguageActivity;
import com.seltavik.ld.lang.activity.HomePhoneActivity;
import com.seltavik.ld.lang.activity.SettingsActivity;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.LanguageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LanguageSwitchTest {

    static ArrayList<String> names(ListView list) {
        ArrayList<String> names = new ArrayList<>();
        // Adapter items are LanguageItem objects, read in display order.
        for (int i = 0; i < list.getCount(); i++) names.add(((LanguageItem) list.getItemAtPosition(i)).languageName);
        return names;
    }

    private static void tapLanguage(Activity switchScreen, String name) {
        ListView list = switchScreen.findViewById(R.id.Base_list1);
        // The name must be in the list; the click goes to a row view built fresh by getView, so it
        // relies on the row view handling the click itself rather than the ListView's item
        // listener.
        list.getAdapter().getView(names(list).indexOf(name), null, list).performClick();
    }

    @Test
    public void theDrawerSwitchListsTheBaseLanguagesAndSpanishRestartsInSpanish() {
        Activity home = HomePhoneActivityTest.launchPastLanguageDialog();
        AppDriver.tapDrawerItem(home, "lblSwitchLanguageIcon");
        Activity switchScreen = AppDriver.next(home);
        assertTrue(switchScreen instanceof ChooseBaseLanguageActivity);
        assertEquals("Switch Language", ((TextView) switchScreen.findViewById(R.id.tv_title1)).getText().toString());
        // With English as the base, the current language comes last: French, Spanish, English.
        assertEquals("the target is left out, the current English last", "[French, Spanish, English]",
                names(switchScreen.findViewById(R.id.Base_list1)).toString());

        tapLanguage(switchScreen, "Spanish");
        // Picking finishes the switch screen, and the new base language is saved under
        // base_language_name.
        assertTrue(switchScreen.isFinishing());
        Activity splash = AppDriver.next(switchScreen);
        assertTrue(splash instanceof SplashActivity);
        Activity again = AppDriver.next(splash);
        assertTrue(again instanceof HomePhoneActivity);
        assertEquals("Spanish", HomePhoneActivityTest.prefs().getString("base_language_name", ""));
        // The home toolbar's title comes out in Spanish after the restart.
        assertEquals("Categorías", ((Toolbar) again.findViewById(R.id.custom_toolbar)).getTitle().toString());
    }

    @Test
    public void fromSettingsThePickReturnsToSettingsInTheNewLabels() {
        // Set before launch; id 3 makes French the base, as the French title below shows.
        HomePhoneActivityTest.prefs().edit().putInt("base_language_id", 3).commit();
        Activity home = HomePhoneActivityTest.launchPastLanguageDialog();
        AppDriver.tapDrawerItem(home, "lblSettings");
        Activity settings = AppDriver.next(home);
        assertEquals("Paramètres", ((Toolbar) settings.findViewById(R.id.custom_toolbar)).getTitle().toString());
        settings.findViewById(R.id.tv_base_language).performClick();
        Activity switchScreen = AppDriver.next(settings);
        // Settings passes fromPage "Settings"; with it the pick returns to SettingsActivity rather
        // than the splash screen.
        assertEquals("Settings", switchScreen.getIntent().getStringExtra("fromPage"));
        assertEquals("the current French last", "[English, Spanish, French]",
                names(switchScreen.findViewById(R.id.Base_list1)).toString());

        tapLanguage(switchScreen, "Spanish");
        Activity back = AppDriver.next(switchScreen);
        assertTrue(back instanceof SettingsActivity);
        assertEquals("Ajustes", ((Toolbar) back.findViewById(R.id.custom_toolbar)).getTitle().toString());
        // Both the toolbar and the row's own label come back in Spanish.
        assertEquals("Cambiar idioma", ((TextView) back.findViewById(R.id.tv_base_language)).getText().toString());
    }
}
