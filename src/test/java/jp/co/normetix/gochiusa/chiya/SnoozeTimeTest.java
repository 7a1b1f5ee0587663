/*
 * Checks the snooze interval screen: choosing a row and saving stores its index under
 * KEY_EDIT_SNOOZE_TIME. The settings screen it returns to, with SCENE_ID 3, shows the label for
 * that interval.
 */
package jp.co.normetix.gochiusa.chiya;

import static jp.co.normetix.gochiusa.chiya.Screens.follow;
import static jp.co.normetix.gochiusa.chiya.Screens.open;
import static jp.co.normetix.gochiusa.chiya.Screens.prefs;
import static jp.co.normetix.gochiusa.chiya.Screens.tap;
import static jp.co.normetix.gochiusa.chiya.Screens.text;
import static org.junit.Assert.assertEquals;

import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnoozeTimeTest {

	@Test
	public void chosenIntervalIsSavedAndShownInSettings() {
		SnoozeTime snooze = open(SnoozeTime.class, "ALARM_ID", 1);
		TableLayout table = snooze.findViewById(R.id.SnoozeTable);
		// Six rows, each followed by its line.
		assertEquals(12, table.getChildCount());
		// Rows sit at the even child positions, so child 4 is the third row, which is index 2.
		table.getChildAt(4).performClick();
		tap(snooze, R.id.ButtonSave);
		assertEquals(2, prefs().getInt("KEY_EDIT_SNOOZE_TIME", -1));

		AlarmConf conf = follow(snooze, AlarmConf.class);
		assertEquals(3, conf.getIntent().getIntExtra("SCENE_ID", -1));
		assertEquals("１５分ごと", text(conf.findViewById(R.id.TextSnooze)));
	}
}
