/*
 * Keeps a CallHelper running for the service's lifetime: onCreate builds and starts it, onDestroy
 * stops it first. onBind returns null, so the service can only be started, not bound.
 */
package com.tc.Turecontact;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CallDetectService extends Service {
    CallHelper callHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        callHelper = new CallHelper(this);
        callHelper.start();
    }

    @Override
    public void onDestroy() {
        callHelper.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
