/*
 * Covers the study screen for day 1 of the 2019 edition. Its three sample words are apple, run and
 * happy, the expansion file holds sounds for all three, and a one-second interval is stored before
 * each test. Cards sit in a ViewFlipper, and swipes mark the current word and move on. The end of
 * a day opens dialogs that lead to relearning or to the test screen. Settings change whether
 * meanings wait for a touch and whether sound is muted. Sound is judged from TestSupport's played
 * and players lists after time is advanced with pass.
 */
package com.veldaza.v2021.ldgengvoca;

import static com.veldaza.v2021.ldgengvoca.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.veldaza.v2021.ldgengvoca.data.DBPool;
import com.veldaza.v2021.ldgengvoca.data.Voca;
import com.veldaza.v2021.ldgengvoca.helper.SharedPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StudyActivityTest {

    @Before
    public void setUp() throws Exception {
        ArrayList<String> names = new ArrayList<String>();
        for (int seq = 1; seq <= 3; seq++) {
            for (String part : new String[] {"word", "meaning", "example_en"}) names.add("mp3/1_" + seq + "_" + part + ".mp3");
        }
        putExpansionFile(names.toArray(new String[0]));
        // With a 1000 ms interval, the three word sounds in the first test fit within 1200 ms.
        SharedPreferenceHelper.saveInt(app(), "setting_time_key", 1000);
    }

    /** Pausing stops the cards' timers, which would otherwise play into the next test. */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) controller.pause();
    }

    /**
     * day is one-based. WordType all studies every word of the day, and unknown studies only words
     * not marked known.
     */
    static Intent dayIntent(StudyActivity.WordType wordType) {
        return new Intent(app(), StudyActivity.class).putExtra("studyType", StudyActivity.StudyType.day)
                .putExtra("wordType", wordType).putExtra("day", 1).putExtra("DB_TYPE", 2019);
    }

    /**
     * The current card is the flipper's displayed child. It changes after each swipe or flip, so
     * most callers fetch it again instead of keeping it.
     */
    static View card(StudyActivity study) {
        return ((ViewFlipper) study.findViewById(R.id.viewFlipper)).getCurrentView();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Sends a down then an up event at x 100 on the current card; toY below fromY is an upward
     * swipe, which marks the word known, and downward marks it not known. pass(400) gives the card
     * change time to finish.
     */
    static void swipe(StudyActivity study, float fromY, float toY) throws InterruptedException {
        View card = card(study);
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, toY, 0));
        pass(400);
    }

    @Test
    public void cardPlaysTheWordThreeTimesThenTheMeaning() throws Exception {
        StudyActivity study = start(StudyActivity.class, dayIntent(StudyActivity.WordType.all));
        assertEquals("apple", text(card(study), R.id.txtWord));
        assertEquals("n. 사과", text(card(study), R.id.txtMeaning1));
        // The meaning text is set but stays hidden until the word has played.
        assertEquals(View.INVISIBLE, card(study).findViewById(R.id.txtMeaning1).getVisibility());
        assertEquals("1/3", ((TextView) study.findViewById(R.id.txtIndex)).getText().toString());

        pass(1200);
        // The word sound plays three times by 1200 ms. By 2700 ms the meaning is shown, and its
        // sound is the fourth played.
        assertEquals(Arrays.asList("mp3/1_1_word.mp3", "mp3/1_1_word.mp3", "mp3/1_1_word.mp3"), played);
        pass(1500);
        assertEquals(View.VISIBLE, card(study).findViewById(R.id.txtMeaning1).getVisibility());
        assertEquals("mp3/1_1_meaning.mp3", played.get(3));
    }

    @Test
    public void aMissingExpansionFileLeavesTheCardsSilent() throws Exception {
        new File(app().getObbDir(), "main.11." + app().getPackageName() + ".obb").delete();
        StudyActivity study = start(StudyActivity.class, dayIntent(StudyActivity.WordType.all));
        pass(1200);
        assertTrue(played.isEmpty());
        // Swipes still move through the cards when no sound can be loaded.
        swipe(study, 500, 300);
        assertEquals("run", text(card(study), R.id.txtWord));
    }

    @Test
    public void swipesMarkWordsAndTheEndDialogsRelearnThenTest() throws Exception {
        StudyActivity study = start(StudyActivity.class, dayIntent(StudyActivity.WordType.all));
        DBPool db = DBPool.getInstance(app());
        swipe(study, 500, 300);
        assertEquals("run", text(card(study), R.id.txtWord));
        // Down marks run not known, then up marks happy known. This ends the day with run as the
        // only unknown word.
        swipe(study, 300, 500);
        swipe(study, 500, 300);

        ArrayList<Voca> unknown = db.getNotKnownAndNotYetVocas(2019, 1);
        assertEquals(1, unknown.size());
        assertEquals("run", unknown.get(0).word);
        // A second screen studying unknown words starts with run alone, at 1/1.
        StudyActivity again = start(StudyActivity.class, dayIntent(StudyActivity.WordType.unknown));
        assertEquals("run", text(card(again), R.id.txtWord));
        assertEquals("1/1", ((TextView) again.findViewById(R.id.txtIndex)).getText().toString());
        assertEquals("아는 단어 2개 / 모르는 단어 1개\n모르는 단어만 학습하시겠습니까?",
                shadowOf(dialog()).getMessage().toString());

        // The negative answer to the end-of-day dialog reloads the first screen with the unknown
        // word only, run at 1/1.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("run", text(card(study), R.id.txtWord));
        assertEquals("1/1", ((TextView) study.findViewById(R.id.txtIndex)).getText().toString());

        // Marking run known empties the unknown list. The next dialog's positive answer opens the
        // day test and finishes the study screen.
        swipe(study, 500, 300);
        assertTrue(db.getNotKnownAndNotYetVocas(2019, 1).isEmpty());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent test = nextStarted(study);
        assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(TestActivity.TestType.day, test.getSerializableExtra("testType"));
        assertEquals(1, test.getIntExtra("day", 0));
        assertTrue(study.isFinishing());
        TestActivity testActivity = start(TestActivity.class, test);
        // The test screen counts the day's three words.
        assertEquals("1/3", ((TextView) testActivity.findViewById(R.id.txtCounter)).getText().toString());
    }

    @Test
    public void flipShowsTheExampleAndTheBookmarkFillsTheWordBook() throws Exception {
        StudyActivity study = start(StudyActivity.class, dayIntent(StudyActivity.WordType.all));
        card(study).findViewById(R.id.btnFlip).performClick();
        pass(600);
        assertEquals("I eat an apple every day.", text(card(study), R.id.txtSentence1));
        assertEquals("나는 매일 사과를 먹는다.", text(card(study), R.id.txtSentence_m1));

        DBPool db = DBPool.getInstance(app());
        int id = db.getVoca(2019, 1, 1)._id;
        // The first tap saves the word. A second tap asks before removing, and only confirming
        // removes it.
        card(study).findViewById(R.id.bookmarkBackground).performClick();
        assertTrue(db.isSavedVoca(2019, id));
        card(study).findViewById(R.id.bookmarkBackground).performClick();
        assertTrue(db.isSavedVoca(2019, id));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(db.isSavedVoca(2019, id));

        // Flipping again returns to the word side.
        card(study).findViewById(R.id.btnFlip).performClick();
        pass(600);
        assertEquals("apple", text(card(study), R.id.txtWord));
    }

    @Test
    public void wordListJumpsToAWordAndBackAsksBeforeLeaving() throws Exception {
        StudyActivity study = start(StudyActivity.class, dayIntent(StudyActivity.WordType.all));
        study.findViewById(R.id.relativelayout_btn_list).performClick();
        assertEquals(View.VISIBLE, study.findViewById(R.id.linearlayout_words).getVisibility());
        ListView words = study.findViewById(R.id.listview_words);
        // Row 2 jumps to happy, the third word, and the index label is hidden after the jump.
        words.performItemClick(null, 2, 2);
        assertEquals("happy", text(card(study), R.id.txtWord));
        assertEquals(View.GONE, study.findViewById(R.id.txtIndex).getVisibility());

        // Back asks first, and only the positive answer finishes the screen.
        study.findViewById(R.id.backImgBtn).performClick();
        assertFalse(study.isFinishing());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(study.isFinishing());
    }

    @Test
    public void todaysWordGoesBackToMainInANewTask() throws Exception {
        Voca voca = DBPool.getInstance(app()).getVoca(2019, 1, 2);
        // StudyType today loads a single word by study_id, the extra the reminder notification
        // sets.
        StudyActivity study = start(StudyActivity.class, new Intent(app(), StudyActivity.class)
                .putExtra("studyType", StudyActivity.StudyType.today).putExtra("wordType", StudyActivity.WordType.all)
                .putExtra("study_id", voca._id).putExtra("DB_TYPE", 2019));
        assertEquals("run", text(card(study), R.id.txtWord));
        // Back from today's word starts the main screen with NEW_TASK and CLEAR_TASK. The flags
        // are masked so that other flags do not affect the check.
        study.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent main = nextStarted(study);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                main.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void myWordBookFromTheMainScreenStudiesTheSavedWords() throws Exception {
        DBPool db = DBPool.getInstance(app());
        // Saving one word gives a one-card word book under its own title.
        db.saveVoca(2019, db.getVoca(2019, 1, 3)._id);
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.btnMyWords).performClick();
        Intent intent = nextStarted(main);
        assertEquals(StudyActivity.StudyType.my, intent.getSerializableExtra("studyType"));
        StudyActivity study = start(StudyActivity.class, intent);
        assertEquals("나만의 단어장", ((TextView) study.findViewById(R.id.txtNaviTitle)).getText().toString());
        assertEquals("happy", text(card(study), R.id.txtWord));
        assertEquals("1/1", ((TextView) study.findViewById(R.id.txtIndex)).getText().toString());
    }

    @Test
    public void settingsFromTheStudyScreenChangeWhatTheCardsDo() throws Exception {
        StudyActivity study = start(StudyActivity.class, dayIntent(StudyActivity.WordType.all));
        study.findViewById(R.id.settingButton).performClick();
        // The settings intent the study screen started is followed by hand. Touch mode,
        // touch-for-example and mute are turned on there.
        SettingActivity settings = start(SettingActivity.class, nextStarted(study));
        for (int id : new int[] {R.id.btnTouch, R.id.btnTouchExample, R.id.btnSoundMute}) settings.findViewById(id).performClick();
        // Controller 0 is the study screen, so pausing and resuming it makes it reread the
        // settings.
        controllers.get(0).pause().resume();

        View front = card(study);
        assertEquals(View.VISIBLE, front.findViewById(R.id.btnTouch).getVisibility());
        pass(2500);
        // In touch mode the meaning is still hidden at 2500 ms, later than the 2700 ms point
        // reached without touch mode minus the time already spent.
        assertEquals(View.INVISIBLE, front.findViewById(R.id.txtMeaning1).getVisibility());
        // Mute shows as both volumes of the newest player set to 0.
        assertEquals(0f, players.get(players.size() - 1).getLeftVolume(), 0f);
        assertEquals(0f, players.get(players.size() - 1).getRightVolume(), 0f);
        // Touching shows the meaning at once, and its sound plays within 200 ms.
        front.findViewById(R.id.btnTouch).performClick();
        assertEquals(View.VISIBLE, front.findViewById(R.id.txtMeaning1).getVisibility());
        pass(200);
        assertEquals("mp3/1_1_meaning.mp3", played.get(played.size() - 1));

        front.findViewById(R.id.btnFlip).performClick();
        pass(600);
        // With touch-for-example on, the example's translation stays hidden until the button on
        // that side is touched.
        assertEquals(View.INVISIBLE, card(study).findViewById(R.id.txtSentence_m1).getVisibility());
        card(study).findViewById(R.id.btnTouch).performClick();
        assertEquals(View.VISIBLE, card(study).findViewById(R.id.txtSentence_m1).getVisibility());
    }

    @Test
    public void swipeSoundFollowsTheAppSoundSetting() throws Exception {
        StudyActivity study = start(StudyActivity.class, dayIntent(StudyActivity.WordType.all));
        swipe(study, 500, 300);
        // The swipe sound is recorded in the played list as raw.
        assertTrue(played.contains("raw"));

        // Turning the app sound switch off on the other screen stops the swipe sound, so the next
        // word's sound is the first one recorded.
        start(PushSettingActivity.class, null).findViewById(R.id.soundSwitch).performClick();
        played.clear();
        swipe(study, 500, 300);
        assertFalse(played.contains("raw"));
        assertEquals("mp3/1_3_word.mp3", played.get(0));
    }

    @Test
    public void dayAllPlayPlaysWordAndMeaningOnceThenMovesOn() throws Exception {
        // Day-all-play is stored before the screen starts, so the screen reads it when created.
        SharedPreferenceHelper.saveBoolean(app(), "setting_day_all_play_key", true);
        StudyActivity study = start(StudyActivity.class, dayIntent(StudyActivity.WordType.all));
        pass(2000);
        // Word and meaning each play once within 2000 ms. The card then moves on to run, and apple
        // leaves the not-known-and-not-yet list, leaving 2 of 3.
        assertEquals(Arrays.asList("mp3/1_1_word.mp3", "mp3/1_1_meaning.mp3"), played.subList(0, 2));
        assertEquals("run", text(card(study), R.id.txtWord));
        assertEquals(2, DBPool.getInstance(app()).getNotKnownAndNotYetVocas(2019, 1).size());
        // Another 400 ms brings run's word sound.
        pass(400);
        assertTrue(played.contains("mp3/1_2_word.mp3"));
    }
}
