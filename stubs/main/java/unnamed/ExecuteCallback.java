/*
 * Stand-in for the mobile FFmpeg library's execute callback: called on the main thread with FFmpeg's return
 * code (0 success, 255 cancel, else the exit code).
 */
package unnamed;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
