// Plain stand-in for the ad SDK (not served): the requested native ad size, in px or
// ViewGroup.LayoutParams constants.
package com.qq.e.ads.nativ;

public class ADSize {
    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
