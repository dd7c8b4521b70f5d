/*
 * Holds one process-wide play-tap count in a static field.
 */
package app.sound.common;

/**
 * Play taps counted since the last interstitial ad; MainActivity.tryShowAd reads and resets it.
 */
public class AdCounter {
    public static int count = 0;
}
