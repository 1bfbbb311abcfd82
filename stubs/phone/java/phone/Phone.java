/*
 * Host stand-in (the phone under Robolectric): what the phone and the person do between screens. Robolectric
 * starts no activity that another one starts, delivers no result to the caller and shows no permission
 * dialog: the phone starts the next screen, hands results back, runs a finished screen down (pause, stop,
 * destroy) and the person answers the dialog.
 */
package phone;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Phone {
    /** The controllers of the screens that start built, by screen, until close runs them down. */
    private static final Map<Activity, ActivityController<?>> SCREENS = new HashMap<>();

    private Phone() {
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets that much time pass on the main thread's clock. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Keeps the main thread running until the condition holds (background work posts to it); false on time-out. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Starts the activity of the intent, as the phone does, and runs it to the screen. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            SCREENS.put(controller.get(), controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the screen that the activity asked for last (startActivity or startActivityForResult); null if none.
     * The activity, if it has finished, then goes.
     */
    public static <T extends Activity> T next(Activity from) {
        ShadowActivity shadow = shadowOf(from);
        Intent intent = shadow.getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        T next = start(intent);
        // On a phone the old screen pauses before the next one resumes, and it stops even when it
        // stays in the back stack; here only a finishing screen is run down, and only after the
        // next one has resumed.
        close(from);
        return next;
    }

    /** A screen that has finished goes as on the phone: paused, stopped and destroyed. */
    private static void close(Activity activity) {
        ActivityController<?> controller = activity.isFinishing() ? SCREENS.remove(activity) : null;
        if (controller != null) {
            controller.pause().stop().destroy();
            idle();
        }
    }

    /** The launcher's screen of this app. */
    public static <T extends Activity> T launch() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        return start(packageManager.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** Hands a finished screen's result back to the screen that started it for a result; the finished one goes. */
    public static void returnResult(Activity caller, Activity finished, Intent startIntent) {
        ShadowActivity result = shadowOf(finished);
        // On a phone the finished screen pauses before the caller gets the result, and the caller
        // then resumes; here the result comes first.
        shadowOf(caller).receiveResult(startIntent, result.getResultCode(), result.getResultIntent());
        idle();
        close(finished);
    }

    /** The person answers the permission dialog that the activity showed last, if it showed one. */
    public static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        // Unlike the phone's dialog, every requested permission gets the same answer; granted ones
        // keep the new array's zeros, which equal PERMISSION_GRANTED.
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // The dialog was the activity's last started activity: answered, it is gone.
        shadowOf(activity).getNextStartedActivity();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }
}
