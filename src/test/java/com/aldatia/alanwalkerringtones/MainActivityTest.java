/*
 * Drives MainActivity under Robolectric through its sound lists, its static playback state, the ad
 * counter, the menu and the exit dialog. setUp clears the static player fields and the ad count
 * before building the activity, because static state outlives each activity and would otherwise
 * leak between tests. Frame callbacks are then paused, so bar animations advance only as the
 * looper clock is moved. The helpers select a tab, scroll a row into view and tap its play
 * control, each idling the main looper 20 ms so posted work and layout finish before assertions
 * run.
 */
package com.aldatia.alanwalkerringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.sound.common.AdCounter;
import app.sound.common.RingtoneAdapter;
import app.sound.common.Sound;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Every raw sound plays for one second.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity.mediaPlayer = null;
        MainActivity.playingIndex = -1;
        MainActivity.playingList = null;
        MainActivity.soundCallback = null;
        AdCounter.count = 0;
        // setup takes the activity through create, start and resume before any test step.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Frames now come only as the clock moves, so a playing row's bar doesn't run to its end.
        ShadowChoreographer.setPaused(true);
    }

    private RecyclerView list(int tab) {
        // Selects the tab and idles, so that tab's list has been laid out before its recyclerView
        // is read.
        activity.tabLayout.getTabAt(tab).select();
        idle();
        RingtoneAdapter fragment = tab == 0 ? activity.ringtoneAdapter : activity.notificationAdapter;
        return fragment.recyclerView;
    }

    private static void idle() {
        // 20 ms runs work already posted and a little animation, well short of the one-second
        // sound length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Scrolls first, because RecyclerView only holds view holders for positions it has laid
        // out; an off-screen position would give null.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    private static void tapPlay(RecyclerView list, int position) {
        row(list, position).itemView.findViewById(R.id.item_play_button_IV).performClick();
        idle();
    }

    private static int iconOf(RecyclerView list, int position) {
        ImageView icon = row(list, position).itemView.findViewById(R.id.item_play_button_IV);
        // The play and stop icons are told apart by the resource that created the drawable.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * A stopped row must show all three: flag cleared, play icon back, and its bar reset to 0.
     */
    private static void assertStopped(RecyclerView list, int position, Sound sound) {
        assertFalse(sound.isPlaying());
        assertEquals(R.drawable.ic_play_button_white, iconOf(list, position));
        assertEquals(0, ((ProgressBar) row(list, position).itemView.findViewById(R.id.item_fill_PB)).getProgress());
    }

    @Test
    public void opensWithToolbarAndTwoTabs() {
        assertEquals(activity.toolbar, activity.findViewById(R.id.toolbar_main));
        assertEquals(2, activity.tabLayout.getTabCount());
        assertEquals("Ringtones", activity.tabLayout.getTabAt(0).getText());
        assertEquals("Notifications", activity.tabLayout.getTabAt(1).getText());
    }

    @Test
    public void tabsListTheSoundsInOrder() {
        // Expected list sizes, ringtones then notifications. Each title is then checked row by row
        // against the activity's own list.
        int[] sizes = {38, 23};
        for (int tab = 0; tab < 2; tab++) {
            RecyclerView list = list(tab);
            ArrayList<Sound> sounds = tab == 0 ? activity.ringtoneList : activity.notificationList;
            assertEquals(sizes[tab], list.getAdapter().getItemCount());
            for (int i = 0; i < sounds.size(); i++) {
                TextView title = row(list, i).itemView.findViewById(R.id.item_title_TV);
                assertEquals(sounds.get(i).getTitle(), title.getText().toString());
            }
        }
    }

    @Test
    public void playControlPlaysAndSecondRowStopsFirst() {
        RecyclerView list = list(0);
        tapPlay(list, 0);
        // The first tap must leave a started player whose source is row 0's raw sound, with a stop
        // icon on that row.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(MainActivity.mediaPlayer).getState());
        assertEquals(R.raw.aa_alone, shadowOf(MainActivity.mediaPlayer).getSourceResId());
        assertEquals(R.drawable.ic_stop_button_white, iconOf(list, 0));
        // After 300 ms of a 1000 ms sound, the bar must have moved above 0, showing that the
        // animation follows the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.ringtoneList.get(0).getProgressBar().getProgress() > 0);

        // Tapping a second row while the first plays must stop and reset the first row and switch
        // the player to the second row's sound.
        tapPlay(list, 1);
        assertStopped(list, 0, activity.ringtoneList.get(0));
        assertEquals(R.raw.aa_diamond_heart, shadowOf(MainActivity.mediaPlayer).getSourceResId());
        assertEquals(R.drawable.ic_stop_button_white, iconOf(list, 1));
    }

    @Test
    public void rowWhosePlayerFailsIsResetByTheNextTap() {
        // Matches the data source that Robolectric derives from row 0's resource URI. The provider
        // returns no media info for it, so that sound can't be prepared and MainActivity is left
        // with no player.
        DataSource broken = DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + R.raw.aa_alone);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> dataSource.equals(broken) ? null : new ShadowMediaPlayer.MediaInfo(1000, 0));
        RecyclerView list = list(0);
        tapPlay(list, 0);
        assertNull(MainActivity.mediaPlayer);
        // A tap on another row must still leave the failed row stopped, with a play icon and an
        // empty bar.
        tapPlay(list, 1);
        assertStopped(list, 0, activity.ringtoneList.get(0));
    }

    @Test
    public void playbackStopsAtItsEndOnSecondTapAndOnStop() {
        RecyclerView list = list(1);
        Sound sound = activity.notificationList.get(0);
        tapPlay(list, 0);
        // Idling 1100 ms passes the one-second length, so completion alone must clear the player
        // and reset the row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(MainActivity.mediaPlayer);
        assertStopped(list, 0, sound);

        // A second tap on the same playing row must stop it the same way.
        tapPlay(list, 0);
        assertTrue(sound.isPlaying());
        tapPlay(list, 0);
        assertNull(MainActivity.mediaPlayer);
        assertStopped(list, 0, sound);

        tapPlay(list, 0);
        // Pausing and stopping the activity while a sound plays must also release the player and
        // clear the flag.
        controller.pause().stop();
        assertNull(MainActivity.mediaPlayer);
        assertFalse(sound.isPlaying());
    }

    @Test
    public void tenthPlayTapShowsTheAdInstead() {
        RecyclerView list = list(0);
        // Taps alternate between rows 0 and 1 through tap % 2. Each tap starts a new play and
        // raises the count by one, so after tap 9 the count is 9.
        for (int tap = 1; tap <= 9; tap++) {
            tapPlay(list, tap % 2);
            assertTrue(MainActivity.mediaPlayer.isPlaying());
            assertEquals(tap, AdCounter.count);
        }
        // The tenth tap shows the ad instead of playing: no player, row 0 not playing, and the
        // count back at 0.
        tapPlay(list, 0);
        assertNull(MainActivity.mediaPlayer);
        assertFalse(activity.ringtoneList.get(0).isPlaying());
        assertEquals(0, AdCounter.count);
        // The ad closed and a fresh one was requested, so the count starts over.
        assertTrue(activity.interstitialAd.isLoaded());
    }

    @Test
    public void rowTapOpensSoundOptions() {
        RecyclerView list = list(1);
        // Row 2 of the notifications list. Its intent extras must carry that sound's title and
        // resource id.
        row(list, 2).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoundOptionsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Sky Short", intent.getStringExtra(MainActivity.EXTRA_TITLE));
        assertEquals(R.raw.sky_short, intent.getIntExtra(MainActivity.EXTRA_SOUND_RESOURCE, 0));
    }

    @Test
    public void menuItemsStartTheirIntents() {
        // Each menu item is clicked in turn and its started intent is taken from the shadow's
        // queue, so clicks and reads must alternate.
        shadowOf(activity).clickMenuItem(R.id.item_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.item_rate_app);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.aldatia.alanwalkerringtones", rate.getDataString());

        shadowOf(activity).clickMenuItem(R.id.item_share_app);
        // Share and mail arrive wrapped in a chooser, so the inner intent is read from
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must be the same link that the rate item opened.
        assertEquals(rate.getDataString(), share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.item_report_problem);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@example.com", mail.getDataString());
        assertEquals("Report a problem", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Each back press must show a new dialog. Taking the latest one ignores dialogs already
     * dismissed.
     */
    private AlertDialog pressBack() {
        activity.onBackPressed();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void backAsksBeforeExiting() {
        // Negative keeps the activity open; neutral keeps it open and starts a view intent; only
        // positive finishes it.
        pressBack().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        pressBack().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        pressBack().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
