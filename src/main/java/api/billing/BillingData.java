/*
 * Keeps a tank level in the activity's private preferences, together with a premium flag held only
 * in memory. loadData must run before getTank reflects the saved value, and saveData writes only
 * the tank, never the premium flag.
 */
package api.billing;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

public class BillingData {
	static final String TAG = "BillingData";

	int mTank;                // user's gas tank level [0..4]
	private boolean isPremium;
	public static int TANK_MAX = 4;

	// Save the data to Preferences.
	public void saveData(Activity activity) {
		SharedPreferences.Editor spe = activity.getPreferences(Activity.MODE_PRIVATE).edit();
		spe.putInt("tank", mTank);
		spe.apply();
		Log.d(TAG, "Saved data: tank = " + String.valueOf(mTank));
	}

	// Load the data from Preferences.
	public void loadData(Activity activity) {
		SharedPreferences sp = activity.getPreferences(Activity.MODE_PRIVATE);
		// With no saved value, the level starts at 2.
		mTank = sp.getInt("tank", 2);
		Log.d(TAG, "Loaded data: tank = " + String.valueOf(mTank));
	}

	public int getTank() {
		return mTank;
	}

	public void setIsPremium(boolean isPremium) {
		this.isPremium = isPremium;
	}

	public boolean isPremium() {	return isPremium;	}

	public void setTankIncrement() {
		// Bounded steps: an increment at 4 or a decrement at 0 leaves the level unchanged.
		if(mTank < 4)
			mTank = mTank+1;
	}
	public void setTankDecrement() {
		if(mTank > 0)
			mTank = mTank-1;
	}
}
