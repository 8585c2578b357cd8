/* Stand-in for the ad SDK's banner view (see com.anythink.core.api.ATSDK); the app never creates one. */
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

public class ATBannerView extends FrameLayout {
    public ATBannerView(Context context) { super(context); }

    public void destroy() { removeAllViews(); }
}
