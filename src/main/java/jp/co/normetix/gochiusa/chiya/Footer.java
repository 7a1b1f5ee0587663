/*
 * Drives a date-and-time footer. The constructor reads the current date and time into fields,
 * fills three TextViews found under the given view with the time, date and weekday, applies an
 * asset font, and starts a Handler loop. Each handler message calls updateTimer and posts the next
 * one a second later while the owning Activity is neither finishing nor changing configuration.
 * The context passed in must be an Activity, because the handler casts it.
 */
package jp.co.normetix.gochiusa.chiya;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Footer処理
 * 
 *
 * Footer
 */
public class Footer {

	/**
	 * タイマーの間隔
     * 
	 */
	private static final long DELAY_MILLIS = 1000;

	/**
	 * アプリへのコンテキスト
     * 
	 */
	private Context mContext;

	/**
	 * タイマーの実行管理
	 *
	 */
	private Boolean isActive = false;

	/**
	 * 時計表示
	 *
	 */
	private TextView textTime;

	/**
	 * カレンダー表示
	 *
	 */
	private TextView textDate;

	/**
	 * 曜日
	 *
	 */
	private TextView textDay;

	/**
	 * 日付計算
	 *
	 */
	private Calendar calendar;
	
	/**
	 * 年の変数
	 *
	 */
	private int year;

	/**
	 * 月の変数
	 *
	 */
	private int month;

	/**
	 * 日の変数
	 *
	 */
	private int day;

	/**
	 * 時の変数
	 *
	 */
	private int hour;

	/**
	 * 分の変数
	 *
	 */
	private int minute;

	/**
	 * 週の変数
	 *
	 */
	private int week;

	/**
	 * 曜日名
	 *
	 */
	private String[] day_name = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

	/**
	 * フッタを表す
	 * 
	 */
	public Footer(Context context, ViewGroup view, int id) {

		mContext = context;
		
		Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/antquab.ttf");
		
	    // 現在の日付をセット
	    calendar = Calendar.getInstance();
	    year = calendar.get(Calendar.YEAR);
	    month = calendar.get(Calendar.MONTH);
	    day = calendar.get(Calendar.DAY_OF_MONTH);
	    hour = calendar.get(Calendar.HOUR_OF_DAY);
	    minute = calendar.get(Calendar.MINUTE);
	    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes day_name
	    // from Sun to Sat.
	    week = calendar.get(Calendar.DAY_OF_WEEK)-1;
		
		textTime = (TextView) view.findViewById(R.id.TextTime);
		textDate = (TextView) view.findViewById(R.id.TextDate);
		textDay = (TextView) view.findViewById(R.id.TextDay);

		// フォントの設定
		if (typeface != null && textTime != null && textDate != null && textDay != null) {
			textTime.setTypeface(typeface);
			textDate.setTypeface(typeface);
			textDay.setTypeface(typeface);
		}

	    // Filled now so the footer is not blank for the first second; for example 7:05 shows as 07
	    // : 05, and month index 2 shows as 03.
	    textTime.setText(String.format("%1$02d : %2$02d", hour, minute));
	    textDate.setText(String.format("%1$4d / %2$02d / %3$02d",
	            year,(month+1),day));		
	    // updateTimer refreshes the weekday with the date, so it changes at midnight.
	    textDay.setText(String.format(day_name[week]));	    
	    
		startTimer();
	}

	/**
	 * タイマー関係
	 * 
	 */
	private Handler mTimer = new Handler() {

		// Created without a Looper argument, this handler runs on the looper of the thread that
		// constructs the Footer.
		@Override
		public void handleMessage(Message msg) {
			// Each message reposts itself one second later until the screen is closed or recreated,
			// giving a one-second clock update.
			isActive = !((Activity) mContext).isFinishing() && !((Activity) mContext).isChangingConfigurations();
			if (isActive) {
				updateTimer();
				sendEmptyMessageDelayed(0, DELAY_MILLIS);
			}
		}
	};

	/**
	 * タイマー開始
	 * 
	 */
	private void startTimer() {
		isActive = true;
		// Only the first message is posted here; each later one is posted by the handler itself.
		mTimer.sendEmptyMessageDelayed(0, DELAY_MILLIS);
	}

	/**
	 * 時間のセット
	 *
	 */
	private void updateTimer() {
		
	    // A new Calendar is taken on each tick, because one from Calendar.getInstance holds a
	    // fixed instant.
	    calendar = Calendar.getInstance();
	    year = calendar.get(Calendar.YEAR);
	    month = calendar.get(Calendar.MONTH);
	    day = calendar.get(Calendar.DAY_OF_MONTH);
	    hour = calendar.get(Calendar.HOUR_OF_DAY);
	    minute = calendar.get(Calendar.MINUTE);
	    textTime.setText(String.format("%1$02d : %2$02d", hour, minute));
	    textDate.setText(String.format("%1$4d / %2$02d / %3$02d",
	            year,(month+1),day));
	    week = calendar.get(Calendar.DAY_OF_WEEK)-1;
	    textDay.setText(String.format(day_name[week]));
	}

}
