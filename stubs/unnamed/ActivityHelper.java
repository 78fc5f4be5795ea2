package unnamed;

import android.app.Activity;

/** Stand-in for the support library's activity helper. */
public final class ActivityHelper {
    private ActivityHelper() {
    }

    public static void finishAffinity(Activity activity) {
        activity.finishAffinity();
    }
}
