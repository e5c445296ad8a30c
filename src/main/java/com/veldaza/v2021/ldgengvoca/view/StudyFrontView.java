/*
 * Drives the front face of a vocabulary card: it inflates the layout, fills the word and up to two
 * meaning lines from a Voca, and passes taps, swipes and sound requests to a VocaViewListener
 * given through setListener. Playback is a loop: playSound gets a count and a completion listener,
 * and that listener either blinks the text for BLINKING_DELAY_MS and asks for another play, or
 * moves on. Word playback ends by scheduling the meanings to appear and play unless the touch
 * setting is on, and meaning playback can end by advancing with swipeUp. Three java.util.Timer
 * fields hold the pending delays, and stopBlinking cancels them all.
 */
package com.veldaza.v2021.ldgengvoca.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldaza.v2021.ldgengvoca.R;
import com.veldaza.v2021.ldgengvoca.data.DBPool;
import com.veldaza.v2021.ldgengvoca.data.Voca;
import com.veldaza.v2021.ldgengvoca.helper.Debug;
import com.veldaza.v2021.ldgengvoca.helper.SharedPreferenceHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both listener interfaces so init can register this object on the buttons and on the
 * root view.
 */
public class StudyFrontView implements View.OnClickListener, View.OnTouchListener
{
    private View view = null;
    private Context context = null;
    private VocaViewListener _listener = null;
    /**
     * Counts handed to playSound: three plays normally, one when the day-all-play setting is on
     * (see getPlayCount).
     */
    private static final int PLAY_COUNT_TO_BLINK = 3;
    private static final int PLAY_AUTO_COUNT_TO_BLINK = 1;
    /**
     * Time in milliseconds the text stays hidden between plays when the flicker setting is on.
     */
    private static final int BLINKING_DELAY_MS = 200;
    private ImageView btnSound;
    private ImageView btnFlip;
    private LinearLayout btnBookmark;
    private Button btnTouch;
    private TextView txtWord;
    private TextView txtMeaning1;
    private TextView txtMeaning2;
    private TextView txtMeaning3;
    /**
     * Passed to playSound as fromWhere to mark requests that come from the front face.
     */
    private static final int FRONT_VIEW = 1;
    /**
     * Each timer is cancelled and replaced before reuse, so at most one pending task of each kind
     * exists; cancelTimers clears all three.
     */
    private Timer mWordPlayTimer;
    private Timer mMeaningPlayTimer;
    private Timer mMeaningDelayTimer;
    private OnPlayCompletedListener mWordPlayListener;
    private OnPlayCompletedListener mMeaningPlayListener;

    /**
     * Set by setWordText; changeSoundFile and showMeanings build file names from currentDay,
     * currentSeq and mDBType, so they must run after it.
     */
    private int currentDay;
    private int currentSeq;
    private String currentSoundFile;
    private String currentMeanSoundFile;
    private int mDBType;
    private Voca _voca;

    /**
     * Builds the view at once, so getView works right after construction; setListener must still
     * be called before any click, swipe or setWordText reaches _listener.
     */
    public StudyFrontView(Context context )
    {
        this.context = context;
        this.view = null;
        init();
    }
    /**
     * Order matters: the fields must be bound by findViewById before checkSettingTouchKey and
     * hideMeanings, which use btnTouch and the meaning views.
     */
    private void init()
    {
        this.view = View.inflate( context, R.layout.study_front, null);
        // The touch listener only detects swipes; it returns false for ACTION_DOWN, so the root
        // view's own handling keeps running and the click listener below can still fire on a plain
        // tap.
        this.view.setOnTouchListener(this);
        this.view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A tap anywhere on the card acts like btnTouch, but only while that button is
                // shown and the touch setting is on.
                if(btnTouch.getVisibility() == View.VISIBLE && SharedPreferenceHelper.loadBoolean(context, "setting_touch_key", false))
                {
                    showMeanings("play");
                }
            }
        });

        this.btnSound = this.view.findViewById( R.id.btnSound );
        this.btnFlip = this.view.findViewById( R.id.btnFlip );
        this.btnBookmark = this.view.findViewById( R.id.bookmarkBackground );
        this.btnTouch = this.view.findViewById( R.id.btnTouch );

        this.txtWord = this.view.findViewById( R.id.txtWord );
        this.txtMeaning1 = this.view.findViewById( R.id.txtMeaning1 );
        this.txtMeaning2 = this.view.findViewById( R.id.txtMeaning2 );
        this.txtMeaning3 = this.view.findViewById( R.id.txtMeaning3 );

        this.btnSound.setOnClickListener( this );
        this.btnBookmark.setOnClickListener( this );
        this.btnFlip.setOnClickListener( this );
        this.btnTouch.setOnClickListener(this);

        checkSettingTouchKey();
        // Meanings start hidden; setWordText reveals them later, at once for a non-swipe load or
        // after playback for a swipe load.
        hideMeanings();
        initPlayListener();
    }
    /**
     * Both listeners are created once and handed to playSound again on every replay, so the same
     * object drives the whole loop for a word or for its meanings.
     */
    private void initPlayListener() {
        this.mWordPlayListener = new OnPlayCompletedListener() {
            @Override
            public void onPlayCompleted(final int remainedPlayCountToBlink) {
                // A positive count means more plays remain: hide the word when flicker is on, then
                // after BLINKING_DELAY_MS show it and call playSound again with the reported
                // count. Example: starting from 3, each report above zero adds one 200 ms gap and
                // one more playSound call.
                if (remainedPlayCountToBlink > 0) {
                    if (txtWord != null) {
                        if (SharedPreferenceHelper.loadBoolean(context, "setting_flicker_key", false)){
                        txtWord.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Cancel any earlier pending blink so two delayed replays cannot overlap.
                    if (StudyFrontView.this.mWordPlayTimer != null) {
                        StudyFrontView.this.mWordPlayTimer.cancel();
                        StudyFrontView.this.mWordPlayTimer = null;
                    }
                    StudyFrontView.this.mWordPlayTimer = new Timer();
                    StudyFrontView.this.mWordPlayTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Timer tasks run on a background thread, so view changes go through
                            // runOnUiThread; with a non-Activity context the word is not shown
                            // again and no replay happens.
                            if (context != null && context instanceof Activity) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (txtWord != null) {
                                            txtWord.setVisibility(View.VISIBLE);
                                        }
                                        if (remainedPlayCountToBlink > 0) {
                                            _listener.playSound(currentSoundFile, FRONT_VIEW, StudyFrontView.this.currentSeq, remainedPlayCountToBlink, StudyFrontView.this.mWordPlayListener);
                                        }
                                    }
                                });
                            }
                        }
                    }, BLINKING_DELAY_MS);
                } else {
                    // Plays are done: hand over to setMean, which schedules the meanings.
                    setMean();
                }
            }
        };

        this.mMeaningPlayListener = new OnPlayCompletedListener() {
            @Override
            public void onPlayCompleted(final int remainedPlayCountToBlink) {
                // Same blink and replay loop as the word, applied to all three meaning lines and
                // to currentMeanSoundFile.
                if (remainedPlayCountToBlink > 0) {
                    if (txtMeaning1 != null) {
                        if (SharedPreferenceHelper.loadBoolean(context, "setting_flicker_key", false)){
                        txtMeaning1.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (txtMeaning2 != null) {
                        if (SharedPreferenceHelper.loadBoolean(context, "setting_flicker_key", false)){
                        txtMeaning2.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (txtMeaning3 != null) {
                        if (SharedPreferenceHelper.loadBoolean(context, "setting_flicker_key", false)){
                        txtMeaning3.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (StudyFrontView.this.mMeaningPlayTimer != null) {
                        StudyFrontView.this.mMeaningPlayTimer.cancel();
                        StudyFrontView.this.mMeaningPlayTimer = null;
                    }
                    StudyFrontView.this.mMeaningPlayTimer = new Timer();
                    StudyFrontView.this.mMeaningPlayTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (context != null && context instanceof Activity) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (txtMeaning1 != null) {
                                            txtMeaning1.setVisibility(View.VISIBLE);
                                        }
                                        if (txtMeaning2 != null) {
                                            txtMeaning2.setVisibility(View.VISIBLE);
                                        }
                                        if (txtMeaning3 != null) {
                                            txtMeaning3.setVisibility(View.VISIBLE);
                                        }
                                        if (remainedPlayCountToBlink > 0) {
                                            _listener.playSound(currentMeanSoundFile, FRONT_VIEW, StudyFrontView.this.currentSeq, remainedPlayCountToBlink, StudyFrontView.this.mMeaningPlayListener);
                                        }
                                    }
                                });
                            }
                        }
                    }, BLINKING_DELAY_MS);
                } else if (SharedPreferenceHelper.loadBoolean(context, "setting_day_all_play_key", false)) {
                    // After the last meaning play, with the day-all-play setting on, move to the
                    // next card.
                    _listener.swipeUp();
                }
            }
        };
    }
    /**
     * Resets the card to its unplayed state: pending blinks and the meaning delay are dropped, the
     * word is made visible in case a blink left it hidden, btnTouch follows the setting again and
     * the meanings are hidden.
     */
    public void stopBlinking() {
        cancelTimers();
        if (txtWord != null) {
            txtWord.setVisibility(View.VISIBLE);
        }
        checkSettingTouchKey();
        hideMeanings();
    }
    /**
     * Timer.cancel discards tasks not yet run; nulling each field lets the null checks elsewhere
     * create a fresh Timer next time.
     */
    private void cancelTimers() {
        if (mWordPlayTimer != null) {
            mWordPlayTimer.cancel();
            mWordPlayTimer = null;
        }
        if (mMeaningPlayTimer != null) {
            mMeaningPlayTimer.cancel();
            mMeaningPlayTimer = null;
        }
        if (mMeaningDelayTimer != null) {
            mMeaningDelayTimer.cancel();
            mMeaningDelayTimer = null;
        }
    }

    /**
     * btnTouch is visible only when the touch setting is on; the root click handler tests that
     * visibility before revealing meanings.
     */
    public void checkSettingTouchKey()
    {
        if (SharedPreferenceHelper.loadBoolean(context, "setting_touch_key", false)) {
            btnTouch.setVisibility(View.VISIBLE);
        } else {
            btnTouch.setVisibility(View.INVISIBLE);
        }
    }
    public void hideMeanings()
    {
        this.txtMeaning1.setVisibility(View.INVISIBLE);
        this.txtMeaning2.setVisibility(View.INVISIBLE);
        this.txtMeaning3.setVisibility(View.INVISIBLE);
    }
    /**
     * Reveals all three meaning lines and hides btnTouch; with mode "play" it also builds the
     * meaning file name and starts the meaning play loop. Example: day 3, seq 7, type 2018 gives
     * mp3/3_7_meaning.mp3. Any other mode, such as "show" from setWordText, only reveals.
     */
    public void showMeanings(String mode)
    {
        this.txtMeaning1.setVisibility(View.VISIBLE);
        this.txtMeaning2.setVisibility(View.VISIBLE);
        this.txtMeaning3.setVisibility(View.VISIBLE);
        this.btnTouch.setVisibility(View.INVISIBLE);

        if(mode == "play")
        {
            if(mDBType == 2017) {
                currentMeanSoundFile = String.format("mp3/%d_%d_meaning_2017.mp3", currentDay, currentSeq);
            } else if(mDBType == 2018) {
                currentMeanSoundFile = String.format("mp3/%d_%d_meaning.mp3", currentDay, currentSeq);
            } else {
                currentMeanSoundFile = String.format("mp3/%d_%d_meaning .mp3", currentDay, currentSeq);
            }
            this._listener.playSound(currentMeanSoundFile, FRONT_VIEW, this.currentSeq, getPlayCount(), mMeaningPlayListener);
        }
    }

    /**
     * Returns PLAY_AUTO_COUNT_TO_BLINK (1) when day-all-play is on, else PLAY_COUNT_TO_BLINK (3);
     * the btnSound handler passes 3 directly instead.
     */
    private int getPlayCount(){
        if(SharedPreferenceHelper.loadBoolean(context, "setting_day_all_play_key", false)) {
            return PLAY_AUTO_COUNT_TO_BLINK;
        }
        return PLAY_COUNT_TO_BLINK;
    }
    public void setListener(VocaViewListener listener)
    {
        this._listener = listener;
    }
    /**
     * Touch coordinates kept from ACTION_DOWN to ACTION_UP to measure the swipe.
     */
    float downX;
    float upX;
    float downY;
    float upY;
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        if( motionEvent.getAction() == MotionEvent.ACTION_DOWN )
        {
            downX = motionEvent.getX();
            downY = motionEvent.getY();
            return false;
        }
        else if( motionEvent.getAction() == MotionEvent.ACTION_UP )
        {
            upX = motionEvent.getX();
            upY = motionEvent.getY();
            Debug.logE("ST_DEBUG", "XPOS->:"+( Math.abs(downX - upX)));
            Debug.logE("ST_DEBUG", "YPOS->:"+( downY - upY));
            // A vertical swipe drifts less than 300px sideways and travels more than 80px vertically
            if( ( Math.abs(downX - upX) < 300 ) && ( upY < downY ) && ( downY - upY > 80 ) )
            {
                // Example: down at (100, 500), up at (150, 380): sideways 50 < 300 and up 120 >
                // 80, so swipeUp; returning true consumes the UP so the tap click does not also
                // fire.
                _listener.swipeUp();
                return true;
            }
            else if( ( Math.abs(downX - upX) < 300 ) && ( upY > downY ) && ( upY - downY > 80 ) )
            {
                // Mirror case: same 300px sideways limit, finger moved more than 80px down.
                _listener.swipeDown();
                return true;
            }

            // Short or sideways moves fall through so the tap can reach the click listener.
            return false;
        }
        else
        {
            // Other actions, such as ACTION_MOVE, are consumed here.
            return true;
        }
    }

    /**
     * Loads a Voca into the card. With fromSwipe equal to "SWIPE" it plays the word, and the play
     * loop later brings the meanings; any other value shows the meanings at once without sound.
     * fromSwipe must not be null, since equals is called on it.
     */
    public void setWordText(int dbType, Voca voca, int pageNumber, String fromSwipe)
    {
        this.mDBType = dbType;
        this._voca = voca;
        this.txtWord.setText(voca.word);
        // The line count is known only after layout, so the check is posted; a word wrapping to
        // two or more lines is shrunk to 40dip.
        this.txtWord.post( new Runnable() {
            @Override
            public void run()
            {
                Debug.logE("ST_DEBUG", "txt-line:"+txtWord.getLineCount());
                Debug.logE("ST_DEBUG", "txt-size:"+txtWord.getTextSize());

                if( 1 < txtWord.getLineCount() )
                {
                    txtWord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40.0f);
                    Debug.logE("ST_DEBUG", "txt-line:"+txtWord.getLineCount());
                }
                else
                    Debug.logE("ST_DEBUG", "txt-line:"+txtWord.getLineCount());
            }
        });
        // A non-empty type string becomes a prefix followed by ". "; null or empty adds nothing.
        // Example: type "n" with value "apple" displays as "n. apple".
        String type1 = _voca.wholeMeaningType1 != null && 0 < _voca.wholeMeaningType1.length()
                ? _voca.wholeMeaningType1+". " : "";
        String type2 = _voca.wholeMeaningType2 != null && 0 < _voca.wholeMeaningType2.length()
                ? _voca.wholeMeaningType2+". " : "";
        this.txtMeaning1.setText(type1 + _voca.wholeMeaningValue1);
        this.txtMeaning2.setText(type2 + _voca.wholeMeaningValue2);
        // The third meaning line is always cleared; only two values are filled.
        this.txtMeaning3.setText("");

        // Concatenation would display "null" for a missing second value, so the line is cleared
        // instead.
        if( _voca.wholeMeaningValue2 == null )
            this.txtMeaning2.setText("");

        // Bookmark state mirrors whether DBPool has this word saved for the current type.
        if( DBPool.getInstance(this.context).isSavedVoca(this.mDBType, _voca._id) )
            this.btnBookmark.setSelected(true);
        else
            this.btnBookmark.setSelected(false);

        currentDay = voca.day;
        currentSeq = voca.seq;
        if (fromSwipe.equals("SWIPE")) {
            changeSoundFile();
            this._listener.playSound(currentSoundFile, FRONT_VIEW, this.currentSeq, getPlayCount(), mWordPlayListener);
        } else {
            showMeanings("show");
        }
    }
    /**
     * Builds currentSoundFile from day, seq and mDBType: 2017 adds a _2017 suffix, 2018 uses the
     * plain name, any other type a third pattern. Example: day 3, seq 7, type 2017 gives
     * mp3/3_7_word_2017.mp3.
     */
    public void changeSoundFile(){
        if(mDBType == 2017) {
            currentSoundFile = String.format("mp3/%d_%d_word_2017.mp3", currentDay, currentSeq);
        } else if(mDBType == 2018) {
            currentSoundFile = String.format("mp3/%d_%d_word.mp3", currentDay, currentSeq);
        } else {
            currentSoundFile = String.format("mp3/%d_%d_word .mp3", currentDay, currentSeq);
        }
    }
    public View getView()
    {
        return this.view;
    }
    /**
     * Acts only with the touch setting off; the meanings then appear and play after
     * setting_time_key milliseconds, 2000 by default. With the setting on, the user reveals them
     * through btnTouch or a tap on the card.
     */
    public void setMean(){
        if(!SharedPreferenceHelper.loadBoolean(this.context, "setting_touch_key", false)) {
            if(mMeaningDelayTimer != null){
                mMeaningDelayTimer.cancel();
                mMeaningDelayTimer = null;
            }
            mMeaningDelayTimer = new Timer();
            mMeaningDelayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (context != null && context instanceof Activity) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMeanings("play");
                            }
                        });
                    }
                }
            }, SharedPreferenceHelper.loadInt(context, "setting_time_key", 2000));
        }
    }

    @Override
    public void onClick( View view )
    {
        switch( view.getId() )
        {
            case R.id.btnSound:
                // The file name is refreshed and earlier blinks are stopped before replaying, so a
                // press mid-loop restarts from the full count of three with the meanings hidden
                // again.
                changeSoundFile();
                stopBlinking();
                this._listener.playSound(currentSoundFile, FRONT_VIEW, this.currentSeq, PLAY_COUNT_TO_BLINK, mWordPlayListener);
                break;
            case R.id.btnTouch:
                if(SharedPreferenceHelper.loadBoolean(context, "setting_touch_key", false)) {
                    showMeanings("play");
                }
                break;
            case R.id.btnFlip:
                _listener.clickFlip();
                break;
            case R.id.bookmarkBackground:
                Debug.logE("ST_DEBUG", "CALL->:btnBookmark");
                // A selected bookmark asks for confirmation; deselection and deletion happen only
                // on the positive button, and the negative button does nothing.
                if( btnBookmark.isSelected() )
                {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setMessage("\ub098\ub9cc\uc758 \uc554\uae30\uc7a5\uc5d0 \ucd94\uac00\ud55c \ub2e8\uc5b4\uac00 \uc0ad\uc81c\ub429\ub2c8\ub2e4. \uacc4\uc18d \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");
                    alert.setPositiveButton("\uc608", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            btnBookmark.setSelected(false);
                            DBPool.getInstance(context).deleteSavedVoca(mDBType, _voca._id);
                        }
                    });
                    alert.setNegativeButton("\uc544\ub2c8\uc624", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alert.create().show();
                }
                else
                {
                    // Saving needs no confirmation: the icon is selected and the word saved at
                    // once.
                    btnBookmark.setSelected(true);
                    DBPool.getInstance(this.context).saveVoca(mDBType, _voca._id);
                }
                break;
        }
    }
}
