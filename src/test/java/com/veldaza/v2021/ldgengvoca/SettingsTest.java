/*
 * Checks the two settings screens against their SharedPreferences keys. On the study settings
 * screen these are the interval toggles and the switches. On the app settings screen they are the
 * sound switch, the links and the reset. Values are read back through SharedPreferenceHelper and
 * by starting a screen again, so both storing and restoring are covered.
 */
package com.veldaza.v2021.ldgengvoca;

import static com.veldaza.v2021.ldgengvoca.TestSupport.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;

import com.veldaza.v2021.ldgengvoca.data.DBPool;
import com.veldaza.v2021.ldgengvoca.helper.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static boolean checked(android.app.Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void studySettingsAreStoredAndReadBackAndTouchModeLocksTheInterval() {
        SettingActivity settings = start(SettingActivity.class, null);
        // Before anything is tapped, toggle 2 is checked and 2000 ms is already stored; loadInt
        // would otherwise return its default of 0.
        assertTrue(checked(settings, R.id.toggleButton2));
        assertEquals(2000, SharedPreferenceHelper.loadInt(app(), "setting_time_key", 0));

        // Toggle 3 stores 3000 ms and unchecks toggle 2, so the interval toggles act as one
        // choice.
        settings.findViewById(R.id.toggleButton3).performClick();
        assertEquals(3000, SharedPreferenceHelper.loadInt(app(), "setting_time_key", 0));
        assertFalse(checked(settings, R.id.toggleButton2));
        // A tap on the button already on keeps it on.
        settings.findViewById(R.id.toggleButton3).performClick();
        assertTrue(checked(settings, R.id.toggleButton3));

        int[] switches = {R.id.btnTouch, R.id.btnTouchExample, R.id.btnSoundMute, R.id.btnFlicker, R.id.btnDayAllPlay};
        for (int id : switches) settings.findViewById(id).performClick();
        // With touch mode on, toggle 1 is disabled; turning touch mode off at the end enables it
        // again.
        assertFalse(settings.findViewById(R.id.toggleButton1).isEnabled());
        String[] keys = {"setting_touch_key", "setting_touch_example_key", "setting_sound_mute_key",
                "setting_flicker_key", "setting_day_all_play_key"};
        // The key is passed as the assertion message so that a failure names it.
        for (String key : keys) assertTrue(key, SharedPreferenceHelper.loadBoolean(app(), key, false));

        settings = start(SettingActivity.class, null);
        for (int id : switches) assertTrue(checked(settings, id));
        assertTrue(checked(settings, R.id.toggleButton3));
        // After reopening, the checked interval toggle is disabled.
        assertFalse(settings.findViewById(R.id.toggleButton3).isEnabled());

        settings.findViewById(R.id.btnTouch).performClick();
        assertTrue(settings.findViewById(R.id.toggleButton1).isEnabled());
    }

    @Test
    public void appSettingsStoreTheSoundAndOpenNotificationTimesAndPrivacy() {
        PushSettingActivity settings = start(PushSettingActivity.class, null);
        assertTrue(checked(settings, R.id.soundSwitch));
        settings.findViewById(R.id.soundSwitch).performClick();
        // The sound key defaults to true. One tap stores false, and a freshly started screen shows
        // the switch off.
        assertFalse(SharedPreferenceHelper.loadBoolean(app(), "setting_sound_key", true));
        assertFalse(checked(start(PushSettingActivity.class, null), R.id.soundSwitch));

        settings.findViewById(R.id.layoutMenu2).performClick();
        assertEquals(PushNotiSettingActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        settings.findViewById(R.id.layoutMenuPrivacy).performClick();
        Intent privacy = nextStarted(settings);
        // The privacy entry opens an ACTION_VIEW intent with a URL rather than an activity of the
        // app.
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://member.example/member/popup_info/private_agree", privacy.getDataString());
    }

    @Test
    public void resetAfterYesEmptiesMarksFinishedDaysAndNotificationTimes() {
        DBPool db = DBPool.getInstance(app());
        db.checkVocaAsKnown(2019, db.getVoca(2019, 1, 1)._id, DBPool.VocaKnownOrNot.VocaKnown);
        db.setDayFinished(2019, 1);
        db.addNotification(8, 0);
        PushSettingActivity settings = start(PushSettingActivity.class, null);

        settings.findViewById(R.id.layoutMenu3).performClick();
        // Answering no leaves the notification time in place.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(db.getNotifications().isEmpty());

        settings.findViewById(R.id.layoutMenu3).performClick();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Reset makes all three day 1 words not known again, clears the finished-day flag and
        // removes all notification times.
        assertEquals(3, db.getNotKnownAndNotYetVocas(2019, 1).size());
        assertFalse(db.isDayFinished(2019, 1));
        assertTrue(db.getNotifications().isEmpty());
        assertEquals("초기화 되었습니다.", ShadowToast.getTextOfLatestToast());
    }
}
