/*
 * Fetches coupon feeds over HTTP for the areas the user selected, filters them by the user's
 * settings, stores them in a local SQLite "coupons" table and posts notifications. onReceive runs
 * on each broadcast: it may skip the run in the early morning, cancels notifications queued for
 * deletion, changes rows with flag -1 to -2, then posts mainRunnable to a background HandlerThread
 * shared by every instance. updateAndNotify calls getNewJSON, which pages through per-area feed
 * files via getHtml and getByteArrayFromURL and fills the static matchedDataList through
 * isMatchRule. It then compares that list with the stored coupon_ids: it inserts new coupons,
 * updates known ones, deletes and cancels those no longer matched, and posts a summary
 * notification. Context, database helper and notification manager are static fields that onReceive
 * sets, so updateAndNotify relies on a prior onReceive.
 */
package com.prinevia.toy.CouponChecker;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoUpdateReceiver extends BroadcastReceiver
{
	private static final String TAG = "CouponChecker";
	private static final boolean DEBUG = false;
	/**
	 * Discount bounds for the priority bonus: a discount of 12000 adds 12000 / 2500 = 4, a
	 * discount above 40000 is capped and adds at most 16, and one below 5000 adds nothing.
	 */
	static final int EX_MIN = 5000;
	static final int EX_MAX = 40000;
	static final int EX_ADJUST = 2500;    //割引額がこの金額ごとに優先度を1加算
	static final int DB_VERSION = 3;            //DBバージョン
	/**
	 * Overwritten on every broadcast and read later from the worker thread by the static fetch and
	 * notify methods.
	 */
	static Context mContext;
	/**
	 * Counts completed first-attempt runs of mainRunnable.
	 */
	static int count = 0;
	private static DBManager helper;
	private static SQLiteDatabase sdb;
	private static NotificationManagerCompat notificationManager;
	/**
	 * Started once in the static initializer, so runnables posted by every receiver instance run
	 * one at a time on this single thread, in posting order.
	 */
	static final HandlerThread worker = new HandlerThread(TAG);    //フィードの取得はメインスレッドの外で行う
	static {
		worker.start();
	}
	/**
	 * Each receiver instance gets its own Handler, but all of them post to the same worker looper.
	 */
	private Handler mHandler = new Handler(worker.getLooper());
	private Runnable mainRunnable;
	
	/**
	 * Only the first five selected areas, in ascending index order, are fetched on each run.
	 */
	private static final int MAX_AREA = 5;    //毎回取得する都道府県の上限
	/**
	 * Compared with the list index in updateAndNotify, so only entries at indexes 0 to 4 get their
	 * own notification, or 0 to 9 for hot coupons.
	 */
	static final int MAX_NOTIFY_NUM = 5;    //表通知件数上限
	static final int HOT_COUPON_MAX = 10;    //プライオリティHOT通知件数上限
	
	//JSON関連
	private static String currentJson = null;
	/**
	 * Counter used only in the per-run log line.
	 */
	static int updateCt = 0;
    /**
     * A final priority of 55 or more, after the discount bonus, marks a coupon as hot: it is
     * stored with flag 2 and shown with the hot icon.
     */
    public static final int HOT_VALUE = 55;    //この優先度をホットクーポンと判断
    
	//取得先URL
	static String targetURL = "http://203.0.113.10/coupon/";
	
	private static Hashtable[] matchedData;
	/**
	 * Replaced with a new list at the start of each getNewJSON call and read right after by
	 * updateAndNotify; the synchronized updateAndNotify keeps two runs from mixing lists.
	 */
	private static List matchedDataList;    //マッチしたJSONデータをパックしたリスト
	private static boolean[] site_check_flags;
	
	/**
	 * Key names of the feed's coupon objects; the same keys index the Hashtable copies in
	 * matchedDataList.
	 */
	private static final String COUPON_AREA = "coupon_area";
	private static final String COUPON_SUMMARY = "coupon_summary";
	private static final String COUPON_SHOP = "coupon_shop";
	private static final String COUPON_URL = "coupon_url";
	private static final String COUPON_ORG_SITE = "coupon_site";
	private static final String COUPON_ORG_SITE_URL = "coupon_site_url";
	private static final String COUPON_ORIGINAL_URL = "coupon_original_url";
	private static final String COUPON_ID = "coupon_id";
	private static final String COUPON_TEIKA = "coupon_teika";
	private static final String COUPON_KAKAKU = "coupon_kakaku";
	private static final String COUPON_ADDR = "coupon_addr";
	private static final String LNG = "coupon_lng";
	private static final String LAT = "coupon_lat";
	private static final String PRIORITY = "priority";
	private static final String END_TIME = "coupon_untilldatetime";
	private static final String COUPON_MAX = "coupon_max";
	private static final String COUPON_SOLD = "coupon_sold";
	private static final String COUPON_TITLE = "coupon_title";
	private static final String COUPON_CATEGORY = "category_type";
	
	/** 最大取得ページ数 */
	private static final int MAX_PAGE = 10;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		mContext = context;
		notificationManager = NotificationManagerCompat.from(mContext);
		helper = DBManager.getInstance(context, "coupons.db", null, DB_VERSION);
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		// A missing extra yields -1, which makes the run a scheduled one: it is subject to the
		// night skip and the random start delay.
		final int flag = intent.getIntExtra("flag", -1);
		// With a negative flag and the hour from 3 to 6, the run is only recorded as an update
		// time and nothing is fetched.
		if (flag < 0 && hour > 2 && hour < 7) {
			SettingManager.addLastUpdateTimes(mContext); //深夜はアップデートをスキップ
			return;
		}
		
		//起動タイミングのIntentがFALGが-1の場合にはランダム待ち
		//削除フラグがある通知があれば、まず削除する
		String[] delIds = SettingManager.getDelIDs(mContext);
		// Stored IDs are notification ids; they are parsed as ints and the stored list is cleared
		// by passing null.
		if (delIds != null) {
			for (int i = 0; i < delIds.length; i++) {
				int delID = Integer.parseInt(delIds[i]);
				notificationManager.cancel(delID);
			}
			SettingManager.addDelIDs(mContext, null);
		}
		
		try {
			sdb = helper.getWritableDatabase();
		} catch (SQLiteException e) {
			Log.d(TAG, "DoUpdateReceiver: SQLiteException when deleting oldIDs");
		}
		try {
			//flagが-1のクーポンを-2に変更
			ContentValues val = new ContentValues();
			val.put("flag", -2);
			// Rows still marked -1 from a previous run are changed to -2 before the new fetch
			// starts.
			sdb.update("coupons", val, "flag = ?", new String[]{"-1"});
			sdb.close();
		} catch (SQLiteException e) {
			Log.d(TAG, "DoUpdateReceiver: SQLiteException when deleting oldIDs");
		}
		
		mainRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// Only a failed fetch with flag 2 gets a single retry, and the retry does not
				// itself retry.
				if (!updateAndNotify() && flag == 2) {
					Runnable runnable = new Runnable()
					{
						@Override
						public void run()
						{
							if (updateAndNotify()) {
								//ここにx時間後のアップデートを入れてもいい
							}
						}
					};
					
					//二回目のリトライ（タイムアウトなどの場合の5〜10分後）
					Random r = new Random();
					// 300000 plus a random value from 0 to 299999 ms gives a delay of 5 minutes up
					// to just under 10 minutes.
					int adj = 300000 + r.nextInt(300000);
					mHandler.postDelayed(runnable, adj);
				}
				count++;
			}
		};
		
		// A positive flag runs almost at once after 100 ms; otherwise a random 0 to 9999 ms start
		// delay is used.
		if (flag > 0) {
			mHandler.postDelayed(mainRunnable, 100);    //flagが正の場合はほぼウェイトなし
		} else {
			Random r = new Random();    //0〜10秒のランダム待ち後に一回目の処理
			int adj = r.nextInt(10000);
			mHandler.postDelayed(mainRunnable, adj);
		}
	}
	
	/**
	 * Returns the full response body, or null if any exception occurs while connecting or reading;
	 * the finally block disconnects and closes both streams in every case.
	 */
	public static byte[] getByteArrayFromURL(String strUrl)
	{
		byte[] bArray = null;
		HttpURLConnection con = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		
		try {
			//URLconnection をセットアップ
			URL url = new URL(strUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			//圧縮された通信回線を受信してローカルで解凍！
			con.setRequestProperty("Content-Encoding", "gzip");
			// Asks the server for gzip; the body is decompressed below only when the response's
			// Content-Encoding header says gzip.
			con.setRequestProperty("Accept-Encoding", "gzip");
			con.connect();
			//レスポンスがgzipなら解凍しながら読む
			String encoding = con.getHeaderField("Content-Encoding");
			if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
				is = new GZIPInputStream(con.getInputStream());
			} else {
				is = con.getInputStream();
			}
			
			//ファイルをバイトデータ配列に変換
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
			// bytes is appended in order.
			while ((len = is.read(buffer)) > 0) {
				baos.write(buffer, 0, len);
			}
			bArray = baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (con != null) {
					con.disconnect();
				}
				if (is != null) {
					is.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return bArray;
	}
	
	/**
	 * Bodies that are null or shorter than 10 bytes give null, and any other body is decoded with
	 * the platform default charset.
	 */
	public static String getHtml(String url)
	{
		String html = null;
		byte[] buffer = getByteArrayFromURL(url);
		if (buffer != null && buffer.length >= 10) {
			html = new String(buffer);
		}
		return html;
	}
	
	public void getNewJSON()
	{
		getNewJSON(targetURL);
	}
	
	/**
	 * On success it returns a string of concatenated page lengths that serves only as a non-null
	 * marker: pages of length 1234 and 567 give "1234567". It returns null when no area is
	 * selected or no page was usable.
	 */
	private static String getNewJSON(String targetURL)
	{
		String response = "";
		matchedDataList = new ArrayList<Hashtable<String, String>>();
		
		StringBuilder s = new StringBuilder();
		boolean[] area_check_flags = SettingManager.getAreaFlags(mContext);
		
		String area_st = null;
		// Collects the indexes of enabled areas, so flags [false, true, true] become "1,2" and
		// then the array ["1", "2"].
		for (int i = 0; i < area_check_flags.length; i++) {
			if (area_check_flags[i]) {
				if (area_st == null) {
					area_st = i + "";
				} else {
					area_st = area_st + "," + i;
				}
			}
		}
		String[] area_lists = area_st != null ? area_st.split(",") : null;
		
		if (area_lists != null && area_lists.length != 0) {
			int area_num_limit = DoUpdateReceiver.MAX_AREA;    //取得する都道府県数の上限
			if (area_num_limit > area_lists.length) {
				area_num_limit = area_lists.length;
			}
			// Each area is read page by page from targetURL + area + "_" + page +
			// "_couponchecker.js, with pages 0 to 9, and the area stops at the first page that is
			// missing or 50 characters or shorter.
			for (int j = 0; j < area_num_limit; j++) {
				for (int page = 0; page < MAX_PAGE; page++) {
					String html;
					html = getHtml(targetURL + area_lists[j] + "_" + page + "_couponchecker.js");
					
					if (html == null || html.length() <= 50) { //データがなければこの地域は終了
						break;
					}
					//まずは配列に変換(文字列先頭[〜末尾]
					html = html.replaceAll("\"[0-9]+\":\\{", "\\{"); //順番無視できるようkeyを全部消す
					// The feed is an object keyed by number: {"1":{...},"2":{...}} loses its keys
					// above to become {{...},{...}}, and replacing the outer braces gives the
					// array [{...},{...}].
					html = "[" + html.substring(1, html.length() - 1) + "]";        //外側の{}を[]に置き換えて配列化
					// The length is added before parsing, so a page that fails to parse still
					// counts toward success.
					response = response + html.length();
					JSONArray list = null;
					try {
						list = new JSONArray(html);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (list != null && list.length() > 0) {
						for (int i = 0; i < list.length(); i++) {
							// A coupon whose fields throw is skipped alone, without dropping the
							// rest of the page.
							try {
								JSONObject couponObject = list.getJSONObject(i);
								if (isMatchRule(couponObject)) {
									Iterator keys = couponObject.keys();
									Hashtable<String, String> data = new Hashtable<String, String>();
									while (keys.hasNext()) {
										String key = (String) keys.next();
										// Every field value is copied as a string, so numbers are
										// parsed again later.
										data.put(key, couponObject.getString(key));
									}
									matchedDataList.add(data);
								}
							} catch (JSONException e) {
							}
						}
					}
				}
			}
			if (response.length() == 0) {
				response = null;    //どのページも取得できなければ失敗
			}
		} else {
			response = null;    //faild to get couponse
		}
		
		return response;
	}
	
	/**
	 * Checks are applied in order and the first failure returns false: sold out, then price, area,
	 * category or the one site name allowed regardless of category, site and finally keywords.
	 */
	private static boolean isMatchRule(JSONObject couponObject)
	{
		boolean match = false;
		//{"66451279":{"coupon_id":"66451279","coupon_title":"キッ
		int max = 0, sold = 0;
		String area, cate, site, title, summary, shop, addr, couponId;
		String priceSt;
		try {
			if (couponObject.has(COUPON_MAX) && couponObject.has(COUPON_SOLD)) {
				max = couponObject.getInt("coupon_max");
				sold = couponObject.getInt("coupon_sold");
				// With coupon_max 50 and coupon_sold 50 the coupon is rejected; a max of 0 skips
				// this check.
				if (max > 0 && sold == max) {
					return false;
				}
			}
			priceSt = couponObject.getString("coupon_kakaku");
			if (!SettingManager.isMatchPrice(mContext, priceSt)) {
				return false;
			}
			area = couponObject.getString(COUPON_AREA);
			cate = couponObject.getString(COUPON_CATEGORY);
			site = couponObject.getString(COUPON_ORG_SITE);
			title = couponObject.getString(COUPON_TITLE);
			summary = couponObject.getString(COUPON_SUMMARY);
			shop = couponObject.getString(COUPON_SHOP);
			addr = couponObject.getString(COUPON_ADDR);
			couponId = couponObject.getString(COUPON_ID);
			if (addr == null) {
				addr = "";
			}
			
			//areaが空の場合は住所で地域を判定
			boolean matchArea = true;
			// With an empty area the address alone decides; otherwise either the area or the
			// address matching the selected areas is enough.
			if (area == null || area.length() == 0) {
				matchArea = SettingManager.isMatchArea(mContext, addr);
			}
			
			if (matchArea && (SettingManager.isMatchArea(mContext, area) || SettingManager.isMatchArea(mContext, addr))) {
				//カテゴリがマッチするか一休マーケットならサイトを判定
				if (SettingManager.isMatchCategoryType(mContext, cate) ||
						site.equals("一休マーケット")) {
					if (SettingManager.isMatchSite(mContext, site)) {
						//ジャンルがマッチしてもサイトがアンマッチなら非マッチ
						if (SettingManager.getKeywords(mContext) != null && SettingManager.getKeywords(mContext).length >= 1) {
							if (SettingManager.isMatchKeyword(mContext, title)) {
								match = true;
							} else if (SettingManager.isMatchKeyword(mContext, summary)) {
								match = true;
							} else if (SettingManager.isMatchKeyword(mContext, shop)) {
								match = true;
							} else if (SettingManager.isMatchKeyword(mContext, addr)) {
								match = true;
							}
						} else {
							//キーワードが未設定ならマッチ
							match = true;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A missing key makes getString throw, so a coupon without one of the read fields is
			// rejected.
			return false;    //もし検索キーがなければスルーでOK
		}
		return match;
	}
	
	/**
	 * Synchronized so a delayed retry and a new run never use matchedDataList and the database at
	 * the same time. Returns false only when the fetch fails; a fetch with no matches still
	 * returns true.
	 */
	public static synchronized boolean updateAndNotify()
	{
		int notifyNum = 0;
		String matched_ids = null;
		Notification.Builder builder;
		Hashtable<String, String> oldIDTable = new Hashtable<String, String>();
		
		currentJson = getNewJSON(targetURL);
		if (currentJson == null) {
			Log.d(TAG, "DoUpdateReceiver.updateAndNotify(): Faild to getNewJSON.");
			return false;
		}
		
		//強制全削除モードなら全通知をキャンセル
		if (SettingManager.getAllClearFlag(mContext)) {
			Log.d(TAG, "Couponchecker.update(): Forced Clear All Notification.");
			notificationManager.cancelAll();
		}
		
		// Every stored coupon_id enters oldIDTable with the value "" and is marked "hit" below
		// when it appears in this run.
		if (matchedDataList != null && !matchedDataList.isEmpty()) {
			//サーチ結果を未処理・処理済みに分ける(DBを読みに行く)
			oldIDTable = new Hashtable<String, String>(); //一旦初期化
			try {
				sdb = helper.getReadableDatabase();
				String[] columns = {"_id", "coupon_id"};
				String sortOrder = "_id desc";
				Cursor c = sdb.query("coupons", columns, null, null, null, null, sortOrder);
				if (c != null) {
					if (c.moveToFirst()) {
						while (true) {
							oldIDTable.put(c.getString(c.getColumnIndex("coupon_id")), "");
							if (!c.moveToNext()) {
								break;
							}
						}
					}
					c.close();
				}
			} catch (SQLiteException e) {
				Log.d(TAG, "DoUpdateReceiver: SQLiteException when get oldIDs");
			}
			
			// Walks the list from the end, so index j also drives the notification limits and the
			// "when" offsets.
			for (int j = matchedDataList.size() - 1; j >= 0; j--) {
				Hashtable<String, String> detail = (Hashtable<String, String>) matchedDataList.get(j);
				if (detail != null) {
					String id = detail.get(COUPON_ID);
					String site = detail.get(COUPON_ORG_SITE);
					String url = detail.get(COUPON_URL);
					String title = detail.get("coupon_title");
					String summary = detail.get("coupon_summary");
					String shop = detail.get(COUPON_SHOP);
					String addr = detail.get(COUPON_ADDR);
					String priority = detail.get(PRIORITY);
					String end_time = detail.get(END_TIME);
					String lat = detail.get(LAT);
					String lng = detail.get(LNG);
					String max = detail.get(COUPON_MAX);
					String sold = detail.get(COUPON_SOLD);
					// Builds the price prefix from coupon_kakaku, adding commas by digit count:
					// "1234567" has 7 digits, so commas go in at 1 and then 5, giving
					// "【1,234,567円】".
					StringBuffer title_st = new StringBuffer(detail.get(COUPON_KAKAKU));
					
					//桁数が多いときは3ケタづつコンマを入れる
					if (title_st.length() > 9) {
						int end = title_st.length();
						title_st.insert(end - 9, ",");
						end = title_st.length();
						title_st.insert(end - 6, ",");
						end = title_st.length();
						title_st.insert(end - 3, ",");
						end = title_st.length();
						title_st.insert(end, "円】");
						title_st.insert(0, "【");
					} else if (title_st.length() > 6) {
						int end = title_st.length();
						title_st.insert(end - 6, ",");
						end = title_st.length();
						title_st.insert(end - 3, ",");
						end = title_st.length();
						title_st.insert(end, "円】");
						title_st.insert(0, "【");
					} else if (title_st.length() > 3) {
						int end = title_st.length();
						title_st.insert(end - 3, ",");
						end = title_st.length();
						title_st.insert(end, "円】");
						title_st.insert(0, "【");
					} else {
						int end = title_st.length();
						title_st.insert(end, "円】");
						title_st.insert(0, "【");
					}
					// For this one site the price prefix is emptied, so its message starts with
					// the title alone.
					if (site.equals("GROUPON")) {
						title_st.delete(0, title_st.length());
					}
					if (matched_ids != null) {
						matched_ids = matched_ids + "," + id;
					} else {
						matched_ids = id;
					}
					
					boolean hit = false;
					// Both branches store "hit", which has length 3 and so survives the deletion
					// pass, while stored ids not seen this run keep "" and are removed.
					if (oldIDTable != null && oldIDTable.containsKey(id)) {
						hit = true;    //oldID
						oldIDTable.put(id, "hit");
					} else {
						hit = false;    //newID
						oldIDTable.put(id, "hit");
					}
					
					String category_st = detail.get(COUPON_CATEGORY);
					String area_st = detail.get(COUPON_AREA);
					
					// When a shop name is present, its entities are decoded and category_st is
					// emptied so only the area is appended below; without a shop name, category
					// and area form the label.
					if (shop != null && shop.length() > 0) {
						shop = shop.trim();
						shop = shop.replaceAll("&amp;", "&");
						shop = shop.replaceAll("&apos;", "'");
						shop = shop.replaceAll("&lt;", "<");
						shop = shop.replaceAll("&gt;", ">");
						shop = shop.replaceAll("&#039;", "'");
						shop = shop.replaceAll("<br>", " ");
						category_st = "";
					} else if (shop == null || shop.length() == 0) {
						shop = category_st + " " + detail.get(COUPON_AREA);
					}
					
					String tmp_teika = detail.get(COUPON_TEIKA);
					String tmp_kakaku = detail.get(COUPON_KAKAKU);
					
					//parseIntは空データで例外が発生するため事前にチェック
					int teika = 0, kakaku = 0;
					// Empty or missing prices become 0 so that parseInt is not called on an empty
					// string.
					if (tmp_teika == null || tmp_teika.length() == 0) {
						teika = 0;
					} else {
						teika = Integer.parseInt(tmp_teika);
					}
					if (tmp_kakaku == null || tmp_kakaku.length() == 0) {
						kakaku = 0;
					} else {
						kakaku = Integer.parseInt(tmp_kakaku);
					}
					
					if (teika != 0 && kakaku != 0) {
						// Integer percentage off: list price 5000 and price 3500 give 1500 * 100 /
						// 5000 = 30, added as " <30%OFF> " before area and category.
						int off = (teika - kakaku) * 100 / teika;
						if (off > 0) {
							shop = shop + " <" + off + "%OFF> " + area_st + category_st;
						}
					}
					
					String msg1 = "[" + detail.get(COUPON_ORG_SITE) + "] " + shop;
					msg1 = msg1.replaceAll("\n", "");
					// Drops numeric character references written with exactly five digits.
					msg1 = msg1.replaceAll("&#\\d\\d\\d\\d\\d;", ""); //5桁の文字参照を除外
					String msg2 = title_st.toString() + detail.get(COUPON_TITLE);
					msg2 = msg2.replaceAll("\n", "");
					
					long time = System.currentTimeMillis();
					boolean prime = false;
					try {
						sdb = helper.getWritableDatabase();
						ContentValues contentValues = new ContentValues();
						contentValues.put("coupon_id", id);
						contentValues.put("msg1", msg1);
						contentValues.put("msg2", msg2);
						contentValues.put("coupon_site_url", url);
						
						int pri_int = Integer.parseInt(priority);
						
						//割引額に応じて優先度を加算
						int exchange = teika - kakaku;
						if (exchange > EX_MAX) {
							exchange = EX_MAX;
						}
						if (exchange >= EX_MIN) {
							int cashback_priority = exchange / EX_ADJUST;
							pri_int = pri_int + cashback_priority;
							priority = pri_int + "";
						}
						
						if (pri_int >= HOT_VALUE) {
							prime = true;
						}
						contentValues.put("priority", priority);
						contentValues.put("max", max);
						contentValues.put("sold", sold);
						contentValues.put("lat", lat);
						contentValues.put("lng", lng);
						contentValues.put("price", kakaku);
						contentValues.put("waribiki", exchange);
						contentValues.put("site", site);
						contentValues.put("area", area_st);
						
						// Only a value longer than 10 characters that splits on '-', whitespace
						// and ':' into six parts becomes an epoch time; anything else is stored as
						// -1.
						if (end_time != null && end_time.length() > 10) {
							//yyyy-MM-dd HH:mm:ss 形式
							String[] end = end_time.split("-|\\s|:");
							//6要素に分割できた場合のみ変換
							if (end != null && end.length == 6) {
								Calendar cal = Calendar.getInstance();
								cal.set(Calendar.YEAR, Integer.parseInt(end[0]));
								if (end[1].startsWith("0")) {
									end[1] = end[1].substring(1);
								}
								// Calendar months count from 0, so the month is reduced by one.
								cal.set(Calendar.MONTH, Integer.parseInt(end[1]) - 1);
								if (end[2].startsWith("0")) {
									end[2] = end[2].substring(1);
								}
								cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(end[2]));
								if (end[3].startsWith("0")) {
									end[3] = end[3].substring(1);
								}
								cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(end[3]));
								if (end[4].startsWith("0")) {
									end[4] = end[4].substring(1);
								}
								cal.set(Calendar.MINUTE, Integer.parseInt(end[4]));
								if (end[5].startsWith("0")) {
									end[5] = end[5].substring(1);
								}
								cal.set(Calendar.SECOND, Integer.parseInt(end[5]));
								contentValues.put("endtime", cal.getTimeInMillis());
							} else {
								contentValues.put("endtime", -1);
							}
						} else {
							contentValues.put("endtime", -1);
						}
						// A known coupon is updated in place and keeps its flag, newflag and time;
						// a new one gets newflag, flag 2 when hot or 0 otherwise, and the current
						// time.
						if (hit) {
							sdb.update("coupons", contentValues, "coupon_id = ?", new String[]{id});
							sdb.close();
						} else {
							contentValues.put("newflag", true);
							if (prime) {
								contentValues.put("flag", 2);
							} else {
								contentValues.put("flag", 0);
							}
							contentValues.put("time", time);
							long result = sdb.insert("coupons", null, contentValues);
							sdb.close();
							if (result < 0) {
								Log.d(TAG, "DoUpdateReceiver: SQLite Error. url=" + url);
							}
						}
					} catch (SQLiteException e) {
						Log.d(TAG, "DoUpdateReceiver: SQLiteException e=" + e.getMessage());
					}
					
					String tmp_msg1 = msg1;
					String tmp_msg2 = msg2;
					//エスケープシーカンス開放
					if (hit == false) {
						tmp_msg1 = tmp_msg1.replaceAll("&amp;", "&");
						tmp_msg1 = tmp_msg1.replaceAll("&apos;", "'");
						tmp_msg1 = tmp_msg1.replaceAll("&lt;", "<");
						tmp_msg1 = tmp_msg1.replaceAll("&gt;", ">");
						tmp_msg1 = tmp_msg1.replaceAll("&#039;", "'");  //'
						tmp_msg2 = tmp_msg2.replaceAll("&amp;", "&");
						tmp_msg2 = tmp_msg2.replaceAll("&apos;", "'");
						tmp_msg2 = tmp_msg2.replaceAll("&lt;", "<");
						tmp_msg2 = tmp_msg2.replaceAll("&gt;", ">");
						tmp_msg2 = tmp_msg2.replaceAll("&#039;", "'"); //'
						tmp_msg1 = tmp_msg1.replaceAll("&#034;", "\"");  //"
						tmp_msg2 = tmp_msg2.replaceAll("&#034;", "\"");
					} else {
						continue;
					}
					
					// A hot coupon is notified when its index is below 10, any other coupon when
					// its index is below 5.
					if ((prime && j < HOT_COUPON_MAX) || j < MAX_NOTIFY_NUM) {
						builder = new Notification.Builder(mContext);
						if (prime) {
							builder.setSmallIcon(R.drawable.hot_icon);
							builder.setContentTitle(tmp_msg1);
							// Adding j * 100 ms gives each notification a distinct time so their
							// display order follows the list index.
							builder.setWhen(time + (j * 100));
						} else {
							builder.setSmallIcon(R.drawable.normal_icon);
							builder.setContentTitle(tmp_msg1);
							builder.setWhen(time + (j * 100));
						}
						Intent alertIntent = new Intent(mContext, WebViewer.class);
						alertIntent.putExtra("coupon_site_url", url);
						alertIntent.putExtra("coupon_id", id);
						alertIntent.putExtra("msg1", tmp_msg1);
						alertIntent.putExtra("msg2", tmp_msg2);
						alertIntent.putExtra("time", time);
						// Each PendingIntent uses request code 0, so the type set to the coupon id
						// keeps the intents of different coupons apart.
						alertIntent.setType(id); //PendingIntentを区別するためタイプにIDを指定
						PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, alertIntent, 0);
						
						builder.setContentTitle(tmp_msg1);
						builder.setContentText(tmp_msg2);
						builder.setContentIntent(pendingIntent);
						// The coupon id parsed as an int is the notification id, which lets the
						// deletion pass below cancel it by the same number.
						notificationManager.notify(Integer.parseInt(id), builder.build());
					}
					notifyNum++;
				}
			}
		}
		
		//今回マッチしなかった旧IDの通知をキャンセルしDBから削除
		if (!oldIDTable.isEmpty()) {
			try {
				sdb = helper.getWritableDatabase();
			} catch (SQLiteException e) {
				Log.d(TAG, "DoUpdateReceiver: SQLiteException when deleting oldIDs");
			}
			Enumeration<String> e = oldIDTable.keys();
			while (e.hasMoreElements()) {
				String key = e.nextElement();
				String value = oldIDTable.get(key);
				if (value == null || value.length() <= 1) {
					notificationManager.cancel(Integer.parseInt(key));
					try {
						sdb.delete("coupons", "coupon_id = ?", new String[]{key});
					} catch (SQLiteException e2) {
						Log.d(TAG, "DoUpdateReceiver: SQLiteException when deleting oldIDs");
					}
				}
			}
			sdb.close();
		}
		
		Log.d(TAG, "DoUpdateReceiver.update(): UpdateResult[" + updateCt + "], MatchedData=" + matchedDataList.size() + ", NewData=" + notifyNum + ". ");
		updateCt++;
		
		// The summary counts new coupons, including those over the per-item notification limits.
		if (matchedDataList != null && notifyNum > 0) { //新着があればまとめて通知
			builder = new Notification.Builder(mContext);
			builder.setSmallIcon(R.drawable.arrow);
			// Its time is set past every per-coupon offset so it sorts after them.
			builder.setWhen(System.currentTimeMillis() + (notifyNum + 1) * 100);
			Intent alertIntent = new Intent(mContext, CouponListActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, alertIntent, 0);
			builder.setContentTitle("新着クーポンが\"" + notifyNum + "件\"あります。");
			builder.setContentText("クーポンチェッカーを起動");
			builder.setContentIntent(pendingIntent);
			// Id 0 is used when any alert is enabled and id 1 when none is, so the two kinds of
			// summary replace only their own kind.
			if (SettingManager.getLedFlag(mContext) || SettingManager.getSoundFlag(mContext) || SettingManager.getVibFlag(mContext)) {
				if (SettingManager.getSoundFlag(mContext)) {
					builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
				}
				if (SettingManager.getVibFlag(mContext)) {
					// No initial delay, then three 200 ms pulses separated by 100 ms pauses.
					builder.setVibrate(new long[]{0, 200, 100, 200, 100, 200});
				}
				if (SettingManager.getLedFlag(mContext)) {
					// Red light, 300 ms on and 1000 ms off.
					builder.setLights(Color.RED, 300, 1000);
				}
				notificationManager.notify(0, builder.build());
			} else {
				notificationManager.notify(1, builder.build());
			}
		}
		
		return true;
	}
	
}
