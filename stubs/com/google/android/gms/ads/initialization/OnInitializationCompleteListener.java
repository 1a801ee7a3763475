/*
 * Stand-in for the ad SDK (play-services-ads), which is not served here: told when MobileAds is
 * initialised.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
