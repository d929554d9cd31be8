package com.seltavik.ld.lang.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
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
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) return false;
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference stored = favourites(user);
        DailyWordHelper.init(activity);
        HashSet<String> local = new HashSet<>();
        for (DbPackage favourite : DailyWordHelper.getPackages("pkg_iLP_ldprodlangpkg")) {
            local.add(favourite.dbName + "/" + favourite.wordId);
        }
        List<Map<String, Object>> documents = stored.get().getResult();
        for (Map<String, Object> document : documents) {
            Object dbName = document.get("dbName");
            Object wordId = document.get("wordId");
            if ("pkg_iLP_ldprodlangpkg".equals(dbName) && wordId instanceof Number
                    && local.add(dbName + "/" + wordId)) {
                DailyWordHelper.insertPackage((String) dbName, ((Number) wordId).intValue());
            }
        }
        ArrayList<DbPackage> favourites = DailyWordHelper.getPackages("pkg_iLP_ldprodlangpkg");
        WriteBatch batch = db.batch();
        for (DbPackage favourite : favourites) {
            batch.set(stored.document(String.valueOf(favourite.wordId)), document(favourite.dbName, favourite.wordId));
        }
        return batch.commit().isSuccessful();
    }

    /** The user's stored favourites: one document per word id. */
    private static CollectionReference favourites(FirebaseUser user) {
        return FirebaseFirestore.getInstance().collection("user_detail").document(user.getUid()).collection("app_collection")
                .document("109").collection("favourites");
    }

    private static Map<String, Object> document(String dbName, int wordId) {
        Map<String, Object> data = new HashMap<>();
        data.put("dbName", dbName);
        data.put("wordId", wordId);
        return data;
    }

    /** While a user is signed in, writes a marked favourite into the user's store or deletes an unmarked one. */
    public static void store(String dbName, int wordId, boolean marked) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) return;
        DocumentReference stored = favourites(user).document(String.valueOf(wordId));
        if (marked) {
            FirebaseFirestore.getInstance().batch().set(stored, document(dbName, wordId)).commit();
        } else {
            stored.delete();
        }
    }

    @Override
    protected void onPostExecute(Boolean synced) {
        activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE)
                .edit().putBoolean("EDUBANK_SYNC_AT_TIME_OF_LOGIN", synced).apply();
    }
}
