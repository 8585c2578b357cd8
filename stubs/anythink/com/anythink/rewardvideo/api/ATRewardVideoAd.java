/* Stand-in for the ad SDK's rewarded video (see com.anythink.core.api.ATSDK): fills and rewards only when a test asks. */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import java.util.Map;

public class ATRewardVideoAd {
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {}

    public static void entryAdScenario(String placementId, String scenario) {}

    public void setAdListener(ATRewardVideoListener listener) { this.listener = listener; }

    public void setLocalExtra(Map<String, Object> extra) {}

    public void load() {
        ATSDK.post(() -> {
            ready = ATSDK.fills();
            if (listener == null) return;
            if (ready) listener.onRewardedVideoAdLoaded(); else listener.onRewardedVideoAdFailed(new AdError());
        });
    }

    public boolean isAdReady() { return ready; }

    /**
     * No video plays here: start, end, reward and close fire at once in that order, while the SDK
     * first shows the video.
     */
    public void show(Activity activity, String scenario) {
        if (!ready) return;
        ready = false;
        ATRewardVideoListener l = listener;
        if (l == null) return;
        ATAdInfo info = new ATAdInfo();
        l.onRewardedVideoAdPlayStart(info);
        l.onRewardedVideoAdPlayEnd(info);
        l.onReward(info);
        l.onRewardedVideoAdClosed(info);
    }
}
