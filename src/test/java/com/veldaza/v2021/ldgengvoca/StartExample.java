/*
 * Runs the real launch chain once (expansion checker, splash, main screen) after building an OBB
 * that passes the checker, then prints the main screen's texts and list items to standard output.
 * The OBB is a zip of uncompressed entries written twice. The first write goes to memory to learn
 * its size without padding. The second goes to disk with a padding entry that brings it to
 * MAIN_APKX_FILESIZE. Each screen's intent is taken from the previous screen's shadow, so the
 * activities start in launch order.
 */
package com.veldaza.v2021.ldgengvoca;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veldaza.v2021.module.apkx.APKXCheckerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Starts the app from its launcher and prints the main screen. It does the phone's part only:
 * Google Play's expansion file in the OBB folder and the user's grant of the storage permission.
 * Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        // The name is built from MAIN_APKX_VERSION, so it follows that constant.
        File obb = new File(app.getObbDir(), "main." + APKXCheckerActivity.MAIN_APKX_VERSION + "." + app.getPackageName() + ".obb");
        obb.getParentFile().mkdirs();
        // Measure the zip without padding, then pad it to the size the checker expects.
        ByteArrayOutputStream measured = new ByteArrayOutputStream();
        writeExpansionZip(measured, 0);
        try (OutputStream out = new FileOutputStream(obb)) {
            // The measuring run also wrote the padding entry with size 0, so every header is
            // already counted. The padded file therefore comes out at exactly MAIN_APKX_FILESIZE,
            // as long as the padding stays below the size where ZipOutputStream switches to ZIP64
            // records.
            writeExpansionZip(out, APKXCheckerActivity.MAIN_APKX_FILESIZE - measured.size());
        }

        // setup() runs create, start and resume. The checker's splash intent is recorded, not
        // launched.
        Activity checker = Robolectric.buildActivity(APKXCheckerActivity.class).setup().get();
        Intent splashIntent = shadowOf(checker).getNextStartedActivity();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // Advancing two seconds lets the splash delay run out, so the splash requests the
        // permission.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // SplashActivity asks for the permission; the user grants it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The 0 in the result array is PackageManager.PERMISSION_GRANTED.
        splash.onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        print(main.getWindow().getDecorView());
    }

    /** Placeholder sounds for every sample word under the names the screens ask for, then padding. */
    private static void writeExpansionZip(OutputStream out, long padding) throws IOException {
        // Each sound entry is 64 zero bytes.
        byte[] sound = new byte[64];
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // Three edition suffixes (_2017, none and a single space) times three days, three
            // words and three parts give 81 sound entries.
            for (String edition : new String[] {"_2017", "", " "}) {
                for (int day = 1; day <= 3; day++) {
                    for (int seq = 1; seq <= 3; seq++) {
                        for (String part : new String[] {"word", "meaning", "example_en"}) {
                            String name = "mp3/" + day + "_" + seq + "_" + part + edition + ".mp3";
                            putStored(zip, name, sound.length, sound);
                        }
                    }
                }
            }
            // The padding is written from a reused 1 MiB zero buffer in chunks, so no array of the
            // full padding size is allocated.
            putStored(zip, "padding", padding, new byte[1 << 20]);
        }
    }

    /**
     * STORED entries must have size and CRC set before putNextEntry. The CRC is therefore computed
     * over the same zero chunks first, and the data is written afterwards. Size 0 gives an empty
     * entry. Example: size 64 with a 64-byte buffer is one chunk; 2.5 MiB with the 1 MiB buffer is
     * chunks of 1, 1 and 0.5 MiB.
     */
    private static void putStored(ZipOutputStream zip, String name, long size, byte[] zeros) throws IOException {
        CRC32 crc = new CRC32();
        // Math.min keeps each chunk at most the buffer length, so the int cast never truncates.
        for (long left = size; left > 0; left -= zeros.length) crc.update(zeros, 0, (int) Math.min(left, zeros.length));
        ZipEntry entry = new ZipEntry(name);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(size);
        entry.setCrc(crc.getValue());
        zip.putNextEntry(entry);
        for (long left = size; left > 0; left -= zeros.length) zip.write(zeros, 0, (int) Math.min(left, zeros.length));
        zip.closeEntry();
    }

    /**
     * Walks the view tree depth first. It prints each non-empty TextView's text in brackets and
     * each ListView's adapter items indented. A ListView's children are not walked, because its
     * adapter already lists every item, including rows not laid out.
     */
    private static void print(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) System.out.println("  " + list.getAdapter().getItem(i));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
