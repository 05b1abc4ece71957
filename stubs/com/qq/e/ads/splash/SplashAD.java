// Plain stand-in for the ad SDK (not served): instead of fetching an ad it shows a local
// placeholder, counts down 5 s on the main looper and then dismisses; the skip view dismisses at once.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SplashADListener listener;
    private long remaining = 5000;
    private boolean dismissed;

    public SplashAD(Activity activity, ViewGroup container, View skipView, String appId,
            String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
        container.addView(makePlaceholder(activity, ViewGroup.LayoutParams.MATCH_PARENT));
        if (skipView != null) {
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        listener.onADPresent();
        listener.onADTick(remaining);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                remaining -= 1000;
                if (remaining > 0) {
                    SplashAD.this.listener.onADTick(remaining);
                    handler.postDelayed(this, 1000);
                } else {
                    dismiss();
                }
            }
        }, 1000);
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        handler.removeCallbacksAndMessages(null);
        listener.onADDismissed();
    }

    /**
     * The one placeholder used by all stand-in ads: a solid block with the word 广告, full width
     * and the given height (a pixel size or a ViewGroup.LayoutParams constant).
     */
    public static TextView makePlaceholder(Context context, int height) {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
        view.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
