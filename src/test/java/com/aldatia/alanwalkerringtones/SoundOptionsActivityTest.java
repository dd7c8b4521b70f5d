/*
 * Drives SoundOptionsActivity under Robolectric, opened with the title and raw resource that a
 * list row sends, through its preview player, its save-and-use buttons and its share buttons.
 * setUp fixes every sound's length at 2500 ms, grants storage access and pauses frames. Single
 * tests then withdraw a permission or the settings leave to check that a tap only asks and saves
 * nothing. message reads the status text only while it is visible and returns null otherwise, so
 * null means no outcome was reported.
 */
package com.aldatia.alanwalkerringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SoundOptionsActivityTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private ActivityController<SoundOptionsActivity> controller;
    private SoundOptionsActivity activity;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2500, 0));
        // Storage is granted up front so that save buttons go ahead; one test denies it again.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The intent that a row of the main screen sends.
        Intent intent = new Intent(application, SoundOptionsActivity.class);
        intent.putExtra(MainActivity.EXTRA_TITLE, "Sky");
        intent.putExtra(MainActivity.EXTRA_SOUND_RESOURCE, R.raw.sky);
        controller = Robolectric.buildActivity(SoundOptionsActivity.class, intent).setup();
        activity = controller.get();
        // Paused after setup, so bars move only as the looper clock advances.
        ShadowChoreographer.setPaused(true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String message() {
        TextView view = activity.findViewById(R.id.show_message_TV);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private int playIcon() {
        return shadowOf(activity.playButton.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTitleAndLengthAndPlaysThePreview() {
        assertEquals("Sky", ((TextView) activity.findViewById(R.id.title_TV)).getText().toString());
        // A 2500 ms sound reads as 2s, so the length is shown in whole seconds, rounded down.
        assertEquals("2s", ((TextView) activity.findViewById(R.id.sound_duration_TV)).getText().toString());

        click(R.id.options_play_button_IV);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mediaPlayer).getState());
        assertEquals(R.raw.sky, shadowOf(activity.mediaPlayer).getSourceResId());
        assertEquals(R.drawable.ic_stop_button_white, playIcon());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // 300 ms into the preview, the bar must have moved.
        assertTrue(activity.progressBar.getProgress() > 0);

        // A second tap stops the preview: the player is released to null, the play icon is back
        // and the bar is at 0.
        click(R.id.options_play_button_IV);
        assertNull(activity.mediaPlayer);
        assertEquals(R.drawable.ic_play_button_white, playIcon());
        assertEquals(0, activity.progressBar.getProgress());

        click(R.id.options_play_button_IV);
        // Leaving the screen while the preview plays must release the player too.
        controller.pause().stop();
        assertNull(activity.mediaPlayer);
        assertEquals(R.drawable.ic_play_button_white, playIcon());
    }

    @Test
    public void ringtoneNotificationAndAlarmBecomeTheDefault() {
        // Buttons, default types and status words are parallel arrays. Each tap must save a new
        // media row and make it the default of its type.
        int[] buttons = {R.id.ringtone_element, R.id.notification_element, R.id.alarm_element};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] messages = {"Ringtone", "Notification sound", "Alarm sound"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            Uri saved = activity.soundSaver.savedUri;
            // The saved URI must point into the external audio table.
            assertTrue(saved.toString().startsWith("content://media/external/audio/media/"));
            assertEquals(saved, RingtoneManager.getActualDefaultRingtoneUri(activity, types[i]));
            assertEquals(messages[i] + " was changed successfully!", message());
        }
    }

    @Test
    public void downloadSavesTheSound() {
        click(R.id.download_element);
        assertNotNull(activity.soundSaver.savedUri);
        assertEquals("Sound Sky downloaded successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("Downloaded successfully!", message());
        // Download only keeps the file and leaves the default ringtone unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void contactRingtoneAsksForContactsThenSetsThePickedContact() {
        // Without contact permissions, the first tap only requests read and write contacts and
        // saves nothing.
        click(R.id.contacts_element);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(activity.soundSaver.savedUri);

        shadowOf(application).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        click(R.id.contacts_element);
        // Once contacts are granted, the tap saves the sound and opens the contact picker.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        // No status is shown while the picker is open.
        assertNull(message());

        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        // The picker's result carries a contact URI. The first recorded update must target that
        // contact and set the saved URI as its custom ringtone.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
        ShadowContentResolver.UpdateStatement update = shadowOf(activity.getContentResolver()).getUpdateStatements().get(0);
        assertEquals(contact, update.getUri());
        assertEquals(activity.soundSaver.savedUri.toString(), update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertEquals("Contact ringtone was changed successfully!", message());
    }

    @Test
    public void shareButtonsSendTheSavedSound() {
        int[] buttons = {R.id.share_element_1, R.id.share_element_2, R.id.share_element_3, R.id.share_element_4};
        // null for the fourth button, which sets no package and leaves the chooser open to any
        // app.
        String[] packages = {"com.whatsapp", "com.facebook.orca", "org.telegram.messenger", null};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(activity.soundSaver.savedUri, send.getParcelableExtra(Intent.EXTRA_STREAM));
            // Sharing saves the sound first, so the stream extra is the saved URI and is not null.
            assertNotNull(activity.soundSaver.savedUri);
            assertEquals(packages[i], send.getPackage());
        }
    }

    @Test
    public void withoutStoragePermissionATapOnlyAsksForIt() {
        shadowOf(application).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.ringtone_element);
        // Both a save button and a share button are tried. The last request must be for storage
        // only, and neither tap may save or report anything.
        click(R.id.share_element_4);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(activity.soundSaver.savedUri);
        assertNull(message());
    }

    @Test
    public void withoutLeaveToWriteSettingsTheDialogOpensTheSystemScreen() {
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // Setting the app-op to errored withdraws leave to write system settings. The save then
        // stops, and the dialog appears under its tag.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        click(R.id.ringtone_element);
        assertNull(activity.soundSaver.savedUri);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("write settings dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void beforeQTheSoundIsCopiedToThePublicFolder() {
        // Robolectric's media provider is Q's, which refuses the _data column that earlier ones
        // take, so only the copy into the public folder can run here.
        assertThrows(IllegalArgumentException.class, () -> activity.soundSaver.saveWithFile(3));
        // The file is written before the insert throws, so its length must equal the raw
        // resource's length.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS), "Sky.mp3");
        assertEquals(application.getResources().openRawResourceFd(R.raw.sky).getLength(), file.length());
    }
}
