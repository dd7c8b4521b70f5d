/*
 * Lets static playback code redraw one row by list position without knowing which fragment shows
 * it.
 */
package app.sound.common;

/**
 * Told by MainActivity.playSound and stopSound that a row's state changed, so its list redraws it.
 */
public interface SoundCallback {
    void notifyPositionChanged(int index);
}
