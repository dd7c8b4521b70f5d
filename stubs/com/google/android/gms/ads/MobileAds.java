// Stand-in for the ad service's SDK, which no registry here serves: there is no ad network, so
// nothing is contacted. Only the members that the app calls are here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
