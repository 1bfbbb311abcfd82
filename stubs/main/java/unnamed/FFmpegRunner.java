/*
 * Stand-in for the mobile FFmpeg library's asynchronous runner: runs the machine's `ffmpeg` binary (Debian's
 * ffmpeg package) with exactly the arguments it is given, on a background thread, sends its log lines to the
 * callback registered with com.arthenica.mobileffmpeg.Config.enableLogCallback and hands the exit code to the
 * callback on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.arthenica.mobileffmpeg.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpegRunner {
    private static final AtomicLong executions = new AtomicLong();

    public static long executeAsync(final String[] arguments, final ExecuteCallback callback) {
        // Ids count up from 1 within the process; nothing here cancels a run by its id, as the
        // library's FFmpeg.cancel does.
        final long executionId = executions.incrementAndGet();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int returnCode = execute(arguments);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.apply(executionId, returnCode);
                    }
                });
            }
        }, "ffmpeg-" + executionId).start();
        return executionId;
    }

    private static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // FFmpeg gets no input, as on the phone: a prompt (an existing output without -y) reads end of input.
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                Config.log(line);
            }
            return process.waitFor();
        } catch (Exception e) {
            Config.log(String.valueOf(e));
            return 1;
        }
    }
}
