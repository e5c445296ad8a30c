/*
 * Robolectric tests for DBPool over the word data bundled in voca.sql, for DayList, and for two
 * Utils helpers. The word tests depend on the bundled words: three per day in each edition, with
 * apple, run and happy as 2019 day 1.
 */
package com.veldaza.v2021.ldgengvoca;

import static com.veldaza.v2021.ldgengvoca.TestSupport.app;
import static org.junit.Assert.*;

import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;

import com.veldaza.v2021.ldgengvoca.data.DBPool;
import com.veldaza.v2021.ldgengvoca.data.DayList;
import com.veldaza.v2021.ldgengvoca.data.Voca;
import com.veldaza.v2021.ldgengvoca.helper.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Robolectric runs the Android classes on the JVM, so DBPool builds a real SQLite database from
 * the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Test
    public void wordsAreFoundByEditionDaySeqAndNumber() {
        DBPool db = DBPool.getInstance(app());
        ArrayList<Voca> day2 = db.getVocas(2018, 2);
        assertEquals("bread", day2.get(0).word);
        // seq starts at 1, so the third word of the day has seq 3.
        assertEquals(3, day2.get(2).seq);
        assertEquals(3, db.getNumVocas(2018, 2));
        assertEquals("quick", db.getVoca(2019, 2, 3).word);
        // Day 2 has only three words, so seq 4 finds nothing.
        assertNull(db.getVoca(2019, 2, 4));
        Voca smile = db.getVoca(2017, 3, 2);
        assertEquals("미소", db.getVoca(2017, smile._id).wholeMeaningValue2);
        // An id from 2017 is not found under 2019.
        assertNull(db.getVoca(2019, smile._id));
        // Today's word counts through the edition by day then seq, and round again.
        assertEquals("garden", db.getVocaByNumber(2019, 9).word);
        assertEquals("apple", db.getVocaByNumber(2019, 10).word);

        // getDays returns a new list each time, but the Day objects in it are the same.
        assertSame(DayList.getDays().get(1), DayList.getDays().get(1));
        assertEquals("DAY 03", DayList.getDay(3).getTitle());
        assertNull(DayList.getDay(4));
    }

    @Test
    public void notKnownFilterFollowsTheLatestMark() {
        DBPool db = DBPool.getInstance(app());
        int apple = db.getVoca(2019, 1, 1)._id;
        int run = db.getVoca(2019, 1, 2)._id;
        db.checkVocaAsKnown(2019, apple, DBPool.VocaKnownOrNot.VocaKnown);
        db.checkVocaAsKnown(2019, run, DBPool.VocaKnownOrNot.VocaNotKnown);
        ArrayList<Voca> unknown = db.getNotKnownAndNotYetVocas(2019, 1);
        // apple drops out as known; run stays even though it carries a not-known mark; happy was
        // never marked.
        assertEquals(2, unknown.size());
        assertEquals("run", unknown.get(0).word);
        assertEquals("happy", unknown.get(1).word);
        // Marks belong to one edition, so 2018 still has all three words.
        assertEquals(3, db.getNotKnownAndNotYetVocas(2018, 1).size());

        db.checkVocaAsKnown(2019, apple, DBPool.VocaKnownOrNot.VocaNotKnown);
        // A new mark replaces the old one, so apple is back in the list.
        assertEquals(3, db.getNotKnownAndNotYetVocas(2019, 1).size());
    }

    @Test
    public void selectedSetIsACopyBothWays() {
        DBPool db = DBPool.getInstance(app());
        ArrayList<Voca> set = db.getVocas(2019, 1);
        db.setSelectedVocas(set);
        set.clear();
        ArrayList<Voca> selected = db.getSelectedVocas();
        // Clearing the source list after setSelectedVocas leaves the stored set unchanged.
        assertEquals(3, selected.size());
        selected.clear();
        assertEquals(3, db.getSelectedVocas().size());
    }

    @Test
    public void hmacDigestIsLowercaseHexOrNullForAnUnknownAlgorithm() {
        // RFC 4231, test case 2.
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                Utils.hmacDigest("what do ya want for nothing?", "Jefe", "HmacSHA256"));
        // An algorithm name the JVM does not know gives null rather than an exception.
        assertNull(Utils.hmacDigest("message", "key", "HmacNone"));
    }

    @Test
    public void imageViewFilterTintsTheImage() {
        ImageView view = new ImageView(app());
        Utils.imageViewFilter(view);
        // The cast expects imageViewFilter to set a PorterDuffColorFilter; any other filter type
        // fails the test with ClassCastException.
        assertEquals(0xFFE39191, ((PorterDuffColorFilter) view.getColorFilter()).getColor());
    }
}
