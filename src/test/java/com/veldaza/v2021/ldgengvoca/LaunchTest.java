/*
 * Drives the launch chain in Robolectric. The expansion-file checker either hands on to the splash
 * screen or starts the download service. The retry alarm receiver restarts that service. The
 * splash screen waits two seconds, then opens the main screen or asks for the storage permission.
 * The helpers start, nextStarted, app and others come from TestSupport, and each test reads the
 * next started activity or service from the shadows rather than running it.
 */
package com.veldaza.v2021.ldgengvoca;

import static com.veldaza.v2021.ldgengvoca.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.stn.apkx.R;
import com.veldaza.v2021.module.apkx.APKXCheckerActivity;
import com.veldaza.v2021.module.apkx.APKXDownloadAlarmReceiver;
import com.veldaza.v2021.module.apkx.APKXDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void expansionFileOfTheRightSizeOpensTheSplashThenCountsAsChecked() throws Exception {
        // Adds an external storage directory before the OBB path is taken from the application.
        // The name main.11.<package>.obb carries version 11, the same number as the
        // APKX_VALIDITY_11 key checked below.
        ShadowEnvironment.addExternalDir("sdcard");
        File obb = new File(app().getObbDir(), "main.11." + app().getPackageName() + ".obb");
        obb.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
            // Only the length is set and no content is written, so this test expects the size
            // alone to satisfy the checker.
            file.setLength(APKXCheckerActivity.MAIN_APKX_FILESIZE);
        }

        APKXCheckerActivity checker = start(APKXCheckerActivity.class, null);
        assertEquals(SplashActivity.class.getName(), nextStarted(checker).getComponent().getClassName());
        assertTrue(checker.isFinishing());
        // The check result is kept in the checker's private preferences under the key carrying
        // version 11.
        assertTrue(app().getSharedPreferences(APKXCheckerActivity.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean("APKX_VALIDITY_11", false));

        // Once checked, the next start hands on through alreadyDownloaded.
        checker = start(APKXCheckerActivity.class, null);
        assertEquals(SplashActivity.class.getName(), nextStarted(checker).getComponent().getClassName());
        assertTrue(checker.isFinishing());
    }

    @Test
    public void missingExpansionFileStartsTheDownloadWhichTheLicenceServerRefuses() {
        // No OBB file is created here, so the checker starts the download service instead of an
        // activity.
        APKXCheckerActivity checker = start(APKXCheckerActivity.class, null);
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(APKXDownloadService.class.getName(), service.getComponent().getClassName());

        // The service is built by hand from the captured intent because Robolectric only records
        // started services. startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(APKXDownloadService.class, service).create().startCommand(0, 1);
        // Idling the main looper runs the work queued on it, after which the failure toast can be
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(app().getString(R.string.state_failed_short), ShadowToast.getTextOfLatestToast());
        // On failure the checker stays open and starts nothing.
        assertFalse(checker.isFinishing());
        assertNull(nextStarted(checker));
        // Without a licence the download is not retried.
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void retryAlarmStartsTheDownloadService() {
        // The receiver is called directly with an empty intent, so no alarm has to fire for it to
        // start the download service.
        new APKXDownloadAlarmReceiver().onReceive(app(), new Intent());
        assertEquals(APKXDownloadService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void splashOpensTheMainScreenAfterTwoSecondsWithThePermission() {
        // With the permission granted beforehand, the splash does not request it.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = start(SplashActivity.class, null);
        // Splitting the two seconds into 1900 ms plus 100 ms pins the delay: nothing has started
        // at 1.9 s, and the main screen starts at 2.0 s.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(nextStarted(splash));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashAsksForThePermissionAndClosesOnRefusalOrOpensMainOnGrant() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        SplashActivity splash = start(SplashActivity.class, null);
        // Without the permission, the splash requests it once the delay ends. Robolectric records
        // the request as an activity start with ACTION_REQUEST_PERMISSIONS, which nextStarted
        // consumes.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertArrayEquals(permissions, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(splash).getAction());

        // The result is delivered by hand with request code 0. A denial shows a toast, finishes
        // the splash and starts nothing.
        splash.onRequestPermissionsResult(0, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("권한 허용을 하지 않을 경우"));
        assertTrue(splash.isFinishing());
        assertNull(nextStarted(splash));

        splash = start(SplashActivity.class, null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // This drops the recorded permission-request intent so that the next intent read is the
        // main screen.
        nextStarted(splash);
        // The permission is granted in the shadow application as well as reported in the result
        // array.
        shadowOf(app()).grantPermissions(permissions);
        splash.onRequestPermissionsResult(0, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
