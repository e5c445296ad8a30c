/*
 * Follows a daily reminder from the time picker on the notification settings screen to its alarm,
 * to the notification that alarm posts, and to the next alarm it schedules. It also checks that
 * deleting a time cancels its alarm and silences an intent already delivered. The alarm intent
 * carries the database id of the time, a running firing number, and the hour and minute.
 */
package com.veldaza.v2021.ldgengvoca;

import static com.veldaza.v2021.ldgengvoca.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.veldaza.v2021.ldgengvoca.data.DBPool;
import com.veldaza.v2021.ldgengvoca.helper.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void addedTimeIsScheduledAndItsAlarmPostsTodaysWordThenSetsTomorrows() {
        PushNotiSettingActivity screen = start(PushNotiSettingActivity.class, null);
        screen.findViewById(R.id.btnAdd).performClick();
        TimePickerDialog picker = (TimePickerDialog) dialog();
        // 07:30 is entered through the picker and expected back zero-padded in the list.
        picker.updateTime(7, 30);
        click(picker, DialogInterface.BUTTON_POSITIVE);

        assertEquals("07:30", ((ListView) screen.findViewById(R.id.listNoti)).getAdapter().getItem(0));
        // Element 0 of the first stored row is the id that both the alarm intent and the posted
        // notification use.
        int id = DBPool.getInstance(app()).getNotifications().get(0)[0];
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The trigger lies in the future, so if 07:30 has passed today the alarm is expected on a
        // later day.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(id, fired.getIntExtra(Utils.NOTI_ID, 0));
        // NOTI_NUM starts at 1 for the first firing.
        assertEquals(1, fired.getIntExtra(Utils.NOTI_NUM, 0));

        // The receiver is called directly with the saved intent, without waiting for the alarm to
        // fire.
        new AlarmBroadcastReceiver().onReceive(app(), fired);
        Notification posted = shadowOf(notifications()).getNotification(id);
        assertEquals("오늘의 단어", shadowOf(posted).getContentTitle());
        Intent study = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(StudyActivity.StudyType.today, study.getSerializableExtra("studyType"));
        // Firing number 1 points at the first word of day 1 in the 2019 edition.
        assertEquals(DBPool.getInstance(app()).getVoca(2019, 1, 1)._id, study.getIntExtra("study_id", 0));
        assertEquals(2019, study.getIntExtra("DB_TYPE", 0));

        Intent tomorrow = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        // The rescheduled intent raises NOTI_NUM to 2 and keeps the minute.
        assertEquals(2, tomorrow.getIntExtra(Utils.NOTI_NUM, 0));
        assertEquals(30, tomorrow.getIntExtra(Utils.NOTI_MINUTE, 0));
    }

    @Test
    public void deletedTimeCancelsItsAlarmAndALaterFiringIsSilent() {
        DBPool db = DBPool.getInstance(app());
        // The time is added to the database and scheduled directly, bypassing the picker, with
        // firing number 1.
        int id = db.addNotification(21, 5);
        PushNotiSettingActivity.setAlarm(app(), id, 21, 5, 1);
        // The intent is kept so it can be delivered after the delete.
        Intent fired = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();

        PushNotiSettingActivity screen = start(PushNotiSettingActivity.class, null);
        ((ListView) screen.findViewById(R.id.listNoti)).performItemClick(null, 0, 0);
        // Tapping the row and confirming removes the row and cancels its alarm.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(db.getNotifications().isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // A firing for a deleted id posts nothing and schedules nothing.
        new AlarmBroadcastReceiver().onReceive(app(), fired);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
