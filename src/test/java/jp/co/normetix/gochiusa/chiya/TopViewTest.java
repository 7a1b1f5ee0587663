/*
 * Checks the top screen: how it shows the saved alarm time and weekdays, its prompt when no alarm
 * is set, its snooze label, and the animated character that speaks when tapped.
 */
package jp.co.normetix.gochiusa.chiya;

import static jp.co.normetix.gochiusa.chiya.Screens.assertPlaying;
import static jp.co.normetix.gochiusa.chiya.Screens.image;
import static jp.co.normetix.gochiusa.chiya.Screens.playable;
import static jp.co.normetix.gochiusa.chiya.Screens.prefs;
import static jp.co.normetix.gochiusa.chiya.Screens.tap;
import static jp.co.normetix.gochiusa.chiya.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TopViewTest {

	/** The top screen as the user sees it: created, shown and focused. */
	static TopView top() {
		return Robolectric.buildActivity(TopView.class).setup().windowFocusChanged(true).get();
	}

	/**
	 * Adds the given day flags to those already saved, since earlier calls are not cleared. It
	 * then reads the weekday text from a newly built top screen.
	 */
	static String daysShown(String... days) {
		for (String day : days) {
			prefs().edit().putBoolean("KEY_SAVE_DAY_" + day, true).commit();
		}
		return text(top().findViewById(R.id.TextAlarmDay));
	}

	@Test
	public void savedAlarmIsShownWithItsDays() {
		prefs().edit().putBoolean("KEY_SAVE_ALARM_ONOFF", true).putInt("KEY_SAVE_ALARM_TIME_HH", 7)
				.putInt("KEY_SAVE_ALARM_TIME_MM", 5).commit();
		TopView top = top();
		assertEquals(R.drawable.bell, image(top.findViewById(R.id.Bell)));
		assertEquals("07 : 05", text(top.findViewById(R.id.TextAlarmTime)));
		assertEquals(View.GONE, top.findViewById(R.id.TextMessage).getVisibility());
		assertEquals("Once", text(top.findViewById(R.id.TextAlarmDay)));

		// Days are listed in order, each followed by a space. When all seven are set the text
		// becomes Every day, and with none set it is Once.
		assertEquals("Mon Fri ", daysShown("01", "05"));
		assertEquals("Mon Wed Fri ", daysShown("03"));
		assertEquals("Every day", daysShown("00", "02", "04", "06"));
	}

	@Test
	public void noAlarmAsksForOneAndSnoozeIsShown() {
		// With no saved alarm, the message view shows the prompt text.
		assertEquals("アラームを\n設定してください...", text(top().findViewById(R.id.TextMessage)));

		// With both the snooze flag and the snooze setting on, the snooze label is shown.
		prefs().edit().putBoolean("KEY_FLAG_SNOOZE", true).putBoolean("KEY_SAVE_SNOOZE_ONOFF", true).commit();
		assertEquals("スヌーズ中", text(top().findViewById(R.id.TextSnooze)));
	}

	@Test
	public void characterBlinksAndSpeaksWhenTapped() throws Exception {
		playable();
		TopView top = top();
		// The character number comes from the field random. Frame 0 of the blink animation must be
		// chara_0 followed by that number, and a tap plays the voice with the same number.
		int chara = ReflectionHelpers.getField(top, "random");
		AnimationDrawable blink = (AnimationDrawable) ((ImageView) top.findViewById(R.id.Chara)).getDrawable();
		assertTrue(blink.isRunning());
		assertEquals(top.getResources().getIdentifier("chara_0" + chara, "drawable", top.getPackageName()),
				shadowOf(blink.getFrame(0)).getCreatedFromResId());

		tap(top, R.id.Chara);
		assertPlaying(top, chara);
	}
}
