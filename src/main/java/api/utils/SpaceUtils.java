/*
 * Reports total and free space of the internal data directory and of external storage as formatted
 * text, each computed as StatFs block size times block count. External figures are read only when
 * storage is mounted; otherwise the ERROR text is returned. All four size methods format through
 * formatSize.
 */
package api.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SpaceUtils {

	/* Checks if external storage is available for read and write */
	public static boolean externalMemoryAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/* Returns Total internal storage size. */
	public static String getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return formatSize(totalBlocks * blockSize);
	}

	/* Returns Available internal storage size. */
	public static String getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return formatSize(availableBlocks * blockSize);
	}

	/**
	 * Returned by the external size methods when storage is not mounted.
	 */
	static final String ERROR = "N/D";

	/* Returns Total external storage size. */
	public static String getTotalExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return formatSize(totalBlocks * blockSize);
		} else {
			return ERROR;
		}
	}

	/* Returns Available external storage size */
	public static String getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return formatSize(availableBlocks * blockSize);
		} else {
			return ERROR;
		}
	}

	/* Formats a byte count as bytes, KB or MB with thousands separators. */
	public static String formatSize(long size) {
		// Divides by 1024 at most twice, truncating: 5000000000 bytes becomes 4882812 KB, then
		// 4768 MB, printed as "4,768 MB". Below 1024 no suffix is added, so 500 prints as "500".
		String suffix = null;

		if (size >= 1024) {
			suffix = " KB";
			size /= 1024;
			if (size >= 1024) {
				suffix = " MB";
				size /= 1024;
			}
		}

		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

		// Commas go every three digits counting from the right. Starting at length minus 3 and
		// stopping before offset 0 keeps a comma from leading the number.
		int commaOffset = resultBuffer.length() - 3;
		while (commaOffset > 0) {
			resultBuffer.insert(commaOffset, ',');
			commaOffset -= 3;
		}

		if (suffix != null)
			resultBuffer.append(suffix);
		return resultBuffer.toString();
	}

}
