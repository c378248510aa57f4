/*
 * Static checks on device state: whether external storage is mounted, whether any network is
 * active, whether the Wi-Fi network is connected, and the stored Wi-Fi-only download preference
 * read through PropertiesDAO. isNetworkConnection and isConnectionPermissionPlay both just
 * delegate to isOnline, so all three give the same answer.
 */
package api.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import app.dao.PropertiesDAO;

public class ConnectionUtils {


    /**
     * Read-only mounts also return true, so a true result does not mean the storage can be
     * written.
     */
    public static boolean isMountSD(){
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }else {
            return false;
        }
    }

    public static boolean isNetworkConnection(Context context) {
        return isOnline(context);
    }

    public static boolean isOnline(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which yields false; a
        // network that is still connecting already counts as online.
        return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
    }

    public static boolean isWifiConnection(Context context){
        try {
            ConnectivityManager connectionClientManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any exception here, including a null result for the Wi-Fi type, is logged and
            // reported as false.
            NetworkInfo wifi = connectionClientManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if(wifi.isConnected()){
                return true;
            }else {
                return false;
            }
        }catch (Exception e){
            Log.d("getTypeConnection", e.getMessage() + "");
            return false;
        }
    }

    public static boolean isConnectionPermissionPlay(Context context) {
        return isNetworkConnection(context);
    }

    public static boolean isDownloadOnlyWifi(Context context) {
        PropertiesDAO dao = PropertiesDAO.getInstance(context);
        // Reads the wifi-downloads property row from PropertiesDAO; its isValue gives the stored
        // flag.
        return dao.selectWifiDownloads().isValue();
    }
}
