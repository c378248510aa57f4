/*
 * Activity that finishes as soon as it is created.
 */
package api.player;

import android.app.Activity;
import android.os.Bundle;

public class KitKatFixActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
	
}
