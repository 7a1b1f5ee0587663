/*
 * Shows the help screen. When it is opened with SCENE_ID 0, as the top screen's one-second timer
 * does, it adds a checkbox whose state is saved at once under KEY_HELP_ONOFF. The top screen reads
 * that key to stop opening help on its own. The header and footer are built with the help title,
 * and Close returns to the top screen.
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

public class HelpView extends Activity {
	private final String TAG = "HelpView";
	/**
	 * False on each creation, so the checkbox starts on the OFF image; each click toggles it.
	 */
	private boolean checkbox_flag = false;
	private SharedPreferences mSp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_view);
		Log.d(TAG,"@@@@@ Start @@@@@");

		Intent intent = getIntent();
		// A missing extra gives 9, which, like the header's 1, skips the checkbox.
		int scene_id = intent.getIntExtra("SCENE_ID", 9);
		Log.d(TAG,"scene_id:" + scene_id);

		// 遷移元がTopView画面であれば、チェックボックスを追加する
		if (scene_id == 0) {
			// チェックボックスＯＮ、ＯＦＦのボタンを登録する
			ImageView checkbox = (ImageView) findViewById(R.id.Checkbox);

			// チェックボックスの状態、フラグがOFFの場合はチェックを外す
			if (checkbox_flag) {
				// ON画像に変更する
				checkbox.setImageResource(R.drawable.button_check_on);
			} else {
				// OFF画像に変更する
				checkbox.setImageResource(R.drawable.button_check_off);
			}
			checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (checkbox_flag) {
						// Checkbox_flagがTRUEである場合、falseに変更し、OFF画像に変える
						checkbox_flag = false;
						ImageView checkbox = (ImageView) findViewById(R.id.Checkbox);
						checkbox.setImageResource(R.drawable.button_check_off);
					} else {
						// falseである場合、TRUEに変更し、ON画像に変える
						checkbox_flag = true;
						ImageView checkbox = (ImageView) findViewById(R.id.Checkbox);
						checkbox.setImageResource(R.drawable.button_check_on);
					}
					// mSp is only assigned later in onCreate, but clicks arrive after onCreate
					// returns; commit writes synchronously.
					mSp.edit().putBoolean("KEY_HELP_ONOFF",checkbox_flag).commit();
				}
			});
		}
		ViewGroup h = (ViewGroup) findViewById(R.id.Headers);
		new Header(this, h, R.string.title_help_view);
		ViewGroup f = (ViewGroup) findViewById(R.id.Footers);
		new Footer(this, f, R.string.title_help_view);

		// 音量ボタンでメディア音量を調整する
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// プリファレンスの読み取り
		mSp = PreferenceManager.getDefaultSharedPreferences(this);

		// Closeボタンが押されたとき
		ImageView btn_close = (ImageView) findViewById(R.id.ButtonClose);
		btn_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();		
				intent.setClassName(getPackageName(), getPackageName() + ".TopView");
				// SCENE_ID 9 keeps the top screen from scheduling the help screen again.
				intent.putExtra("SCENE_ID", 9);
				startActivity(intent);
				// 画面を閉じる
				finish();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
