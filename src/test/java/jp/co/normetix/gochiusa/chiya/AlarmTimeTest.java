/*
 * Checks the alarm time sub-screen. It loads the time and day flags from the KEY_EDIT preference
 * keys. Its save writes them back under the same keys, while Back writes nothing. Both buttons
 * return to the settings screen with SCENE_ID 1.
 */
package jp.co.normetix.gochiusa.chiya;

import static jp.co.normetix.gochiusa.chiya.Screens.image;
import static jp.co.normetix.gochiusa.chiya.Screens.open;
import static jp.co.normetix.gochiusa.chiya.Screens.prefs;
import static jp.co.normetix.gochiusa.chiya.Screens.started;
import static jp.co.normetix.gochiusa.chiya.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmTimeTest {

	@Test
	public void saveStoresTheTimeAndDaysFromTheEditTime() {
		// The screen's starting state comes from the KEY_EDIT keys seeded here: 06:45, with
		// Wednesday (day 3) on and every other day off.
		prefs().edit().putInt("KEY_EDIT_ALARM_TIME_HH", 6).putInt("KEY_EDIT_ALARM_TIME_MM", 45)
				.putBoolean("KEY_EDIT_DAY_03", true).commit();
		AlarmTime time = open(AlarmTime.class, "ALARM_ID", 1);
		TimePicker picker = time.findViewById(R.id.time_picker);
		assertEquals(6, (int) picker.getCurrentHour());
		assertEquals(45, (int) picker.getCurrentMinute());
		assertEquals(R.drawable.button_day_03_on, image(time.findViewById(R.id.ButtonDay03)));
		assertEquals(R.drawable.button_day_00_off, image(time.findViewById(R.id.ButtonDay00)));

		// The hour moves to 21 and the minute stays at 45. Sunday is toggled on and Wednesday off,
		// so the save must store exactly that state.
		picker.setCurrentHour(21);
		tap(time, R.id.ButtonDay00);
		tap(time, R.id.ButtonDay03);
		assertEquals(R.drawable.button_day_00_on, image(time.findViewById(R.id.ButtonDay00)));
		tap(time, R.id.ButtonSave);

		assertEquals(1, started(time, AlarmConf.class).getIntExtra("SCENE_ID", -1));
		assertEquals(21, prefs().getInt("KEY_EDIT_ALARM_TIME_HH", -1));
		assertEquals(45, prefs().getInt("KEY_EDIT_ALARM_TIME_MM", -1));
		assertTrue(prefs().getBoolean("KEY_EDIT_DAY_00", false));
		assertFalse(prefs().getBoolean("KEY_EDIT_DAY_03", true));
	}

	@Test
	public void backStoresNothing() {
		AlarmTime time = open(AlarmTime.class, "ALARM_ID", 1);
		tap(time, R.id.ButtonDay02);
		tap(time, R.id.ButtonBack);
		assertEquals(1, started(time, AlarmConf.class).getIntExtra("SCENE_ID", -1));
		// contains is used instead of getBoolean, because a default value could hide an unwanted
		// write of false.
		assertFalse(prefs().contains("KEY_EDIT_DAY_02"));
		assertFalse(prefs().contains("KEY_EDIT_ALARM_TIME_HH"));
	}
}
