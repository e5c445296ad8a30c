// Stand-in for the expansion-file checker library (com.stn.apkx), which no registry serves.
package com.stn.apkx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

/**
 * Checks that every expansion file is in the OBB folder with its size. When all are there it
 * hands on through checkValidity, alreadyDownloaded, markValidityOK and onCheckSuccess(true);
 * otherwise it starts the download service and reports its failure through onCheckSuccess(false).
 */
public abstract class CheckerActivity extends Activity {

    public static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        public XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    protected abstract XAPKFile[] getXAPKs();

    protected abstract Class getActivityClass();

    protected abstract Class getDownloadServiceClass();

    protected abstract void onCheckSuccess(boolean bIsSuccess);

    protected abstract boolean checkValidity();

    protected abstract void markValidityOK();

    protected abstract void alreadyDownloaded();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (XAPKFile xf : getXAPKs()) {
            File file = new File(getObbDir(), (xf.mIsMain ? "main." : "patch.") + xf.mFileVersion + "." + getPackageName() + ".obb");
            if (file.length() != xf.mFileSize) {
                Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        onCheckSuccess(msg.what == DownloadService.STATUS_COMPLETED);
                    }
                });
                startService(new Intent(this, getDownloadServiceClass()).putExtra(DownloadService.EXTRA_MESSENGER, client));
                return;
            }
        }
        if (checkValidity()) {
            alreadyDownloaded();
        } else {
            markValidityOK();
            onCheckSuccess(true);
        }
    }
}
