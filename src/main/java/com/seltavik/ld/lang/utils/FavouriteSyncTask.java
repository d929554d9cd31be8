package com.seltavik.ld.lang.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.s;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.ag;
import com.google.firebase.firestore.l;
import com.seltavik.ld.lang.model.DbPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Syncs the signed-in user's favourites both ways with the cloud store, where each favourite is
 * one document under user_detail/{uid}/app_collection/109/favourites: the stored ones missing on
 * the device are saved locally, then every local one is written to the store. It records whether
 * the sync ran. While signed in, each favourite marked or unmarked later goes to the store (store).
 */
public class FavouriteSyncTask extends AsyncTask<Void, Void, Boolean> {
    private final Activity activity;

    public FavouriteSyncTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        s user = FirebaseAuth.getInstance().c;
        if (user == null) return false;
        l db = l.a();
        CollectionReference stored = favourites(user);
        DailyWordHelper.init(activity);
        HashSet<String> local = new HashSet<>();
        for (DbPackage favourite : DailyWordHelper.getPackages("pkg_iLP_ldprodlangpkg")) {
            local.add(favourite.dbName + "/" + favourite.wordId);
        }
        List<Map<String, Object>> documents = stored.b().d();
        for (Map<String, Object> document : documents) {
            Object dbName = document.get("dbName");
            Object wordId = document.get("wordId");
            if ("pkg_iLP_ldprodlangpkg".equals(dbName) && wordId instanceof Number
                    && local.add(dbName + "/" + wordId)) {
                DailyWordHelper.insertPackage((String) dbName, ((Number) wordId).intValue());
            }
        }
        ArrayList<DbPackage> favourites = DailyWordHelper.getPackages("pkg_iLP_ldprodlangpkg");
        ag batch = db.b();
        for (DbPackage favourite : favourites) {
            batch.a(stored.a(String.valueOf(favourite.wordId)), document(favourite.dbName, favourite.wordId));
        }
        return batch.a().b();
    }

    /** The user's stored favourites: one document per word id. */
    private static CollectionReference favourites(s user) {
        return l.a().a("user_detail").a(user.a()).a("app_collection").a("109").a("favourites");
    }

    private static Map<String, Object> document(String dbName, int wordId) {
        Map<String, Object> data = new HashMap<>();
        data.put("dbName", dbName);
        data.put("wordId", wordId);
        return data;
    }

    /** While a user is signed in, writes a marked favourite into the user's store or deletes an unmarked one. */
    public static void store(String dbName, int wordId, boolean marked) {
        s user = FirebaseAuth.getInstance().c;
        if (user == null) return;
        DocumentReference stored = favourites(user).a(String.valueOf(wordId));
        if (marked) {
            l.a().b().a(stored, document(dbName, wordId)).a();
        } else {
            stored.b();
        }
    }

    @Override
    protected void onPostExecute(Boolean synced) {
        activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE)
                .edit().putBoolean("EDUBANK_SYNC_AT_TIME_OF_LOGIN", synced).apply();
    }
}
