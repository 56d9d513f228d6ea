/*
 * Holds the state of one coupon as a plain bean: its display messages, ID, info server URL, status
 * code, timestamps, priority, stock counts and update flag, each read and written through a
 * matching getter and setter with no checks or derived values.
 */
package com.prinevia.toy.CouponChecker;

public class CouponStatus{
	
	// メッセージ（タイトル）
	private String msg1; 
	// メッセージ（価格情報）
	private String msg2; 
	// クーポンID
	private String coupon_id; 
	// クーポン情報DBサーバURL
	private String url; 
	// ステータス(0:初期/1:発行可/2:発行済み/9:他エラー/3:発行エラー)
	private int flag; 
	// ステータス更新時間
	private long time; 
	// クーポンの終了時間
	private long endtime;
	// 優先度
	private int priority;
	// クーポン全数
	private int max;
	// クーポン発行済み数
	private int sold;
	// クーポン更新フラグ
	private boolean newFlag;

	// メッセージ（タイトル）の取得
	public String getMsg1() {
		return msg1;
	}

	// メッセージ（タイトル）の設定
	public void setMsg1(String value) {
		msg1 = value;
	}

	// メッセージ（価格情報）の取得
	public String getMsg2() {
		return msg2;
	}

	// メッセージ（価格情報）の設定
	public void setMsg2(String value) {
		msg2 = value;
	}

	// クーポンIDの取得
	public String getCouponId() {
		return coupon_id;
	}

	// クーポンIDの設定
	public void setCouponId(String value) {
		coupon_id = value;
	}

	// クーポン情報DBサーバURLの取得
	public String getURL() {
		return url;
	}

	// クーポン情報DBサーバURLの設定
	public void setURL(String value) {
		url = value;
	}

	// ステータス(0:初期/1:発行可/2:発行済み/9:他エラー/3:発行エラー)の取得
	public int getFlag() {
		return flag;
	}

	// ステータス(0:初期/1:発行可/2:発行済み/9:他エラー/3:発行エラー)の設定
	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * time and endtime are stored as given; no unit or clock conversion happens in this class.
	 */
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
	
	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getMax() {
		return max;
	}

	/**
	 * max and sold are set independently, so nothing here keeps sold at or below max.
	 */
	public void setMax(int max) {
		this.max = max;
	}

	public int getSold() {
		return sold;
	}

	public void setSold(int sold) {
		this.sold = sold;
	}

	public boolean getNewFlag() {
		return newFlag;
	}

	public void setNewFlag(boolean newFlag) {
		this.newFlag = newFlag;
	}
	

}
