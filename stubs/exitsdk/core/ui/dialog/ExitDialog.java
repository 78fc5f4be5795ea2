package exitsdk.core.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the exit SDK's prompt: display() asks whether to leave, and confirming finishes the
 * activity; release(activity) dismisses the prompt shown over that activity.
 */
public class ExitDialog {
    private static AlertDialog shown;
    private static Activity owner;
    private final Activity activity;

    public ExitDialog(Activity activity) {
        this.activity = activity;
    }

    public void display() {
        release(owner);
        owner = activity;
        shown = new AlertDialog.Builder(activity)
                .setMessage("Exit?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.finish())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void release(Activity activity) {
        if (shown != null && owner == activity) {
            shown.dismiss();
            shown = null;
            owner = null;
        }
    }
}
