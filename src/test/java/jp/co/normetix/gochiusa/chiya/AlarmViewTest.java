/*
 * Follows a saved alarm from the alarm manager to the ringing screen. fire starts the service that
 * the scheduled PendingIntent names, checks that the service stopped itself and that AlarmView was
 * started next, and ring builds that screen from the intent. The tests then check the ringing
 * screen's picture, volume, vibration and order of voices. They also check how a snooze alarm is
 * queued, kept or cancelled by the answer to the dialog shown on Stop. Screens.playable has to run
 * before any screen plays audio, so that Robolectric's media player accepts the clips.
 */
package jp.co.normetix.gochiusa.chiya;

import static jp.co.normetix.gochiusa.chiya.AlarmConfTest.saveOn;
import static jp.co.normetix.gochiusa.chiya.AlarmConfTest.scheduled;
import static jp.co.normetix.gochiusa.chiya.Screens.answer;
import static jp.co.normetix.gochiusa.chiya.Screens.assertPlaying;
import static jp.co.normetix.gochiusa.chiya.Screens.image;
import static jp.co.normetix.gochiusa.chiya.Screens.playable;
import static jp.co.normetix.gochiusa.chiya.Screens.prefs;
import static jp.co.normetix.gochiusa.chiya.Screens.started;
import static jp.co.normetix.gochiusa.chiya.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlarmViewTest {

	/** Fires the alarm as Android does: starts the service that its operation names, with its intent. */
	static Intent fire(ScheduledAlarm alarm) throws Exception {
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		Class<? extends Service> service =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
		ServiceController<? extends Service> controller =
				Robolectric.buildService(service, intent).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		// The start is looked up on the application rather than on an activity, because the
		// receiver that opens the screen is not an activity.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlarmView.class.getName(), open.getComponent().getClassName());
		return open;
	}

	/** Saves an alarm on the given days, fires it and opens the screen that it starts. */
	static AlarmView ring(int... days) throws Exception {
		saveOn(days);
		// The alarm screen is built from the intent that firing produced, as Android would deliver
		// it.
		return Robolectric.buildActivity(AlarmView.class, fire(scheduled().get(0))).setup().get();
	}

	@Test
	public void savedAlarmOpensTheAlarmScreen() throws Exception {
		saveOn(2);
		fire(scheduled().get(0));
		// The flag is already set once the service and receiver have run, before any alarm screen
		// is built.
		assertTrue(prefs().getBoolean("KEY_VOICE_PLAY", false));
	}

	@Test
	public void onceAlarmPlaysTheVoicesInTurnAndSwitchesOff() throws Exception {
		playable();
		// For these settings the test expects voices 6, 7 and 8 to play in turn, at volume level
		// 4, with vibration on.
		prefs().edit().putInt("KEY_SAVE_VOICE_INDEX_1", 1).putInt("KEY_SAVE_VOICE_INDEX_2", 2)
				.putInt("KEY_SAVE_VOICE_INDEX_3", 3).putInt("KEY_SAVE_VOLUME", 4)
				.putBoolean("KEY_SAVE_VIBRATION_ONOFF", true).commit();
		// ring with no days saves a one-off alarm, and ringing switches that alarm off in the
		// preferences.
		AlarmView alarm = ring();

		String name = alarm.getResources()
				.getResourceEntryName(image(alarm.findViewById(R.id.ImageArea)));
		// The image must be one of alarm_image_01 to alarm_image_31; the pattern rejects 00 and
		// any number above 31.
		assertTrue(name, name.matches("alarm_image_(0[1-9]|[12][0-9]|3[01])"));
		AudioManager audio = (AudioManager) alarm.getSystemService(Context.AUDIO_SERVICE);
		// The volume is level 4 out of 10 of the music stream's maximum, using integer division.
		// Example: a maximum of 15 gives 15 * 4 / 10 = 6.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 4 / 10,
				audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertFalse(prefs().getBoolean("KEY_SAVE_ALARM_ONOFF", true));

		Vibrator vibrator = (Vibrator) alarm.getSystemService(Context.VIBRATOR_SERVICE);
		assertPlaying(alarm, 6);
		// playable reports every clip as 400 ms long, so 400 ms of looper time ends one voice and
		// starts the next.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertPlaying(alarm, 7);
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertPlaying(alarm, 8);
	}

	/** The alarms that fall due in 15 minutes. */
	static List<ScheduledAlarm> snoozes() {
		// Alarms due within 5 seconds of now plus 15 minutes count as snoozes. The margin absorbs
		// the time that passes between scheduling and this check.
		long at = System.currentTimeMillis() + Duration.ofMinutes(15).toMillis();
		return scheduled().stream().filter(a -> Math.abs(a.getTriggerAtMs() - at) < 5000)
				.collect(Collectors.toList());
	}

	static void stopAndAnswer(AlarmView alarm, int button) {
		// Stop must stop the voice and cancel the pending snooze before the dialog is answered.
		// The answer then decides whether the snooze is queued again.
		tap(alarm, R.id.ButtonStop);
		MediaPlayer player = ReflectionHelpers.getField(alarm, "mVoice");
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
		assertTrue(snoozes().isEmpty());
		answer(button);
	}

	@Test
	public void snoozeIsScheduledAndOfferedOnStop() throws Exception {
		playable();
		prefs().edit().putBoolean("KEY_SAVE_SNOOZE_ONOFF", true).putInt("KEY_SAVE_SNOOZE_TIME", 2).commit();
		// With snooze on, ringing queues one snooze alarm and sets KEY_FLAG_SNOOZE, while the
		// weekly Tuesday alarm stays switched on.
		AlarmView alarm = ring(2);
		assertEquals(1, snoozes().size());
		assertTrue(prefs().getBoolean("KEY_FLAG_SNOOZE", false));
		assertTrue(prefs().getBoolean("KEY_SAVE_ALARM_ONOFF", false));

		// A positive answer queues the snooze again. A second Stop then leaves for the settings
		// screen with SCENE_ID 0.
		stopAndAnswer(alarm, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, snoozes().size());
		assertTrue(prefs().getBoolean("KEY_FLAG_SNOOZE", false));
		tap(alarm, R.id.ButtonStop);
		assertEquals(0, started(alarm, AlarmConf.class).getIntExtra("SCENE_ID", -1));

		// The snooze alarm is fired the same way as the first alarm; a negative answer cancels it
		// and clears the flag.
		alarm = Robolectric.buildActivity(AlarmView.class, fire(snoozes().get(0))).setup().get();
		stopAndAnswer(alarm, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(snoozes().isEmpty());
		assertFalse(prefs().getBoolean("KEY_FLAG_SNOOZE", true));
	}
}
