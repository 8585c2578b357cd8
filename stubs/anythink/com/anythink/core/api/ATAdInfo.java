/* Stand-in for the ad SDK's ad info (see ATSDK). */
package com.anythink.core.api;

public class ATAdInfo {}
