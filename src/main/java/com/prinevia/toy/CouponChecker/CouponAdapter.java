/*
 * Builds one list row per CouponStatus, reusing a recycled row view when one is given. Each row
 * gets a bold title, a subtitle and a status label. The label shows one of: near sell-out, sold
 * out, ended, minutes or hours left, a popularity tag from the sold count, or the posting time. An
 * icon is picked from the item's flag and whether the coupon is over. Tapping the row opens
 * WebViewer with the coupon's URL, id, texts and time as Intent extras. getView may write a
 * changed flag back into the shared item.
 */
package com.prinevia.toy.CouponChecker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CouponAdapter extends ArrayAdapter 
{
	private static final boolean DEBUG=false;

	private static final String TAG="CouponChecker";

	/**
	 * Extra keys under which the click handler stores the coupon's URL and id.
	 */
	private static final String COUPON_ORG_SITE_URL="coupon_site_url";

	private static final String COUPON_ID="coupon_id";

	private LayoutInflater inflater;

	private ArrayList items;

	/**
	 * Sold-count thresholds for the popularity labels, checked from the highest down, so 2500 sold
	 * shows 超人気!!.
	 */
	static final int HOT_HOT_HOT_SOLD_VALUE=2000;
	static final int HOT_HOT_SOLD_VALUE=1000;
	static final int HOT_SOLD_VALUE=200;
	static final int SOLD_VALUE=40;
	/**
	 * A percentage of stock still left, not a count; ENDTIME_VALUE is in minutes.
	 */
	static final int SOLD_SOON_VALUE=20;
	static final long ENDTIME_VALUE=3*60;  // 3*60 min (3 hours)
	
	/**
	 * Priority at or above this makes the item hot, which later turns flag 0 into 2.
	 */
	static final int HOT_VALUE=55;

	public CouponAdapter(Context context, int textViewResourceId, ArrayList items) 
	{
		super(context, textViewResourceId, items);

		this.items=items;
		inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view=convertView;

		// 行のビューがまだ無ければ生成する
		if(view == null) { view=inflater.inflate(R.layout.coupon_row, null); }

		// 配列からデータ取得
		final CouponStatus item=(CouponStatus)items.get(position);
		
		if(item != null)
		{
			// TextViewに表示する文字列設定
			TextView screenName=(TextView) view.findViewById(R.id.toptext);
			screenName.setTypeface(Typeface.DEFAULT_BOLD);
			
			TextView text=(TextView) view.findViewById(R.id.bottomtext);
			
			TextView timeText=(TextView) view.findViewById(R.id.timeText);

			if(screenName != null) { screenName.setText(item.getMsg1()); }

			if(text != null) { text.setText(item.getMsg2()); }

			long endtime=item.getEndtime();
			int priority=item.getPriority();
			int max=item.getMax();
			int sold=item.getSold();
			boolean newFlag=item.getNewFlag();

			ImageView lineView=(ImageView)view.findViewById(R.id.lineView);

			if(newFlag) { lineView.setVisibility(View.VISIBLE); }
			else { lineView.setVisibility(View.INVISIBLE); }

			boolean hotFlag=false;

			if(priority >= HOT_VALUE) { hotFlag=true; }

			int soldRate=0;

			boolean soldFlag=false;

			// 売り切れ間近
			if((max > 1) && (sold > 1)) 
			{
				// Integer percent of stock still left, with one unit added. The max > 1 guard also
				// prevents division by zero. Example: max 100, sold 85 gives (100-85+1)*100/100 =
				// 16, below 20, so the near sell-out label is used.
				soldRate=(max-sold+1)*100 / max;  // safety+1
				if(soldRate < SOLD_SOON_VALUE) { soldFlag=true; }
			}

			// resttime is the minutes until endtime, a millisecond timestamp, after adding one
			// minute before integer division. Example: an end 90 s ahead gives 150000/60/1000 = 2.
			// Ended coupons give 0 or a negative value.
			long resttime;
			boolean endtimeFlag;
			
			// 終了までの残り分数
			resttime=(endtime+60*1000-System.currentTimeMillis())/60/1000;

			boolean showOldIconFlag=false;

			// Only an end within 3 hours counts as near, and an endtime of 0 or less never does.
			if((resttime < ENDTIME_VALUE) && (endtime > 0)) { endtimeFlag=true; }
			else { endtimeFlag=false; }

			// In this branch a sold-out or ended state replaces the 売切直前 text. With 59 or more
			// minutes left, that text stays.
			if(soldFlag)
			{
				timeText.setTextColor(Color.BLUE);
				timeText.setText("売切直前");

				// すでに売り切れ
				if((max > 1) && (sold >= max))
				{
					showOldIconFlag=true;

					timeText.setText("【売切】");
					timeText.setTextColor(Color.DKGRAY);
				}
				else if(endtimeFlag) 
				{
					if(resttime < 1)  // 終了
					{ 
						showOldIconFlag=true;

						timeText.setText("【終了】");
						timeText.setTextColor(Color.DKGRAY);
						lineView.setVisibility(View.INVISIBLE);
					} 
					else {
						if(resttime < 10) { timeText.setText("残" +resttime+ "分!"); timeText.setTextColor(Color.BLUE); }
						else if(resttime < 59) { timeText.setText("残" +resttime+ "分"); timeText.setTextColor(Color.BLUE); }
					}
				}
			}
			else {
				// タグ皆に噂されているクーポン
				if(sold >= HOT_HOT_HOT_SOLD_VALUE) { timeText.setText("超人気!!"); timeText.setTextColor(Color.BLUE); }
				// タグ大人気
				else if(sold >= HOT_HOT_SOLD_VALUE) { timeText.setText("大人気！"); timeText.setTextColor(Color.BLUE); }
				// タグ人気
				else if(sold >= HOT_SOLD_VALUE) { timeText.setText("人気！"); timeText.setTextColor(Color.BLUE); }
				else if(endtimeFlag && (resttime > 0)) 
				{ 
					// Hours are truncated, so 150 minutes left shows 残2時間.
					timeText.setText("残" + resttime/60 +"時間"); timeText.setTextColor(Color.BLUE);
					if(resttime < 120) { timeText.setTextColor(Color.BLUE); }
				}
				else {
					// getDate compares only the day of the month. Posts from another day that are
					// at least 4 hours old show as month/day; all others show the hour (1-24) and
					// minute.
					Date date=new Date(item.getTime());
					Date date_today=new Date(System.currentTimeMillis());

					SimpleDateFormat sdf;

					// 別の日で4時間以上前
					if((date_today.getDate() != date.getDate()) && (System.currentTimeMillis()-item.getTime()>=4*60*60*1000)) 
					{
						sdf=new SimpleDateFormat("M/dd");
					}
					else {
						sdf=new SimpleDateFormat("k:mm");  //分まで
					}

					timeText.setText(sdf.format(date));
					
					if((System.currentTimeMillis()-item.getTime())<4*60*60*1000) { timeText.setTextColor(Color.BLUE); }
					else { timeText.setTextColor(Color.DKGRAY); }
				}

				// Runs after the labels above and overwrites them, so a near end wins over
				// popularity or posting time. Example: resttime 45 shows 残45分, and 0 or less shows
				// 【終了】.
				if(endtimeFlag) 
				{
					if((resttime > 0) && (resttime <= 60))
					{ 
						// 重要
						if(resttime > 9) { timeText.setText("残" +resttime+ "分"); timeText.setTextColor(Color.BLUE); }
						else { timeText.setText("残" +resttime+ "分!"); timeText.setTextColor(Color.BLUE); }
					} 
					else if(resttime < 1) 
					{ 
						showOldIconFlag=true;

						timeText.setText("【終了】");
						timeText.setTextColor(Color.DKGRAY);
						lineView.setVisibility(View.INVISIBLE);
					}
					else {
						// 残り時間
						timeText.setText("残" + resttime/60 +"時間");
						timeText.setTextColor(Color.BLUE);

						if(resttime < 120) { timeText.setTextColor(Color.BLUE); }
					}
				}
			}
			
			ImageView iconView=(ImageView)view.findViewById(R.id.iconView);

			// A hot item with flag 0 is stored back as 2, so later redraws of this item show the
			// hot icon.
			int flag=item.getFlag();

			// 優先度が高いものはホット扱いにする
			if((flag == 0) && hotFlag) 
			{
				flag=2;
				item.setFlag(flag);
			}

			// Flags 0, 1 and 2 show the old icon only when showOldIconFlag is set. -1 and -2
			// always show it, and any other value falls to default.
			switch(flag)
			{
				default:
					if(showOldIconFlag) { iconView.setImageResource(R.drawable.old_icon); }
					else { iconView.setImageResource(R.drawable.normal_icon); }
				break;
				case 1:
					if(showOldIconFlag) { iconView.setImageResource(R.drawable.old_icon); }
					else { iconView.setImageResource(R.drawable.icon); }
				break;
				case 2:
					if(showOldIconFlag) { iconView.setImageResource(R.drawable.old_icon); }
					else { iconView.setImageResource(R.drawable.hot_icon); }
				break;
				case -1:
					iconView.setImageResource(R.drawable.old_icon);
				break;
				case -2:
					iconView.setImageResource(R.drawable.old_icon);
				break;
			}
		}

		// The listener is replaced on each call, so a recycled view always opens the item now
		// bound to it.
		view.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	Intent i=new Intent(v.getContext(), WebViewer.class);

			i.putExtra(COUPON_ORG_SITE_URL, item.getURL());
			i.putExtra(COUPON_ID, item.getCouponId());

		    	i.putExtra("msg1", item.getMsg1());
		    	i.putExtra("msg2", item.getMsg2());
		    	i.putExtra("time", item.getTime());
		    	
		    	// The coupon id is set as the Intent's MIME type as well as an extra.
		    	i.setType(item.getCouponId());

			// FLAG_ACTIVITY_NEW_TASKを設定する
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		    	// WebViewerを呼び出す
		    	v.getContext().startActivity(i);
		    }
		});

		// Returns the same view that was filled, whether it was newly inflated or recycled.
		return(view);
	}
}
