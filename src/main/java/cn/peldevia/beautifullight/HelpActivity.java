/*
 * Shows the in-app help manual: the activity records the locale's country in
 * MyApplication.country, loads a bundled HTML manual from assets into a WebView with JavaScript
 * enabled, and routes link taps back into that same view. The back button just finishes the
 * activity.
 */
package cn.peldevia.beautifullight;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import cn.peldevia.beautifullight.application.MyApplication;

import java.util.Locale;

public class HelpActivity extends Activity {

	private WebView wv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		// Written before the URL choice below, which reads the shared field rather than a local
		// value.
		MyApplication.country = getCountry();

		ImageButton ib_help_back = (ImageButton) findViewById(R.id.ib_help_back);
		ib_help_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		wv_content = (WebView) findViewById(R.id.wv_content);
		WebSettings webSettings = wv_content.getSettings();
		webSettings.setJavaScriptEnabled(true);// 设置js可以直行

		// CN loads the Chinese manual; US and every other country load the English one.
		if (MyApplication.country.equals("US")) {
			wv_content.loadUrl("file:///android_asset/help/manual_en.html");
		} else if (MyApplication.country.equals("CN")) {
			wv_content.loadUrl("file:///android_asset/help/manual_zh.html");
		} else {
			wv_content.loadUrl("file:///android_asset/help/manual_en.html");
		}

		wv_content.setWebViewClient(new HelloWebViewClient());

	}

	/**
	 * The country code, for example "US" or "CN".
	 */
	private String getCountry() {
		Locale locale = getResources().getConfiguration().locale;
		return locale.getCountry();
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps followed links inside this WebView
			// instead of handing them to another app.
			view.loadUrl(url);
			return true;
		}
	}

}
