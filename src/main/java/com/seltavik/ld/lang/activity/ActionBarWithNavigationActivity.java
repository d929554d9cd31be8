/*
 * Builds the shared navigation drawer for the app's screens: the signed-in user header, localized
 * menu titles, the drawer toggle, and up to five featured-app entries. Subclasses call
 * initNavigation once the layout holding drawer_layout and nav_view is set. When drawerEnabled is
 * true, this must happen before onPostCreate, because onPostCreate and onOptionsItemSelected read
 * drawerToggle. onNavigationItemSelected routes each drawer tap to an activity, an intent or a
 * dialog. onActivityResult handles the results of the contribute screen (request 815) and the
 * sign-in flow (request 990). The static prefs, navMenu and header views are shared by every
 * instance, so the last activity to run initNavigation owns them.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.auth.AuthUI;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.AppCollection;
import com.seltavik.ld.lang.model.DbPackage;
import com.seltavik.ld.lang.model.Flyer;
import com.seltavik.ld.lang.model.LoginInfo;
import com.seltavik.ld.lang.model.SavedFlyer;
import com.seltavik.ld.lang.utils.AnalyticsTracker;
import com.seltavik.ld.lang.utils.DailyWordHelper;
import com.seltavik.ld.lang.utils.FavouriteSyncTask;
import com.seltavik.ld.lang.utils.GameUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.TargetAction;
import com.squareup.picasso.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActionBarWithNavigationActivity extends ActionBarPopupActivity {
    /**
     * Static list shared by all instances; initNavigation shows it again through
     * updateFeaturedApps, and the more_app1 to more_app5 cases read its entries 0 to 4 for store
     * links and analytics names.
     */
    static ArrayList<Flyer> featuredApps = new ArrayList<>();
    public static boolean flyerShown = false;
    private static int lastSelectedId;
    public static int launchCount = 0;
    public static int sessionCount = 0;
    /**
     * Static, so each call to initNavigation or updateFeaturedApps replaces it with the menu of
     * the calling activity; signOut and the sign-in result hide or show its logout item.
     */
    public static Menu navMenu;
    public static ImageView navHeaderImage;
    /**
     * Assigned in initNavigation; onActivityResult, signOut and the navigation handler read it, so
     * they need initNavigation to have run first.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    public static TextView navHeaderName;
    public DrawerLayout drawerLayout;
    public boolean showSearch = false;
    public boolean drawerEnabled = true;
    public boolean hideMenuItems = false;
    ArrayList<Flyer> flyerCache;
    ArrayList<Flyer> flyerItems;
    int tapCount = 0;
    private Toolbar toolbar;
    private NavigationView navView;
    private View headerView;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Localized strings keyed by names such as "lblSignIn" and "msgInternetErrorAlert", loaded
     * once in initNavigation from getLabels.
     */
    private HashMap<String, String> labels;
    private int contributeCount;
    private FirebaseAuth firebaseAuth;
    private FirebaseUser currentUser;
    /**
     * Rebuilt on each updateFeaturedApps call as the items more_app1 to more_app5 in that order,
     * so index i here pairs with index i of the featured list.
     */
    private ArrayList<MenuItem> featuredMenuItems;
    /** The icon targets of featuredMenuItems; Picasso holds a target only weakly. */
    private ArrayList<Target> featuredIconTargets;
    private boolean upEnabled = true;
    /**
     * Holds the formatted rate-app label; initNavigation may replace its "!" characters before it
     * becomes the rate item's title.
     */
    private String rateAppTitle = "";
    /**
     * Passes showSearch to the superclass and keeps a copy that onPrepareOptionsMenu checks before
     * it touches the search item.
     */
    public ActionBarWithNavigationActivity(boolean showSearch) {
        super(showSearch);
        this.showSearch = showSearch;
    }

    public ActionBarWithNavigationActivity() {

    }

    /**
     * Shows one flyer from items in a dialog, and only when flyerHost is set and the list is not
     * empty. The dialog's close icon and image call closeFlyer and onFlyerClick.
     */
    public final void showFlyer(ArrayList<Flyer> items) {

        if (flyerHost == null || items == null || items.size() <= 0) return;
        // ViewUtils.randomIndex gets the last valid index, so the chosen flyer is always one of
        // the listed items.
        Flyer flyerItem = items.get(ViewUtils.randomIndex(items.size() - 1));

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_app_flyer);
        ImageView cross = dialog.findViewById(R.id.cross);
        ImageView imageview = dialog.findViewById(R.id.flyer);
        ProgressBar progress_bar = dialog.findViewById(R.id.progress_bar);
        progress_bar.setVisibility(View.VISIBLE);
        // Both listeners capture the dialog, so closeFlyer and onFlyerClick can dismiss it.
        cross.setOnClickListener((view) -> closeFlyer(dialog, view));
        imageview.setOnClickListener((view) -> onFlyerClick(dialog, flyerItem, view));

        String flyerUrl = flyerItem.flyerUrl;
        if (flyerUrl != null && !flyerUrl.trim().equalsIgnoreCase("")) {
            // A flyer URL may list several creatives joined by "|"; the pipe is escaped because
            // split takes a regex, so "a.gif|b.gif" yields two choices and one is picked at
            // random.
            if (flyerUrl.contains("|")) {
                String[] createives = flyerUrl.split("\\|");
                flyerUrl = createives[ViewUtils.randomIndex(createives.length - 1)];
            }
            System.out.println("Flyer app:" + flyerItem.name + " url:" + flyerUrl);
            // The dialog cannot be dismissed until the image load succeeds, and that success
            // callback makes it cancelable, even when it runs at once from the memory cache. A
            // failed load dismisses it instead. With a blank URL the dialog is never shown.
            dialog.setCancelable(false);
            // The application context ties the load to the app rather than to this activity. Both
            // callbacks return false, so Glide still puts the image into imageview or applies its
            // own failure handling after them.
            Glide.with(getApplicationContext()).load(flyerUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed() {
                    System.out.println("Flyer gif load failed");
                    if (dialog != null) {
                        progress_bar.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady() {
                    System.out.println("Flyer gif loaded");
                    if (progress_bar != null)
                        progress_bar.setVisibility(View.GONE);
                    if (dialog != null)
                        dialog.setCancelable(true);
                    return false;
                }
            }).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(imageview);
            dialog.show();
        }
    }

    /**
     * Logs a close event with AnalyticsTracker, then dismisses the dialog. The view argument only
     * fits the click-listener lambda.
     */
    private void closeFlyer(Dialog dialog, View view) {
        AnalyticsTracker.init(this);
        AnalyticsTracker.logEvent("Flyer clicked", "Flyer close");
        dialog.dismiss();
    }

    /**
     * Dismisses the dialog at once, so it closes even when the network is down. With a connection,
     * it opens the flyer's store URL, logs the app name and saves the flyer in the background. Any
     * exception, such as no activity able to view the parsed Uri, is caught and printed.
     */
    private void onFlyerClick(Dialog dialog, Flyer flyerItem, View view) {

        dialog.dismiss();
        try {
            if (ViewUtils.isNetworkAvailable(this)) {
                if (flyerItem != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(flyerItem.storeUrl));
                    startActivity(intent);
                    AnalyticsTracker.init(this);
                    AnalyticsTracker.logEvent("Flyer clicked", flyerItem.name);
                    dialog.dismiss();

                    // The database delete and insert run on a separate thread so they stay off the
                    // UI thread. The executor shuts down once that one task is done.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    // Only saveFlyer runs on the executor thread. The store launch and analytics
                    // call above stay on the UI thread.
                    executor.execute(() -> {
                        saveFlyer(flyerItem);
                    });
                    executor.shutdown();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies id, name and storeUrl into a SavedFlyer. It deletes any row with that id before
     * inserting, so repeated clicks on one flyer keep a single saved record. It runs on the worker
     * thread started by onFlyerClick.
     */
    private void saveFlyer(Flyer flyerItem) {
        System.out.println("Post flyer click call");
        if (flyerItem != null) {
            try {
                SavedFlyer savedFlyer = new SavedFlyer();
                savedFlyer.id = flyerItem.id;
                savedFlyer.name = flyerItem.name;
                savedFlyer.storeUrl = flyerItem.storeUrl;
                // DailyWordHelper.init is called again before each helper call, following the
                // pattern used everywhere in this class.
                DailyWordHelper.init(this);
                DailyWordHelper.deleteFlyer(savedFlyer.id);
                DailyWordHelper.init(this);
                DailyWordHelper.insertFlyer(savedFlyer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Sets up the drawer once per activity. It loads prefs, finds the drawer and header views,
     * fills the header from the current FirebaseAuth user or a sign-in prompt, titles every menu
     * item from labels, and attaches the drawer toggle. If a featured list is already cached, it
     * fills those menu entries too.
     */
    public void initNavigation() {
        // Preference file name built from the package name plus ".myPref"; every preference read
        // in this class goes through this one file.
        prefs = getSharedPreferences("com.seltavik.ld.lang.german" + ".myPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        drawerLayout = findViewById(R.id.drawer_layout);

        navView = findViewById(R.id.nav_view);
        headerView = navView.getHeaderView(0);
        navHeaderName = headerView.findViewById(R.id.nav_header_textView);
        navHeaderImage = headerView.findViewById(R.id.nav_header_imageView);
        firebaseAuth = FirebaseAuth.getInstance();
        currentUser = firebaseAuth.getCurrentUser();
        labels = getLabels();
        // A signed-in user sees their display name and photo, or the default picture if there is
        // no photo. Otherwise the name slot becomes a tappable "sign in" label.
        if (currentUser != null) {
            navHeaderName.setText(currentUser.getDisplayName());
            Uri imageUrl;
            if (currentUser.getPhotoUrl() != null) {
                URL url = null;
                try {
                    // The photo Uri is turned into a string through a URL and back before Picasso
                    // loads it into the header image, with no callback.
                    url = new URL(String.valueOf(currentUser.getPhotoUrl()));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                imageUrl = Uri.parse(String.valueOf(url));
                Picasso.get().load(String.valueOf(imageUrl)).into(navHeaderImage, null);
            } else {
                navHeaderImage.setImageResource(R.drawable.user_pic);
            }
            // Disabling the name view stops taps from reaching onSignInClick while signed in. The
            // listener below is still attached in both cases.
            navHeaderName.setClickable(false);
            navHeaderName.setEnabled(false);
        } else {
            navHeaderName.setText(labels.get("lblSignIn"));
            navHeaderName.setClickable(true);
            navHeaderName.setEnabled(true);
            navHeaderImage.setImageResource(R.drawable.user_pic);
        }
        // Attached in both branches, so enabling the view after sign-out is enough to make sign-in
        // work again.
        navHeaderName.setOnClickListener((view) -> onSignInClick(view));

        rateAppTitle = labels.get("lblSettingRateApp");
        rateAppTitle = ViewUtils.formatLabel(rateAppTitle);

        // While TargetSelectionDialog.isSelected is set, every "!" in the rate title becomes a
        // space; for example "Rate us!" becomes "Rate us ".
        if (TargetSelectionDialog.isSelected) {
            if (rateAppTitle != null) {
                rateAppTitle = rateAppTitle.replace("!", " ");

            }
        }
        System.out.println("rate :" + rateAppTitle);
        navMenu = navView.getMenu();
        // Logout is offered only when a user is signed in at setup time; signOut and a successful
        // sign-in result toggle it later.
        if (currentUser == null)
            navMenu.findItem(R.id.logout).setVisible(false);
        else
            navMenu.findItem(R.id.logout).setVisible(true);
        // The upgrade item is hidden only when both the remove-ads check flag and isPremium are
        // true. If either is false it stays visible.
        if (prefs.getBoolean("to_check_remove_ads_inapp", false) && prefs.getBoolean("isPremium", false)) {
            navMenu.findItem(R.id.bepro).setVisible(false);
        }
        // Each title runs through ViewUtils.formatLabel except the rate title, which was formatted
        // above before the "!" replacement.
        navMenu.findItem(R.id.category).setTitle(ViewUtils.formatLabel(labels.get("lblCategories")));
        navMenu.findItem(R.id.quick_list).setTitle(ViewUtils.formatLabel(labels.get("lblQuickListIcon")));
        navMenu.findItem(R.id.potpourri).setTitle(ViewUtils.formatLabel(labels.get("lblPotpourriTitle")));
        navMenu.findItem(R.id.game).setTitle(ViewUtils.formatLabel(labels.get("lblGameIcon")));
        navMenu.findItem(R.id.edubank).setTitle(ViewUtils.formatLabel(labels.get("lblFavouriteIcon")));
        navMenu.findItem(R.id.switch_lingo).setTitle(ViewUtils.formatLabel(labels.get("lblSwitchLanguageIcon")));
        navMenu.findItem(R.id.setting).setTitle(ViewUtils.formatLabel(labels.get("lblSettings")));
        navMenu.findItem(R.id.contribute).setTitle(ViewUtils.formatLabel(labels.get("lblContribute")));
        navMenu.findItem(R.id.more_app).setTitle(ViewUtils.formatLabel(labels.get("lblCrossPromotion")));
        navMenu.findItem(R.id.feedback).setTitle(ViewUtils.formatLabel(labels.get("lblLetConnect")));
        navMenu.findItem(R.id.rate).setTitle(rateAppTitle);
        navMenu.findItem(R.id.share).setTitle(ViewUtils.formatLabel(labels.get("lblSettingShareApp")));
        navMenu.findItem(R.id.get_in_touch).setTitle(ViewUtils.formatLabel(labels.get("lblSettingGetInTouch")));
        navMenu.findItem(R.id.logout).setTitle(ViewUtils.formatLabel(labels.get("lblSignOut")));
        navMenu.findItem(R.id.send_feedback).setTitle(ViewUtils.formatLabel(labels.get("lblSendFeedback")));
        navMenu.findItem(R.id.title_more_app).setTitle(ViewUtils.formatLabel(labels.get("lblTitleMoreApps")));
        navMenu.findItem(R.id.bepro).setTitle(ViewUtils.formatLabel(labels.get("lblBePro")));

        navView.setNavigationItemSelectedListener((item) -> onNavigationItemSelected(item));

        // Opening or closing the drawer invalidates the options menu, so onPrepareOptionsMenu runs
        // again and hides or shows search to match.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                ActionBarWithNavigationActivity.this.getDelegate().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                ActionBarWithNavigationActivity.this.getDelegate().invalidateOptionsMenu();
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);

        // featuredApps is static, so a list loaded by an earlier activity fills this activity's
        // menu without another fetch.
        if (navMenu != null) {
            if (featuredApps.size() > 0) {
                updateFeaturedApps(featuredApps);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 815)
                && resultCode == RESULT_OK) {
            if (data != null) {
                // The counter rises only when the contribute screen reports a counted contribution
                // through the "contribute_counter" extra.
                if (data.getBooleanExtra("contribute_counter", false)) {
                    prefsEditor.putInt("SP_CONTRIBUTE_APPIRATER_COUNTER", prefs.getInt("SP_CONTRIBUTE_APPIRATER_COUNTER", 0) + 1);
                    prefsEditor.apply();
                }
            }
            contributeCount = prefs.getInt("SP_CONTRIBUTE_APPIRATER_COUNTER", 0);

            // The rate prompt waits until the current day time reaches the stored
            // "day_to_stop_time"; with nothing stored that value is 0, so the time check passes.
            Long lastMillisCount = ViewUtils.currentDayMillis();
            Long trackingTimeInMillis = prefs.getLong("day_to_stop_time", 0L);
            if (!prefs.getBoolean("dontShowAgain", false) &&
                    lastMillisCount >= trackingTimeInMillis) {
                // For example, a counter of 1 plus one more contribution gives 2. The prompt then
                // shows, "show_appriater" is set, and the counter resets to 0 so two more
                // contributions are needed next time.
                if (contributeCount >= 2) {
                    prefsEditor.putBoolean("show_appriater", true);
                    prefsEditor.putInt("SP_CONTRIBUTE_APPIRATER_COUNTER", 0);
                    prefsEditor.apply();
                    ViewUtils.showRateDialog(this, 3);
                }
            }
        }
        if (requestCode == 990) {
            if (resultCode == RESULT_OK) {
                // Successfully signed in
                if (firebaseAuth != null) {
                    // Reads the user again from FirebaseAuth, because the sign-in activity has
                    // just changed it.
                    currentUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (currentUser != null) {
                        navMenu.findItem(R.id.logout).setVisible(true);
                        navHeaderName.setText(currentUser.getDisplayName());
                        Uri imageUrl;
                        if (currentUser.getPhotoUrl() != null) {
                            URL url = null;
                            try {
                                url = new URL(String.valueOf(currentUser.getPhotoUrl()));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            imageUrl = Uri.parse(String.valueOf(url));
                            Picasso.get().load(String.valueOf(imageUrl)).into(navHeaderImage, null);
                        } else {
                            navHeaderImage.setImageResource(R.drawable.user_pic);
                        }
                        // Stores the uid under "FIREBASE_USER_ID" before the Firestore writes, so
                        // it is saved even if the batch fails.
                        prefsEditor.putString("FIREBASE_USER_ID", currentUser.getUid()).apply();
                        // The same "109" is used as the document id under app_collection, so
                        // signing in again overwrites that one document instead of adding another.
                        AppCollection app = new AppCollection("109", "Speak German", "com.example.lingo.german");
                        String appId = String.valueOf("109");

                        FirebaseFirestore db = FirebaseFirestore.getInstance();
                        // A WriteBatch commits the app entry and the login profile together, so
                        // neither document is written without the other.
                        WriteBatch batch = db.batch();

                        batch.set(db.collection("user_detail").document(currentUser.getUid()).collection("app_collection").document(appId),
                                app.toMap());

                        // String.valueOf turns a missing photo Uri into the text "null" rather
                        // than leaving the field out.
                        LoginInfo login = new LoginInfo(currentUser.getUid(), currentUser.getDisplayName(), currentUser.getEmail(), currentUser.getPhoneNumber(), String.valueOf(currentUser.getPhotoUrl()));
                        batch.set(db.collection("user_detail").document(currentUser.getUid()).collection("profile").document("login_info"), login.toMap());
                        try {
                            // Registering with this activity as the scope removes the listener
                            // when the activity stops, so onLoginTaskComplete runs only while the
                            // activity is still active.
                            batch.commit().addOnCompleteListener(this, (OnCompleteListener<Void>) task -> {
                                onLoginTaskComplete(task);
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //Sync favorites
                        System.out.println("Sync Firebase Db for favourite while not logged");
                        // The favourite sync starts at once and does not wait for the batch
                        // commit.
                        FavouriteSyncTask favouriteSyncTask = new FavouriteSyncTask(this);
                        favouriteSyncTask.execute();
                    }

                }
            } else {
                // Sign in failed
                prefsEditor.putBoolean("IS_FIREBASE_LOGIN", false).apply();
                navHeaderName.setText(labels.get("lblSignIn"));
                System.out.println("Sign in failed, requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
            }
        }
    }

    /**
     * Needs a network connection, otherwise it shows the internet error toast. If no user is
     * signed in, it starts the email-only sign-in flow for request 990. If a user is already
     * signed in, it only closes the drawer.
     */
    private void onSignInClick(View view) {
        if (ViewUtils.isNetworkAvailable(getApplicationContext())) {
            if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                // Choose authentication providers
                List<AuthUI.IdpConfig> providers = Arrays.asList(
                        new AuthUI.IdpConfig.EmailBuilder().build());
                // Create and launch sign-in intent
                try {
                    // Terms and privacy links and the logo are set directly on builder fields
                    // before build. Any exception in building or starting the flow is caught and
                    // printed.
                    AuthUI.AuthIntentBuilder builder = (AuthUI.SignInIntentBuilder) AuthUI.getInstance()
                            .createSignInIntentBuilder().setAvailableProviders(providers);
                    builder.mTosUrl = "http://www.appmaker.example/terms.php";
                    builder.mPrivacyPolicyUrl = "http://www.appmaker.example/privacy.php";
                    builder.mLogo = R.mipmap.ic_launcher;
                    // Smart Lock is turned off for this flow; the result comes back to
                    // onActivityResult under 990.
                    startActivityForResult(((AuthUI.SignInIntentBuilder) builder).setIsSmartLockEnabled(false).build(), 990);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                drawerLayout.closeDrawers();
            }
        } else ViewUtils.showToast(getApplicationContext(), labels.get("msgInternetErrorAlert"), Toast.LENGTH_SHORT);
    }

    /**
     * Runs when the profile batch commits. Success shows the user's name and photo, locks the name
     * view and sets IS_FIREBASE_LOGIN to true. Failure sets it to false and puts the sign-in label
     * and default picture back, even though the auth sign-in itself has already succeeded.
     */
    private void onLoginTaskComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            // A null display name leaves the header text that onActivityResult set earlier.
            if (currentUser.getDisplayName() != null) {
                navHeaderName.setText(currentUser.getDisplayName());
            }
            navHeaderName.setClickable(false);
            navHeaderName.setEnabled(false);
            Uri imageUrl;
            if (currentUser.getPhotoUrl() != null) {
                URL url = null;
                try {
                    url = new URL(String.valueOf(currentUser.getPhotoUrl()));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                imageUrl = Uri.parse(String.valueOf(url));
                Picasso.get().load(String.valueOf(imageUrl)).into(navHeaderImage, null);
            } else {
                navHeaderImage.setImageResource(R.drawable.user_pic);
            }

            prefsEditor.putBoolean("IS_FIREBASE_LOGIN", true).apply();
            System.out.println("Data saved for user");
        } else {
            prefsEditor.putBoolean("IS_FIREBASE_LOGIN", false).apply();
            navHeaderName.setText(labels.get("lblSignIn"));
            navHeaderImage.setImageResource(R.drawable.user_pic);
            System.out.println("Data not saved :" + task.getException());
        }
    }

    /**
     * Runs from the sign-out confirmation and needs a connection. It signs out of FirebaseAuth,
     * resets the header and logout item, clears ActionBarHomeActivity.isActive and removes every
     * locally stored package. It then opens a home screen unless one is already in the foreground.
     * The intent goes into intents[0], the one-slot array created by the logout case.
     */
    private void signOut(Intent[] intents, DialogInterface dialog, int which) {
        if (ViewUtils.isNetworkAvailable(ActionBarWithNavigationActivity.this)) {
            FirebaseAuth.getInstance().signOut();
            // currentUser is the value cached at setup or sign-in, so the label resets only if a
            // user was known to this activity.
            if (currentUser != null) {
                navHeaderName.setText(labels.get("lblSignIn"));
                navHeaderName.setClickable(true);
                navHeaderName.setEnabled(true);
            }
            navHeaderImage.setImageResource(R.drawable.user_pic);
            navMenu.findItem(R.id.logout).setVisible(false);
            ActionBarHomeActivity.isActive = false;
            prefsEditor.putString("user_id_for_contribute", "abcd").apply();
            DailyWordHelper.init(ActionBarWithNavigationActivity.this);
            // Each package found under this database name is removed one by one, with the helper
            // set up again before each removal.
            ArrayList<DbPackage> packages = DailyWordHelper.getPackages(
                    "pkg_iLP_ldprodlangpkg");
            if (packages.size() > 0) {
                for (int j = 0; j < packages.size(); j++) {
                    DailyWordHelper.init(ActionBarWithNavigationActivity.this);
                    DailyWordHelper.removePackage(packages.get(j).id);
                }
            }
            dialog.dismiss();

            // The app navigates home only when neither home screen is in the foreground. A stored
            // screenWidth of 600 or more picks the tabbed layout; for example, 720 opens
            // HomeTabActivity and 400 opens HomePhoneActivity.
            if (!HomePhoneActivity.isForeground && !HomeTabActivity.isForeground) {
                if (prefs.getInt("screenWidth", 0) >= 600) {
                    intents[0] = new Intent(ActionBarWithNavigationActivity.this,
                            HomeTabActivity.class);
                } else {
                    intents[0] = new Intent(ActionBarWithNavigationActivity.this,
                            HomePhoneActivity.class);
                }
                intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intents[0]);
            }
        } else {
            ViewUtils.showToast(getApplicationContext(), labels.get("msgInternetErrorAlert"), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Closes the dialog on Cancel; the which argument only fits the button-listener signature.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    /**
     * The home button toggles the drawer only while drawerEnabled and the toggle's
     * mDrawerIndicatorEnabled flag are both set. Every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerEnabled) {
            // Home button toggles the drawer when the indicator is enabled
            if (item != null && item.getItemId() == android.R.id.home && drawerToggle.mDrawerIndicatorEnabled) {
                // Handling the event here returns true, so the superclass never sees the home
                // press while the drawer indicator is active.
                drawerToggle.toggle();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Brings the toggle indicator in line with the drawer state: position 1 when the drawer is
     * open, 0 otherwise. The content description is chosen from the same test.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // drawerToggle is set only by initNavigation, so a subclass that leaves drawerEnabled true
        // must have run it by this point.
        if (drawerEnabled) {
            // Sync the drawer indicator with the current drawer state
            ActionBarDrawerToggle toggle = drawerToggle;
            toggle.setPosition(toggle.mDrawerLayout.isDrawerOpen(Gravity.START) ? 1.0F : 0.0F);
            if (toggle.mDrawerIndicatorEnabled) {
                DrawerArrowDrawable arrowDrawable = toggle.mSlider;
                // For example, an open drawer picks the close description, so accessibility
                // services announce the action the next tap will do.
                int contentDescription = toggle.mDrawerLayout.isDrawerOpen(Gravity.START)
                        ? toggle.mCloseDrawerContentDescRes : toggle.mOpenDrawerContentDescRes;
                // Setting the flag after the first warning means it is logged only once.
                if (!toggle.mWarnedForDisplayHomeAsUp && !toggle.mActivityImpl.isNavigationVisible()) {
                    Log.w("ActionBarDrawerToggle",
                            "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
                    toggle.mWarnedForDisplayHomeAsUp = true;
                }
                // Puts the arrow drawable and the chosen description on the action bar's up
                // button, which is the indicator onOptionsItemSelected responds to.
                toggle.mActivityImpl.setActionBarUpIndicator(arrowDrawable, contentDescription);
            }
        }
    }

    /**
     * Search visibility follows the inverse of the drawer's open state. Search and language_selection are
     * skipped in the loop so hideMenuItems never overrides them.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (showSearch)
            menu.findItem(R.id.action_search).setVisible(!drawerLayout.isDrawerOpen(Gravity.START));

        // For example, with hideMenuItems true and a menu of search, language_selection and two
        // other items, only the two others are hidden.
        boolean isMenuVisibile = !hideMenuItems;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i) != menu.findItem(R.id.action_search)
                    && menu.getItem(i) != menu.findItem(R.id.language_selection))
                menu.getItem(i).setVisible(isMenuVisibile);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Activities go into launchIntent and are started once at the end when launchIntent is not
     * null. Cases that start their own screen, or only show a toast, leave launchIntent null.
     * Returning false leaves the item unchecked in the NavigationView.
     */
    private boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Stays null for contribute, more apps, get in touch, rate, logout, the featured entries
        // and any case whose checks fail. Those start their own screens or show a message instead.
        Intent launchIntent = null;
        switch (id) {
            case R.id.switch_lingo:
                lastSelectedId = R.id.switch_lingo;
                AnalyticsTracker.init(this);
                AnalyticsTracker.logEvent("Footer SwitchLingo button clicked");
                launchIntent = new Intent(ActionBarWithNavigationActivity.this,
                        ChooseBaseLanguageActivity.class);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case R.id.category:
                lastSelectedId = R.id.category;
                AnalyticsTracker.init(this);
                AnalyticsTracker.logEvent("Footer QuickList clicked");

                // A stored screenWidth of 600 or more opens HomeTabActivity; with none stored the
                // default 0 opens HomePhoneActivity. CLEAR_TOP together with SINGLE_TOP reuses a
                // running home screen instead of stacking a new one.
                if (prefs.getInt("screenWidth", 0) >= 600) {
                    launchIntent = new Intent(ActionBarWithNavigationActivity.this,
                            HomeTabActivity.class);
                } else {
                    launchIntent = new Intent(ActionBarWithNavigationActivity.this,
                            HomePhoneActivity.class);
                }
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case R.id.quick_list:
                lastSelectedId = R.id.quick_list;
                AnalyticsTracker.init(this);
                AnalyticsTracker.logEvent("Footer QuickList clicked");
                GameUtils.init(this);
                // The quick list opens when it has entries, or else when the word database named
                // by "dbName" has words. With neither, nothing opens.
                if (GameUtils.getQuickList().size() > 0) {
                    launchIntent = new Intent(ActionBarWithNavigationActivity.this,
                            StaplesActivity.class);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else {
                    DailyWordHelper.init(this);
                    if (DailyWordHelper.getWords(prefs.getString("dbName", "pkg_iLP_ldprodlangpkg")).size() > 0) {
                        launchIntent = new Intent(ActionBarWithNavigationActivity.this,
                                StaplesActivity.class);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                }
                break;
            case R.id.potpourri:
                lastSelectedId = R.id.potpourri;
                AnalyticsTracker.init(this);
                AnalyticsTracker.logEvent("Footer Potpurri button clicked");

                launchIntent = new Intent(ActionBarWithNavigationActivity.this,
                        PotpurriActivity.class);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case R.id.game:
                lastSelectedId = R.id.game;
                AnalyticsTracker.init(this);
                AnalyticsTracker.logEvent("Footer Game button clicked");

                launchIntent = new Intent(ActionBarWithNavigationActivity.this,
                        GameActivity.class);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case R.id.edubank:
                lastSelectedId = R.id.edubank;
                AnalyticsTracker.init(this);
                AnalyticsTracker.logEvent("Footer favorite button clicked");

                DailyWordHelper.init(ActionBarWithNavigationActivity.this);
                ArrayList<DbPackage> packages = DailyWordHelper.getPackages(
                        "pkg_iLP_ldprodlangpkg");

                // No local packages and no user shows the empty-favourites toast. A signed-in user
                // with no packages starts a favourite sync. Any stored package opens
                // FavouriteActivity straight away.
                if (packages.size() == 0 && FirebaseAuth.getInstance().getCurrentUser() == null) {
                    ViewUtils.showToast(this, labels.get("msgFavoriteEmptyAlert"
                    ), Toast.LENGTH_LONG);

                } else if (packages.size() == 0 && FirebaseAuth.getInstance().getCurrentUser() != null) {

                    prefsEditor.putBoolean("EDUBANK_SYNC_AT_TIME_OF_LOGIN", false).apply();
                    if (prefs.getBoolean("EDUBANK_SYNC_AT_TIME_OF_LOGIN", false)) {

                    } else {

                        // The sync runs in the background, and the packages list checked below is
                        // the one read before it started.
                        FavouriteSyncTask favouriteSyncTask = new FavouriteSyncTask(this);
                        favouriteSyncTask.execute();

                        if (packages.size() != 0) {
                            launchIntent = new Intent(ActionBarWithNavigationActivity.this,
                                    FavouriteActivity.class);
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        } else {
                            ViewUtils.showToast(this, labels.get("msgFavoriteEmptyAlert"
                            ), Toast.LENGTH_LONG);
                        }
                    }
                } else {
                    launchIntent = new Intent(ActionBarWithNavigationActivity.this,
                            FavouriteActivity.class);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                break;
            case R.id.setting:
                lastSelectedId = R.id.setting;
                AnalyticsTracker.init(this);
                AnalyticsTracker.logEvent("Footer setting button clicked");

                launchIntent = new Intent(ActionBarWithNavigationActivity.this,
                        SettingsActivity.class);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case R.id.contribute:
                lastSelectedId = R.id.contribute;
                AnalyticsTracker.init(this);
                AnalyticsTracker.logEvent("Footer contribute button clicked");

                Intent contributeIntent = new Intent(ActionBarWithNavigationActivity.this, ContributeDialog.class);
                contributeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Started for request 815, so the result goes to onActivityResult, which counts
                // contributions toward the rate prompt.
                startActivityForResult(contributeIntent, 815);
                break;
            case R.id.more_app:
                lastSelectedId = R.id.more_app;
                AnalyticsTracker.init(this);
                AnalyticsTracker.logEvent("Footer more_app button clicked");

                if (ViewUtils.isNetworkAvailable(this)) {
                    // Opens the developer's store page in a Custom Tab styled with the action bar
                    // colors and with a share menu item.
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(this, R.color.bg_action_bar))
                            .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.title_color))
                            .addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(this,
                            Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                } else {
                    Toast toast = Toast.makeText(
                            getApplicationContext(),
                            labels.get("msgInternetErrorAlert"),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                break;
            case R.id.bepro:
                lastSelectedId = R.id.bepro;
                AnalyticsTracker.init(this);
                AnalyticsTracker.logEvent("Footer bepro button clicked");
                // Sets upgradeScreenOpened before NewUpgradeActivity starts, and tells that screen
                // it was opened from "Settings".
                upgradeScreenOpened = true;
                launchIntent = new Intent(ActionBarWithNavigationActivity.this,
                        NewUpgradeActivity.class);
                launchIntent.putExtra("fromPage", "Settings");
                break;
            case R.id.get_in_touch:
                // Shows the social bottom sheet without setting lastSelectedId and without needing
                // a connection.
                SocialBottomSheet socialPageSheet = new SocialBottomSheet();
                socialPageSheet.show(getSupportFragmentManager(), "bottom sheet");
                AnalyticsTracker.init(this);
                AnalyticsTracker.logEvent("Footer FeedBack button clicked");
                break;
            case R.id.rate:
                lastSelectedId = R.id.rate;

                if (ViewUtils.isNetworkAvailable(getApplicationContext())) {
                    // Starts the store intent right away with SINGLE_TOP and logs the rate event
                    // only after the launch call returns.
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google" +
                            ".com/store/apps/details?id=" + "com.example.speakgerman"));
                    rateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(rateIntent);
                    AnalyticsTracker.init(this);
                    AnalyticsTracker.logEvent("Rate this app Button Clicked.");
                } else {
                    Toast toast = Toast.makeText(
                            getApplicationContext(), labels.get
                            ("msgInternetErrorAlert"),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                break;
            case R.id.share:
                lastSelectedId = R.id.share;
                AnalyticsTracker.init(this);
                AnalyticsTracker.logEvent("Footer share button clicked");

                if (ViewUtils.isNetworkAvailable(this)) {
                    launchIntent = new Intent(Intent.ACTION_SEND);
                    launchIntent.setType("text/plain");
                    launchIntent.putExtra(Intent.EXTRA_SUBJECT, "Speak " +
                            "" + "" + "German" + " not only helped me in learning a new language but opened new doors for communication too! ");
                    launchIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.example.speakgerman");
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Wrapping the share intent in a chooser lets the user pick the target app;
                    // the chooser becomes the launchIntent started at the end.
                    launchIntent = Intent.createChooser(launchIntent,
                            labels.get("lblSharingTitle"));
                } else {
                    Toast toast = Toast.makeText(
                            getApplicationContext(),
                            labels.get("msgInternetErrorAlert"),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                break;
            case R.id.send_feedback:
                lastSelectedId = R.id.send_feedback;
                AnalyticsTracker.init(this);
                AnalyticsTracker.logEvent("Footer send feedback button clicked");
                if (ViewUtils.isNetworkAvailable(getApplicationContext())) {
                    launchIntent = new Intent(Intent.ACTION_SEND);
                    launchIntent.putExtra(Intent.EXTRA_EMAIL,
                            new String[]{"app.support@appmaker.example"});
                    launchIntent.putExtra(Intent.EXTRA_SUBJECT, "Speak " + "German");
                    // The "message/rfc822" type narrows the chooser to email apps.
                    launchIntent.setType("message/rfc822");
                    launchIntent = Intent.createChooser(launchIntent, "Send Email");
                } else {
                    Toast toast = Toast.makeText(
                            getApplicationContext(),
                            labels.get("msgInternetErrorAlert"),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                break;
            case R.id.logout:
                // A one-slot array lets the dialog's positive-button lambda hand signOut a place
                // to store the home intent it creates.
                final Intent[] signOutIntents = new Intent[1];

                new AlertDialog.Builder(ActionBarWithNavigationActivity.this)
                        .setTitle(labels.get("lblSureToSignOut"))
                        .setMessage(labels.get("lblMsgSignOut"))
                        .setNegativeButton(labels.get("lblCancelAlert"), (dialog, which) -> dismissDialog(dialog, which))
                        .setPositiveButton(labels.get("lblSignOut"), (dialog, which) -> {
                            signOut(signOutIntents, dialog, which);
                        }).show();
                break;
            // The featured cases map more_app1 to more_app5 onto featuredApps entries 0 to 4. A
            // case does nothing when the list has too few entries, and launch errors are caught
            // and printed.
            case R.id.more_app1:
                if (ViewUtils.isNetworkAvailable(this)) {
                    try {
                        if (featuredApps != null && featuredApps.size() > 0) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(featuredApps.get(0).storeUrl));
                            startActivity(intent);
                            AnalyticsTracker.init(this);
                            AnalyticsTracker.logEvent("Featured clicked", featuredApps.get(0).name);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast toast = Toast.makeText(
                            getApplicationContext(),
                            labels.get("msgInternetErrorAlert"),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                break;
            case R.id.more_app2:
                if (ViewUtils.isNetworkAvailable(this)) {
                    try {
                        if (featuredApps != null && featuredApps.size() >= 2) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(featuredApps.get(1).storeUrl));
                            startActivity(intent);
                            AnalyticsTracker.init(this);
                            AnalyticsTracker.logEvent("Featured clicked", featuredApps.get(1).name);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast toast = Toast.makeText(
                            getApplicationContext(),
                            labels.get("msgInternetErrorAlert"),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                break;
            case R.id.more_app3:
                if (ViewUtils.isNetworkAvailable(this)) {
                    try {
                        if (featuredApps != null && featuredApps.size() >= 3) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(featuredApps.get(2).storeUrl));
                            startActivity(intent);
                            AnalyticsTracker.init(this);
                            AnalyticsTracker.logEvent("Featured clicked", featuredApps.get(2).name);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast toast = Toast.makeText(
                            getApplicationContext(),
                            labels.get("msgInternetErrorAlert"),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                break;
            case R.id.more_app4:
                if (ViewUtils.isNetworkAvailable(this)) {
                    try {
                        if (featuredApps != null && featuredApps.size() >= 4) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(featuredApps.get(3).storeUrl));
                            startActivity(intent);
                            AnalyticsTracker.init(this);
                            AnalyticsTracker.logEvent("Featured clicked", featuredApps.get(3).name);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast toast = Toast.makeText(
                            getApplicationContext(),
                            labels.get("msgInternetErrorAlert"),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                break;
            case R.id.more_app5:
                if (ViewUtils.isNetworkAvailable(this)) {
                    try {
                        if (featuredApps != null && featuredApps.size() >= 5) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(featuredApps.get(4).storeUrl));
                            startActivity(intent);
                            AnalyticsTracker.init(this);
                            AnalyticsTracker.logEvent("Featured clicked", featuredApps.get(4).name);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast toast = Toast.makeText(
                            getApplicationContext(),
                            labels.get("msgInternetErrorAlert"),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                break;
        }
        // Only the cases that filled launchIntent get here with an activity to start; all other
        // cases have finished their work already.
        if (launchIntent != null) startActivity(launchIntent);

        // Closes the drawer after every selection, including those that only showed a toast.
        drawerLayout.closeDrawers();
        // Returning false means the NavigationView does not mark the tapped item as checked.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fills the five featured menu slots from items in order. It hides all slots, then for each
     * item with a slot it sets the title, starts a Picasso icon load when the icon URL is not
     * blank, and makes the slot visible. Any exception during setup is caught and printed, which
     * can leave later slots hidden.
     */
    void updateFeaturedApps(ArrayList<Flyer> items) {

        // Fetches the menu from this activity's own NavigationView again, so it works even when
        // called before initNavigation has set navMenu.
        navView = findViewById(R.id.nav_view);
        navMenu = navView.getMenu();
        try {
            featuredMenuItems = new ArrayList<>();
            featuredIconTargets = new ArrayList<>();

            featuredMenuItems.add(navMenu.findItem(R.id.more_app1));

            featuredMenuItems.add(navMenu.findItem(R.id.more_app2));
            featuredMenuItems.add(navMenu.findItem(R.id.more_app3));

            featuredMenuItems.add(navMenu.findItem(R.id.more_app4));

            featuredMenuItems.add(navMenu.findItem(R.id.more_app5));
            // Hiding every slot first means slots with no matching item stay hidden.
            for (int i = 0; i < featuredMenuItems.size(); i++) {
                if (featuredMenuItems.get(i) != null) {
                    featuredMenuItems.get(i).setVisible(false);
                }
            }

            if (items != null) {
                // For example, three items fill more_app1 to more_app3, and more_app4 and
                // more_app5 stay hidden; more than five items are cut off at five.
                for (int i = 0; i < featuredMenuItems.size() && i < items.size(); i++) {
                    final int finalI = i;
                    if (featuredMenuItems.get(finalI) != null) {
                        featuredMenuItems.get(finalI).setTitle(items.get(finalI).name);
                        String imageUrl = items.get(finalI).iconUrl;
                        // A blank or null icon URL skips the load, and the slot is shown with its
                        // title and its existing icon.
                        if (imageUrl != null && !imageUrl.trim().equalsIgnoreCase("")) {

                            // Load the icon into the menu item through a Picasso target
                            RequestCreator requestCreator = Picasso.get().load(imageUrl);
                            // Follows the same order as RequestCreator.error: an error drawable
                            // already set throws, then the more_apps resource is recorded as the
                            // error image.
                            if (requestCreator.errorDrawable != null) {
                                throw new IllegalStateException("Error image already set.");
                            }
                            requestCreator.errorResId = R.drawable.more_apps;
                            // Both callbacks set the icon of the slot captured by finalI. A failed
                            // load uses the more_apps drawable, and a loaded bitmap is wrapped in
                            // a BitmapDrawable built from this activity's resources.
                            Target target = new Target() {
                                @Override
                                public void onBitmapFailed() {
                                    featuredMenuItems.get(finalI).setIcon(R.drawable.more_apps);

                                }

                                @Override
                                public void onBitmapLoaded(Bitmap bitmap) {
                                    featuredMenuItems.get(finalI).setIcon(new BitmapDrawable(getResources(), bitmap));
                                }
                            };
                            // Adding the target here keeps it reachable for as long as this
                            // activity holds the list, so its callback can still arrive.
                            featuredIconTargets.add(target);
                            // The start time is taken before the request is built and goes to
                            // createRequest.
                            long nanos = System.nanoTime();
                            // Throws unless called on the main thread, so updateFeaturedApps must
                            // run there; the catch below would swallow the error and leave slots
                            // hidden.
                            Utils.checkMain();

                            // A deferred (fit) request cannot load into a Target, so this throws,
                            // just as Picasso's into(Target) does.
                            if (requestCreator.deferred) {
                                throw new IllegalStateException("Fit cannot be used with a Target.");
                            }
                            // A request with no image source cancels any earlier request for this
                            // target. The placeholder drawable is built but given to no one.
                            if (!requestCreator.data.hasImage()) {
                                requestCreator.picasso.cancelRequest(target);
                                if (requestCreator.setPlaceholder)
                                    requestCreator.getPlaceholderDrawable();
                            } else {
                                Request request = requestCreator.createRequest(nanos);
                                String key = Utils.createKey(request);
                                Bitmap bm;
                                // When the memory policy allows it and the key is already cached,
                                // the bitmap goes to the target at once on this thread, so the
                                // icon is set before the slot is made visible.
                                if (MemoryPolicy.shouldReadFromMemoryCache(
                                        requestCreator.memoryPolicy)
                                        && (bm = requestCreator.picasso.quickMemoryCacheCheck(key))
                                        != null) {
                                    requestCreator.picasso.cancelRequest(target);
                                    target.onBitmapLoaded(bm);
                                } else {
                                    if (requestCreator.setPlaceholder) {
                                        requestCreator.getPlaceholderDrawable();
                                    }

                                    // On a cache miss, a TargetAction carrying the target,
                                    // policies, error resource, key and tag is queued, and
                                    // onBitmapLoaded or onBitmapFailed runs later.
                                    TargetAction action = new TargetAction(requestCreator.picasso,
                                            target, request, requestCreator.memoryPolicy,
                                            requestCreator.networkPolicy,
                                            requestCreator.errorDrawable, key, requestCreator.tag,
                                            requestCreator.errorResId);
                                    requestCreator.picasso.enqueueAndSubmit(action);
                                }
                            }
                        }
                        // The slot is shown as soon as the load starts, so a slow icon appears
                        // after its title.
                        featuredMenuItems.get(finalI).setVisible(true);
                    }
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
