/*
 * Shows one coupon page. The title comes from the starting intent's "msg1" extra, a WebView loads
 * its "coupon_site_url" extra, and the close button finishes the activity.
 */
package com.prinevia.toy.CouponChecker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

//クーポンのページを表示する画面です。
public class WebViewer extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The terms_of_use layout has to hold both the webview and button_close ids used below. If
		// either is missing, findViewById returns null and the next call on it fails.
		setContentView(R.layout.terms_of_use);
		setTitle(getIntent().getStringExtra("msg1"));

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(getIntent().getStringExtra("coupon_site_url"));

		Button button = (Button) findViewById(R.id.button_close);
		button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

}
