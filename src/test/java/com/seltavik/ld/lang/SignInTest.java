/*
 * Covers sign-in through the drawer header and the syncing of favourite words between the local
 * database and a per-user Firestore collection. signIn drives the header tap, the sign-in screen
 * and the hand-back of its result. store, storedWordIds and localWordIds read both sides as sets
 * of word ids for comparison. setUp signs out any earlier user and makes AsyncTask work run
 * inline, so sync results are in place by the time the triggering call and the following idle
 * return.
 */
package com.seltavik.ld.lang;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.FavouriteActivity;
import com.seltavik.ld.lang.activity.HomePhoneActivity;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.DbPackage;
import com.seltavik.ld.lang.utils.DailyWordHelper;
import com.seltavik.ld.lang.utils.FavouriteSyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        // Auth state can carry over between tests; signing out first makes each test start with
        // the header at lblSignIn.
        FirebaseAuth.getInstance().signOut();
        // The sync's background work runs at once, so the test sees its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The storage read permission is granted up front, so checks for it pass without any
        // prompt during these tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Opens the drawer, taps its header, types the e-mail into the sign-in screen (null: cancels),
     * hands its answer back and closes the drawer.
     */
    static void signIn(Activity screen, String email) {
        // Clicking the home menu item opens the drawer, whose header starts the sign-in.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        screen.findViewById(R.id.nav_header_textView).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The header starts the sign-in screen for a result with request code 990.
        assertEquals(990, request.requestCode);
        Activity signIn = AppDriver.start(request.intent);
        if (email != null) {
            ((EditText) signIn.findViewById(SignInActivity.EMAIL_ID)).setText(email);
            signIn.findViewById(SignInActivity.SIGN_IN_ID).performClick();
        } else {
            signIn.findViewById(SignInActivity.CANCEL_ID).performClick();
        }
        // Robolectric does not route the result by itself. Handing it over and then idling runs
        // the screen's result handling and whatever it posts, such as the header text and the
        // sync.
        shadowOf(screen).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        AppDriver.idle();
        // A second home click closes the drawer, leaving the screen as it was before the call.
        shadowOf(screen).clickMenuItem(android.R.id.home);
    }

    static CollectionReference store(String uid) {
        // Favourites are kept under user_detail/{uid}/app_collection/109/favourites.
        return FirebaseFirestore.getInstance().collection("user_detail").document(uid).collection("app_collection").document("109")
                .collection("favourites");
    }

    static HashSet<Object> storedWordIds(String uid) {
        HashSet<Object> ids = new HashSet<>();
        // Sets ignore order and duplicates, so the comparisons check only which word ids are
        // present on each side.
        for (Map<String, Object> document : store(uid).get().getResult()) ids.add(document.get("wordId"));
        return ids;
    }

    static HashSet<Object> localWordIds() {
        HashSet<Object> ids = new HashSet<>();
        for (DbPackage favourite : FavouritesTest.saved()) ids.add(favourite.wordId);
        return ids;
    }

    static String header(Activity screen) {
        return ((TextView) screen.findViewById(R.id.nav_header_textView)).getText().toString();
    }

    @Test
    public void signInSendsTheFavouritesAndBringsThemBackAfterASignOut() {
        Activity home = HomePhoneActivityTest.launchPastLanguageDialog();
        Activity words = WordsActivityTest.tapCategory(HomePhoneActivityTest.openLanguage(home, 0), false);
        // The word list covers the home, as on a device.
        ((HomePhoneActivity) home).onStop();
        FavouritesTest.toggle(words, 0);
        FavouritesTest.toggle(words, 4);
        // Rows 0 and 4 are marked before sign-in, so these two ids must be uploaded by the
        // sign-in.
        HashSet<Object> saved = localWordIds();

        signIn(words, "anna@example.org");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The header shows the part of the e-mail address before the at sign.
        assertEquals("anna", header(words));
        assertEquals(saved, storedWordIds(uid));
        // A word marked and one unmarked while signed in change the store too.
        FavouritesTest.toggle(words, 2);
        FavouritesTest.toggle(words, 0);
        saved = localWordIds();
        // Row 2 was added and row 0 removed, leaving rows 4 and 2 on both sides.
        assertEquals(2, saved.size());
        assertEquals(saved, storedWordIds(uid));
        AppDriver.tapDrawerItem(words, "lblSignOut");

        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(labels.get("lblSureToSignOut"), shadowOf(ask).getTitle().toString());
        // Confirming and idling signs out. The header returns to lblSignIn and the local
        // favourites are cleared, while the store keeps them.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(labels.get("lblSignIn"), header(words));
        assertEquals(0, FavouritesTest.saved().size());
        assertEquals(saved, storedWordIds(uid));
        // Signing out starts a new home screen.
        Activity newHome = AppDriver.next(words);
        assertTrue("home opens", newHome instanceof HomePhoneActivity);

        signIn(newHome, "anna@example.org");
        // Signing in again brings the stored favourites back into the local database.
        assertEquals(saved, localWordIds());
        AppDriver.tapDrawerItem(newHome, "lblFavouriteIcon");
        Activity favourites = AppDriver.next(newHome);
        assertTrue(favourites instanceof FavouriteActivity);
        assertEquals(2, DrawerListsTest.shownWords(favourites).size());
    }

    @Test
    public void aCancelledSignInLeavesTheHeaderAtSignIn() {
        Activity home = HomePhoneActivityTest.launchPastLanguageDialog();
        signIn(home, null);
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(ActionBarHomeActivity.getLabels().get("lblSignIn"), header(home));
        // After a cancel the header stays enabled, so the user can try to sign in again.
        assertTrue(home.findViewById(R.id.nav_header_textView).isEnabled());
    }

    @Test
    public void theSyncKeepsBothSidesWholeWithoutDoubles() {
        Activity home = HomePhoneActivityTest.launchPastLanguageDialog();
        signIn(home, "ben@example.org");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> remote = new HashMap<>();
        // The remote side holds ids 7 and 9 and the local side holds 9 and 12, so id 9 is on both
        // sides.
        remote.put("dbName", "pkg_iLP_ldprodlangpkg");
        remote.put("wordId", 7);
        Map<String, Object> shared = new HashMap<>(remote);
        shared.put("wordId", 9);
        FirebaseFirestore.getInstance().batch().set(store(uid).document("7"), remote).set(store(uid).document("9"), shared).commit();
        DailyWordHelper.insertPackage("pkg_iLP_ldprodlangpkg", 9);
        DailyWordHelper.insertPackage("pkg_iLP_ldprodlangpkg", 12);

        // The sync is run by hand; with the inline executor its background work finishes before
        // execute returns.
        new FavouriteSyncTask(home).execute();
        AppDriver.idle();
        HashSet<Object> all = new HashSet<>(List.of(7, 9, 12));
        assertEquals(all, localWordIds());
        // The union is {7, 9, 12}. Three local rows show that the shared id 9 was not inserted
        // twice.
        assertEquals(3, FavouritesTest.saved().size());
        assertEquals(all, storedWordIds(uid));
        // A successful sync sets the EDUBANK_SYNC_AT_TIME_OF_LOGIN flag.
        assertTrue(HomePhoneActivityTest.prefs().getBoolean("EDUBANK_SYNC_AT_TIME_OF_LOGIN", false));
    }

    @Test
    public void withNoneSavedTheFavouritesItemOfAUserSyncsAndTheNextTapOpensThem() {
        Activity home = HomePhoneActivityTest.launchPastLanguageDialog();
        signIn(home, "cleo@example.org");
        Map<String, Object> remote = new HashMap<>();
        remote.put("dbName", "pkg_iLP_ldprodlangpkg");
        remote.put("wordId", 5);
        // Only the remote side holds a favourite, with id 5; the local database starts empty.
        FirebaseFirestore.getInstance().batch().set(store(FirebaseAuth.getInstance().getCurrentUser().getUid()).document("5"), remote)
                .commit();

        AppDriver.tapDrawerItem(home, "lblFavouriteIcon");
        // With no local favourites, the first tap shows the empty toast and syncs, leaving id 5
        // stored locally.
        assertEquals(ActionBarHomeActivity.getLabels().get("msgFavoriteEmptyAlert"), ShadowToast.getTextOfLatestToast());
        assertEquals(new HashSet<Object>(List.of(5)), localWordIds());
        // Now that a favourite exists locally, the same drawer item opens FavouriteActivity.
        AppDriver.tapDrawerItem(home, "lblFavouriteIcon");
        assertTrue(AppDriver.next(home) instanceof FavouriteActivity);
    }
}
