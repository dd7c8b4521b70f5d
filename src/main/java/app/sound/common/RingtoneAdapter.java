/*
 * Shows a list of sounds as a fragment whose view is a bare RecyclerView built in code, with an
 * inner adapter that binds each Sound to an item_sound row. Binding hands the Sound its row's
 * progress bar and wires the play control to MainActivity's static playSound and stopSound,
 * passing this fragment as the SoundCallback. Those calls report back through
 * notifyPositionChanged, which rebinds that one row so its icon follows isPlaying. The sounds list
 * is held by reference and is read again on every bind and count.
 */
package app.sound.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatia.alanwalkerringtones.MainActivity;
import com.aldatia.alanwalkerringtones.R;
import com.aldatia.alanwalkerringtones.SoundOptionsActivity;

import java.util.ArrayList;

/**
 * The Ringtones tab: one row a sound, in list order. The play control starts or stops the row's
 * sound through MainActivity, and a tap on the row opens SoundOptionsActivity for it.
 */
public class RingtoneAdapter extends Fragment implements SoundCallback {
    /**
     * Assigned by reference in the constructor. Positions handed to MainActivity index into this
     * same list, so it must not be reordered while a sound plays.
     */
    public ArrayList<Sound> sounds;
    /**
     * Null until onCreateView runs; notifyPositionChanged and the tests read it.
     */
    public RecyclerView recyclerView;

    public RingtoneAdapter(ArrayList<Sound> sounds) {
        this.sounds = sounds;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Without change animations a redrawn row keeps its views, so the bar that MainActivity
        // animates stays the one on screen.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(new SoundListAdapter());
        return recyclerView;
    }

    @Override
    public void notifyPositionChanged(int index) {
        // Skips the redraw when no view exists yet, so a callback that arrives before onCreateView
        // does nothing.
        if (recyclerView != null) {
            recyclerView.getAdapter().notifyItemChanged(index);
        }
    }

    public class SoundListAdapter extends RecyclerView.Adapter<SoundViewHolder> {
        @NonNull
        @Override
        public SoundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SoundViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sound, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SoundViewHolder holder, final int position) {
            // The listeners below capture sound and position as they were at bind time, so a click
            // acts on that row. A later rebind of the holder replaces both listeners.
            final Sound sound = sounds.get(position);
            holder.titleView.setText(sound.getTitle());
            holder.playButton.setImageResource(sound.isPlaying() ? R.drawable.ic_stop_button_white : R.drawable.ic_play_button_white);
            // Every bind hands this row's bar to the sound. When a row is recycled, the sound now
            // shown on it takes over the bar, and playback animates whatever bar the Sound holds
            // at that moment.
            sound.setProgressBar(holder.progressBar);
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon and this branch both read isPlaying, so a stop icon always stops
                    // and a play icon always plays.
                    if (sound.isPlaying()) {
                        MainActivity.stopSound(position, sounds, RingtoneAdapter.this);
                    } else {
                        MainActivity.playSound(sound.getResource(), getActivity(), position, sounds, RingtoneAdapter.this);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the title and raw resource id travel, under MainActivity's extra keys.
                    // The Sound object itself is not passed.
                    Intent intent = new Intent(getActivity(), SoundOptionsActivity.class);
                    intent.putExtra(MainActivity.EXTRA_TITLE, sound.getTitle());
                    intent.putExtra(MainActivity.EXTRA_SOUND_RESOURCE, sound.getResource());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return sounds.size();
        }
    }

    /**
     * Looks up the three row views once per inflated row, so binding only sets their content.
     */
    public static class SoundViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final ImageView playButton;
        public final ProgressBar progressBar;

        public SoundViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.item_title_TV);
            playButton = view.findViewById(R.id.item_play_button_IV);
            progressBar = view.findViewById(R.id.item_fill_PB);
        }
    }
}
