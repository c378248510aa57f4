/*
 * Static helpers shared across the app: posting MessageEvent objects on the default EventBus,
 * classifying link strings as media, playlist, video or news by substring checks, formatting
 * durations, byte counts and speeds as short text, preparing the partial download file for a
 * DashboardModel, and checking promo codes. Promo codes are made by caesarEnc and read back by
 * caesarDec, which isValidPromoCode calls before it checks the date held in the code. The methods
 * keep no shared state. isNews and isYoutube build on isMedia, and ImageUtil calls isMedia and
 * saveImageFromBitmap.
 */
package api.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.util.Log;

import api.messages.MessageEvent;

import app.model.DashboardModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import leus.dev.app.activity.R;

import org.greenrobot.eventbus.EventBus;

public class FunctionsUtils {

    public static void notifyBus(MessageEvent.EventType eventType) {
        // Callers with no feed number send -1 as numRss.
        notifyBus(eventType, -1);
    }

    public static void notifyBus(MessageEvent.EventType eventType, int numRss) {
        // The third MessageEvent argument is always 0L here. The event goes to the default
        // EventBus instance, so only subscribers registered there receive it.
        MessageEvent messageEvent = new MessageEvent(eventType, numRss, 0L);
        EventBus.getDefault().post(messageEvent);
        Log.e("EventBus NavigationDlg", "" + eventType.name() + " id = " + numRss);
    }

    public static String getLanguage(Context context) {
        // getISO3Language gives a three-letter ISO 639-2 code such as "eng", not the two-letter
        // form.
        return context.getResources().getConfiguration().locale.getISO3Language();
    }

    /**
     * Integer percentage of obtained within total, computed as obtained divided by one hundredth
     * of total. For total 2000 and obtained 500, temp is 20 and the result is 25. Returns 0 when
     * either argument is zero.
     */
    public static int r3(long total, long obtained) {
        if (obtained != 0 && total != 0) {
            long temp = total / 100;
            return (int) (obtained / temp);
        }
        return 0;
    }

    public static String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes(), 0, s.length());
            // Signum 1 reads the digest as a non-negative number, and its hex text has no leading
            // zeros, so it can hold fewer than 32 digits.
            String hash = new BigInteger(1, digest.digest()).toString(16);

            // Only the first 16 hex digits are returned, or the whole string if it is shorter.
            if (hash != null)
                return hash.substring(0, hash.length() <= 16 ? hash.length() : 16);
            else
                return "default";

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // If the MD5 algorithm is unavailable, the fixed string "default" is returned instead of a
        // hash.
        return "default";
    }

    public static String getVersion(Context context) {
        // Returned unchanged when the package lookup throws.
        String version = "Version 0.0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            Log.d("Preferences", "getVersion = " + e.getMessage());
        }
        return version;
    }

    public static boolean isNews(String link) {
        // A null link counts as news, since neither check matches null.
        return !FunctionsUtils.isYoutube(link) && !FunctionsUtils.isMedia(link);
    }

    public static boolean isYoutube(String bannerUrl) {
        // Media links are ruled out first, so a video-site link that contains a media extension is
        // classed as media, not as video.
        if (bannerUrl == null || isMedia(bannerUrl))
            return false;
        // Matches both the long and the short video host forms anywhere in the lowercased string.
        return bannerUrl.toLowerCase().contains("youtube.") || bannerUrl.toLowerCase().contains("youtu.");
    }

    public static boolean isRadio(String bannerUrl) {
        if (bannerUrl == null)
            return false;

        // These three playlist extensions are also in isMedia, so every link that isRadio accepts
        // is media as well.
        return bannerUrl.toLowerCase().contains(".m4u")
                || bannerUrl.toLowerCase().contains(".pls")
                || bannerUrl.toLowerCase().contains(".m3u");
    }

    public static boolean isMedia(String bannerUrl) {
        if (bannerUrl == null)
            return false;

        // Substring test on the lowercased link, so an extension anywhere in it counts, not only
        // at the end.
        return bannerUrl.toLowerCase().contains(".mp3") ||
                bannerUrl.toLowerCase().contains(".mp4") ||
                bannerUrl.toLowerCase().contains(".m4a") ||
                bannerUrl.toLowerCase().contains(".m4u") ||
                bannerUrl.toLowerCase().contains(".ogg") ||
                bannerUrl.toLowerCase().contains(".mkv") ||
                bannerUrl.toLowerCase().contains(".pls") ||
                bannerUrl.toLowerCase().contains(".m3u") ||
                bannerUrl.toLowerCase().contains(".3gp");
    }

    public static String saveImageFromBitmap(Bitmap newImage, String path) {

        try {
            Log.d("#saveImageFromBitmap", "" + path);

            OutputStream fout = new FileOutputStream(path);

            // PNG is lossless, so the quality value 100 does not change the output.
            newImage.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.close();
        } catch (Exception e) {
            System.out.println("[saveImageFromBitmap]" + e.getLocalizedMessage());
        }
        // The path is returned even when writing failed; the error is only printed.
        return path;
    }

    /**
     * Formats a millisecond duration as HH:MM:SS. For 3723000 ms this gives 3723 seconds, 62
     * minutes and 1 hour, so the output is "01:02:03". Hours are not wrapped, so 100 or more hours
     * print three or more digits.
     */
    public static String parseMilliseconds2HumanHour(int duration) {
        if (duration <= 0)
            return "--:--:--";
        StringBuilder sb = new StringBuilder();
        int segundos = duration / 1000;
        int minutos = segundos / 60;
        int horas = minutos / 60;

        if (horas < 10)
            sb.append("0");

        sb.append(horas).append(":");

        minutos = minutos % 60;
        if (minutos < 10)
            sb.append("0");

        sb.append(minutos).append(":");
        segundos = segundos % 60;
        if (segundos < 10)
            sb.append("0");

        sb.append(segundos);
        return sb.toString();
    }

    /**
     * Picks the largest unit whose whole count stays below 1024, truncating by integer division.
     * 5000000 bytes is 4882 KB, which is not below 1024, so it shows as "4 MB". Null or
     * non-positive input gives " -- ", and 1024 GB or more gives "::".
     */
    public static String parseBytes2Human(Long downloadedBytes) {
        if (downloadedBytes == null || downloadedBytes <= 0) {
            return " -- ";
        } else if (downloadedBytes < 1024L) {
            return downloadedBytes + " B";
        } else if (downloadedBytes / 1024L < 1024L) {
            return downloadedBytes / 1024L + " KB";
        } else if (downloadedBytes / 1048576L < 1024L) {
            return downloadedBytes / 1048576L + " MB";
        } else if (downloadedBytes / 1073741824L < 1024L) {
            return downloadedBytes / 1073741824L + " GB";
        }
        return "::";
    }

    /**
     * Uses the same thresholds as parseBytes2Human. When sufixpath is true, "ps" is appended to
     * the unit, so 2048 gives "2 KBps".
     */
    public static String parseSpeed2Human(Long bytes, boolean sufixpath) {
        if (bytes == null || bytes <= 0) {
            return " -- ";
        } else if (bytes < 1024L) {
            return bytes + " B" + (sufixpath ? "ps" : "");
        } else if (bytes / 1024L < 1024L) {
            return bytes / 1024L + " KB" + (sufixpath ? "ps" : "");
        } else if (bytes / 1048576L < 1024L) {
            return bytes / 1048576L + " MB" + (sufixpath ? "ps" : "");
        } else if (bytes / 1073741824L < 1024L) {
            return bytes / 1073741824L + " GB" + (sufixpath ? "ps" : "");
        }
        return "::";
    }

    /**
     * 100 KB as 100 × 1024 bytes; getFileSave keeps partial downloads larger than this.
     */
    public static final int HUNDRED_KB = 102400;

    /**
     * Returns the partial download file at the path FoldersUtils.getPathMediaParcial gives for the
     * podcast's media stream. A file over 100 KB is kept so the download can resume, a smaller
     * existing file is deleted and recreated empty, and a missing file is created. Creation errors
     * are only printed, so the returned File may not exist.
     */
    public static File getFileSave(DashboardModel podcast) {
        File partialDwnload = new File(FoldersUtils.getPathMediaParcial(podcast.getMediaStream()));

        // File.length returns 0 for a missing file, so bytes is 0 in the new-download case. The
        // int value is only used for logging.
        int bytes = (int) partialDwnload.length();
        if (partialDwnload.exists() && partialDwnload.length() > HUNDRED_KB) {
            Log.d("DownloadManagerHandler", "Resume download : bytes = " + bytes);
        } else if (partialDwnload.exists()) {
            try {
                Log.d("DownloadManagerHandler", "Delete failed download : bytes = " + partialDwnload.length());
                partialDwnload.delete();
                // Same path as before. After the delete, exists() is false, so the file is created
                // again below.
                partialDwnload = new File(FoldersUtils.getPathMediaParcial(podcast.getMediaStream()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d("DownloadManagerHandler", "New download : bytes = " + bytes);
        }
        if (!partialDwnload.exists())
            try {
                partialDwnload.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        return partialDwnload;
    }

    /**
     * Decodes with caesarDec, which yields "decimal@decimal" text, and the two halves must match,
     * ignoring case. The first six characters are then read as day, month and two-digit year in
     * the 2000s, with the time text 12:00:00. The code is valid while that moment is not before
     * now. Any exception, such as a missing "@", a non-hex prefix or an unparsable date, makes it
     * return false.
     */
    public static boolean isValidPromoCode(String promoCode) {
        try {
            String promoNumber = caesarDec(promoCode);

            if (promoNumber.split("@")[0].equalsIgnoreCase(promoNumber.split("@")[1])) {
                String day = "" + promoNumber.charAt(0) + promoNumber.charAt(1);
                String month = promoNumber.charAt(2) + "" + promoNumber.charAt(3);
                String year = promoNumber.charAt(4) + "" + promoNumber.charAt(5);

                String date = "20" + year + "-" + month + "-" + day + " 12:00:00";
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
                final Date expirationDate = format.parse(date);
                if (expirationDate.compareTo(new Date()) >= 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a promo code from the number's lowercase hex form, then "@", then its decimal form.
     * Every letter is shifted five places forward in the alphabet and every digit five forward
     * modulo 10, while other characters such as "@" are kept. For 26, the text "1a@26" becomes
     * "6f@71".
     */
    public static String caesarEnc(int promo) {
        String hex = Integer.toHexString(promo);
        hex += "@" + promo;
        char[] cha = hex.toCharArray();
        for (int i = 0; i < cha.length; i++) {
            char ch = cha[i];
            if (Character.isLetter(ch)) {
                ch += 5;
                if (Character.isUpperCase(ch)) {
                    if (ch > 'Z') {
                        ch -= 26;
                    } else if (ch < 'A') {
                        ch += 26;
                    }
                } else {
                    if (ch > 'z') {
                        ch -= 26;
                    } else if (ch < 'a') {
                        ch += 26;
                    }
                }
            } else if (Character.isDigit(ch)) {
                ch += 5;
                // Digits wrap within 0 to 9: '6' plus 5 passes '9' and becomes '1'.
                if (ch > '9') {
                    ch -= 10;
                } else if (ch < '0') {
                    ch += 10;
                }
            }
            cha[i] = ch;
        }
        return new String(cha);
    }

    /**
     * Reverses caesarEnc by shifting five places back, then turns the hex part before "@" into
     * decimal: "6f@71" becomes "1a@26" and then "26@26". Leading and trailing whitespace is
     * trimmed first. Input without "@" or with a non-hex first part throws, and isValidPromoCode
     * catches that.
     */
    public static String caesarDec(String promo) {
        promo = promo.trim();
        char[] caesar = promo.toCharArray();
        for (int a = 0; a < caesar.length; a++) {
            char ch = caesar[a];
            if (Character.isLetter(ch)) {
                ch -= 5;
                if (Character.isUpperCase(ch)) {
                    if (ch > 'Z') {
                        ch -= 26;
                    } else if (ch < 'A') {
                        ch += 26;
                    }
                } else {
                    if (ch > 'z') {
                        ch -= 26;
                    } else if (ch < 'a') {
                        ch += 26;
                    }
                }
            } else if (Character.isDigit(ch)) {
                ch -= 5;
                if (ch > '9') {
                    ch -= 10;
                } else if (ch < '0') {
                    // '1' minus 5 falls below '0' and wraps to '6'.
                    ch += 10;
                }
            }
            caesar[a] = ch;
        }
        promo = new String(caesar);
        int hexPromo = Integer.parseInt(promo.split("@")[0], 16);
        promo = Integer.valueOf(hexPromo).toString() + "@" + promo.split("@")[1];
        return promo;
    }


    /**
     * Returns the name of the first account of the "com.google" type, or null when the device has
     * none.
     */
    public static String getEmail(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.google");
        if (accounts.length > 0) {
            return accounts[0].name;
        } else {
            return null;
        }
    }

    public static boolean isDefaultFeed(Context context) {
        // The asset folder is named after the lowercased app_name string. The method returns true
        // only when that folder holds exactly one entry, and a failed listing is logged and counts
        // as false.
        String assetsRootFeed = context.getString(R.string.app_name).toLowerCase();
        try {
            if (context.getAssets().list(assetsRootFeed).length == 1) {
                return true;
            }
        } catch (IOException e) {
            Log.d("Fail Check Assets", " Exception: " + e.getMessage());
        }
        return false;
    }

    /**
     * Pairs each expand state with the drawable resource id shown for it.
     */
    public enum ImageExpand {
        EXPAND(R.drawable.ic_unfold_more_grey600_48dp),
        NOTEXPAND(R.drawable.ic_unfold_less_grey600_48dp);

        public final int resource;

        ImageExpand(int resource) {
            this.resource = resource;
        }

    }

    public static boolean isDevVersion() {
        return true;
    }
}
