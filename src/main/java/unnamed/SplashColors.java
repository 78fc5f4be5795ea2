package unnamed;

import com.nimblesoft.equalizervideo.pay.R;

/**
 * The splash's color resources.
 */
public final class SplashColors {
    public static final int splashPrivacyTextColor = R.color.splashPrivacyTextColor;
    public static final int splashCheckBoxUnCheckColor = R.color.splashCheckBoxUnCheckColor;
    public static final int splashCheckBoxCheckColor = R.color.splashCheckBoxCheckColor;

    private SplashColors() {
    }
}
