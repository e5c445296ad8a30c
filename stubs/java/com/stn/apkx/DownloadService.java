// Stand-in for the expansion-file checker library (com.stn.apkx), which no registry serves.
package com.stn.apkx;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Downloads the expansion files once Google Play's licence server allows it. A retry alarm is set
 * first; a refused licence cancels it, reports the failure to the checker and stops.
 */
public abstract class DownloadService extends Service {
    public static final String EXTRA_MESSENGER = "com.stn.apkx.MESSENGER";
    public static final int STATUS_COMPLETED = 1;
    public static final int STATUS_FAILED = 2;
    private static final long RETRY_DELAY_MS = 60 * 1000L;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent alarmIntent = new Intent().setClassName(this,
                getClass().getPackage().getName() + "." + getAlarmReceiverClassName());
        PendingIntent retry = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RETRY_DELAY_MS, retry);

        if (!LicenseServer.allowsDownload(this, getPublicKey(), getSALT())) {
            alarmManager.cancel(retry);
            Messenger client = intent == null ? null : (Messenger) intent.getParcelableExtra(EXTRA_MESSENGER);
            if (client != null) {
                try {
                    client.send(Message.obtain(null, STATUS_FAILED));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
