/*
 * Host stand-in (the phone under Robolectric): reads what a phone's media framework reads from a real media
 * file, with the machine's ffprobe and ffmpeg (Debian's ffmpeg package).
 */
package phone;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

final class PhoneMedia {
    static final int KEY_DURATION = 9;
    static final int KEY_WIDTH = 18;
    static final int KEY_HEIGHT = 19;
    static final int KEY_ROTATION = 24;

    private PhoneMedia() {
    }

    /** The file behind a Uri: a path, a file Uri, a media store row (its _data), or another provider's stream. */
    static String pathOf(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        if ("media".equals(uri.getAuthority())) {
            try (Cursor cursor = resolver.query(uri, new String[]{"_data"}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
            throw new IOException("no media row " + uri);
        }
        File copy = File.createTempFile("phone-media", ".tmp");
        copy.deleteOnExit();
        try (InputStream in = resolver.openInputStream(uri)) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return copy.getPath();
    }

    /** Duration (ms), width, height and rotation of the file by the metadata keys; empty for no media. */
    static Map<Integer, String> probe(String path) {
        // A phone's retriever also reports keys such as mime type and bitrate; this map holds at
        // most these four.
        Map<Integer, String> metadata = new HashMap<>();
        String output = run("ffprobe", "-v", "error", "-show_entries",
                "format=duration:stream=width,height:stream_tags=rotate:stream_side_data=rotation", "-of", "default=nw=1", path);
        for (String line : output.split("\n")) {
            String[] pair = line.trim().split("=", 2);
            if (pair.length < 2 || pair[1].equals("N/A")) {
                continue;
            }
            switch (pair[0]) {
                case "duration":
                    metadata.put(KEY_DURATION, String.valueOf(Math.round(Double.parseDouble(pair[1]) * 1000)));
                    break;
                case "width":
                    metadata.putIfAbsent(KEY_WIDTH, pair[1]);
                    break;
                case "height":
                    metadata.putIfAbsent(KEY_HEIGHT, pair[1]);
                    break;
                case "TAG:rotate":
                case "rotation":
                    metadata.putIfAbsent(KEY_ROTATION, String.valueOf((Integer.parseInt(pair[1]) % 360 + 360) % 360));
                    break;
                default:
                    break;
            }
        }
        if (metadata.containsKey(KEY_WIDTH)) {
            metadata.putIfAbsent(KEY_ROTATION, "0");
        }
        return metadata;
    }

    /** The frame at that time (us; negative: the first), scaled to at most width x height when both are given. */
    static Bitmap frame(String path, long timeUs, int width, int height) {
        try {
            File png = File.createTempFile("phone-frame", ".png");
            String scale = width > 0 && height > 0
                    ? "scale=" + width + ":" + height + ":force_original_aspect_ratio=decrease" : "null";
            // For a negative time a phone's retriever may return any frame it deems
            // representative; here it is always the frame at 0 s.
            run("ffmpeg", "-v", "error", "-y", "-ss", String.valueOf(Math.max(0, timeUs) / 1e6), "-i", path,
                    "-frames:v", "1", "-vf", scale, png.getPath());
            Bitmap bitmap = png.length() > 0 ? BitmapFactory.decodeFile(png.getPath()) : null;
            png.delete();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(false).start();
            process.getOutputStream().close();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            process.waitFor();
            return output;
        } catch (IOException | InterruptedException e) {
            return "";
        }
    }
}
