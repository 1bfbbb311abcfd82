/* Stand-in for the ad network SDK (ads are not rebuilt here): no ad ever loads. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd implements Ad {
    public NativeBannerAd(Context context, String placementId) {
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    /** The request always fails: the listener gets onError and the ad is never shown. */
    public void loadAd(LoadConfig config) {
        if (config.listener != null) {
            config.listener.onError(this, AdError.NO_FILL);
        }
    }

    public void unregisterView() {
    }

    public void destroy() {
    }

    /**
     * Does nothing here, where the SDK makes these views open the ad on click and log impressions.
     */
    public void registerViewForInteraction(View view, MediaView icon, List<View> clickableViews) {
    }

    public boolean hasCallToAction() {
        return false;
    }

    /**
     * These text getters all return null here; the SDK returns the loaded ad's texts.
     */
    public String getAdCallToAction() {
        return null;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    public static class LoadConfig {
        NativeAdListener listener;
    }

    public static class LoadConfigBuilder {
        private final LoadConfig config = new LoadConfig();

        public LoadConfigBuilder withAdListener(NativeAdListener listener) {
            config.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return config;
        }
    }
}
