// Stand-in for the ad service's SDK (see MobileAds).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
