// Stand-in for the EGL check of libGDX's AndroidGraphics: EGL does not load on a desktop JVM, so this Robolectric
// shadow's checkGL20() answers true. Registered for every test by src/test/resources/robolectric.properties.
package stubs;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
