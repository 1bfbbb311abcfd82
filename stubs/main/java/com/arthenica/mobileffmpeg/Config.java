/*
 * Stand-in for the mobile FFmpeg library's Config (no registry here serves that library): it only keeps
 * the callback that receives FFmpeg's log lines, which unnamed.FFmpegRunner hands on.
 */
package com.arthenica.mobileffmpeg;

import unnamed.LogCallback;

public class Config {
    private static volatile LogCallback logCallback;

    /** Registers the callback that receives each line that FFmpeg logs. */
    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    public static void log(String line) {
        LogCallback callback = logCallback;
        if (callback != null) {
            // Passes the bare line; mobile-ffmpeg's own log callback receives a LogMessage
            // carrying level and text.
            callback.apply(line);
        }
    }
}
