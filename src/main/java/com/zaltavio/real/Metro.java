/*
 * Shows the metro map page stored in the app's assets, ditie.html, in a WebView with JavaScript
 * and DOM storage enabled. The back key first steps back through the page's own history and leaves
 * the activity only when there is none. The on-screen back button closes the activity at once.
 */
package com.zaltavio.real;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.Toast;

public class Metro extends Activity {

	WebView webView;
	ImageButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.metro);
		backButton = (ImageButton) findViewById(R.id.btn_back);                        //定义返回按钮
		
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// A long toast covers the time the local page takes to load.
		Toast.makeText(this, "地铁线路加载中.......", Toast.LENGTH_LONG).show();
		webView = (WebView) findViewById(R.id.metro_webv);
		// Transparent, so the layout background shows until the page has drawn.
		webView.setBackgroundColor(Color.TRANSPARENT);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);  
		webSettings.setDomStorageEnabled(true);  
		webSettings.setSupportMultipleWindows(true);  
		// With overview mode and a wide viewport, a wide page is first scaled to fit the screen
		// width.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setUseWideViewPort(true);
		webView.setWebChromeClient(new WebChromeClient()); 
		webView.loadUrl("file:///android_asset/ditie.html");

	}
	
	// 在按下返回键的时候，让网页显示前一个网页
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Without WebView history, the key falls to default handling, which closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();																							// goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	public void onPause() {
		super.onPause();
		com.b.a.b.a(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.b.a.b.b(this);
	}
}
