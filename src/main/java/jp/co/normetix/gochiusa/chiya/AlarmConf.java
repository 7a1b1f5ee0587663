/*
 * Lets the user edit one alarm's settings and then save and schedule it: on/off, time, repeat
 * days, three voices, snooze, vibration and volume. Settings live in the default SharedPreferences
 * under two key sets: KEY_SAVE_* holds the committed values and KEY_EDIT_* holds a working copy.
 * onCreate seeds the working copy from the saved keys when SCENE_ID is 0, and otherwise reads the
 * working copy back. The switches and the volume bar write only the working copy. Save copies it
 * into the saved keys with alarmConfSave, then alarmNotify or alarmCancel registers or removes
 * AlarmManager alarms built by getPendingIntent.
 */
package jp.co.normetix.gochiusa.chiya;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class AlarmConf extends Activity implements View.OnClickListener {
	private final String TAG = "AlarmConf";
	
	// IDの設定
	private int alarm_id;
	/**
	 * 0 resets the working copy from the saved keys; any other value keeps the working copy as it
	 * is.
	 */
	private int scene_id;
	
	// 状態の変数
	private boolean edit_flag;
	/**
	 * These mirror the KEY_EDIT_*_ONOFF booleans; each switch method flips one and writes it back.
	 */
	private boolean alarm_flag;
	private boolean snooze_flag;
	private boolean vibration_flag;
	
	// 設定用データベース用の変数
	private SharedPreferences mSp;

	// アラームマネージャ
	private PendingIntent mAlarmSender;
	/**
	 * mAlarmSender and alarmManager are reassigned on every schedule or cancel call and carry
	 * nothing between calls.
	 */
	private AlarmManager alarmManager;
		
	/**
	 * Labels indexed by the snooze setting, from 0 (every 5 minutes) to 5 (every 30 minutes); an
	 * index outside 0..5 would throw in onCreate.
	 */
	private String[] snooze_row = {"　５分ごと", "１０分ごと", "１５分ごと", "２０分ごと", "２５分ごと", "３０分ごと"}; 
	/**
	 * Weekday labels indexed from 0 = Sunday to 6 = Saturday, the same numbering used by the
	 * KEY_*_DAY_00..06 keys and by alarmNotify.
	 */
	private String[] days_row = {"日 ", "月 ", "火 ", "水 ", "木 ", "金 ", "土 "}; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトルバーを取り払う
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		// レイアウトの選択
		setContentView(R.layout.alarm_conf);
		
		// デバッグ用ログ
	    Log.d(TAG, "@@@@@ AlarmConf @@@@@");

		// セットアクティビティからIDを取得
	    Intent intent = getIntent();
		// When the caller omits the extras, alarm 1 and scene 0 apply.
		alarm_id = intent.getIntExtra("ALARM_ID", 1);
		scene_id = intent.getIntExtra("SCENE_ID", 0);
	    
		// 画面デザインの作成
		new Header(this, (ViewGroup) findViewById( R.id.Headers ), R.string.title_alarm_conf);
		new Footer(this, (ViewGroup) findViewById( R.id.Footers ), R.string.title_alarm_conf);
		
		// データベースを設定
		mSp = PreferenceManager.getDefaultSharedPreferences(this);

		int alarm_hh = 0;
		int alarm_mm = 0;
		int snooze_index = 0;
		
		// Scene 0 copies each saved value into its KEY_EDIT_ twin, so edits never touch the saved
		// state until Save. Every sub-screen launch calls finish(), so the edit keys are where
		// pending changes outlive this activity.
		if ( scene_id == 0) {
			alarm_hh = mSp.getInt("KEY_SAVE_ALARM_TIME_HH", 0);
			alarm_mm = mSp.getInt("KEY_SAVE_ALARM_TIME_MM", 0);
			snooze_index = mSp.getInt("KEY_SAVE_SNOOZE_TIME", 0);
			mSp.edit().putInt("KEY_EDIT_ALARM_TIME_HH", alarm_hh).commit();
			mSp.edit().putInt("KEY_EDIT_ALARM_TIME_MM", alarm_mm).commit();
			mSp.edit().putInt("KEY_EDIT_SNOOZE_TIME", snooze_index).commit();
		}else{
			alarm_hh = mSp.getInt("KEY_EDIT_ALARM_TIME_HH", 0);
			alarm_mm = mSp.getInt("KEY_EDIT_ALARM_TIME_MM", 0);
			snooze_index = mSp.getInt("KEY_EDIT_SNOOZE_TIME", 0);
		}

		
		String str_day = "";
		int count = 0;
		boolean day_flag = false;
	    // Builds the repeat-day label from the seven day flags, copying them into the edit keys in
	    // scene 0; for example, Monday and Wednesday set gives "月 水 ".
	    for(int i = 0; i < 7; i++) {
	    	day_flag = false;
			if ( scene_id == 0) {
		    	// The saved day flag is copied into the edit keys, like the other settings.
		    	day_flag = mSp.getBoolean("KEY_SAVE_DAY_" + String.format("%1$02d",i), false);
		    	mSp.edit().putBoolean("KEY_EDIT_DAY_" + String.format("%1$02d", i), day_flag).commit();
			}else{
		    	day_flag = mSp.getBoolean("KEY_EDIT_DAY_" + String.format("%1$02d",i), false);
			}
	    	if(day_flag == true) {
	    		str_day += days_row[i];
	    		count = count + 1;
	    	}
	    }
	    // No selected day means a single, non-repeating alarm and shows "１回"; all seven days show
	    // "毎日" instead of the list.
	    if(count == 0) {
	    	str_day = "１回";
	    } else {
	    	if(count >= 7) {
	    		str_day = "毎日";
	    	}
	    }
		
		int voice_index_01 = 0;
		int voice_index_02 = 0;
		int voice_index_03 = 0;
		int volumeNow = 0;

		if ( scene_id == 0 ) {
			voice_index_01 = mSp.getInt("KEY_SAVE_VOICE_INDEX_1", 0);
			voice_index_02 = mSp.getInt("KEY_SAVE_VOICE_INDEX_2", 0);
			voice_index_03 = mSp.getInt("KEY_SAVE_VOICE_INDEX_3", 0);
			// Volume defaults to 8 on the 0..10 scale when it was never saved.
			volumeNow = mSp.getInt("KEY_SAVE_VOLUME", 8);
			mSp.edit().putInt("KEY_EDIT_VOICE_INDEX_1", voice_index_01).commit();
			mSp.edit().putInt("KEY_EDIT_VOICE_INDEX_2", voice_index_02).commit();
			mSp.edit().putInt("KEY_EDIT_VOICE_INDEX_3", voice_index_03).commit();
			mSp.edit().putInt("KEY_EDIT_VOLUME", volumeNow).commit();
		}else{
			voice_index_01 = mSp.getInt("KEY_EDIT_VOICE_INDEX_1", 0);
			voice_index_02 = mSp.getInt("KEY_EDIT_VOICE_INDEX_2", 0);
			voice_index_03 = mSp.getInt("KEY_EDIT_VOICE_INDEX_3", 0);
			volumeNow = mSp.getInt("KEY_EDIT_VOLUME", 8);
		}
		// The first voice slot is forced to at least index 1, so it never shows the entry at index
		// 0 of the voice list.
		if (voice_index_01 == 0) {
			voice_index_01 = 1;
		}
		if (voice_index_02 == 0) {
			voice_index_03 = 0;
		}
		
		
	    ImageView button01 = (ImageView) this.findViewById(R.id.Button01);
	    ImageView button02 = (ImageView) this.findViewById(R.id.Button02);
	    ImageView button03 = (ImageView) this.findViewById(R.id.Button03);
	    ImageView button04 = (ImageView) this.findViewById(R.id.Button04);
	    ImageView button05 = (ImageView) this.findViewById(R.id.Button05);
	    ImageView button06 = (ImageView) this.findViewById(R.id.Button06);
	    ImageView button07 = (ImageView) this.findViewById(R.id.Button07);
	    ImageView button08 = (ImageView) this.findViewById(R.id.Button08);
	    ImageView button09 = (ImageView) this.findViewById(R.id.Button09);
	    ImageView buttonSave = (ImageView) this.findViewById(R.id.ButtonSave);
	    ImageView buttonBack = (ImageView) this.findViewById(R.id.ButtonBack);
	    
		button01.setOnClickListener(this);
		button02.setOnClickListener(this);
		button03.setOnClickListener(this);
		button04.setOnClickListener(this);
		button05.setOnClickListener(this);
		button06.setOnClickListener(this);
		button07.setOnClickListener(this);
		button08.setOnClickListener(this);
		button09.setOnClickListener(this);
		buttonSave.setOnClickListener(this);
		buttonBack.setOnClickListener(this);
	    
		// In scene 0 KEY_EDIT_FLAG is also reset to false; otherwise edit_flag is restored from
		// it.
		if ( scene_id == 0) {
	    	alarm_flag = mSp.getBoolean("KEY_SAVE_ALARM_ONOFF", false);
	    	snooze_flag = mSp.getBoolean("KEY_SAVE_SNOOZE_ONOFF", false);
	    	vibration_flag = mSp.getBoolean("KEY_SAVE_VIBRATION_ONOFF", false);
	    	mSp.edit().putBoolean("KEY_EDIT_ALARM_ONOFF", alarm_flag).putBoolean("KEY_EDIT_SNOOZE_ONOFF", snooze_flag)
	    		.putBoolean("KEY_EDIT_VIBRATION_ONOFF", vibration_flag).putBoolean("KEY_EDIT_FLAG", false).commit();
		}else{
	    	edit_flag = mSp.getBoolean("KEY_EDIT_FLAG", false);
	    	alarm_flag = mSp.getBoolean("KEY_EDIT_ALARM_ONOFF", false);
	    	snooze_flag = mSp.getBoolean("KEY_EDIT_SNOOZE_ONOFF", false);
	    	vibration_flag = mSp.getBoolean("KEY_EDIT_VIBRATION_ONOFF", false);
		}
	    // Draws the three switch images from the flags just loaded.
	    alarmOnOffView();
	    snoozeOnOffView();
	    vibrationOnOffView();
	    
	    TextView alarm_text_time = (TextView) findViewById(R.id.TextAlarmTime);
	    // Zero-padded, so 7 and 5 become "07 : 05".
	    alarm_text_time.setText(String.format("%1$02d", alarm_hh) + " : " + String.format("%1$02d", alarm_mm));

	    TextView alarm_text_day = (TextView) findViewById(R.id.TextAlarmDay);
	    alarm_text_day.setText(str_day);
	    
		String voice_data = Util.getStageWordKanji(this, 1);
		// The voice names arrive as one "/"-separated string, and each voice index selects an
		// element; an index past its end would throw.
		String[] voice_row = voice_data.split("/");
	    TextView voice_text_01 = (TextView) findViewById(R.id.TextVoice01);
	    voice_text_01.setText(voice_row[voice_index_01]);
	    TextView voice_text_02 = (TextView) findViewById(R.id.TextVoice02);
	    voice_text_02.setText(voice_row[voice_index_02]);
	    TextView voice_text_03 = (TextView) findViewById(R.id.TextVoice03);
	    voice_text_03.setText(voice_row[voice_index_03]);

	    TextView snooze_text = (TextView) findViewById(R.id.TextSnooze);
	    snooze_text.setText(snooze_row[snooze_index]);
	    
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/A-OTF-MARUFOPRO-REGULAR.OTF");
        
        alarm_text_time.setTypeface(typeface);
        alarm_text_day.setTypeface(typeface);
        voice_text_01.setTypeface(typeface);
        voice_text_02.setTypeface(typeface);
        voice_text_03.setTypeface(typeface);
        snooze_text.setTypeface(typeface);
	    
		// ボリュームコントロールの実装
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// シークバーの実装
        SeekBar volSeekBar = (SeekBar) findViewById(R.id.VolumeSeekBar);
        // The bar runs from 0 to 10, and the stored volume is used directly as its position.
        int volumeMax = 10;
        volSeekBar.setMax(volumeMax);
        volSeekBar.setProgress(volumeNow);
        
        // シークバー変更時の処理
        volSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
                Log.d(TAG,"progress(" + progress + ")");
                Log.d(TAG,"seekBar(" + seekBar + ")");
                
                mSp.edit().putInt("KEY_EDIT_VOLUME", progress).commit();
        	    
				edit_flag = true;
            }

			public void onStartTrackingTouch(SeekBar seekBar) {}
        	public void onStopTrackingTouch(SeekBar seekBar) {}
        });
	}
	
	
	@Override
	public void onClick(View v) {
	    // One Intent is prepared up front and filled only by the cases that navigate.
	    Intent intent = new Intent();
	    
		switch(v.getId()) {
		// A switch press flips the flag, writes it to the working copy and redraws the image;
		// edit_flag then makes Back ask before leaving.
		case R.id.Button01:
		case R.id.ButtonAlarmOnOff:
			edit_flag = true;
		    alarmSwitch();
		    alarmOnOffView();
			break;
		// Sub-screens receive ALARM_ID, and this activity finishes instead of staying on the back
		// stack.
		case R.id.Button02:
			// 設定画面に移動
		    intent.setClassName(getPackageName(), getPackageName() + ".AlarmTime");
		    intent.putExtra("ALARM_ID", alarm_id);
    	    startActivity(intent);
    	    finish();
			break;

		// Buttons 03, 04 and 05 differ only in VOICE_ID (1, 2 and 3), one for each voice line
		// shown.
		case R.id.Button03:
			// 音声選択画面に移動
		    intent.setClassName(getPackageName(), getPackageName() + ".VoiceSelect");
		    intent.putExtra("ALARM_ID", alarm_id);
		    intent.putExtra("VOICE_ID", 1);
    	    startActivity(intent);
    	    finish();
			break;

		case R.id.Button04:
			// 音声選択画面に移動
		    intent.setClassName(getPackageName(), getPackageName() + ".VoiceSelect");
		    intent.putExtra("ALARM_ID", alarm_id);
		    intent.putExtra("VOICE_ID", 2);
    	    startActivity(intent);
    	    finish();
			break;

		case R.id.Button05:
			// 音声選択画面に移動
		    intent.setClassName(getPackageName(), getPackageName() + ".VoiceSelect");
		    intent.putExtra("ALARM_ID", alarm_id);
		    intent.putExtra("VOICE_ID", 3);
    	    startActivity(intent);
    	    finish();
			break;

		case R.id.Button06:
		case R.id.ButtonSnoozeOnOff:
			// スヌーズのオンオフ
			edit_flag = true;
		    snoozeSwitch();
		    snoozeOnOffView();
			break;

		case R.id.Button07:
			// スヌーズ間隔の設定画面に移動
		    intent.setClassName(getPackageName(), getPackageName() + ".SnoozeTime");
		    intent.putExtra("ALARM_ID", alarm_id);
    	    startActivity(intent);
    	    finish();
			break;

		case R.id.Button09:
		case R.id.ButtonVibrationOnOff:
			// バイブレーションのオンオフ
			edit_flag = true;
		    vibrationSwitch();
            vibrationOnOffView();
			break;
			
		// Saving must come first, because alarmNotify reads the time and days from the KEY_SAVE_
		// keys that alarmConfSave has just written. With the alarm off, every alarm this screen
		// can register is cancelled instead.
		case R.id.ButtonSave:
			alarmConfSave();
			if(alarm_flag == true) {
				alarmNotify();
			}else{
				alarmCancel();
		        Toast.makeText(this, String.format("設定内容を保存しました。\nアラームは「OFF」です。"),
		                Toast.LENGTH_SHORT).show();
			}

			// トップ画面に移動
		    intent.setClassName(getPackageName(), getPackageName() + ".TopView");
    	    startActivity(intent);
    	    finish();
			break;
			
		// Unsaved changes trigger a confirmation; otherwise the edit flag is cleared and the
		// screen returns to TopView.
		case R.id.ButtonBack:
	    	if(edit_flag == true) {
	    		String msg = "設定は保存されていません。\nよろしいですか？";
	    		showAlertDialog(msg);
	    	}else{
	    		// トップ画面に移動
	    	    intent.setClassName(getPackageName(), getPackageName() + ".TopView");
	    		intent.putExtra("ALARM_ID", alarm_id);
	    	    startActivity(intent);
	    	    mSp.edit().putBoolean("KEY_EDIT_FLAG", false).commit();
	    	    finish();
	    	}
			break;
		}
	}
    
    // 状態を入れ替える処理
    private void alarmSwitch() {
        if (alarm_flag) {
        	alarm_flag = false;
	    } else {
	    	alarm_flag = true;
	    }
	    // Persisted to the working copy right away, since opening a sub-screen finishes this
	    // activity and the field would be lost.
	    mSp.edit().putBoolean("KEY_EDIT_ALARM_ONOFF", alarm_flag).commit();
    }

    // 画像を切り替える処理
    private void alarmOnOffView() {
        if (alarm_flag) {
    	    ((ImageView)findViewById(R.id.ButtonAlarmOnOff)).setImageResource(R.drawable.button_on_off);
	    } else {
    	    ((ImageView)findViewById(R.id.ButtonAlarmOnOff)).setImageResource(R.drawable.button_off_off);
	    }
    }

    // 状態を入れ替える処理
    private void snoozeSwitch() {
        if (snooze_flag) {
        	snooze_flag = false;
	    } else {
	    	snooze_flag = true;
	    }
	    mSp.edit().putBoolean("KEY_EDIT_SNOOZE_ONOFF", snooze_flag).commit();
    }

    // 画像を切り替える処理
    private void snoozeOnOffView() {
        if (snooze_flag) {
    	    ((ImageView)findViewById(R.id.ButtonSnoozeOnOff)).setImageResource(R.drawable.button_on_off);
	    } else {
    	    ((ImageView)findViewById(R.id.ButtonSnoozeOnOff)).setImageResource(R.drawable.button_off_off);
	    }
    }

    // 状態を入れ替える処理
    private void vibrationSwitch() {
        if (vibration_flag) {
        	vibration_flag = false;
	    } else {
	    	vibration_flag = true;
	    }
	    mSp.edit().putBoolean("KEY_EDIT_VIBRATION_ONOFF", vibration_flag).commit();
    }

    // 画像を切り替える処理
    private void vibrationOnOffView() {
        if (vibration_flag) {
    	    ((ImageView)findViewById(R.id.ButtonVibrationOnOff)).setImageResource(R.drawable.button_on_off);
	    } else {
    	    ((ImageView)findViewById(R.id.ButtonVibrationOnOff)).setImageResource(R.drawable.button_off_off);
	    }
    }


    /**
     * Asks whether to leave without saving. Yes clears KEY_EDIT_FLAG and opens TopView; No only
     * closes the dialog and keeps the edits.
     */
    private void showAlertDialog(String msg) {

        try {
            // 確認ダイアログの生成
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(msg);
            alert.setPositiveButton(getText(R.string.button_yes),
                    new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.d(TAG, "Data Save Dialog YES!");

							mSp.edit().putBoolean("KEY_EDIT_FLAG", false).commit();
				    		// トップ画面に移動
				    	    Intent intent = new Intent();
						    intent.setClassName(getPackageName(), getPackageName() + ".TopView");
				    		intent.putExtra("ALARM_ID", alarm_id);
				    	    startActivity(intent);
							dialog.cancel();
							finish();
						}
                    });
            alert.setNegativeButton(getText(R.string.button_no),
                    new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.d(TAG, "Data Save Dialog NO!");

							dialog.cancel();
						}
                    });
            alert.show();
        } catch (Exception e) {
        }
    }
    
    /**
     * Commits the working copy: the three switch states come from the fields, everything else from
     * the KEY_EDIT_ keys, each with the same default onCreate uses.
     */
    private void alarmConfSave() {
	    mSp.edit().putBoolean("KEY_SAVE_ALARM_ONOFF", alarm_flag).commit();
	    mSp.edit().putBoolean("KEY_SAVE_SNOOZE_ONOFF", snooze_flag).commit();
	    mSp.edit().putBoolean("KEY_SAVE_VIBRATION_ONOFF", vibration_flag).commit();
	    mSp.edit().putInt("KEY_SAVE_ALARM_TIME_HH", mSp.getInt("KEY_EDIT_ALARM_TIME_HH", 0)).commit();
	    mSp.edit().putInt("KEY_SAVE_ALARM_TIME_MM", mSp.getInt("KEY_EDIT_ALARM_TIME_MM", 0)).commit();
	    mSp.edit().putInt("KEY_SAVE_VOICE_INDEX_1", mSp.getInt("KEY_EDIT_VOICE_INDEX_1", 0)).commit();
	    mSp.edit().putInt("KEY_SAVE_VOICE_INDEX_2", mSp.getInt("KEY_EDIT_VOICE_INDEX_2", 0)).commit();
	    mSp.edit().putInt("KEY_SAVE_VOICE_INDEX_3", mSp.getInt("KEY_EDIT_VOICE_INDEX_3", 0)).commit();
	    mSp.edit().putInt("KEY_SAVE_SNOOZE_TIME", mSp.getInt("KEY_EDIT_SNOOZE_TIME", 0)).commit();
	    
	    mSp.edit().putBoolean("KEY_SAVE_DAY_00", mSp.getBoolean("KEY_EDIT_DAY_00", false)).commit();
	    mSp.edit().putBoolean("KEY_SAVE_DAY_01", mSp.getBoolean("KEY_EDIT_DAY_01", false)).commit();
	    mSp.edit().putBoolean("KEY_SAVE_DAY_02", mSp.getBoolean("KEY_EDIT_DAY_02", false)).commit();
	    mSp.edit().putBoolean("KEY_SAVE_DAY_03", mSp.getBoolean("KEY_EDIT_DAY_03", false)).commit();
	    mSp.edit().putBoolean("KEY_SAVE_DAY_04", mSp.getBoolean("KEY_EDIT_DAY_04", false)).commit();
	    mSp.edit().putBoolean("KEY_SAVE_DAY_05", mSp.getBoolean("KEY_EDIT_DAY_05", false)).commit();
	    mSp.edit().putBoolean("KEY_SAVE_DAY_06", mSp.getBoolean("KEY_EDIT_DAY_06", false)).commit();
		mSp.edit().putInt("KEY_SAVE_VOLUME", mSp.getInt("KEY_EDIT_VOLUME", 8)).commit();
    }

	/**
	 * Cancels the seven per-day alarms (tags "0" to "6") and the one-shot alarm (empty tag). A
	 * PendingIntent whose intent has the same type matches a registered one, so this removes
	 * alarms set by earlier alarmNotify calls.
	 */
	private void alarmCancel() {

	    for(int i = 0; i < 7; i++) {
			mAlarmSender = getPendingIntent(String.valueOf(i));
	
			alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
			alarmManager.cancel(mAlarmSender);
	    }

		mAlarmSender = getPendingIntent("");

	    alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
	    alarmManager.cancel(mAlarmSender);
	}

	/**
	 * Schedules from the saved keys, so it must run after alarmConfSave.
	 */
	private void alarmNotify() {

		// Clearing first removes alarms for days that were deselected since the last save.
		alarmCancel();
	    mSp.edit().putBoolean("KEY_FLAG_SNOOZE", false).commit();

	    // DAY_OF_WEEK runs from 1 = Sunday to 7 = Saturday; subtracting 1 aligns it with the day
	    // keys 00 to 06.
	    int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		today = today -1;
	    int alarm_hh = mSp.getInt("KEY_SAVE_ALARM_TIME_HH", 0);
	    int alarm_mm = mSp.getInt("KEY_SAVE_ALARM_TIME_MM", 0);
	    int count_day = 0;
	    int days_index = 0;
	    
	    for(int i = 0; i < 7; i++) {
	    	boolean day_set = mSp.getBoolean("KEY_SAVE_DAY_" + String.format("%1$02d",i), false);
	    	if(day_set == true) {
	    		days_index = i;

				// Each selected day gets its own PendingIntent tagged with its index, so the
				// alarms for different days do not replace each other.
				mAlarmSender = getPendingIntent(String.valueOf(days_index));

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				cal.set(Calendar.HOUR_OF_DAY, alarm_hh);
				cal.set(Calendar.MINUTE, alarm_mm);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				
				// Adds the days until the target weekday. On the same day it waits a week only if
				// the time has passed. An earlier weekday wraps round: today Wednesday (3) and
				// target Monday (1) adds 7 - (3 - 1) = 5 days. A later weekday adds the
				// difference: Monday (1) to Friday (5) adds 4.
				if(today == days_index){
					if(cal.getTimeInMillis() < System.currentTimeMillis()) {
						cal.add(Calendar.DAY_OF_YEAR, 7);
					}
				}else if(today > days_index){
					cal.add(Calendar.DAY_OF_YEAR, 7- (today - days_index));
				}else if(today < days_index){
					cal.add(Calendar.DAY_OF_YEAR, days_index - today);
				}

				alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
				// RTC_WAKEUP fires at wall-clock time and wakes the device; set registers a single
				// firing, not a repeating alarm.
				alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), mAlarmSender);

	    		count_day = count_day + 1;
	    	}
	    }

	    // With no day chosen, a one-shot alarm under the empty tag fires today at the set time, or
	    // tomorrow if that time has passed; for example, 06:30 saved at 07:00 fires at 06:30 the
	    // next day.
	    if(count_day == 0) {
			mAlarmSender = getPendingIntent("");

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			cal.set(Calendar.HOUR_OF_DAY, alarm_hh);
			cal.set(Calendar.MINUTE, alarm_mm);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			
			if(cal.getTimeInMillis() < System.currentTimeMillis()) {
				cal.add(Calendar.DAY_OF_YEAR, 1);
			}

			alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), mAlarmSender);

	        Toast.makeText(this, String.format("設定内容を保存しました。\nアラームは「ON」です。"),
	                Toast.LENGTH_SHORT).show();
	    }else{
	        Toast.makeText(this, String.format("設定内容を保存しました。\nアラームは「ON」です。"),
	                Toast.LENGTH_SHORT).show();
	    }

	}
	
	/**
	 * The tag becomes the intent's type, which is part of PendingIntent matching, so each tag
	 * gives a separate alarm slot aimed at MyAlarmService; FLAG_UPDATE_CURRENT reuses the existing
	 * one for the same tag.
	 */
	private PendingIntent getPendingIntent(String tag) {

		Intent intent = new Intent(this, MyAlarmService.class);
        intent.setType(tag);

		PendingIntent pendingIntent = PendingIntent.getService(
				this,
				PendingIntent.FLAG_ONE_SHOT,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		return pendingIntent;

	}
	
    /**
     * Drops references and passes the screen's root, header and footer views to Util.cleanupView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // インスタンスのお掃除
        mSp = null;
        mAlarmSender = null;
        alarmManager = null;
        snooze_row = null;
        days_row = null;
        Util.cleanupView(findViewById(R.id.AlarmConf));
        Util.cleanupView(findViewById(R.id.Headers));
        Util.cleanupView(findViewById(R.id.Footers));
    }
}
