package jp.co.normetix.gochiusa.chiya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Launches the app as Android does and opens the screen MainActivity forwards to. */
	private TopView launch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TopView.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("SCENE_ID", -1));
		return Robolectric.buildActivity(TopView.class, next).setup().get();
	}

	@Test
	public void firstLaunchOpensHelpAfterASecond() throws Exception {
		TopView top = launch();
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		Intent help = shadowOf(top).getNextStartedActivity();
		assertEquals(HelpView.class.getName(), help.getComponent().getClassName());
		assertEquals(0, help.getIntExtra("SCENE_ID", -1));
	}

	@Test
	public void helpIsSkippedOnceDismissed() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean("KEY_HELP_ONOFF", true).commit();
		TopView top = launch();
		Thread.sleep(1500);
		assertNull(shadowOf(top).getNextStartedActivity());
	}
}
