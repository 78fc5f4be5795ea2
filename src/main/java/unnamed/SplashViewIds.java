package unnamed;

import com.nimblesoft.equalizervideo.pay.R;

/**
 * The splash's id resources.
 */
public final class SplashViewIds {
    public static final int iv_app_name = R.id.iv_app_name;
    public static final int cb_privacy = R.id.cb_privacy;
    public static final int tv_privacy = R.id.tv_privacy;
    public static final int tv_privacy_policy = R.id.tv_privacy_policy;
    public static final int btn_start = R.id.btn_start;
    public static final int rl_content_layout = R.id.rl_content_layout;
    public static final int iv_splash_top = R.id.iv_splash_top;
    public static final int ll_privacy = R.id.ll_privacy;
    public static final int ll_content_layout = R.id.ll_content_layout;

    private SplashViewIds() {
    }
}
