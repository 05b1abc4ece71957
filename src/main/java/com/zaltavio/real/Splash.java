/*
 * Splash activity that counts launches in shared preferences and checks runtime permissions on
 * Android 6.0 and later. It then either shows a splash ad or goes straight to MainActivity. The
 * SDK reports back through the SplashADListener callbacks here. backFromAd, toggled by onPause,
 * onResume and enterMainIfReady, makes MainActivity start only once the activity is in the
 * foreground after the ad ends.
 */
package com.zaltavio.real;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class Splash extends Activity implements SplashADListener {

	private SplashAD splashAD;
	private ViewGroup splashContainer;
	private TextView skipView;
	private ImageView splashHolder;
	private ImageView appLogo;
	private String label = "";
	private int launchCount;
	/**
	 * Cleared in onPause and set in onResume; enterMainIfReady also sets it when called while
	 * paused, so the next onResume goes on to MainActivity.
	 */
	public boolean backFromAd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		splashContainer = (ViewGroup) findViewById(R.id.splash_container);
		skipView = (TextView) findViewById(R.id.skip_view);
		splashHolder = (ImageView) findViewById(R.id.splash_holder);
		appLogo = (ImageView) findViewById(R.id.app_logo);

		SharedPreferences preferences = getSharedPreferences("first_pref",
				MODE_PRIVATE);
		launchCount = preferences.getInt("iTag", 0);
		// The stored count grows by one per launch until it reaches 4 and then stays there: a
		// stored 0 becomes 1, a stored 3 becomes 4.
		if (launchCount <= 3) {
			SharedPreferences.Editor editor = preferences.edit();
			launchCount++;
			editor.putInt("iTag", launchCount);
			editor.apply();
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkAndRequestPermissions();
		} else {
			loadSplashAd();
		}

	}

	private void loadSplashAd() {
		Runnable r;
		// launchCount already includes this launch, so the first three launches (1 to 3) take the
		// else branch.
		if (launchCount > 3) {// 第三次之后开始加载开屏广告
			r = new Runnable() {
				@Override
				public void run() {
					createSplashAd(Splash.this, splashContainer, skipView,
							"YOUR_GDT_APP_ID",
							"YOUR_SPLASH_POS_ID", Splash.this, 0);
				}
			};
		} else {
			// When CallMeConfig reports disabled, MainActivity opens at once and the count is left
			// unchanged. When enabled, the ad is shown and iTag is forced to 4, so later launches
			// take the first branch.
			if (!cn.cs.callme.config.CallMeConfig.getInstance().isEnabled()) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);

				finish();
				return;
			} else {
				r = new Runnable() {
					@Override
					public void run() {
						createSplashAd(Splash.this, splashContainer, skipView,
								"YOUR_GDT_APP_ID",
								"YOUR_SPLASH_POS_ID", Splash.this,
								0);
					}
				};
			}
			SharedPreferences preferences = getSharedPreferences("first_pref",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("iTag", 4);
			editor.apply();
		}
		// Callers run on the UI thread, so the runnable executes right away.
		runOnUiThread(r);
	}

	private void createSplashAd(Activity activity, ViewGroup adContainer,
			View skipContainer, String appId, String posId,
			SplashADListener adListener, int fetchDelay) {
		splashAD = new SplashAD(activity, adContainer, skipContainer, appId,
				posId, adListener, fetchDelay);
	}

	@Override
	public void onADPresent() {
		Log.i("AD_DEMO", "SplashADPresent");
		splashHolder.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onADClicked() {
		Log.i("AD_DEMO", "SplashADClicked");
	}

	@Override
	public void onADTick(long millisUntilFinished) {
		Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
		// Rounds the remaining time to whole seconds: 2600 ms shows 3, and 2400 ms shows 2.
		skipView.setText(String.format("点击跳过 %d",
				Math.round(millisUntilFinished / 1000f)));
	}

	@Override
	public void onADDismissed() {
		Log.i("AD_DEMO", "SplashADDismissed");
		enterMainIfReady();
	}

	@Override
	public void onNoAD(AdError error) {
		Log.i("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s",
				error.getErrorCode(), error.getErrorMsg()));
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);

		finish();
	}

	private boolean allGranted(int[] grantResults) {
		// An empty result array counts as all granted, since the loop never runs.
		for (int result : grantResults) {
			if (result == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void checkAndRequestPermissions() {
		// 权限列表
		List<String> lackedPermission = new ArrayList<String>();
		if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
			lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
		}

		if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
			lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		if (!(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}

		// 权限都已经有了，那么直接调用SDK
		if (lackedPermission.size() == 0) {
			loadSplashAd();
		} else {
			// 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就可以调用SDK，否则不要调用SDK。
			String[] requestPermissions = new String[lackedPermission.size()];
			lackedPermission.toArray(requestPermissions);
			requestPermissions(requestPermissions, 1024);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1024 && allGranted(grantResults)) {
			loadSplashAd();
		} else {
			// Any other request code or any denial opens this app's system settings page and
			// closes the splash without loading an ad.
			Toast.makeText(this,
					"应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。",
					Toast.LENGTH_LONG).show();

			Intent intent = new Intent(
					Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + getPackageName()));
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		backFromAd = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On a fresh start the flag is false, so nothing happens here and it becomes true, and a
		// later onADDismissed goes to MainActivity. If the user left for the ad, onPause cleared
		// the flag and a dismissal while away only set it back, so this call starts MainActivity.
		if (backFromAd) {
			enterMainIfReady();
		}
		backFromAd = true;
	}

	private void enterMainIfReady() {
		if (backFromAd) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);

			finish();
		} else {
			backFromAd = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and home key presses are consumed so they can't close the splash.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
