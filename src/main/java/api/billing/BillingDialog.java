/*
 * Shows a plain message dialog whose single OK button only dismisses it; the error variant first
 * logs the message at error level and then shows the same dialog.
 */
package api.billing;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

public class BillingDialog {
	private static final String TAG = "BillingUtil";

	public void showAlertError(Context context, String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		showAlertInfo(context,message);
	}

	public void showAlertInfo(Context context, String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(context);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing showAlertInfo dialog: " + message);
		bld.create().show();
	}

}
