/*
 * Builds the back face of a word study card from the study_back layout: it shows a word's example
 * sentence and meaning, reflects whether the word is bookmarked, and routes its button clicks.
 * setWordText must run before any click that uses the word, because the bookmark, sound and file
 * name code read the stored word, its day and seq and the DB type. The flip and sound clicks call
 * the listener given by setListener, so that must be set first. Bookmark clicks save the word in
 * DBPool or, after confirmation, delete it, and an optional touch button keeps the meaning hidden
 * until tapped.
 */
package com.veldaza.v2021.ldgengvoca.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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

import java.util.ArrayList;

public class StudyBackView implements View.OnClickListener {

    /**
     * Passed as the second argument of playSound to mark the request as coming from this back
     * view.
     */
    private static final int BACK_VIEW = 2;
    // UI 컴포먼트들
    private View view = null;
    private Context context = null;

    private ImageView btnFlip, btnSound;
    private TextView txtSentence1, txtSentence2, txtSentence3;
    private TextView txtSentence_m1, txtSentence_m2, txtSentence_m3;
    private ImageView imgExword, imgPreword, imgReferword;

    private LinearLayout btnBookmark;
    private Button btnTouch;

    /**
     * Copied from the word in setWordText and used to build the sound file name, with currentSeq
     * also passed to playSound.
     */
    private int currentDay, currentSeq;
    private String currentSoundFile;

    private VocaViewListener _listener = null;
    private Voca _voca;
    /**
     * Holds the six sentence and meaning views in layout order so setWordText can hide the empty
     * ones in one loop.
     */
    private ArrayList<TextView> arrayTextView = new ArrayList<>();

    /**
     * Set by setWordText; picks the sound file pattern and is passed to every bookmark lookup,
     * save and delete.
     */
    private int mDBType;


    public StudyBackView(Context context) {
        super();

        this.context = context;
        this.view = null;
        init();
    }

    private void init() {
        // Inflated with no parent; the caller attaches it by way of getView.
        this.view = View.inflate(context, R.layout.study_back, null);

        // 각위젯들을 바인드한다.
        btnSound = view.findViewById(R.id.btnSound);
        btnBookmark = this.view.findViewById(R.id.bookmarkBackground);
        btnFlip = this.view.findViewById(R.id.btnFlip);

        // 예문 정보 관련 위젯들
        txtSentence1 = this.view.findViewById(R.id.txtSentence1);
        arrayTextView.add(txtSentence1);
        txtSentence_m1 = this.view.findViewById(R.id.txtSentence_m1);
        arrayTextView.add(txtSentence_m1);

        txtSentence2 = this.view.findViewById(R.id.txtSentence2);
        arrayTextView.add(txtSentence2);
        txtSentence_m2 = this.view.findViewById(R.id.txtSentence_m2);
        arrayTextView.add(txtSentence_m2);

        txtSentence3 = this.view.findViewById(R.id.txtSentence3);
        arrayTextView.add(txtSentence3);
        txtSentence_m3 = this.view.findViewById(R.id.txtSentence_m3);
        arrayTextView.add(txtSentence_m3);

        // 버튼들은 온클릭이벤트 묶어준다.
        btnSound.setOnClickListener(this);
        btnBookmark.setOnClickListener(this);
        btnFlip.setOnClickListener(this);

        //연습모드 리스너 바인드
        btnTouch = this.view.findViewById(R.id.btnTouch);
        btnTouch.setOnClickListener(this);

        //연습모드 설정 값을 체크
        checkSettingTouchKey();

    }

    public void setListener(VocaViewListener listener) {
        _listener = listener;
    }

    public void setWordText(int mDBType, Voca voca, int day, int seq) {
        // 현재 보여지는 단어 오브젝트를 참조
        this.mDBType = mDBType;
        this._voca = voca;

        // 각 예문에 단어를 출력한다.
        txtSentence1.setText(voca.examplePhrase);
        txtSentence1.setTextColor(Color.parseColor("#554740"));
        txtSentence_m1.setText(_voca.exampleMeaning);
        txtSentence_m1.setTextColor(Color.parseColor("#554740"));

        // 내용이 없는 예문은 숨긴다.
        for (TextView textView : arrayTextView) {
            // Only hides a view whose text is empty; a view with text keeps its current
            // visibility, so a meaning hidden by the touch setting stays hidden.
            if (textView.getText().toString() == null || textView.getText().toString().isEmpty()) {
                textView.setVisibility(View.GONE);
            }
        }

        // 만약 북마크 된 단어일 경우 북마크 표시 한다.
        DBPool db = DBPool.getInstance(context);
        // The selected state mirrors the saved state in the database, and onClick reads it to
        // choose between delete and save.
        if (db.isSavedVoca(mDBType, _voca._id)) {
            btnBookmark.setSelected(true);
        } else {
            btnBookmark.setSelected(false);
        }

        // 이경우 day,seq=>사운드를 읽는데 사용함
        this.currentDay = _voca.day;
        this.currentSeq = _voca.seq;
    }

    public View getView() {
        return view;
    }

    /**
     * 현재 오디오 파일을 변경한다.
     */
    public void changeSoundFile() {
        // 비고: DB 타입별로 파일형식이 다름..
        // DB2017: mp3/%d_%d_example_en_2017.mp3
        // DB2018: mp3/%d_%d_example_en.mp3
        // 그 외: mp3/%d_%d_example_en .mp3

        if (mDBType == 2017) {
            // For example, mDBType 2017, day 3 and seq 12 give mp3/3_12_example_en_2017.mp3.
            currentSoundFile = String.format("mp3/%d_%d_example_en_2017.mp3", currentDay, currentSeq);
        } else if (mDBType == 2018) {
            currentSoundFile = String.format("mp3/%d_%d_example_en.mp3", currentDay, currentSeq);
        } else {
            currentSoundFile = String.format("mp3/%d_%d_example_en .mp3", currentDay, currentSeq);
        }
    }

    /**
     * 설정에서 저장된 값을 가져와 예문 가리기 설정 여부를 확인한다..
     */
    public void checkSettingTouchKey() {
        // When the setting is on (default false), the meaning is made invisible rather than gone,
        // so it keeps its space in the layout while btnTouch is shown to reveal it.
        if (SharedPreferenceHelper.loadBoolean(context, "setting_touch_example_key", false)) {
            btnTouch.setVisibility(View.VISIBLE);
            txtSentence_m1.setVisibility(View.INVISIBLE);
        } else {
            btnTouch.setVisibility(View.INVISIBLE);
            txtSentence_m1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 각 카드 위젯에서 발생된 클릭 이벤트를 처리한다.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 북마크버튼을 눌렀을경우
            case R.id.bookmarkBackground:
                // A selected bookmark asks for confirmation before removing, while an unselected
                // one is saved at once without asking.
                if (btnBookmark.isSelected()) {
                    // out of my box!
                    AlertDialog.Builder adlg = new AlertDialog.Builder(context);
                    adlg.setMessage("나만의 암기장에 추가한 단어가 삭제됩니다. 계속 하시겠습니까?");
                    adlg.setPositiveButton("예", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The selected state and the database change only when the user
                            // confirms; the negative button leaves both unchanged.
                            btnBookmark.setSelected(false);
                            // remove a word from database!!
                            DBPool db = DBPool.getInstance(context);
                            db.deleteSavedVoca(mDBType, _voca._id);
                        }
                    });
                    adlg.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    adlg.create().show();

                } else {
                    // in my box!
                    btnBookmark.setSelected(true);

                    // save the word into the database!
                    DBPool db = DBPool.getInstance(context);
                    db.saveVoca(mDBType, _voca._id);
                }
                break;

            // 플립버튼을 눌렀을경우
            case R.id.btnFlip:
                // Throws NullPointerException if setListener has not been called.
                _listener.clickFlip();
                break;

            // 소리버튼을 눌렀을경우
            case R.id.btnSound:
                // The path is rebuilt on every click so it follows the latest setWordText values
                // and DB type.
                changeSoundFile();
                // 현재 예문의 사운드를 재생한다.
                Debug.logE("ST_DEBUG", "currentSoundFile:onClick->:" + currentSoundFile);
                _listener.playSound(currentSoundFile, BACK_VIEW, currentSeq, 1, null);
                break;

            case R.id.btnTouch:
                // Reveals the meaning and hides the button; they stay that way until
                // checkSettingTouchKey runs again.
                btnTouch.setVisibility(View.INVISIBLE);
                txtSentence_m1.setVisibility(View.VISIBLE);
                break;
        }
    }

}
