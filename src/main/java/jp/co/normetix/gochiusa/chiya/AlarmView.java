/*
 * Shows the ringing alarm. It wakes and unlocks the screen, picks a random picture, and reads up
 * to three chosen voice clips and the snooze, vibration and day settings from shared preferences.
 * onStart starts the first clip at the configured volume, and onCompletion keeps replaying after a
 * pause until maxPlayCount plays have run, ten per voice in rotation. The stop button works in two
 * presses: the first silences the voice, restores the volume saved in onCreate and, with snooze
 * on, offers a snooze dialog; the second returns to AlarmConf. KEY_VOICE_PLAY keeps the voice from
 * restarting once stopped, and KEY_FLAG_SNOOZE records whether a snooze alarm is pending.
 */
package jp.co.normetix.gochiusa.chiya;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.Random;

/**
 * 設定アクティビティ
 * 
 * 
 */
public class AlarmView extends Activity implements MediaPlayer.OnCompletionListener {

	/**
	 * アラームサービス
	 * 
	 */
	private AlarmManager alarmManager;

	/**
	 * ログタグ
	 * 
	 */
	private String TAG = "AlarmActivity";

	/**
	 * アラーム音声
	 * 
	 */
	private MediaPlayer mVoice = null;

	/**
	 * スヌーズ発動用インテント
	 * 
	 */
	private PendingIntent mAlarmSender;

	/**
	 * 停止ボタン押下済みフラグ
	 * 
	 */
	private boolean flag_stop;

	/**
	 * スヌーズ
	 *
	 */
	private boolean snooze_onoff;

	/**
	 * バイブレーション
	 * 
	 */
	private boolean vibration_onoff;

	/**
	 * 音声ファイルの数
	 *
	 */
	private int voiceCount = 1;

	/**
	 * 最大再生回数
	 *
	 */
	private int maxPlayCount = 10;

	/**
	 * 音声ID
	 * 
	 */
	private int voice_id_01;

	/**
	 * 音声ID
	 * 
	 */
	private int voice_id_02;

	/**
	 * 音声ID
	 * 
	 */
	private int voice_id_03;

	/**
	 * スヌーズ時間
	 * 
	 */
	private int snooze_time;

	/**
	 * アラーム曜日の設定数
	 * 
	 */
	private int count_day;

	/**
	 * オプション情報
	 * 
	 */
	private SharedPreferences mSp;

	/**
	 * 画面解除用
	 * 
	 */
	private AlarmView alarmViewActivity;

	/**
	 * アラームをキャンセル
	 * 
	 */
	private PendingIntent mAlarmCanceler;

	/**
	 * ボリュームの保存用
	 * 
	 */
	private int volumeNow;

	/**
	 * オーディオ
	 * 
	 */
	private AudioManager audioManager;

	/**
	 * ヘッダー
	 *
	 */
	private Header header;

	/**
	 * アラーム設定の画面を表す
	 * 
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.alarm_view);

		Log.d(TAG, "@@@@@ AlarmView :START @@@@@");

		// Kept so the stop button's anonymous listener can pass this activity to the header.
		alarmViewActivity = this;
		// ロックを解除して画面の点灯
		getWindow().addFlags(
			     WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
			     WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
			     WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
			     WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		// The user's music volume before the alarm raises it; it is restored on the first stop
		// press and on the back key.
		volumeNow = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// ヘッダー&フッター表示
		header = new Header(this, (ViewGroup) findViewById(R.id.Headers), R.string.title_alarm_view);
		new Footer(this, (ViewGroup) findViewById(R.id.Footers), R.string.title_alarm_view);

		// SharedPreferences
		mSp = PreferenceManager.getDefaultSharedPreferences(this);
		// Stored indices are offset by voice_skip, so a slot stored as 0 ends up equal to
		// voice_skip; the checks below treat any value at or below voice_skip as no voice.
		voice_id_01 = mSp.getInt("KEY_SAVE_VOICE_INDEX_1", 0) + getResources().getInteger(R.integer.voice_skip);
		voice_id_02 = mSp.getInt("KEY_SAVE_VOICE_INDEX_2", 0) + getResources().getInteger(R.integer.voice_skip);
		voice_id_03 = mSp.getInt("KEY_SAVE_VOICE_INDEX_3", 0) + getResources().getInteger(R.integer.voice_skip);
		Log.d(TAG, "======== voice_id_01:" + voice_id_01);
		Log.d(TAG, "======== voice_id_02:" + voice_id_02);
		Log.d(TAG, "======== voice_id_03:" + voice_id_03);
       // An unset first slot falls back to a fixed clip, so there is always something to play.
       if (voice_id_01 <= getResources().getInteger(R.integer.voice_skip)) {
			voice_id_01 = 6; // プレビューボイス
       }
		// A third voice counts only when a second one is set: with slots 1 and 3 chosen but not 2,
		// voiceCount stays 1 and only the first voice plays, ten times.
		if (voice_id_02 > getResources().getInteger(R.integer.voice_skip)) {
           maxPlayCount += 10;
           voiceCount++;
			if (voice_id_03 > getResources().getInteger(R.integer.voice_skip)) {
               maxPlayCount += 10;
               voiceCount++;
			}
		}

		// With snooze on, the next alarm is scheduled as soon as this screen opens, so it fires
		// even if stop is never pressed. The stored snooze index is zero-based: index 0 gives one
		// snooze_interval, index 2 gives three.
		snooze_onoff = mSp.getBoolean("KEY_SAVE_SNOOZE_ONOFF", false);
		if (snooze_onoff) {
			snooze_time = (mSp.getInt("KEY_SAVE_SNOOZE_TIME", 0)+1)*StaticElement.snooze_interval;
			alarmNotify(snooze_time);
			mSp.edit().putBoolean("KEY_FLAG_SNOOZE", true).commit();
		} else {
			mSp.edit().putBoolean("KEY_FLAG_SNOOZE", false).commit();
		}
		vibration_onoff = mSp.getBoolean("KEY_SAVE_VIBRATION_ONOFF", false);

		// Counts the weekdays this alarm repeats on.
		count_day = 0;
		// カウント数
		for (int i = 0; i < 7; i++) {
			String key = "KEY_SAVE_DAY_"
					+ String.format("%1$02d", i);
			boolean day_flag = mSp.getBoolean(key, false);
			if (day_flag) count_day++;
		}
		Log.d(TAG, "count_day:"+count_day);
		// With no repeat day the alarm is one-shot, so both the edited and the saved on/off
		// switches are turned off once it has rung.
		if (count_day == 0) {
			mSp.edit().putBoolean("KEY_EDIT_ALARM_ONOFF", false).commit();
			mSp.edit().putBoolean("KEY_SAVE_ALARM_ONOFF", false).commit();
		}


		flag_stop = false;
		//イメージ表示
		Random rand = new Random();
		// nextInt(31) gives 0 to 30, so n is 1 to 31 and selects alarm_image_01 to alarm_image_31.
		int n = rand.nextInt(31) + 1;
		Log.d(TAG, "n:"+n);

		int id = getResources().getIdentifier("ImageArea", "id",
				getPackageName());

		ImageView alarm_image = (ImageView) findViewById(id);

        int imageid = getResources().getIdentifier("alarm_image_"+String.format("%1$02d", n),
    	        "drawable", getPackageName());

		alarm_image.setImageResource(imageid);
		// アラーム停止ボタン
		ImageView btn_stop = (ImageView) findViewById(R.id.ButtonStop);
		btn_stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent;
				// mVoice is still null if onStart skipped playback because KEY_VOICE_PLAY was
				// false.
				if (mVoice != null)
					mVoice.stop();
				// Clearing this keeps onStart from restarting the voice when the screen comes back
				// to the foreground.
				mSp.edit().putBoolean("KEY_VOICE_PLAY", false).commit();
				header.topButtonView(alarmViewActivity);
				// First press silences and offers snooze; any later press goes back to AlarmConf.
				if (!flag_stop) {
					if (v.getId() > 0) {
						// Undoes the volume onStart set for the alarm.
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeNow, 0);
						ImageView button = (ImageView) findViewById(R.id.ButtonStop);
						button.setImageResource(R.drawable.button_setup2);
						if (snooze_onoff) {
							Log.d("AlarmActivity", "showAlertDialog()");
							// キャンセルインテントを保持
							mAlarmCanceler = cancelPendingIntent();
							// 開始インテントをキャンセル
							alarmManager.cancel(mAlarmSender);
							// キャンセルインテントでキャンセル
							alarmManager.cancel(mAlarmCanceler);
							// By now the snooze alarm scheduled in onCreate has been cancelled, so
							// it fires again only if the user answers yes.
							showAlertDialog("もう少し後で起こす？（"+snooze_time+"分後)", snooze_time);
						}
					}
					// Set even with snooze off, so the next press always navigates away.
					flag_stop = true;
				} else {
					intent = new Intent();
					// CLEAR_TOP together with SINGLE_TOP reuses an existing AlarmConf and drops
					// the activities above it instead of stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClassName(getPackageName(), getPackageName()+".AlarmConf");
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("ALARM_ID", 1);
					intent.putExtra("SCENE_ID", 0);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * Yes schedules a new snooze alarm snooze_time minutes ahead and sets KEY_FLAG_SNOOZE; no
	 * clears the flag. Any exception while building or showing the dialog is discarded, leaving no
	 * snooze scheduled.
	 */
	private void showAlertDialog(String msg, final int snooze_time) {
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(msg);
			// YESボタン
			alert.setPositiveButton(getText(R.string.button_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d(TAG, "Snooze button YES!");
						alarmNotify(snooze_time);
						dialog.cancel();
						mSp.edit().putBoolean("KEY_FLAG_SNOOZE", true).commit();
					}
				});
			// NOボタン
			alert.setNegativeButton(getText(R.string.button_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d(TAG, "Snooze button NO!");
						dialog.cancel();
						mSp.edit().putBoolean("KEY_FLAG_SNOOZE", false).commit();
					}
				});
			// アラートの表示
			alert.show();
		} catch (Exception e) {
		}
	}

	/**
	 * アラーム発動(スヌーズ）
	 * 
	 * @param snooze_time
	 */
	private void alarmNotify(int snooze_time) {
		Log.d(TAG, "AlarmView alarmNotify() START");
		// Replaces mAlarmSender, so the stop button cancels the alarm set here.
		mAlarmSender = getPendingIntent("");

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		int alarm_hh = cal.get(Calendar.HOUR_OF_DAY);
		// Example: at 23:55 with a 10-minute snooze, alarm_mm becomes 65, so the hour becomes 24
		// and the minute 5; the next check turns that into 00:05 and moves the date one day
		// forward.
		int alarm_mm = cal.get(Calendar.MINUTE) + snooze_time;
		// 時・分を正しい値に
		if (alarm_mm >= 60) {
			alarm_hh++;
			alarm_mm = alarm_mm % 60;
		}
		if (alarm_hh == 24) {
			alarm_hh = 0;
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}
		// Only hour and minute are set, so the seconds and milliseconds of the current time carry
		// into the trigger time.
		cal.set(Calendar.HOUR_OF_DAY, alarm_hh);
		cal.set(Calendar.MINUTE, alarm_mm);

		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP fires at wall-clock time and wakes the device, starting MyAlarmService
		// through the PendingIntent.
		alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				mAlarmSender);
		Log.v("AlarmActivity", cal.getTimeInMillis() + "ms");
		Log.v("AlarmActivity", "アラームセット完了 スヌーズ");
	}

    /**
     * インテントの生成
     *
     * @param tag
     * @return
     */
    private PendingIntent getPendingIntent(String tag) {
    	Log.v(TAG, "tag:"+tag);
        // The tag becomes the intent's MIME type; alarmNotify passes an empty string.
        Intent intent = new Intent(this, MyAlarmService.class);
        intent.setType(tag);

        // The second argument is the request code, here the numeric value of FLAG_ONE_SHOT, while
        // FLAG_UPDATE_CURRENT updates the extras of a matching existing PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getService(this,
                PendingIntent.FLAG_ONE_SHOT, intent,PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    /**
     * アラームをキャンセルするためのインテント
     *
     * @return PendingIntent
     */
    private PendingIntent cancelPendingIntent() {
        Intent intent = new Intent(this, MyAlarmService.class);
        // Built with request code -1 and no type, unlike getPendingIntent.
        PendingIntent pendingIntent = PendingIntent.getService(this,
                -1,
                intent,PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * バックグランドからフォアグランドに
     *
     */
    @Override
	public void onStart () {
    	super.onStart();
    	// アラーム画面
		if (mSp.getBoolean("KEY_VOICE_PLAY", true)) {
			// The null check keeps a second onStart, such as after leaving and returning, from
			// starting another player.
			if (mVoice == null) {
				mVoice = Util.getStageVoice(getApplicationContext(), voice_id_01);
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
				// MusicボリュームのMax値を取得
				int vol_max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// 設定値を取得
				int vol_rate = mSp.getInt("KEY_SAVE_VOLUME", 8);
				Log.d(TAG, "vol_rate:" + vol_rate);
				// The stored volume is in tenths of the maximum: with the default 8 and a stream
				// maximum of 15, vol_work is 0.8 and volume is (int) 12.0 = 12.
				double vol_work = vol_rate * 0.1;
				Log.d(TAG, "vol_work:" + vol_work);
				int volume = (int) (vol_max * vol_work);
				Log.d(TAG, "volume:" + volume);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
				// Registering this activity as the listener chains each finished clip into
				// onCompletion.
				mVoice.setOnCompletionListener(this);
				mVoice.start();
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// INTERVAL
		try {
			Thread.sleep(1700);
		} catch (InterruptedException e) {
			System.out.println(e);
		}
		// With one voice this allows ten plays in total: the first from onStart and nine more from
		// here.
		maxPlayCount--;
		if (maxPlayCount > 0) {
			// The finished player is released before the next clip gets a new one; when the count
			// runs out, the last player is left for stopAndRelease.
			mVoice.release();
            if (voiceCount == 3) {
				// With three voices the count steps 29, 28, 27, so voices 2, 3, 1 follow the first
				// in turn.
				if (maxPlayCount%3 ==0) {
					mVoice = Util.getStageVoice(getApplicationContext(), voice_id_01);
				} else if (maxPlayCount%3 == 2) {
					mVoice = Util.getStageVoice(getApplicationContext(), voice_id_02);
				} else if (maxPlayCount%3 == 1) {
					mVoice = Util.getStageVoice(getApplicationContext(), voice_id_03);
				}
            } else if (voiceCount == 2) {
				// With two voices the count steps 19, 18, 17, so voice 2 and then voice 1
				// alternate after the first.
				if (maxPlayCount%2 ==0) {
					mVoice = Util.getStageVoice(getApplicationContext(), voice_id_01);
				} else {
					mVoice = Util.getStageVoice(getApplicationContext(), voice_id_02);
				}
			} else {
				mVoice = Util.getStageVoice(getApplicationContext(), voice_id_01);
            }
			// If no player is returned, no completion callback follows and the replay chain ends.
			if (mVoice != null) {
				mVoice.setOnCompletionListener(this);
				mVoice.start();
			}

			// Vibration pulses once per replay, not on the first play.
			if (vibration_onoff) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(500);
			}
		}
	}

	/**
	 * リソースの解放を行う
	 *
	 *
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops and releases whichever player is current.
		stopAndRelease();
		// 再生
		mSp.edit().putBoolean("KEY_VOICE_PLAY", false).commit();

		header = null;
		alarmViewActivity = null;
		// Viewへの参照のクリアアップ
		Util.cleanupView(findViewById(R.id.AlarmView));
	}

	/**
	 * メディアソースを停止/解放
	 *
	 *
	 */
	private void stopAndRelease() {
		if (mVoice != null) {
			mVoice.stop();
			mVoice.release();
		}
	}

	protected void onResume() {
	    super.onResume();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // A Back key press restores the pre-alarm volume before the default handling closes the
	    // screen; every event is still passed on.
	    switch (event.getAction()) {
	      case KeyEvent.ACTION_DOWN:
	        switch (event.getKeyCode()) {
	        case KeyEvent.KEYCODE_BACK:	// Backキーの制御
	        	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeNow, 0);
	        }
	        break;
	      case KeyEvent.ACTION_UP:
	        switch (event.getKeyCode()) {
	        case KeyEvent.KEYCODE_BACK:	// Backキーの制御
	            break;
	        }
	        break;
	      }
	    return super.dispatchKeyEvent(event);
	}
}
