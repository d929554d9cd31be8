/*
 * Runs pack downloads off the main thread. onStartCommand raises the running flag and tells the
 * package screen. A worker thread then calls download, which fetches each selected catalogue pack
 * into one cache file and unpacks it with unzip. The outcome is posted back to the main thread,
 * which lowers the flag, shows an error on failure, refreshes the package screen and stops the
 * service for that start.
 */
package com.seltavik.ld.lang.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.model.PackItem;
import com.seltavik.ld.lang.utils.DailyWordHelper;
import com.seltavik.ld.lang.utils.PackageClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads packs from the package server and unpacks them under the preference extractionPath:
 * with isImage, the catalogue's image packs; else the packs named in packNames. Each unpacked pack
 * is recorded as installed; the package screen's listener hears when a download starts and ends.
 */
public class DownloadPackageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean isImage = intent.getBooleanExtra("isImage", false);
        ArrayList<String> packNames = intent.getStringArrayListExtra("packNames");
        // The flag goes up before the thread starts, so the download counts as running from the
        // moment the command arrives.
        setRunning(isImage, true);
        if (MorePackagesActivity.listener != null) MorePackagesActivity.listener.onDownloadStateChanged(true);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean done = download(isImage, packNames);
            // Flags, messages and the screen's listener are handled back on the main thread, never
            // on the worker.
            main.post(() -> {
                setRunning(isImage, false);
                if (!done) {
                    ViewUtils.showMessage(this, ActionBarHomeActivity.getLabels().get("msgError"), 1);
                }
                if (MorePackagesActivity.listener != null) {
                    MorePackagesActivity.listener.onDownloadStateChanged(false);
                    MorePackagesActivity.listener.refreshContent();
                }
                // stopSelf with the start id stops the service only if no later start has arrived,
                // so a download queued meanwhile keeps it alive.
                stopSelf(startId);
            });
        }).start();
        // If the process is killed, the system does not restart the service to resume the
        // download.
        return START_NOT_STICKY;
    }

    private static void setRunning(boolean isImage, boolean running) {
        // Image downloads and pack-name downloads keep separate flags.
        if (isImage) {
            ViewUtils.downloadRunning = running;
        } else {
            ViewUtils.secondaryDownloadRunning = running;
        }
    }

    /** Downloads and unpacks each pack; a pack is marked installed only once it is unpacked whole. */
    boolean download(boolean isImage, ArrayList<String> packNames) {
        SharedPreferences prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        File zip = new File(getCacheDir(), "pack.zip");
        try {
            DailyWordHelper.init(this);
            for (PackItem pack : PackageClient.getCatalogue(this)) {
                // Without isImage, a null packNames skips every pack, so nothing is fetched and
                // the call still returns true.
                if (isImage ? !pack.kind.equals("images") : packNames == null || !packNames.contains(pack.name)) {
                    continue;
                }
                // The same cache file is overwritten for each pack, and its stream is closed
                // before unzip reads it.
                try (OutputStream out = new FileOutputStream(zip)) {
                    PackageClient.download(this, pack.name, out);
                }
                unzip(zip, new File(prefs.getString("extractionPath", getFilesDir().getAbsolutePath() + "/")));
                DailyWordHelper.markPackInstalled(pack);
                SplashActivity.downloadList.remove(pack.name);
                if (pack.kind.equals("images")) {
                    prefs.edit().putBoolean("complete", true).apply();
                }
            }
            return true;
        } catch (IOException e) {
            // An IOException ends the loop: packs unpacked before it stay installed, and the rest
            // are not fetched.
            e.printStackTrace();
            return false;
        } finally {
            // The cache file is removed whether the downloads succeed or fail.
            zip.delete();
        }
    }

    /** Unpacks every entry of the zip under folder; a zip with no entries is a bad download. */
    static void unzip(File zip, File folder) throws IOException {
        int entries = 0;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            // entries counts every entry, directories included.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; entries++) {
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // Copies the entry in 8 KB chunks until read reports its end.
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            }
        }
        if (entries == 0) throw new IOException("No files in " + zip);
    }
}
