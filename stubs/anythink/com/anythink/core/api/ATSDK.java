/*
 * Stand-in for the ad SDK (not served by any registry): only the members the app calls.
 * It fills no ad: every load answers with its failure callback, on the main thread, as the SDK does.
 * Only a test's own call to testFill(true) makes loads succeed and shown rewarded videos grant their reward.
 */
package com.anythink.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ATSDK {
    private static volatile boolean fill = false;

    /** The scenarios of the interstitials shown, in order (what a device would have put on screen). */
    public static final java.util.List<String> shownInterstitials = new java.util.concurrent.CopyOnWriteArrayList<>();

    private ATSDK() {}

    public static void init(Context context, String appId, String appKey) {}

    public static void start() {}

    /** For tests only: makes later loads fill (true) or fail (false). */
    public static void testFill(boolean on) { fill = on; }

    public static boolean fills() { return fill; }

    /** Runs the SDK callback later on the main thread. */
    public static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
