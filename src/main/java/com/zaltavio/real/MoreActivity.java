/*
 * Secondary menu screen. The close icon finishes it, and the update button only shows a fixed
 * toast. fangfa routes taps on four buttons by comparing the tapped view with each one in turn.
 * Three of them open Notice, Feedback and Metro; the fourth appends a key to a fixed encoded link
 * and hands it to whatever app handles that URI scheme.
 */
package com.zaltavio.real;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

public class MoreActivity extends Activity {

	ImageView closeButton;
	Button updateButton;

	// 调用QQ的“加群”功能
	public boolean openQqGroup(String key) {
		// Returns false when no installed app accepts the URI, because startActivity then throws
		// and the exception is caught here.
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void fangfa(View v) {
		// Views are matched by identity against findViewById, so a view that is none of the four
		// does nothing.
		if (v == findViewById(R.id.btn_qq)) {
			String key = "YOUR_QQ_GROUP_KEY";
			openQqGroup(key);
		} else if (v == findViewById(R.id.btn_notice)) {
			Intent intent = new Intent(this, Notice.class);
			startActivity(intent);
		} else if (v == findViewById(R.id.btn_feedback)) {
			Intent intent = new Intent(this, Feedback.class);
			startActivity(intent);
		} else if (v == findViewById(R.id.btn_metro)) {
			Intent intent = new Intent(this, Metro.class);
			startActivity(intent);
		} 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);

		closeButton = (ImageView) findViewById(R.id.iv_more_close);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		updateButton = (Button) findViewById(R.id.btn_apk_update);
		updateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// No version lookup is made; the same message always shows.
				Toast.makeText(getApplicationContext(), "当前已经为最新版本", Toast.LENGTH_SHORT).show();
			}
		});
	}


	@Override
	public void onPause() {
		super.onPause();
		com.b.a.b.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.b.a.b.b(this);
	}


}
