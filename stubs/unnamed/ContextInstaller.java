package unnamed;

import android.content.Context;

/** Stand-in for the startup SDK's installer: it keeps the base context it is given. */
public final class ContextInstaller {
    public static Context installed;

    private ContextInstaller() {
    }

    public static void install(Context base) {
        installed = base;
    }
}
