/* Stand-in for the ad SDK's native ad (see com.anythink.core.api.ATSDK): shows a plain labelled block. */
package com.anythink.nativead.api;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import com.anythink.core.api.ATAdInfo;

public class NativeAd {
    private ATNativeEventListener eventListener;

    public void setNativeEventListener(ATNativeEventListener l) { eventListener = l; }

    /**
     * This drops the close listener, so a close click is never reported to it, unlike the SDK.
     */
    public void setDislikeCallbackListener(ATNativeDislikeListener l) {}

    public boolean isNativeExpress() { return true; }

    public void renderAdContainer(ATNativeAdView view, View selfRender) {
        TextView label = new TextView(view.getContext());
        label.setText("AD");
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(Color.DKGRAY);
        view.removeAllViews();
        view.addView(label);
    }

    public void prepare(ATNativeAdView view, Object prepareInfo) {
        if (eventListener != null) eventListener.onAdImpressed(view, new ATAdInfo());
    }

    public void destory() { eventListener = null; }
}
