/*
 * Static helpers for an Android game: build storage paths, read text and voice files from an asset
 * folder named in string resources, keep clear records in the SQLite table clear_table4, check
 * stage flags in the default SharedPreferences, and show dialogs, toasts and view cleanup. The
 * database helpers take a database the caller has opened and do nothing when it is null.
 * insertData and both update methods first count matching rows through selectLevel, so insertData
 * adds a row only when none exists and the updates run only on a single match. Stage numbers in
 * file names and preference keys are zero-padded to two digits with "%1$02d", for example 4
 * becomes "04".
 */
package jp.co.normetix.gochiusa.chiya;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Util {

	private final String	TAG			= "Util";
	/**
	 * Evaluated once when the class loads, and getResourceSDPath reads it on each call; it is not
	 * final, so a reassignment changes every later SD path.
	 */
	public static String	SD_PATH		= Environment.getExternalStorageDirectory()
												.getPath();

	/**
	 * A read-only mount reports a different state, so this returns true only for a writable
	 * mounted card.
	 */
	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Both branches end with a separator, so callers can append a file name directly; for package
	 * "a.b" without a card the result is "/data/data/a.b/".
	 */
	public static String getResourcePath(Context context) {
		String path = "";
		if (isSdCardMounted()) {
			path = getResourceSDPath(context);
		} else {
			path = getResourceLocalPath(context);
		}
		return path;
	}

	public static String getResourceSDPath(Context context) {
		return SD_PATH + File.separator + context.getPackageName()
				+ File.separator;
	}

	public static String getResourceLocalPath(Context context) {
		return File.separator + "data" + File.separator + "data" + File.separator
				+ context.getPackageName() + File.separator;
	}

	/**
	 * The file is looked up inside the asset folder named by R.string.asset_dir_name and decoded
	 * as UTF-8. readLine drops line terminators and none are added back, so "a\nb" comes back as
	 * "ab". Returns null when the asset cannot be opened or read; the stack trace is printed
	 * instead of thrown.
	 */
	public static final String readFileAsset(Context context, String file) {
		String folder = context.getString(R.string.asset_dir_name);
		String ret = null;
		AssetManager asset = context.getResources().getAssets();
		file = folder + File.separator + file;
		try {
			InputStream in = asset.open(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in,
					"UTF-8"));
			String line;
			StringBuffer strBuffer = new StringBuffer();

			while ((line = reader.readLine()) != null) {
				strBuffer.append(line);
			}
			reader.close();
			ret = strBuffer.toString();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The name is built by putting the two-digit number into the voice_file_name pattern, so num 3
	 * supplies "03". The asset is opened as a file descriptor, which works only for assets stored
	 * uncompressed. On any exception the trace is printed and the player is still returned without
	 * being prepared, so callers always get a non-null player that may not play. The caller owns
	 * the player and must release it.
	 */
	public static final MediaPlayer getStageVoice(Context context, int num) {

		MediaPlayer voice = new MediaPlayer();
		// The resource holds a format pattern for the two-digit voice number
		String name = (String) context.getText(R.string.voice_file_name);
		String source = String.format(name,
				String.format("%1$02d", num));
		String folder = context.getString(R.string.asset_dir_name);
		String file = folder + File.separator + source;
		try {
			final AssetFileDescriptor assetFileDescriptor = context.getAssets()
					.openFd(file);
			// Offset and length limit playback to this asset's bytes within the package file.
			// MediaPlayer keeps its own reference once setDataSource returns, so closing the
			// descriptor next leaves the data source in place.
			voice.setDataSource(assetFileDescriptor.getFileDescriptor(),
					assetFileDescriptor.getStartOffset(),
					assetFileDescriptor.getLength());
			assetFileDescriptor.close();
			// prepare blocks until the player is ready, so it is done on the calling thread.
			voice.prepare();
			voice.setLooping(false);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return voice;
	}

	/**
	 * stage is zero-based and is formatted as stage + 1, so stage 0 fills both the directory and
	 * file patterns with "01". The result is whatever readFileAsset returns, including null when
	 * the asset cannot be read.
	 */
	public static final String getStageWordKanji(Context context,
			int stage) {
		String file;
		String name = (String) context.getText(R.string.kanji_file_name);
		String name2 = (String) context.getText(R.string.directory_name);
		file = String.format(name2, String.format("%1$02d", (stage + 1)))
		+ String.format(name,
				String.format("%1$02d", (stage + 1)));
		Log.d("Util", "file = " + file);
		file = "voice_select.txt";
		Log.d("Util", "file = " + file);
		return readFileAsset(context, file);
	}

	/*
	 * Returns the number of clear records for the given stage and level.
	 */
	public static final int selectLevel(Context context, SQLiteDatabase db,
			int stage, int level) {

		// The count comes from Cursor.getCount over every column of the matching rows. Stage and
		// level are bound as strings, and it returns 0 when db is null.
		int num = 0;

		if (db != null) {

			Cursor c = db.query("clear_table4", new String[] { "*" },
					"stage = ? AND level = ?",
					new String[] { Integer.toString(stage),
							Integer.toString(level) }, null, null, null);

			num = c.getCount();
			c.close();
		}
		return num;
	}

	/*
	 * Returns the stored rank for the given stage and level, or 0 if none.
	 */
	public static final int selectRank(Context context, SQLiteDatabase db,
			int stage, int level) {

		int rank = 0;

		if (db != null) {

			Cursor c = db.query("clear_table4", new String[] { "*" },
					"stage = ? AND level = ?",
					new String[] { Integer.toString(stage),
							Integer.toString(level) }, null, null, null);

			// When several rows match, the loop ends holding the rank of the last row the cursor
			// returns.
			while (c.moveToNext()) {
				rank = c.getInt(c.getColumnIndex("rank"));
			}
			c.close();
		}
		return rank;
	}

	/*
	 * Returns the stored clear time for the given stage and level, or " " if none.
	 */
	public static final String selectTime(Context context, SQLiteDatabase db,
			int stage, int level) {

		String time = " ";

		if (db != null) {

			Cursor c = db.query("clear_table4", new String[] { "*" },
					"stage = ? AND level = ?",
					new String[] { Integer.toString(stage),
							Integer.toString(level) }, null, null, null);

			// As in selectRank, the last matching row wins when there are duplicates.
			while (c.moveToNext()) {
				time = c.getString(c.getColumnIndex("time"));
			}
			c.close();
		}
		return time;
	}

	/*
	 * Inserts a clear record only when none exists yet for the stage and level.
	 */
	public static final void insertData(Context context, SQLiteDatabase db,
			int stage, int level, String time, int rank) {

		// The selectLevel count is the existence check. When a row is already present the call
		// does nothing, so changes to an existing record go through updateRank or updateTime.
		if (db != null && selectLevel(context, db, stage, level) == 0) {

			SQLiteStatement stmt = db
					.compileStatement("insert into clear_table4(stage,level,time,rank) values (?, ?, ?, ?);");

			Log.d("TAG", "insert sql:" + stmt);
			// The bind indexes follow the column order in the statement: 1 stage, 2 level, 3 time,
			// 4 rank.
			stmt.bindLong(1, stage);
			stmt.bindLong(2, level);
			stmt.bindString(3, time);
			stmt.bindLong(4, rank);

			// executeInsert returns the new row id, or -1 if the insert did not happen.
			long id = stmt.executeInsert();

			Log.d("TAG", "insert DB:" + id);

		}
	}

	/*
	 * Updates the rank only when exactly one record exists for the stage and level.
	 */
	public static final void updateRank(Context context, SQLiteDatabase db,
			int stage, int level, int rank) {

		if (db != null) {

			// With zero matching rows, or several, nothing is written and only the debug line
			// below runs.
			if (selectLevel(context, db, stage, level) == 1) {

				ContentValues values = new ContentValues();
				values.put("rank", rank);
				db.update("clear_table4", values, "stage=? AND level=?",
						new String[] { Integer.toString(stage),
								Integer.toString(level) });
			} else {

				Log.d("TAG", "clearDATA??????");
			}

		}
	}

	/*
	 * Updates the time only when exactly one record exists for the stage and level.
	 */
	public static final void updateTime(Context context, SQLiteDatabase db,
			int stage, int level, String time) {

		if (db != null) {

			// The single-row check is the same as in updateRank. A missing or duplicated record
			// leaves time unchanged.
			if (selectLevel(context, db, stage, level) == 1) {

				ContentValues values = new ContentValues();
				values.put("time", time);
				db.update("clear_table4", values, "stage=? AND level=?",
						new String[] { Integer.toString(stage),
								Integer.toString(level) });
			} else {

				Log.d("TAG", "clearDATA??????");
			}
		}
	}

	/**
	 * stage is zero-based. Stage 0 gives i = 1 and returns true without reading preferences. Stage
	 * 3 gives i = 4 and reads KEY_PLAY_STAGE_04, then KEY_BUY_STAGE_04 only if the first is false;
	 * both default to false when unset. Any negative stage also passes the first test.
	 */
	public static final boolean isStageExists2(Context context, int stage) {
		SharedPreferences mSp = PreferenceManager
				.getDefaultSharedPreferences(context);
		final int i = stage + 1;
		// The first stage is always available
		return 1 >= i
				|| mSp.getBoolean(
						"KEY_PLAY_STAGE_"
								+ String.format("%1$02d",i), false)
				|| mSp.getBoolean(
						"KEY_BUY_STAGE_"
								+ String.format("%1$02d",
										i), false);
	}

	/**
	 * Collects the names of accounts of type "com.google" and returns the first one, or null when
	 * there are none. The order is whatever AccountManager returns.
	 */
	public static final String getAccount(Context context) {

		ArrayList<String> accountsInfo = new ArrayList<String>();
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager
				.getAccountsByType("com.google");
		for (Account account : accounts) {
			accountsInfo.add(account.name);
		}
		String s;
		if (accountsInfo.size() == 0) {
			s = null;
		} else {
			s = accountsInfo.get(0);
		}
		return s;
	}

	/**
	 * The title is set only when non-null. The single "OK" button just dismisses the dialog, and
	 * setCancelable(true) lets the back key close it as well. show needs a context that can host a
	 * window, such as an Activity; any exception from building or showing is printed and
	 * swallowed.
	 */
	public static final void showDialog(Context context, String title,
			String msg) {
		try {
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					context);
			if (title != null) {
				alertDialogBuilder.setTitle(title);
			}
			alertDialogBuilder
					.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialogBuilder.setMessage(msg);
			alertDialogBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
			alertDialogBuilder.setCancelable(true);
			final AlertDialog alertDialog = alertDialogBuilder
					.create();
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same dialog as showDialog, except the positive button's label comes from the button
	 * argument.
	 */
	public static final void showDialog2(Context context, String title,
			String msg, String button) {
		try {
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					context);
			if (title != null) {
				alertDialogBuilder.setTitle(title);
			}
			alertDialogBuilder
					.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialogBuilder.setMessage(msg);
			alertDialogBuilder.setPositiveButton(button,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
			alertDialogBuilder.setCancelable(true);
			final AlertDialog alertDialog = alertDialogBuilder
					.create();
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Descends depth-first through every ViewGroup and gives each child its own copy of sbTabs, so
	 * siblings do not see each other's changes. Any non-group view ends that branch of the
	 * recursion.
	 */
	public static final void showChild(View v, StringBuilder sbTabs) {
		if (v instanceof ViewGroup) {
			ViewGroup layout = (ViewGroup) v;
			for (int i = 0; i < layout.getChildCount(); i++) {
				showChild(layout.getChildAt(i),
						new StringBuilder(sbTabs));
			}
		} else {
			return;
		}
	}

	/**
	 * Rank 1 maps to "A", 2 to "B" and 3 to "C". Any other value becomes a single space, including
	 * the 0 that selectRank returns when no row exists.
	 */
	public static String rankCast(int mRank) {
		String rankText;
		Log.d("TAG", "@mRank = " + mRank);
		switch (mRank) {
		case 1:
			rankText = "A";
			break;
		case 2:
			rankText = "B";
			break;
		case 3:
			rankText = "C";
			break;
		default:
			rankText = " ";
			break;
		}
		Log.d("TAG", "@rankText = " + rankText);
		return rankText;
	}

	/**
	 * Maps stage numbers 1 through 12 to fixed display strings, so numbering here starts at 1,
	 * unlike the zero-based parameter of isStageExists2. Any other value, including 0, gives an
	 * empty string.
	 */
	public static String stageCast(int mStage) {
		String stageText;
		switch (mStage) {
		case 1:
			stageText = "??????????????????";
			break;
		case 2:
			stageText = "????????????????????????";
			break;
		case 3:
			stageText = "??????????????????";
			break;
		case 4:
			stageText = "??????????????????????????????";
			break;
		case 5:
			stageText = "???????????????????????????";
			break;
		case 6:
			stageText = "??????????????????????????????";
			break;
		case 7:
			stageText = "??????????????????????????????";
			break;
		case 8:
			stageText = "??????????????????????????????";
			break;
		case 9:
			stageText = "???????????????????????????";
			break;
		case 10:
			stageText = "????????????";
			break;
		case 11:
			stageText = "????????????";
			break;
		case 12:
			stageText = "???????????????????????????";
			break;
		default:
			stageText = "";
			break;
		}
		return stageText;
	}

	/**
	 * Only reads and logs preferences. It writes the play, buy and anime flags for fixed stage
	 * numbers, each defaulting to false when unset, using the same key format as isStageExists2.
	 */
	public static final void keyLog(Context context) {
		Log.d("keyLog", "Context:" + context);
		SharedPreferences mSp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Log.d("TAG", "KEY_PLAY_STAGE_" + "02 = "
				+ mSp.getBoolean("KEY_PLAY_STAGE_"
						+ String.format("%1$02d", 2), false));
		Log.d("TAG", "KEY_PLAY_STAGE_" + "03 = "
				+ mSp.getBoolean("KEY_PLAY_STAGE_"
						+ String.format("%1$02d", 3), false));
		Log.d("TAG", "KEY_PLAY_STAGE_" + "04 = "
				+ mSp.getBoolean("KEY_PLAY_STAGE_"
						+ String.format("%1$02d", 4), false));
		Log.d("TAG", "KEY_PLAY_STAGE_" + "05 = "
				+ mSp.getBoolean("KEY_PLAY_STAGE_"
						+ String.format("%1$02d", 5), false));
		Log.d("TAG", "KEY_PLAY_STAGE_" + "06 = "
				+ mSp.getBoolean("KEY_PLAY_STAGE_"
						+ String.format("%1$02d", 6), false));
		Log.d("TAG", "KEY_PLAY_STAGE_" + "07 = "
				+ mSp.getBoolean("KEY_PLAY_STAGE_"
						+ String.format("%1$02d", 7), false));
		Log.d("TAG", "KEY_PLAY_STAGE_" + "08 = "
				+ mSp.getBoolean("KEY_PLAY_STAGE_"
						+ String.format("%1$02d", 8), false));
		Log.d("TAG", "KEY_PLAY_STAGE_" + "09 = "
				+ mSp.getBoolean("KEY_PLAY_STAGE_"
						+ String.format("%1$02d", 9), false));
		Log.d("TAG", "KEY_PLAY_STAGE_" + "10 = "
				+ mSp.getBoolean("KEY_PLAY_STAGE_"
						+ String.format("%1$02d", 10), false));
		Log.d("TAG", "KEY_PLAY_STAGE_" + "11 = "
				+ mSp.getBoolean("KEY_PLAY_STAGE_"
						+ String.format("%1$02d", 11), false));
		Log.d("TAG", "KEY_PLAY_STAGE_" + "12 = "
				+ mSp.getBoolean("KEY_PLAY_STAGE_"
						+ String.format("%1$02d", 12), false));
		Log.d("TAG", "KEY_BUY_STAGE_" + "05 = "
				+ mSp.getBoolean("KEY_BUY_STAGE_"
						+ String.format("%1$02d", 5), false));
		Log.d("TAG", "KEY_BUY_STAGE_" + "06 = "
				+ mSp.getBoolean("KEY_BUY_STAGE_"
						+ String.format("%1$02d", 6), false));
		Log.d("TAG", "KEY_BUY_STAGE_" + "08 = "
				+ mSp.getBoolean("KEY_BUY_STAGE_"
						+ String.format("%1$02d", 8), false));
		Log.d("TAG", "KEY_BUY_STAGE_" + "09 = "
				+ mSp.getBoolean("KEY_BUY_STAGE_"
						+ String.format("%1$02d", 9), false));
		Log.d("TAG", "KEY_BUY_STAGE_" + "10 = "
				+ mSp.getBoolean("KEY_BUY_STAGE_"
						+ String.format("%1$02d", 10), false));
		Log.d("TAG", "KEY_BUY_STAGE_" + "11 = "
				+ mSp.getBoolean("KEY_BUY_STAGE_"
						+ String.format("%1$02d", 11), false));
		Log.d("TAG", "KEY_BUY_STAGE_" + "12 = "
				+ mSp.getBoolean("KEY_BUY_STAGE_"
						+ String.format("%1$02d", 12), false));
		Log.d("TAG", "KEY_ANIME_STAGE_" + "02 = "
				+ mSp.getBoolean("KEY_ANIME_STAGE_"
						+ String.format("%1$02d", 2), false));
		Log.d("TAG", "KEY_ANIME_STAGE_" + "03 = "
				+ mSp.getBoolean("KEY_ANIME_STAGE_"
						+ String.format("%1$02d", 3), false));
		Log.d("TAG", "KEY_ANIME_STAGE_" + "04 = "
				+ mSp.getBoolean("KEY_ANIME_STAGE_"
						+ String.format("%1$02d", 4), false));
		Log.d("TAG", "KEY_ANIME_STAGE_" + "05 = "
				+ mSp.getBoolean("KEY_ANIME_STAGE_"
						+ String.format("%1$02d", 5), false));
		Log.d("TAG", "KEY_ANIME_STAGE_" + "06 = "
				+ mSp.getBoolean("KEY_ANIME_STAGE_"
						+ String.format("%1$02d", 6), false));
		Log.d("TAG", "KEY_ANIME_STAGE_" + "08 = "
				+ mSp.getBoolean("KEY_ANIME_STAGE_"
						+ String.format("%1$02d", 8), false));
		Log.d("TAG", "KEY_ANIME_STAGE_" + "09 = "
				+ mSp.getBoolean("KEY_ANIME_STAGE_"
						+ String.format("%1$02d", 9), false));

	}

	/**
	 * Returns true only when there is an active network and it reports connected. No active
	 * network and a network that is not connected both show the same error toast and return false.
	 * Because makeText needs a Looper, this should be called from the main thread.
	 */
	public static boolean networkStatus(Context context) {
		Log.i("Util.java", "networkStatus");
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();

		if (nInfo == null) {
			Toast.makeText(context,
					R.string.toast_network_error,
					Toast.LENGTH_SHORT).show();
		} else if (nInfo.isConnected() == true) {

			// The type name only selects a log line, so any connected type returns true.
			if (nInfo.getTypeName().equals("WIFI")) {
				Log.i("Util.java", "WIFI?????? OK!");
			} else if (nInfo.getTypeName().equals("MOBILE")) {
				Log.i("Util.java", "mobile?????? OK!");
			}
			result = true;

		} else {
			Toast.makeText(context,
					R.string.toast_network_error,
					Toast.LENGTH_SHORT).show();

		}

		return result;

	}

	/**
	 * ImageButton is tested before ImageView because it is a subclass; the other order would send
	 * buttons into the ImageView branch. SeekBar loses both its progress drawable and its thumb.
	 * Any exception is printed and ends the rest of the walk at that level.
	 */
	public static final void cleanupView(View view) {

		try {
			if (view instanceof ImageButton) {
				ImageButton ib = (ImageButton) view;
				ib.setImageDrawable(null);
			} else if (view instanceof ImageView) {
				ImageView iv = (ImageView) view;
				iv.setImageDrawable(null);
				Log.d("cleanupView ImageView ", "" + iv.getId());
			} else if (view instanceof SeekBar) {
				SeekBar sb = (SeekBar) view;
				sb.setProgressDrawable(null);
				sb.setThumb(null);
			}

			// Runs for every view, groups included, before the recursion into children.
			view.setBackgroundDrawable(null);

			if (view instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) view;
				int size = vg.getChildCount();
				for (int i = 0; i < size; i++) {
					cleanupView(vg.getChildAt(i));
					// The id is logged after that child's own subtree has been cleaned.
					Log.d("cleanupView", "" + vg.getChildAt(i).getId());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
