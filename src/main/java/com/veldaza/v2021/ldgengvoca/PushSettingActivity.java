/*
 * Shows a settings screen with a sound switch saved under "setting_sound_key", plus rows that open
 * the notification-time screen, reset study progress, and open a privacy page in a browser.
 * onCreate restores the switch and registers this activity as the single click and check listener.
 * onClick routes each tap by view id. The reset path asks for confirmation before it clears three
 * kinds of stored progress through DBPool.
 */
package com.veldaza.v2021.ldgengvoca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.veldaza.v2021.ldgengvoca.data.DBPool;
import com.veldaza.v2021.ldgengvoca.helper.SharedPreferenceHelper;

public class PushSettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private boolean mSoundOn = false;
    Context _context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);

        // With no saved value the switch starts on.
        mSoundOn = SharedPreferenceHelper.loadBoolean(this,
                "setting_sound_key", true);

        Switch sw = findViewById(R.id.soundSwitch);
        // The state is set before the listener is attached, so restoring it does not fire
        // onCheckedChanged and write the value back.
        sw.setChecked(mSoundOn);

        sw.setTextOn("ON");
        sw.setTextOff("OFF");
        sw.setOnCheckedChangeListener(this);


        findViewById(R.id.backImgBtn).setOnClickListener(this);
        findViewById(R.id.layoutMenu2).setOnClickListener(this);
        findViewById(R.id.layoutMenu3).setOnClickListener(this);
        findViewById(R.id.layoutMenuPrivacy).setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds and shows a confirmation dialog; nothing is deleted until the positive button is
     * pressed.
     */
    private void initData() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PushSettingActivity.this);
        alertDialog.setMessage("학습내역을\n초기화하시겠습니까?");
        // Not cancelable, so back or an outside tap cannot dismiss it; only the two buttons close
        // it.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("예", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                Context context = getApplicationContext();
                // Clears notifications, finished-day records and every known-word mark, in that
                // order, each through the DBPool instance for the application context.
                DBPool.getInstance(context).deleteAllNotifications();
                DBPool.getInstance(context).deleteDaysFinished();
                DBPool.getInstance(context).deleteVocaKnownsALL();

                Toast.makeText(context, "초기화 되었습니다.", Toast.LENGTH_SHORT).show();
            }
        });

        // The negative button needs no work because the dialog dismisses itself when a button is
        // pressed.
        alertDialog.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {

            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 사운드 Switch 변경 이벤트
     *
     * @param buttonView CompoundButton instance
     * @param isChecked  현재 상태
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each change is saved at once, so the value persists however the screen is left.
        mSoundOn = isChecked;
        SharedPreferenceHelper.saveBoolean(this,
                "setting_sound_key", mSoundOn);

    }

    @Override
    public void onClick(View v) {
        // Failures from starting activities, such as no installed app able to open the privacy
        // link, are logged here instead of crashing the screen.
        try {
            switch (v.getId()) {
                case R.id.backImgBtn:
                    onBackPressed();
                    break;
                case R.id.layoutMenu2:
                    startActivity(new Intent(PushSettingActivity.this, PushNotiSettingActivity.class));
                    break;
                case R.id.layoutMenu3:
                    initData();
                    break;
                case R.id.layoutMenuPrivacy:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://member.example/member/popup_info/private_agree")));
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
