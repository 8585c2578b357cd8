/* Stand-in for the ad SDK's splash ad (see com.anythink.core.api.ATSDK): fills only when a test asks. */
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATSplashAd {
    private final ATSplashAdListener listener;
    private boolean ready;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener, int timeoutMs) { this.listener = listener; }

    public static void entryAdScenario(String placementId, String scenario) {}

    public void loadAd() {
        ATSDK.post(() -> {
            ready = ATSDK.fills();
            if (ready) listener.onAdLoaded(false); else listener.onNoAdError(new AdError());
        });
    }

    public boolean isAdReady() { return ready; }

    /**
     * Nothing is drawn into the container here, and show and dismiss fire at once, while the SDK
     * displays the splash there.
     */
    public void show(Activity activity, ViewGroup container, String scenario) {
        if (!ready) return;
        ready = false;
        ATAdInfo info = new ATAdInfo();
        listener.onAdShow(info);
        listener.onAdDismiss(info, new ATSplashAdExtraInfo());
    }
}
