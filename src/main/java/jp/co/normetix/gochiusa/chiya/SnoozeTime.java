/*
 * Lets the user pick a snooze interval from six rows, 5 to 30 minutes in 5-minute steps, then
 * returns to alarm settings. It reads the stored index KEY_EDIT_SNOOZE_TIME and builds one
 * inflated table row per label, with a bell image marking the chosen row. A row click moves the
 * mark by repainting every bell. Save writes the index before going back, while Back returns
 * without writing; both pass the received ALARM_ID through.
 */
package jp.co.normetix.gochiusa.chiya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class SnoozeTime extends Activity implements View.OnClickListener {

	private int alarm_id;
	/**
	 * Index into snooze_row, 0 to 5. It is also each row's view id, so a row click stores
	 * v.getId() directly. A stored value outside that range marks no row.
	 */
	private int snooze_index;
	private String[] snooze_row = {
		"　５ 分 ご と",
		"１ ０ 分 ご と",
		"１ ５ 分 ご と",
		"２ ０ 分 ご と",
		"２ ５ 分 ご と",
		"３ ０ 分 ご と"
	};
	/**
	 * One bell per row, kept so that a click on any row can repaint all of them.
	 */
	private ImageView[] bell;
	private int bell_id;
	private TableRow rows;
	private SharedPreferences mSp;
	
	private final String TAG = "SnoozeTime";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.snooze_time);
		Log.d(TAG,"@@@@@ SnoozeTime @@@@@");
		// 前の画面で選択されたアラームＩＤを取得する
		Intent intent = getIntent();
		alarm_id  =  intent.getIntExtra("ALARM_ID", 1);
		
		ViewGroup h = (ViewGroup) findViewById(R.id.Headers);
		new Header(this, h, R.string.title_snooze_time );
		ViewGroup f = (ViewGroup) findViewById(R.id.Footers);
		new Footer(this, f, R.string.title_snooze_time );

		// 音量ボタンでメディア音量を調整する
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// プリファレンスの読み取り
		mSp = PreferenceManager.getDefaultSharedPreferences(this);

		// スヌーズ間隔を取得する
		snooze_index = mSp.getInt("KEY_EDIT_SNOOZE_TIME", 0);

		// ベル画像の配列を作成する
	    bell = new ImageView[snooze_row.length];
	    
		// フォントの変更を行う
		Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/A-OTF-MARUFOPRO-REGULAR.OTF");
		LayoutInflater inflater= (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TableLayout mTable = (TableLayout) findViewById(R.id.SnoozeTable);
		// スヌーズ間隔の一覧を表示する
		for (int i=0; i<snooze_row.length; i++) {
			rows = (TableRow)inflater.inflate(R.layout.snooze_table_row, null);
			Log.d(TAG,"rows:" + rows);
		    bell[i] = (ImageView) rows.findViewById(R.id.Bell);

			// Bellの状態（On or Off)のIDをセットする
        	if (i == snooze_index) {
				// For example, with snooze_index 2 the third row (15 minutes) gets the on image
				// and the other five get the off image.
				bell_id = getResources().getIdentifier("button_on_off", "drawable", getPackageName());
        	}
        	else {
				bell_id = getResources().getIdentifier("button_off_off", "drawable", getPackageName());		
        	}
    	    bell[i].setImageResource(bell_id);

			TextView word = (TextView) rows.findViewById(R.id.SnoozeTime);
			word.setText(snooze_row[i]);
			word.setTypeface(typeface);
			mTable.addView(rows);

			// 一行のインデックスを持たせる
			rows.setId(i);
			rows.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// 現在選択されているスヌーズの設定をスヌーズインデックスに登録する
					snooze_index = v.getId();

					for (int i=0; i<snooze_row.length; i++) {
			          	// スヌーズ設定値のBellの状態を更新する
			        	if (i == v.getId()) {
			        		bell_id = getResources().getIdentifier("button_on_off", "drawable", getPackageName());
			        	}
			        	else {
			        		bell_id = getResources().getIdentifier("button_off_off", "drawable", getPackageName());			    	    	
			        	}
			        	// On/Offの画像をセットする
			            bell[i].setImageResource(bell_id);				
					}
				}
			});
			// テーブルの罫線を作成する
			ImageView divider = (ImageView) inflater.inflate(R.layout.snooze_row_line, null);
			mTable.addView(divider);
		}

		// TO SAVEボタンのイベントリスナーを登録する
		ImageView btn_save = (ImageView) findViewById(R.id.ButtonSave);
		btn_save.setOnClickListener(this);
		
		// BACKボタンのイベントリスナーを登録する
		ImageView btn_back = (ImageView) findViewById(R.id.ButtonBack);
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG,"onClick (View:" + v + ")");
		// ユーザの選択時間を登録 or 選択時間を前の画面に引き継ぐ
		Intent intent = new Intent();		
		intent.setClassName(getPackageName(), getPackageName() + ".AlarmConf");
		intent.putExtra("ALARM_ID", alarm_id);	
		// ALARM_ID is the value this screen received, defaulting to 1; SCENE_ID 3 is sent from
		// this screen on both Save and Back.
		intent.putExtra("SCENE_ID", 3);
		switch( v.getId() ) {
		// ユーザ設定内容を保存する（セーブボタンが押された場合）
		case R.id.ButtonSave:
			// Each write is its own synchronous commit, so both the flag and the index are stored
			// before AlarmConf starts.
			mSp.edit().putBoolean("KEY_EDIT_FLAG", true).commit();
			mSp.edit().putInt("KEY_EDIT_SNOOZE_TIME", snooze_index).commit();
			startActivity(intent);
			finish();
			break;
		
		// BACKボタンが押された場合
		case R.id.ButtonBack:
			// Back starts the same AlarmConf intent without saving, so a row picked here is
			// dropped.
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mSp = null;
		snooze_row = null;
		rows = null;
		bell = null;
		Util.cleanupView( findViewById(R.id.SnoozeTime) );
	}
}
