/*
 * Provider that always reports exactly one point, labelled "Default", at the external storage
 * directory's absolute path, without running the inherited availability check.
 */
package api.folderchoice.provider;

import android.content.Context;
import android.os.Environment;

import java.util.Vector;

public class SystemDefaultStoragePointProvider  extends AbstractStoragePointProvider {

		private final Context context;
		
		public SystemDefaultStoragePointProvider(Context context)
		{
			this.context = context;
		}
		
		public Vector<StoragePoint> getAvailableStoragePoint() {
			Vector<StoragePoint> result = new Vector<>();
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			result.add(new StoragePoint("Default", path));
			return result;
		}
		
		/**
		 * Always true, matching getAvailableStoragePoint, which always returns one entry.
		 */
		public boolean canProvideStoragePoints() {
			return true;
		}

}
