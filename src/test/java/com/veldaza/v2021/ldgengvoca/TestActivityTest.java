/*
 * Drives TestActivity through Robolectric as a user would: answer() types into the answer field
 * and clicks check, and text() reads a label. The day test walks the three questions of day 2 in
 * the 2019 set. It checks that a blank answer is refused without moving on, and that the dialog
 * reports the score. It also checks that DBPool stores the day as finished and that MainActivity's
 * day list shows it. The my test hands a one-word set to DBPool before starting and checks that no
 * day gets finished.
 */
package com.veldaza.v2021.ldgengvoca;

import static com.veldaza.v2021.ldgengvoca.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veldaza.v2021.ldgengvoca.data.DBPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /**
     * Fills the field first, because the click is what runs the check; every assertion after it
     * sees the views as that click left them.
     */
    static void answer(TestActivity test, String answer) {
        ((EditText) test.findViewById(R.id.editAnswer)).setText(answer);
        test.findViewById(R.id.btnCheck).performClick();
    }

    static String text(TestActivity test, int id) {
        return ((TextView) test.findViewById(id)).getText().toString();
    }

    @Test
    public void dayTestScoresAnswersAndMarksTheDayFinishedOnTheMainScreen() {
        TestActivity test = start(TestActivity.class, new Intent(app(), TestActivity.class)
                .putExtra("testType", TestActivity.TestType.day).putExtra("day", 2).putExtra("DB_TYPE", 2019));
        assertEquals("1/3", text(test, R.id.txtCounter));
        assertEquals("n. 책\nv. 예약하다", text(test, R.id.txtQuestion));

        // Spaces alone count as no answer: only a toast appears, and the counter stays at 1/3.
        answer(test, "   ");
        assertEquals("단어를 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals("1/3", text(test, R.id.txtCounter));

        // Surrounding spaces and a capital letter are still accepted as correct.
        answer(test, " Book ");
        assertEquals("정답입니다.", text(test, R.id.txtResult));
        assertEquals("2/3", text(test, R.id.txtCounter));
        assertEquals("n. 물", text(test, R.id.txtQuestion));
        answer(test, "milk");
        assertEquals("틀렸습니다. 정답: water", text(test, R.id.txtResult));
        answer(test, "quick");

        // The third answer ends the set: Book right, milk wrong and quick right give 2 of 3.
        assertEquals("Test가 끝났습니다.\n맞은 개수 2 / 전체 3", shadowOf(dialog()).getMessage().toString());
        assertTrue(DBPool.getInstance(app()).isDayFinished(2019, 2));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(test.isFinishing());

        // A fresh MainActivity reads the same DBPool, and item 1 of its zero-based list is day 2.
        MainActivity main = start(MainActivity.class, null);
        assertEquals("DAY 02  (완료)", ((ListView) main.findViewById(R.id.listDays)).getAdapter().getItem(1));
    }

    @Test
    public void myTestRunsOnTheHandedOverSetAndFinishesNoDay() {
        // The set goes into DBPool before start(), since the counter already reads 1/1 right after
        // setup.
        DBPool db = DBPool.getInstance(app());
        ArrayList<com.veldaza.v2021.ldgengvoca.data.Voca> set = new ArrayList<>();
        set.add(db.getVoca(2018, 3, 2));
        db.setSelectedVocas(set);
        TestActivity test = start(TestActivity.class, new Intent(app(), TestActivity.class)
                .putExtra("testType", TestActivity.TestType.my).putExtra("DB_TYPE", 2018));
        assertEquals("1/1", text(test, R.id.txtCounter));
        assertEquals("v. 대답하다\nn. 대답", text(test, R.id.txtQuestion));
        answer(test, "answer");
        assertEquals("Test가 끝났습니다.\n맞은 개수 1 / 전체 1", shadowOf(dialog()).getMessage().toString());
        // Finishing a my test leaves day 3 unmarked, unlike the day test.
        assertFalse(db.isDayFinished(2018, 3));
    }
}
