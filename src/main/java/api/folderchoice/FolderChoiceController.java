package api.folderchoice;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import api.folderchoice.provider.StoragePoint;
import api.folderchoice.provider.SystemDefaultStoragePointProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;

/**
 * Finds the storage roots of the device in several ways and lists the content of a folder as
 * FolderChoiceModel rows.
 */
public class FolderChoiceController {

    // Mount points where removable cards are found on common devices
    private static final String[] HARDCODED_PATHS = {"/sdcard", "/mnt/sdcard", "/mnt/extSdCard", "/mnt/external_sd",
            "/mnt/sdcard/external_sd", "/storage/sdcard0", "/storage/sdcard1", "/storage/extSdCard", "/mnt/usb_storage"};

    /**
     * Primary storage from EXTERNAL_STORAGE (or the framework's directory) plus every path listed
     * in SECONDARY_STORAGE.
     */
    public static String[] getStorageDirectories() {
        // LinkedHashSet keeps the order found and drops repeated paths.
        LinkedHashSet<String> dirs = new LinkedHashSet<>();
        String primary = System.getenv("EXTERNAL_STORAGE");
        // An unset or empty EXTERNAL_STORAGE falls back to the framework's directory.
        dirs.add(TextUtils.isEmpty(primary) ? Environment.getExternalStorageDirectory().getAbsolutePath() : primary);
        String secondary = System.getenv("SECONDARY_STORAGE");
        // The list is split on File.pathSeparator (":" on Android), e.g.
        // "/storage/sdcard1:/storage/usb" gives two entries.
        if (!TextUtils.isEmpty(secondary)) dirs.addAll(Arrays.asList(secondary.split(File.pathSeparator)));
        return dirs.toArray(new String[]{});
    }

    /**
     * Mount points of card file systems (vfat, exfat, sdcardfs, fuse) under /mnt or /storage, read
     * from /proc/mounts.
     */
    public static Collection<String> getExternalMounts() {
        LinkedHashSet<String> mounts = new LinkedHashSet<>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while ((line = reader.readLine()) != null) {
                // A /proc/mounts line is "device mountpoint type options ...", e.g. "/dev/fuse
                // /storage/emulated fuse rw 0 0". Lines with fewer than three fields are skipped.
                String[] parts = line.split("\\s+");
                if (parts.length < 3) continue;
                // Locale.US keeps the lowercasing the same whatever the device language.
                String type = parts[2].toLowerCase(Locale.US);
                // Matches by substring, so a type such as "fuseblk" also counts.
                boolean card = type.contains("vfat") || type.contains("exfat") || type.contains("sdcardfs") || type.contains("fuse");
                if (card && (parts[1].startsWith("/mnt/") || parts[1].startsWith("/storage/"))) mounts.add(parts[1]);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mounts;
    }

    /**
     * Roots of the app's external files folders, one per mounted volume ("/Android/data/..."
     * removed).
     */
    public static String[] getDirs(Context context) {
        LinkedHashSet<String> dirs = new LinkedHashSet<>();
        for (File file : ContextCompat.getExternalFilesDirs(context, null)) {
            // The list holds null for a volume that is not available now.
            if (file == null) continue;
            String path = file.getAbsolutePath();
            // "/storage/1234-5678/Android/data/x/files" gives "/storage/1234-5678". A path that
            // starts with "/Android/data/" (index 0) is kept whole.
            int index = path.indexOf("/Android/data/");
            dirs.add(index > 0 ? path.substring(0, index) : path);
        }
        return dirs.toArray(new String[]{});
    }

    // Environment storage directories and card mounts together, without repeats
    public static String[] getAllStorageLocationsPath() {
        LinkedHashSet<String> dirs = new LinkedHashSet<>(Arrays.asList(getStorageDirectories()));
        dirs.addAll(getExternalMounts());
        return dirs.toArray(new String[]{});
    }

    /**
     * Removable card folders: readable folders under /storage other than the emulated and self
     * entries, plus SECONDARY_STORAGE paths that exist.
     */
    public static String[] getExternalSdCardPath() {
        LinkedHashSet<String> dirs = new LinkedHashSet<>();
        File[] volumes = new File("/storage").listFiles();
        if (volumes != null) {
            for (File volume : volumes) {
                // Entries named "emulated" or "self" are skipped by name only.
                if (volume.isDirectory() && volume.canRead() && !volume.getName().equals("emulated") && !volume.getName().equals("self"))
                    dirs.add(volume.getAbsolutePath());
            }
        }
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(secondary)) {
            for (String path : secondary.split(File.pathSeparator)) {
                // Listed paths count only if they are folders now.
                if (new File(path).isDirectory()) dirs.add(path);
            }
        }
        return dirs.toArray(new String[]{});
    }

    /**
     * The default storage point plus the well-known card paths that exist as readable folders.
     */
    public static String[] getHardcodedStoragePointProvider(Context context) {
        LinkedHashSet<String> dirs = new LinkedHashSet<>();
        for (StoragePoint point : new SystemDefaultStoragePointProvider(context).getAvailableStoragePoint()) {
            dirs.add(point.getPath());
        }
        for (String path : HARDCODED_PATHS) {
            File file = new File(path);
            // Paths are compared as text, so a hard-coded path that leads to the same storage as
            // another entry is still listed.
            if (file.isDirectory() && file.canRead()) dirs.add(path);
        }
        return dirs.toArray(new String[]{});
    }

    // Byte count as text with a binary unit, e.g. 1536 gives "1.5 KB"
    public static String bytesToHuman(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps "." as the decimal mark on every device.
        return unit == 0 ? size + " B" : String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * The storage roots found by every lookup that exist as folders, each with its read and write
     * state and free space.
     */
    public static ArrayList<FolderChoiceModel> getAll(Context context) {
        // The order of these lookups decides the list order and so the ids.
        LinkedHashSet<String> dirs = new LinkedHashSet<>(Arrays.asList(getStorageDirectories()));
        dirs.addAll(Arrays.asList(getDirs(context)));
        dirs.addAll(Arrays.asList(getExternalSdCardPath()));
        dirs.addAll(Arrays.asList(getHardcodedStoragePointProvider(context)));

        ArrayList<FolderChoiceModel> items = new ArrayList<>();
        for (String path : dirs) {
            File file = new File(path);
            // Paths that are not folders now are skipped; ids stay 0, 1, 2... because they come
            // from the list size.
            if (!file.isDirectory()) continue;
            FolderChoiceModel model = new FolderChoiceModel();
            model.setId(items.size());
            model.setTitle(file.getAbsolutePath());
            model.setSubtitle("Read: " + file.canRead() + " Write: " + file.canWrite());
            model.setData("Free: " + bytesToHuman(file.getFreeSpace()));
            model.setDataString("Total: " + bytesToHuman(file.getTotalSpace()));
            items.add(model);
        }
        return items;
    }

    /**
     * The folders and then the files inside path, each by name; the title is the full path.
     */
    public static ArrayList<FolderChoiceModel> getAllSubFolders(String path) {
        ArrayList<FolderChoiceModel> items = new ArrayList<>();
        // A null path, a missing folder or an unreadable one gives an empty list.
        File[] files = path == null ? null : new File(path).listFiles();
        if (files == null) return items;
        // Sorted by path text, so on Android uppercase names come before lowercase ones.
        Arrays.sort(files);
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        // Two passes over the sorted files: folders first, then files.
        for (boolean folders : new boolean[]{true, false}) {
            for (File file : files) {
                if (file.isDirectory() != folders) continue;
                FolderChoiceModel model = new FolderChoiceModel();
                model.setId(items.size());
                model.setTitle(file.getAbsolutePath());
                model.setSubtitle(file.getName());
                model.setData(folders ? "" : bytesToHuman(file.length()));
                model.setDataString(format.format(new Date(file.lastModified())));
                model.setObject(folders);
                items.add(model);
            }
        }
        return items;
    }
}
