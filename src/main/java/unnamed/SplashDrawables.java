package unnamed;

import com.nimblesoft.equalizervideo.pay.R;

/**
 * The splash's drawable resources.
 */
public final class SplashDrawables {
    public static final int ic_app_name = R.drawable.ic_app_name;
    public static final int drawable_splash_dialog_start_button = R.drawable.drawable_splash_dialog_start_button;
    public static final int drawable_splash_bg = R.drawable.drawable_splash_bg;
    public static final int ic_splash_top = R.drawable.ic_splash_top;

    private SplashDrawables() {
    }
}
