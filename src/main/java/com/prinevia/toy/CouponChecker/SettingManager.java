/*
 * Keeps the coupon app's filter and notification settings in the default SharedPreferences, and
 * checks incoming coupon fields against them. Site, area and category selections are stored as
 * comma-joined "true"/"false" strings whose positions line up with the static label arrays; the
 * getters migrate old lengths and fall back to defaults, and the raw keys cache a comma-joined
 * label summary. ID lists are comma-joined strings with new entries put in front. The isMatch
 * methods read these settings to decide whether a coupon passes, and the scheduling methods set or
 * cancel alarms that broadcast to DoUpdateReceiver.
 */
package com.prinevia.toy.CouponChecker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Random;

/**
 * The activity only shows the preference screen; every other member is static and can be called
 * with any Context.
 */
public class SettingManager extends PreferenceActivity {
	public static final boolean DEBUG = false;
	private static final boolean V2_FLAG = true;
	private static final String TAG = "CouponChecker";
	/**
	 * Default update interval in milliseconds: 7200000 ms is 2 hours, returned by getUpdateWait
	 * when nothing is stored.
	 */
	private static final long def_wait_time = 7200000L;
	/**
	 * Fallback key read by getSiteFlags when KEY_SITE holds fewer than two characters.
	 */
	private static final String KEY_COUPON_ORG_SITE = "coupon_site";
	
	/**
	 * Holds a string such as "true,false,..." whose positions match site_items.
	 */
	private static final String KEY_SITE = "site_flags_0";
	private static final String KEY_AREA = "area_flags_0"; 
	private static final String KEY_CATEGORY_TYPE = "categoryType_flags_0";
	private static final String KEY_LAST_JSON = "lastJson";
	private static final String KEY_LAST_UPDATE = "lastUpdateTimes";	
	private static final String KEY_AUTO_UPDATE_FLAG = "auto_update_flag";	
	private static final String KEY_LED = "flag_led";	
	private static final String KEY_VIB = "flag_vib";	
	private static final String KEY_SOUND = "flag_sound";	
	private static final String KEY_UPDATE_WAIT = "update_wait";	
	private static final String KEY_PRICES = "prices";	
	private static final String KEY_ALL_CLEAR = "all_clear";	
	/**
	 * Capped at OLD_ID_LENGTH entries by setOldIDs.
	 */
	private static final String KEY_OLD_IDS = "old_ids_0";
	private static final String KEY_DEL_IDS = "del_ids";
	private static final String KEY_KEEP_IDS = "keep_ids";
	private static final String KEY_MATCHED_IDS = "matched_ids";
		
	private static final String KEY_KEYWORD = "keyword_0";
	
	/**
	 * These three keys cache label summaries built by the getRaw methods, and getSiteFlags reads
	 * the site summary to rebuild flags.
	 */
	private static final String KEY_RAW_SITE = "raw_site";
	private static final String KEY_RAW_AREA = "raw_area";
	private static final String KEY_RAW_CATEGORY = "raw_category";
	
	private static final String COUPON_ID = "coupon_id";	
	
	/**
	 * Index order must match the stored area flags; the migration tables in getAreaFlags, the
	 * default (index 0 only), getTokyoFlag (index 0) and the catch-all check on the last entry in
	 * isMatchArea all rely on it.
	 */
	private static final String[] area_items = 
		{"\u6771\u4eac","\u57fc\u7389","\u5343\u8449","\u795e\u5948\u5ddd","\u7fa4\u99ac","\u8328\u57ce",
    		"\u6803\u6728","\u5c71\u68a8","\u5317\u6d77\u9053","\u79cb\u7530","\u9752\u68ee","\u5ca9\u624b","\u5c71\u5f62","\u5bae\u57ce",
    		"\u4ed9\u53f0","\u798f\u5cf6","\u9759\u5ca1","\u611b\u77e5","\u4e09\u91cd","\u65b0\u6f5f","\u9577\u91ce","\u5bcc\u5c71",
    		"\u5c90\u961c","\u798f\u4e95","\u77f3\u5ddd","\u4eac\u90fd","\u5927\u962a","\u5175\u5eab","\u5948\u826f","\u6ecb\u8cc0","\u548c\u6b4c\u5c71",
    		"\u5ca1\u5c71","\u5e83\u5cf6","\u5c71\u53e3","\u5fb3\u5cf6","\u9999\u5ddd","\u611b\u5a9b","\u9ad8\u77e5","\u9ce5\u53d6",
    		"\u5cf6\u6839","\u9577\u5d0e","\u4f50\u8cc0","\u798f\u5ca1","\u718a\u672c","\u5927\u5206","\u5bae\u5d0e","\u9e7f\u5150\u5cf6",
    		"\u6c96\u7e04", "\u5168\u56fd"};
	
	/**
	 * Order must match the stored category flags; with nothing stored, the first two entries are
	 * selected.
	 */
	private static final String[] categoryType_items = {"\u30b0\u30eb\u30e1","\u7f8e\u5bb9","\u65c5\u884c"
		,"\u30b9\u30dd\u30fc\u30c4\u30fb\u30ec\u30b8\u30e3\u30fc", "\u901a\u8ca9", "\u305d\u306e\u4ed6"
		};

	/**
	 * Order must match the stored site flags. The first four are on by default, and isMatchSite
	 * treats the last entry as the catch-all for sites not in this list. Changing the length sends
	 * getSiteFlags down its rebuild path once.
	 */
	private static final String[] site_items = {
		"\u304f\u307e\u30dd\u30f3","TRENFA","Gravy","\u307f\u3093\u30af\u30fc",
		"GroupMall","\u30af\u30fc\u30dd\u30f3\u30d0\u30f3\u30af","GROUPON","\u30dd\u30f3\u30d1\u30ec",
		"24value.com","LUXA","\u30ad\u30ec\u30ca\u30d3","coopie",
		"\u30a8\u30ad\u30b5\u30a4\u30c8\u30af\u30fc\u30dd\u30f3", "\u4e00\u4f11\u30de\u30fc\u30b1\u30c3\u30c8",
    	"\u30cf\u30f3\u30ac\u30af\u30ed\u30c3\u30af","\u30a2\u30c3\u30c8\u30b7\u30a7\u30a2","PONiTS","CooPa",
    	"\u30b2\u30c3\u30c8\u30f3","Shareee","TOKUPO","KAUPON",
        "Qpon","\u30d9\u30cd!PON","Piku","\u30dd\u30f3\u30af\u30fc","\u30dd\u30c1\u30bf\uff01","\u30dd\u30f3\u30b8\u30e5\u30fc\u30eb",
        "\u30c1\u30e5\u30fc\u30dd\u30f3\uff01","\u30ef\u30c3\u30b7\u30e7\u30a4\u5409\u7965\u5bfa","\u30a2\u30e0\u30fc\u30eb\u30bd\u30fc\u30b7\u30e3\u30eb",
        "\u5973\u5b50\u30c9\u30ad","\u798f\u5ca1COOTAN","\u30c8\u30af\u30fc\uff01\u30dd\u30f3","\u3069\u3045\u30fc\u307d\u3093\uff01",
        "\u307f\u3093\u306a\u306e\u98df\u5353","\u304b\u3063\u30c8\u30af\uff01\uff1f","\u30d4\u30a2\u30e2","\u305d\u306e\u4ed6"};
	
	/**
	 * Each row pairs a display label with its lower bound as a numeric string, ordered from the
	 * highest bound down to 0. isMatchPrice depends on that order, and the bound string is also
	 * the value saved under KEY_PRICES.
	 */
	private static final String[][] price_items = {
		new String[] {"2\u4e07\u5186\u4ee5\u4e0a","20000"}
		,new String[] {"2\u4e07~1.5\u4e07\u5186","15000"}
		,new String[] {"1.5\u4e07~1\u4e07\u5186","10000"}
		,new String[] {"1\u4e07~7\u5343\u5186","7000"}
		,new String[] {"7\u5343~5\u5343\u5186","5000"}	
		,new String[] {"5\u5343~3\u5343\u5186","3000"}	
		,new String[] {"3\u5343~1\u5343\u5186","1000"}	
		,new String[] {"1\u5343\u5186\u4ee5\u4e0b","0"}		
	};

	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);           
  
        addPreferencesFromResource(R.xml.setting);             
    } 		

	public static String[][] getPriceItems(Context context){
		return price_items;
	}

	/**
	 * With nothing stored, every bound is returned, so the default selection is all ranges. A
	 * stored "20000,7000" gives {"20000","7000"}.
	 */
	public static String[] getPrices(Context context){
		String[] st;
		
		String tmp = PreferenceManager.getDefaultSharedPreferences(context)
		.getString(KEY_PRICES, "");
		
		if(tmp != null && tmp.length() > 0){
			st = tmp.split(",");
		}
		else {	
			st = new String[price_items.length];
			
			for(int i = 0; i < price_items.length; i ++){
				st[i] = price_items[i][1];
			}
		}
		
		return st;
	}

	/**
	 * Labels come out in table order, not stored order, and stored values that match no bound are
	 * skipped; if none match, the result is null. Stored "7000,20000" gives the first label, then
	 * ", ", then the fourth.
	 */
	public static String getMsgPrices(Context context){
		String st = null;
		
		String tmp = PreferenceManager.getDefaultSharedPreferences(context)
		.getString(KEY_PRICES, "");
		
		if(tmp != null && tmp.length() > 0){
			String[] stArray = tmp.split(",");
			
			for(int i = 0; i < price_items.length; i ++){
				for(int j = 0; j < stArray.length; j ++){
					if(price_items[i][1].equals(stArray[j])){
						if(st == null){
							st = price_items[i][0];
						}
						else {	
							st += ", "+ price_items[i][0];
						}
						break;
					}
				}
			}
		}
		else {
			// No stored selection means every range, the same default getPrices uses.
			st = price_items[0][0];
			
			for(int i = 1; i < price_items.length; i ++){
				st += ", "+ price_items[i][0];
			}
		}
		
		return st;
	}

	/**
	 * Returns the cached summary, or builds it from getAreaFlags and saves it. With no area
	 * selected, null is saved, which removes the key, so the summary is rebuilt on every call and
	 * null is returned.
	 */
	public static String getRawArea(Context context){
		String st = PreferenceManager.getDefaultSharedPreferences(context)
							.getString(KEY_RAW_AREA, "");
		if(st.length() <= 0){
			boolean[] areaFlags = getAreaFlags(context);
			st = null;
		
			for(int i = 0; i < areaFlags.length; i ++){
				if(areaFlags[i]){
					if(st == null){
						st = area_items[i];
					}
					else {	
						st += ", "+ area_items[i];
					}
				}
			}
			setRawArea(context, st);
		}
		
		return st;
	}

	/**
	 * Same caching as getRawArea, built from the category flags and labels.
	 */
	public static String getRawCategory(Context context){
		String st = PreferenceManager.getDefaultSharedPreferences(context)
							.getString(KEY_RAW_CATEGORY, "");
		
		if(st.length() <= 0){
			boolean[] categoryFlags = getCategoryTypeFlags(context);
			st = null;
		
			for(int i = 0; i < categoryFlags.length; i ++){
				if(categoryFlags[i]){
					if(st == null){
						st = categoryType_items[i];
					}
					else {	
						st += ", "+ categoryType_items[i];
					}
				}
			}
			setRawCategory(context, st);
		}

		return st;
	}

	/**
	 * Same caching as getRawArea, built from the site flags and labels.
	 */
	public static String getRawSite(Context context){
		String st = PreferenceManager.getDefaultSharedPreferences(context)
							.getString(KEY_RAW_SITE, "");
				
		if(st.length() <= 0){
			boolean[] siteFlags = getSiteFlags(context);
			st = null;
		
			for(int i = 0; i < siteFlags.length; i ++){
				if(siteFlags[i]){
					if(st == null){
						st = site_items[i];
					}
					else {	
						st += ", "+ site_items[i];
					}
				}
			}
			setRawSite(context, st);
		}

		return st;
	}

	/**
	 * Defaults are LED on, sound off and vibration off.
	 */
	public static boolean getLedFlag(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context)
							.getBoolean(KEY_LED, true);
	}

	public static boolean getSoundFlag(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context)
							.getBoolean(KEY_SOUND, false);
	}

	public static boolean getVibFlag(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context)
							.getBoolean(KEY_VIB, false);
	}

	/**
	 * These getters hand out the shared static arrays themselves, so a caller that writes into one
	 * changes the labels for every other caller.
	 */
	public static String[] getSiteItems(Context context){
		return site_items;
	}

	public static String[] getAreaItems(Context context){
		return area_items;
	}

	public static String[] getCategoryTypeItems(Context context){
		return categoryType_items;
	}
 
    /**
     * Returns one flag per site_items entry. An exact-length string is parsed directly. A string
     * of another length is rebuilt from the cached site text and saved back. With nothing stored
     * under either key, the first four sites are selected.
     */
    public static boolean[] getSiteFlags(Context context){
    	String siteFlags = PreferenceManager.getDefaultSharedPreferences(context)
    						.getString(KEY_SITE, "");
    	
    	// A stored value shorter than two characters counts as unset, so the legacy key is tried
    	// instead.
    	if(siteFlags.length() < 2){
    		siteFlags = PreferenceManager.getDefaultSharedPreferences(context)
			.getString(KEY_COUPON_ORG_SITE, "");
    	}
    	
		boolean[] flags = new boolean[site_items.length];

		if(siteFlags != null && siteFlags.length() > 0){
			String[] st = siteFlags.split(",");
			
			for(int i = 0; i < site_items.length; i ++){
				flags[i] = false;
			}
			
			// Fast path: the stored count matches the current list, so each position is parsed in
			// order.
			if(st.length == site_items.length){
				for(int i = 0; i < st.length; i ++){
					flags[i] = Boolean.parseBoolean(st[i]);
				}
			}
			else {	
				// When the count differs, flags are rebuilt by searching the cached site text for
				// each name (none when no text is cached). They are then saved back in the current
				// length, so the next read takes the fast path.
				String rawStr = PreferenceManager.getDefaultSharedPreferences(context)
						.getString(KEY_RAW_SITE, "");
				
				for(int i = 0; i < site_items.length; i ++){
					if(rawStr.indexOf(site_items[i]) >= 0){
						flags[i] = true;
					}
				}
				
				setSiteFlags(context, flags);
			}	
		}
		else{
			// Default when neither key has a value: indexes 0 to 3 true, the rest false.
			for(int i = 0; i < flags.length; i ++){
				if(i < 4){
					flags[i] = true;
				}
				else {	
					flags[i] = false;
				}
			}
		}
		
		return flags;
    }

    /**
     * Parses flags of any stored length, then runs them through the chained migrations 15 to 18,
     * 18 to 34 and 34 to 49 entries (the current area_items length). Any other length, including
     * an empty result, becomes the default with only index 0 set. The migrated array is not saved
     * here, so the conversion repeats on each read until setAreaFlags writes the new length.
     */
    public static boolean[] getAreaFlags(Context context){
		String areaFlags = PreferenceManager.getDefaultSharedPreferences(context)
							.getString(KEY_AREA, "");

		boolean[] flags;
		
		if(areaFlags != null && areaFlags.length() > 0){
			String[] st = areaFlags.split(",");
			
			flags = new boolean[st.length];
			
			boolean areaBool;
			for(int i = 0; i < st.length; i ++){
				areaBool = Boolean.parseBoolean(st[i]);
				flags[i] = areaBool;
			}
		}
		else{
			flags = new boolean[area_items.length];
			
			flags[0] = true;
				
			for(int i = 1; i < area_items.length; i ++){
				flags[i] = false;
			}
		}
    	
		boolean[] st;

		// Migrate flags saved by older versions with fewer areas
		if(flags.length == 15){
	    	// Besides the inserted false entries, old positions 4 and 5 swap order: flags[4] moves
	    	// to index 7 and flags[5] stays at index 5.
	    	st= new boolean[]{
	    			flags[0],flags[1],flags[2],flags[3],false,flags[5]
	    			,false,flags[4],flags[6],flags[7],flags[8],flags[9]
	    			,flags[10],false,flags[11],flags[12],flags[13],flags[14]
	    			};
	    	
			flags = st;
		}
		
		// This tests the array produced just above, so a 15-entry string goes through all three
		// steps in one call.
		if(flags.length == 18){
	    	st= new boolean[]{
	    			flags[0],flags[1],flags[2],flags[3],false,false,false
	    			,flags[4],false,false,false,false
	    			,flags[5],flags[6],flags[7],false,false,false,false
	    			,flags[8],flags[9],flags[10],flags[11],false,flags[12]
	    			,flags[13],false,false
	    			,flags[14],flags[15],flags[16],false,false
	    			,flags[17]
	    			};
	    	
			flags = st;
		}

		if(flags.length == 34){
	    	st= new boolean[]{
	    			flags[0],flags[1],flags[2],flags[3]
	    			,flags[4],flags[5],flags[6],false
	    			,flags[7],false,flags[8],flags[9]
	    			,flags[10],flags[11],flags[12],flags[13]
	    			,false,flags[14],false,flags[15]
	    			,false,flags[16],flags[17],false
	    			,flags[18],flags[19],flags[20],flags[21]
	    			,flags[22],flags[23],false,flags[24]
	    			,flags[25],false,false,false,false
	    			,false,flags[26],flags[27],flags[28]
	    			,false,flags[29],flags[30],flags[31]
	    			,false,false,flags[32],flags[33]
	    			};
	    	
			flags = st;
		}

		// Reached with a length no migration produced, for example 20 stored entries; the
		// selection is then discarded in favor of the default.
		if(flags.length != area_items.length){
			flags = new boolean[area_items.length];
			
	    	flags[0] = true;
	    	
	    	for(int i = 1; i < area_items.length; i ++){
	    		flags[i] = false;
	    	}
		}
		
		return flags;
    }
    
	/**
	 * Starts from the default (first two selected) and overlays stored values. Positions before
	 * the last stored index are parsed directly. Later positions are parsed only when the stored
	 * count equals the label count and are false otherwise. With six labels and five stored
	 * values, indexes 0 to 3 come from storage and indexes 4 and 5 are false, so the fifth stored
	 * value is dropped.
	 */
	public static boolean[] getCategoryTypeFlags(Context context){
		String categoryFlags = PreferenceManager.getDefaultSharedPreferences(context)
							.getString(KEY_CATEGORY_TYPE, "");
		
		boolean[] flags = new boolean[categoryType_items.length];
		flags[0] = true;
		flags[1] = true;
	
		for(int i = 2; i < categoryType_items.length; i ++){
			flags[i] = false;
		}
			
		if(categoryFlags != null && categoryFlags.length() > 0){
			String[] st = categoryFlags.split(",");
	
			for(int i = 0; i < categoryType_items.length; i ++){
				if(i < st.length-1){
					flags[i] = Boolean.parseBoolean(st[i]);
				}
				else{
					if(flags.length == st.length){
						flags[i] = Boolean.parseBoolean(st[i]);
					}
					else {	
						flags[i] = false;
					}
				}
			}
		}
    	
		return flags;
    }

    /**
     * Empty string when no JSON has been saved.
     */
    public static String getLastJSON(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context)
								.getString(KEY_LAST_JSON, "");
    }

	/**
	 * Counter raised by addLastUpdateTimes; 0 when never set.
	 */
	public static int getLastUpdateTimes(Context context){
   	
		return PreferenceManager.getDefaultSharedPreferences(context)
								.getInt(KEY_LAST_UPDATE, 0);
    }

	/**
	 * Returns null when no keywords are stored. One separator character is turned into a comma
	 * before splitting. split with limit 0 drops trailing empty entries but keeps inner ones,
	 * which isMatchKeyword skips.
	 */
	public static String[] getKeywords(Context context){
		String[] st = null;
		String tmp = PreferenceManager.getDefaultSharedPreferences(context)
							   .getString(KEY_KEYWORD, "");
		tmp = tmp.replaceAll("\u3001", ",");
		
		if(tmp != null && tmp.length() > 0){
			st = tmp.split(",", 0);
		}
	
		return st;
	}

	public static String getRawKeywords(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context)
							.getString(KEY_KEYWORD, "");
	}

	/**
	 * Most IDs that setOldIDs keeps; the newest come first.
	 */
	private static final int OLD_ID_LENGTH = 50;
	
	/**
	 * This and the next three getters return null, not an empty array, when their key is unset or
	 * empty.
	 */
	public static String[] getOldIDs(Context context){
		String[] st = null;
		String tmp = PreferenceManager.getDefaultSharedPreferences(context)
							   .getString(KEY_OLD_IDS, "");
		
		if(tmp != null && tmp.length() > 0){
			st = tmp.split(",", 0);
		}
	
		return st;
	}

	public static String[] getDelIDs(Context context){
		String[] st = null;
		String tmp = PreferenceManager.getDefaultSharedPreferences(context)
							   .getString(KEY_DEL_IDS, "");
		
		if(tmp != null && tmp.length() > 0){
			st = tmp.split(",", 0);
		}
	
		return st;
	}

	public static String[] getKeepIDs(Context context){
		String[] st = null;
		String tmp = PreferenceManager.getDefaultSharedPreferences(context)
							   .getString(KEY_KEEP_IDS, "");
		
		if(tmp != null && tmp.length() > 0){
			st = tmp.split(",", 0);
		}
	
		return st;
	}

	public static String[] getMatchedIDs(Context context){
		String[] st = null;
		String tmp = PreferenceManager.getDefaultSharedPreferences(context)
							   .getString(KEY_MATCHED_IDS, "");
		
		if(tmp != null && tmp.length() > 0){
			st = tmp.split(",", 0);
		}
	
		return st;
	}

	/**
	 * Interval in milliseconds used by autoUpdateStart for both the first delay and the repeat
	 * period.
	 */
	public static long getUpdateWait(Context context){
   	
		return PreferenceManager.getDefaultSharedPreferences(context)
									.getLong(KEY_UPDATE_WAIT,
										def_wait_time);
	}

	/**
	 * Auto update counts as on until set otherwise.
	 */
	public static boolean getAutoUpdateFlag(Context context){
		
		return PreferenceManager.getDefaultSharedPreferences(context)
									.getBoolean(KEY_AUTO_UPDATE_FLAG, true);
	}

	/**
	 * Joins the bounds with commas. A null or empty array stores null, which removes the key, so
	 * getPrices and getMsgPrices go back to treating every range as selected.
	 */
	public static void setPrices(Context context, String[] st){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		String tmp = null;
		
		if(st != null && st.length > 0){
			tmp = st[0];
			
			for(int i = 1; i < st.length; i ++){
				tmp += "," + st[i];
			}
		}
		
		ed.putString(KEY_PRICES, tmp);

		ed.commit();

		return;
	}

	/**
	 * Stores the cached area summary; storing null removes the key, so getRawArea rebuilds it.
	 */
	public static void setRawArea(Context context, String st){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		
		ed.putString(KEY_RAW_AREA, st);

		ed.commit();

		return;
	}

	public static void setRawCategory(Context context, String st){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		
		ed.putString(KEY_RAW_CATEGORY, st);

		ed.commit();

		return;
	}

	public static void setRawSite(Context context, String st){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		
		ed.putString(KEY_RAW_SITE, st);

		ed.commit();

		return;
	}

	public static void setLedFlag(Context context, boolean flag){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		
		ed.putBoolean(KEY_LED, flag);
		
		ed.commit();
	
		return;
	}

	public static void setSoundFlag(Context context, boolean flag){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		
		ed.putBoolean(KEY_SOUND, flag);
		
		ed.commit();
	
		return;
	}

	public static void setVibFlag(Context context, boolean flag){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		
		ed.putBoolean(KEY_VIB, flag);
		
		ed.commit();
	
		return;
	}

    /**
     * Stores the flag. When it is true, also deletes the coupon rows, resets their id sequence and
     * clears the deleted and old ID lists and the last JSON, and turns auto update on. A database
     * error is only logged, and the preference resets still run.
     */
    public static void setAllClearFlag(Context context, boolean flag){
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		
		ed.putBoolean(KEY_ALL_CLEAR, flag);
		
		ed.commit();
		
		if(flag){
			// The helper and database handles go into shared static fields.
			helper = DBManager.getInstance(context, "coupons.db", null, SettingManager.DB_VERSION);
	
			try{
				String sql = "delete from coupons where not coupon_id is null;";
				sdb = helper.getWritableDatabase();
				sdb.execSQL(sql);
				// For an AUTOINCREMENT table, SQLite hands out seq+1 next, so new rows start from
				// id 2.
				sdb.execSQL("update sqlite_sequence set seq=1 where name='coupons';");
				sdb.close();
				
				Log.d(TAG, "CouponChecker: DB Reset.");
			}
			catch(SQLiteException sqle){
				Log.d(TAG, "CouponChecker: SQLiteException. DB reset failed.");
			}

			// The editor is committed after each put, and later puts reuse the same editor.
			ed.putString(KEY_DEL_IDS, "");
			
			ed.commit();

			ed.putString(KEY_OLD_IDS, null);
			
			ed.commit();
			
			// setLastJSON also raises the update counter through its own editor. The put below
			// runs afterward and overwrites it, so the counter ends at 1.
			SettingManager.setLastJSON(context, "");
			
			setAutoUpdateFlag(context, true);			

			ed.putInt(KEY_LAST_UPDATE, 1);
					
			ed.commit();
		}
	
		return;
    }
    
    /**
     * New IDs go in front of the stored ones, and only the first OLD_ID_LENGTH are kept, so the
     * oldest fall off. Duplicates are not removed. A null or empty argument clears the list.
     */
    public static void setOldIDs(Context context, String st){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		String[] oldIDs = getOldIDs(context);
		String[] buffIDs;
		
		if(st != null && st.length() > 0){
			// That character is mapped to a plain space so trim can strip it at the ends.
			st = st.replaceAll("\u3000", " ");
			st = st.trim();
			buffIDs = st.split(",", 0);
			
			if(oldIDs != null && oldIDs.length > 0){
				// New IDs go first. For example, 50 stored IDs plus a new "a,b" make 52 entries,
				// and the loop below keeps a, b and the first 48 old ones.
				String[] newIDs = new String[buffIDs.length + oldIDs.length];
				System.arraycopy(buffIDs, 0, newIDs, 0, buffIDs.length);
				System.arraycopy(oldIDs, 0, newIDs, buffIDs.length, oldIDs.length);
			
				buffIDs = newIDs;
			}
			
			StringBuilder dataSb = new StringBuilder();
			
			dataSb.append(buffIDs[0]);
			
			// Keep only the newest OLD_ID_LENGTH IDs
			if(buffIDs.length > OLD_ID_LENGTH){
				for(int i = 1; i < OLD_ID_LENGTH; i ++){
					dataSb.append(",");
					dataSb.append(buffIDs[i]);
				}
			}
			else{
				for(int i = 1; i < buffIDs.length; i ++){
					dataSb.append(",");
					dataSb.append(buffIDs[i]);
				}
			}

			ed.putString(KEY_OLD_IDS, dataSb.toString());
			ed.commit();
		}
		else {
			ed.putString(KEY_OLD_IDS, null);
			ed.commit();
		}
    }
    
    /**
     * Puts st in front of the stored list with no cap and no duplicate check. Stored "3,4" plus
     * "5" becomes "5,3,4". A null or empty st clears the list.
     */
    public static void addDelIDs(Context context, String st){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		String[] iDs;
		String newIDs = st;
		
		if(st == null || st.length() == 0){
			ed.putString(KEY_DEL_IDS, "");
			ed.commit();
		}
		else {	
			iDs = getDelIDs(context);

			if(iDs != null){
				for(int i = 0; i < iDs.length; i ++){
					newIDs += "," + iDs[i];
				}
			}
	
			ed.putString(KEY_DEL_IDS, newIDs);
			ed.commit();
		}
    }
    
    /**
     * Same prepend-or-clear behavior as addDelIDs, for the keep list.
     */
    public static void addKeepIDs(Context context, String st){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		String[] iDs;
		String newIDs = st;
		
		if(st == null || st.length() == 0){
			ed.putString(KEY_KEEP_IDS, "");
			ed.commit();
		}
		else {	
			iDs = getKeepIDs(context);

			if(iDs != null){
				for(int i = 0; i < iDs.length; i ++){
					newIDs += "," + iDs[i];
				}
			}
	
			ed.putString(KEY_KEEP_IDS, newIDs);
			ed.commit();
		}
    }

    /**
     * Same prepend-or-clear behavior as addDelIDs, for the matched list.
     */
    public static void addMatchedIDs(Context context, String st){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		String[] iDs;
		String newIDs = st;
		
		if(st == null || st.length() == 0){
			ed.putString(KEY_MATCHED_IDS, "");
			ed.commit();
		}
		else {	
			iDs = getMatchedIDs(context);

			if(iDs != null){
				for(int i = 0; i < iDs.length; i ++){
					newIDs += "," + iDs[i];
				}
			}
	
			ed.putString(KEY_MATCHED_IDS, newIDs);
			ed.commit();
		}
    }

    /**
     * Turns several separator characters and newlines into commas, then splits on spaces and joins
     * with commas, so both spaces and commas separate keywords. "a b,c" is stored as "a,b,c", and
     * two spaces in a row leave an empty entry ("a,,b"). A null or empty st removes the key.
     */
    public static void setKeywords(Context context, String st){
       
       SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
       SharedPreferences.Editor ed = sp.edit();
             
       if(st != null && st.length() > 0){
           st = st.replaceAll("\u3000", " ");
           st = st.replaceAll("\u3001", ",");
           st = st.replaceAll("\uff0c", ",");
	       st = st.replaceAll("\n", ",");
           st = st.trim();
           
          // Pieces that still hold commas pass through unchanged, so the joined result is
          // comma-only.
          String[] tmp = st.split(" ", 0);
           
           String data = tmp[0].trim();
           
           for(int i = 1; i < tmp.length; i ++){
               data = data + ","+ tmp[i].trim();
           }
           
           ed.putString(KEY_KEYWORD, data);
           ed.commit();
       }
       else {
    	   ed.putString(KEY_KEYWORD, null);
    	   ed.commit();
       }
    }
	
    /**
     * Writes the flags joined by commas. A shorter array is padded with ",false" up to
     * site_items.length, so getSiteFlags can take its exact-length path. A longer array is stored
     * as is and gets rebuilt from the cached site text on the next read.
     */
    public static void setSiteFlags(Context context, boolean[] st){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		
		String tmp = null;
		
		if(st != null){
			tmp = st[0] + "";
			
			for(int i = 1; i < st.length; i ++){
				tmp += "," + st[i];
			}
		}
		
		if(st.length < site_items.length){
			for(int i = st.length; i < site_items.length; i ++){
				tmp += ",false";
			}
		}
		
		ed.putString(KEY_SITE, tmp);

		ed.commit();

		return;
    }

    /**
     * Pads to area_items.length like setSiteFlags does. getAreaFlags accepts only the exact length
     * or one of its migration lengths, so a longer array is read back as the default.
     */
    public static void setAreaFlags(Context context, boolean[] st){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		
		String tmp = null;
		
		if(st != null){
			tmp = st[0] + "";
			
			for(int i = 1; i < st.length; i ++){
				tmp += "," + st[i];
			}
		}
		
		if(st.length < area_items.length){
			for(int i = st.length; i < area_items.length; i ++){
				tmp += ",false";
			}
		}
		
		ed.putString(KEY_AREA, tmp);

		ed.commit();

		return;
    }

    /**
     * Pads to categoryType_items.length, which makes the stored count equal the label count so
     * getCategoryTypeFlags reads every position.
     */
    public static void setCategoryTypeFlags(Context context, boolean[] st){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		
		String tmp = null;
		
		if(st != null && st.length > 0){
			tmp = st[0] + "";
			
			for(int i = 1; i < st.length; i ++){
				tmp += "," + st[i];
			}
		}
		
		if(st.length < categoryType_items.length){
			for(int i = st.length; i < categoryType_items.length; i ++){
				tmp += ",false";
			}
		}
		
		ed.putString(KEY_CATEGORY_TYPE, tmp);

		ed.commit();

		return;
    }
 
   /**
    * Every save counts as an update, including the reset that setAllClearFlag does with an empty
    * string.
    */
   public static void setLastJSON(Context context, String tmp){
    	
       addLastUpdateTimes(context);
        
       SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
       SharedPreferences.Editor ed = sp.edit();
      
       ed.putString(KEY_LAST_JSON, tmp);
        
       ed.commit();
    }
 
    /**
     * Reads the counter, adds one and writes it back in separate steps.
     */
    public static void addLastUpdateTimes(Context context){
       int time = PreferenceManager.getDefaultSharedPreferences(context)
    		 						.getInt(KEY_LAST_UPDATE, 0);
        
       SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
       SharedPreferences.Editor ed = sp.edit();
      
       ed.putInt(KEY_LAST_UPDATE, time+1);
        
       ed.commit();

       return;
    }
  
    public static void setAutoUpdateFlag(Context context, boolean flag){
       
       SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
       SharedPreferences.Editor ed = sp.edit();
      
       ed.putBoolean(KEY_AUTO_UPDATE_FLAG, flag);
        
       ed.commit();
    }    
   
    public static void setUpdateWait(Context context, long wait){

    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sp.edit();
      
    	ed.putLong(KEY_UPDATE_WAIT, wait);
        
    	ed.commit();
    }
    
	/**
	 * Walks the price table from the highest bound down. Each row covers bottom up to the previous
	 * row's bottom, and the first row's top is 100000000. For "8000", rows fail until the 7000
	 * row, whose range is 7000 to 10000, and the result is true if "7000" is selected. A value
	 * such as 10000 lies in two adjacent rows and passes if either is selected. A null price gives
	 * false.
	 */
	public static boolean isMatchPrice(Context context, String price){
		boolean result = false;
   	
		if(price != null){
			int netVal = Integer.parseInt(price);
			int top = 100000000;
			int bottom;
			
			String[] ids = SettingManager.getPrices(context);
			
			if(ids != null && ids.length != 0){
				// Every range is selected, so any price that parses passes.
				if(ids.length == price_items.length){
					return true;
				}
				
				for(int i = 0; i < price_items.length; i ++){
					bottom = Integer.parseInt(price_items[i][1]);
					
					if(netVal >= bottom && netVal <= top){
						for(int j = 0; j < ids.length; j ++){
							if(price_items[i][1].equals(ids[j])){
								return true;
							}
						}
					}	

					// The next, lower row uses this row's bottom as its top.
					top = bottom;
				}
			}
		}

		return result;
	}

	/**
	 * Reads index 0 of the migrated area flags.
	 */
	public static boolean getTokyoFlag(Context context){
		return getAreaFlags(context)[0];
	}

	/**
	 * A one-time check: it returns true once and clears the stored flag through
	 * setAllClearFlag(false), which does not touch the database.
	 */
	public static boolean getAllClearFlag(Context context){
		boolean result = false;
		
		boolean flag = PreferenceManager.getDefaultSharedPreferences(context)
									.getBoolean(KEY_ALL_CLEAR, false);
		
		if(flag){
			setAllClearFlag(context, false);

			result = true;
		}
		return result;
	}

	/**
	 * The ID is trimmed and compared without regard to case; stored entries are compared as
	 * stored. A null ID or an empty list gives false.
	 */
	public static boolean isOldID(Context context, String ID){
		boolean result = false;
		
		String[] string = getOldIDs(context);
		
		if(ID == null || string == null || string.length == 0){
			return result;
		}
		else{
			ID = ID.trim();

			for(int j  = 0; j < string.length; j++) {
				if(ID.equalsIgnoreCase(string[j])){
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Passes when any selected site label other than the last appears as a substring of the site
	 * text. The last flag passes a site whose text contains none of the labels, including the last
	 * label itself. A null site gives false.
	 */
	public static boolean isMatchSite(Context context, String site){
		boolean result = false;
   	
		if(site != null){
			boolean[] flags = getSiteFlags(context);
			String st;
			
			if((flags == null) || (flags.length == 0)){
				return result;
			}
			
			site = site.trim();
	
			// Stops before the last index, which is handled separately below.
			for(int i = 0; i < flags.length-1; i ++){
				if(flags[i]){
					st = site_items[i].trim();
					
					if(site.indexOf(st) >= 0){
						return true;
					}
				}
			}
			
			// The last flag ("other") matches sites not in the known list
			if(flags[flags.length-1]){
				for(int i = 0; i < site_items.length; i++) {
					if(site.indexOf(site_items[i]) >= 0){
						return result;
					}
				}
					
				return true;
			}
		}
		
		return result;
	}

	/**
	 * Passes when a selected label appears as a substring of the area text. The catch-all last
	 * flag also passes an empty area or one specific string.
	 */
	public static boolean isMatchArea(Context context, String area){
		boolean result = false;
   	
		if(area != null){
			boolean[] flags = getAreaFlags(context);
			String st;
			
			if((flags == null) || (flags.length == 0)){
				return result;
			}
						
			for(int i = 0; i < flags.length; i ++){
				if(flags[i]){
					st = area_items[i].trim();
					
					if(area.indexOf(st) >= 0){
						// When this label is found inside a specific longer string, the method
						// returns false at once and tries no other selected area.
						if(st.equals("\u4eac\u90fd") && area.indexOf("\u6771\u4eac\u90fd") >= 0){
							return result;
						}
						return true;
					}
				}
			}
			
			if((flags[flags.length-1]) && (area.equals("") || area.equals("\u4e0d\u660e"))){
				return true;
			}
		}
		else{
			return result;
		}
		
		return result;
	}

	/**
	 * A missing category, the text "null" or an empty string always passes. Otherwise a category
	 * passes when a selected label equals it, or when an alias rule for certain incoming values
	 * finds a selected entry with the mapped label.
	 */
	public static boolean isMatchCategoryType(Context context, String categoryType){
		boolean result = true;
   	
		if(categoryType == null || categoryType.equalsIgnoreCase("null") || categoryType.equals("")){
			return result;
		}
	
		boolean[] flags = getCategoryTypeFlags(context);
		
		if((flags == null) || (flags.length == 0)){
			return false;
		}
				
		for(int i = 0; i < categoryType_items.length; i ++){
			// && binds tighter than ||, so the first test is "selected and equal", and the nested
			// conditional picks one alias rule from the incoming value.
			if(flags[i] && (categoryType.equals(categoryType_items[i]))
			   || ((categoryType.equals("\u30b0\u30eb\u30e1")) ? (flags[i] && (categoryType_items[i].equals("\u98f2\u98df")))
						   : ((categoryType.equals("\u65c5\u884c")) ? (flags[i] && (categoryType_items[i].equals("\u5a2f\u697d\u30fb\u30ec\u30b8\u30e3\u30fc")))
						   : ((categoryType.equals("\u30b9\u30dd\u30fc\u30c4\u30fb\u30ec\u30b8\u30e3\u30fc")) ? (flags[i] && (categoryType_items[i].equals("\u30b9\u30dd\u30fc\u30c4:\u305d\u306e\u4ed6")))
						   : (categoryType.equals("\u901a\u8ca9") && flags[i] && (categoryType_items[i].equals("\u305d\u306e\u4ed6"))))))){
				return result;
			}
		}
		
		return false;
	}

	/**
	 * With no stored keywords, any non-null description passes. Otherwise it passes when any
	 * non-empty keyword is a case-sensitive substring of it. A null description gives false.
	 */
	public static boolean isMatchKeyword(Context context, String description){
		boolean result = false;
   	
		if(description != null){
			String st[] = getKeywords(context);
			
			if(st == null || st.length < 1){
				return true;
			}
				
			for(int i = 0; i < st.length; i ++){
				if(st[i] != null && st[i].length() > 0){
					if(description.indexOf(st[i]) >= 0){
						return true;
					}
				}
			}
		}
		
		return result;
	}
	
    /**
     * Shared static handles, assigned and closed inside setAllClearFlag.
     */
    public static SQLiteDatabase sdb;
	public static DBManager helper;	
	/**
	 * Schema version passed to DBManager.getInstance.
	 */
	static final int DB_VERSION = 3;

    /**
     * Cancels the existing "auto" alarm, then sets a repeating one. The first time is the current
     * hour with minutes at zero (seconds kept), plus a random 2 to 12 minutes, plus the interval.
     * At 14:37:20 with a 2 hour interval and a 5 minute offset, it first fires at 16:05:20, then
     * every 2 hours.
     */
    public static void autoUpdateStart(Context thisContext){
    	AlarmManager am = (AlarmManager)thisContext.getSystemService(Context.ALARM_SERVICE);
    	Intent intent = new Intent(thisContext, DoUpdateReceiver.class);
 	   	intent.putExtra("flag", -1);
 	   	intent.setType("auto");
        // PendingIntent matching looks at the intent type but not its extras, so "auto", "ontime"
        // and "ontime2" stay separate alarms even though all use request code 0.
        PendingIntent sender = PendingIntent.getBroadcast(thisContext, 0, intent, 0);

  	   	am.cancel(sender);

  	   	long interval = SettingManager.getUpdateWait(thisContext);
  	   	long nonDelay = System.currentTimeMillis();
  	   	Calendar cal = Calendar.getInstance();
  	   	
  	   	cal.setTimeInMillis(nonDelay);
  	   	
  	   	cal.set(Calendar.MINUTE, 0);

	    // Random offset so that clients don't all update at the same moment
	    Random rand = new Random();
	    // nextInt(600000) + 120000 gives 120000 to 719999 ms, from 2 to just under 12 minutes.
	    int i = rand.nextInt(600000) + 120000;

	    cal.setTimeInMillis(cal.getTimeInMillis()+ i +interval);

  	   	am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),interval,sender);

	    return;
    }
	    
    /**
     * Cancels both daily alarms, then sets them again. The first fires at 12:00 today when the
     * hour is 12 or earlier, or tomorrow when it is later, plus a random 22 to 32 minutes. The
     * second fires 15 minutes after the first. At 09:15 they fire today around 12:22 to 12:32 and
     * 15 minutes later, then daily.
     */
    public static void autoOnTimeUpdateStart(Context thisContext){
    	AlarmManager am = (AlarmManager)thisContext.getSystemService(Context.ALARM_SERVICE);
    	Intent intent = new Intent(thisContext, DoUpdateReceiver.class);
 	   	intent.putExtra("flag", 2);
 	   	intent.setType("ontime");
 	   	
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent that already
        // exists.
        PendingIntent sender = PendingIntent.getBroadcast(thisContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

  	   	am.cancel(sender);

        Intent intentOnTime2 = new Intent(thisContext, DoUpdateReceiver.class);
 	   	intentOnTime2.putExtra("flag", -1);
 	   	intentOnTime2.setType("ontime2");
        PendingIntent senderOnTime2 = PendingIntent.getBroadcast(thisContext, 0, intentOnTime2, PendingIntent.FLAG_UPDATE_CURRENT);

  	   	am.cancel(senderOnTime2);

  	   	long interval = AlarmManager.INTERVAL_DAY;
  	   	long nonDelay = System.currentTimeMillis();
  	   	Calendar cal = Calendar.getInstance();
  	   	
  	   	cal.setTimeInMillis(nonDelay);
  	   	
  	   	int hour = cal.get(Calendar.HOUR_OF_DAY);
  	   	
  	   	// An hour of exactly 12 keeps today's noon, so at 12:40 the chosen time may already be
  	   	// past, and AlarmManager fires a past trigger right away.
  	   	if(hour > 12){
  	   		cal.add(Calendar.DAY_OF_MONTH, 1);
  	   		cal.set(Calendar.HOUR_OF_DAY, 12);
  	   	}
  	   	else{
  	  	   	cal.set(Calendar.HOUR_OF_DAY, 12);
  	   	}
  	   	
  	   	cal.set(Calendar.MINUTE, 0);
  	   	cal.set(Calendar.SECOND, 0);
  	   	cal.set(Calendar.MILLISECOND, 0);

	    Random rand = new Random();
	    // 1320000 to 1919999 ms gives an offset from 22 to just under 32 minutes after noon.
	    int i = rand.nextInt(600000) + 1320000;

	    cal.setTimeInMillis(cal.getTimeInMillis()+ i);

  	   	am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),interval,sender);
  	   	am.setRepeating(AlarmManager.RTC_WAKEUP, AlarmManager.INTERVAL_FIFTEEN_MINUTES + cal.getTimeInMillis(),interval,senderOnTime2);

	    return;
    }

    /**
     * Order matters: the reset wipes the database and stored IDs synchronously before the
     * immediate update is broadcast. Both schedulers cancel their own alarms first, so calling
     * this again does not stack alarms.
     */
    public static void ResetAndUpdateStart(Context thisContext){
     	SettingManager.setAllClearFlag(thisContext, true);
 	   		
  		Log.d(TAG, "SettingManager: Rest all notifications.");
		
  		SettingManager.updateNow(thisContext);
      
    	autoOnTimeUpdateStart(thisContext);
    	autoUpdateStart(thisContext);
    }
    
    /**
     * Each pending intent is built with the same type and request code 0 as in the start methods
     * so that cancel matches it; the differing flags do not affect matching.
     */
    public static void autoUpdateStop(Context thisContext){
    	AlarmManager am = (AlarmManager)thisContext.getSystemService(Context.ALARM_SERVICE);
    	
        Intent intent = new Intent(thisContext, DoUpdateReceiver.class);
 	   	intent.putExtra("flag", -1);
 	   	intent.setType("auto");
        PendingIntent sender = PendingIntent.getBroadcast(thisContext, 0, intent, 0);

  	   	am.cancel(sender);

    	Intent intent3 = new Intent(thisContext, DoUpdateReceiver.class);
 	   	intent3.putExtra("flag", 2);
 	   	intent3.setType("ontime");
        PendingIntent sender2 = PendingIntent.getBroadcast(thisContext, 0, intent3, PendingIntent.FLAG_UPDATE_CURRENT);

  	   	am.cancel(sender2);
  	   	
        Intent intentOnTime2 = new Intent(thisContext, DoUpdateReceiver.class);
 	   	intentOnTime2.putExtra("flag", -1);
 	   	intentOnTime2.setType("ontime2");
        PendingIntent senderOnTime2 = PendingIntent.getBroadcast(thisContext, 0, intentOnTime2, PendingIntent.FLAG_UPDATE_CURRENT);

  	   	am.cancel(senderOnTime2);
  	   	
  		Log.d(TAG, "SettingManager: Stop coupon notifications.");
 
	    return;
    }
	   
    /**
     * Sends a one-off broadcast with flag 1 and type "now", apart from the scheduled alarms.
     */
    public static void updateNow(Context thisContext){
  		Log.d(TAG, "SettingManager: Check new deals now.");
  		
	   	Intent intent = new Intent(thisContext, DoUpdateReceiver.class);
	   	intent.putExtra("flag", 1);
	   	intent.setType("now");
	   	thisContext.sendBroadcast(intent);
	   	
	   	return;
    }
}
