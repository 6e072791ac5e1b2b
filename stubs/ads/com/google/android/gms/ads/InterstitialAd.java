// Stand-in for the ad SDK's full-screen interstitial: ads are not rebuilt here. It keeps the app
// and unit ids it is given, counts as loaded once both are set, and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private final String appId;
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context, String appId) {
        this.appId = appId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        loaded = appId != null && adUnitId != null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Marks itself loaded at once here, while the SDK's load finishes later, over the network.
     */
    public void show() {
    }
}
