/*
 * Exercises the MP3 menu for the 2019 edition against an expansion file that holds word, meaning
 * and example sounds for three words on each of days 1 and 2. The tests select days, then play,
 * pause, skip and change which parts play. They read what played from TestSupport's played list
 * after advancing time with pass. A running player posts one notification, and stopping, leaving
 * or a start that finds no file leaves none. Day 3, row 2, has no sounds in the file.
 */
package com.veldaza.v2021.ldgengvoca;

import static com.veldaza.v2021.ldgengvoca.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Mp3MenuActivityTest {
    private Mp3MenuActivity mp3;

    @Before
    public void setUp() throws Exception {
        // Builds names such as mp3/1_2_meaning.mp3 (day, word number, part) with no edition
        // suffix, the form the 2019 edition plays.
        ArrayList<String> names = new ArrayList<String>();
        for (int day = 1; day <= 2; day++) {
            for (int seq = 1; seq <= 3; seq++) {
                for (String part : new String[] {"word", "meaning", "example_en"}) names.add("mp3/" + day + "_" + seq + "_" + part + ".mp3");
            }
        }
        putExpansionFile(names.toArray(new String[0]));
        mp3 = start(Mp3MenuActivity.class, new Intent(app(), Mp3MenuActivity.class).putExtra("DB_TYPE", 2019));
    }

    void tap(int id) {
        mp3.findViewById(id).performClick();
    }

    void tapDay(int position) {
        ((ListView) mp3.findViewById(R.id.listView)).performItemClick(null, position, position);
    }

    boolean selected(int id) {
        return mp3.findViewById(id).isSelected();
    }

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void selectionAndPartsDecideWhatPlays() throws Exception {
        // Play stays disabled until something is selected. The all button selects every day and
        // cancel clears the selection.
        assertFalse(mp3.findViewById(R.id.btnPlay).isEnabled());
        tap(R.id.btnAll);
        assertTrue(mp3.findViewById(R.id.btnPlay).isEnabled());
        tap(R.id.btnCancel);
        assertFalse(mp3.findViewById(R.id.btnPlay).isEnabled());
        // Rows toggle, so after taps on 1, 0, 1 only row 0, day 1, stays selected.
        tapDay(1);
        tapDay(0);
        tapDay(1);

        // At least one part stays on: with word and example off, meaning cannot be turned off.
        tap(R.id.btnSetting);
        assertEquals(View.VISIBLE, mp3.findViewById(R.id.layoutMp3Settiing).getVisibility());
        tap(R.id.mp3SettiingWord);
        tap(R.id.mp3SettiingExample);
        tap(R.id.mp3SettiingMeaning);
        assertTrue(selected(R.id.imgSelectMeaning));
        assertFalse(selected(R.id.imgSelectWord));
        // Example is turned back on, so meaning and example play and word does not.
        tap(R.id.mp3SettiingExample);
        tap(R.id.mp3SettiingSaveBtn);
        assertEquals(View.INVISIBLE, mp3.findViewById(R.id.layoutMp3Settiing).getVisibility());
        // Saved while stopped, nothing starts.
        pass(1100);
        assertTrue(played.isEmpty());
        assertEquals(View.VISIBLE, mp3.findViewById(R.id.btnPlay).getVisibility());
        assertFalse(selected(R.id.option1));
        assertTrue(selected(R.id.option3));

        tap(R.id.btnPlay);
        // By 2300 ms both chosen parts of word 1 have played, and the header has moved on to word
        // 2 of 3 in day 1.
        pass(2300);
        assertEquals(Arrays.asList("mp3/1_1_meaning.mp3", "mp3/1_1_example_en.mp3"), played);
        assertEquals("DAY 01 (2/3)", ((TextView) mp3.findViewById(R.id.txtDayMp3)).getText().toString());
        assertEquals("run", ((TextView) mp3.findViewById(R.id.txtWordMp3)).getText().toString());
    }

    @Test
    public void playerControlsNotificationAndConfirmDialog() throws Exception {
        tapDay(0);
        tap(R.id.btnPlay);
        // Starting playback posts exactly one notification.
        assertEquals(1, notifications().getAllNotifications().size());
        pass(1050);
        assertEquals(Arrays.asList("mp3/1_1_word.mp3"), played);
        // Prev is disabled on the first word.
        assertFalse(mp3.findViewById(R.id.btnPrev).isEnabled());

        // Next and prev move by word group (word, meaning, example).
        tap(R.id.btnNext);
        pass(1050);
        assertEquals("mp3/1_2_word.mp3", played.get(played.size() - 1));
        // With only day 1 selected, word 3 is the last, so Next is disabled once it is reached.
        // Prev then goes back to word 2.
        tap(R.id.btnNext);
        assertFalse(mp3.findViewById(R.id.btnNext).isEnabled());
        tap(R.id.btnPrev);
        pass(1050);
        assertEquals("mp3/1_2_word.mp3", played.get(played.size() - 1));

        tap(R.id.btnPause);
        assertEquals(View.VISIBLE, mp3.findViewById(R.id.btnPlay).getVisibility());
        // While paused, 1200 ms passes with nothing new played. Resuming continues with the
        // meaning of the same word rather than restarting it.
        int count = played.size();
        pass(1200);
        assertEquals(count, played.size());
        tap(R.id.btnPlay);
        assertEquals(View.VISIBLE, mp3.findViewById(R.id.btnPause).getVisibility());
        pass(1200);
        assertEquals("mp3/1_2_meaning.mp3", played.get(played.size() - 1));

        // Changing the selection while playing asks first; "아니오" plays on.
        tapDay(1);
        assertEquals("선택/변경은 정지 후에 가능합니다.\n음원 재생을 멈추시겠습니까?", shadowOf(dialog()).getMessage().toString());
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, mp3.findViewById(R.id.btnPause).getVisibility());
        tapDay(1);
        // Confirming stops playback and removes the notification.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, mp3.findViewById(R.id.btnPlay).getVisibility());
        assertTrue(notifications().getAllNotifications().isEmpty());

        tap(R.id.btnPlay);
        assertEquals(1, notifications().getAllNotifications().size());
        tap(R.id.backImgBtn);
        assertTrue(mp3.isFinishing());
        // On the phone onBackPressed ends in the activity's own finish(); Robolectric's shadow skips it.
        mp3.finish();
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void savingTheSettingsInALaterDayPlaysOnFromThere() throws Exception {
        tapDay(0);
        tapDay(1);
        tap(R.id.btnPlay);
        // Days 1 and 2 are selected, and three Next taps are made before any sound is due. The
        // first sound after saving the settings is expected to be word 2 of day 2.
        for (int i = 0; i < 3; i++) tap(R.id.btnNext);
        tap(R.id.btnSetting);
        tap(R.id.mp3SettiingExample);
        tap(R.id.mp3SettiingSaveBtn);
        pass(1050);
        assertEquals(Arrays.asList("mp3/2_2_word.mp3"), played);
    }

    @Test
    public void missingSoundsOrExpansionFilePlayNothing() throws Exception {
        // Row 2 is day 3, which has no sounds in the file, so nothing plays.
        tapDay(2);
        tap(R.id.btnPlay);
        pass(1100);
        assertTrue(played.isEmpty());

        // The OBB is deleted and the screen restarted. Play then stays visible and no notification
        // is posted.
        new File(app().getObbDir(), "main.11." + app().getPackageName() + ".obb").delete();
        mp3 = start(Mp3MenuActivity.class, new Intent(app(), Mp3MenuActivity.class).putExtra("DB_TYPE", 2019));
        tapDay(0);
        tap(R.id.btnPlay);
        assertEquals(View.VISIBLE, mp3.findViewById(R.id.btnPlay).getVisibility());
        assertTrue(notifications().getAllNotifications().isEmpty());
    }
}
