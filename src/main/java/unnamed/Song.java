/*
 * An immutable record of a song's title, file path and length, filled from the media store by
 * BaseActivity.loadSongs and shown by SongAdapter.
 */
package unnamed;

/** A song of the phone's media store; duration in ms. */
public class Song {
    private final String name;
    private final String path;
    private final long duration;

    public Song(String name, String path, long duration) {
        this.name = name;
        this.path = path;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
