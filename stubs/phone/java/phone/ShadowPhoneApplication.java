/*
 * Host stand-in (the phone under Robolectric): when the app starts, the phone's own media store
 * (PhoneMediaProvider) answers for the "media" authority in place of Robolectric's FakeMediaProvider.
 */
package phone;

import android.app.Application;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

@Implements(Application.class)
public class ShadowPhoneApplication extends ShadowApplication {

    @Implementation
    protected void onCreate() {
        Robolectric.setupContentProvider(PhoneMediaProvider.class, "media");
    }
}
