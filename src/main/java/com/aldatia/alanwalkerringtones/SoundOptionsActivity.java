/*
 * Detail screen for a single sound whose title and raw resource id arrive as Intent extras under
 * MainActivity's keys. bindViews reads them, builds a SoundSaver and shows the length in whole
 * seconds. The play button toggles a player owned by this instance, with a progress animation;
 * completion and onStop both end in stopSound. Use and share buttons save the sound through
 * SoundSaver after storage and system-settings permission checks, then show a message and maybe an
 * interstitial. A contact ringtone takes an extra round trip through onActivityResult.
 */
package com.aldatia.alanwalkerringtones;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import app.sound.common.SoundSaver;
import app.sound.common.WriteSettingsDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SoundOptionsActivity extends AppCompatActivity {
    public Toolbar toolbar;

    public ImageView playButton;

    public TextView durationView;
    public TextView titleView;

    public ProgressBar progressBar;
    /**
     * Holds the running animation so stopSound can cancel it; replaced on each play.
     */
    public ObjectAnimator progressAnimator;

    public InterstitialAd interstitialAd;

    public String soundTitle;
    public int soundResource;
    public int soundDuration;

    public MediaPlayer mediaPlayer;
    public SoundSaver soundSaver;

    /**
     * Drives the play button's toggle between playSound and stopSound.
     */
    public boolean isPlaying = false;

    public final boolean canWriteSettings() {
        // Permission to change system settings, which onUseSoundClick needs before any save.
        return Settings.System.canWrite(this);
    }

    public final void openWriteSettingsDialog() {
        WriteSettingsDialog writeSettingsDialog = new WriteSettingsDialog();
        writeSettingsDialog.show(getSupportFragmentManager(), "write settings dialog");
    }

    public final void requestStoragePermission() {
        // Uses request code 101, the code onRequestPermissionsResult checks for.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
    }

    public final boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public final boolean isAndroidQOrLater() {
        // Chooses between SoundSaver's MediaStore path (Android Q and later) and its direct file
        // path.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public final void bindViews() {
        toolbar = findViewById(R.id.toolbar_options);

        titleView = findViewById(R.id.title_TV);
        durationView = findViewById(R.id.sound_duration_TV);

        playButton = findViewById(R.id.options_play_button_IV);

        progressBar = findViewById(R.id.ringtone_item_fill_PB);

        Intent intent = getIntent();
        soundTitle = intent.getStringExtra(MainActivity.EXTRA_TITLE);
        // Defaults to 0 when the extra is missing, and that 0 is passed to SoundSaver and the
        // player unchanged.
        soundResource = intent.getIntExtra(MainActivity.EXTRA_SOUND_RESOURCE, 0);
        soundSaver = new SoundSaver(this, soundTitle, soundResource);
        soundDuration = soundSaver.getDuration(soundResource);
        // Integer division drops the fraction: a duration of 4700 ms shows as "4s".
        durationView.setText(soundDuration / 1000 + "s");
        titleView.setText(soundTitle);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setTitleTextAppearance(this, R.style.TextAppearance_AppCompat_Subhead);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Reloads after each close so showAdIfReady has an ad for the next save.
     */
    public final void setupAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        });
    }

    /**
     * Shows nothing when no ad has finished loading; unlike MainActivity, no tap counter applies
     * here.
     */
    public final void showAdIfReady() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    // 1 ringtone, 2 notification, 3 alarm, 4 contact ringtone, 5 download
    public final void showSuccessMessage(int soundElementId) {

        // Ids outside 1 to 5 leave the element empty, giving " was changed successfully!". For
        // example, 2 gives "Notification sound was changed successfully!", while 5 gives just
        // "Downloaded successfully!".
        String soundElement = "";
        if (soundElementId == 1) {
            soundElement = "Ringtone";
        } else if (soundElementId == 2) {
            soundElement = "Notification sound";
        } else if (soundElementId == 3) {
            soundElement = "Alarm sound";
        } else if (soundElementId == 4) {
            soundElement = "Contact ringtone";
        } else if (soundElementId == 5) {
            soundElement = "Downloaded successfully!";
        }

        String message;
        if (soundElementId != 5) {
            message = soundElement + " was changed successfully!";
        } else {
            message = soundElement;
        }

        TextView successMessageView = findViewById(R.id.show_message_TV);
        successMessageView.setText(message);
        successMessageView.setVisibility(View.VISIBLE);
    }

    public final void cancelProgressAnimation() {
        if (progressAnimator != null) {
            progressAnimator.removeAllListeners();
            progressAnimator.cancel();
        }
        if (progressBar != null) {
            progressBar.setProgress(0); // Reset progress to 0
        }
    }

    public final void startProgressAnimation(int duration) {
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 10000);
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }
        });
        this.progressAnimator = progressAnimator;
        progressAnimator.start();
    }

    public static void onPlaybackFinished(SoundOptionsActivity activity) {
        activity.stopSound();
    }


    /**
     * Also runs from onStop when nothing was played; the null check covers a player that was never
     * created, and the button and bar are reset each time.
     */
    public final void stopSound() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlaying = false;
        playButton.setImageResource(R.drawable.ic_play_button_white);
        cancelProgressAnimation();
    }

    /**
     * Any existing player is released first, so only one plays per screen. The bar animation uses
     * soundDuration, read once in bindViews.
     */
    public final void playSound(int soundResource, Context context) {
        if (mediaPlayer != null) {
            stopSound();
        }

        mediaPlayer = MediaPlayer.create(context, soundResource);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                SoundOptionsActivity.onPlaybackFinished(SoundOptionsActivity.this);
            }
        });
        mediaPlayer.start();
        isPlaying = true;
        playButton.setImageResource(R.drawable.ic_stop_button_white);

        startProgressAnimation(soundDuration);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful contact pick saves. The contact-ringtone case (4) shows its message and
        // ad here, which is why onUseSoundClick skips them for 4.
        if (requestCode == SoundSaver.PICK_CONTACT_REQUEST && resultCode == Activity.RESULT_OK) {
            soundSaver.saveFromIntent(data);

            showSuccessMessage(4);
            showAdIfReady();
        }
    }

    /**
     * Returns true only when both READ_CONTACTS and WRITE_CONTACTS are granted. Otherwise it
     * requests both with code 1236 and returns false. onRequestPermissionsResult has no case for
     * 1236, so the contact save happens only on a later tap once both are granted.
     */
    public final boolean hasContactsPermission() {
        int contactsPermission = checkSelfPermission(Manifest.permission.READ_CONTACTS);
        if (contactsPermission == PackageManager.PERMISSION_GRANTED) {
            contactsPermission = checkSelfPermission(Manifest.permission.WRITE_CONTACTS);
            if (contactsPermission == PackageManager.PERMISSION_GRANTED) {
                contactsPermission = checkSelfPermission(Manifest.permission.READ_CONTACTS);
                if (contactsPermission != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
                contactsPermission = checkSelfPermission(Manifest.permission.WRITE_CONTACTS);
                if (contactsPermission != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }

                return true;
            }
        }
        // need to request the permission
        shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
        String permissions[] = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        requestPermissions(permissions, 1236);

        return false;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_options);

        // bindViews must run before any click, because it fills soundResource, soundDuration and
        // soundSaver.
        bindViews();
        setupAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    public void onPlaySoundClick(View view) {
        if (isPlaying) {
            stopSound();
        } else {
            playSound(soundResource, this);
        }
    }

    /**
     * The sound is first saved with element 5, the download case, so that it exists before share
     * is called with index 1 to 4 for the tapped button; any other id saves but shares nothing.
     * Without storage permission, the tap only requests it.
     */
    public void onShareSoundClick(View view) {
        if (hasStoragePermission()) {
            if (isAndroidQOrLater()) {
                soundSaver.saveWithMediaStore(5);
            } else {
                soundSaver.saveWithFile(5);
            }

            if (view.getId() == R.id.share_element_1) {
                soundSaver.share(1);
            } else if (view.getId() == R.id.share_element_2) {
                soundSaver.share(2);
            } else if (view.getId() == R.id.share_element_3) {
                soundSaver.share(3);
            } else if (view.getId() == R.id.share_element_4) {
                soundSaver.share(4);
            }
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Checks run in a fixed order: storage permission, then the system-settings permission, then
     * the element. -1 means nothing to save, which happens for unknown ids or when contact
     * permissions are still missing. For download (5), the toast appears before the save runs.
     */
    public void onUseSoundClick(View view) {
        if (hasStoragePermission()) {
            if (canWriteSettings()) {

                int soundElement = -1;

                if (view.getId() == R.id.ringtone_element) {
                    soundElement = 1;
                } else if (view.getId() == R.id.notification_element) {
                    soundElement = 2;
                } else if (view.getId() == R.id.alarm_element) {
                    soundElement = 3;
                } else if (view.getId() == R.id.contacts_element) {
                    if (hasContactsPermission()) {
                        soundElement = 4;
                    } else {
                        soundElement = -1;
                    }
                } else if (view.getId() == R.id.download_element) {
                    soundElement = 5;

                    String message = "Sound " + soundTitle + " downloaded successfully!";
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }

                if (soundElement != -1) {
                    // Both save paths receive the same element id, 1 to 5.
                    if (isAndroidQOrLater()) {
                        soundSaver.saveWithMediaStore(soundElement);
                    } else {
                        soundSaver.saveWithFile(soundElement);
                    }

                    if (soundElement != 4) {
                        showSuccessMessage(soundElement);
                        showAdIfReady();
                    }
                }

            } else {
                openWriteSettingsDialog();
            }
        } else {
            requestStoragePermission();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            }
        }

        // After any permission result, including a denial, the dialog for the system-settings
        // permission opens if it is still missing.
        if (!canWriteSettings()) {
            openWriteSettingsDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the player and resets the button and bar whenever the screen is no longer
        // visible.
        stopSound();
    }
}
