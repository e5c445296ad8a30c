/*
 * Manages notification times. The stored rows, as {id, hour, minute, num}, are kept in
 * mNotifications in the same order as the adapter rows, so a list position picks its row. Adding a
 * time inserts a row and schedules it under the row id, starting at word 1; AlarmBroadcastReceiver
 * then re-arms it each day through setAlarm. Deleting removes the row first and then cancels the
 * alarm.
 */
package com.veldaza.v2021.ldgengvoca;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import com.veldaza.v2021.ldgengvoca.data.DBPool;
import com.veldaza.v2021.ldgengvoca.helper.Utils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Notification times for today's word: lists the stored times, adds one through a time picker and
 * schedules it, and deletes one after asking, cancelling its alarm.
 */
public class PushNotiSettingActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Reloaded together with the adapter in showNotifications, so the two always match in order.
     */
    private ArrayList<int[]> mNotifications;
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_noti_setting);

        findViewById(R.id.backImgBtn).setOnClickListener(this);
        findViewById(R.id.btnAdd).setOnClickListener(this);

        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView listNoti = findViewById(R.id.listNoti);
        listNoti.setAdapter(mAdapter);
        listNoti.setOnItemClickListener(this);
        showNotifications();
    }

    private void showNotifications() {
        mNotifications = DBPool.getInstance(this).getNotifications();
        mAdapter.clear();
        for (int[] noti : mNotifications) {
            // %02d pads both fields; for example hour 9 and minute 5 read "09:05".
            mAdapter.add(String.format("%02d:%02d", noti[1], noti[2]));
        }
    }

    /**
     * The request code is the notification id. Because of FLAG_UPDATE_CURRENT, a later call for
     * the same id rewrites the extras of the existing PendingIntent instead of making another one.
     */
    private static PendingIntent getAlarmIntent(Context context, int id, int hour, int minute, int num) {
        return PendingIntent.getBroadcast(context, id,
                Utils.getIntentAlarmExtra(context, id, hour, minute, num), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sets the alarm of notification id once, at the next hour:minute, to send word number num.
     */
    public static void setAlarm(Context context, int id, int hour, int minute, int num) {
        // Starts from now and replaces the time of day. Seconds and milliseconds are cleared, so
        // the alarm fires on the minute.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // A time that is not after now moves to tomorrow. For example, at 10:30 a 09:00 time goes
        // to 09:00 the next day; a time equal to now also moves.
        if (!time.after(Calendar.getInstance())) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.set schedules a single delivery; RTC_WAKEUP uses wall-clock time and wakes
        // the device.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), getAlarmIntent(context, id, hour, minute, num));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImgBtn:
                onBackPressed();
                break;
            case R.id.btnAdd:
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // The returned row id also becomes the alarm's request code and the
                        // notification id.
                        int id = DBPool.getInstance(PushNotiSettingActivity.this).addNotification(hour, minute);
                        // A new time always starts at word number 1.
                        setAlarm(PushNotiSettingActivity.this, id, hour, minute, 1);
                        showNotifications();
                    }
                }, 9, 0, true).show();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taken before the dialog opens, so the row stays fixed even if the list is reloaded.
        final int[] noti = mNotifications.get(position);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(String.format("%02d:%02d 알림을 삭제하시겠습니까?", noti[1], noti[2]));
        alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The row goes first, so an alarm that is already on its way finds no row and
                // posts nothing.
                DBPool.getInstance(PushNotiSettingActivity.this).deleteNotification(noti[0]);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // PendingIntent matching compares the request code and the intent but not its
                // extras, so the stored num here does not have to equal the one last scheduled.
                alarmManager.cancel(getAlarmIntent(PushNotiSettingActivity.this, noti[0], noti[1], noti[2], noti[3]));
                showNotifications();
            }
        });
        // A null listener means "No" only closes the dialog.
        alert.setNegativeButton("아니오", null);
        alert.create().show();
    }
}
