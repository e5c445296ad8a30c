/*
 * Shows the study-behaviour settings and saves each change to shared preferences the moment it
 * happens. onCreate reads every stored value and sets it on the widgets before attaching
 * listeners. Clicks then go to onClick and switch changes to onCheckedChanged. Three toggle
 * buttons act as a single-choice group for a time value of 1000, 2000 or 3000, which
 * setToggleButton both stores and displays. Through changeTouchChecked, the touch switch disables
 * that group while it is on.
 */
package com.veldaza.v2021.ldgengvoca;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.ToggleButton;

import com.veldaza.v2021.ldgengvoca.helper.SharedPreferenceHelper;

public class SettingActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ToggleButton toggleButton1, toggleButton2, toggleButton3;
    private Switch btnTouch, btnTouchExample, btnSoundMute, btnFlicker, btnDayAllPlay;
    private boolean isTouchOn, isTouchExampleOn, isSoundMute;
    Context _context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        _context = this;

        isTouchOn = SharedPreferenceHelper.loadBoolean(this, "setting_touch_key", false);

        findViewById(R.id.backImgBtn).setOnClickListener(this);

        btnTouch = findViewById(R.id.btnTouch);
        // Checked before the listener is set, so this restore does not call changeTouchChecked
        // while the toggle button fields are still null.
        btnTouch.setChecked(isTouchOn);
        btnTouch.setOnCheckedChangeListener(this);

        isTouchExampleOn = SharedPreferenceHelper.loadBoolean(_context, "setting_touch_example_key", false);
        btnTouchExample = findViewById(R.id.btnTouchExample);
        btnTouchExample.setChecked(isTouchExampleOn);
        btnTouchExample.setOnCheckedChangeListener(this);

        toggleButton1 = findViewById(R.id.toggleButton1);
        toggleButton2 = findViewById(R.id.toggleButton2);
        toggleButton3 = findViewById(R.id.toggleButton3);

        toggleButton1.setOnClickListener(this);
        toggleButton2.setOnClickListener(this);
        toggleButton3.setOnClickListener(this);

        // 2000 is used when nothing is stored, which checks the middle toggle.
        int frequency = SharedPreferenceHelper.loadInt(_context, "setting_time_key", 2000);

        // This also writes the loaded value back; a stored value other than the three choices is
        // kept but leaves every toggle unchecked.
        setToggleButton(frequency);

        // Re-saves the touch flag and applies its enabled state to the time toggles, so it must
        // run after they are found.
        changeTouchChecked(isTouchOn);

        isSoundMute = SharedPreferenceHelper.loadBoolean(_context, "setting_sound_mute_key", false);
        btnSoundMute = findViewById(R.id.btnSoundMute);
        btnSoundMute.setChecked(isSoundMute);
        btnSoundMute.setOnCheckedChangeListener(this);

        btnFlicker = findViewById(R.id.btnFlicker);
        btnFlicker.setChecked(SharedPreferenceHelper.loadBoolean(_context, "setting_flicker_key", false));
        btnFlicker.setOnCheckedChangeListener(this);

        btnDayAllPlay = findViewById(R.id.btnDayAllPlay);
        btnDayAllPlay.setChecked(SharedPreferenceHelper.loadBoolean(_context, "setting_day_all_play_key", false));
        btnDayAllPlay.setOnCheckedChangeListener(this);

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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImgBtn:
                onBackPressed();
                break;
            // A ToggleButton flips its own state before onClick runs, so tapping the already
            // checked toggleButton1 first unchecks it; setToggleButton(1000) then checks it again
            // and clears the other two.
            case R.id.toggleButton1:
                setToggleButton(1000);
                break;
            case R.id.toggleButton2:
                setToggleButton(2000);
                break;
            case R.id.toggleButton3:
                setToggleButton(3000);
                break;

        }
    }

    /**
     * Stores the time, then checks only the matching toggle; for 2000 only toggleButton2 ends
     * checked. Any other value is saved with no toggle changed.
     */
    private void setToggleButton(int time) {
        SharedPreferenceHelper.saveInt(this, "setting_time_key", time);
        if (time == 1000) {
            toggleButton1.setChecked(true);
            toggleButton2.setChecked(false);
            toggleButton3.setChecked(false);
        } else if (time == 2000) {
            toggleButton1.setChecked(false);
            toggleButton2.setChecked(true);
            toggleButton3.setChecked(false);
        } else if (time == 3000) {
            toggleButton1.setChecked(false);
            toggleButton2.setChecked(false);
            toggleButton3.setChecked(true);
        }
    }

    /**
     * Keeps the field, the stored flag and the toggles' enabled state in step; when checked, all
     * three time toggles are disabled so the time cannot be changed while touch mode is on.
     */
    private void changeTouchChecked(boolean checked) {
        isTouchOn = checked;

        SharedPreferenceHelper.saveBoolean(this, "setting_touch_key", isTouchOn);
        if (isTouchOn) {
            toggleButton1.setEnabled(false);
            toggleButton2.setEnabled(false);
            toggleButton3.setEnabled(false);
        } else {
            toggleButton1.setEnabled(true);
            toggleButton2.setEnabled(true);
            toggleButton3.setEnabled(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each switch writes its own key immediately. Only the touch switch affects other views,
        // and the sound-mute switch also updates its field.
        switch (compoundButton.getId()) {
            case R.id.btnTouch:
                changeTouchChecked(isChecked);
                break;

            case R.id.btnTouchExample:
                SharedPreferenceHelper.saveBoolean(this, "setting_touch_example_key", isChecked);
                break;

            case R.id.btnSoundMute:
                SharedPreferenceHelper.saveBoolean(this, "setting_sound_mute_key", isChecked);
                isSoundMute = isChecked;
                break;

            case R.id.btnFlicker:
                SharedPreferenceHelper.saveBoolean(this, "setting_flicker_key", isChecked);
                break;

            case R.id.btnDayAllPlay:
                SharedPreferenceHelper.saveBoolean(this, "setting_day_all_play_key", isChecked);
                break;
        }

    }
}
