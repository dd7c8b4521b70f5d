/*
 * Holds a sound's fixed title and raw resource id, plus two mutable parts: the playing flag that
 * rows read for their icon, and the progress bar of the row last bound to it.
 */
package app.sound.common;

import android.widget.ProgressBar;

/**
 * One row of a sound list. The progress bar is the row's, set when the row is bound, so
 * MainActivity can animate it while the sound plays.
 */
public class Sound {
    private final String title;
    private final int resource;
    /**
     * Defaults to false, so a new row shows the play icon.
     */
    private boolean playing;
    /**
     * Null until the sound's row is first bound. After that it follows the latest row bound to
     * this sound.
     */
    private ProgressBar progressBar;

    public Sound(String title, int resource) {
        this.title = title;
        this.resource = resource;
    }

    public String getTitle() {
        return title;
    }

    public int getResource() {
        return resource;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}
