// Plain stand-in for the ad SDK (not served): video settings; the placeholder plays no video,
// so the choices are accepted and ignored.
package com.qq.e.ads.cfg;

public class VideoOption {
    public enum AutoPlayPolicy {
        WIFI
    }

    public static class Builder {
        public Builder setAutoPlayPolicy(AutoPlayPolicy policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
