/*
 * Runs once per process before any activity. It starts Bugly crash reporting, then initialises
 * CallMeConfig and calls its startCheck. Last, it reads iTag1 from the first_pref preferences into
 * the static appLaunchTag, with 0 as the default.
 */
package com.zaltavio.real;

import android.app.Application;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;

public class SdkApplication extends Application {

	public static int appLaunchTag = 0;
	@Override
	public void onCreate() {
		super.onCreate();
		Bugly.init(this, "YOUR_BUGLY_APP_ID", true, new BuglyStrategy());
		cn.cs.callme.config.CallMeConfig.getInstance().init(this);
		cn.cs.callme.config.CallMeConfig.getInstance().startCheck();
		appLaunchTag = getSharedPreferences("first_pref", MODE_PRIVATE).getInt("iTag1", 0);
	}


}
