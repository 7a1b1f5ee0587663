package jp.co.normetix.gochiusa.chiya;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Opens the app's screens and follows the intents that they start, as Android would. */
final class Screens {
	private Screens() {}

	static SharedPreferences prefs() {
		// The test application's default preferences. Robolectric gives every test an empty set.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Opens a screen with int extras given as name, value pairs. */
	static <T extends Activity> T open(Class<T> screen, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Extras come as name and Integer pairs. An odd count, or a value that is not an Integer,
		// throws.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The intent that the screen started last, checked to name the expected screen. */
	static Intent started(Activity from, Class<? extends Activity> expected) {
		// getNextStartedActivity consumes the intent it returns, so each start can be checked only
		// once. If nothing was started, next is null and this line throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Opens the screen that the given one started, with the intent that it sent. */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
	}

	static void tap(Activity screen, int id) {
		// The click listener runs at once. Work that it posts runs only when the looper idles.
		screen.findViewById(id).performClick();
	}

	/** Presses the given button of the dialog shown last, and lets its work run. */
	static void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// Work that the answer posts to the main looper runs only after this idling.
		ShadowLooper.idleMainLooper();
	}

	static String text(TextView view) {
		return view.getText().toString();
	}

	/** The drawable resource that the image view shows. */
	static int image(ImageView view) {
		// The view must show a drawable created from a resource id.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** Lets Robolectric's player take any clip, and names each clip by its place in the apk. */
	static void playable() {
		// Every file descriptor becomes "clip@" plus its offset. Clips packed in the apk are then
		// told apart by where each one starts.
		DataSource.setFileDescriptorTransform((fd, offset) -> "clip@" + offset);
		// Every clip lasts 400 ms and is prepared with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
	}

	/** Checks that the screen's player (its field mVoice) is playing the given voice number. */
	static void assertPlaying(Activity screen, int voice) throws IOException {
		AssetFileDescriptor clip = screen.getAssets().openFd(String.format("voice/voice_%02d.ogg", voice));
		MediaPlayer player = ReflectionHelpers.getField(screen, "mVoice");
		// The expected source goes through the same transform, so it matches only after playable()
		// has been called.
		assertEquals(DataSource.toDataSource(clip.getFileDescriptor(), clip.getStartOffset(), clip.getLength()),
				shadowOf(player).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
	}
}
