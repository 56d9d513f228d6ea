/*
 * Shows the terms of use from a bundled HTML asset chosen by the device locale, with a button that
 * closes the screen.
 */
package com.prinevia.toy.CouponChecker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.util.Locale;

public class TermsOfUseActivity extends Activity {
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_of_use);
		
		WebView webView = (WebView) findViewById(R.id.webview);
		// Locale.JAPAN is exactly ja_JP, so a Japanese locale with another country or no country
		// falls back to the English page.
		if(Locale.JAPAN.equals(Locale.getDefault())){
		    webView.loadUrl("file:///android_asset/term_of_use_ja.html");
		}else{
		    webView.loadUrl("file:///android_asset/term_of_use.html");
		}
	    
		Button button = (Button) findViewById(R.id.button_close);
	    button.setOnClickListener(new Button.OnClickListener() {
	        public void onClick(View v) {
	        	finish();
	        }
	    });
	}
	
}
