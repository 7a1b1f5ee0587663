/*
 * Drives the alarm settings screen under Robolectric and checks what a save leaves in the shared
 * preferences and in the shadow alarm manager. saveOn seeds a saved time of 07:05 and weekday
 * flags, opens the screen, turns the alarm switch on and saves. scheduled reads the alarms queued,
 * and next works out the trigger time each test expects from the current clock. chooseDays passes
 * through the time sub-screen and back, so tests can check that edits made there are kept only by
 * a save and dropped by a confirmed Back.
 */
package jp.co.normetix.gochiusa.chiya;

import static jp.co.normetix.gochiusa.chiya.Screens.answer;
import static jp.co.normetix.gochiusa.chiya.Screens.follow;
import static jp.co.normetix.gochiusa.chiya.Screens.image;
import static jp.co.normetix.gochiusa.chiya.Screens.open;
import static jp.co.normetix.gochiusa.chiya.Screens.prefs;
import static jp.co.normetix.gochiusa.chiya.Screens.started;
import static jp.co.normetix.gochiusa.chiya.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlarmConfTest {

	/**
	 * Reads the alarms queued on the test application's shadow AlarmManager; tests check the list
	 * size and each alarm's trigger time, type and operation.
	 */
	static List<ScheduledAlarm> scheduled() {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE);
		return shadowOf(alarms).getScheduledAlarms();
	}

	/** The next time the clock shows hh:mm, on the given weekday (0 = Sunday) unless it is -1. */
	static long next(int day, int hh, int mm) {
		ZonedDateTime now = ZonedDateTime.now();
		// Seconds and nanoseconds are zeroed, so the result is the exact minute that the alarm is
		// set to.
		ZonedDateTime t = now.withHour(hh).withMinute(mm).withSecond(0).withNano(0);
		// Starts from today at hh:mm and steps one day at a time until the time is not past and,
		// when day is 0 to 6, the weekday matches. getValue gives Monday 1 to Sunday 7, so % 7
		// turns Sunday into 0. Example: on a Wednesday at 08:00, next(1, 7, 5) skips Wednesday
		// because 07:05 has passed, then Thursday to Sunday, and stops on Monday at 07:05.
		while (t.isBefore(now) || (day >= 0 && t.getDayOfWeek().getValue() % 7 != day)) {
			t = t.plusDays(1);
		}
		return t.toInstant().toEpochMilli();
	}

	/** Switches the alarm on at 07:05 on the given days in a fresh settings screen and saves. */
	static void saveOn(int... days) {
		// The time and days are written before the screen opens, so the screen loads them. Day
		// keys use two digits, so day 3 is KEY_SAVE_DAY_03.
		SharedPreferences.Editor saved = prefs().edit()
				.putInt("KEY_SAVE_ALARM_TIME_HH", 7).putInt("KEY_SAVE_ALARM_TIME_MM", 5);
		for (int day : days) {
			saved.putBoolean(String.format("KEY_SAVE_DAY_%02d", day), true);
		}
		saved.commit();
		AlarmConf conf = open(AlarmConf.class, "ALARM_ID", 1, "SCENE_ID", 0);
		// KEY_SAVE_ALARM_ONOFF is unset at this point, and one tap on the switch is expected to
		// turn the alarm on before the save.
		tap(conf, R.id.ButtonAlarmOnOff);
		tap(conf, R.id.ButtonSave);
		// A save ends by starting the top screen, and started fails the test if any other screen
		// was started instead.
		started(conf, TopView.class);
	}

	@Test
	public void saveOnSchedulesOneAlarmPerWeekday() {
		// Weekdays are counted with 0 = Sunday, as next expects. Example: on a Tuesday (2),
		// tomorrow is 3 and yesterday is (2 + 6) % 7 = 1, whose next 07:05 is six days away.
		int today = ZonedDateTime.now().getDayOfWeek().getValue() % 7;
		int tomorrow = (today + 1) % 7, yesterday = (today + 6) % 7;
		saveOn(tomorrow, yesterday);

		// The trigger times go into a set so the check does not depend on the order the alarms
		// were queued. The size check after the loop then rules out a third alarm that repeats one
		// of the two times.
		Set<Long> times = new HashSet<>();
		for (ScheduledAlarm alarm : scheduled()) {
			times.add(alarm.getTriggerAtMs());
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
			// Each alarm must wake the device at a wall-clock time and start MyAlarmService
			// through a service PendingIntent.
			assertTrue(shadowOf(alarm.operation).isService());
			assertEquals(MyAlarmService.class.getName(),
					shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		}
		assertEquals(Set.of(next(tomorrow, 7, 5), next(yesterday, 7, 5)), times);
		assertEquals(2, scheduled().size());
		assertTrue(prefs().getBoolean("KEY_SAVE_ALARM_ONOFF", false));
	}

	@Test
	public void saveOnWithoutWeekdaySchedulesTheNextTime() {
		// With no weekday flags a single alarm is queued for the next 07:05: today if that time is
		// still ahead, otherwise tomorrow.
		saveOn();
		assertEquals(1, scheduled().size());
		assertEquals(next(-1, 7, 5), scheduled().get(0).getTriggerAtMs());
	}

	@Test
	public void saveOffCancelsTheAlarms() {
		// Monday and Wednesday are saved on first, so the save that follows has two alarms to
		// cancel.
		saveOn(1, 3);
		AlarmConf conf = open(AlarmConf.class, "ALARM_ID", 1, "SCENE_ID", 0);
		// The test relies on a tap of Button01 switching the saved alarm off, so the save clears
		// every alarm and stores the switch as off.
		tap(conf, R.id.Button01);
		tap(conf, R.id.ButtonSave);
		assertTrue(scheduled().isEmpty());
		assertFalse(prefs().getBoolean("KEY_SAVE_ALARM_ONOFF", true));
	}

	@Test
	public void backAsksToConfirmOnlyAfterAnEdit() {
		AlarmConf conf = open(AlarmConf.class, "ALARM_ID", 1, "SCENE_ID", 0);
		// A screen that is left unchanged goes straight back to the top screen and shows no
		// dialog.
		tap(conf, R.id.ButtonBack);
		started(conf, TopView.class);
		assertNull(ShadowAlertDialog.getLatestDialog());

		// After any change, Back starts nothing until the dialog's positive button is pressed; the
		// screen then opens the top screen and finishes.
		tap(conf, R.id.ButtonSnoozeOnOff);
		tap(conf, R.id.ButtonBack);
		assertNull(shadowOf(conf).getNextStartedActivity());
		answer(DialogInterface.BUTTON_POSITIVE);
		started(conf, TopView.class);
		assertTrue(conf.isFinishing());
	}

	/**
	 * Opens the time sub-screen through Button02 and toggles each listed day button there, index 0
	 * to 6 as in the day keys. It then saves and returns the settings screen that the save starts.
	 * With no days given it still passes through the sub-screen, which the tests treat as an edit.
	 */
	static AlarmConf chooseDays(AlarmConf conf, int... days) {
		tap(conf, R.id.Button02);
		AlarmTime time = follow(conf, AlarmTime.class);
		int[] buttons = {R.id.ButtonDay00, R.id.ButtonDay01, R.id.ButtonDay02, R.id.ButtonDay03,
				R.id.ButtonDay04, R.id.ButtonDay05, R.id.ButtonDay06};
		for (int day : days) {
			tap(time, buttons[day]);
		}
		tap(time, R.id.ButtonSave);
		return follow(time, AlarmConf.class);
	}

	@Test
	public void discardedDayEditDoesNotReachTheNextSave() {
		// Monday and Wednesday are set through the sub-screen and saved.
		AlarmConf conf = chooseDays(open(AlarmConf.class, "ALARM_ID", 1, "SCENE_ID", 0), 1, 3);
		tap(conf, R.id.ButtonSave);
		started(conf, TopView.class);

		// Mon and Wed off, Fri on, then Back leaves it unsaved.
		conf = chooseDays(open(AlarmConf.class, "ALARM_ID", 1, "SCENE_ID", 0), 1, 3, 5);
		tap(conf, R.id.ButtonBack);
		answer(DialogInterface.BUTTON_POSITIVE);
		started(conf, TopView.class);

		// A fresh entry that only taps Button06 and saves must keep the days from the last save,
		// not from the discarded edit: exactly days 1 and 3 stay set, and snooze ends up on.
		conf = open(AlarmConf.class, "ALARM_ID", 1, "SCENE_ID", 0);
		tap(conf, R.id.Button06);
		tap(conf, R.id.ButtonSave);
		for (int day = 0; day < 7; day++) {
			assertEquals("day " + day, day == 1 || day == 3,
					prefs().getBoolean(String.format("KEY_SAVE_DAY_%02d", day), false));
		}
		assertTrue(prefs().getBoolean("KEY_SAVE_SNOOZE_ONOFF", false));
	}

	@Test
	public void subScreenEditAsksOnBackAndDiscardedSwitchStaysOff() {
		// A saved sub-screen edit leaves no question for the next entry.
		AlarmConf conf = chooseDays(open(AlarmConf.class, "ALARM_ID", 1, "SCENE_ID", 0));
		tap(conf, R.id.ButtonSave);
		started(conf, TopView.class);
		// Entering the sub-screen and leaving it by its own Back counts as no edit, so Back from
		// settings goes straight to the top screen without a dialog.
		conf = open(AlarmConf.class, "ALARM_ID", 1, "SCENE_ID", 0);
		tap(conf, R.id.Button02);
		AlarmTime time = follow(conf, AlarmTime.class);
		tap(time, R.id.ButtonBack);
		conf = follow(time, AlarmConf.class);
		tap(conf, R.id.ButtonBack);
		started(conf, TopView.class);

		// The alarm switched on and discarded stays off after a sub-screen edit.
		conf = open(AlarmConf.class, "ALARM_ID", 1, "SCENE_ID", 0);
		tap(conf, R.id.ButtonAlarmOnOff);
		tap(conf, R.id.ButtonBack);
		answer(DialogInterface.BUTTON_POSITIVE);
		started(conf, TopView.class);
		conf = chooseDays(open(AlarmConf.class, "ALARM_ID", 1, "SCENE_ID", 0));
		// The switch state is read from the drawable resource it shows after returning from the
		// sub-screen; button_off_off means it is off.
		assertEquals(R.drawable.button_off_off, image(conf.findViewById(R.id.ButtonAlarmOnOff)));

		// Back after that edit asks, and starts nothing until Yes.
		tap(conf, R.id.ButtonBack);
		assertNull(shadowOf(conf).getNextStartedActivity());
		answer(DialogInterface.BUTTON_POSITIVE);
		started(conf, TopView.class);
	}
}
