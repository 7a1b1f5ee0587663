/*
 * Checks the two ways into the help screen. With SCENE_ID 0 it shows a checkbox whose taps toggle
 * both its image and KEY_HELP_ONOFF. With SCENE_ID 1 the checkbox has no image and no listener,
 * and Close starts the top screen with SCENE_ID 9 and finishes.
 */
package jp.co.normetix.gochiusa.chiya;

import static jp.co.normetix.gochiusa.chiya.Screens.image;
import static jp.co.normetix.gochiusa.chiya.Screens.open;
import static jp.co.normetix.gochiusa.chiya.Screens.prefs;
import static jp.co.normetix.gochiusa.chiya.Screens.started;
import static jp.co.normetix.gochiusa.chiya.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpViewTest {

	@Test
	public void firstLaunchOffersTheCheckbox() {
		HelpView help = open(HelpView.class, "SCENE_ID", 0);
		assertEquals(R.drawable.button_check_off, image(help.findViewById(R.id.Checkbox)));
		tap(help, R.id.Checkbox);
		assertEquals(R.drawable.button_check_on, image(help.findViewById(R.id.Checkbox)));
		// Each tap is written to the preferences at once, with no separate save step.
		assertTrue(prefs().getBoolean("KEY_HELP_ONOFF", false));
		tap(help, R.id.Checkbox);
		assertEquals(R.drawable.button_check_off, image(help.findViewById(R.id.Checkbox)));
		assertFalse(prefs().getBoolean("KEY_HELP_ONOFF", true));
	}

	@Test
	public void helpFromTheHeaderHasNoCheckboxAndClosesToTop() {
		HelpView help = open(HelpView.class, "SCENE_ID", 1);
		ImageView checkbox = help.findViewById(R.id.Checkbox);
		// The checkbox view is still in the layout but shows no drawable.
		assertNull(checkbox.getDrawable());
		assertFalse(checkbox.hasOnClickListeners());

		tap(help, R.id.ButtonClose);
		assertEquals(9, started(help, TopView.class).getIntExtra("SCENE_ID", -1));
		assertTrue(help.isFinishing());
	}
}
