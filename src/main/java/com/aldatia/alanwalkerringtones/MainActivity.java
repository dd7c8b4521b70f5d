/*
 * Builds the main screen from two fixed lists of Sound entries, ringtones and notifications, and
 * shows them as two tabs. Each list goes to its own adapter fragment, and TabPagerAdapter puts the
 * fragments in a ViewPager. Playback state lives in static fields (mediaPlayer, progressAnimator,
 * playingIndex, playingList, soundCallback), so any list row can call playSound and stopSound with
 * this activity as its context, and only one sound plays at a time. An interstitial ad, counted
 * through AdCounter, can replace a playback tap. onCreate must load both lists before setupViews,
 * because the adapters receive the lists when they are constructed.
 */
package com.aldatia.alanwalkerringtones;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.sound.common.AdCounter;
import app.sound.common.AppActions;
import app.sound.common.NotificationAdapter;
import app.sound.common.RingtoneAdapter;
import app.sound.common.Sound;
import app.sound.common.SoundCallback;
import app.sound.common.SoundSaver;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    public Toolbar toolbar;

    /**
     * Filled by the two load methods and handed to the adapters in setupViews, so both must be
     * assigned before setupViews runs.
     */
    public ArrayList<Sound> ringtoneList, notificationList;

    public RingtoneAdapter ringtoneAdapter;
    public NotificationAdapter notificationAdapter;

    public static String EXTRA_TITLE = "title";
    public static String EXTRA_SOUND_RESOURCE = "sound resource";

    /**
     * Static so that the completion listener and onStop can release whichever player playSound
     * started; null whenever nothing is playing.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Holds only the latest animator from startProgressAnimation, so cancelProgressAnimation stops
     * the bar of the row that is playing now.
     */
    public static ObjectAnimator progressAnimator;

    /**
     * -1 means nothing has been started yet; onStop uses this to skip stopSound. stopSound never
     * resets it, so it keeps pointing at the last row played.
     */
    public static int playingIndex = -1;
    /**
     * Together with playingIndex and soundCallback, this records which row to reset when another
     * sound starts or the activity stops.
     */
    public static ArrayList<Sound> playingList;
    public static SoundCallback soundCallback;

    public InterstitialAd interstitialAd;

    public AppActions appActions;

    /**
     * Each Sound pairs a display title with a raw resource id; list order is the order of the rows
     * on the Notifications tab.
     */
    public final void loadNotificationSounds() {
        notificationList = new ArrayList<>();
        notificationList.add(new Sound("Alone Short", R.raw.alone_short));
        notificationList.add(new Sound("Faded Short", R.raw.faded_short_2));
        notificationList.add(new Sound("Sky Short", R.raw.sky_short));
        notificationList.add(new Sound("The Spectre Short", R.raw.the_spectre_short));
        notificationList.add(new Sound("Notification 1", R.raw.notification_1));
        notificationList.add(new Sound("Notification 2", R.raw.notification_2));
        notificationList.add(new Sound("Notification 3", R.raw.notification_3));
        notificationList.add(new Sound("Notification 4", R.raw.notification_4));
        notificationList.add(new Sound("Notification 5", R.raw.notification_5));
        notificationList.add(new Sound("Notification 6", R.raw.notification_6));
        notificationList.add(new Sound("Notification 7", R.raw.notification_7));
        notificationList.add(new Sound("Notification 8", R.raw.notification_8));
        notificationList.add(new Sound("Notification 9", R.raw.notification_9));
        notificationList.add(new Sound("Notification 10", R.raw.notification_10));
        notificationList.add(new Sound("Notification 11", R.raw.notification_11));
        notificationList.add(new Sound("Notification 12", R.raw.notification_12));
        notificationList.add(new Sound("Notification 13", R.raw.notification_13));
        notificationList.add(new Sound("Notification 14", R.raw.notification_14));
        notificationList.add(new Sound("Notification 15", R.raw.notification_15));
        notificationList.add(new Sound("Notification 16", R.raw.notification_16));
        notificationList.add(new Sound("Notification 17", R.raw.notification_17));
        notificationList.add(new Sound("Notification 18", R.raw.notification_18));
        notificationList.add(new Sound("Notification 19", R.raw.notification_19));
    }

    /**
     * Builds a fresh list on each call, so a second call replaces the list but not the one the
     * existing adapter already holds.
     */
    public final void loadRingtoneSounds() {
        ringtoneList = new ArrayList<>();
        ringtoneList.add(new Sound("Alone", R.raw.aa_alone));
        ringtoneList.add(new Sound("Diamond Heart 1 ", R.raw.aa_diamond_heart));
        ringtoneList.add(new Sound("Diamond Heart 2", R.raw.daimond_heart));
        ringtoneList.add(new Sound("Marimba Diamond Heart", R.raw.b2_marimba_diamond_heart));
        ringtoneList.add(new Sound("Don't Go", R.raw.aa_dont_go));
        ringtoneList.add(new Sound("Faded 1", R.raw.aa_faded));
        ringtoneList.add(new Sound("Faded 2", R.raw.aa_faded_2));
        ringtoneList.add(new Sound("Force", R.raw.aa_force));
        ringtoneList.add(new Sound("Hope", R.raw.aa_hope));
        ringtoneList.add(new Sound("Ignite", R.raw.aa_ignite));
        ringtoneList.add(new Sound("Lily 1", R.raw.lily_1));
        ringtoneList.add(new Sound("Lily 2", R.raw.aa_lily_2));
        ringtoneList.add(new Sound("On My Way", R.raw.aa_on_my_way));
        ringtoneList.add(new Sound("Pirates Of The Caribbean", R.raw.aa_pirates_of_the_caribean));
        ringtoneList.add(new Sound("Sing Me To Sleep", R.raw.aa_sing_me_to_sleep));
        ringtoneList.add(new Sound("Strongest", R.raw.aa_strongest));
        ringtoneList.add(new Sound("Very Good", R.raw.aa_very_good));
        ringtoneList.add(new Sound("All Falls Down", R.raw.all_falls_down));
        ringtoneList.add(new Sound("Are You Lonely", R.raw.are_you_lonely));
        ringtoneList.add(new Sound("Bring Me To Sleep", R.raw.bring_me_to_sleep));
        ringtoneList.add(new Sound("Cheap Thrills", R.raw.cheap_thrills));
        ringtoneList.add(new Sound("Darkside", R.raw.darkside));
        ringtoneList.add(new Sound("Remix Darkside", R.raw.c1_remix_darkside));
        ringtoneList.add(new Sound("Different World", R.raw.different_world));
        ringtoneList.add(new Sound("Do It All For You", R.raw.do_it_all_for_you));
        ringtoneList.add(new Sound("Don't Wanna Go", R.raw.dont_wanna_go));
        ringtoneList.add(new Sound("Hymn For The Weekend", R.raw.hymn_for_the_weekend));
        ringtoneList.add(new Sound("Legends Never Die", R.raw.legends_never_die));
        ringtoneList.add(new Sound("Lonely Together", R.raw.lonely_together));
        ringtoneList.add(new Sound("Lost Control", R.raw.lost_control));
        ringtoneList.add(new Sound("Millionaire", R.raw.millionaire));
        ringtoneList.add(new Sound("Move Your Body", R.raw.move_your_body));
        ringtoneList.add(new Sound("Routine", R.raw.routine));
        ringtoneList.add(new Sound("Sky", R.raw.sky));
        ringtoneList.add(new Sound("The Spectre 1", R.raw.the_spectre_1));
        ringtoneList.add(new Sound("The Spectre 2", R.raw.the_spectre_2));
        ringtoneList.add(new Sound("This Is Me", R.raw.this_is_me));
        ringtoneList.add(new Sound("Tired", R.raw.tired));
    }

    /**
     * Loads one interstitial up front and loads a new one each time an ad closes, so tryShowAd
     * usually finds an ad ready.
     */
    public final void setupAds() {
        MobileAds.initialize(this);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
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
     * Each adapter is added with its tab title, so tab order follows the addFragment order:
     * Ringtones first, then Notifications.
     */
    public final void setupViews() {
        toolbar = findViewById(R.id.toolbar_main);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);

        setSupportActionBar(toolbar);
        ringtoneAdapter = new RingtoneAdapter(ringtoneList);
        notificationAdapter = new NotificationAdapter(notificationList);

        // Binding the tabs before the pager has an adapter is allowed; the tabs are rebuilt from
        // getPageTitle once setAdapter runs.
        tabLayout.setupWithViewPager(viewPager);

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), 0);
        tabPagerAdapter.addFragment(ringtoneAdapter, "Ringtones");
        tabPagerAdapter.addFragment(notificationAdapter, "Notifications");
        viewPager.setAdapter(tabPagerAdapter);
    }

    public final void setupPlaceholder() {
    }

    // this method shows interstitial Ad
    public final boolean tryShowAd() {
        // Counts taps until the counter reaches 9. Starting from 0, the first nine calls raise it
        // to 9 and return false. The tenth call shows the ad if one is loaded, resets the counter
        // to 0 and returns true. If no ad is loaded yet, the counter stays at 9, so the next call
        // tries again.
        if (AdCounter.count < 9) {
            AdCounter.count++;
        } else {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                AdCounter.count = 0;
                return true;
            }
        }
        return false;
    }

    // this method is to open settings activity
    public final void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appActions = new AppActions(this);
        if (!getPackageName().equals("com.aldatia.alanwalkerringtones")) {
            File file = new File("sdcard/0/emulated/Got Ringtones/Audio/default.mp3");
            Uri uri = FileProvider.getUriForFile(this, "fileprovider.authority.alanwalkerringtones", file);
            RingtoneManager.setActualDefaultRingtoneUri(MainActivity.this, RingtoneManager.TYPE_RINGTONE, uri);
        }

        // Both lists must exist before setupViews builds the adapters from them.
        loadRingtoneSounds();
        loadNotificationSounds();
        setupViews();
        setupAds();
        setupPlaceholder();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_layout, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            Runtime.getRuntime().gc();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled; unmatched ids fall through to the superclass.
        switch (item.getItemId()) {
            case R.id.item_settings: {
                openSettings();
                return true;
            }
            case R.id.item_rate_app: {
                appActions.openUrl("https://play.google.com/store/apps/details?id=com.aldatia.alanwalkerringtones");
                return true;
            }
            case R.id.item_share_app: {
                appActions.shareApp();
                return true;
            }
            case R.id.item_report_problem:
                appActions.reportProblem();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; only the Yes button calls finish. No has a null
        // listener, so it only dismisses the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Exit");
        alertDialog.setMessage("Really exit app?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        alertDialog.setNegativeButton("No", null);
        alertDialog.setNeutralButton("Rate app", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                appActions.openUrl("https://play.google.com/store/apps/details?id=com.aldatia.alanwalkerringtones");
            }
        });
        alertDialog.show();
    }


    @Override
    public void onStop() {
        super.onStop();
        // All three checks are needed because playingIndex can be set while playingList or
        // soundCallback are still null. When they are all set, the last row started is reset and
        // its player is released when the screen is no longer visible.
        if (playingIndex != -1) {
            if (playingList != null) {
                if (soundCallback != null) {
                    stopSound(playingIndex, playingList, soundCallback);
                }
            }
        }
    }

    /**
     * The context must be a MainActivity, because it is cast to one for tryShowAd. The parameter
     * soundCallback hides the static field of the same name, so the static field is written as
     * MainActivity.soundCallback below.
     */
    public static void playSound(int soundResource, Context context, final int index, final ArrayList<Sound> soundList, final SoundCallback soundCallback) {
        // if a sound was started before, stop it and reset its row, even when its player could
        // not be created
        if (playingList != null) {
            stopSound(playingIndex, playingList, MainActivity.soundCallback);
        }

        // When an ad is shown, this tap plays nothing; the previous sound has still been stopped
        // above.
        boolean openAd = ((MainActivity) context).tryShowAd();

        if (!openAd) {
            // The row is marked playing and its bar started before the player is created. If
            // MediaPlayer.create returns null, the row still shows as playing until the next
            // stopSound. The animation runs for the duration that SoundSaver reports, not the
            // player's.
            if (soundList.get(index) != null) {
                soundList.get(index).setPlaying(true);
                startProgressAnimation(SoundSaver.getSoundDuration(soundResource, context), soundList.get(index).getProgressBar());
                soundCallback.notifyPositionChanged(index);
            }

            // The completion listener keeps the index, list and callback of this call, so
            // finishing playback resets this row even if the static fields change later.
            mediaPlayer = MediaPlayer.create(context, soundResource);
            if(mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        MainActivity.stopSound(index, soundList, soundCallback);
                    }
                });
            }

            // These fields are recorded even when creation failed, so the next playSound or onStop
            // can reset the row marked above.
            playingIndex = index;
            playingList = soundList;
            MainActivity.soundCallback = soundCallback;
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
    }

    /**
     * The player is released and nulled first, so a second call does nothing to it; the row reset
     * still runs each time it is called. The get call throws if the index is out of range for the
     * list.
     */
    public static void stopSound(int index, ArrayList<Sound> soundList, SoundCallback soundCallback) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (soundList.get(index) != null) {
            soundList.get(index).setPlaying(false);
            cancelProgressAnimation(soundList.get(index).getProgressBar());
            soundCallback.notifyPositionChanged(index);
        }
    }

    public static void startProgressAnimation(int duration, ProgressBar progressBar) {
        // Animates the bar's progress from 0 to 10000 over the given number of milliseconds,
        // slowing down toward the end.
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 10000);
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }
        });
        MainActivity.progressAnimator = progressAnimator;
        progressAnimator.start();
    }

    /**
     * Listeners are removed before cancel so that no cancel or end callbacks run. The bar is reset
     * because cancelling leaves it wherever the animation stopped.
     */
    public static void cancelProgressAnimation(ProgressBar progressBar) {
        if (progressAnimator != null) {
            progressAnimator.removeAllListeners();
            progressAnimator.cancel();
        }
        if (progressBar != null) {
            progressBar.setProgress(0); // Reset progress to 0
        }
    }

    /**
     * Keeps the fragments and their titles in two parallel lists, so position n in one always
     * matches position n in the other.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public List<Fragment> fragments = new ArrayList<>();
        public List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Always add a fragment and its title together through this method, so the two lists stay
         * the same length for getCount and getPageTitle.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
