/*
 * Stand-in for the ad SDK (play-services-ads), which is not served here: the status handed to
 * OnInitializationCompleteListener.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
