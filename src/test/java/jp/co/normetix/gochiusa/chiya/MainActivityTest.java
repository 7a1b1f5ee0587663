/*
 * Checks the launch path: MainActivity forwards to the top screen with SCENE_ID 0. The top screen
 * then opens help with SCENE_ID 0 after a delay, unless KEY_HELP_ONOFF is already set.
 */
package jp.co.normetix.gochiusa.chiya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Launches the app as Android does and opens the screen MainActivity forwards to. */
	private TopView launch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent top = Screens.started(main, TopView.class);
		assertEquals(0, top.getIntExtra("SCENE_ID", -1));
		return Robolectric.buildActivity(TopView.class, top).setup().get();
	}

	@Test
	public void firstLaunchOpensHelpAfterASecond() throws Exception {
		TopView top = launch();
		// Sleeping past the delay and then idling the main looper lets the delayed start of the
		// help screen run.
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		assertEquals(0, Screens.started(top, HelpView.class).getIntExtra("SCENE_ID", -1));
	}

	@Test
	public void helpIsSkippedOnceDismissed() throws Exception {
		Screens.prefs().edit().putBoolean("KEY_HELP_ONOFF", true).commit();
		TopView top = launch();
		Thread.sleep(1500);
		// The top screen must have started no screen at all.
		assertNull(shadowOf(top).getNextStartedActivity());
	}
}
