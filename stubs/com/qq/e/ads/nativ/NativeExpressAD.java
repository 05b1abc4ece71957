// Plain stand-in for the ad SDK (not served): loadAD hands back placeholder views made locally
// instead of fetched ads.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {
    private final Context context;
    private final ADSize size;
    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize size, String appId, String posId,
            NativeExpressADListener listener) {
        this.context = context;
        this.size = size;
        this.listener = listener;
    }

    /** Ignored: the placeholder plays no video. */
    public void setVideoOption(VideoOption option) {
    }

    public void loadAD(int count) {
        List<NativeExpressADView> views = new ArrayList<NativeExpressADView>();
        for (int i = 0; i < count; i++) {
            views.add(new NativeExpressADView(context, size, listener));
        }
        listener.onADLoaded(views);
    }

    public interface NativeExpressADListener {
        void onADClicked(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADLoaded(List<NativeExpressADView> views);

        void onADOpenOverlay(NativeExpressADView view);

        void onNoAD(AdError error);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);
    }
}
