package unnamed;

import com.nimblesoft.equalizervideo.pay.R;

/**
 * The splash's style resources.
 */
public final class SplashStyles {
    public static final int system_splash = R.style.system_splash;

    private SplashStyles() {
    }
}
