/*
 * Checks the header buttons. On the top screen all four buttons are visible: the global one opens
 * settings, help opens the help screen, and Twitter and Line open view intents built from string
 * resources. The snooze screen keeps only the global button, which leads back to the top screen,
 * and the alarm screen shows none of the four.
 */
package jp.co.normetix.gochiusa.chiya;

import static jp.co.normetix.gochiusa.chiya.Screens.image;
import static jp.co.normetix.gochiusa.chiya.Screens.open;
import static jp.co.normetix.gochiusa.chiya.Screens.started;
import static jp.co.normetix.gochiusa.chiya.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaderTest {

	/**
	 * Requires the global button to have one visibility and the help, Line and Twitter buttons all
	 * to have a second one.
	 */
	static void assertShown(Activity screen, int global, int others) {
		assertEquals(global, screen.findViewById(R.id.ButtonGlobal).getVisibility());
		for (int id : new int[] {R.id.ButtonHelp, R.id.ButtonLine, R.id.ButtonTwitter}) {
			assertEquals(others, screen.findViewById(id).getVisibility());
		}
	}

	/**
	 * Taps the button, requires an ACTION_VIEW intent, and returns that intent's data URI as a
	 * string.
	 */
	static String view(Activity screen, int button) {
		tap(screen, button);
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getDataString();
	}

	@Test
	public void topScreenHeaderOpensSettingsHelpAndSharing() throws Exception {
		// top also gives the window focus, as a real launch would.
		TopView top = TopViewTest.top();
		assertShown(top, View.VISIBLE, View.VISIBLE);
		assertEquals(R.drawable.button_setup, image(top.findViewById(R.id.ButtonGlobal)));

		tap(top, R.id.ButtonGlobal);
		Intent conf = started(top, AlarmConf.class);
		assertEquals(1, conf.getIntExtra("ALARM_ID", -1));
		assertEquals(0, conf.getIntExtra("SCENE_ID", -1));
		tap(top, R.id.ButtonHelp);
		assertEquals(1, started(top, HelpView.class).getIntExtra("SCENE_ID", -1));

		String text = top.getString(R.string.twitter_text), url = top.getString(R.string.url_download);
		// The Twitter link appends text, url and hashtags parameters to the url_twitter prefix,
		// each URL-encoded as UTF-8. The Line link joins the text and URL with a space and encodes
		// nothing.
		assertEquals(top.getString(R.string.url_twitter) + "text=" + URLEncoder.encode(text, "UTF-8")
				+ "&url=" + URLEncoder.encode(url, "UTF-8") + "&hashtags="
				+ URLEncoder.encode(top.getString(R.string.twitter_hashtag_01), "UTF-8"),
				view(top, R.id.ButtonTwitter));
		assertEquals(top.getString(R.string.url_line) + text + " " + url, view(top, R.id.ButtonLine));
	}

	@Test
	public void otherScreensKeepOnlyTheWayBackToTop() {
		SnoozeTime snooze = open(SnoozeTime.class, "ALARM_ID", 1);
		assertShown(snooze, View.VISIBLE, View.GONE);
		tap(snooze, R.id.ButtonGlobal);
		started(snooze, TopView.class);

		Screens.playable();
		// The alarm screen is built with no intent. playable is set up first because the screen
		// plays audio.
		assertShown(Robolectric.buildActivity(AlarmView.class).setup().get(), View.GONE, View.GONE);
	}
}
