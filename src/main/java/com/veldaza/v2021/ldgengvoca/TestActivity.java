/*
 * Quizzes the user on one word at a time. index walks vocaArray; each check counts a
 * case-insensitive match in score, then moves on to the next question or to the score dialog.
 * Finishing a day test marks the day as finished, and MainActivity shows that mark the next time
 * it resumes. The close button of the score dialog is the only way out of it, and it finishes the
 * activity.
 */
package com.veldaza.v2021.ldgengvoca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldaza.v2021.ldgengvoca.data.DBPool;
import com.veldaza.v2021.ldgengvoca.data.Voca;

import java.util.ArrayList;

/**
 * Word test: shows the meanings of one word at a time and checks the English word typed. A day
 * test reloads its words by day; the my and today tests read the set saved with setSelectedVocas.
 */
public class TestActivity extends Activity implements View.OnClickListener {

    public enum TestType {
        day,    // DAY별
        my,     // 나만의 단어장
        today   // 오늘의 단어
    }

    private TestType testType;
    private int mDBType;
    private int day;
    private ArrayList<Voca> vocaArray;
    /**
     * Position of the current question; after the last answer it equals vocaArray.size().
     */
    private int index = 0;
    private int score = 0;

    private TextView txtCounter;
    private TextView txtQuestion;
    private TextView txtResult;
    private EditText editAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // A missing extra gives null, which is not day, so the test reads the selected set.
        testType = (TestType) getIntent().getSerializableExtra("testType");
        mDBType = getIntent().getIntExtra("DB_TYPE", 2019);
        // -1 when the extra is absent; used only by day tests.
        day = getIntent().getIntExtra("day", -1);

        if (testType == TestType.day) {
            vocaArray = DBPool.getInstance(this).getVocas(mDBType, day);
        } else {
            // getSelectedVocas returns a copy, so a later setSelectedVocas does not change a
            // running test.
            vocaArray = DBPool.getInstance(this).getSelectedVocas();
        }

        txtCounter = findViewById(R.id.txtCounter);
        txtQuestion = findViewById(R.id.txtQuestion);
        txtResult = findViewById(R.id.txtResult);
        editAnswer = findViewById(R.id.editAnswer);
        findViewById(R.id.btnCheck).setOnClickListener(this);
        findViewById(R.id.backImgBtn).setOnClickListener(this);

        showQuestion();
    }

    private void showQuestion() {
        // Needs at least one word; an empty set fails on this first get.
        Voca voca = vocaArray.get(index);
        txtCounter.setText((index + 1) + "/" + vocaArray.size());
        // The meanings read as on the study card, e.g. "n. 사과".
        String question = meaning(voca.wholeMeaningType1, voca.wholeMeaningValue1);
        // The second meaning appears only when its value is not null.
        if (voca.wholeMeaningValue2 != null) {
            question += "\n" + meaning(voca.wholeMeaningType2, voca.wholeMeaningValue2);
        }
        txtQuestion.setText(question);
        // Clears the previous answer for the new word.
        editAnswer.setText("");
    }

    private static String meaning(String type, String value) {
        // An empty or null type leaves the value alone; for example ("v", "달리다") gives "v. 달리다"
        // and ("", "달리다") gives "달리다".
        return (type != null && 0 < type.length() ? type + ". " : "") + value;
    }

    private void checkAnswer() {
        // Trimmed, so surrounding spaces do not make an answer wrong. An empty answer returns
        // before index moves, so the question stays.
        String answer = editAnswer.getText().toString().trim();
        if (answer.isEmpty()) {
            Toast.makeText(this, "단어를 입력해 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }
        Voca voca = vocaArray.get(index);
        // Case is ignored; "Apple" matches "apple".
        if (answer.equalsIgnoreCase(voca.word)) {
            score++;
            txtResult.setText("정답입니다.");
        } else {
            // The result stays on screen under the next question, because showQuestion does not
            // clear txtResult.
            txtResult.setText("틀렸습니다. 정답: " + voca.word);
        }

        // For example, with 3 words the third answer makes index 3 and leads to the score.
        index++;
        if (index < vocaArray.size()) {
            showQuestion();
        } else {
            showScore();
        }
    }

    private void showScore() {
        if (testType == TestType.day) {
            // Only day tests mark a day. Marking the same day twice keeps a single finished state.
            DBPool.getInstance(this).setDayFinished(mDBType, day);
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Not cancelable, so back or an outside tap cannot close it; only the button finishes the
        // activity.
        alert.setCancelable(false);
        alert.setMessage("Test가 끝났습니다.\n맞은 개수 " + score + " / 전체 " + vocaArray.size());
        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alert.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCheck:
                checkAnswer();
                break;
            case R.id.backImgBtn:
                onBackPressed();
                break;
        }
    }
}
