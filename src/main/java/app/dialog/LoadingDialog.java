/*
 * Wraps a modal progress dialog that is created up front, then shown by start and closed by stop.
 */
package app.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import leus.dev.app.activity.R;

public class LoadingDialog {
    Context context;
    /**
     * Created in the constructor, so start and stop always act on the same dialog instance.
     */
    final ProgressDialog pd;

    public LoadingDialog(Context context) {
        this.context = context;
        pd = new ProgressDialog(context);
    }

    public void start() {
        pd.setTitle(context.getString(R.string.loading) + "...");
        pd.setMessage(context.getString(R.string.wait) + ".");
        // Not cancelable, so the user cannot close it; only stop closes it.
        pd.setCancelable(false);
        pd.show();
    }

    public void stop() {
        pd.dismiss();
    }
}
