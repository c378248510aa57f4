/*
 * Shared check that providers use before adding a path. It rejects null and any path already held
 * by a point in the list, matched as an exact string. It also rejects anything that is not an
 * existing directory the app can both read and write.
 */
package api.folderchoice.provider;

import java.io.File;
import java.util.Vector;

public abstract class AbstractStoragePointProvider implements IStoragePointProvider {
    boolean canBeAddedToAvailableList (Vector<StoragePoint> available, String path)
    {
            if(path == null) return false;

            for(StoragePoint point : available)
            {
                    if(point.getPath().equals(path))
                    {
                            return false;
                    }
            }

            // Test existence and privileges
            File file = new File(path);
            if (file.exists() && file.isDirectory() && file.canRead() && file.canWrite())
            {
                    return true;
            }

            return false;
    }
}
