package standin;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's rule for service intents, as Android has it: an app that targets an SDK below 21
 * (this one targets 16) may start and stop services by an implicit intent. Robolectric refuses
 * them for every target, so this shadow keeps its check for newer targets only.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class LegacyServiceContext extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		// Older targets pass silently here; Android logs a warning instead.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}
}
