/*
 * Tests Util's static helpers: clear records in an in-memory SQLite table, clear_table4, looked up
 * by stage and level; rank letters; stage flags kept in the preferences; and the network check
 * with its toast.
 */
package jp.co.normetix.gochiusa.chiya;

import static jp.co.normetix.gochiusa.chiya.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void clearRecordsAreInsertedOnceAndUpdatedOnlyWhenSingle() {
		// create(null) opens an in-memory database, so the test has to create the table itself.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("create table clear_table4(stage integer, level integer, time text, rank integer)");
		// With no row, the rank reads as 0 and the time as a single space.
		assertEquals(0, Util.selectRank(context, db, 1, 2));
		assertEquals(" ", Util.selectTime(context, db, 1, 2));

		Util.insertData(context, db, 1, 2, "01:10", 2);
		// A second insert for the same stage and level leaves the first row's rank of 2 in place.
		Util.insertData(context, db, 1, 2, "00:50", 1);
		assertEquals(1, Util.selectLevel(context, db, 1, 2));
		assertEquals(2, Util.selectRank(context, db, 1, 2));

		Util.updateRank(context, db, 1, 2, 3);
		Util.updateTime(context, db, 1, 2, "00:40");
		assertEquals(3, Util.selectRank(context, db, 1, 2));
		assertEquals("00:40", Util.selectTime(context, db, 1, 2));

		// With two records, or none, nothing is updated.
		db.execSQL("insert into clear_table4 values (1, 2, '00:40', 3)");
		Util.updateRank(context, db, 1, 2, 1);
		Util.updateTime(context, db, 2, 2, "00:30");
		assertEquals(3, Util.selectRank(context, db, 1, 2));
		assertEquals(0, Util.selectLevel(context, db, 2, 2));
	}

	@Test
	public void rankAndStageFlags() {
		assertEquals("A", Util.rankCast(1));
		assertEquals("C", Util.rankCast(3));
		assertEquals(" ", Util.rankCast(0));

		// Stage index 0 is available without any flag. Index 4 needs KEY_BUY_STAGE_05, whose
		// number is one more than the index.
		assertTrue(Util.isStageExists2(context, 0));
		assertFalse(Util.isStageExists2(context, 4));
		prefs().edit().putBoolean("KEY_BUY_STAGE_05", true).commit();
		assertTrue(Util.isStageExists2(context, 4));
	}

	@Test
	public void networkStatusWarnsWithoutANetwork() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network with type name WIFI is made the active network. The same
		// network is then disconnected, and then there is no active network at all; only the first
		// case counts as online.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		assertTrue(Util.networkStatus(context));
		shadowOf(wifi).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		assertFalse(Util.networkStatus(context));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(Util.networkStatus(context));
		// The toast checked is the latest one, shown in the case with no active network.
		assertEquals(context.getString(R.string.toast_network_error), ShadowToast.getTextOfLatestToast());
	}
}
