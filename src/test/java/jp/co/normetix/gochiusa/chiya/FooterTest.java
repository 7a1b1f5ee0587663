/*
 * Checks the footer clock on the help screen: the date, the weekday, and hh : mm in the antquab
 * font. The clock must follow the wall clock within a second while the screen is open and stop
 * updating once it is closed. The test moves the shown time by changing the default time zone,
 * which Calendar reads, and restores the original zone in finally so that later tests run in it.
 */
package jp.co.normetix.gochiusa.chiya;

import static jp.co.normetix.gochiusa.chiya.Screens.open;
import static jp.co.normetix.gochiusa.chiya.Screens.tap;
import static jp.co.normetix.gochiusa.chiya.Screens.text;
import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FooterTest {

	static String time() {
		Calendar now = Calendar.getInstance();
		// Two-digit hour and minute joined by " : ", the same format the footer is expected to
		// show.
		return String.format("%02d : %02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
	}

	static void assertDate(HelpView help) {
		Calendar now = Calendar.getInstance();
		assertEquals(String.format("%d / %02d / %02d", now.get(Calendar.YEAR),
				now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)),
				text(help.findViewById(R.id.TextDate)));
		// Calendar.DAY_OF_WEEK runs from 1 = Sunday to 7 = Saturday, so subtracting 1 indexes this
		// array.
		assertEquals(new String[] {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"}
				[now.get(Calendar.DAY_OF_WEEK) - 1], text(help.findViewById(R.id.TextDay)));
	}

	@Test
	public void footerShowsTheClockAndFollowsIt() {
		TimeZone zone = TimeZone.getDefault();
		try {
			// GMT-12:00 and GMT+12:01 are 24 hours and 1 minute apart, so the second reading falls
			// on a later date whatever the real time is.
			TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
			HelpView help = open(HelpView.class, "SCENE_ID", 1);
			assertDate(help);
			Typeface font = Typeface.createFromAsset(help.getAssets(), "fonts/antquab.ttf");
			assertEquals(font, ((TextView) help.findViewById(R.id.TextTime)).getTypeface());

			// The wall clock moves on a day and a minute; the footer shows it all within a second.
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+12:01"));
			// One second of looper time must be enough for the next refresh to run.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertEquals(time(), text(help.findViewById(R.id.TextTime)));
			assertDate(help);

			// Once the screen is closed, its footer stops following the clock.
			String shown = text(help.findViewById(R.id.TextTime));
			tap(help, R.id.ButtonClose);
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+12:02"));
			// Two seconds with no change show that no refresh is still queued after the screen is
			// closed.
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			assertEquals(shown, text(help.findViewById(R.id.TextTime)));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
