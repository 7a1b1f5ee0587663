package jp.co.normetix.gochiusa.chiya;

/**
 * App-wide constants.
 */
public class StaticElement {
	
	// デバッグ用(動作に影響なし)
	public final static boolean DEBUG = false;

	// 有料、無料のフラグ
	public final static boolean ItemPay = false;				// true:有料　false:無料
	
	// スヌーズ時間（＊＊＊＊　変更禁止　＊＊＊＊）
	public final static int snooze_interval = 5;	
}
