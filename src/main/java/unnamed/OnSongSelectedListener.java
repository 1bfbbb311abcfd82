/*
 * A callback with three type parameters; SongAdapter uses them as a flag, the song and its
 * position.
 */
package unnamed;

public interface OnSongSelectedListener<A, B, C> {
    void onSelected(A selected, B song, C position);
}
