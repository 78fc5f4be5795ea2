/*
 * Gives callers the two static hooks with empty bodies; the private constructor prevents
 * instances.
 */
package adsdk.core.lifecycle;

import android.app.Activity;

/** Stand-in for the ad SDK's lifecycle hook: no ads are served here, so both calls do nothing. */
public final class AdManager {
    private AdManager() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
