/*
 * Shows each song as a white two-line TextView with its name and its length in minutes and
 * seconds. The selected index is held here and starts at -1, so no row is marked. A tap sets it
 * and redraws the list so that only that row gets the dark background. It then reports true, the
 * song and its position to the listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

/** The songs, each with its name and length; a tap marks the row and reports the song. */
public class SongAdapter extends BaseAdapter {
    private final Context context;
    private final List<Song> songs;
    private int selected = -1;
    private OnSongSelectedListener<Boolean, Song, Integer> listener;

    public SongAdapter(Context context, List<Song> songs) {
        this.context = context;
        this.songs = songs;
    }

    public void setOnSongSelectedListener(OnSongSelectedListener<Boolean, Song, Integer> listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Song getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row gets its padding, text, background and click listener set afresh below.
        TextView row = convertView == null ? new TextView(context) : (TextView) convertView;
        row.setPadding(24, 16, 24, 16);
        row.setTextColor(Color.WHITE);
        final Song song = songs.get(position);
        long seconds = song.getDuration() / 1000;
        // E.g. 215 000 ms is 215 s, shown as 3:35.
        row.setText(String.format(Locale.US, "%s\n%d:%02d", song.getName(), seconds / 60, seconds % 60));
        row.setBackgroundColor(position == selected ? Color.DKGRAY : Color.TRANSPARENT);
        // A new listener on every bind captures this row's position and song, so a recycled row
        // reports its current item.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelected(true, song, position);
                }
            }
        });
        return row;
    }
}
