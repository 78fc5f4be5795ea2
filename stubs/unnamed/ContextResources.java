package unnamed;

import android.content.Context;

/** Stand-in for the support library's context helper. */
public final class ContextResources {
    private ContextResources() {
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
