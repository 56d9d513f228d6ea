/*
 * Shows the saved coupons as a list read from the local SQLite coupons table, and lets the user
 * change the sort order, fetch new coupons, or reset history. Every refresh of the view follows
 * the same path: createCouponData rebuilds the list field in the order set by the static sortFlag,
 * and then a new CouponAdapter wraps that list and is set on the ListView. Refresh and reset start
 * the update through SettingManager, then poll on mHandler every few seconds until the stored
 * update counter has moved enough or a timeout passes. A banner ad sits in the admob layout, and
 * the static adState, shared across instances, controls when it is shown.
 */
package com.prinevia.toy.CouponChecker;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

//メインの一覧画面です。
public class CouponListActivity extends ListActivity {
	private static final String TAG = "CouponChecker";
	private static final boolean DEBUG=false;
	/**
	 * Ad states: RELOAD means onResume should request a new ad, NOT_SHOW hides the banner area,
	 * and SHOW lets the delayed task make the banner visible.
	 */
	private static final int AD_STATE_RELOAD=-1;
	private static final int AD_STATE_NOT_SHOW=0;
	private static final int AD_STATE_SHOW=1;
	/**
	 * Static, so the state survives recreation of the activity; onDestroy and a failed load set it
	 * back to RELOAD.
	 */
	private static int adState=AD_STATE_RELOAD;
	/**
	 * Delay in milliseconds between a load or resume and the banner being made visible.
	 */
	private final long TIME_TO_SHOW_AD = 3000;
	/**
	 * Static and cleared once a smart banner gets no fill, so later instances go straight to the
	 * standard banner size.
	 */
	private static boolean SMART_BANNER_FLAG=true;
	public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	static AdRequest adRequest;
	AdView adView;
	LinearLayout layout_ad;

	private static SQLiteDatabase sdb = null;
	private static DBManager helper  = null;
	static final int DB_VERSION = 3;
	private static final String COUPON_ID = "coupon_id";
	private static final String COUPON_ORG_SITE_URL = "coupon_site_url";
	/**
	 * Raw list of CouponStatus objects, replaced by createCouponData on each call and handed to
	 * each new CouponAdapter.
	 */
	private ArrayList list = null;
	/**
	 * Sort mode shared by the dialog, the options menu and createCouponData: 0 acquisition order,
	 * 1 price, 2 discount, 3 end time, 4 area, 5 site, 6 recommended. Because it is static, the
	 * chosen order survives recreation.
	 */
	static int sortFlag=0;
	private String getMoreURI="market://search?q=pub:\"Example Publisher\"";
	private CouponAdapter adapter = null;
	private Runnable runnable;
	private Handler mHandler = new Handler();
	/**
	 * Polling period in milliseconds; the reset path also waits a third of it, 1000 ms, before its
	 * first tick.
	 */
	private final int INTERVAL = 3000;//updateが完了するまで3秒くらい待つ
	static ProgressBar progressBar;
	/**
	 * Index of the first visible row, saved in onPause and restored in onResume; topPositionY
	 * stays 0, so that row is placed at the top edge.
	 */
	int topPosition = 0;
	int topPositionY = 0 ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(DEBUG)Log.d(TAG,"CouponListActivity:"+"onCreate");
		//初回起動時は条件の設定画面へ移動する
		if(SettingManager.getLastUpdateTimes(getApplicationContext())==0){
			Intent i = new Intent(getApplicationContext(), CouponChecker.class);
			startActivity(i);
			Toast.makeText(getApplicationContext(),"欲しいクーポンの条件を登録し、「自動チェックON」をクリックして下さい。",Toast.LENGTH_LONG).show();
			Toast.makeText(getApplicationContext(),"条件に合うクーポンがステータスバーに自動通知されるようになります。",Toast.LENGTH_LONG).show();

			Toast.makeText(getApplicationContext(),"また\"クーポンリスト\"の画面では取得済みクーポンを一覧でチェックできます。",Toast.LENGTH_LONG).show();
			finish();
			SettingManager.addLastUpdateTimes(getApplicationContext());

		}
		String title=this.getText(R.string.app_name).toString();
		// The title suffix follows sortFlag; 0 keeps the plain app name.
		if(sortFlag!=0){
			if(sortFlag==1)title+="(価格順)";
			else if(sortFlag==2)title+="(お得順)";
			else if(sortFlag==3)title+="(終了間近順)";
			else if(sortFlag==4)title+="(エリア順)";
			else if(sortFlag==5)title+="(サイト順)";
			else if(sortFlag==6)title+="(オススメ順)";

		}

		setTitle(title);
		setContentView(R.layout.list);
		progressBar = (ProgressBar)this.findViewById(R.id.progress);
		progressBar.setMax(100);
		progressBar.setProgress(20);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);
		Button backButton = (Button)findViewById(R.id.button_back);
		Button refreshButton = (Button)findViewById(R.id.button_refresh);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog rows are in a different order from the sortFlag values, so itemNum
				// maps flag to row: flag 6 (recommended) is row 1, and flags 1 to 5 are rows 2 to
				// 6. For example, sortFlag 3 preselects row 4, end time.
				String str_items[] = 
				{"取得順(デフォルト)","オススメ順", "価格順","お得順", "終了間近順","エリア順", "サイト順"};
				String msg[] = 
					{"クーポンを取得した順に並べます。","オススメなクーポン順に並べます。","価格順に並べます。", "割引額が大きい順に並べます。","販売終了時刻が近い順に並べます。","販売エリア順に並べます。","クーポンサイト順に並べます。"};
				int itemNum=0;
				if(sortFlag==0){
					itemNum=0;
				}else if(sortFlag==6){
					itemNum=1;
				}else if(sortFlag==1){
					itemNum=2;
				}else if(sortFlag==2){
					itemNum=3;
				}else if(sortFlag==3){
					itemNum=4;
				}else if(sortFlag==4){
					itemNum=5;
				}else if(sortFlag==5){
					itemNum=6;
				}
				new AlertDialog.Builder(v.getContext())
				.setIcon(R.drawable.normal_icon)
				.setTitle("クーポンの並び替え")
				.setSingleChoiceItems(str_items, itemNum, new DialogInterface.OnClickListener() {
					// Reverse of the mapping above: row 1 sets flag 6, and row k from 2 to 6 sets
					// flag k-1. The list is then rebuilt under a fresh adapter. msg is indexed by
					// row, not by flag.
					public void onClick(DialogInterface dialog, int which) {
						String title=getText(R.string.app_name).toString();
						if(which==0){
							sortFlag=0;
						}else if(which==2){
							sortFlag=1;
							title+="(価格順)";
						}else if(which==3){
							sortFlag=2;
							title+="(お得順)";
						}else if(which==4){
							sortFlag=3;
							title+="(終了間近順)";
						}else if(which==5){
							sortFlag=4;
							title+="(エリア順)";
						}else if(which==6){
							sortFlag=5;
							title+="(サイト順)";

						}else if(which==1){
							sortFlag=6;
							title+="(オススメ順)";
						}
						setTitle(title);
						createCouponData();
						adapter = new CouponAdapter(getApplicationContext(), R.layout.coupon_row, list);
						setListAdapter(adapter);
						ListView lv = getListView();
						lv.setBackgroundResource(R.drawable.back);
						Toast.makeText(getApplicationContext(),msg[which],Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				})
				.show();
			}
		});
		// A long press opens the options menu, which also holds reset, settings, the market search
		// and the terms of use.
		backButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Toast toast=Toast.makeText(getApplicationContext(),"「並び替え」を長押するとメニューを表示します。", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				openOptionsMenu();
				return true;
			}
		});
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
				progressBar.setVisibility(View.VISIBLE);
				final Context mContext = v.getContext();
				// Snapshot of the update counter. The poller below counts a tick as progress only
				// once the stored counter is above this value.
				final int lastUpdate = SettingManager.getLastUpdateTimes(mContext);
				Toast.makeText(mContext,"新着クーポンがあるかチェックし、完了したらお知らせします。",
						Toast.LENGTH_SHORT).show();
				Toast.makeText(mContext,"(リフレッシュが完了するまで作業を続けていて問題ありません)",
						Toast.LENGTH_SHORT).show();

				SettingManager.setLastJSON(mContext, "");
				SettingManager.updateNow(mContext);
				SettingManager.autoUpdateStart(mContext);
				SettingManager.autoOnTimeUpdateStart( mContext);
				boolean[] areaFlags = SettingManager.getAreaFlags(mContext);
				// waitTime is 1 plus the number of selected areas, and the loop stops once op
				// passes 4, so it is at most 5. For example, two selected areas give waitTime 3.
				int op=1;
				for(int k=0;k<areaFlags.length;k++){
					if(areaFlags[k] ){
						op++;
					}
					if(op>4)break;
				}
				final int waitTime = op;
				// Runs first after 1000 ms and then every INTERVAL. Each tick adds to ct, and also
				// to ct2 once the counter has passed lastUpdate. The list is shown as complete
				// when ct2 exceeds waitTime; with waitTime 3, that is four progress ticks, about
				// 12 s. Otherwise, when ct reaches 21 (about a minute), the poller stops and shows
				// whatever the database holds.
				runnable = new Runnable() {
					int ct =0;//timeout用
					int ct2 = 0;//waitTime越えたか判定用
					public void run() {
						if(ct2>waitTime){
							createCouponData();
							adapter = new CouponAdapter(mContext, R.layout.coupon_row, list);
							setListAdapter(adapter);
							ListView lv = getListView();
							lv.setBackgroundResource(R.drawable.back);
							Toast.makeText(mContext,"クーポンのチェックが完了しました。",
									Toast.LENGTH_SHORT).show();
							progressBar.setVisibility(View.GONE);
						}else
							if(ct>20){	
								createCouponData();
								adapter = new CouponAdapter(mContext, R.layout.coupon_row, list);

								// On timeout, an empty result leaves the previous adapter in place
								// and only reports the failure.
								if(adapter.isEmpty()){
									Toast.makeText(mContext,"条件に合致するクーポンが無いか、クーポンの取得に失敗しました。",
											Toast.LENGTH_SHORT).show();
									Toast.makeText(mContext,"しばらくしてから再度チェックして下さい。",
											Toast.LENGTH_SHORT).show();
									progressBar.setVisibility(View.GONE);

								}else{
									setListAdapter(adapter);
									ListView lv = getListView();
									lv.setBackgroundResource(R.drawable.back);
									Toast.makeText(mContext,"クーポンのチェックが終了しました。",
											Toast.LENGTH_SHORT).show();			
									progressBar.setVisibility(View.GONE);
								}

							}else{
								ct++;
								if(SettingManager.getLastUpdateTimes(mContext)> lastUpdate)ct2++;
								mHandler.postDelayed(this, INTERVAL);
							}
					}
				};
				mHandler.postDelayed(runnable, 1000);
			}
		});
		adView = new AdView(this);
		adView.setAdUnitId(AD_UNIT_ID);

		// The size must be set before loading. A smart banner is used until a no-fill error clears
		// SMART_BANNER_FLAG.
		if(SMART_BANNER_FLAG){
			adView.setAdSize(AdSize.SMART_BANNER);
		}else{

			adView.setAdSize(AdSize.BANNER);
		}
		layout_ad = (LinearLayout)findViewById(R.id.admob);
		layout_ad.addView(adView);
		// Kept in a static field so onResume can reuse the same request when adState asks for a
		// reload.
		adRequest = new AdRequest.Builder().build();
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				//スマートバナーが取得できない場合は通常バナーで再読込する
				if(SMART_BANNER_FLAG&&errorCode==AdRequest.ERROR_CODE_NO_FILL){
					// The flag is cleared first, so a second no-fill on the standard banner goes
					// to the else branch and marks a reload instead of retrying again.
					SMART_BANNER_FLAG=false;
					//サイズは一度しか設定できないため、新しいAdViewで再読込する
					layout_ad.removeView(adView);
					adView.destroy();
					adView = new AdView(CouponListActivity.this);
					adView.setAdUnitId(AD_UNIT_ID);
					adView.setAdSize(AdSize.BANNER);
					// Reuses this listener, so the replacement view feeds the same adState
					// handling.
					adView.setAdListener(this);
					layout_ad.addView(adView);
					adView.loadAd(adRequest);
				}else{
					adState=AD_STATE_RELOAD;
				}
			}

			@Override
			public void onAdClosed() {
				adState=AD_STATE_NOT_SHOW;
			}
			@Override
			public void onAdLoaded() {
				adState=AD_STATE_SHOW;

				// The reveal is deferred by TIME_TO_SHOW_AD. The handler is created on the main
				// thread, so the delayed task runs there even though a new thread posts it. The
				// banner is shown only if adState is still SHOW by then, so a close event in the
				// meantime keeps it hidden.
				final Handler mHandler = new Handler();
				new Thread(new Runnable() {
					@Override
					public void run() {	
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(adState==AD_STATE_SHOW){
									layout_ad.setVisibility(View.VISIBLE);
								}
							}
						}, TIME_TO_SHOW_AD);
					}
				}).start();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		if(adView != null){
			adView.pause();
		}
		// Saves the scroll position, because onResume swaps in a new adapter and the list would
		// otherwise start at the top.
		ListView lv = (ListView)findViewById(android.R.id.list);
		topPosition = lv.getFirstVisiblePosition(); 			

	}
	@Override
	  protected void onDestroy() {
	    super.onDestroy();
	    if(adView != null){
	        adView.destroy();
	    }
	    // The next instance will request a fresh ad in onResume.
	    adState=AD_STATE_RELOAD;
	}
	@Override
	public void onResume() {
		super.onResume();
		if(adView != null){
		   adView.resume();
		}
			// Only the RELOAD state triggers loadAd: on first start, after onDestroy, or after a
			// load failure that is not the smart-banner no-fill.
			if( adState==AD_STATE_RELOAD ){
				if(adView!=null && adRequest!=null){
				    adView.loadAd( adRequest );
				}
			}
		
		// Same delayed reveal as in onAdLoaded, for a banner that loaded earlier but is still
		// hidden.
		if(layout_ad.getVisibility()!=View.VISIBLE){
			final Handler mHandler = new Handler();
			new Thread(new Runnable() {
				@Override
				public void run() {	
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(adState==AD_STATE_SHOW){
								layout_ad.setVisibility(View.VISIBLE);
							}
						}
					}, TIME_TO_SHOW_AD);
				}
			}).start();
		}
		// After a closed ad, the banner area stays collapsed.
		if(adState==AD_STATE_NOT_SHOW){
			layout_ad.setVisibility(View.GONE);
		}
		//クーポンを読込
		createCouponData();
		Context mContext = getApplicationContext();
		ListView lv = getListView();
		lv.setBackgroundResource(R.drawable.back);
		adapter = new CouponAdapter(mContext, R.layout.coupon_row, list);

		setListAdapter(adapter);

		//表示できるクーポンが無い場合は案内を表示する
		if( adapter.isEmpty() || list.isEmpty()){
			// Replaces the list with one placeholder CouponStatus that is not read from the
			// database. It carries a notice that nothing can be shown and a prompt to press
			// update; its id, flag and end time are fixed values set only here.
			list=new ArrayList(); 				
			CouponStatus coupon=new CouponStatus();
			coupon.setCouponId("0000");
			coupon.setURL("http://allcoupon.jp/");
			coupon.setMsg1("表示可能なクーポンがありません。");
			coupon.setMsg2("右下の「更新」を押して新着クーポンがあるかチェックしてみて下さい。");
			coupon.setFlag(-1);
			coupon.setTime(System.currentTimeMillis());
			coupon.setEndtime(-1);
			coupon.setNewFlag(false);
			list.add(coupon);
			adapter = new CouponAdapter(getApplicationContext(), R.layout.coupon_row, list);
			setListAdapter(adapter);
		} 
		// Restores the row saved in onPause after the adapter swap.
		ListView lv2 = (ListView)findViewById(android.R.id.list);
		lv2.setSelectionFromTop(topPosition, topPositionY); 			

	}


	/**
	 * Rebuilds list from the coupons table on each call, and leaves it empty if the helper or
	 * database cannot be obtained. It first reads MAX(priority), then queries the listed columns
	 * in the order set by sortFlag, copies each row into a CouponStatus, and keeps only rows whose
	 * flag is above -2. helper and sdb are static fields reassigned on each call.
	 */
	private void createCouponData(){
		list = new ArrayList();
		helper = DBManager.getInstance(getApplicationContext(), "coupons.db", null, DB_VERSION);
		if (helper != null) {
			try {
				sdb = helper.getReadableDatabase();
			} catch (SQLiteException e) {
				Log.d(TAG,"CouponListActivity: "+"SQLiteException e="+e.getMessage());
				sdb = null;
			}
			if (sdb != null) {		
				// The default of 1000 is kept when the cursor has no rows. Otherwise the loop
				// leaves the value of the last row, and an aggregate query yields one row.
				int maxPriority=1000;
				Cursor c1 = sdb.rawQuery("SELECT MAX(priority) FROM coupons;", null);
				if(c1 != null){
					c1.moveToFirst();
					for (int i = 0; i < c1.getCount(); i++) {
						maxPriority = c1.getInt(0);
						c1.moveToNext();
					}
				}
				c1.close();

				// Must include every column read by name below, because getColumnIndex returns -1
				// for a column that is not selected.
				String columns[] = {"_id","msg1","msg2","flag","coupon_id","time", "max", "sold","endtime","newflag","priority",COUPON_ORG_SITE_URL,"price","waribiki","site","area"};
				Cursor c=null;
				// The default order puts the newest insert first by _id. The other modes break
				// ties by descending priority, except recommended, which breaks ties by descending
				// price.
				String sortBy = "_id desc";
				if(sortFlag==1){
					sortBy = "price desc, priority desc";
				}else if(sortFlag==2){
					sortBy = "waribiki desc, priority desc";
				}else if(sortFlag==3){
					sortBy = "endtime, priority desc";
				}else if(sortFlag==4){
					sortBy = "area, priority desc";
				}else if(sortFlag==5){
					sortBy = "site, priority desc";
				}else if(sortFlag==6){
					sortBy = "priority desc, price desc";
				}
				c=sdb.query("coupons",columns ,null, null, null, null, sortBy);
				if(c == null){
					Log.d(TAG,"CouponListActivity: "+"c = null");
				}else{
					if ( c.moveToFirst() ) {
						do {									
							CouponStatus coupon=new CouponStatus();
							coupon.setCouponId(c.getString(c.getColumnIndex("coupon_id")));
							coupon.setURL(c.getString(c.getColumnIndex("coupon_site_url")));
							coupon.setMsg1(c.getString(c.getColumnIndex("msg1")));
							coupon.setMsg2(c.getString(c.getColumnIndex("msg2")));
							coupon.setFlag(c.getInt(c.getColumnIndex("flag")));
							coupon.setTime(c.getLong(c.getColumnIndex("time")));
							coupon.setMax(c.getInt(c.getColumnIndex("max")));
							coupon.setSold(c.getInt(c.getColumnIndex("sold")));
							coupon.setEndtime(c.getLong(c.getColumnIndex("endtime")));
							coupon.setPriority(c.getInt(c.getColumnIndex("priority")));
							// Any coupon at or above the table maximum is raised to 1000, so the
							// top rows share one fixed value. For example, with a maximum of 40, a
							// row of priority 40 becomes 1000 while 39 stays 39.
							if(coupon.getPriority()>=maxPriority)coupon.setPriority(1000);
							String newFlagValue=c.getString(c.getColumnIndex("newflag"));
							// newflag counts as true when stored as "1" or as the text true in any
							// case; any other value counts as not new.
							if(newFlagValue.equals("1") || newFlagValue.equalsIgnoreCase("TRUE")){
								coupon.setNewFlag(true);
							}else{
								coupon.setNewFlag(false);
							}
							if(DEBUG)Log.d(TAG,"CouponListActivity:"+"c.getString(c.getColumnIndex(newflag))="+c.getString(c.getColumnIndex("newflag")));

							if(DEBUG)Log.d(TAG,"CouponListActivity:"+"coupon.getFlag()="+coupon.getFlag());

							// Rows with flag -2 or lower stay in the table but are left out of the
							// list.
							if(coupon.getFlag()>-2)list.add(coupon);

						} while ( c.moveToNext() );
					}
					c.close();
				}//end_else c !=null

			} else {
				Log.d(TAG,"CouponListActivity: "+"sdb = null");
			}
		} else {
			Log.d(TAG,"CouponListActivity: "+"helper = null");
		}	
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.couponlist_menu, menu);
		// Checks the item matching the current sortFlag, so the menu also reflects a choice made
		// in the dialog.
		if(sortFlag==0){
			menu.findItem(R.id.menu_sort_def).setChecked(true);
		}else	if(sortFlag==1){
			menu.findItem(R.id.menu_sort_price).setChecked(true);
		}else if(sortFlag==2){
			menu.findItem(R.id.menu_sort_waribiki).setChecked(true);
		}else if(sortFlag==3){
			menu.findItem(R.id.menu_sort_endtime).setChecked(true);
		}else if(sortFlag==4){
			menu.findItem(R.id.menu_sort_area).setChecked(true);
		}else if(sortFlag==5){
			menu.findItem(R.id.menu_sort_site).setChecked(true);
		}else if(sortFlag==6){
			menu.findItem(R.id.menu_sort_priority).setChecked(true);
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String title=this.getText(R.string.app_name).toString();
		switch (item.getItemId()) {
		// Reset clears history through SettingManager and then polls like the refresh button. It
		// starts after INTERVAL/3 = 1000 ms and counts a tick as progress whenever the update
		// counter is above 1, not above a snapshot.
		case R.id.menu_reset:			
			progressBar.setVisibility(View.VISIBLE);
			final Context mContext = this.getApplicationContext();
			Toast.makeText(this,"履歴データをクリアし、新着クーポンがあるかチェックします。",
					Toast.LENGTH_SHORT).show();
			SettingManager.ResetAndUpdateStart(mContext);
			boolean[] areaFlags = SettingManager.getAreaFlags(mContext);
			int op=1;
			for(int k=0;k<areaFlags.length;k++){
				if(areaFlags[k] ){
					op++;
				}
				if(op>4)break;
			}
			final int waitTime = op;
			runnable = new Runnable() {
				int ct =0;//timeout用
				int ct2 = 0;//waitTime越えたか判定用
				public void run() {
					if(ct2>waitTime){
						createCouponData();
						adapter = new CouponAdapter(mContext, R.layout.coupon_row, list);
						setListAdapter(adapter);
						ListView lv = getListView();
						lv.setBackgroundResource(R.drawable.back);
						Toast.makeText(mContext,"クーポンのチェックが完了しました。",
								Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.GONE);
					}else
						if(ct>20){	
							createCouponData();
							adapter = new CouponAdapter(mContext, R.layout.coupon_row, list);

							if(adapter.isEmpty()){
								Toast.makeText(mContext,"条件に合致するクーポンが無いか、クーポンの取得に失敗しました。",
										Toast.LENGTH_SHORT).show();
								Toast.makeText(mContext,"しばらくしてから再度チェックして下さい。",
										Toast.LENGTH_SHORT).show();
								progressBar.setVisibility(View.GONE);
							}else{
								setListAdapter(adapter);
								ListView lv = getListView();
								lv.setBackgroundResource(R.drawable.back);
								Toast.makeText(mContext,"クーポンのチェックが終了しました。",
										Toast.LENGTH_SHORT).show();
								progressBar.setVisibility(View.GONE);
							}

						}else{
							ct++;
							if(SettingManager.getLastUpdateTimes(mContext)>1)ct2++;
							mHandler.postDelayed(this, INTERVAL);
						}
				}
			};
			mHandler.postDelayed(runnable, INTERVAL/3);
			break;
		// Each sort case stores the flag, sets the matching title suffix, checks the item, and
		// rebuilds the list and adapter in the new order.
		case R.id.menu_sort_def:
			sortFlag=0;
			setTitle(title);

			item.setChecked(true);
			createCouponData();

			adapter = new CouponAdapter(getApplicationContext(), R.layout.coupon_row, list);
			setListAdapter(adapter);
			ListView lv = getListView();
			lv.setBackgroundResource(R.drawable.back);
			Toast.makeText(getApplicationContext(),"クーポンを取得した順に並べます。",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.menu_sort_price:
			sortFlag=1;
			title+="(価格順)";
			setTitle(title);

			item.setChecked(true);
			createCouponData();
			adapter = new CouponAdapter(getApplicationContext(), R.layout.coupon_row, list);
			setListAdapter(adapter);
			lv = getListView();
			lv.setBackgroundResource(R.drawable.back);
			Toast.makeText(getApplicationContext(),"価格順に並べます。",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.menu_sort_waribiki:
			sortFlag=2;
			title+="(お得順)";
			setTitle(title);

			item.setChecked(true);
			createCouponData();
			adapter = new CouponAdapter(getApplicationContext(), R.layout.coupon_row, list);
			setListAdapter(adapter);
			lv = getListView();
			lv.setBackgroundResource(R.drawable.back);
			Toast.makeText(getApplicationContext(),"割引額が大きい順に並べます。",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.menu_sort_endtime:
			sortFlag=3;
			title+="(終了間近順)";
			setTitle(title);

			item.setChecked(true);
			createCouponData();
			adapter = new CouponAdapter(getApplicationContext(), R.layout.coupon_row, list);
			setListAdapter(adapter);
			lv = getListView();
			lv.setBackgroundResource(R.drawable.back);
			Toast.makeText(getApplicationContext(),"販売終了時刻が近い順に並べます。",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.menu_sort_area:
			sortFlag=4;
			title+="(エリア順)";
			setTitle(title);
			item.setChecked(true);
			createCouponData();
			adapter = new CouponAdapter(getApplicationContext(), R.layout.coupon_row, list);
			setListAdapter(adapter);
			lv = getListView();
			lv.setBackgroundResource(R.drawable.back);
			Toast.makeText(getApplicationContext(),"販売エリア順に並べます。",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.menu_sort_site:
			sortFlag=5;
			title+="(サイト順)";
			setTitle(title);

			item.setChecked(true);
			createCouponData();
			adapter = new CouponAdapter(getApplicationContext(), R.layout.coupon_row, list);
			setListAdapter(adapter);
			lv = getListView();
			lv.setBackgroundResource(R.drawable.back);
			Toast.makeText(getApplicationContext(),"クーポンサイト順に並べます。",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.menu_sort_priority:
			sortFlag=6;
			title+="(オススメ順)";
			setTitle(title);

			item.setChecked(true);
			createCouponData();
			adapter = new CouponAdapter(getApplicationContext(), R.layout.coupon_row, list);
			setListAdapter(adapter);
			lv = getListView();
			lv.setBackgroundResource(R.drawable.back);
			Toast.makeText(getApplicationContext(),"オススメなクーポン順に並べます。",
					Toast.LENGTH_SHORT).show();
			break;
		// Opens the condition settings screen and finishes this activity.
		case R.id.menu_setting:
			Intent i = new Intent(this.getApplicationContext(), CouponChecker.class);
			startActivity(i);
			finish();
			Toast.makeText(getApplicationContext(),"取得するクーポンの条件を編集します。",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.menu_market:			
			// Opens the store search held in getMoreURI through ACTION_VIEW.
			Uri uri = Uri.parse(getMoreURI);
			i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
			break;
		case R.id.term_of_use:
			Intent intent = new Intent(this, TermsOfUseActivity.class);
			startActivity(intent);
			break;
		}
		// Returns true for any item, including ids not handled above.
		return true;
	}
}
