/*
 * Runs a flashcard study session: it loads a list of Voca words from DBPool according to the
 * studyType, wordType and DB_TYPE extras, and shows them one card at a time in a ViewFlipper. A
 * swipe up records the word as known, and a swipe down records it as not known; both move to the
 * next card. At the end of a round a dialog offers to start TestActivity or to study again only
 * the words not swiped up. A tap flips the card between a front view and a back view with a
 * two-half 3D rotation. The cards request word audio, which is read from the APK expansion zip and
 * played through a MultipleSoundPlayer. Shared state decides what plays and what is recorded:
 * vocaIndex, vocaArray, resultArray, mCurrentTempVoca, currentViewStatus and viewPopupStatus.
 */
package com.veldaza.v2021.ldgengvoca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.flurry.android.FlurryAgent;
import com.veldaza.v2021.ldgengvoca.data.DBPool;
import com.veldaza.v2021.ldgengvoca.data.Voca;
import com.veldaza.v2021.ldgengvoca.helper.Debug;
import com.veldaza.v2021.ldgengvoca.helper.Rotate3dAnimation;
import com.veldaza.v2021.ldgengvoca.helper.SharedPreferenceHelper;
import com.veldaza.v2021.module.apkx.APKXCheckerActivity;
import com.veldaza.v2021.ldgengvoca.view.OnPlayCompletedListener;
import com.veldaza.v2021.ldgengvoca.view.StudyBackView;
import com.veldaza.v2021.ldgengvoca.view.StudyFrontView;
import com.veldaza.v2021.ldgengvoca.view.VocaViewListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.andlib.helpers.sound.MultipleSoundPlayer;
import org.andlib.helpers.sound.SoundPlayer;

/**
 * Handles the clicks of the navigation, setting and word-list views itself, and receives
 * MultipleSoundPlayer callbacks so it can close each AssetFileDescriptor once its sound has
 * finished.
 */
public class StudyActivity extends Activity implements
		View.OnClickListener,
		MultipleSoundPlayer.MultipleSoundPlayerListener<AssetFileDescriptor> {
	/**
	 * Holds this activity; dialogs, DBPool lookups and startActivity calls go through it.
	 */
	Context _context;
    /**
     * Which card face is showing. playSound compares this value with the status the requesting
     * view passes in, so audio queued by one face never plays after a flip. VIEW_FINISHED is set
     * once leaving is confirmed, and it blocks all further playback.
     */
    private static final int FRONT_VIEW = 1;
    private static final int BACK_VIEW = 2;
    private static final int VIEW_FINISHED = 3;

    private Rotate3dAnimation rotation;

    private ZipResourceFile expansionFile;

    private StudyFrontView frontView = null;
    private StudyBackView backView = null;

    private ViewFlipper viewFlipper;

    private int currentViewStatus = FRONT_VIEW;
    /**
     * True while an end-of-round or leave dialog is showing, and playSound refuses to play while
     * it is set.
     */
    private Boolean viewPopupStatus = false;

	private TextView txtNaviTitle;
	private TextView txtIndex;

    /**
     * Position in vocaArray of the current card. When a round ends it is stepped back to the last
     * valid index, so later vocaArray.get(vocaIndex) calls stay in range.
     */
    private int vocaIndex = 0;
    /**
     * Holds the seq of the word on screen; it is set by initFrame and toggleWordView and reset to
     * 0 when a restudy round begins.
     */
    private int playIndex;

    /**
     * Words of the current round, in card order. A restudy round replaces its contents with
     * resultArray.
     */
    private ArrayList<Voca> vocaArray = new ArrayList<Voca>();
	/**
	 * Starts as a copy of vocaArray. Each normal swipe up removes its word, so at the end of a
	 * round it holds exactly the words that were not swiped up.
	 */
	private ArrayList<Voca> resultArray = new ArrayList<Voca>();
	/**
	 * Words swiped up during the current round; it is emptied when the round ends.
	 */
	private ArrayList<Voca> completeArray = new ArrayList<Voca>();

	/**
	 * Collects the list that is handed to DBPool.setSelectedVocas before TestActivity starts for
	 * the my and today study types.
	 */
	private ArrayList<Voca> returnArray = new ArrayList<Voca>();

    /**
     * Set only for day study; it stays 0 for the other types.
     */
    private int day = 0;
    private String title = null;

    /**
     * Database selector read from the DB_TYPE extra, which defaults to 2019 when absent; every
     * DBPool query and every TestActivity intent carries it on.
     */
    private int mDBType;

    public StudyType studyType;
    public WordType wordType;

	private ListAdapterWords mListAdapterWords;

	private ArrayList<Voca> mArrayListWords;

    /**
     * Descriptor most recently handed to the player; stopSound closes it.
     */
    private AssetFileDescriptor currentPlayFile = null;

    private MultipleSoundPlayer<AssetFileDescriptor> player = null;

    /**
     * Word picked from the word-list overlay, shown on the front card without moving vocaIndex.
     * The next swipe records its known state, clears it and redisplays the card at vocaIndex
     * instead of advancing.
     */
    private Voca mCurrentTempVoca = null;

	private ListView mListViewWords;

	private RelativeLayout mRelativeLayoutBtnList;

	private LinearLayout mLinearLayoutWords;

	/**
	 * Selects where the words come from, whether the word-list button is shown, and which
	 * TestActivity.TestType follows the round.
	 */
	public enum StudyType {
		day,	// DAY별
		my,		// 나만의 단어장
		today	// 오늘의 단어장
	}

	public enum WordType {
		all,	// 모든 단어
		unknown	// 아는 단어 제외
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study);

		_context = this;

		findViewById(R.id.backImgBtn).setOnClickListener(this);

		player = new MultipleSoundPlayer<AssetFileDescriptor>(_context, this);
		viewFlipper = findViewById(R.id.viewFlipper);

		txtNaviTitle = findViewById(R.id.txtNaviTitle);
		txtIndex = findViewById(R.id.txtIndex);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();

		studyType = (StudyType) bundle.getSerializable("studyType");
		wordType = (WordType) bundle.getSerializable("wordType");
		// A missing extra falls back to 2019, as in the field note above.
		mDBType = intent.getIntExtra("DB_TYPE", 2019);

		currentViewStatus = FRONT_VIEW;

		if(studyType == StudyType.day) {
            day = intent.getIntExtra("day", -1);

            // Zero-pads single digits for the title, so day 7 shows "DAY 07" and day 12 shows "DAY
            // 12".
            if (day < 10) title = "0" + day;
            else title = Integer.toString(day);

            txtNaviTitle.setText("DAY " + title);

			// vocaArray
			if(wordType == WordType.all) {
				vocaArray = DBPool.getInstance(StudyActivity.this).getVocas(mDBType, day);
			}
			else {
				vocaArray = DBPool.getInstance(StudyActivity.this).getNotKnownAndNotYetVocas(mDBType, day);
			}
        }
		else if(studyType == StudyType.my) {
			txtNaviTitle.setText("나만의 단어장");
			if(wordType == WordType.all) {
				vocaArray = DBPool.getInstance(StudyActivity.this).getSelectedVocas();
			}
		}
		else if(studyType == StudyType.today) {
			// Today study is a single card looked up by the study_id extra.
			int todayId = bundle.getInt("study_id");

			vocaArray = new ArrayList<Voca>();
			Voca todayVoca = DBPool.getInstance(StudyActivity.this).getVoca(mDBType, todayId);
			vocaArray.add(todayVoca);
		}

       // resultArray is seeded here, after vocaArray is final, so the unknown count starts equal
       // to the round size.
       resultArray.addAll(vocaArray);

        try {
			// Opens the main expansion file with no patch file. On failure it stays null and
			// the cards play no sound.
			expansionFile = APKExpansionSupport.getAPKExpansionZipFile(_context, APKXCheckerActivity.MAIN_APKX_VERSION, -1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// initFrame(true) creates and shows the first front card. setPageIndex then writes the
		// counter, for example "1/20".
		initFrame(true);
		setPageIndex();

		(findViewById(R.id.settingButton)).setOnClickListener(this);

		initWordList();
	}

	/**
	 * Reads the mute preference and sets both channels to 0 or 1. It runs from onResume, so a
	 * change made in SettingActivity takes effect on return.
	 */
	private void setSoundMute() {
		if (SharedPreferenceHelper.loadBoolean(_context, "setting_sound_mute_key", false)) {
			player.setVolumes(0, 0);
		} else {
			player.setVolumes(1, 1);
		}
	}

	/**
	 * Wires the word-list overlay. It always loads the words of the day field, and its button is
	 * hidden for my and today study, so only day study can open it.
	 */
	private void initWordList() {
		mRelativeLayoutBtnList = findViewById(R.id.relativelayout_btn_list);
		mRelativeLayoutBtnList.setOnClickListener(this);

		mLinearLayoutWords = findViewById(R.id.linearlayout_words);
		mListViewWords = findViewById(R.id.listview_words);
		mArrayListWords = DBPool.getInstance(StudyActivity.this).getVocas(mDBType, day);
		mListAdapterWords = new ListAdapterWords(_context, mArrayListWords);
		mListViewWords.setAdapter(mListAdapterWords);

		findViewById(R.id.view_to_close_words).setOnClickListener(this);

		mListViewWords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {
				// Choosing a word closes the overlay and stops audio. It then shows that word on
				// the existing front card with index -1 as a temporary card, and hides the counter
				// until the next swipe.
				mLinearLayoutWords.setVisibility(View.GONE);
				stopSound();
				mCurrentTempVoca = mArrayListWords.get(position);
				frontView.setWordText(mDBType, mCurrentTempVoca, -1, "SWIPE");
				txtIndex.setVisibility(View.GONE);
			}
		});

		if(studyType == StudyType.my || studyType == StudyType.today) {
			mRelativeLayoutBtnList.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		setSoundMute();
		initFrame(false);

		if (frontView != null) {
			frontView.checkSettingTouchKey();
		}

		if (backView != null) {
			backView.checkSettingTouchKey();
		}

		HashMap<String, String> param = new HashMap<String, String>();
		// The event name resolves to "StudyActivity-Entered", and onPause ends a timed event built
		// from the same string, so the two format calls must stay identical.
		FlurryAgent.logEvent(
				String.format("%s-%s", this.getClass().getSimpleName(), "Entered"),
				param);
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopSound();
		viewPopupStatus = false;

		FlurryAgent.endTimedEvent(
				String.format("%s-%s", this.getClass().getSimpleName(), "Entered")
		);
	}

	/**
	 * With true, it builds a new StudyFrontView, adds it to the flipper and shows it; callers
	 * other than onCreate then call removeViewAt(0) to drop the previous card. With false, it only
	 * rewrites the text of the current front view and hides its meanings.
	 */
	private void initFrame(Boolean initViewFlipper) {
		if (initViewFlipper) {
			frontView = new StudyFrontView(StudyActivity.this);
		}

		if (initViewFlipper) {
			frontView.setListener(new VocaViewEventListener());
		}

		// A temporary word picked from the list takes precedence over the word at vocaIndex.
		if (mCurrentTempVoca != null) {
			frontView.setWordText(mDBType, mCurrentTempVoca, -1, "SWIPE");
		} else {
			frontView.setWordText(mDBType, vocaArray.get(vocaIndex), vocaIndex + 1, "SWIPE");
		}

		if (!initViewFlipper) {
			frontView.hideMeanings();
		}

		// playIndex always comes from vocaArray, even while a temporary word is displayed.
		playIndex = vocaArray.get(vocaIndex).seq;

		if (initViewFlipper) {
			viewFlipper.addView(frontView.getView());
		}

		if (initViewFlipper) {
			viewFlipper.showNext();
		}
	}

    private void setPageIndex() {
        // Shows the position as one-based, so vocaIndex 4 of 20 words reads "5/20".
        txtIndex.setText((vocaIndex+1) + "/" + vocaArray.size());
    }

	/**
	 * Handles a swipe up. It plays the study_up feedback sound unless setting_sound_key is false
	 * (default true), records the shown word as known, and then either shows the next card or ends
	 * the round with a dialog.
	 */
	private void viewSwipeUp() {
		boolean sound = SharedPreferenceHelper.loadBoolean(_context, "setting_sound_key", true);

		if (sound) {
			SoundPlayer.getSharedInstance().play(this, getResources().getIdentifier("study_up", "raw", getPackageName()));
		}

		// A temporary word is recorded but not removed from resultArray, and vocaIndex does not
		// move, so the card at vocaIndex is shown again next.
		if (mCurrentTempVoca != null) {
			DBPool.getInstance(_context).checkVocaAsKnown(mDBType, mCurrentTempVoca._id, DBPool.VocaKnownOrNot.VocaKnown);
			mCurrentTempVoca = null;
			txtIndex.setVisibility(View.VISIBLE);
		} else {
			Voca current = vocaArray.get(vocaIndex);

			// Dropping the word from resultArray is what keeps it out of the unknown count and out
			// of a restudy round.
			resultArray.remove(current);
			completeArray.add(current);

			// 학습 완료 결과 저장.
			DBPool.getInstance(_context).checkVocaAsKnown(mDBType, vocaArray.get(vocaIndex)._id, DBPool.VocaKnownOrNot.VocaKnown);

			vocaIndex++;
		}


		// The push-up animations must be set before initFrame(true) calls showNext so that the new
		// card slides in. The listener blanks the counter while the card moves and rewrites it
		// when the animation ends.
		if (vocaIndex < vocaArray.size()) {
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(StudyActivity.this, R.anim.push_up_in));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(StudyActivity.this, R.anim.push_up_out));

			initFrame(true);

            viewFlipper.removeViewAt(0);
            viewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					txtIndex.setText("");
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					setPageIndex();
				}
			});
		}
		else {
			// Round finished. vocaIndex has just passed the end, so it is moved back by one; for
			// example, 20 words leave it at 20, which becomes 19.
			completeArray.removeAll(completeArray);
			vocaIndex = vocaIndex - 1;

			// 팝업 메시지 처리
			if (resultArray.size() == 0) {
				AlertDialog.Builder alert_confirm = new AlertDialog.Builder(StudyActivity.this);
				stopSound();
				viewPopupStatus = true;

				alert_confirm.setMessage("Study가 끝났습니다.\nTest를 시작하시겠습니까?").setCancelable(false);
				alert_confirm.setPositiveButton("네", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// For my and today study, the whole round is stored as the selected words
						// before TestActivity starts. Day study passes the day number instead.
						if(studyType == StudyType.my) {
							returnArray.addAll(vocaArray);
							DBPool.getInstance(StudyActivity.this._context).setSelectedVocas(returnArray);

							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.my);
							i.putExtra("DB_TYPE", mDBType);
							_context.startActivity(i);
							finish();
						} else if(studyType == StudyType.today) {
							returnArray.addAll(vocaArray);
							DBPool.getInstance(StudyActivity.this._context).setSelectedVocas(returnArray);

							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.today);
							i.putExtra("DB_TYPE", mDBType);
							_context.startActivity(i);
							finish();
						}
						else {
							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.day);
							i.putExtra("day", day);
							i.putExtra("DB_TYPE", mDBType);
							_context.startActivity(i);
							finish();
						}
						viewPopupStatus = false;
					}
				});

				alert_confirm.setNegativeButton("아니오(목록가기)", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Today study returns to a fresh MainActivity task, because CLEAR_TASK
						// together with NEW_TASK replaces the back stack. Other types simply
						// finish.
						if(studyType == StudyType.today) {
							Intent i = new Intent(StudyActivity.this, MainActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						}
						else {
							finish();
						}
						viewPopupStatus = false;
					}
				});
				AlertDialog alert = alert_confirm.create();
				alert.show();
			}
			else {
				AlertDialog.Builder alert_confirm = new AlertDialog.Builder(StudyActivity.this);
				viewPopupStatus = true;
				stopSound();

				// Example: with 20 words and 5 left in resultArray, the message reports 15 known
				// and 5 unknown.
				alert_confirm.setMessage("아는 단어 " + (vocaArray.size() - resultArray.size()) + "개 / 모르는 단어 " + resultArray.size() + "개\n모르는 단어만 학습하시겠습니까?").setCancelable(false);

				// The positive button declines the restudy and starts the test. For my and today
				// study, only the unknown words go to setSelectedVocas.
				alert_confirm.setPositiveButton("아니요(Test 시작)", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						viewPopupStatus = false;

						if(studyType == StudyType.my) {
							returnArray.addAll(resultArray);
							DBPool.getInstance(StudyActivity.this._context).setSelectedVocas(returnArray);

							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.my);
							i.putExtra("DB_TYPE", mDBType);
							_context.startActivity(i);
							finish();
						} else if(studyType == StudyType.today) {
							returnArray.addAll(resultArray);
							DBPool.getInstance(StudyActivity.this._context).setSelectedVocas(returnArray);

							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.today);
							i.putExtra("DB_TYPE", mDBType);
							_context.startActivity(i);
							finish();
						} else {
							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.day);
							i.putExtra("day", day);
							i.putExtra("DB_TYPE", mDBType);
							_context.startActivity(i);
							finish();
						}
					}
				});

				// Restudy: vocaArray is refilled from resultArray and the index restarts at 0.
				// Animations are cleared so the card swaps instantly. resultArray keeps the same
				// words, so swipes up in the new round shrink it again.
				alert_confirm.setNegativeButton("네", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						viewPopupStatus = false;

						vocaIndex = 0;
						playIndex = 0;
						vocaArray.removeAll(vocaArray);
						vocaArray.addAll(resultArray);

						viewFlipper.setInAnimation(null);
						viewFlipper.setOutAnimation(null);
						initFrame(true);
						viewFlipper.removeViewAt(0);
						setPageIndex();
					}
				});
				AlertDialog alert = alert_confirm.create();
				alert.show();
			}
		}
	}

	/**
	 * Mirror of viewSwipeUp for a swipe down. It plays study_down, records the word as not known,
	 * and never touches resultArray, so the word stays in the unknown count.
	 */
	private void viewSwipeDown() {
		boolean sound = SharedPreferenceHelper.loadBoolean(_context, "setting_sound_key", true);
		if (sound) {
			SoundPlayer.getSharedInstance().play(this, getResources().getIdentifier("study_down", "raw", getPackageName()));
		}

		// As with a swipe up, a temporary word is recorded without advancing vocaIndex.
		if (mCurrentTempVoca != null) {
			DBPool.getInstance(_context).checkVocaAsKnown(mDBType, mCurrentTempVoca._id, DBPool.VocaKnownOrNot.VocaNotKnown);
			mCurrentTempVoca = null;
			txtIndex.setVisibility(View.VISIBLE);
		} else {
			DBPool.getInstance(_context).checkVocaAsKnown(mDBType, vocaArray.get(vocaIndex)._id, DBPool.VocaKnownOrNot.VocaNotKnown);

			vocaIndex++;
		}

		// The push-down animations are set before the new card is shown, then the old card is
		// removed and the counter is refreshed when the animation ends.
		if (vocaIndex < vocaArray.size()) {
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(StudyActivity.this, R.anim.push_down_in));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(StudyActivity.this, R.anim.push_down_out));

			initFrame(true);
            viewFlipper.removeViewAt(0);
            viewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					txtIndex.setText("");
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					setPageIndex();
				}
			});
		}
		else {
			// The round has ended: vocaIndex is moved back to the last card, and the counts decide
			// which dialog appears.
			completeArray.removeAll(completeArray);
			vocaIndex = vocaIndex - 1;

			if(resultArray.size() == 0) {
				AlertDialog.Builder alert_confirm = new AlertDialog.Builder(_context);
				stopSound();
				viewPopupStatus = true;

				alert_confirm.setMessage("Study가 끝났습니다.\nTest를 시작하시겠습니까?").setCancelable(false);
				alert_confirm.setPositiveButton("Test시작", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						viewPopupStatus = false;

						if(studyType == StudyType.my) {
							returnArray.addAll(vocaArray);
							DBPool.getInstance(StudyActivity.this._context).setSelectedVocas(returnArray);

							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.my);
							i.putExtra("DB_TYPE", mDBType);
							_context.startActivity(i);
							finish();
						} else if(studyType == StudyType.today) {
							returnArray.addAll(resultArray);
							DBPool.getInstance(StudyActivity.this._context).setSelectedVocas(returnArray);

							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.today);
							i.putExtra("DB_TYPE", mDBType);
							_context.startActivity(i);
							finish();
						}
						else {
							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.day);
							i.putExtra("day", day);
							i.putExtra("DB_TYPE", mDBType);
							_context.startActivity(i);
							finish();
						}
					}
				});

				alert_confirm.setNegativeButton("목록가기", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						viewPopupStatus = false;

						if(studyType == StudyType.today) {
							Intent i = new Intent(StudyActivity.this, MainActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						}
						else {
							finish();
						}
					}
				});
				AlertDialog alert = alert_confirm.create();
				alert.show();
			}
			else {
				viewPopupStatus = true;
				stopSound();
				AlertDialog.Builder alert_confirm = new AlertDialog.Builder(_context);

				// Builds the same known and unknown counts as in viewSwipeUp, from
				// vocaArray.size() minus resultArray.size().
				alert_confirm.setMessage("아는 단어 " + (vocaArray.size() - resultArray.size()) + " / 모르는 단어 " + resultArray.size() + "\n모르는 단어만 학습하시겠습니까?").setCancelable(false);

				alert_confirm.setPositiveButton("아니요(Test 시작)", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						viewPopupStatus = false;

						if(studyType == StudyType.my) {
							DBPool.getInstance(StudyActivity.this._context).setSelectedVocas(resultArray);
							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.my);
							i.putExtra("DB_TYPE", mDBType);
							_context.startActivity(i);
							finish();
						} else if(studyType == StudyType.today) {
							returnArray.addAll(resultArray);
							DBPool.getInstance(StudyActivity.this._context).setSelectedVocas(returnArray);

							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.today);
							i.putExtra("DB_TYPE", mDBType);
							_context.startActivity(i);
							finish();
						} else {
							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.day);
							i.putExtra("day", day);
							i.putExtra("DB_TYPE", mDBType);
							_context.startActivity(i);
							finish();
						}
					}
				});

				// Starts a restudy round over the words left in resultArray, as the matching
				// branch in viewSwipeUp does.
				alert_confirm.setNegativeButton("네", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						viewPopupStatus = false;

						vocaIndex = 0;
						playIndex = 0;
						vocaArray.removeAll(vocaArray);
						vocaArray.addAll(resultArray);

						viewFlipper.setInAnimation(null);
						viewFlipper.setOutAnimation(null);
						initFrame(true);
						viewFlipper.removeViewAt(0);
						setPageIndex();
					}
				});
				AlertDialog alert = alert_confirm.create();
				alert.show();
			}
		}
	}

	/**
	 * Swaps the card face halfway through the flip. Going to the back builds a new StudyBackView
	 * each time and points playIndex at the shown word. Going to the front builds a new front card
	 * through initFrame(true). In both cases the old child at index 0 is removed afterwards.
	 */
	public void toggleWordView() {
		if (currentViewStatus == FRONT_VIEW) {
			currentViewStatus = BACK_VIEW;

			backView = new StudyBackView(_context);
			backView.setListener(new VocaViewEventListener());

			if (mCurrentTempVoca != null) {
				backView.setWordText(mDBType, mCurrentTempVoca, -1, vocaArray.size());
				playIndex = mCurrentTempVoca.seq;
			} else {
				backView.setWordText(mDBType, vocaArray.get(vocaIndex), vocaIndex + 1, vocaArray.size());
				playIndex = vocaArray.get(vocaIndex).seq;
			}

			viewFlipper.addView(backView.getView());
			viewFlipper.showNext();
			viewFlipper.removeViewAt(0);
		} else {
			currentViewStatus = FRONT_VIEW;
			initFrame(true);
			viewFlipper.removeViewAt(0);
		}
	}

	/**
	 * First half of the flip: it turns the flipper edge-on to 90 degrees in 150 ms.
	 * OnRotateAnimationEndListener then swaps the content and starts the second half.
	 */
	private void swapAnimation() {
		float centerX = viewFlipper.getWidth() / 2.0f;
		float centerY = viewFlipper.getHeight() / 2.0f;

		// Starting from the front, the first half turns from 180 to 90 degrees. SwapViews then
		// runs after toggleWordView has already set BACK_VIEW, so the second half goes from 90 to
		// 0; flipping back runs 0→90 and then 90→180.
		if (currentViewStatus == FRONT_VIEW) {
			rotation = new Rotate3dAnimation(180, 90, centerX, centerY, 310.0f,
					false, true);
		} else {
			rotation = new Rotate3dAnimation(0, 90, centerX, centerY, 310.0f,
					false, false);
		}

		rotation.setDuration(150);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());
		rotation.setAnimationListener(new OnRotateAnimationEndListener());
		viewFlipper.startAnimation(rotation);
	}

	/**
	 * Second half of the flip. It reads currentViewStatus only when it runs, so it sees the face
	 * chosen by toggleWordView.
	 */
	private class SwapViews implements Runnable {
		public void run() {
			float centerX = viewFlipper.getWidth() / 2.0f;
			float centerY = viewFlipper.getHeight() / 2.0f;

			if (currentViewStatus == FRONT_VIEW) {
				rotation = new Rotate3dAnimation(90, 180, centerX, centerY, 310.0f, false, true);
			} else {
				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false, false);
			}

			rotation.setDuration(150);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			viewFlipper.startAnimation(rotation);
		}
	}

	private final class OnRotateAnimationEndListener implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
			// Audio is stopped as soon as the flip starts, so sound from the old face does not
			// continue over the turn.
			stopSound();
		}

		public void onAnimationEnd(Animation animation) {
			// SwapViews is posted rather than run directly, so it executes after toggleWordView
			// below has changed currentViewStatus and replaced the card.
			viewFlipper.post(new SwapViews());
			toggleWordView();
		}

		public void onAnimationRepeat(Animation animation) {

		}
	}

	/**
	 * Closes the descriptor of the current sound, stops the player and stops the blinking on the
	 * front card. frontView is created in onCreate before anything can call this method.
	 */
	public void stopSound() {
		try {
			if (currentPlayFile != null) currentPlayFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		player.stop();

		frontView.stopBlinking();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// The back key is handled after the default processing. Today study jumps straight to a
		// fresh MainActivity task, and other types ask for confirmation through showFinishAlert.
		super.onKeyDown(keyCode, msg);

		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(studyType == StudyType.today) {
				stopSound();
				Intent i = new Intent(StudyActivity.this, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
			}
			else {
				// 팝업 처리
				stopSound();
				viewPopupStatus = true;
				showFinishAlert();
			}
		}
		return false;
	}

	/**
	 * Confirms leaving a round that is not finished.
	 */
	public void showFinishAlert() {
		final String msg1 = "학습이 모두 이루어지지 않았습니다 목록으로 이동하시겠습니까?";
		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(_context);
		alert_confirm.setCancelable(false);
		alert_confirm.setMessage(msg1);

		alert_confirm.setPositiveButton("예", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Setting VIEW_FINISHED first makes any playSound request that arrives before the
				// activity closes play nothing.
				currentViewStatus = VIEW_FINISHED;
				viewPopupStatus = false;

				if (studyType == StudyType.today) {
					Intent i = new Intent(StudyActivity.this, MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
				finish();
			}
		});

		alert_confirm.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				viewPopupStatus = false;
			}
		});
		AlertDialog alert = alert_confirm.create();
		alert.show();
	}

	/**
	 * Receives the gestures and audio requests from both card views and routes them to the flip,
	 * swipe and playback logic above.
	 */
	private class VocaViewEventListener implements VocaViewListener {
		@Override
		public void clickFlip() {
			// Clears the swipe push animations so they do not run when the flip replaces the card.
			viewFlipper.setInAnimation(null);
			viewFlipper.setOutAnimation(null);
			swapAnimation();
		}

		@Override
		public void swipeUp() {
			stopSound();
			viewSwipeUp();
		}

		@Override
		public void swipeDown() {
			stopSound();
			viewSwipeDown();
		}

        @Override
        public void playSound(String filePath, int currentViewStatus, int wordPageIndex, final int playCountToBlink, final OnPlayCompletedListener listener) {
            Debug.logE("TEST", filePath + " => " + playCountToBlink);
            // Plays only when the expansion zip opened, no dialog is showing, the requesting face
            // is still the one on screen, and the session is not finished.
            if (expansionFile != null && !viewPopupStatus && StudyActivity.this.currentViewStatus == currentViewStatus && StudyActivity.this.currentViewStatus != VIEW_FINISHED) {
                Log.d("TAG", "file Path : " + filePath);
                AssetFileDescriptor descriptor = expansionFile.getAssetFileDescriptor(filePath);

                // When the path is not found, it retries with all spaces removed; for example "a
                // b.mp3" becomes "ab.mp3".
                if (descriptor == null) {
                    String newPath = filePath.replaceAll(" ", "");
                    descriptor = expansionFile.getAssetFileDescriptor(newPath);
                }

                ArrayList<AssetFileDescriptor> paths = new ArrayList<AssetFileDescriptor>();
                // Stored so that stopSound can close this descriptor.
                currentPlayFile = descriptor;
                paths.add(descriptor);

                player.playSounds(paths, 100, 0, true);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (listener != null) {
                            // Reports one fewer remaining count to the view after each playback;
                            // for example, playCountToBlink 3 is reported back as 2.
                            listener.onPlayCompleted(playCountToBlink - 1);
                        }
                    }
                });
            }
        }
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backImgBtn:
			stopSound();
			showFinishAlert();
			break;
		case R.id.relativelayout_btn_list:
			if (mLinearLayoutWords.getVisibility() == View.GONE) {
				mLinearLayoutWords.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.settingButton:
			stopSound();
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.view_to_close_words:
			mLinearLayoutWords.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Feeds the word-list overlay. Each row shows the word text of one Voca, and the row position
	 * serves as its id.
	 */
	public class ListAdapterWords extends BaseAdapter {

		private Context mContext;
		private ArrayList<Voca> mWordList;

		public ListAdapterWords(Context context, ArrayList<Voca> wordList) {
			mContext = context;
			mWordList = wordList;
		}

		@Override
		public int getCount() {
			// A null list shows zero rows.
			return mWordList != null ? mWordList.size() : 0;
		}

		@Override
		public String getItem(int position) {
			if (mWordList != null) {
				Voca voca = mWordList.get(position);
				if (voca != null) {
					return voca.word;
				}
			}

			// An empty string is returned when the list is null or the entry at that position is
			// null.
			return "";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.list_item_word, null);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			if (holder == null) {
				holder = new ViewHolder();
				holder.mTextViewWord = convertView
						.findViewById(R.id.textview_word);
			}

			String currentWord = getItem(position);
			holder.mTextViewWord.setText(currentWord);
			return convertView;
		}

		class ViewHolder {
			TextView mTextViewWord;
		}
	}

	@Override
	public void soundPlayFinished(AssetFileDescriptor sound) {
		try {
			sound.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void soundPlayFailed(AssetFileDescriptor sound) {
	}

	@Override
	public void soundWillBePlayed(AssetFileDescriptor sound) {
	}

	@Override
	public void allSoundPlaysFinished(boolean success) {
	}
}
