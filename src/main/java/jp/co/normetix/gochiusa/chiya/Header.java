/*
 * Sets up the shared header bar for a screen, choosing its behaviour by the title string resource
 * id the caller passes. On the top screen it puts the setup image on the global button and wires
 * the help, LINE-share and Twitter-share buttons, each of which starts an activity. The alarm
 * screen hides all four header buttons, and other screens hide all but the global button. The
 * global button finishes the current activity and opens alarm settings from the top screen, or the
 * top screen from anywhere else. The context must be an Activity, since it is cast to find views
 * and to finish.
 */
package jp.co.normetix.gochiusa.chiya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class Header {
	private Context mContext;
	private final String TAG = "Header";

	/**
	 * Images and visibility are set through the activity, but listeners attach to views found
	 * under v, so v must hold the header buttons.
	 */
	public Header(Context context, ViewGroup v, int id )
	{
		mContext = context;

		Activity activity = (Activity) context;
		if (id == R.string.title_top_view) {
	
			((ImageView) activity.findViewById(R.id.ButtonGlobal)).setImageResource(R.drawable.button_setup);

			ImageView help = (ImageView) v.findViewById(R.id.ButtonHelp);
			help.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();	
					// SCENE_ID 1 is not 0, so the help screen opens without its show-again
					// checkbox.
					intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + ".HelpView");
					intent.putExtra("SCENE_ID", 1);
					mContext.startActivity(intent);
					((Activity) mContext).finish();
				}
			});

			ImageView line = (ImageView) v.findViewById(R.id.ButtonLine);
			line.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 送信するテキスト
					String str = String.format(
							(String) mContext.getText(R.string.twitter_text));
					// The text and the download link are joined by a space and appended to the
					// LINE URL as they are, without the encoding used for Twitter below.
					Uri uri1 = Uri.parse((String) mContext.getText(R.string.url_line)
							+ str
							+ " "
							+ (String) mContext.getText(R.string.url_download)
							);
					Log.d(TAG, "" + uri1);
					Intent line = new Intent(Intent.ACTION_VIEW, uri1);
					mContext.startActivity(line);
				}
			});

			ImageView twitter = (ImageView) v.findViewById(R.id.ButtonTwitter);
			twitter.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

					// 送信するテキスト
					params.add(new BasicNameValuePair("text", String
							.format((String) mContext
									.getText(R.string.twitter_text))));
					// 送信するURL
					params.add(new BasicNameValuePair("url",
							(String) mContext
									.getText(R.string.url_download)));
					// 送信するHash
					params.add(new BasicNameValuePair("hashtags",
							(String) mContext
									.getText(R.string.twitter_hashtag_01)));
					// 文字コードUTF8にエンコード
					String encodedParams = URLEncodedUtils.format(params,
							"UTF-8");
					// format gives text=...&url=...&hashtags=..., with each value UTF-8
					// percent-encoded and spaces turned into '+', and this is appended straight to
					// the Twitter URL string.
					Uri uri = Uri.parse((String) mContext
							.getText(R.string.url_twitter)
							+ encodedParams);
					Log.d(TAG, "" + uri);
					Intent twitter = new Intent(Intent.ACTION_VIEW, uri);
					mContext.startActivity(twitter);
				}
			});
		} else {
			if ( id == R.string.title_alarm_view){
				// アラーム画面ではヘッダーのボタンをすべて隠す
				activity.findViewById(R.id.ButtonGlobal).setVisibility( View.GONE );
				activity.findViewById(R.id.ButtonHelp).setVisibility( View.GONE );
				activity.findViewById(R.id.ButtonLine).setVisibility( View.GONE );
				activity.findViewById(R.id.ButtonTwitter).setVisibility( View.GONE );
			}else {
				activity.findViewById(R.id.ButtonHelp).setVisibility( View.GONE );
				activity.findViewById(R.id.ButtonLine).setVisibility( View.GONE );
				activity.findViewById(R.id.ButtonTwitter).setVisibility( View.GONE );
			}
		}
		ImageView home = (ImageView) v.findViewById(R.id.ButtonGlobal);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();	
				// For TopView, SINGLE_TOP is added to CLEAR_TOP so that an existing top screen
				// receives the intent instead of being recreated.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// TOP画面からはアラーム設定画面へ、それ以外はTOP画面へ遷移
				if (id == R.string.title_top_view) {
					Log.d(TAG, "onClick (R.string.title_to)");
					intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + ".AlarmConf");
					intent.putExtra("ALARM_ID", 1);
					intent.putExtra("SCENE_ID", 0);
				}
				else {
					Log.d(TAG, "onClick (else)");
					intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + ".TopView");
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
				mContext.startActivity(intent);
				((Activity) mContext).finish();
			}
		});
	}

	public void topButtonView(Context context )
	{
		Activity activity = (Activity) mContext;		
	    ImageView home = (ImageView) activity.findViewById(R.id.ButtonGlobal);
		home.setVisibility( View.VISIBLE );

	}
	/**
	 * The home argument is overwritten by the activity's global button, which is then set
	 * INVISIBLE: hidden, but still taking up its layout space.
	 */
	public void topButtonVisible(Context context, ImageView home )
	{
		Activity activity = (Activity) mContext;		
	    home = (ImageView) activity.findViewById(R.id.ButtonGlobal);
		home.setVisibility( View.INVISIBLE);

	}
	public void topButtonInvisible(Context context, ImageView home )
	{
		Activity activity = (Activity) mContext;		
	    home = (ImageView) activity.findViewById(R.id.ButtonGlobal);
		home.setVisibility( View.INVISIBLE);
	}

}
