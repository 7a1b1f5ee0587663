/*
 * Launcher entry that opens the top screen with SCENE_ID 0, which lets it show help after a second
 * unless help was switched off, then finishes so it leaves no screen behind.
 */
package jp.co.normetix.gochiusa.chiya;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

public class MainActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.d("MainActivity","@@@@@ Start @@@@@");
		Intent intent = new Intent();		
		intent.setClassName(getPackageName(), getPackageName() + ".TopView");
		intent.putExtra("SCENE_ID", 0);	
		startActivity(intent);
		finish();
	}
}
