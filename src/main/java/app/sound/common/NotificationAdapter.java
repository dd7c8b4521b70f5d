/*
 * Reuses the ringtone list fragment unchanged, so both tabs share row binding and play handling;
 * only the list passed in differs.
 */
package app.sound.common;

import java.util.ArrayList;

/**
 * The Notifications tab: the same list screen as RingtoneAdapter, over the notification sounds.
 */
public class NotificationAdapter extends RingtoneAdapter {
    public NotificationAdapter(ArrayList<Sound> sounds) {
        super(sounds);
    }
}
