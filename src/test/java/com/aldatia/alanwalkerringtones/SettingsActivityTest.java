/*
 * Checks SettingsActivity under Robolectric: its toolbar title and parent link, a volume bar bound
 * to the music stream, and the rows that go out through AppActions. Each test builds a fresh
 * activity with start. click finds a view by its visible label, clicks it and returns the started
 * intent, unwrapping it when it came through a chooser.
 */
package com.aldatia.alanwalkerringtones;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import androidx.core.app.NavUtils;

import app.sound.common.AppActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void toolbarTitleAndUpGoBackToMain() {
        SettingsActivity activity = start();
        assertEquals("Settings & More", activity.toolbar.getTitle());
        // The parent intent comes from the activity's declared parent. The home click that follows
        // has no assertion, so it only shows that handling Up does not throw.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(android.R.id.home);
    }

    @Test
    public void volumeBarFollowsAndSetsMusicVolume() {
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The volume is set before the activity starts, so the bar must read 4 at creation.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        SettingsActivity activity = start();
        // The bar's range must equal the stream's maximum, so progress maps one to one onto volume
        // steps.
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), activity.volumeBar.getMax());
        assertEquals(4, activity.volumeBar.getProgress());
        // Moving the bar to 2 must write straight through to the music stream.
        activity.volumeBar.setProgress(2);
        assertEquals(2, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private static Intent click(SettingsActivity activity, String label) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view carrying the label, so each label must lead to the intended view
        // first.
        views.get(0).performClick();
        // Each click starts one activity, and taking it here keeps the next click's read separate.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Mail and share go through a chooser.
        return intent.getAction().equals(Intent.ACTION_CHOOSER) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    @Test
    public void eachLinkStartsItsIntent() {
        SettingsActivity activity = start();
        // Each label is paired with the URI its view intent must carry; the first entry is also
        // the link that sharing must send.
        String[][] links = {
                {"Rate app", "https://play.google.com/store/apps/details?id=com.aldatia.alanwalkerringtones"},
                {"More app 1", AppActions.MORE_APPS[0]},
                {"More app 2", AppActions.MORE_APPS[1]},
                {"More app 3", AppActions.MORE_APPS[2]},
                {"Facebook", "https://www.facebook.com/example-page/"},
                {"Twitter", "https://twitter.com/example_account"},
                {"Instagram", "https://www.instagram.com/example_account/"}};
        for (String[] link : links) {
            Intent intent = click(activity, link[0]);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link[1], intent.getDataString());
        }
        // Both mail rows must use the same address and carry their label as the subject.
        for (String subject : new String[]{"Suggest a new sound", "Report a problem"}) {
            Intent mail = click(activity, subject);
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto:contact@example.com", mail.getDataString());
            assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        }
        Intent share = click(activity, "Share app");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(links[0][1], share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
