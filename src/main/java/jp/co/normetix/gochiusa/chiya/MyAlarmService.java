package jp.co.normetix.gochiusa.chiya;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the alarm that AlarmConf and AlarmView schedule; hands the alarm on to
 * AlarmReceiver, which opens the alarm screen, and stops.
 */
public class MyAlarmService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The broadcast names AlarmReceiver directly and passes none of this intent's extras on.
		sendBroadcast(new Intent(this, AlarmReceiver.class));
		// Stopping by startId leaves the service running if a newer start has arrived in the
		// meantime.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
