/*
 * Static helpers over the private "splash_privacy" preferences file. A "show privacy" flag
 * defaults to true and is read back by isPrivacyRequired; requestConsentStatus simply passes that
 * stored flag to its callback. A "first time" flag can be written here but is never read in this
 * class.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The splash's privacy flags, kept in preferences.
 */
public final class PrivacyHelper {
    private static final String PREFS = "splash_privacy";
    private static final String SHOW_PRIVACY = "show_privacy";
    private static final String SHOW_FIRST_TIME = "splash_show_first_time";

    private PrivacyHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * True until the user has accepted the policy on the splash.
     */
    public static boolean isPrivacyRequired(Context context) {
        // With no stored value, for example on a first launch, the answer is true.
        return prefs(context).getBoolean(SHOW_PRIVACY, true);
    }

    public static void setShowPrivacy(Context context, boolean show) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after this call already sees the new value.
        prefs(context).edit().putBoolean(SHOW_PRIVACY, show).apply();
    }

    public static void setShowFirstTime(Context context, boolean show) {
        prefs(context).edit().putBoolean(SHOW_FIRST_TIME, show).apply();
    }

    /**
     * Answers whether consent must still be asked.
     */
    public static void requestConsentStatus(Context context, ConsentCallback callback) {
        // The callback runs synchronously on the caller's thread, before this method returns.
        callback.onConsentResult(isPrivacyRequired(context));
    }
}
