/*
 * Pairs a storage path with a display description; ordering compares paths as strings only, so
 * sorting ignores descriptions.
 */
package api.folderchoice.provider;

public class StoragePoint implements Comparable<StoragePoint> {
	
	private String mPath;
	private String mDescription;

	public StoragePoint(String description, String path)
	{
		mDescription = description;
		mPath = path;
	}

	public String getPath() {
		return mPath;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public int compareTo(StoragePoint another) {		
        return mPath.compareTo(another.getPath());
	}
}
