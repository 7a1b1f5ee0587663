/*
 * Runs the top screen. It picks one of five characters at random and shows either a snooze notice
 * or the saved alarm time and weekdays, read from default shared preferences. When opened with
 * SCENE_ID 0, and help has not been switched off, it opens the help screen after one second.
 * onCreate builds the footer and the texts, while onWindowFocusChanged starts the character's
 * blink animation and builds the header. Tapping the character plays that character's voice, and
 * onDestroy cancels any pending timer and releases the player.
 */
package jp.co.normetix.gochiusa.chiya;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class TopView extends Activity implements View.OnClickListener {
	/**
	 * Created in the constructor so that the first tap's release() has a player to release; each
	 * tap replaces it.
	 */
	private MediaPlayer mVoice;
	private SharedPreferences mSp;
	/**
	 * Character number 1 to 5, chosen once in onCreate and reused for the image name, the
	 * animation choice and the voice.
	 */
	private int random;
	private Timer timer;

	/**
	 * Indexed by the KEY_SAVE_DAY_00 to _06 suffix, with Sunday first; the trailing spaces
	 * separate the days when they are joined.
	 */
	private String[] days_row = { "Sun ", "Mon ", "Tue ", "Wed ", "Thu ",
			"Fri ", "Sat " };
	private final String TAG = "TopView";

	public TopView() {
		mVoice = new MediaPlayer();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.top_view);
		Log.d(TAG, "@@@@@ Start @@@@@");
		// 画面遷移で値を受け取る
		Intent intent = getIntent();
		// Defaults to 1. Only 0, sent at launch, can start the help timer; the help screen's Close
		// sends 9.
		int scene_id = intent.getIntExtra("SCENE_ID", 1);

		ViewGroup f = (ViewGroup) findViewById(R.id.Footers);
		new Footer(this, f, R.string.title_top_view);

		// 音量ボタンでメディア音量を調整する
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// プリファレンスの読み取り
		mSp = PreferenceManager.getDefaultSharedPreferences(this);
		// 1-5のランダムの数値を作成する
		Random r = new Random();
		// nextInt(5) gives 0 to 4, so random is 1 to 5; for example, 3 is formatted with %02d into
		// the drawable name chara_03.
		random = r.nextInt(5) + 1;
		ImageView img_chara = (ImageView) findViewById(R.id.Chara);
		int imageid_chara = getResources().getIdentifier(
				"chara_" + String.format("%1$02d", random), "drawable",
				getPackageName());
		img_chara.setImageResource(imageid_chara);

		if (scene_id == 0) {
			// HELP画面が表示済みかの判定用のフラグを設定する
			boolean flg = mSp.getBoolean("KEY_HELP_ONOFF", false);
			// 判定フラグがFALSEの場合、HELP画面へ遷移する（TRUEの場合、処理なし）
			if (flg == false) {
				// １秒後にHELP画面を表示する
				timer = new Timer(false);
				// Fires one second later on a timer thread and finishes this screen; onDestroy
				// cancels it if the user leaves first.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setClassName(getPackageName(), getPackageName() + ".HelpView");
						intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
						intent.putExtra("SCENE_ID", 0);
						startActivity(intent);
						// Finishing here removes the top screen, so the help screen's Close starts
						// a new one.
						finish();
					}
				}, 1000);
			}
		}
		// スヌーズフラグがONであればスヌーズ表示にし、なければアラーム情報を表示する
		if (mSp.getBoolean("KEY_FLAG_SNOOZE", false)
				&& mSp.getBoolean("KEY_SAVE_SNOOZE_ONOFF", false)) {
			// アラーム時刻とメッセージを空白にする
			TextView alarm_time = (TextView) findViewById(R.id.TextAlarmTime);
			// The snooze notice appears only when both KEY_FLAG_SNOOZE and KEY_SAVE_SNOOZE_ONOFF
			// are true; the time and message are blanked with spaces.
			alarm_time.setText("     ");

			TextView alarm_message = (TextView) findViewById(R.id.TextMessage);
			alarm_message.setText("     ");

			TextView text_snooze = (TextView) findViewById(R.id.TextSnooze);
			text_snooze.setText("スヌーズ中");

		} else {
			// アラームの保存情報をロードする
			// 保存されたアラームがあれば、設定時刻を表示する
			if (mSp.getBoolean("KEY_SAVE_ALARM_ONOFF", false)) {
				int alarm_hh = mSp.getInt("KEY_SAVE_ALARM_TIME_HH", 0);
				int alarm_mm = mSp.getInt("KEY_SAVE_ALARM_TIME_MM", 0);
				int count = 0;
				String str_day = "";

				// 曜日の配列を読み込む
				for (int i = 0; i < 7; i++) {
					// セーブデータがTRUEのものを画面に表示する
					if (mSp.getBoolean(
							"KEY_SAVE_DAY_" + String.format("%1$02d", i), false)) {

						str_day += days_row[i];
						count++;
					}
				}

				// アラームベルを表示する
				ImageView bell = (ImageView) findViewById(R.id.Bell);
				int bell_id = getResources().getIdentifier("bell","drawable", getPackageName());
				bell.setImageResource(bell_id);

				// アラーム時刻を表示する
				TextView alarm_text_time = (TextView) findViewById(R.id.TextAlarmTime);
				// %02d pads each part, so hour 7 and minute 5 show as 07 : 05; missing keys give
				// 00 : 00.
				alarm_text_time.setText(String.format("%1$02d", alarm_hh)
						+ " : " + String.format("%1$02d", alarm_mm));

				// アラーム曜日を表示する
				TextView alarm_text_day = (TextView) findViewById(R.id.TextAlarmDay);
				// A count of 0 shows Once and 7 shows Every day, while 1 to 6 keep the joined
				// names; for example, Mon, Wed and Fri give "Mon Wed Fri ".
				if (count == 0) {
					str_day = "Once";
				} else if (count == 1 || count == 2) {
					// 選択された曜日をそのまま表示する
				} else if (count >= 7) {
					str_day = "Every day";
				}
				alarm_text_day.setText(str_day);

				TextView alarm_message = (TextView) findViewById(R.id.TextMessage);
				// With an alarm shown, the prompt message is removed from the layout entirely.
				alarm_message.setVisibility(View.GONE);

			} else {
				// アラームベルの画像を設定する
				ImageView bell = (ImageView) findViewById(R.id.Bell);
				bell.setImageResource(8);

				TextView alarm_message = (TextView) findViewById(R.id.TextMessage);
				alarm_message.setText("アラームを\n設定してください...");
			}
		}
	}
	/**
	 * Runs on every focus change, whether the window gains or loses focus, so the animation is
	 * restarted and a new Header re-registers the header listeners each time.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		// Width in density-independent pixels; for example, 1080 px at density 3.0 gives 360. It
		// only feeds the check below.
		float disp_width = (displayMetrics.widthPixels) / displayMetrics.density;
		Log.d(TAG, "disp_width = " + disp_width);

		ImageView imgView = (ImageView) findViewById(R.id.Chara);
		imgView.setOnClickListener(this);
		// アニメーション
		if (disp_width < 9999) {
			Random r2 = new Random();
			// pattern is 0 or 1 and picks one of the two blink animations for the current
			// character; the final else covers character 5.
			int pattern = r2.nextInt(2);

			if (random == 1) {
				if (pattern == 0) {
					imgView.setImageResource(R.anim.flame_chara_01_blink1);
				} else {
					imgView.setImageResource(R.anim.flame_chara_01_blink2);
				}
			} else if (random == 2) {
				if (pattern == 0) {
					imgView.setImageResource(R.anim.flame_chara_02_blink1);
				} else {
					imgView.setImageResource(R.anim.flame_chara_02_blink2);
				}
			} else if (random == 3) {
				if (pattern == 0) {
					imgView.setImageResource(R.anim.flame_chara_03_blink1);
				} else {
					imgView.setImageResource(R.anim.flame_chara_03_blink2);
				}
			} else if (random == 4) {
				if (pattern == 0) {
					imgView.setImageResource(R.anim.flame_chara_04_blink1);
				} else {
					imgView.setImageResource(R.anim.flame_chara_04_blink2);
				}
			} else {
				if (pattern == 0) {
					imgView.setImageResource(R.anim.flame_chara_05_blink1);
				} else {
					imgView.setImageResource(R.anim.flame_chara_05_blink2);
				}
			}
			AnimationDrawable animDraw = (AnimationDrawable) imgView
					.getDrawable();
			// The animation set above becomes the image's AnimationDrawable, which must be started
			// explicitly to play.
			animDraw.start();
		}
		ViewGroup h = (ViewGroup) findViewById(R.id.Headers);
		new Header(this, h, R.string.title_top_view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Chara:
			// 表示中のキャラクターのボイスを再生する
			mVoice.release();
			// The previous player is released before it is replaced by the one returned for the
			// current character; start is skipped when null comes back.
			mVoice = Util.getStageVoice(getApplicationContext(), random);
			if (mVoice != null) {
				mVoice.start();
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// timer is only created when help is scheduled, hence the null check; cancel stops the
		// one-second task if it has not run yet.
		if (timer != null) {
			timer.cancel();
		}
		mVoice.stop();
		mVoice.release();

		mSp = null;
		days_row = null;

		Util.cleanupView(findViewById(R.id.Top));
		Util.cleanupView(findViewById(R.id.Headers));
		Util.cleanupView(findViewById(R.id.Footers));
	}
}
