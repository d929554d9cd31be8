package com.seltavik.ld.lang.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.s;
import com.google.firebase.firestore.ag;
import com.google.firebase.firestore.l;
import com.seltavik.ld.lang.model.DbPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Copies the signed-in user's local favourites to the cloud store, one document per favourite
 * under user_detail/{uid}/app_collection/109/favourites, and records that the sync ran.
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
        DailyWordHelper.init(activity);
        ArrayList<DbPackage> favourites = DailyWordHelper.getPackages("pkg_iLP_ldprodlangpkg");
        l db = l.a();
        ag batch = db.b();
        for (DbPackage favourite : favourites) {
            Map<String, Object> data = new HashMap<>();
            data.put("dbName", favourite.dbName);
            data.put("wordId", favourite.wordId);
            batch.a(db.a("user_detail").a(user.a()).a("app_collection").a("109")
                    .a("favourites").a(String.valueOf(favourite.wordId)), data);
        }
        return batch.a().b();
    }

    @Override
    protected void onPostExecute(Boolean synced) {
        activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE)
                .edit().putBoolean("EDUBANK_SYNC_AT_TIME_OF_LOGIN", synced).apply();
    }
}
