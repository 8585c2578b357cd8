/* Stand-in for the ad SDK's error (see ATSDK). */
package com.anythink.core.api;

public class AdError {
    public String getFullErrorInfo() { return "no fill (stand-in ad SDK)"; }
}
