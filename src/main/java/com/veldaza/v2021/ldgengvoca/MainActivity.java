/*
 * Main screen. It keeps the selected edition in mDBType and rebuilds the day labels from DayList
 * plus each day's finished mark. Tapping a day asks whether to study all words or only words not
 * marked known, loads them to check there is at least one, then starts StudyActivity with only the
 * day and the word type. The word book works differently: the list is handed over through
 * DBPool.setSelectedVocas, and that call must happen before startActivity.
 */
package com.veldaza.v2021.ldgengvoca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.veldaza.v2021.ldgengvoca.data.DBPool;
import com.veldaza.v2021.ldgengvoca.data.Day;
import com.veldaza.v2021.ldgengvoca.data.DayList;
import com.veldaza.v2021.ldgengvoca.data.Voca;

import java.util.ArrayList;

/**
 * Main screen: the edition choice, the day list, the my word book, MP3 and the app settings. The
 * chosen edition goes to every screen it starts as DB_TYPE.
 */
public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * 2019 matches radio2019, which onCreate checks before any listener is attached.
     */
    private int mDBType = 2019;
    /**
     * Has the same order as the adapter rows, so a clicked position indexes straight into this
     * list.
     */
    private ArrayList<Day> mDays;
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        RadioGroup radioEdition = findViewById(R.id.radioEdition);
        // The check happens before the listener is set, so it does not call showDays while
        // mAdapter is still null.
        radioEdition.check(R.id.radio2019);
        radioEdition.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than 2017 or 2018 becomes 2019.
                mDBType = checkedId == R.id.radio2017 ? 2017 : checkedId == R.id.radio2018 ? 2018 : 2019;
                showDays();
            }
        });

        findViewById(R.id.btnMyWords).setOnClickListener(this);
        findViewById(R.id.btnMp3).setOnClickListener(this);
        findViewById(R.id.btnSetting).setOnClickListener(this);

        // The first fill happens in onResume, which runs after onCreate, so the list is not filled
        // here.
        mDays = DayList.getDays();
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView listDays = findViewById(R.id.listDays);
        listDays.setAdapter(mAdapter);
        listDays.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A test finished on another screen marks its day here.
        showDays();
    }

    private void showDays() {
        DBPool db = DBPool.getInstance(this);
        // Clearing first stops rows from piling up, because showDays runs on every resume and
        // every edition change.
        mAdapter.clear();
        for (Day day : mDays) {
            // For example, a finished day 2 reads "DAY 02  (완료)".
            mAdapter.add(day.getTitle() + (db.isDayFinished(mDBType, day.getDay()) ? "  (완료)" : ""));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Declared final because the dialog's anonymous listener reads it.
        final int day = mDays.get(position).getDay();
        new AlertDialog.Builder(this)
                .setTitle(mDays.get(position).getTitle())
                .setItems(new String[] {"전체 단어", "아는 단어 제외"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the first dialog entry (all words); any other item filters out
                        // words marked known.
                        startDayStudy(day, which == 0 ? StudyActivity.WordType.all : StudyActivity.WordType.unknown);
                    }
                })
                .show();
    }

    private void startDayStudy(int day, StudyActivity.WordType wordType) {
        DBPool db = DBPool.getInstance(this);
        // This list is used only for the empty check; StudyActivity receives the day and word
        // type, not the words.
        ArrayList<Voca> vocas = wordType == StudyActivity.WordType.all
                ? db.getVocas(mDBType, day) : db.getNotKnownAndNotYetVocas(mDBType, day);
        // With the known filter this is empty when every word of the day is marked known.
        if (vocas.isEmpty()) {
            Toast.makeText(this, "학습할 단어가 없습니다. 모두 아는 단어입니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent i = new Intent(this, StudyActivity.class);
        i.putExtra("studyType", StudyActivity.StudyType.day);
        i.putExtra("wordType", wordType);
        i.putExtra("day", day);
        i.putExtra("DB_TYPE", mDBType);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMyWords:
                ArrayList<Voca> saved = DBPool.getInstance(this).getSavedVocas(mDBType);
                if (saved.isEmpty()) {
                    Toast.makeText(this, "나만의 단어장에 저장된 단어가 없습니다.", Toast.LENGTH_SHORT).show();
                    break;
                }
                // A copy is stored. It must be stored before StudyActivity starts, which reads the
                // set instead of an intent extra.
                DBPool.getInstance(this).setSelectedVocas(saved);
                Intent i = new Intent(this, StudyActivity.class);
                i.putExtra("studyType", StudyActivity.StudyType.my);
                i.putExtra("wordType", StudyActivity.WordType.all);
                i.putExtra("DB_TYPE", mDBType);
                startActivity(i);
                break;
            case R.id.btnMp3:
                // The MP3 screen gets the same edition as the study screens.
                startActivity(new Intent(this, Mp3MenuActivity.class).putExtra("DB_TYPE", mDBType));
                break;
            case R.id.btnSetting:
                startActivity(new Intent(this, PushSettingActivity.class));
                break;
        }
    }
}
