package com.seltavik.ld.lang.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Not built yet: the package download service, registered so that its callers run. */
public class DownloadPackageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
