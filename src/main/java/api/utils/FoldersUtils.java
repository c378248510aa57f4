/*
 * Resolves and creates the folders where downloaded podcast media and cached images are kept, and
 * builds file paths and storage-status text from them. The context-taking getters prefer a folder
 * path saved in PropertiesDAO, but only if it still exists on disk, and otherwise fall back to a
 * default under the app's cache directories, creating it. load stores both resolved paths in
 * static fields, and every context-free path helper, free-space check and permission check reads
 * those fields, so load must run before them or they see null.
 */
package api.utils;

import android.content.Context;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import app.dao.PropertiesDAO;
import app.model.PropertiesModel;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class FoldersUtils {
    private static final String PODSTORE_ROOT = "podstore_s";
    private static final String PODSTORE_MEDIA = "podstore_s/podcasts";
    private static final String PODSTORE_IMG = "podstore_s/images";
    private static final String NOMEDIA_FILE = ".nomedia";
    /**
     * Threshold in whole megabytes used by isFreeSpace; the comparison is strict, so exactly 70 MB
     * free counts as not enough.
     */
    private static final long MIN_SIZE_MB = 70L;
    /**
     * Null until load runs; reassigning it through load redirects every later getPathMedia and
     * getPathMediaParcial result.
     */
    public static String PODSTORE_FOLDER_PODCAST;
    public static String PODSTORE_FOLDER_IMG;

    public static void load(Context ctx) {
        PODSTORE_FOLDER_PODCAST = getFolderPodStore(ctx);
        PODSTORE_FOLDER_IMG = getFolderImages(ctx);
    }

    public static String getFolderImages(Context ctx) {
        PropertiesModel pathImage = PropertiesDAO.getInstance(ctx).selectFolderImage();
        // A saved path that no longer exists, such as a removed folder, is ignored in favour of
        // the default rather than returned.
        if(!pathImage.isValueNull() && new File(pathImage.getValue()).exists()) {
            return pathImage.getValue();
        } else {
            return getDefaultFolderImages(ctx);
        }


    }

    public static String getFolderPodStore(Context ctx) {
        PropertiesModel pathMedia = PropertiesDAO.getInstance(ctx).selectFolderPodcasts();
        if(!pathMedia.isValueNull() && new File(pathMedia.getValue()).exists()) {
            return pathMedia.getValue();
        } else {
            return getDefaultFolderPodStore(ctx);
        }
    }

    private static String getDefaultFolderPodStore(Context ctx) {
        // The default media folder lives under the external cache directory, while the default
        // image folder lives under the internal cache directory.
        String path = ctx.getExternalCacheDir().getAbsolutePath() + "/" + PODSTORE_MEDIA;
        File file = new File(path);
        if (file.exists() == false) {
            // The mkdirs result is not checked, so the path is returned even when the folder could
            // not be created.
            file.mkdirs();
        }
        return path;
    }

    public static String getExternalSD() {
        String path = Environment.getExternalStorageDirectory().getPath() + "/" + PODSTORE_ROOT;
        File file = new File(path);
        if (file.exists() == false) {
            file.mkdirs();
        }
        return path;
    }

    public static String getInternalSD(Context ctx) {
        String path = ctx.getFilesDir().getPath() + "/" + PODSTORE_ROOT;
        File file = new File(path);
        if (file.exists() == false) {
            file.mkdirs();
        }
        return path;
    }

    private static String getDefaultFolderImages(Context ctx) {
        String path = ctx.getCacheDir().getAbsolutePath() + "/" + PODSTORE_IMG;
        File file = new File(path);
        if (file.exists() == false) {
            file.mkdirs();
        }
        return path;
    }

    public static void hideFolderPodStoreToHidePodStore(Context ctx) {
        try {
            if (ConnectionUtils.isMountSD()) {
                // The .nomedia marker goes into the default images folder, not into a path saved
                // by the user and not into the media folder; Android's media scanner skips folders
                // that contain such a file.
                String Path = FoldersUtils.getDefaultFolderImages(ctx);
                File file = new File(Path, NOMEDIA_FILE);
                if (file.exists() == false) {
                    try {
                        file.createNewFile();
                        Log.d("Hide", "new file " + file.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean createNomediaFile(String path) {
        try {
            File file = new File(path, NOMEDIA_FILE);
            // An existing marker counts as success; createNewFile returns false only when the file
            // appeared between the check and the call.
            if (file.exists() == false)
                return file.createNewFile();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getPathMediaParcial(String senderID) {
        // The in-progress file shares the final name plus a ".downloading" suffix, so a partial
        // download never occupies the finished file's path.
        return getFolderPodStore() + "/" + getNameFile(senderID) + ".downloading";
    }

    public static String getPathMedia(String senderID) {
        return getFolderPodStore() + "/" + getNameFile(senderID);
    }

    public static boolean isMountSD() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            return true;
        return false;
    }

    public static String convertBytesToHuman(long Bytes) {
        DecimalFormat df = new DecimalFormat("#.##");
        // Division is done in long arithmetic before the float conversion, so partial megabytes
        // are dropped: 1,572,864 bytes gives 1, not 1.5.
        float MB = (Bytes / 1024 / 1024);
        double GB = MB / 1024;
        // Switches to gigabytes just above 0.8 GB: 1,610,612,736 bytes gives MB 1536 and GB 1.5,
        // so "1.5G", while 524,288,000 bytes gives GB about 0.49, so "500MB".
        if (GB > 0.8) {
            return df.format(GB) + "G";
        }
        return df.format(MB) + "MB";
    }

    public static Spanned getFreeSpace(String folder) {
        try {
            // Despite its name this overload reports only whether the folder is writable,
            // returning the path with a coloured label and no space figure.
            if (new File(folder).canWrite())
                return Html.fromHtml(folder + "<br> <font color=\"#66BB6A\">Permission Ok </font>");
            else
                return Html.fromHtml(folder + "<br> <font color=\"#FF7043\">Permission Failed</font>");
        } catch (Exception e) {
            e.printStackTrace();
            return Html.fromHtml(folder + "<br> <font color=\"#FF7043\"> - Permission Failed</font>");
        }
    }

    public static Spanned getFreeSpace() {
        try {
            if (isMountSD()) {
                // File.getFreeSpace first appeared in API level 9, so older devices get a
                // placeholder instead.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                    return Html.fromHtml(convertBytesToHuman(new File(getFolderPodStore()).getFreeSpace()) + "<br> free");
                } else
                    return Html.fromHtml("---");
            } else
                return Html.fromHtml("umount");
        } catch (Exception e) {
            e.printStackTrace();
            return Html.fromHtml("0 MB<br>Free");
        }
    }

    public static Spanned getTotalSpace() {
        try {
            if (isMountSD()) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                    return Html.fromHtml(convertBytesToHuman(new File(getFolderPodStore()).getTotalSpace()) + "<br>sdcard");
                } else
                    return Html.fromHtml("sdcard");
            } else
                return Html.fromHtml("sdcard");
        } catch (Exception e) {
            e.printStackTrace();
            return Html.fromHtml("sdcard");
        }
    }

    public static boolean isFreeSpace() {
        return isFreeSpace(PODSTORE_FOLDER_PODCAST);
    }

    public static boolean isWritePermission() {
        try {

            File f = new File(PODSTORE_FOLDER_PODCAST);
            // Creates the folder first so that a missing folder is not reported as lacking
            // permission; both read and write access are then required.
            if(!f.exists()){
                f.mkdirs();
}
                if (f.canWrite() && f.canRead()) {
                    return true;
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isFreeSpace(String folder) {
        try {
            // Free bytes are reduced to whole megabytes before the comparison; any exception,
            // including one from an unset folder path, yields false.
            if (new File(folder).getFreeSpace() / 1024L / 1024L > MIN_SIZE_MB)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getFolderPodStore() {
        return PODSTORE_FOLDER_PODCAST;
    }

    public static String getFolderImages() {
        return PODSTORE_FOLDER_IMG;
    }

    public static String getNameFile(String linkCompleto) {
        // pegando apenas o nome do arquivo
        final String urlPodCast = linkCompleto.split("/")[linkCompleto.split("/").length - 1];
        // Segments shorter than four characters after trimming, including an empty link, are
        // replaced by the MD5 of the whole link with ".mp3" appended.
        if (urlPodCast == null || urlPodCast.trim().length() < 4)
            return FunctionsUtils.md5(linkCompleto) + ".mp3";

        // Only these five characters are stripped, the rest kept: "ep1.mp3?id=5" becomes
        // "ep1.mp3id=5".
        return urlPodCast.replace("?", "").replace(";", "").replace("#", "").replace("$", "").replace("%", "");
    }

    public static String getPathBanner(String url) {
        // Hashing the URL gives each image URL a stable, filesystem-safe name, and the prefix
        // keeps a banner and a thumbnail for the same URL apart.
        return getFolderImages() + "/Banner-" + FunctionsUtils.md5(url) + ".png";
    }

    public static String getPathThumbnail(String url) {
        return getFolderImages() + "/Thumbnail-" + FunctionsUtils.md5(url) + ".png";
    }
}
