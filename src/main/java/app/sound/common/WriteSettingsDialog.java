/*
 * Builds an alert dialog whose one button opens the system screen where this app's leave to write
 * settings is granted. Dismissing the dialog does nothing else.
 */
package app.sound.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Explains that setting a sound needs leave to change system settings, and opens that screen.
 */
public class WriteSettingsDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("Permission needed");
        builder.setMessage("To set this sound, allow the app to modify system settings.");
        builder.setPositiveButton("Open settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The activity started here is the system settings screen, so the dialog never
                // learns whether leave was granted; the caller has to check again.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package data URI opens the screen for this app rather than the list of all
                // apps.
                intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
                startActivity(intent);
            }
        });
        return builder.create();
    }
}
