package unnamed;

import android.app.Activity;

/** Stand-in for the support library's compat activity: the platform Activity. */
public class CompatActivity extends Activity {
}
