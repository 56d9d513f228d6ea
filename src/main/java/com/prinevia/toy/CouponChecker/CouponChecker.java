/*
 * Settings screen for the coupon check. It loads saved choices from SettingManager into buttons
 * and a keyword field, lets the user change the area, category, site and price filters through
 * multi-choice dialogs, and writes each change back. Changing any filter clears the stored last
 * JSON and old IDs before the new values are saved. Save and Cancel both store the keyword text
 * and finish: Save calls updateNow, while Cancel opens CouponListActivity. The options menu edits
 * the notification flags and the update interval, and a banner ad is placed in the admob layout
 * and revealed after a delay, with its load state kept in a static field shared across instances.
 */
package com.prinevia.toy.CouponChecker;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class CouponChecker extends Activity {

	public static final boolean DEBUG = false;
	private static final String TAG = "CouponChecker";
	private static final String CREDIT_URL = "http://allcoupon.jp";

	/**
	 * Compared only with the count of checked areas, to decide whether the over-limit warning is
	 * shown.
	 */
	private static final int MAX_AREA = 5;

	private String[] area_items;
	private String[] categoryType_items;
	private String[] site_items;
	/**
	 * Each row holds a display name at [0] and a stored id at [1]; the price dialog shows [0] and
	 * saves [1].
	 */
	private String[][] price_items;

	// オプションメニューのItemId
	private static final int MENU_NOTIF = Menu.FIRST;
	/**
	 * The three checkable notification items use consecutive ids after MENU_NOTIF, so
	 * onOptionsItemSelected can tell them apart by id.
	 */
	private static final int MENU_LED = Menu.FIRST + 1;
	private static final int MENU_SOUND = Menu.FIRST + 2;
	private static final int MENU_VIB = Menu.FIRST + 3;

	/**
	 * Static, so it is reassigned on each onCreate and stays reachable from other classes after
	 * this activity finishes.
	 */
	public static DBManager helper;
	public static SQLiteDatabase sdb;
	static final int DB_VERSION = 3;

	// AdMob
	public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	/**
	 * RELOAD makes the next onResume load a new request, NOT_SHOW keeps the banner container
	 * hidden, and SHOW lets the delayed reveal make it visible.
	 */
	private static final int AD_STATE_RELOAD = -1;
	private static final int AD_STATE_NOT_SHOW = 0;
	private static final int AD_STATE_SHOW = 1;
	/**
	 * Static, so the state outlives a single activity instance; onDestroy sets it back to RELOAD.
	 */
	private static int adState = AD_STATE_RELOAD;
	AdView adView;
	static AdRequest adRequest;
	LinearLayout layout_ad;
	/**
	 * 3 * 1000 = 3000 ms. onAdLoaded and onResume both wait this long before showing the banner.
	 */
	private final long TIME_TO_SHOW_AD = 3 * 1000;
	static Context thisContext;
	/**
	 * Static and cleared on the first no-fill; once it is false, later instances create their
	 * AdView with BANNER size from the start.
	 */
	private static boolean SMART_BANNER_FLAG = true;

	static int updateCt = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		thisContext = this;

		area_items = SettingManager.getAreaItems(this);
		categoryType_items = SettingManager.getCategoryTypeItems(this);
		site_items = SettingManager.getSiteItems(this);

		// The database name and DB_VERSION are passed to getInstance, so a version change here
		// reaches DBManager.
		helper = DBManager.getInstance(this, "coupons.db",
				null, DB_VERSION);

		price_items = SettingManager.getPriceItems(this);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // キーボードを常に非表示

		// requestWindowFeature must run before setContentView below, otherwise the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// タイトルバーを消す

		setContentView(R.layout.setting_window);

		// Buttonを取得後、イベントリスナを設定する
		final Button areaButton = (Button) findViewById(R.id.buttonArea);
		final Button categoryTypeButton = (Button) findViewById(R.id.buttonCategoryType);
		final Button siteButton = (Button) findViewById(R.id.buttonSite);
		final Button priceButton = (Button) findViewById(R.id.buttonPrice);
		final EditText keywordEditText = (EditText) findViewById(R.id.keywordEditText);
		final Button cancelButton = (Button) findViewById(R.id.button_cancel);
		final Button saveButton = (Button) findViewById(R.id.button_save);
		final TextView creditText = (TextView) findViewById(R.id.credit_text);

		// 保存済みの設定を表示
		keywordEditText.setText(SettingManager.getRawKeywords(this));
		areaButton.setText(SettingManager.getRawArea(thisContext));
		categoryTypeButton.setText(SettingManager.getRawCategory(thisContext));
		siteButton.setText(SettingManager.getRawSite(thisContext));
		priceButton.setText(SettingManager.getMsgPrices(this));

		areaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog edits this array in place; Cancel discards it because nothing is
				// saved on that path.
				final boolean[] flags = SettingManager
						.getAreaFlags(thisContext);
				new AlertDialog.Builder(thisContext)
						.setIcon(R.drawable.ic_menu_myplaces)
						.setTitle("エリアを選択して下さい(最大5個まで)")
						.setMultiChoiceItems(area_items, flags,
								new DialogInterface.OnMultiChoiceClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which, boolean isChecked) {
										flags[which] = isChecked;
									}
								})
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Joins the checked names with commas in list order, e.g.
										// flags {true,false,true} over items A,B,C gives "A,C"
										// with ct 2; msg stays null when nothing is checked.
										String msg = null;
										int ct = 0;
										for (int i = 0; i < flags.length; ++i) {
											if (flags[i]) {
												++ct;
												if (msg == null) {
													msg = area_items[i];
												} else {
													msg += ("," + area_items[i]);
												}
											}
										}
										// Neither warning returns early, so the button text and
										// save steps below still run after the dialog is shown.
										if (ct > MAX_AREA) {
											AlertDialog.Builder bldr = new AlertDialog.Builder(
													v.getContext());
											bldr.setTitle("申し訳御座いません");
											bldr.setMessage("エリア選択は最大で"
													+ MAX_AREA
													+ "個までしか対応しておりません。\n("
													+ (MAX_AREA + 1)
													+ "個目以降は無効になります)");
											DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													setResult(RESULT_OK);
												}
											};
											bldr.setPositiveButton("OK", listener);
											bldr.create();
											bldr.show();
										} else if (ct == 0) {
											// With nothing checked, the first item is forced on in
											// both msg and flags, so the saved flags and text
											// agree and msg is no longer null.
											msg = area_items[0];
											flags[0] = true;
											AlertDialog.Builder bldr = new AlertDialog.Builder(
													v.getContext());
											bldr.setTitle("エリアが1つも選択されていません！");
											bldr.setMessage("エリアが1つ以上ないとアプリが動作しないため、デフォルトの設定に戻します。\n(東京を自動選択します)");
											DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													setResult(RESULT_OK);
												}
											};
											bldr.setPositiveButton("OK", listener);
											bldr.create();
											bldr.show();
										}
										areaButton.setText(msg);

										// Comparing the joined text decides whether anything
										// changed; only then are the last JSON and old IDs emptied
										// and the new flags and text stored.
										if ((msg == null)
												|| (!msg
														.equals(SettingManager
																.getRawArea(thisContext)))) {
											SettingManager.setLastJSON(
													thisContext, "");
											SettingManager.setOldIDs(
													thisContext, "");
											SettingManager.setAreaFlags(
													thisContext, flags);
											SettingManager.setRawArea(
													thisContext, msg);
										}
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			}
		});
		categoryTypeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final boolean[] flags = SettingManager
						.getCategoryTypeFlags(thisContext);
				new AlertDialog.Builder(thisContext)
						.setIcon(R.drawable.ic_menu_search)
						.setTitle("カテゴリを選択して下さい(複数選択可)")
						.setMultiChoiceItems(categoryType_items, flags,
								new DialogInterface.OnMultiChoiceClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which, boolean isChecked) {
										flags[which] = isChecked;
									}
								})
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Same join as the area dialog but without a count or
										// limit; if nothing is checked, msg stays null, the button
										// gets null text and the null branch below still saves.
										String msg = null;
										for (int i = 0; i < flags.length; ++i) {
											if (flags[i]) {
												if (msg == null) {
													msg = categoryType_items[i];
												} else {
													msg += ("," + categoryType_items[i]);
												}
											}
										}
										categoryTypeButton.setText(msg);

										if ((msg == null)
												|| (!msg.equals(SettingManager
														.getRawCategory(thisContext)))) {
											SettingManager.setLastJSON(
													thisContext, "");
											SettingManager.setOldIDs(
													thisContext, "");
											SettingManager
													.setRawCategory(
															thisContext,
															msg);
											SettingManager
													.setCategoryTypeFlags(
															thisContext, flags);
										}
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			}
		});
		siteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final boolean[] flags = SettingManager
						.getSiteFlags(thisContext);
				new AlertDialog.Builder(thisContext)
						.setIcon(R.drawable.shop)
						.setTitle("クーポンサイトを選択して下さい(複数選択可)")
						.setMultiChoiceItems(site_items, flags,
								new DialogInterface.OnMultiChoiceClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which, boolean isChecked) {
										flags[which] = isChecked;
									}
								})
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// As with categories, an empty selection leaves msg null
										// and falls into the save branch below.
										String msg = null;
										for (int i = 0; i < flags.length; ++i) {
											if (flags[i]) {
												if (msg == null) {
													msg = site_items[i];
												} else {
													msg += ("," + site_items[i]);
												}
											}
										}
										siteButton.setText(msg);

										if ((msg == null)
												|| (!msg.equals(SettingManager
														.getRawSite(thisContext)))) {
											SettingManager.setLastJSON(
													thisContext, "");
											SettingManager.setOldIDs(
													thisContext, "");
											SettingManager.setSiteFlags(
													thisContext, flags);
											SettingManager.setRawSite(
													thisContext, msg);
										}
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			}
		});
		priceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilds the check states by matching each row's id at [1] against the saved
				// ids; a saved id with no matching row is simply not shown.
				String[] validPrices = SettingManager.getPrices(thisContext);
				final boolean[] flags = new boolean[price_items.length];
				for (int i = 0; i < flags.length; ++i) {
					flags[i] = false;
					for (int j = 0; j < validPrices.length; j++) {
						if (price_items[i][1].equals(validPrices[j])) {
							flags[i] = true;
							break;
						}
					}
				}
				// Only the names at [0] are shown, indexed like price_items, so flags[i] maps back
				// to row i.
				final String[] price_names = new String[price_items.length];
				for (int i = 0; i < price_items.length; ++i) {
					price_names[i] = price_items[i][0];
				}
				new AlertDialog.Builder(thisContext)
						.setIcon(R.drawable.ic_money)
						.setTitle("価格帯を選択して下さい(最低1個以上)")
						.setMultiChoiceItems(price_names, flags,
								new DialogInterface.OnMultiChoiceClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which, boolean isChecked) {
										flags[which] = isChecked;
									}
								})
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										String msg = null;
										List<String> ids = new ArrayList<String>();

										// Labels are joined with a comma and a space, the format
										// compared against getMsgPrices below; ids collects the
										// matching [1] values in the same order.
										int ct = 0;
										for (int i = 0; i < flags.length; ++i) {
											if (flags[i]) {
												++ct;
												ids.add(price_items[i][1]);
												if (msg == null) {
													msg = price_names[i];
												} else {
													msg += (", " + price_names[i]);
												}
											}
										}
										// With nothing checked, every row is selected: e.g. rows
										// named X, Y, Z give msg "X, Y, Z" and all three ids, so
										// msg is never null at the comparison below.
										if (ct == 0) {
											ids.add(price_items[0][1]);
											msg = price_names[0];
											flags[0] = true;
											for (int i = 1; i < price_items.length; ++i) {
												ids.add(price_items[i][1]);
												msg += (", " + price_names[i]);
												flags[i] = true;
											}
											AlertDialog.Builder bldr = new AlertDialog.Builder(
													v.getContext());
											bldr.setTitle("価格帯が1つも選択されていません！");
											bldr.setMessage("価格帯が1つ以上ないとアプリが動作しないため、デフォルトの設定に戻します。\n(全価格帯を選択します)");
											DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													setResult(RESULT_OK);
												}
											};
											bldr.setPositiveButton("OK", listener);
											bldr.create();
											bldr.show();
										}
										priceButton.setText(msg);

										// Saved ids are replaced only when the label text changed;
										// the list is copied into a String array sized to ids.
										if (!msg.equals(SettingManager
												.getMsgPrices(thisContext))) {
											SettingManager.setLastJSON(
													thisContext, "");
											SettingManager.setOldIDs(
													thisContext, "");
											SettingManager
													.setPrices(
															thisContext,
															ids.toArray(new String[ids
																	.size()]));
										}
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the field's current text, then calls finish; finish only schedules the
				// close, so the toast and updateNow below still run.
				EditText keywordEditText = ((EditText) findViewById(R.id.keywordEditText));
				SettingManager.setKeywords(thisContext, ""
						+ keywordEditText.getText());
				finish();
				Toast.makeText(thisContext, "クーポンの自動チェックを開始します！",
						Toast.LENGTH_SHORT).show();

				SettingManager.updateNow(thisContext);// アップデートサービス開始
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(thisContext, "取得済みクーポンを表示します。",
						Toast.LENGTH_SHORT).show();

				// 入力したキーワードを保存して終了
				SettingManager.setKeywords(thisContext, ""
						+ keywordEditText.getText());
				// Opens the coupon list from the application context, then finishes so this screen
				// is not left beneath it.
				Intent i = new Intent(getApplicationContext(),
						CouponListActivity.class);
				startActivity(i);
				finish();
				Log.d(TAG, "CouponChecker: Start Background Auto Coupon Check.");
			}
		});
		creditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(thisContext,
						"オールクーポンジャパンのWebサイトを表示します。",
						Toast.LENGTH_SHORT).show();
				// Opens the credit page in whatever app handles ACTION_VIEW for the parsed URI.
				Uri uri = Uri.parse(CREDIT_URL);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
		});

		//　広告を表示
		adView = new AdView(this);
		adView.setAdUnitId(AD_UNIT_ID); // 入手したIDをセット
		// An AdView's size is set once; the flag decides it here, and onAdFailedToLoad may switch
		// later views to BANNER.
		if (SMART_BANNER_FLAG) {
			adView.setAdSize(AdSize.SMART_BANNER); // 広告のサイズ(ここを変更) SMART_BANNER
		} else {
			adView.setAdSize(AdSize.BANNER); // 広告のサイズ(ここを変更)
		}

		// 広告を設置
		layout_ad = (LinearLayout) findViewById(R.id.admob);
		layout_ad.addView(adView);

		// AdMob
		adRequest = new AdRequest.Builder().build();

		// 広告の読み込み状態に応じて表示を切り替える
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				// A closed ad sets NOT_SHOW, so the next onResume hides the banner container.
				adState = AD_STATE_NOT_SHOW;
			}

			@Override
			public void onAdLoaded() {
				// SHOW is set at once, but the container is revealed only if the state is still
				// SHOW once TIME_TO_SHOW_AD has passed.
				adState = AD_STATE_SHOW;
				// 3秒後に広告を表示させる
				final Handler mHandler = new Handler();
				// The new thread only posts to mHandler, which was created on the thread running
				// this callback, so the delayed visibility change runs on that thread and not on
				// the new one.
				new Thread(new Runnable() {
					@Override
					public void run() {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (adState == AD_STATE_SHOW) {
									layout_ad.setVisibility(View.VISIBLE);
								}
							}
						}, TIME_TO_SHOW_AD);
					}
				}).start();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// The first no-fill retries once with the smaller BANNER size. Any other failure, or
				// a second no-fill, marks the ad for reload on the next onResume.
				if (SMART_BANNER_FLAG && (errorCode == AdRequest.ERROR_CODE_NO_FILL)) {
					// No FILL の場合
					SMART_BANNER_FLAG = false;
					// サイズは一度しか設定できないため、新しいAdViewで再読込する
					layout_ad.removeView(adView);
					// The old view is destroyed after removal; passing this to setAdListener keeps
					// the same listener on the new view.
					adView.destroy();
					adView = new AdView(CouponChecker.this);
					adView.setAdUnitId(AD_UNIT_ID);
					adView.setAdSize(AdSize.BANNER); // 広告のサイズ(ここを変更)
					adView.setAdListener(this);
					layout_ad.addView(adView);
					adView.loadAd(adRequest);
				} else {
					adState = AD_STATE_RELOAD;
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}

		// 広告をリロード
		if ((adState == AD_STATE_RELOAD) && (adView != null)
				&& (adRequest != null)) {
			adView.loadAd(adRequest);
		}
		// 広告表示
		if (layout_ad.getVisibility() != View.VISIBLE) {
			final Handler mHandler = new Handler();
			new Thread(new Runnable() {
				@Override
				public void run() {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (adState == AD_STATE_SHOW) {
								layout_ad.setVisibility(View.VISIBLE);
							}
						}
					}, TIME_TO_SHOW_AD);
				}
			}).start();
		}

		// 広告が閉じられた場合は非表示
		if (adState == AD_STATE_NOT_SHOW) {
			// Checked after scheduling, so a closed ad keeps the container GONE, and the delayed
			// check skips it as well.
			layout_ad.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.settingwindow_menu, menu);// Inflate the menu

		// The notification submenu and its three checkable items are added in code, with each
		// initial check read from SettingManager.
		SubMenu subMenuStyle = menu.addSubMenu(R.id.group02, MENU_NOTIF, 0,
				"新着クーポン通知設定").setIcon(R.drawable.bell);
		subMenuStyle.add(0, MENU_LED, 0, "LED通知")
				.setCheckable(true)
				.setChecked(SettingManager.getLedFlag(thisContext));
		subMenuStyle.add(0, MENU_SOUND, 0, "サウンド通知")
				.setCheckable(true)
				.setChecked(SettingManager.getSoundFlag(thisContext));
		subMenuStyle.add(0, MENU_VIB, 0, "バイブレーション通知")
				.setCheckable(true)
				.setChecked(SettingManager.getVibFlag(thisContext));

		// The stored interval in milliseconds picks the checked item: 7200000 is 2 × 3600000 (two
		// hours), 14400000 is four hours and 21600000 is six hours; any other value leaves none
		// checked.
		long interval = SettingManager.getUpdateWait(thisContext);
		if (interval == (AlarmManager.INTERVAL_HOUR)) {
			menu.findItem(R.id.menu_1h).setChecked(true);
		} else if (interval == (7200000L)) {
			menu.findItem(R.id.menu_2h).setChecked(true);
		} else if (interval == (14400000L)) {
			menu.findItem(R.id.menu_4h).setChecked(true);
		} else if (interval == (21600000L)) {
			menu.findItem(R.id.menu_6h).setChecked(true);
		} else if (interval == (AlarmManager.INTERVAL_HALF_DAY)) {
			menu.findItem(R.id.menu_12h).setChecked(true);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ids not handled here.
		switch (item.getItemId()) {
		case MENU_LED:
			// The new flag is the negation of the current check and is saved before the mark is
			// flipped, so both steps use the same old state.
			SettingManager.setLedFlag(thisContext, !item.isChecked());
			item.setChecked(!item.isChecked()); // 選択状態を反転させる
			break;
		case MENU_SOUND:
			SettingManager.setSoundFlag(thisContext, !item.isChecked());
			item.setChecked(!item.isChecked()); // 選択状態を反転させる
			break;
		case MENU_VIB:
			SettingManager.setVibFlag(thisContext, !item.isChecked());
			item.setChecked(!item.isChecked()); // 選択状態を反転させる
			break;
		case R.id.menu_updateNow:
			String msg = "取得済みクーポンの履歴をクリアしてからクーポンの自動チェックを開始します。";
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			// finish comes first, yet the view is still found and the keyword saved before
			// ResetAndUpdateStart runs.
			finish();

			EditText keywordEditText = ((EditText) findViewById(R.id.keywordEditText));
			SettingManager.setKeywords(this, "" + keywordEditText.getText());

			SettingManager.ResetAndUpdateStart(thisContext);
			break;
		case R.id.menu_1h:
			// Intervals are saved in milliseconds, matching the values onCreateOptionsMenu
			// compares.
			SettingManager.setUpdateWait(thisContext, AlarmManager.INTERVAL_HOUR);
			item.setChecked(true);
			break;

		case R.id.menu_2h:
			SettingManager.setUpdateWait(thisContext, 7200000L);
			item.setChecked(true);
			break;
		case R.id.menu_4h:
			SettingManager.setUpdateWait(thisContext, 14400000L);
			item.setChecked(true);
			break;
		case R.id.menu_6h:
			SettingManager.setUpdateWait(thisContext, 21600000L);
			item.setChecked(true);
			break;
		case R.id.menu_12h:
			SettingManager.setUpdateWait(thisContext, AlarmManager.INTERVAL_HALF_DAY);
			item.setChecked(true);
			break;
		}
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}

		// Reset so that the next instance's onResume loads a fresh ad.
		adState = AD_STATE_RELOAD;

		// Leaving the screen by any path runs these two SettingManager start calls.
		SettingManager.autoUpdateStart(thisContext);
		SettingManager.autoOnTimeUpdateStart(thisContext);

	}

}
