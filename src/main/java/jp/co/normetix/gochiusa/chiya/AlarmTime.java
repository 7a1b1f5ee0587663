/*
 * Lets the user edit an alarm's time and weekdays. onCreate presets a TimePicker and seven day
 * toggle images from the KEY_EDIT_* preferences. onClick flips a day in the day_flag array and
 * redraws its image, and saveData writes the picker time and the flags back under the same keys.
 * Both the save and back buttons then reopen AlarmConf with the received alarm id and SCENE_ID 1
 * and close this screen; only the save path writes anything, so back discards toggled days and a
 * changed time. The day array is the state shared by the click handler, the redraw and the save.
 */
package jp.co.normetix.gochiusa.chiya;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TimePicker;

/**
 * 設定アクティビティ
 * 
 *
 * AlarmTime
 */
public class AlarmTime extends Activity implements View.OnClickListener {

	/**
	 * ログタグ
	 * 
	 */
	private final String TAG = "AlarmTime";
	
	/**
	 * 画面遷移で受け取るアラームID
	 * 
	 */
	private int alarm_id;

	/**
	 * 保存領域アクセス
	 * 
	 */
	private SharedPreferences mSp;
	
    /**
     * 7曜日の状態
     * 
     */
	private boolean[] day_flag = new boolean[7];

    /**
     * アラーム設定の画面を表す
     *
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.alarm_time);

		Log.d(TAG, "@@@@@ AlarmTime @@@@@");
		
		// 引数を取得します
	    Intent intent = getIntent();
	    // アラームIDを取得します。取れない場合は第2引数を返します。
	    alarm_id = intent.getIntExtra("ALARM_ID", 1);

		// ヘッダー&フッター表示
		new Header(this, (ViewGroup) findViewById(R.id.Headers), R.string.title_alarm_time);
		new Footer(this, (ViewGroup) findViewById(R.id.Footers), R.string.title_alarm_time);

		// Hardware volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// SharedPreferences 初期化
		mSp = PreferenceManager.getDefaultSharedPreferences(this);
        // アラーム情報を取得
		int alarm_time_hh = mSp.getInt("KEY_EDIT_ALARM_TIME_HH", 0);
		// The TimePicker is preset from these edit-time values, so it opens at the time being edited.
		int alarm_time_mm = mSp.getInt("KEY_EDIT_ALARM_TIME_MM", 0);
		Log.d(TAG, "alarm_time_hh("+alarm_time_hh+")");
		Log.d(TAG, "alarm_time_mm("+alarm_time_mm+")");
		TimePicker timePicker = (TimePicker) findViewById(R.id.time_picker);
		timePicker.setCurrentHour(alarm_time_hh);
		timePicker.setCurrentMinute(alarm_time_mm);
		
		// Day index 0 to 6 maps to keys KEY_EDIT_DAY_00 to KEY_EDIT_DAY_06, and a day never saved
		// reads as off. dayOnOffView also sets this activity as the day button's click listener,
		// so this loop is what makes the seven day buttons respond.
		for (int i = 0; i < 7; i++) {
			String key = "KEY_EDIT_DAY_" + String.format("%1$02d", i);
			day_flag[i] = mSp.getBoolean(key, false);
			dayOnOffView(i);
		}
		
		// SAVE/BACKボタン
        ImageView btn_save = (ImageView) findViewById(R.id.ButtonSave);
        btn_save.setOnClickListener(this);
        ImageView btn_back = (ImageView) findViewById(R.id.ButtonBack);
        btn_back.setOnClickListener(this);

	}
	
	/**
	 * ボタン処理
	 * 
	 * @param v
	 */
    public void onClick(View v) {
    	Intent intent;
        // Save and back build the same AlarmConf intent; they differ only in whether saveData runs
        // first.
        switch (v.getId()) {
	        case R.id.ButtonSave:
	        	saveData();
	    		intent = new Intent();
	    		intent.setClassName(getPackageName(), getPackageName()+".AlarmConf");
	    		intent.putExtra("ALARM_ID", alarm_id);
	    		intent.putExtra("SCENE_ID", 1);
	    		startActivity(intent);
	    		finish();
	            break;
	        case R.id.ButtonBack:
	    		intent = new Intent();
	    		intent.setClassName(getPackageName(), getPackageName()+".AlarmConf");
	    		intent.putExtra("ALARM_ID", alarm_id);
	    		intent.putExtra("SCENE_ID", 1);
	    		startActivity(intent);
	    		finish();
	            break;
	        // Each day button toggles its flag in memory and then redraws that button; nothing is
	        // stored until save.
	        case R.id.ButtonDay00:
	        	Log.d(TAG, "R.id.ButtonDay00");
	        	daySwitch(0);
	        	dayOnOffView(0);
	            break;
	        case R.id.ButtonDay01:
	        	Log.d(TAG, "R.id.ButtonDay01");
	        	daySwitch(1);
	        	dayOnOffView(1);
	            break;
	        case R.id.ButtonDay02:
	        	Log.d(TAG, "R.id.ButtonDay02");
	        	daySwitch(2);
	        	dayOnOffView(2);
	            break;
	        case R.id.ButtonDay03:
	        	Log.d(TAG, "R.id.ButtonDay03");
	        	daySwitch(3);
	        	dayOnOffView(3);
	            break;
	        case R.id.ButtonDay04:
	        	Log.d(TAG, "R.id.ButtonDay04");
	        	daySwitch(4);
	        	dayOnOffView(4);
	            break;
	        case R.id.ButtonDay05:
	        	Log.d(TAG, "R.id.ButtonDay05");
	        	daySwitch(5);
	        	dayOnOffView(5);
	            break;
	        case R.id.ButtonDay06:
	        	Log.d(TAG, "R.id.ButtonDay06");
	        	daySwitch(6);
	        	dayOnOffView(6);
	            break;	            
	     }
    }
    
    /**
     * 曜日のスイッチ変更
     * 
     * @param i 選択の曜日
     */
	private void daySwitch(int i) {
		// Inverts the flag for day i; i must be 0 to 6 or the array access throws.
		if (day_flag[i]) {
			day_flag[i] = false;
		} else {
			day_flag[i] = true;
		}
	}
	
    /**
     * 曜日のボタン状態を表す
     * 
     */
	private void dayOnOffView(int i) {
		// The view and drawable are looked up by name, so day 3 resolves to ButtonDay03 and to
		// button_day_03_on or button_day_03_off; renaming a day button or its images in the
		// resources breaks this lookup.
		int id = getResources().getIdentifier(
				"ButtonDay" + String.format("%1$02d", i), "id", getPackageName());
		ImageView button = (ImageView) findViewById(id);
		int imageid;
		if (day_flag[i]) {
	        imageid = getResources().getIdentifier("button_day_"+String.format("%1$02d", i)+"_on",
	    	        "drawable", getPackageName());
		} else {
	        imageid = getResources().getIdentifier("button_day_"+String.format("%1$02d", i)+"_off",
	    	        "drawable", getPackageName());
		}
		button.setImageResource(imageid);
		button.setOnClickListener(this);
	}

    /**
     * データ保存
     * 
     */
	public void saveData() {
		// アラーム変更状態を保存
		mSp.edit().putBoolean("KEY_EDIT_FLAG", true).commit();
		
    	// The picker is read before any of the writes below, and the hour is 0 to 23 as the picker
    	// reports it.
    	TimePicker timePicker = (TimePicker) findViewById(R.id.time_picker);
		int hour = timePicker.getCurrentHour();
		int min = timePicker.getCurrentMinute();

		// 曜日
		for (int i = 0; i < 7; i++) {
			// Each flag is written under the key onCreate reads, so reopening this screen shows
			// the saved days.
			mSp.edit().putBoolean("KEY_EDIT_DAY_" + String.format("%1$02d", i), day_flag[i]).commit();
		}

		// TimePicker
		mSp = PreferenceManager.getDefaultSharedPreferences(this);
		// Stored under the keys onCreate presets the picker from; each put is committed on its
		// own.
		mSp.edit().putInt("KEY_EDIT_ALARM_TIME_HH", hour).commit();
		mSp.edit().putInt("KEY_EDIT_ALARM_TIME_MM", min).commit();
	}
	
	/**
	 * リソースの解放を行う
	 *
	 *
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 配列クリア
		day_flag = null;
		// Viewへの参照のクリアアップ
		Util.cleanupView(findViewById(R.id.AlarmTime));
	}
}
