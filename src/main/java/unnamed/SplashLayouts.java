package unnamed;

import com.nimblesoft.equalizervideo.pay.R;

/**
 * The splash's layout resources.
 */
public final class SplashLayouts {
    public static final int layout_splash_fullscreen = R.layout.layout_splash_fullscreen;
    public static final int layout_splash_dialog = R.layout.layout_splash_dialog;

    private SplashLayouts() {
    }
}
