// Stand-in for the expansion-file checker library (com.stn.apkx), which no registry serves.
package com.stn.apkx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The download retry alarm: starts the download service again. */
public abstract class DownloadAlarmReceiver extends BroadcastReceiver {

    public abstract Class getDownloadServiceClass();

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, getDownloadServiceClass()));
    }
}
