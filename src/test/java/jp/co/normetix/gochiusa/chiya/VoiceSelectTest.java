/*
 * Robolectric tests for the voice picker, opened through the Screens helpers with ALARM_ID and
 * VOICE_ID extras. The first test selects a row, saves, and follows the launched settings screen
 * to check that the stored index and the displayed voice name agree. The second test presses the
 * per-row preview buttons and inspects the player field and the button icon.
 */
package jp.co.normetix.gochiusa.chiya;

import static jp.co.normetix.gochiusa.chiya.Screens.assertPlaying;
import static jp.co.normetix.gochiusa.chiya.Screens.follow;
import static jp.co.normetix.gochiusa.chiya.Screens.image;
import static jp.co.normetix.gochiusa.chiya.Screens.open;
import static jp.co.normetix.gochiusa.chiya.Screens.playable;
import static jp.co.normetix.gochiusa.chiya.Screens.prefs;
import static jp.co.normetix.gochiusa.chiya.Screens.tap;
import static jp.co.normetix.gochiusa.chiya.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VoiceSelectTest {

	@Test
	public void chosenRowIsSavedAndShownInSettings() {
		VoiceSelect voice = open(VoiceSelect.class, "ALARM_ID", 1, "VOICE_ID", 2);
		TableLayout table = voice.findViewById(R.id.VoiceTable);
		// One row per entry of voice_select.txt, each followed by its line.
		assertEquals(12, table.getChildCount());
		// Rows sit at even child indices and their lines at odd ones, so child 6 is the fourth
		// row; with the "none" row first, that is voice 3.
		TableRow row = (TableRow) table.getChildAt(6);
		assertEquals("ボイス３", text(row.findViewById(R.id.VoiceWord)));
		row.performClick();
		tap(voice, R.id.ButtonSave);
		// The key suffix comes from the VOICE_ID extra (2), and the stored value is the chosen
		// voice's index (3).
		assertEquals(3, prefs().getInt("KEY_EDIT_VOICE_INDEX_2", -1));

		AlarmConf conf = follow(voice, AlarmConf.class);
		assertEquals(2, conf.getIntent().getIntExtra("SCENE_ID", -1));
		assertEquals("ボイス３", text(conf.findViewById(R.id.TextVoice02)));
	}

	@Test
	public void playButtonPreviewsEveryRowButNone() throws Exception {
		playable();
		VoiceSelect voice = open(VoiceSelect.class, "ALARM_ID", 1, "VOICE_ID", 1);
		TableLayout table = voice.findViewById(R.id.VoiceTable);
		((TableRow) table.getChildAt(0)).getChildAt(2).performClick();
		MediaPlayer idle = ReflectionHelpers.getField(voice, "mVoice");
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(idle).getState());

		ImageView play = (ImageView) ((TableRow) table.getChildAt(4)).getChildAt(2);
		play.performClick();
		assertPlaying(voice, 2 + 5);
		assertEquals(R.drawable.button_voice_on, image(play));
		// After 400 ms of main-looper time, the preview is expected to have ended and the icon to
		// have switched back to off.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertEquals(R.drawable.button_voice_off, image(play));
	}
}
