/*
 * AsyncTask that only logs: each of its three stages writes a log line, and onPostExecute logs the
 * fixed string that doInBackground returns on the UI thread.
 */
package api.utils;

import android.os.AsyncTask;
import android.util.Log;

public class LongThread extends AsyncTask<Void, Integer, String> {

    private final String TAG = LongThread.class.getName();

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "On preExceute...");
    }

    @Override
    protected String doInBackground(Void... params) {
        Log.d(TAG, "On doInBackground...");

        return "You are at PostExecute";
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, result);

    }
}
