/*
 * Pulls embedded cover art out of media files or URLs with MediaMetadataRetriever, scales it and
 * saves it as PNG at paths given by FoldersUtils. A banner-sized request also writes a thumbnail
 * from the same art. An output file that already exists is reused, not rebuilt, and a fixed list
 * of image URLs supplies placeholders by position. On older SDK levels the target sizes are
 * smaller and decoding is subsampled.
 */
package api.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

public class ImageUtil {

    /**
     * Above API 10 (GINGERBREAD_MR1), thumbnails are 65 px square, otherwise 50 px; banners are
     * 300 or 150 px by the same test.
     */
    private static final int IMAGE_THUMBNAIL_WIDTH = (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ? 65 : 50);
    private static final int IMAGE_THUMBNAIL_HEIGHT = (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ? 65 : 50);
    private static final int IMAGE_BANNER_WIDTH = (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ? 300 : 150);
    private static final int IMAGE_BANNER_HEIGHT = (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ? 300 : 150);

    private static final String[] randomImages = new String[]{
            "https://image.freepik.com/free-vector/vector-illustration-mountain-landscape_1441-72.jpg",
            "https://image.freepik.com/free-vector/spaceship-cockpit-interior-space-planets-view_33099-2159.jpg",
            "https://image.freepik.com/free-vector/natural-background-with-mountains-landscape_23-2148258613.jpg",
            "https://image.freepik.com/free-vector/full-moon-night-ocean-cartoon-illustration_33099-2308.jpg" };

    public static String getImage(int position){
        // Cycles through the list by remainder: with four entries, position 5 gives index 1.
        // Expects a non-negative position.
        return randomImages[position % randomImages.length];
    }

    /***
     * Extracts Thumbnail and Banner Image of a multimedia given URL and path transform
     *
     * @param originPath      multimedia path
     * @param forceExtraction read the media from the local podcast folder instead of originPath
     * @return <p>banner image full file path</p>
     */
    public String extractImageThumbnailAndBannerFromMultimidia(String originPath, boolean forceExtraction){
        // The banner path comes from FoldersUtils.getPathBanner, and these banner dimensions are
        // what also trigger thumbnail extraction.
        return extractImageFromMultimidia(ImageUtil.IMAGE_BANNER_WIDTH, ImageUtil.IMAGE_BANNER_HEIGHT, originPath, FoldersUtils.getPathBanner(originPath), forceExtraction);
    }

    /***
     * Extracts Thumbnail and Banner Image of a multimedia given URL and path transform
     *
     * @param width      image width (pixels)
     * @param height     image height (pixels)
     * @param originPath multimedia path
     * @param path       select the path for image generated
     * @return the image path, or null if originPath is not media
     */
    public String extractImageFromMultimidia(int width, int height, String originPath, String path, boolean forceExtraction) {
        // Non-media links, including null, return null without opening a retriever.
        if (!FunctionsUtils.isMedia(originPath))
            return null;

        // An existing file at path is treated as already extracted and returned as is.
        if (new File(path).exists()) {
            return path;
        }

        byte[] rawArt;
        Bitmap rawImage;
        // With forceExtraction, the local copy in the podcast store folder, named by the file name
        // of originPath, is read instead of originPath.
        MediaMetadataRetriever retriever = getMediaMetadata(forceExtraction
                ? FoldersUtils.getFolderPodStore() + "/" + FoldersUtils.getNameFile(originPath) : originPath);
        if (retriever == null) {
            // When no source can be opened, the path is still returned but no file is written
            // there.
            return path;
        }
        try {
            String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);

            // Art is read only when the media has album metadata.
            if (album != null) {
                rawArt = retriever.getEmbeddedPicture();
                // The retriever is released once the picture bytes are in rawArt; the decodes
                // below work on rawArt alone.
                retriever.release();

                if (rawArt != null && rawArt.length > 0) {
                    try {
                        rawImage = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length, getOptions());
                        if (rawImage != null) {
                            createScaledBitmap(rawImage, width, height, path);
                            rawImage.recycle();
                        }
                        // Extract Thumbnail
                        if(height == IMAGE_BANNER_HEIGHT && width == IMAGE_BANNER_WIDTH){
                            rawImage = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length, getOptionsThumbnail());
                            if (rawImage != null) {
                                createScaledBitmap(rawImage, IMAGE_THUMBNAIL_WIDTH, IMAGE_THUMBNAIL_HEIGHT, FoldersUtils.getPathThumbnail(originPath));
                                rawImage.recycle();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.gc();
                }
            }
        } catch (Exception e){
        }
        // Failures are swallowed, so the same path is returned whether or not an image was saved.
        return path;
    }

    private void createScaledBitmap(Bitmap rawImage, int width, int height, String path) {
        // Scales with filtering, writes PNG through saveImageFromBitmap, then recycles the scaled
        // copy; the caller recycles the source bitmap.
        Bitmap scaledImage = Bitmap.createScaledBitmap(rawImage, width, height, true);

        if (scaledImage != null) {
            FunctionsUtils.saveImageFromBitmap(scaledImage, path);
            scaledImage.recycle();
        }
    }

    private BitmapFactory.Options getOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Before API 14, decoding at half width and height lowers memory use for the banner
            // decode.
            options.inSampleSize = 2;
        }
        return options;
    }

    private BitmapFactory.Options getOptionsThumbnail() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        return options;
    }

    /**
     * Returns a retriever bound to URL, or null when it cannot be opened. From API 14 the overload
     * with a header map is tried first, with the plain path overload as fallback.
     */
    private MediaMetadataRetriever getMediaMetadata(String URL) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                retriever.setDataSource(URL, new HashMap<String, String>());
            } catch (Exception ex) {
                try {
                    retriever.setDataSource(URL);
                } catch (Exception e) {
                    Log.d("Media SDK_INT >= 14", "[#] URL 01:" + URL + " Exc: " + e.getMessage());
                    return null;
                }
            }
        } else {
            try {
                retriever.setDataSource(URL);
            } catch (Exception e) {
                Log.d("Media SDK_INT < 14", "[#] URL 01:" + URL + " Exc: " + e.getMessage());
                return null;
            }
        }
        return retriever;
    }

}
