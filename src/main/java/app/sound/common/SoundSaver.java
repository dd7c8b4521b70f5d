/*
 * Writes a raw resource to public audio storage in one of two ways. saveWithMediaStore inserts a
 * media row with a relative path and streams into it; saveWithFile writes a file and then inserts
 * its path. Both hand the resulting content URI to use, which stores it in savedUri for
 * saveFromIntent and share to read later, so a save must have run first on the same instance.
 * Element codes index the parallel FOLDERS and KINDS arrays, and codes 1 to 3 also index
 * RINGTONE_TYPES.
 */
package app.sound.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies one raw sound into shared storage and puts it to use. Elements are SoundOptionsActivity's
 * codes: 1 ringtone, 2 notification, 3 alarm, 4 contact ringtone, 5 download.
 */
public class SoundSaver {
    /**
     * Request code sent with the contact picker that use starts, so the returned result can be
     * told apart from others.
     */
    public static final int PICK_CONTACT_REQUEST = 2189;

    // Indexed by element; index 0 is unused.
    public static final String[] FOLDERS = {null, Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS,
            Environment.DIRECTORY_ALARMS, Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_MUSIC};
    /**
     * describe sets the chosen column to true. Contact ringtones (4) are flagged as ringtones, and
     * downloads (5) as music.
     */
    public static final String[] KINDS = {null, MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
            MediaStore.Audio.AudioColumns.IS_ALARM, MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_MUSIC};
    /**
     * Has only indices 0 to 3, and use reaches it only for elements up to 3.
     */
    public static final int[] RINGTONE_TYPES = {0, RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};

    // The apps named by the share buttons 1 to 3; button 4 lets the user pick any app.
    public static final String[] SHARE_PACKAGES = {"com.whatsapp", "com.facebook.orca", "org.telegram.messenger"};

    public Context context;
    public String title;
    public int resource;
    /**
     * Null until a save reaches use. It then holds the URI of the last sound saved.
     */
    public Uri savedUri;

    public SoundSaver(Context context, String title, int resource) {
        this.context = context;
        this.title = title;
        this.resource = resource;
    }

    public int getDuration(int resource) {
        return getSoundDuration(resource, context);
    }

    /**
     * The sound's length in ms, or 0 when the resource can't be prepared.
     */
    public static int getSoundDuration(int resource, Context context) {
        // create prepares the player synchronously and returns null on failure, which the check
        // below turns into 0. The player is released at once, since only its length was needed.
        MediaPlayer player = MediaPlayer.create(context, resource);
        if (player == null) {
            return 0;
        }
        int duration = player.getDuration();
        player.release();
        return duration;
    }

    /**
     * Inserts the row first to get a writable content URI, then streams the raw bytes into it. On
     * an IOException it returns before use, so savedUri keeps its earlier value.
     */
    public void saveWithMediaStore(int element) {
        ContentValues values = describe(element);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, title + ".mp3");
        // RELATIVE_PATH places the file under the standard folder for the element; for example,
        // element 2 goes under the notifications directory.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, FOLDERS[element]);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            copySound(out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        use(element, uri);
    }

    /**
     * Writes straight into the public directory and only then inserts a row carrying the absolute
     * path in DATA, so a row is added only after the copy succeeded.
     */
    public void saveWithFile(int element) {
        File folder = Environment.getExternalStoragePublicDirectory(FOLDERS[element]);
        // The result of mkdirs is ignored; it is false for a folder that already exists too. If
        // the folder really can't be made, opening the stream throws and the method returns.
        folder.mkdirs();
        // FileOutputStream truncates, so a file of the same name from an earlier save is
        // overwritten.
        File file = new File(folder, title + ".mp3");
        try (OutputStream out = new FileOutputStream(file)) {
            copySound(out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        ContentValues values = describe(element);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        // getContentUriForPath chooses the audio table from the file's path. The inserted row's
        // URI then goes to use.
        use(element, context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values));
    }

    public ContentValues describe(int element) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        // Only the element's own kind column is put into the values; the other kind columns are
        // left out.
        values.put(KINDS[element], true);
        return values;
    }

    public void copySound(OutputStream out) throws IOException {
        try (InputStream in = context.getResources().openRawResource(resource)) {
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read signals the end of the stream. Only the input
            // stream is closed here; the caller owns out.
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * 1 to 3 make the saved sound the default of that type, 4 asks for the contact whose ringtone
     * it becomes (see saveFromIntent), 5 only keeps it.
     */
    public void use(int element, Uri uri) {
        savedUri = uri;
        // Elements 1 to 3 map to the ringtone, notification and alarm types. Setting a system
        // default needs leave to write system settings.
        if (element <= 3) {
            RingtoneManager.setActualDefaultRingtoneUri(context, RINGTONE_TYPES[element], uri);
        } else if (element == 4) {
            // The cast on the next line requires the context to be an Activity, since the picker's
            // result comes back to it. savedUri was stored above, so saveFromIntent can use it
            // once the result arrives.
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            ((Activity) context).startActivityForResult(intent, PICK_CONTACT_REQUEST);
        }
    }

    /**
     * Makes the saved sound the ringtone of the contact that the picker returned.
     */
    public void saveFromIntent(Intent data) {
        ContentValues values = new ContentValues();
        // Relies on savedUri from the use call that opened the picker. The contact's custom
        // ringtone column takes the URI as a string.
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, savedUri.toString());
        // data.getData() is the picked contact's URI, and that contact row is updated directly.
        context.getContentResolver().update(data.getData(), values, null, null);
    }

    /**
     * target is the share button 1 to 4; 1 to 3 send to the app that the button names.
     */
    public void share(int target) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/mpeg");
        intent.putExtra(Intent.EXTRA_STREAM, savedUri);
        // The read grant lets the receiving app open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Targets 1 to 3 pin the package at index target - 1, so button 1 goes to the first entry.
        // Target 4 is past the end of the array, so no package is set and the chooser offers any
        // app.
        if (target <= SHARE_PACKAGES.length) {
            intent.setPackage(SHARE_PACKAGES[target - 1]);
        }
        context.startActivity(Intent.createChooser(intent, "Share sound"));
    }
}
