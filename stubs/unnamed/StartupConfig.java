package unnamed;

import android.content.Context;

/** Stand-in for the startup SDK's configuration: it keeps what the application hands it. */
public final class StartupConfig {
    public static Context context;
    public static String updateClassName;
    public static boolean enabled;
    public static int primaryColor;

    private StartupConfig() {
    }

    public static void init(Context appContext, String className, boolean enable) {
        context = appContext;
        updateClassName = className;
        enabled = enable;
    }

    public static void setPrimaryColor(int color) {
        primaryColor = color;
    }
}
