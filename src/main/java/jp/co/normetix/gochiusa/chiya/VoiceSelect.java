/*
 * Shows a list of selectable voice lines and lets the user preview them and save one choice for an
 * alarm's voice slot. onCreate reads the alarm and voice IDs from the Intent. It builds one table
 * row per word from a slash-separated string, each row with a bell image marking the selection and
 * a play button. Tapping a row moves the selection. Tapping a play button swaps the shared
 * MediaPlayer for a new clip, and onCompletion resets that button's image when playback ends. Save
 * writes the chosen index to SharedPreferences and returns to AlarmConf; Back returns without
 * writing.
 */
package jp.co.normetix.gochiusa.chiya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Receives playback completion callbacks for each clip it starts, via
 * setOnCompletionListener(mActivity).
 */
public class VoiceSelect
extends Activity
implements
	MediaPlayer.OnCompletionListener
{

	//---------------------------------
	// Define
	//---------------------------------

	/** TAG */
	private final String TAG = "VoiceSelect";

	//---------------------------------
	// Field
	//---------------------------------

	/** VoiceSelect */
	private VoiceSelect mActivity;
	/** SharedPreferences */
	private SharedPreferences mSp;
	/** TableLayout */
	private TableLayout mTable;
	/** 呼び出し元のアラームID */
	private int alarm_id;
	/** 呼び出し元のボイスID */
	private int voice_id;
	/** 選択中の音声 */
	private int voice_index;
	/** selected_bell_id */
	private int bell_id;
	/** voice_play_id */
	private int voice_play_id;
	/** voice_row */
	private String[] voice_row;
	/** voice_number */
	private String key_voice_number;
	/** bell */
	private ImageView[] bell;
	/** voice_play */
	private ImageView[] voice_play;
	/** TableRow */
	private TableRow rows;
	/** 再生中のボタンIDを覚えておく */
	private int previous_voice_id;
	/** 音声再生用クラス */
	private MediaPlayer mVoice = new MediaPlayer();

	//---------------------------------
	// onCreate
	//---------------------------------

	/** onCreate */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.voice_select);
		Log.d(TAG, "@@@@@ VoiceSelect @@@@@");

		mActivity = this;

		Intent intent = getIntent();
		alarm_id = intent.getIntExtra("ALARM_ID", -1);
		voice_id = intent.getIntExtra("VOICE_ID", -1);

		// Either ID missing (default -1) sends the user back to AlarmConf, reusing the incoming
		// intent with its target class changed, and finishes this screen.
		if(alarm_id == -1 || voice_id == -1)
		{
			intent.setClassName
			(
				this.getPackageName(),
				this.getPackageName() + ".AlarmConf"
			);
			intent.putExtra("ALARM_ID", alarm_id);
			intent.putExtra("VOICE_ID", voice_id);
			this.startActivity(intent);
			finish();
		}

		//ヘッダ設定
		new Header
		(
			this,
			(ViewGroup)this.findViewById(R.id.Headers),
			R.string.title_voice_select
		);

		//フッタ設定
		new Footer
		(
			this,
			(ViewGroup)this.findViewById(R.id.Footers),
			R.string.title_voice_select
		);

		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mSp = PreferenceManager.getDefaultSharedPreferences(this);

		// The preference key is per voice slot, so voice_id 2 reads and writes
		// "KEY_EDIT_VOICE_INDEX_2".
		key_voice_number = "KEY_EDIT_VOICE_INDEX_" + voice_id;
		voice_index = mSp.getInt(key_voice_number, 0);
		// For voice slot 1, a stored or default index of 0 is shown and saved as 1, so row 0 is
		// never the initial selection there.
		if(voice_id == 1)
		{
			if(voice_index == 0)
			{
				voice_index = 1;
			}
		}

		// システムフォントではなく指定したフォントを利用する
		Typeface typeface = Typeface.createFromAsset
		(
			getAssets(),
			"fonts/A-OTF-MARUFOPRO-REGULAR.OTF" // Assets内のフォント
		);

		// Each "/"-separated segment becomes one row, and its position is the index used for the
		// selection, the bell array and the voice_play array.
		voice_row = Util.getStageWordKanji(this, 1).split("/");

		bell = new ImageView[voice_row.length];
		voice_play = new ImageView[voice_row.length];

		ScrollView scroll =
			(ScrollView)findViewById(R.id.ScrollVoice);
		scroll.setVerticalFadingEdgeEnabled(true);

		final LayoutInflater inflater = (LayoutInflater)
			getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE
			);

		mTable = (TableLayout)findViewById(R.id.VoiceTable);

		for(int i = 0; i < voice_row.length; i++)
		{
			rows = (TableRow)inflater.inflate(R.layout.voice_table_row, null);

			bell[i] = (ImageView)rows.findViewById(R.id.Bell);

			// Only the row whose position equals the loaded voice_index gets the "on" bell image.
			if(i == voice_index)
			{
				bell_id = getResources().getIdentifier
				(
					"button_on_off",
					"drawable",
					getPackageName()
				);
			}
			else
			{
				bell_id = getResources().getIdentifier
				(
					"button_off_off",
					"drawable",
					getPackageName()
				);
			}

			bell[i].setImageResource(bell_id);

			TextView word = (TextView)rows.findViewById(R.id.VoiceWord);
			word.setText(voice_row[i]);
			word.setTypeface(typeface);

			previous_voice_id = 0;

			voice_play[i] = (ImageView)rows.findViewById(R.id.VoicePlay);
			voice_play_id = getResources().getIdentifier
			(
				"button_voice_off",
				"drawable",
				getPackageName()
			);
			voice_play[i].setImageResource(voice_play_id);
			// The button's view ID is set to its row index, so the click handler can read
			// v.getId() to find both the array slot and the clip to play.
			voice_play[i].setId(i);
			voice_play[i].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Log.d(TAG, "voice_play.onClick (v.getId():"+ v.getId() +")");
					// Only buttons with an index above zero start playback, so a tap on row 0's
					// button does nothing here.
					if(v.getId() > 0)
					{
						voice_play_id = getResources().getIdentifier
						(
							"button_voice_off",
							"drawable",
							getPackageName()
						);
						// Resets the image of the button that played last, because only one clip
						// plays at a time through the single mVoice field.
						voice_play[previous_voice_id].setImageResource(voice_play_id);

						// 解放
						mVoice.release();

						//各音声ファイルを取得
						mVoice = Util.getStageVoice(
							getApplicationContext(), v.getId() + getResources().getInteger(R.integer.voice_skip));
						// The completion listener is attached only when a player was returned.
						if(mVoice != null)
						{
							// 完了イベント設定
							mVoice.setOnCompletionListener(mActivity);
							//再生
							mVoice.start();
						}

						voice_play_id = getResources().getIdentifier
							(
								"button_voice_on",
								"drawable",
								getPackageName()
							);
						// Marks the button as playing; onCompletion later resets the button whose
						// index is kept in previous_voice_id.
						voice_play[v.getId()].setImageResource(voice_play_id);
						// Remembers this button so the next tap and onCompletion reset the right
						// image.
						previous_voice_id = v.getId();
					}
				}
			});

			mTable.addView(rows);

			// The row's ID is also its index, which the row click handler stores as the new
			// selection.
			rows.setId(i);
			rows.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					voice_index = v.getId();
					// Redraws every bell so exactly the tapped row shows "on".
					for(int i = 0; i < voice_row.length; i++)
					{
						if(i == v.getId())
						{
							bell_id = getResources().getIdentifier
							(
								"button_on_off",
								"drawable",
								getPackageName()
							);
						}
						else
						{
							bell_id = getResources().getIdentifier
							(
								"button_off_off",
								"drawable",
								getPackageName()
							);
						}
						bell[i].setImageResource(bell_id);
					}
				}
			});

			// Adds a separator image after every row, including the last.
			ImageView line = (ImageView)inflater.inflate(R.layout.voice_word_row_line, null);

			mTable.addView(line);
		}

		ImageView btn_save = (ImageView)findViewById(R.id.ButtonSave);
		btn_save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent();
				intent.setClassName
				(
					VoiceSelect.this.getPackageName(),
					VoiceSelect.this.getPackageName() + ".AlarmConf"
				);
				intent.putExtra("ALARM_ID", alarm_id);
				// SCENE_ID 2 is sent along with ALARM_ID whenever this screen returns to
				// AlarmConf, whether the user saves or goes back.
				intent.putExtra("SCENE_ID", 2);

				// 編集フラグを立てて、選択した音声を保存する
				mSp.edit().putBoolean("KEY_EDIT_FLAG", true).commit();
				mSp.edit().putInt(key_voice_number, voice_index).commit();

				VoiceSelect.this.startActivity(intent);
				VoiceSelect.this.finish();
			}
		});

		ImageView btn_back = (ImageView)findViewById(R.id.ButtonBack);
		btn_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Back builds the same return intent as Save but writes nothing, so any selection
				// made here is discarded.
				Intent intent = new Intent();
				intent.setClassName
				(
					VoiceSelect.this.getPackageName(),
					VoiceSelect.this.getPackageName() + ".AlarmConf"
				);
				intent.putExtra("ALARM_ID", alarm_id);
				intent.putExtra("SCENE_ID", 2);
				VoiceSelect.this.startActivity(intent);
				VoiceSelect.this.finish();
			}
		});

	}

	/**
	 * 再生終了時のコールバック処理
	 *
	 * 再生が終了するとボタンの画像を変更するように
	 *
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		Log.d(TAG, "onCompletion (MediaPlayer:"+ mp +")");

		// Resets the last started button's image; previous_voice_id changes on each new playback,
		// so an earlier button is never reset here.
		voice_play_id = getResources().getIdentifier
			(
				"button_voice_off",
				"drawable",
				getPackageName()
			);
		// Only the last started button is reset, because previous_voice_id is updated on each new
		// playback.
		voice_play[previous_voice_id].setImageResource(voice_play_id);
	}

	//---------------------------------
	// onDestroy
	//---------------------------------

	/** onDestroy */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops and releases the current player so playback does not outlive the screen.
		mVoice.stop();
		mVoice.release();
		mActivity = null;
		mSp = null;
		mTable = null;
		voice_row = null;
		key_voice_number = null;
		bell = null;
		voice_play = null;
		rows = null;
		// Passes the screen's root view to Util.cleanupView after the field references are
		// cleared.
		Util.cleanupView(findViewById(R.id.VoiceSelect));
	}
}
