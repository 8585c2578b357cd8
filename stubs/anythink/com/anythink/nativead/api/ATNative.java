/* Stand-in for the ad SDK's native loader (see com.anythink.core.api.ATSDK): fills only when a test asks. */
package com.anythink.nativead.api;

import android.content.Context;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import java.util.Map;

public class ATNative {
    private final ATNativeNetworkListener listener;
    private NativeAd ad;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) { this.listener = listener; }

    public static void entryAdScenario(String placementId, String scenario) {}

    /**
     * This stub drops the extras, unlike the real SDK, which keeps them for the request.
     */
    public void setLocalExtra(Map<String, Object> extra) {}

    public void makeAdRequest() {
        ATSDK.post(() -> {
            ad = ATSDK.fills() ? new NativeAd() : null;
            if (listener == null) return;
            if (ad != null) listener.onNativeAdLoaded(); else listener.onNativeAdLoadFail(new AdError());
        });
    }

    public ATAdStatusInfo checkAdStatus() { return new ATAdStatusInfo(ad != null); }

    public NativeAd getNativeAd() {
        NativeAd out = ad;
        ad = null;
        return out;
    }
}
