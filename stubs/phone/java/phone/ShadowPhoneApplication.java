/*
 * Host stand-in (the phone under Robolectric): when the app starts, the phone's own media store
 * (PhoneMediaProvider) answers for the "media" authority in place of Robolectric's FakeMediaProvider, and,
 * as in a new process, FileProvider knows no roots of an earlier run (Robolectric keeps library statics
 * between runs, and each run has its own external storage).
 */
package phone;

import android.app.Application;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.Map;

@Implements(Application.class)
public class ShadowPhoneApplication extends ShadowApplication {

    @Implementation
    protected void onCreate() {
        Robolectric.setupContentProvider(PhoneMediaProvider.class, "media");
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
