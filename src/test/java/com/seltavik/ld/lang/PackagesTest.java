/*
 * Runs the package download paths end to end against a local PackServer seeded from the app's
 * seed.sql: the image pack from settings, packs from the home prompt's pack screen, a download
 * from a stopped server, playing a downloaded word and the update offer, the drawer feed with its
 * flyers, and the rule that picks packs to update. Every test gets a new server whose url() is
 * written to the package_server preference before any screen opens. Screens start
 * DownloadPackageService as intents; runStartedService takes the next one, runs the service by
 * hand and waits until both download flags in ViewUtils are clear, so later checks see the
 * finished state. Results are read from DailyWordHelper's installed packs and from files under the
 * extractionPath preference.
 */
package com.seltavik.ld.lang;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.ActionBarPopupActivity;
import com.seltavik.ld.lang.activity.DownloadPackageService;
import com.seltavik.ld.lang.activity.HomePhoneActivity;
import com.seltavik.ld.lang.activity.MorePackagesActivity;
import com.seltavik.ld.lang.activity.SettingsActivity;
import com.seltavik.ld.lang.activity.WordsActivity;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.PackItem;
import com.seltavik.ld.lang.model.WordItem;
import com.seltavik.ld.lang.utils.DailyWordHelper;
import com.seltavik.ld.lang.utils.GameUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import packserver.PackServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The package server's stand-in runs on this machine; the app's package_server preference points at it. */
@RunWith(RobolectricTestRunner.class)
public class PackagesTest {
    /**
     * One server per test, created in startServer and stopped in stopServer.
     */
    private PackServer server;

    @Before
    public void startServer() throws Exception {
        // The package screen's listener is static: one left by an earlier test must not hear this one.
        MorePackagesActivity.listener = null;
        // The server is built from the seed file and started before its url is read.
        server = new PackServer(0, "src/main/assets/seed.sql").start();
        // commit writes synchronously, so the app reads the server address on its first request.
        HomePhoneActivityTest.prefs().edit().putString("package_server", server.url()).commit();
    }

    @After
    public void stopServer() {
        // Runs after every test, whether or not it failed.
        server.stop();
    }

    /** Runs the download service that the screen started, as the system would, to its end. */
    static void runStartedService(Activity from) {
        // Fails unless the screen started exactly this service as its next one.
        Intent started = shadowOf(from).getNextStartedService();
        assertEquals(DownloadPackageService.class.getName(), started.getComponent().getClassName());
        // startCommand with flags 0 and start id 1 hands the intent to the service as the system
        // would.
        Robolectric.buildService(DownloadPackageService.class, started).create().startCommand(0, 1);
        // Polls until neither the primary nor the secondary download is running.
        GameDriver.waitFor(() -> !ViewUtils.isDownloadRunning(from) && !ViewUtils.isSecondaryDownloadRunning(from));
    }

    private static File voiceFile(String name) {
        // The path is joined by plain concatenation, so the stored extractionPath has to end with
        // a separator for the file to sit in its voice folder.
        return new File(HomePhoneActivityTest.prefs().getString("extractionPath", "") + "voice/" + name);
    }

    private static ArrayList<String> installedNames() {
        ArrayList<String> names = new ArrayList<>();
        // "name vN" strings, so one assertion checks both the names and the versions.
        for (PackItem pack : DailyWordHelper.getInstalledPacks()) names.add(pack.name + " v" + pack.version);
        return names;
    }

    private static ArrayList<String> packNames(ListView list) {
        ArrayList<String> names = new ArrayList<>();
        // Reads the adapter's items in list order.
        for (int i = 0; i < list.getCount(); i++) names.add(((PackItem) list.getItemAtPosition(i)).name);
        return names;
    }

    @Test
    public void settingsDownloadsTheImagePackUnderTheExtractionPath() throws Exception {
        SettingsActivity settings = SettingsActivityTest.openSettings();
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        settings.findViewById(R.id.images_download).performClick();
        // The settings button first asks for confirmation with the download message.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(labels.get("msgDownloadImage"), shadowOf(ask).getMessage().toString());
        // The positive button starts the download service.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        runStartedService(settings);

        // The "complete" preference marks the image package as fully downloaded.
        assertTrue(HomePhoneActivityTest.prefs().getBoolean("complete", false));
        WordItem word = GameUtils.getCategoryWords(settings, "Animals").get(0);
        // The word's image file is stored under the voice folder as well.
        assertTrue(voiceFile(word.imageFile).isFile());
        assertEquals("[German Images v1]", installedNames().toString());

        settings.findViewById(R.id.images_download).performClick();
        // After the download, the same button answers with the downloaded label's message instead
        // of the download question.
        assertEquals("asked again, it offers the download once more", labels.get("lblImagePackageDownloadedmsg"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theHomePromptLeadsToThePackScreenWhereAPackDownloads() throws Exception {
        // The download prompt asserted below appears on the home screen with this preference
        // stored as 1.
        HomePhoneActivityTest.prefs().edit().putLong("sp_date_last_lauch_audio_version", 1L).commit();
        HomePhoneActivity home = (HomePhoneActivity) HomePhoneActivityTest.launchPastLanguageDialog();
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(labels.get("msgDownloadImage"), shadowOf(prompt).getMessage().toString());
        // The neutral button opens the pack screen rather than starting a download.
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppDriver.idle();
        MorePackagesActivity packs = (MorePackagesActivity) AppDriver.next(home);

        ViewPager pager = packs.findViewById(R.id.pager);
        // The catalogue arrives asynchronously, so the test waits for all three rows before
        // reading them.
        GameDriver.waitFor(() -> ((ListView) pager.findViewById(R.id.lv_packs)).getCount() == 3);
        ListView available = pager.findViewById(R.id.lv_packs);
        assertEquals("[German Audio, Travel Audio, German Images]", packNames(available).toString());
        // getView builds new rows from the adapter; tapping their buttons acts on those positions.
        View audioRow = available.getAdapter().getView(0, null, available);
        View travelRow = available.getAdapter().getView(1, null, available);
        // Travel Audio is a paid pack, so its row shows the buy label.
        assertEquals(labels.get("lblBuyBtn"), ((TextView) travelRow.findViewById(R.id.btn_action)).getText().toString());

        travelRow.findViewById(R.id.btn_action).performClick();
        AppDriver.idle();
        // With no paid product, the purchase ends in the not-completed toast and no service
        // starts.
        assertEquals("the paid pack ends unpaid", labels.get("msgPurchaseNotCompleted"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(packs).getNextStartedService());
        audioRow.findViewById(R.id.btn_action).performClick();
        Intent started = shadowOf(packs).getNextStartedService();
        // The service is started but not waited for, so the first download is still running when
        // the next row is tapped.
        Robolectric.buildService(DownloadPackageService.class, started).create().startCommand(0, 1);
        available.getAdapter().getView(2, null, available).findViewById(R.id.btn_action).performClick();
        // A second pack is refused while one download runs: a toast appears and no service starts.
        assertEquals(labels.get("msgStopMultipleDownloading"), ShadowToast.getTextOfLatestToast());
        assertNull("no second download starts", shadowOf(packs).getNextStartedService());
        // Waits for the first download to end before checking what got installed.
        GameDriver.waitFor(() -> !ViewUtils.isSecondaryDownloadRunning(packs));

        assertEquals("[German Audio v1]", installedNames().toString());
        // The installed pack leaves the available list, 3 rows become 2, and row 1 is now German
        // Images.
        GameDriver.waitFor(() -> ((ListView) pager.findViewById(R.id.lv_packs)).getCount() == 2);
        ListView left = pager.findViewById(R.id.lv_packs);
        left.getAdapter().getView(1, null, left).findViewById(R.id.btn_action).performClick();
        runStartedService(packs);
        // Downloaded from this screen, German Images also sets the complete flag, as the settings
        // download does.
        assertTrue("German Images from this screen is the picture package", HomePhoneActivityTest.prefs().getBoolean("complete", false));
        // The list shrinks again, from 2 rows to 1.
        GameDriver.waitFor(() -> ((ListView) pager.findViewById(R.id.lv_packs)).getCount() == 1);
        // Selecting the second action bar tab moves the pager to page 1, which lists both
        // installed packs.
        packs.getDelegate().getSupportActionBar().setSelectedNavigationItem(1);
        AppDriver.idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("[German Audio, German Images]", packNames(pager.findViewById(R.id.lv_packs)).toString());
    }

    @Test
    public void aDownloadFromAStoppedServerMarksNothingInstalled() throws Exception {
        SettingsActivity settings = SettingsActivityTest.openSettings();
        // Stopped before the download, so the service cannot fetch the pack.
        server.stop();
        settings.findViewById(R.id.images_download).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        runStartedService(settings);
        // The failed download installs nothing, leaves complete false and shows the error toast.
        assertEquals("[]", installedNames().toString());
        assertFalse(HomePhoneActivityTest.prefs().getBoolean("complete", false));
        assertEquals(ActionBarHomeActivity.getLabels().get("msgError"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadedWordPlaysAndANewerVersionIsOfferedOnTheNextStart() throws Exception {
        HomePhoneActivityTest.prefs().edit().putLong("sp_date_last_lauch_audio_version", 1L).commit();
        Activity home = HomePhoneActivityTest.launchPastLanguageDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppDriver.idle();
        Activity packs = AppDriver.next(home);
        ViewPager pager = packs.findViewById(R.id.pager);
        GameDriver.waitFor(() -> ((ListView) pager.findViewById(R.id.lv_packs)).getCount() == 3);
        ListView available = pager.findViewById(R.id.lv_packs);
        // Row 0 is German Audio; its download runs to the end here.
        available.getAdapter().getView(0, null, available).findViewById(R.id.btn_action).performClick();
        runStartedService(packs);

        // Read permission lets the words screen use the audio file on disk.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        WordsActivity words = (WordsActivity) WordsActivityTest.tapCategory(HomePhoneActivityTest.openLanguage(home, 0), false);
        RecyclerView list = words.findViewById(R.id.lv_words);
        // The first word of the category that opened; its audio file must exist under the voice
        // folder.
        WordItem first = GameUtils.getCategoryWords(words, words.getIntent().getStringExtra("categoryName")).get(0);
        File audio = voiceFile(first.audioFile);
        assertTrue(audio.isFile());
        // Robolectric's media player accepts a source only once info is registered for its path;
        // this gives a 300 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(300, 0));
        // Reset so any alert seen after the tap comes from the tap itself.
        ShadowAlertDialog.reset();
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_audio).performClick();
        // No alert means the word played instead of asking for a download.
        assertNull("the downloaded word plays", ShadowAlertDialog.getLatestAlertDialog());

        // The catalogue now lists version 2 while version 1 is installed.
        server.setVersion("German Audio", 2);
        ShadowAlertDialog.reset();
        // A fresh launch checks the installed versions against the catalogue and shows the update
        // alert.
        AppDriver.launch();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ActionBarHomeActivity.getLabels().get("msgPackUpdate"), shadowOf(update).getMessage().toString());
    }

    @Test
    public void theFeedFillsTheDrawerAndAFlyerOpensItsStoreOnce() throws Exception {
        Activity home = HomePhoneActivityTest.launchPastLanguageDialog();
        View drawer = home.findViewById(R.id.nav_view);
        // clickText is polled until the feed has filled the drawer and the entry could be tapped.
        GameDriver.waitFor(() -> HomePhoneActivityTest.clickText(drawer, "Speak Spanish"));
        // The feed entry opens the store page given in the feed.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app11",
                shadowOf(home).getNextStartedActivity().getDataString());

        // The first launch shows a flyer, which is opened.
        String opened = openShownFlyer(home);
        Activity again = AppDriver.launch();
        // The next launch shows a flyer other than the one already opened.
        String second = openShownFlyer(again);
        assertFalse("a flyer once opened is not shown again", opened.equals(second));
        // Clears the dialog history so an earlier flyer dialog is not taken for a new one.
        ShadowDialog.reset();
        Activity third = AppDriver.launch();
        // The feed has come once the home holds the flyer's host; a flyer not yet opened would show then.
        GameDriver.waitFor(() -> ((ActionBarPopupActivity) third).flyerHost != null);
        Dialog last = ShadowDialog.getLatestDialog();
        // Either no dialog appeared or it is closed, so no unopened flyer was left to show.
        assertTrue("both flyers were opened", last == null || !last.isShowing());
        assertTrue(third.findViewById(R.id.nav_view) != null);
    }

    /** Waits for the flyer dialog and its picture, taps it and returns the store address it opened. */
    private static String openShownFlyer(Activity home) {
        // The picture loads after the dialog opens, so the wait covers the dialog showing and its
        // drawable being set.
        GameDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((android.widget.ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.flyer)).getDrawable() != null);
        Dialog flyer = ShadowDialog.getLatestDialog();
        // Tapping the picture closes the dialog and opens the flyer's store page.
        flyer.findViewById(R.id.flyer).performClick();
        assertFalse(flyer.isShowing());
        String url = shadowOf(home).getNextStartedActivity().getDataString();
        // Waits until the opened flyer's id is saved, so the next launch knows it was opened.
        GameDriver.waitFor(() -> DailyWordHelper.getSavedFlyerIds().size() > 0);
        return url;
    }

    @Test
    public void onlyInstalledPacksWithANewerCatalogueVersionAreUpdated() throws Exception {
        // Installed packs: German Audio at version 1 and German Images at version 3.
        PackItem audio = new PackItem();
        audio.name = "German Audio";
        audio.version = 1;
        PackItem images = new PackItem();
        images.name = "German Images";
        images.version = 3;
        ArrayList<PackItem> installed = new ArrayList<>(java.util.Arrays.asList(audio, images));
        ArrayList<PackItem> catalogue = new ArrayList<>();
        // Catalogue: German Audio 2 (newer), German Images 3 (same version) and Travel Audio 5
        // (not installed).
        for (String[] entry : new String[][] {{"German Audio", "2"}, {"German Images", "3"}, {"Travel Audio", "5"}}) {
            PackItem pack = new PackItem();
            pack.name = entry[0];
            pack.version = Integer.parseInt(entry[1]);
            catalogue.add(pack);
        }
        // A private static method of SplashActivity, reached by reflection and invoked with a null
        // receiver.
        java.lang.reflect.Method rule = com.seltavik.ld.lang.activity.SplashActivity.class
                .getDeclaredMethod("packsToUpdate", ArrayList.class, ArrayList.class);
        rule.setAccessible(true);
        // Worked: Audio 1 < 2 is picked; Images 3 = 3 is skipped; Travel Audio is not installed
        // and is skipped.
        assertEquals("[German Audio]", rule.invoke(null, installed, catalogue).toString());
    }
}
