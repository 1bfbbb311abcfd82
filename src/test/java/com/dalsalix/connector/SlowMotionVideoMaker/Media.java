/*
 * Makes real media files for the Robolectric tests with the ffmpeg and ffprobe command-line tools,
 * and reads results back from those files. Files go under the emulated external storage and are
 * scanned into the media store so the app's screens find them. Every tool call goes through run,
 * which collects standard output and turns any launch or I/O failure into a test failure. ffmpeg
 * also asserts a zero exit code, while the readers parse whatever output comes back.
 */
package com.dalsalix.connector.SlowMotionVideoMaker;

import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Real media files for the tests, made with ffmpeg, and what the tests read back from them. */
final class Media {
    private Media() {
    }

    static File external(String name) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Creates missing folders such as DCIM or Music so ffmpeg can write the file.
        file.getParentFile().mkdirs();
        return file;
    }

    /** A clip with a test picture and a tone, put in the phone's media store as the camera would. */
    static File clip(String name, int seconds, int width, int height) {
        return clip(external("DCIM/" + name), seconds, width, height);
    }

    static File clip(File file, int seconds, int width, int height) {
        // For example, 5 s at 320x240 gives the source "testsrc=size=320x240:rate=25:duration=5".
        return clip(file, seconds, "testsrc=size=" + width + "x" + height + ":rate=25:duration=" + seconds);
    }

    /** A clip of an ffmpeg video source with a tone, put in the media store. */
    static File clip(File file, int seconds, String videoSource) {
        // The tone lasts the asked length and -shortest ends the output with the shorter input, so
        // a longer video source is cut to the tone.
        ffmpeg("-f", "lavfi", "-i", videoSource,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "mpeg4", "-c:a", "aac", "-shortest", file.getPath());
        scan(file);
        return file;
    }

    /** An MP3 song of a tone, put in the phone's media store. */
    static File song(String title, int seconds, int frequency) {
        return song(title, "sine=frequency=" + frequency + ":duration=" + seconds);
    }

    /** An MP3 song of an ffmpeg audio source, put in the phone's media store. */
    static File song(String title, String audioSource) {
        File file = external("Music/" + title + ".mp3");
        ffmpeg("-f", "lavfi", "-i", audioSource, "-c:a", "libmp3lame", file.getPath());
        scan(file);
        return file;
    }

    static void scan(File file) {
        AtomicBoolean done = new AtomicBoolean();
        // The callback fires when the scan finishes; the assertion fails if that takes more than
        // 5000 ms.
        MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(), new String[]{file.getPath()}, null,
                (path, uri) -> done.set(true));
        assertTrue(Phone.waitFor(done::get, 5000));
    }

    static void ffmpeg(String... args) {
        // Adds "-v error" to quiet logging, and "-y" so a file left by an earlier test is
        // overwritten without a prompt.
        String[] command = new String[args.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-v";
        command[2] = "error";
        command[3] = "-y";
        System.arraycopy(args, 0, command, 4, args.length);
        assertEquals(0, run(command).exitCode);
    }

    /** The file's metadata as the phone reads it (MediaMetadataRetriever). */
    static String metadata(File file, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getPath());
        return retriever.extractMetadata(key);
    }

    static long durationMs(File file) {
        return Long.parseLong(metadata(file, MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    /** The RGB of a pixel of the frame at that second, as ffmpeg decodes it. */
    static int[] pixel(File file, double second, int x, int y) {
        // Seeks to the second, decodes one frame, crops it to the single pixel at x,y and writes
        // it as raw RGB to stdout, so the three bytes are R, G and B.
        Output output = run("ffmpeg", "-v", "error", "-ss", String.valueOf(second), "-i", file.getPath(), "-frames:v", "1",
                "-vf", "format=rgb24,crop=1:1:" + x + ":" + y, "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        // Java bytes are signed; & 0xFF maps -56 back to 200.
        return new int[]{output.bytes[0] & 0xFF, output.bytes[1] & 0xFF, output.bytes[2] & 0xFF};
    }

    /** The whole frame at that second as RGB bytes, row by row. */
    static byte[] frame(File file, double second) {
        // The frame is not cropped, so the result holds width*height*3 bytes, for example 57600
        // for 160x120.
        return run("ffmpeg", "-v", "error", "-ss", String.valueOf(second), "-i", file.getPath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-").bytes;
    }

    /** The pixels of an RGB frame of that width, inside the rectangle, near the colour. */
    static int countNear(byte[] rgb, int width, int left, int top, int right, int bottom, int colour) {
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int i = (y * width + x) * 3;
                // colour is 0xRRGGBB, and each channel must differ by less than 60. Against
                // 0xFF0000, the pixel 220,30,10 counts and the pixel 150,0,0 does not.
                if (Math.abs((rgb[i] & 0xFF) - (colour >> 16 & 0xFF)) < 60 && Math.abs((rgb[i + 1] & 0xFF) - (colour >> 8 & 0xFF)) < 60
                        && Math.abs((rgb[i + 2] & 0xFF) - (colour & 0xFF)) < 60) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The tone's frequency in the first half second of a file's sound, from its zero crossings. */
    static int toneHz(File file) {
        // The sound comes out as one channel of signed 16-bit little-endian samples at 44100 Hz:
        // two bytes per sample, and at most 22050 samples.
        byte[] pcm = run("ffmpeg", "-v", "error", "-i", file.getPath(), "-t", "0.5", "-ac", "1", "-ar", "44100",
                "-f", "s16le", "-").bytes;
        int crossings = 0;
        for (int i = 2; i + 1 < pcm.length; i += 2) {
            short previous = (short) ((pcm[i - 1] << 8) | (pcm[i - 2] & 0xFF));
            short current = (short) ((pcm[i + 1] << 8) | (pcm[i] & 0xFF));
            if ((previous < 0) != (current < 0)) {
                crossings++;
            }
        }
        // Each cycle crosses zero twice. A 440 Hz tone over 22050 samples gives about 440
        // crossings, and 440*44100/22050/2 = 440.
        return crossings * 44100 / (pcm.length / 2) / 2;
    }

    /** ffprobe's value of one entry, as "stream=codec_type" of the audio stream. */
    static String probe(File file, String stream, String entry) {
        // nw=1:nk=1 drops section wrappers and keys, leaving bare values one per line, for example
        // "160\n120" for width,height. SaveTest relies on a missing stream giving an empty string.
        return new String(run("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries", entry,
                "-of", "default=nw=1:nk=1", file.getPath()).bytes, StandardCharsets.UTF_8).trim();
    }

    static final class Output {
        int exitCode;
        byte[] bytes;
    }

    static Output run(String... command) {
        try {
            Process process = new ProcessBuilder(command).start();
            // Closing stdin means a tool that reads its input sees the end of it at once instead
            // of waiting.
            process.getOutputStream().close();
            Output output = new Output();
            // Stdout is drained before waitFor, so a large frame cannot fill the pipe and stall
            // the process.
            output.bytes = process.getInputStream().readAllBytes();
            output.exitCode = process.waitFor();
            return output;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
