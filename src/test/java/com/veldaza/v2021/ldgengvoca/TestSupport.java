/*
 * Shared fixtures for the Robolectric tests: starting activities, reaching the latest dialog and
 * its buttons, and letting time pass. putExpansionFile writes a real zip into the OBB folder and
 * hooks ShadowMediaPlayer so each sound played is recorded by entry name in played and each player
 * in players. It clears played, players and controllers, so a test calls it before start(). pass
 * moves both Robolectric's looper clock and the real clock.
 */
package com.veldaza.v2021.ldgengvoca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** What the phone hands the app in tests: the expansion file, played sounds, passing time. */
class TestSupport {
    /** The names of the expansion-file entries played, in order ("raw" for a raw resource). */
    static final List<String> played = new ArrayList<String>();
    /**
     * Filled by the create listener, one shadow per MediaPlayer made after putExpansionFile, in
     * creation order.
     */
    static final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts a main expansion file holding these stored entries where Google Play would. */
    static void putExpansionFile(String... names) throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        // Named main.<version>.<package>.obb with version 11, so only a reader asking for main
        // version 11 finds it.
        File obb = new File(app().getObbDir(), "main.11." + app().getPackageName() + ".obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            for (String name : names) {
                // Each entry holds its own name as bytes. ZipOutputStream rejects a STORED entry
                // whose size and CRC are not set before putNextEntry.
                byte[] data = name.getBytes();
                CRC32 crc = new CRC32();
                crc.update(data);
                ZipEntry entry = new ZipEntry(name);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(data);
            }
        }
        // Each sound plays for 100 ms; a played entry is known by its offset in the file.
        final HashMap<DataSource, String> byOffset = new HashMap<DataSource, String>();
        // Commons-compress gives each entry's data offset, which java.util.zip does not, and that
        // offset is what the media source carries.
        try (ZipFile zip = new ZipFile(obb)) {
            for (ZipArchiveEntry entry : Collections.list(zip.getEntries())) {
                byOffset.put(DataSource.toDataSource("" + entry.getDataOffset()), entry.getName());
            }
        }
        played.clear();
        players.clear();
        controllers.clear();
        // Turns a descriptor source into just its offset, so it equals a byOffset key. An offset
        // not in the map, such as a raw resource, is recorded as raw.
        DataSource.setFileDescriptorTransform((fd, offset) -> "" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(byOffset.containsKey(source) ? byOffset.get(source) : "raw");
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Lets ms pass on the main looper and on the wall clock (the card's timers are real). */
    static void pass(long ms) throws InterruptedException {
        // Steps of 20 ms: pass(50) runs for t = 0, 20 and 40, so 60 ms pass on both clocks.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Runs whatever is due at the final time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are ready on
        // return.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    static Intent nextStarted(Activity activity) {
        // Takes the intent off the started list, so a second call gives the next one, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The button handler posts its listener call and the dismissal to the main looper; idle
        // runs them before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
