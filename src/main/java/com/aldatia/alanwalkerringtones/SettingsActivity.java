/*
 * Settings screen with a toolbar that has an up arrow, a seek bar tied to the music stream volume,
 * and click handlers that take the clicked View and open links or pass work to AppActions.
 * onCreate sets up the toolbar, then the volume bar, then creates AppActions, which the click
 * handlers use.
 */
package com.aldatia.alanwalkerringtones;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import app.sound.common.AppActions;

public class SettingsActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public SeekBar volumeBar;

    public AppActions appActions;

    /**
     * The bar's range is set to the stream's maximum and its position to the current volume. The
     * listener is attached only after setProgress, so setting up the bar does not write the volume
     * back. Any error while setting up is printed and leaves the bar without a listener.
     */
    public final void setupVolumeControl() {
        try {
            volumeBar = findViewById(R.id.volume_seek_bar);

            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            volumeBar.setMax(maxVolume);
            volumeBar.setProgress(currentVolume);
            volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Set the system volume
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is only non-null after setSupportActionBar above.
        getSupportActionBar().setTitle("Settings & More");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The navigation icon exists only after setDisplayHomeAsUpEnabled(true), so the tint has
        // to come after that call.
        toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setupToolbar();
        setupVolumeControl();

        appActions = new AppActions(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // NavUtils returns to this screen's parent activity in the same task instead of
                // just finishing.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    public void onSuggestNewSoundClick(View view) {
        appActions.suggestNewSound();
    }

    public void onRateAppClick(View view) {
        appActions.openUrl("https://play.google.com/store/apps/details?id=com.aldatia.alanwalkerringtones");
    }

    public void onReportProblemClick(View view) {appActions.reportProblem();}

    /**
     * Maps the three app icons to MORE_APPS indices 0 to 2; any other view id opens nothing.
     */
    public void onMoreAppClick(View view) {
        if (view.getId() == R.id.app_icon_1) {
            appActions.openUrl(AppActions.MORE_APPS[0]);
        } else if (view.getId() == R.id.app_icon_2) {
            appActions.openUrl(AppActions.MORE_APPS[1]);
        } else if (view.getId() == R.id.app_icon_3) {
            appActions.openUrl(AppActions.MORE_APPS[2]);
        }
    }

    /**
     * Dispatches on the clicked view's id; the share button goes to AppActions instead of a link,
     * and unknown ids do nothing.
     */
    public void onFollowClick(View view) {
        if (view.getId() == R.id.follow_facebook_button) {
            appActions.openUrl("https://www.facebook.com/example-page/");
        } else if (view.getId() == R.id.follow_twitter_button) {
            appActions.openUrl("https://twitter.com/example_account");
        } else if (view.getId() == R.id.follow_instagram_button) {
            appActions.openUrl("https://www.instagram.com/example_account/");
        } else if (view.getId() == R.id.share_app_button) {
            appActions.shareApp();
        }
    }
}
