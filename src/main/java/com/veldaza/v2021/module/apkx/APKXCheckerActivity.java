package com.veldaza.v2021.module.apkx;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.stn.apkx.CheckerActivity;
import com.stn.apkx.R;
import com.veldaza.v2021.ldgengvoca.SplashActivity;

public class APKXCheckerActivity extends CheckerActivity {

    public static final String PREFS_NAME = "apkx.pref";

    /**
     * Together with MAIN_APKX_VERSION, this describes the single main expansion file that getXAPKs
     * reports.
     */
    public static final long MAIN_APKX_FILESIZE = 415968734L;
    public static final int MAIN_APKX_VERSION = 11;

    private static final String SHARED_PREF_KEY_APKX_VALIDITY = "APKX_VALIDITY_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected XAPKFile[] getXAPKs() {
        return new XAPKFile[] {
                new XAPKFile(
                        true, // true signifies a main file
                        MAIN_APKX_VERSION, // the version of the APK that the file was uploaded against
                        MAIN_APKX_FILESIZE // the length of the file in bytes
                )
        };
    }

    @Override
    protected Class getActivityClass() {
        return APKXCheckerActivity.class;
    }

    @Override
    protected Class getDownloadServiceClass() {
        return APKXDownloadService.class;
    }

    @Override
    protected void onCheckSuccess(boolean bIsSuccess) {

        // apks looks good, so pass control to the SplashActivity
        if (bIsSuccess) {
            Intent launchIntent = new Intent(APKXCheckerActivity.this, SplashActivity.class);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(launchIntent);
            // finish() removes the checker, so Back from SplashActivity does not return here.
            finish();
        }
        else {
            // On failure the activity stays open and only shows the message.
            Toast.makeText(this, R.string.state_failed_short, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The key includes the version, e.g. "APKX_VALIDITY_11", so raising MAIN_APKX_VERSION makes an
     * older stored result count as unchecked. A missing key reads as false.
     */
    @Override
    protected boolean checkValidity() {

        // retrieve the boolean saying whether the apkx has been checked
        return getSharedPreferences(PREFS_NAME, 0).getBoolean(
                SHARED_PREF_KEY_APKX_VALIDITY+MAIN_APKX_VERSION, false);
    }

    @Override
    protected void markValidityOK() {

        // mark the boolean saying whether the apkx has been checked
        SharedPreferences.Editor editor =
                getSharedPreferences(PREFS_NAME, 0).edit();
        // This key must stay the same as the one read in checkValidity.
        editor.putBoolean(SHARED_PREF_KEY_APKX_VALIDITY+MAIN_APKX_VERSION, true);
        // commit() writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }

    @Override
    protected void alreadyDownloaded() {

        // This is the same hand-off to SplashActivity as a successful check.
        Intent launchIntent = new Intent(APKXCheckerActivity.this, SplashActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(launchIntent);
        finish();
    }
}
