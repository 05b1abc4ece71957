// Plain stand-in for the ad SDK (not served): loadAD shows a local 50dp placeholder instead of
// fetching a banner, and reports it as received.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;

public class BannerView extends FrameLayout {
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    /** No refreshing here; the placeholder never changes. */
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        removeAllViews();
        int height = Math.round(50 * getResources().getDisplayMetrics().density);
        addView(SplashAD.makePlaceholder(getContext(), height));
        if (listener != null) {
            listener.onADReceiv();
        }
    }
}
