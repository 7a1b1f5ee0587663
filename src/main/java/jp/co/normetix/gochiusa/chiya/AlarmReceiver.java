/*
 * On an alarm broadcast, opens AlarmView in a new task and sets KEY_VOICE_PLAY to true in the
 * default SharedPreferences.
 */
package jp.co.normetix.gochiusa.chiya;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AlarmReceiver extends BroadcastReceiver {

	private SharedPreferences mSp;

	@Override
	public void onReceive(Context context, Intent intent) {
		// アラーム時の処理を実行する。
		Intent notification = new Intent(context, AlarmView.class);
		// Required because a receiver's context is not an activity.
		notification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(notification);

		mSp = PreferenceManager.getDefaultSharedPreferences(context);
		mSp.edit().putBoolean("KEY_VOICE_PLAY", true).commit();

		// Receiverでは画面が生成されないため、onDestroy()は必要ない。
	}

}
