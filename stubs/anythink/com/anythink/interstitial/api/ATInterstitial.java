/* Stand-in for the ad SDK's interstitial (see com.anythink.core.api.ATSDK): fills only when a test asks. */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATInterstitial {
    private ATInterstitialListener listener;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {}

    public void setAdListener(ATInterstitialListener listener) { this.listener = listener; }

    public void load() {
        ATSDK.post(() -> {
            ready = ATSDK.fills();
            if (listener == null) return;
            if (ready) listener.onInterstitialAdLoaded(); else listener.onInterstitialAdLoadFail(new AdError());
        });
    }

    public boolean isAdReady() { return ready; }

    public void show(Activity activity) { show(activity, null); }

    /**
     * The real SDK reports close only when the user dismisses the ad; this stub calls show and
     * then close at once.
     */
    public void show(Activity activity, String scenario) {
        if (!ready) return;
        ready = false;
        ATSDK.shownInterstitials.add(String.valueOf(scenario));
        if (listener == null) return;
        ATAdInfo info = new ATAdInfo();
        listener.onInterstitialAdShow(info);
        listener.onInterstitialAdClose(info);
    }
}
