/*
 * Turns fixed links and subjects into intents started from the held context. Web and store pages
 * go out as view intents, sharing sends the store link as plain text, and messages go out as a
 * mailto send-to intent. Sharing and mail both go through a chooser, so the user picks the
 * receiving app each time. reportProblem and suggestNewSound differ only in the subject they pass
 * to sendEmail.
 */
package app.sound.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Links out of the app: web and store pages, sharing the app, and e-mails to its contact address.
 */
public class AppActions {
    public static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.aldatia.alanwalkerringtones";
    public static final String CONTACT_EMAIL = "contact@example.com";
    public static final String[] MORE_APPS = {
            "https://play.google.com/store/apps/details?id=com.example.ringtones1",
            "https://play.google.com/store/apps/details?id=com.example.ringtones2",
            "https://play.google.com/store/apps/details?id=com.example.ringtones3"
    };

    /**
     * Every action starts its intent from this context, so it must stay usable for as long as the
     * object is used.
     */
    public Context context;

    public AppActions(Context context) {
        this.context = context;
    }

    public void openUrl(String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, STORE_LINK);
        context.startActivity(Intent.createChooser(intent, "Share app"));
    }

    public void reportProblem() {
        sendEmail("Report a problem");
    }

    public void suggestNewSound() {
        sendEmail("Suggest a new sound");
    }

    public void sendEmail(String subject) {
        // The mailto URI limits the handlers to mail apps. The subject is sent as EXTRA_SUBJECT
        // and also titles the chooser.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + CONTACT_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(intent, subject));
    }
}
