/*
 * The callbacks SMV_K4LVideoTrimmerNew makes: one of two Save sequences, or a cancel.
 */
package unnamed;

/** What the trimmer view reports to its screen. */
public interface OnTrimVideoListener {
    /** Save with the handles moved, before onPositionChanged. */
    void onTrimStarted();

    /** The chosen slice in ms; the boolean tells that Save asked for it. */
    void onPositionChanged(float startMs, float endMs, boolean save);

    /** Save with the handles untouched: the whole clip. */
    void onTrimRequested();

    /**
     * Sent by Cancel, after the trimmer has stopped playback.
     */
    void onCancelAction();
}
