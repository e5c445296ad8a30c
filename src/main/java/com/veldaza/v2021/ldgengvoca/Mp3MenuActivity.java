/*
 * Lets the user pick study days from a list and plays the audio clips for every word of those days
 * in order, reading them from the app's APK expansion zip. Days can be selected only while
 * stopped; the adapter draws rows from arrayList and marks those whose object is in arraySelected.
 * Play sorts the selection and builds playLists, with one group of one to three clips per word
 * (word, meaning, example, as the settings allow). playMp3 plays the clip at playIndex, and
 * onCompletion advances the index and posts the next playMp3 until the list ends. playState
 * (playing, paused, stopped) gates every action, setButtonState redraws the controls from it, and
 * a notification shows the current word.
 */
package com.veldaza.v2021.ldgengvoca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.flurry.android.FlurryAgent;
import com.veldaza.v2021.ldgengvoca.data.DBPool;
import com.veldaza.v2021.ldgengvoca.data.Day;
import com.veldaza.v2021.ldgengvoca.data.DayList;
import com.veldaza.v2021.ldgengvoca.data.Mp3;
import com.veldaza.v2021.ldgengvoca.data.Voca;
import com.veldaza.v2021.ldgengvoca.helper.Debug;
import com.veldaza.v2021.ldgengvoca.helper.SharedPreferenceHelper;
import com.veldaza.v2021.module.apkx.APKXCheckerActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.andlib.helpers.sound.MultipleSoundPlayer;

/**
 * Acts as its own list-click, button-click, sound-player and MediaPlayer completion listener, so
 * every event arrives in the methods below on this one object.
 */
public class Mp3MenuActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,
        MultipleSoundPlayer.MultipleSoundPlayerListener<AssetFileDescriptor>, MediaPlayer.OnCompletionListener {
	
	Context _context;
	/**
	 * Word-data year taken from the DB_TYPE extra, or 2019 if absent; it selects both the database
	 * rows and the clip file-name pattern used in setPlayList.
	 */
	private int mDBType;
	
    /**
     * Kinds of confirmation for showAlert; each names the change that the positive button applies
     * after stopping playback.
     */
    public static final int ALERT_LIST_CLICK =		0;
    public static final int ALERT_SELECT_ALL =		1;
    public static final int ALERT_DESELECT_ALL =	2;

    private TextView mTvTitle;
    private ZipResourceFile expansionFile = null;
    private ListView listView = null;
    private ListAdapter adapter = null;
    /**
     * Every study day from DayList; the list view's rows map one to one onto it.
     */
    private ArrayList<Day> arrayList = new ArrayList<Day>();
    /**
     * Days chosen for playback, holding the very objects of arrayList, which is why selection
     * checks compare references with ==. setPlayList sorts it by day.
     */
    private ArrayList<Day> arraySelected = new ArrayList<Day>();
    private ViewGroup layoutMp3Settiing;
    private ImageView btnPrev;
	private ImageView btnNext;
	private ImageView btnPlay;
	private ImageView btnPause;
    
    /**
     * Which of the three clips each word plays; the toggles in onClick never leave all three
     * false.
     */
    private Boolean isSelectWord = false;
    private Boolean isSelectMeaning = false;
    private Boolean isSelectExample = false;
    
    public static final int PLAY_STATE_PLAYING =	0;
    public static final int PLAY_STATE_PAUSE =		1;
    public static final int PLAY_STATE_STOP =		2;
    private int playState = PLAY_STATE_PLAYING;
    /**
     * Position in playLists of the current clip; item k belongs to word group k /
     * getSettingCount().
     */
    private int playIndex = 0;
    private ArrayList<Mp3> playLists = new ArrayList<Mp3>();
    private MultipleSoundPlayer<AssetFileDescriptor> player = null;
    
    /**
     * Created with the activity, so the Runnables posted from onCompletion run playMp3 and
     * setButtonState on the activity's thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Fixed ID, so each notify replaces the earlier player notification instead of adding another.
     */
    private static final int PLAYER_NOTIFICATION_ID = 15884949;
    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder notificationBuilder = null;
    
    private DBPool _dbPool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mp3menu);
		
		Debug.logE("ST_COM", "onCreate");

        _context = this;
		
        // Any value other than 2017 and 2018 uses the third file-name pattern in setPlayList.
        mDBType = getIntent().getIntExtra("DB_TYPE", 2019);
		
        mTvTitle = findViewById(R.id.tv_title);
        mTvTitle.setText("MP3 학습");
        
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
        player = new MultipleSoundPlayer<AssetFileDescriptor>(_context, this);
        player.setOnCompletionListener(this);
        
        try {
			// On IOException expansionFile stays null, and playMp3 then stops at once.
			expansionFile = APKExpansionSupport.getAPKExpansionZipFile(_context, APKXCheckerActivity.MAIN_APKX_VERSION, -1);
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        // Must come before the setButtonState call below, because its playing branch reads
        // playLists at playIndex and playLists is still empty here.
        playState = PLAY_STATE_STOP;
        
        // Each clip kind defaults to on when no preference has been saved.
        isSelectWord = SharedPreferenceHelper.loadBoolean(_context, "mp3_sound_word", true);
        isSelectMeaning = SharedPreferenceHelper.loadBoolean(_context, "mp3_sound_meaning", true);
        isSelectExample = SharedPreferenceHelper.loadBoolean(_context, "mp3_sound_example", true);
        
        _dbPool = DBPool.getInstance(_context);
        
        arrayList = DayList.getDays();
        
        btnPlay = findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(this);
        
        btnPause = findViewById(R.id.btnPause);
        btnPause.setOnClickListener(this);
        
        btnPrev = findViewById(R.id.btnPrev);
        btnPrev.setOnClickListener(this);
        
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        btnPause.setVisibility(View.INVISIBLE);
        
        Button btn = findViewById(R.id.btnAll);
        btn.setOnClickListener(this);
        
        btn = findViewById(R.id.btnCancel);
        btn.setOnClickListener(this);
        
        ImageView imgBtn = findViewById(R.id.btnSetting);
        imgBtn.setOnClickListener(this);
        
        btnPlay.setOnClickListener(this);
        btnPause.setOnClickListener(this);
        btnPrev.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        
        imgBtn = findViewById(R.id.mp3SettiingSaveBtn);
        imgBtn.setOnClickListener(this);
        
        imgBtn = findViewById(R.id.backImgBtn);
        imgBtn.setOnClickListener(this);
        
        layoutMp3Settiing = findViewById(R.id.layoutMp3Settiing);
        layoutMp3Settiing.setOnClickListener(this);
        
        ViewGroup layout = findViewById(R.id.mp3SettiingWord);
        layout.setOnClickListener(this);
        
        layout = findViewById(R.id.mp3SettiingMeaning);
        layout.setOnClickListener(this);
        
        layout = findViewById(R.id.mp3SettiingExample);
        layout.setOnClickListener(this);
        
        // Each setting row has a background image and a check image, both set from the same flag.
        ImageView imgView = findViewById(R.id.imgListBgSelectWord);
    	imgView.setSelected(isSelectWord);
    	
    	imgView = findViewById(R.id.imgSelectWord);
    	imgView.setSelected(isSelectWord);
    	
    	imgView = findViewById(R.id.imgListBgSelectMeaning);
    	imgView.setSelected(isSelectMeaning);
    	
    	imgView = findViewById(R.id.imgSelectMeaning);
    	imgView.setSelected(isSelectMeaning);
    	
    	imgView = findViewById(R.id.imgListBgSelectExample);
    	imgView.setSelected(isSelectExample);
    	
    	imgView = findViewById(R.id.imgSelectExample);
    	imgView.setSelected(isSelectExample);
        
        layoutMp3Settiing = findViewById(R.id.layoutMp3Settiing);
        // The settings panel starts hidden; btnSetting shows it and mp3SettiingSaveBtn hides it.
        layoutMp3Settiing.setVisibility(View.INVISIBLE);
        
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        
        adapter = new ListAdapter(_context);
        
        ColorDrawable divColor = new ColorDrawable(0xffffff00);
        listView.setDivider(divColor);
        listView.setAdapter(adapter);
        
        // setMp3Option copies the flags to the main screen's three option icons, and
        // setButtonState then draws the stopped state, with Play disabled while nothing is
        // selected.
        setMp3Option();
        
        setButtonState();
	}
	
	
	@Override
	protected void onResume() {
	  super.onResume();
	  Debug.logE("ST_COM", "onResume");
	  
	  HashMap<String, String> articleParams = new HashMap<String, String>();  
	  
	  // The event name is the class's simple name plus "-Entered", the same string onPause ends,
	  // so the two calls pair up.
	  FlurryAgent.logEvent(String.format("%s-%s", this.getClass().getSimpleName(), "Entered"), articleParams);
	}
	
	@Override
	protected void onPause() {
	   super.onPause();
	   Debug.logE("ST_COM", "onResume");
	   FlurryAgent.endTimedEvent(String.format("%s-%s", this.getClass().getSimpleName(), "Entered"));
	}

	@Override
	public void finish() {
		super.finish();
		
		// Stopping after super.finish ends any sound and clears the notification whenever the
		// activity finishes, including through backImgBtn.
		playerStop();
	}
	
	private void setMp3Option()
	{
		ImageView option = findViewById(R.id.option1);
		option.setSelected(isSelectWord);
		
		option = findViewById(R.id.option2);
		option.setSelected(isSelectMeaning);
		
		option = findViewById(R.id.option3);
		option.setSelected(isSelectExample);
	}
	
	/**
	 * Redraws the controls from playState. While playing, Pause is shown, Prev is off only in the
	 * first clip group when that word is number 1, and Next is off inside the last group. Example:
	 * with 60 clips and 3 per word, the last group is 57 to 59, so Next is off from playIndex 57.
	 * Paused and stopped show Play with Prev and Next off. When stopped with nothing selected,
	 * Play is also disabled and the hint texts replace the day and word.
	 */
	private void setButtonState()
	{
		TextView txtExplain1 = findViewById(R.id.txtExplain1);
		TextView txtExplain2 = findViewById(R.id.txtExplain2);
		
		TextView txtDay = findViewById(R.id.txtDayMp3);
		TextView txtWord = findViewById(R.id.txtWordMp3);
		
		if(playState == PLAY_STATE_PLAYING)
		{
			btnPlay.setVisibility(View.INVISIBLE);
			btnPause.setVisibility(View.VISIBLE);
			
			// Reached only while playing, after setPlayList and playMp3 have filled playLists.
			Mp3 mp3 = playLists.get(playIndex);
			
			int numSetting = getSettingCount();
			
			if(mp3.vocaIndex == 1 && playIndex < numSetting)
			{
				btnPrev.setEnabled(false);
				// This setAlpha takes 0 to 255, so 127 draws the button about half transparent.
				btnPrev.setAlpha(127);
			}
			else
			{
				btnPrev.setEnabled(true);
				btnPrev.setAlpha(255);
			}
			
			if(playIndex >= playLists.size() - numSetting)
			{
				btnNext.setEnabled(false);
				btnNext.setAlpha(127);
			}
			else
			{
				btnNext.setEnabled(true);
				btnNext.setAlpha(255);
			}
			
			txtExplain1.setVisibility(View.INVISIBLE);
			txtExplain2.setVisibility(View.INVISIBLE);
			
			txtDay.setVisibility(View.VISIBLE);
			txtWord.setVisibility(View.VISIBLE);
		}
		else if(playState == PLAY_STATE_PAUSE)
		{
			btnPlay.setVisibility(View.VISIBLE);
			btnPause.setVisibility(View.INVISIBLE);
			
			btnPrev.setEnabled(false);
			btnPrev.setAlpha(127);
			btnNext.setEnabled(false);
			btnNext.setAlpha(127);
		}
		else
		{
			if(arraySelected.size() == 0)
			{
				btnPlay.setEnabled(false);
				btnPlay.setAlpha(127);
				
				txtExplain1.setVisibility(View.VISIBLE);
				txtExplain2.setVisibility(View.VISIBLE);
				
				txtDay.setVisibility(View.INVISIBLE);
				txtWord.setVisibility(View.INVISIBLE);
			}
			else
			{
				btnPlay.setEnabled(true);
				btnPlay.setAlpha(255);
			}
			
			btnPlay.setVisibility(View.VISIBLE);
			btnPause.setVisibility(View.INVISIBLE);
			
			btnPrev.setEnabled(false);
			btnPrev.setAlpha(127);
			btnNext.setEnabled(false);
			btnNext.setAlpha(127);
		}
	}
	
	
	/**
	 * Clips per word, 0 to 3. The divisions in btnPrev and btnNext need a value above 0, which the
	 * toggles in onClick keep.
	 */
	private int getSettingCount()
	{
		int numSetting = 0;
		if(isSelectWord) numSetting++;
		if(isSelectMeaning) numSetting++;
		if(isSelectExample) numSetting++;
		
		return numSetting;
	}
	
	/**
	 * The row count comes from arrayList through getCount, not from the adapter's own empty item
	 * list, so getView reads every row straight from arrayList.
	 */
	private class ListAdapter extends ArrayAdapter<String> {

	    public ListAdapter(Context context)
	    {
	    	super(context, 0);
	    }
	      
	    public int getCount() {
	    	return arrayList.size();
	    }
	    
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	// Reuses a recycled row when one is given; otherwise inflates mp3_row.
	    	if(convertView == null) {
	    		LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		convertView = inflater.inflate(R.layout.mp3_row, null); 
	    	}
	    	
	    	ImageView imgView = convertView.findViewById(R.id.imgSelect);
		  	TextView txtView = convertView.findViewById(R.id.txtDay);
		  	TextView txtWord = convertView.findViewById(R.id.txtWord);
	    	
		  	Day item = arrayList.get(position);
		  	txtWord.setText(item.getTitle());
		  	
		  	boolean isSelected = false;
	    	
	    	// A row is marked when this very Day object is in arraySelected.
	    	Iterator<Day> it = arraySelected.iterator();
	    	
	    	while(it.hasNext())
	    	{
	    		Day selItem = it.next();
	    		if(selItem == item) isSelected = true;
	    	}
	    	
	    	imgView.setSelected(isSelected);
	    	
	    	imgView = convertView.findViewById(R.id.imgListBgSelect);
	    	imgView.setSelected(isSelected);
	    	
	    	return convertView;
	    }
	}
	
	/**
	 * Sorts the selected days by day number and rebuilds playLists from scratch, resetting
	 * playIndex to 0. For each day it asks the database for the word count. For each word it
	 * appends clips in the fixed order word, meaning, example, skipping kinds that are off, so
	 * each word fills one group of getSettingCount() entries. With nothing selected it returns
	 * before touching playLists or playIndex.
	 */
	private void setPlayList()
	{
		Debug.logE("ST_COM", "setPlayList");
		
		if(arraySelected.size() <= 0) return;
		
		Comparator<Day> dayListAsc = new Comparator<Day>() {
			 
	        @Override
	        public int compare(Day d1, Day d2) {
	            if(d1.getDay() < d2.getDay())
	                return -1;
	            else if(d1.getDay() > d2.getDay())
	                return 1;
	            else
	                return 0;
	        }
	    };
	    
	    // Ascending order makes playback and the group layout follow day numbers, not the order in
	    // which days were tapped.
	    Collections.sort(arraySelected, dayListAsc);
	    
		playIndex = 0;
		playLists = new ArrayList<Mp3>();
		
		int index = 0;
		
		for(int i=0; i<arraySelected.size(); i++)
		{
			Day day = arraySelected.get(i);
			
			// Each Mp3 records its running index, its day and its 1-based word number, which are
			// used later for titles and database lookups.
			int numVoca = _dbPool.getNumVocas(mDBType, day.day);
			
			for(int j = 0; j < numVoca; j++)
			{
				if(mDBType == 2017) {
					// Example: day 3, word 5 with all kinds on gives mp3/3_5_word_2017.mp3,
					// mp3/3_5_meaning_2017.mp3 and mp3/3_5_example_en_2017.mp3.
					if(isSelectWord) {
						playLists.add(new Mp3(index++, day.day, j + 1, "mp3/" + day.day + "_" + (j + 1) + "_word_2017.mp3"));
					}
					
					if(isSelectMeaning) {
						playLists.add(new Mp3(index++, day.day, j + 1, "mp3/" + day.day + "_" + (j + 1) + "_meaning_2017.mp3"));
					}
					
					if(isSelectExample) {
						playLists.add(new Mp3(index++, day.day, j + 1, "mp3/" + day.day + "_" + (j + 1) + "_example_en_2017.mp3"));
					}
				} else if(mDBType == 2018) {
					// For 2018 the same names drop the year suffix, as in mp3/3_5_word.mp3.
					if(isSelectWord) {
						playLists.add(new Mp3(index++, day.day, j + 1, "mp3/" + day.day + "_" + (j + 1) + "_word.mp3"));
					}
					
					if(isSelectMeaning) {
						playLists.add(new Mp3(index++, day.day, j + 1, "mp3/" + day.day + "_" + (j + 1) + "_meaning.mp3"));
					}
					
					if(isSelectExample) {
						playLists.add(new Mp3(index++, day.day, j + 1, "mp3/" + day.day + "_" + (j + 1) + "_example_en.mp3"));
					}
				} else {
					// Here a space sits before the extension, as in "mp3/3_5_word .mp3"; playMp3
					// retries with the spaces removed when that name is not found.
					if(isSelectWord) {
						playLists.add(new Mp3(index++, day.day, j + 1, "mp3/" + day.day + "_" + (j + 1) + "_word " + ".mp3"));
					}
					
					if(isSelectMeaning) {
						playLists.add(new Mp3(index++, day.day, j + 1, "mp3/" + day.day + "_" + (j + 1) + "_meaning " + ".mp3"));
					}
					
					if(isSelectExample) {
						playLists.add(new Mp3(index++, day.day, j + 1, "mp3/" + day.day + "_" + (j + 1) + "_example_en " + ".mp3"));
					}
				}
			}
		}
	}
	
	/**
	 * Shows the day title with the word position, such as "<title> (5/30)" for word 5 of a 30-word
	 * day, and the word text; a missing day or word leaves that text as it was.
	 */
	private void setDayAndWordTitle()
	{
		if(playIndex >= playLists.size()) return;
		
		TextView txtDay = findViewById(R.id.txtDayMp3);
		TextView txtWord = findViewById(R.id.txtWordMp3);
		
		Mp3 mp3 = playLists.get(playIndex);
		Day day = DayList.getDay(mp3.day);
		
		if(day != null)
		{
			txtDay.setText(day.title + " (" + mp3.vocaIndex + "/" + _dbPool.getNumVocas(mDBType, mp3.day) + ")");
		}
		
		Voca voca = _dbPool.getVoca(mDBType, mp3.day, mp3.vocaIndex);
		
		if(voca != null)
		{
			txtWord.setText("" + voca.word);
		}
	}
	
	/**
	 * Plays the single clip at playIndex. It updates the notification and titles, opens the clip
	 * from the expansion zip, hands a one-item list to the player and marks the state as playing.
	 * Past the end of playLists it does nothing, which is how the chain from onCompletion ends.
	 */
	private void playMp3()
	{
		Debug.logE("ST_COM", "playMp3 playIndex" + playIndex);
		
		if(playIndex >= playLists.size()) return;
		
		if(expansionFile == null) { playerStop(); return; }
		
		Mp3 mp3 = playLists.get(playIndex);
		Day day = DayList.getDay(mp3.day);
		
		// The text reads like "DAY 03 (5/30) word": the day padded to two digits, then the word
		// number, the day's word count and the word itself.
		showNotification(String.format("DAY %02d (%d/%d) %s", day.day, mp3.vocaIndex, _dbPool.getNumVocas(mDBType, day.day), _dbPool.getVoca(mDBType, day.day, mp3.vocaIndex).word));
		
		setDayAndWordTitle();
		
		ArrayList<AssetFileDescriptor> list = new ArrayList<AssetFileDescriptor>();
		String url = mp3.url;
		
		AssetFileDescriptor afd = expansionFile.getAssetFileDescriptor(url);
		
		// retry with the file name stripped of spaces
		if(afd == null)
		{
			url = mp3.url.replaceAll(" ", "");
			afd = expansionFile.getAssetFileDescriptor(url);
		}
		
		list.add(afd);
		
		// Set before setButtonState so the playing branch draws Pause and the Prev and Next limits
		// for the new index.
		playState = PLAY_STATE_PLAYING;
		player.playSounds(list, 1000, 1000, true);
		
		setButtonState();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		
		// While stopped, a tap toggles the day in arraySelected and redraws. While playing or
		// paused, it asks first through showAlert and passes the row position so the confirm
		// button can toggle that day.
		Day day = arrayList.get(position);
		
		if(playState == PLAY_STATE_STOP)
		{
			boolean isSelected = false;
			
			Iterator<Day> it = arraySelected.iterator();
	    	
	    	while(it.hasNext())
	    	{
	    		Day selItem = it.next();
	    		if(selItem == day) isSelected = true;
	    	}
			
			if(isSelected)
			{
				arraySelected.remove(day);
			}
	    	else
	    	{
	    		arraySelected.add(day);
	    	}
			
			setButtonState();
			adapter.notifyDataSetChanged();
    	}
		else
		{
			showAlert(ALERT_LIST_CLICK, true, position);
		}
	}
	
	/**
	 * While playing, this only opens the confirm dialog; otherwise it replaces the selection with
	 * every day. The dialog pauses playback before its buttons appear, so when its confirm button
	 * calls this method again, the else branch runs.
	 */
	private void selectAllAction()
	{
		if(playState == PLAY_STATE_PLAYING)
		{
			showAlert(ALERT_SELECT_ALL, true, 0);
		}
		else
		{
			// removeAll with the list itself as argument empties it.
			arraySelected.removeAll(arraySelected);
			arraySelected.addAll(arrayList);
			
			setButtonState();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Same flow as selectAllAction, but it leaves the selection empty, which disables Play once
	 * stopped.
	 */
	private void deselectAllAction()
	{
		if(playState == PLAY_STATE_PLAYING)
		{
			showAlert(ALERT_DESELECT_ALL, true, 0);
		}
		else
		{
			arraySelected.removeAll(arraySelected);
			
			setButtonState();
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		
		int vid = v.getId();
		
		switch (vid) {
		case R.id.btnAll:
			selectAllAction();
			break;
			
		case R.id.btnCancel:
			deselectAllAction();
			break;
			
		case R.id.btnPrev:
			{
				Debug.logE("ST_COM", "btnPrev");
				
				// There is no earlier word when the current clip is in the first word group.
				if(playIndex < getSettingCount()) return;
				
				int numSetting = getSettingCount();
				
				// Integer division finds the current word group, and the step moves to the first
				// clip of the group before. Example: with 3 clips per word, playIndex 7 is group
				// 2, so playIndex becomes 3.
				int index = playIndex / numSetting;
				index--;
				playIndex = index * numSetting;
				
				// playerStop ends the current clip and sets stopped; playMp3 then sets playing
				// again for the new index.
				playerStop();
				playMp3();
			}
			break;
		case R.id.btnNext:
			{
				Debug.logE("ST_COM", "btnNext");
				Debug.logE("ST_COM", "prevIndex : " + playIndex);
				
				// Returns when no full group follows. Example: with 60 clips and 3 per word,
				// playIndex 57 gives 60, so Next does nothing.
				if(playIndex + getSettingCount() >= playLists.size()) return;
				
				int numSetting = getSettingCount();
				
				// Moves to the first clip of the next word group: playIndex 55 is in group 18, so
				// it becomes 57.
				int index = playIndex / numSetting;
				index++;
				playIndex = index * numSetting;
				
				Debug.logE("ST_COM", "nextIndex : " + playIndex);
				
				playerStop();
				playMp3();
			}
			break;
			
		case R.id.btnPause:
			Debug.logE("ST_COM", "btnPause");
			if(playState == PLAY_STATE_PLAYING) playerPause();
			break;
			
		case R.id.btnPlay:
			// Paused continues the same clip; stopped builds a new playlist from the selection and
			// starts from its first clip.
			if(playState == PLAY_STATE_PAUSE)
			{
				playerResume();
			}
			else
			{
				playState = PLAY_STATE_PLAYING;
				setPlayList();
				playMp3();
			}
			
			break;
			
		case R.id.btnSetting:
			{
				layoutMp3Settiing.setVisibility(View.VISIBLE);
				// Opening the settings pauses playback by running the Pause case directly.
				if(playState == PLAY_STATE_PLAYING) onClick(btnPause);
			}
			break;
			
		case R.id.backImgBtn:
			// The base back handling ends in finish, and so in playerStop.
			super.onBackPressed();
			break;
			
		case R.id.mp3SettiingWord:
			{
				// Each toggle flips its flag. If that would turn all three off, it switches the
				// flag back and returns without redrawing or saving, so one clip kind always stays
				// on.
				isSelectWord = !isSelectWord;
	    		if(!isSelectWord && !isSelectMeaning && !isSelectExample)
	    		{
	    			isSelectWord = true;
	    			return;
	    		}
	    		
	    		ImageView imgView = findViewById(R.id.imgListBgSelectWord);
	        	imgView.setSelected(isSelectWord);
	        	
	        	imgView = findViewById(R.id.imgSelectWord);
	        	imgView.setSelected(isSelectWord);
	        	
	        	// Saved at once, before Save is pressed; the Save button only redraws and rebuilds
	        	// the list.
	        	SharedPreferenceHelper.saveBoolean(_context, "mp3_sound_word", isSelectWord);
			}
			
			break;
		case R.id.mp3SettiingMeaning:
			{
				isSelectMeaning = !isSelectMeaning;
	    		
	    		if(!isSelectWord && !isSelectMeaning && !isSelectExample)
	    		{
	    			isSelectMeaning = true;
	    			return;
	    		}
	    		
	    		ImageView imgView = findViewById(R.id.imgListBgSelectMeaning);
	        	imgView.setSelected(isSelectMeaning);
	        	
	        	imgView = findViewById(R.id.imgSelectMeaning);
	        	imgView.setSelected(isSelectMeaning);
	        	
	        	SharedPreferenceHelper.saveBoolean(_context, "mp3_sound_meaning", isSelectMeaning);
			}
			break;
			
		case R.id.mp3SettiingExample:
			{
				isSelectExample = !isSelectExample;
	    		
	    		if(!isSelectWord && !isSelectMeaning && !isSelectExample)
	    		{
	    			isSelectExample = true;
	    			return;
	    		}
	    		
	    		ImageView imgView = findViewById(R.id.imgListBgSelectExample);
	        	imgView.setSelected(isSelectExample);
	        	
	        	imgView = findViewById(R.id.imgSelectExample);
	        	imgView.setSelected(isSelectExample);
	        	
	        	SharedPreferenceHelper.saveBoolean(_context, "mp3_sound_example", isSelectExample);
			}
			break;

		case R.id.mp3SettiingSaveBtn:
			{
				layoutMp3Settiing.setVisibility(View.INVISIBLE);
				
				// Copies the flags to the main screen's option icons.
				setMp3Option();
				
				// While stopped, Play rebuilds the list itself, so the playlist is left as it is. This
				// also covers a disabled Play button, which is only ever disabled while stopped.
				if(playState == PLAY_STATE_STOP) return;
				
				// i is the current item's position in the whole list: vocaIndex - 1 within its day,
				// after the items of the selected days before it. If playLists has no entry at
				// playIndex, the exception leaves i at 0.
				int i = 0;
				try {
					Mp3 current = playLists.get(playIndex);
					i = current.vocaIndex - 1;
					for(Day selDay : arraySelected) if(selDay.day < current.day) i += _dbPool.getNumVocas(mDBType, selDay.day);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Rebuilds playLists with the new clip kinds, then maps the word position back to
				// a clip index. Example: day 1 has 20 words and the current clip is word 5 of day
				// 3, so i is 4 + 20 = 24; with 2 kinds now on, playIndex becomes 48.
				setPlayList();
				playIndex = i * getSettingCount();
				
				// btnNext then starts the word after that one, moving 48 to 50. On the last word
				// it returns early and the state stays as it was.
				onClick(btnNext);
			}
			break;
		}
	}
	
	/**
	 * Each of these three methods sets playState before setButtonState, so the controls match the
	 * new state.
	 */
	private void playerPause()
	{
		playState = PLAY_STATE_PAUSE;
		player.pause();
		setButtonState();
	}
	
	private void playerResume()
	{
		playState = PLAY_STATE_PLAYING;
		player.resume();
		setButtonState();
	}
	
	/**
	 * Also clears the notification, which playerPause leaves in place.
	 */
	private void playerStop()
	{
		playState = PLAY_STATE_STOP;
		player.stop();
		setButtonState();
		
		clearNotification();
	}
	
	/**
	 * Asks to stop playback before a selection change. It pauses first if playing and keeps the
	 * earlier state, so No resumes only what this method paused. Yes applies the change named by
	 * alertType and then stops. Back and outside taps cannot dismiss the dialog, so only its
	 * buttons close it.
	 */
	private void showAlert(final int alertType, boolean isCancelButton, final int alertClickIndex)
	{
		final int prevPlayState = playState;
		
		String btnText1 = "네";
		String btnText2 = "아니오";
		
		String msg = "선택/변경은 정지 후에 가능합니다.\n음원 재생을 멈추시겠습니까?";
		
		// Any other type gets empty texts.
		if(alertType == ALERT_LIST_CLICK || alertType == ALERT_SELECT_ALL || alertType == ALERT_DESELECT_ALL)
		{
			btnText1 = "네";
			btnText2 = "아니오";
			
			msg = "선택/변경은 정지 후에 가능합니다.\n음원 재생을 멈추시겠습니까?";
		}
		else
		{
			btnText1 = "";
			btnText2 = "";
			
			msg = "";
		}
		
		// Pausing here also makes playState non-playing before Yes runs, so the select actions it
		// calls skip their own alert.
		if(prevPlayState == PLAY_STATE_PLAYING)
		{
			playerPause();
		}
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);

		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setCancelable(false);
		
		if(isCancelButton)
		{
			alertDialogBuilder.setNegativeButton(btnText2, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
					if(prevPlayState == PLAY_STATE_PLAYING) playerResume();
				}
			});
		}
		
		alertDialogBuilder.setPositiveButton(btnText1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				switch (alertType) {
				case ALERT_LIST_CLICK:
				{
					// Toggles the tapped day the same way onItemClick does while stopped.
					Day day = arrayList.get(alertClickIndex);
		    		
		    		boolean isSelected = false;
					
					Iterator<Day> it = arraySelected.iterator();
			    	
			    	while(it.hasNext())
			    	{
			    		Day selItem = it.next();
			    		if(selItem == day) isSelected = true;
			    	}
					
					if(isSelected)
					{
						arraySelected.remove(day);
					}
			    	else
			    	{
			    		arraySelected.add(day);
			    	}
					
			    	adapter.notifyDataSetChanged();
			    	
			    	playerStop();
				}
					break;
				case ALERT_SELECT_ALL:
					selectAllAction();
					playerStop();
					setButtonState();
					break;
				case ALERT_DESELECT_ALL:
					deselectAllAction();
					playerStop();
					setButtonState();
					break;
				}
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void soundWillBePlayed(AssetFileDescriptor sound) {
		
		// Refreshes the controls as each clip is about to start.
		setButtonState();
	}

	@Override
	public void soundPlayFinished(AssetFileDescriptor sound) {
		
		try {
			// Closes the clip's descriptor after playback; playMp3 opens a new one for each clip.
			sound.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void soundPlayFailed(AssetFileDescriptor sound) {
		
		try {
			// A sound missing from the expansion file comes here as null.
			if(sound != null) sound.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void allSoundPlaysFinished(boolean allPlaysSuccessful) {
		
		Debug.logE("ST_COM", "allSoundPlaysFinished");
	}

	/**
	 * Runs when a clip ends. While playing, it advances playIndex and posts playMp3 for the next
	 * clip; while paused or stopped, the index stays. Once the index passes the last clip, the
	 * state becomes stopped and the notification is removed. Example: with 60 clips, playIndex 59
	 * becomes 60, the posted playMp3 returns at its bounds check, and the posted setButtonState
	 * draws the stopped controls.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Debug.logE("ST_COM", "onCompletion");
		Debug.logE("ST_COM", "soundPlayFinished");
		
		if(playState == PLAY_STATE_PLAYING)
		{
			playIndex++;
			
			// Posting defers playMp3 until this callback has returned, instead of starting the
			// next clip inside it.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					
					playMp3();
				}
			});
		}
		
		if(playIndex >= playLists.size())
		{
			playState = PLAY_STATE_STOP;
			clearNotification();
			
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					
					setButtonState();
				}
			});
		}
	}
	
	/**
	 * A tap on the notification reopens this activity: the launch intent is reused with the
	 * launcher category and the single-top flag, and FLAG_UPDATE_CURRENT refreshes the stored
	 * intent. The builder is made once with the icon, title and tap action; later calls only
	 * change the text.
	 */
	synchronized private void showNotification(String message) {
		Intent notificationIntent = getIntent();
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		if(notificationBuilder == null)
		{
			notificationBuilder = new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.study_btn_play_small)
            .setContentTitle(getResources().getString(R.string.app_name) + " - MP3 학습 중")
            .setContentText(message);
			
			notificationBuilder.setContentIntent(contentIntent);
		}
		else
		{
			notificationBuilder.setContentText(message);
		}
		
        Notification statusNotification = notificationBuilder.build();
        notificationManager.notify(PLAYER_NOTIFICATION_ID, statusNotification);
    }
	
	synchronized private void clearNotification() {
		
		// cancelAll removes every notification this app has posted, not only the player's.
		notificationManager.cancelAll();
	}
}
