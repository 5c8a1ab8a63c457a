/*
 * A Service without binding support: onBind returns null, so it can be started but not bound.
 */
package com.valtefen.kisaan.net.myservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SystemService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
