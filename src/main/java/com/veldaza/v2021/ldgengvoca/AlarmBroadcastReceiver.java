/*
 * Posts today's word for a stored notification time when its alarm broadcast arrives, then re-arms
 * the same time for the next day. The alarm extras carry id, hour, minute and num, and id serves
 * three purposes: the DBPool row to check, the PendingIntent request code and the notification id.
 * Alarms from setAlarm fire once, so the call at the end is what repeats the cycle.
 */
package com.veldaza.v2021.ldgengvoca;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.veldaza.v2021.ldgengvoca.data.DBPool;
import com.veldaza.v2021.ldgengvoca.data.Voca;
import com.veldaza.v2021.ldgengvoca.helper.Utils;

/**
 * Today's word: posts word number NOTI_NUM of the default edition as a notification that opens
 * StudyActivity on it, then sets tomorrow's alarm with the next number. A notification time that
 * is no longer stored does nothing.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {
    /**
     * Today's word always comes from this edition, whatever edition MainActivity has selected.
     */
    private static final int DB_TYPE = 2019;

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra(Utils.NOTI_ID, -1);
        int hour = intent.getIntExtra(Utils.NOTI_HOUR, 0);
        int minute = intent.getIntExtra(Utils.NOTI_MINUTE, 0);
        int num = intent.getIntExtra(Utils.NOTI_NUM, 1);

        DBPool db = DBPool.getInstance(context);
        // Deleting a time ends its chain here: an alarm that still fires afterwards posts nothing
        // and schedules nothing.
        if (!db.hasNotification(id)) return;

        Voca voca = db.getVocaByNumber(DB_TYPE, num);
        Intent study = new Intent(context, StudyActivity.class);
        study.putExtra("studyType", StudyActivity.StudyType.today);
        study.putExtra("wordType", StudyActivity.WordType.all);
        study.putExtra("study_id", voca._id);
        study.putExtra("DB_TYPE", DB_TYPE);
        study.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using id as the request code keeps each time's tap intent separate, and
        // FLAG_UPDATE_CURRENT replaces the extras, so tapping opens the word just posted.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, study, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.study_btn_play_small)
                .setContentTitle("오늘의 단어")
                .setContentText(voca.word + " : " + voca.wholeMeaningValue1)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing id replaces the notification this time posted the day before instead of adding a
        // second one.
        notificationManager.notify(id, builder.build());

        // getVocaByNumber wraps past the last word, so num keeps growing; with 9 words, num 10
        // reads word 1 again.
        PushNotiSettingActivity.setAlarm(context, id, hour, minute, num + 1);
    }
}
