/*
 * Checks the main screen's navigation. The day list opens a choice dialog whose first item studies
 * all words and second only unknown ones. The edition radio buttons set DB_TYPE, and the MP3 and
 * settings buttons open their screens. Selections with nothing to study end in a toast and no
 * started activity.
 */
package com.veldaza.v2021.ldgengvoca;

import static com.veldaza.v2021.ldgengvoca.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.veldaza.v2021.ldgengvoca.data.DBPool;
import com.veldaza.v2021.ldgengvoca.data.Voca;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Clicks the list row at position, then the dialog item at choice (0 all words, 1 unknown
     * words). Returns the next started intent, which is null when only a toast was shown.
     */
    static Intent studyDay(MainActivity main, int position, int choice) {
        ((ListView) main.findViewById(R.id.listDays)).performItemClick(null, position, position);
        shadowOf(dialog()).clickOnItem(choice);
        return nextStarted(main);
    }

    @Test
    public void dayListStartsStudyWithAllOrUnknownWordsOfTheChosenEdition() {
        MainActivity main = start(MainActivity.class, null);
        ListView days = main.findViewById(R.id.listDays);
        // The sample data has three days, labelled from DAY 01.
        assertEquals(3, days.getAdapter().getCount());
        assertEquals("DAY 01", days.getAdapter().getItem(0));

        main.findViewById(R.id.radio2017).performClick();
        Intent study = studyDay(main, 1, 0);
        assertEquals(StudyActivity.class.getName(), study.getComponent().getClassName());
        assertEquals(StudyActivity.StudyType.day, study.getSerializableExtra("studyType"));
        assertEquals(StudyActivity.WordType.all, study.getSerializableExtra("wordType"));
        // Row 1 maps to day 2 because the intent carries a one-based day.
        assertEquals(2, study.getIntExtra("day", 0));
        // After the 2017 radio button is tapped, the intent carries 2017 as DB_TYPE.
        assertEquals(2017, study.getIntExtra("DB_TYPE", 0));

        assertEquals(StudyActivity.WordType.unknown, studyDay(main, 1, 1).getSerializableExtra("wordType"));
    }

    @Test
    public void fullyKnownDayAndEmptyWordBookGiveAToastInstead() {
        DBPool db = DBPool.getInstance(app());
        // Every word of day 1 in the 2019 edition, the one used here without tapping a radio
        // button, is marked known. This leaves nothing for the unknown-words choice.
        for (Voca voca : db.getVocas(2019, 1)) db.checkVocaAsKnown(2019, voca._id, DBPool.VocaKnownOrNot.VocaKnown);
        MainActivity main = start(MainActivity.class, null);
        assertNull(studyDay(main, 0, 1));
        assertEquals("학습할 단어가 없습니다. 모두 아는 단어입니다.", ShadowToast.getTextOfLatestToast());

        // No word has been saved in this database, so the word book button shows a toast instead
        // of starting a screen.
        main.findViewById(R.id.btnMyWords).performClick();
        assertNull(nextStarted(main));
        assertEquals("나만의 단어장에 저장된 단어가 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mp3AndSettingsOpenTheirScreens() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.radio2018).performClick();
        main.findViewById(R.id.btnMp3).performClick();
        Intent mp3 = nextStarted(main);
        assertEquals(Mp3MenuActivity.class.getName(), mp3.getComponent().getClassName());
        assertEquals(2018, mp3.getIntExtra("DB_TYPE", 0));
        main.findViewById(R.id.btnSetting).performClick();
        assertEquals(PushSettingActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
