/* Stand-in for the ad SDK's splash extra info (see com.anythink.core.api.ATSDK). */
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {}
