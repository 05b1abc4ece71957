// Plain stand-in for the ad SDK (not served): a view holding the local placeholder; render()
// just reports success.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        addView(SplashAD.makePlaceholder(context, size.height));
    }

    public void render() {
        listener.onRenderSuccess(this);
    }

    public void destroy() {
        removeAllViews();
    }
}
