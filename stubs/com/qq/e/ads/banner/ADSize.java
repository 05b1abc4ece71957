// Plain stand-in for the ad SDK (not served): the banner size; only BANNER is used.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
