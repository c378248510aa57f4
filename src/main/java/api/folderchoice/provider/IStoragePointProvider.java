/*
 * Contract for sources of storage points: whether they can supply any, and the points themselves.
 */
package api.folderchoice.provider;

import java.util.Vector;

public interface IStoragePointProvider {
		public boolean canProvideStoragePoints();
		Vector<StoragePoint> getAvailableStoragePoint();
}
