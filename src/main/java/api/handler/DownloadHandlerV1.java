/*
 * Downloads a dashboard item's media file to a partial path on storage, resumes from bytes already
 * on disk, and renames the file to the final media path once it is complete. A ThreadDownload
 * subclass calls the synchronized download method in a loop until it succeeds or its kill flag is
 * set. Each pass checks wifi, network and free space, then probes the remote size. It then
 * restarts, resumes or accepts the partial file, and streams 4 KB buffers while writing progress,
 * size and speed text into the DashboardModel and saving it through DashboardDAO. The static
 * inputStream and urlConnection are shared by the size probes and the transfer, so each helper
 * closes the previous connection before it opens its own.
 */
package api.handler;

import android.content.Context;
import android.util.Log;

import api.model.GenericModel;
import api.utils.ConnectionUtils;
import api.utils.FoldersUtils;
import api.utils.FunctionsUtils;

import app.dao.DashboardDAO;
import app.model.DashboardModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

public class DownloadHandlerV1 {
    /**
     * Only methods reached from the synchronized download method touch these two fields, so its
     * class-level lock lets one thread use them at a time.
     */
    private static InputStream inputStream;
    private static HttpURLConnection urlConnection;
    /**
     * Equals 102400 bytes. Partial files at or below this size are discarded, a Range header is
     * sent only above it, and a completed download must exceed it to be accepted.
     */
    private static int HUNDRED_KB = 1024 * 100;
    private static HashMap<GenericModel, ThreadDownload> listDashboardModelDownloads;

    /**
     * Returns an unstarted thread that calls download until it returns true or the thread's kill
     * flag is set, pausing 5 seconds after each failed pass. The caller keeps the thread so it can
     * stop it through kill().
     */
    public static ThreadDownload getThreadDownload(final DashboardModel dashboardModel, final Context context){
        return new ThreadDownload() {
            @Override
            public void run() {
                try {
                    boolean completed;

                    do {
                        completed = download(dashboardModel, context, getKill());

                        if (!completed) {
                            try {
                                // Each failed pass already includes its own waits for wifi,
                                // network or the remote site, so this pause comes on top of those.
                                Thread.sleep(5000);
                            }catch (Exception e){}
                        }

                    } while (!getKill().isKill() && !completed);

                    // A pass stopped by kill leaves completed false, so the model is not saved
                    // here and its partial file stays for a later resume.
                    if (completed) {
                        dashboardModel.setDownloadActive(false);
                        DashboardDAO.getInstance(context).update(dashboardModel);
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        };
    }


    /**
     * Returns true when the file is complete on disk. It returns false on any failure, cancel or
     * exception, with the reason written to the model's error text. The finally block closes the
     * shared connection on every path. Because the method is static and synchronized, it blocks
     * other callers until the running transfer ends.
     */
    public synchronized static boolean download(final DashboardModel dashboardModel, final Context context, BooleanMutable kill) throws Exception {
        try{
            int attempts;
            // Same object as dashboardModel; both names are used below for writes to one model.
            final DashboardModel update = dashboardModel;

            // the wifi and internet checks share one attempt counter
            for(attempts = 0; !ConnectionUtils.isWifiConnection(context); ) {
                attempts++;
                Log.d("Download Podcast", "check wifi [" + attempts + " de 3]");
                // Each wait is 10 seconds, so a missing wifi connection gives up after about 30
                // seconds.
                sleepTry("Wait Wifi..", update, 10);

                if(attempts == 3){
                    update.setError("Wait Wifi");
                    return false;//dasabled wifi
                }
            }

            // Starts from wherever the wifi loop left the counter. For example, if wifi needed one
            // retry, only two network retries remain before the method returns false.
            for(; !ConnectionUtils.isNetworkConnection(context); ) {
                attempts++;
                Log.d("Download Podcast", "check internet [" + attempts + " de 3]");
                sleepTry("Error: conection internet", update, 10);

                if (attempts == 3) {
                    update.setError("reconnection");
                    return false;//dasabled internet
                }
            }


            update.setError("");

            // Reset to zero, so the free-space check gets its own three 10-second waits.
            for(attempts = 0; !FoldersUtils.isFreeSpace(); ){
                attempts++;
                Log.d("Download Podcast", "Error: sdcard no space [" + attempts + " de 3]");
                sleepTry("Error: sdcard no space", update, 10);

                if(attempts == 3){
                    update.setError("check free space");
                    return false;//dasabled sdcard no space
                }
            }

            update.setError("");
            Boolean isRedirect = null;

            // Content length from a plain GET; -1 means the request failed or the server sent no
            // length.
            int totalSize = getRemoteSizeDirect(dashboardModel.getMediaStream());

            // Fallback order: first a probe that follows redirects, then a probe that reads the
            // Location header itself, but only when the first one answered 0. isRedirect records
            // which probe worked and stays null when the direct probe succeeded. That value later
            // selects how connectURL opens the transfer.
            if (totalSize == 0 || totalSize == -1) {
                disconnectConnection();
                totalSize = getRemoteSizeRedirect(dashboardModel.getMediaStream(), true);

                if (totalSize > 0) {
                    isRedirect = true;
                } else {
                    if (totalSize == 0) {
                        totalSize = getRemoteSizeRedirect(dashboardModel.getMediaStream(), false);

                        if (totalSize > 0) {
                            isRedirect = false;
                        }
                    }
                }
            }

            if (totalSize == -1 || totalSize == 0) {
                // Last resort is the size stored in the model.
                totalSize = dashboardModel.getMediaSize();
            }


            // Nothing in this loop changes totalSize, so once entered it waits through two
            // 10-second sleeps and returns false.
            for(attempts = 0; totalSize == -1 || totalSize == 0; ){
                attempts++;
                Log.d("Download Podcast", "Error: conectando no site ["+ attempts +" de 2]");
                sleepTry("Error: connection site", update, 10);

                if(attempts == 2){
                    update.setError("reconnection site");
                    return false;
                }
            }

            update.setError("");

            int downloadedSize = 0;

            File file = new File(FoldersUtils.getPathMediaParcial(dashboardModel.getMediaStream()));

            // A partial file of 100 KB or less is not kept and the download restarts from byte 0.
            if (!file.exists() || file.length() <= HUNDRED_KB) {

                if(file.exists()) {
                    try {
                        Log.d("DownloadManagerHandler", "Delete failed download : bytes = " + file.length());
                        file.delete();
                        file = new File(FoldersUtils.getPathMediaParcial(dashboardModel.getMediaStream()));
                    }catch(Exception e){e.printStackTrace();}
                }else{
                    Log.d("DownloadManagerHandler", "New download : bytes = " + downloadedSize);
                }

            } else {
                // A file within 5 KB (5120 bytes) of the remote size counts as done without any
                // request. For example, a remote size of 5,000,000 and a file of 4,996,000 bytes
                // passes, because 5,000,000 - 5,120 = 4,994,880. Here the remote size goes in as
                // totalDownload and the file length as totalSize.
                if( (file.length() >= (totalSize - (1024 * 5))) ){
                    setDashboardModelDownloadCompleted(context, dashboardModel, file.getAbsolutePath(), totalSize, file.length(), -1l);
                    return true;//downloaded
                }else {
                    // The file length becomes the Range start that connectURL sends.
                    downloadedSize = (int) file.length();
                    Log.d("DownloadManagerHandler", "Resume download : bytes = " + downloadedSize);
                }
            }


            disconnectConnection();
            // The stored stream URL is URL-decoded before use, as in the size probes.
            inputStream = connectURL(new URL(URLDecoder.decode(dashboardModel.getMediaStream(), "UTF-8")), downloadedSize, isRedirect);
            // A 200 instead of 206 sends the whole file, so it is written again from byte 0.
            if (downloadedSize > 0 && urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                file.delete();
                downloadedSize = 0;
            }

            // For a 206 answer this is the length of the remaining part, not of the whole file.
            totalSize = urlConnection.getContentLength();

            if(totalSize == -1){
                totalSize = dashboardModel.getMediaSize();
            }

            if(totalSize == -1){
                dashboardModel.setError("reconnection site");
                return false;//error total size
            }

            // Whole size = remaining + resumed. For example, 200,000 bytes on disk and a 206
            // answer with 800,000 bytes give 1,000,000, so the percentage and size text describe
            // the whole file.
            long totalBytes = totalSize + downloadedSize;

            long totalDownload = downloadedSize;

            Log.d("Download", ""+ dashboardModel.getTitle());
            Log.d("Download", " Size   : bytes = " + totalBytes);
            Log.d("Download", " Resume : bytes = " + file.length());

            byte[] buffer = new byte[4096];
            int bufferLength = 0;

            FileOutputStream fileOutput = null;
            int percent = 0;

            long start = System.currentTimeMillis();
            int time = 0;

            // Append mode keeps the resumed bytes; connectURL asks for data from the end of the file.
            if (file.length() == 0) {
                // Also taken after the delete above for a non-206 answer, since the length is then
                // 0, so the file is overwritten instead of appended to.
                fileOutput = new FileOutputStream(file);
            } else {
                fileOutput = new FileOutputStream(file, true);
            }

            // read blocks until at least one byte arrives, so the loop ends at end of stream (-1),
            // on an exception, or through the kill check below.
            while ((bufferLength = inputStream.read(buffer)) > 0) {

                fileOutput.write(buffer, 0, bufferLength);
                time++;

                totalDownload += bufferLength;
                int percentageParcial = FunctionsUtils.r3(totalBytes, totalDownload);

                update.setDownloadProgress(percentageParcial);
                update.setDownloadSizeParcial(parseLong2StringSpeed(totalDownload, false));
                update.setDownloadSizeCompleted(parseLong2StringSpeed(totalBytes, false));

                double speed = 0;
                long compare = System.currentTimeMillis() - start;
                long longSpeed = 0l;

                if (compare > 1000) {
                    // The speed assumes every read filled the 4096-byte buffer, with time counting
                    // reads since the last sample. For example, 500 reads in 1,250 ms give 500 *
                    // 4096 / 1.25 = 1,638,400, shown as "1 MBps".
                    speed = (time * (1024 * 4)) / (compare / 1000.0);

                    start = System.currentTimeMillis();

                    longSpeed = (long) speed;

                    String textSpeed = parseLong2StringSpeed(longSpeed, true);
                    update.setDownloadSpeed(textSpeed);
                    time = 0;

                    // Free space is rechecked once per speed sample. Running out sets the same
                    // kill flag used to cancel, so the check below stops the transfer and keeps
                    // the partial file.
                    if (!FoldersUtils.isFreeSpace()) {
                        update.setError("Warn: sdcard no space");
                        kill.setKill(true);
                    }
                }

                // The model is saved only when the percentage value changes, not for every 4 KB
                // buffer.
                if (percent != percentageParcial) {
                    update.setDownloadActive(true);
                    update.setDownloadProgress(percentageParcial);
                    DashboardDAO.getInstance(context).update(update);
                    percent = percentageParcial;
                }


                // This check runs after the buffer is written, so everything received stays in the
                // partial file and a later pass can resume from it.
                if (kill == null || kill.isKill()) {
                    try {
                        fileOutput.close();
                        urlConnection.disconnect();
                        return false;//cancel stop download
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }

            fileOutput.close();
            // A stream that ends before the announced length is incomplete: the partial file stays
            // for the next attempt to resume.
            if (urlConnection.getContentLength() != -1 && totalDownload < totalBytes) {
                dashboardModel.setError("reconnection site");
                return false;
            }

            // Here the arguments are, in order, bytes received, whole-file size and file length.
            setDashboardModelDownloadCompleted(context, dashboardModel, file.getAbsolutePath(), totalDownload, totalBytes, file.length());

            return true;

        }catch (Exception e){
            e.printStackTrace();
            // Any exception ends the pass with error text ".." and false, so the ThreadDownload
            // loop retries after its pause.
            dashboardModel.setError("..");
            return false;//cancel error

        }finally{
            disconnectConnection();
        }
    }

    /**
     * Completion is only accepted when more than HUNDRED_KB were received. Otherwise the model is
     * marked "Download Error" and has no local media. The model is saved in both cases.
     */
    private static void setDashboardModelDownloadCompleted(Context context, DashboardModel dashboardModel, String file, long totalDownload, long totalSize, long resumeFrom) {

        if(totalDownload > HUNDRED_KB) {

            // The partial file is renamed to the final media path, which is also stored as
            // mediaLocal below.
            File fileParcial = new File(FoldersUtils.getPathMediaParcial(dashboardModel.getMediaStream()));
            fileParcial.renameTo((new File(FoldersUtils.getPathMedia(dashboardModel.getMediaStream()))));

            dashboardModel.setDownloadActive(false);
            dashboardModel.setDownloadProgress(100);
            dashboardModel.setDownloadSizeCompleted(parseLong2StringSpeed(totalSize, false));
            dashboardModel.setDownloadSizeParcial(parseLong2StringSpeed(totalDownload, false));
            dashboardModel.setDownloadSpeed("Completed");
            dashboardModel.setError("Completed");
            dashboardModel.setMediaLocal(FoldersUtils.getPathMedia(dashboardModel.getMediaStream()));
        }else{
            dashboardModel.setDownloadSpeed("Download Error");
            dashboardModel.setError("Download Error");
            dashboardModel.setMediaLocal(null);
        }

        DashboardDAO.getInstance(context).update(dashboardModel);

        Log.d("Download", " Total   : bytes = " + totalSize);
        Log.d("Download", " Parcial : bytes = " + totalDownload);
        Log.d("Download", " Resume  : bytes = " + resumeFrom);
    }

    /**
     * Opens the transfer connection into urlConnection and returns its body. A null isRedirect
     * uses the URL as given. Otherwise redirects are followed or not as isRedirect says, and a
     * Location header on the first response is opened as a second connection. Setup errors are
     * logged, and the connection is closed before the stream is requested.
     */
    private static InputStream connectURL(URL url, int resumeFrom, Boolean isRedirect) throws IOException {
        try {
            disconnectConnection();

            Log.d("Download", " connectURL : isRedirect = "+ isRedirect);

            if(isRedirect == null){
                urlConnection = (HttpURLConnection) url.openConnection();
            }else{
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                if(isRedirect != null) {
                    connection.setInstanceFollowRedirects(isRedirect);
                }

                // Reading this header sends the first request; when redirects are not followed, a
                // 3xx answer exposes its target here.
                if (connection.getHeaderField("Location") != null) {
                    URL second = new URL(connection.getHeaderField("Location"));
                    urlConnection = (HttpURLConnection) second.openConnection();
                } else {
                    // reading the header sent the request, so the download needs a new one
                    connection.disconnect();
                    urlConnection = (HttpURLConnection) url.openConnection();
                }
            }

            urlConnection.setRequestMethod("GET");

            // The Range request only happens when more than HUNDRED_KB are already on disk, which
            // matches the discard rule in download.
            if (resumeFrom > HUNDRED_KB) { //resume download
                urlConnection.setRequestProperty("Accept-Ranges", "bytes");

                // Asks for data from the end of the file. For example, resuming at 200000 sends
                // "bytes=200000-".
                urlConnection.setRequestProperty("Range", "bytes=" + resumeFrom + "-");
            }

            Log.d("DownloadManagerHandler", "Range: " + resumeFrom);
            urlConnection.setConnectTimeout(10000);
            urlConnection.connect();

        } catch (Exception e) {
            e.printStackTrace();
            disconnectConnection();
        }

        return urlConnection.getInputStream();
    }

    /**
     * Closes the shared connection if there is one; errors are only printed.
     */
    private static void disconnectConnection(){
        if(urlConnection != null){
            try{
                urlConnection.disconnect();
            }catch(Exception e){e.printStackTrace();}
        }
    }

    /**
     * Same for a given connection; the redirect probes use it because their connections are not
     * the shared field.
     */
    private static void disconnectConnection(HttpURLConnection conn){
        if(conn != null){
            try{
                conn.disconnect();
            }catch(Exception e){e.printStackTrace();}
        }
    }

    /**
     * Returns the Content-Length of a plain GET. It returns -1 when the length is absent, is above
     * Integer.MAX_VALUE, or the request throws. The connection lives in the shared field and is
     * closed before returning.
     */
    private static int getRemoteSizeDirect(String url) {
        int size = -1;

        try {
            disconnectConnection();

            urlConnection = (HttpURLConnection) new URL(URLDecoder.decode(url, "UTF-8")).openConnection();
            urlConnection.setRequestMethod("GET");
            // Asks for an unencoded body, so the reported length is that of the file itself rather
            // than of a compressed transfer.
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            // This is a class-wide HttpURLConnection setting, not one for this connection only.
            HttpURLConnection.setFollowRedirects(true);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setDoInput(true);
            // No request body: output enabled would turn the GET into a POST.
            urlConnection.setDoOutput(false);
            urlConnection.setUseCaches(false);

            urlConnection.connect();
            size = urlConnection.getContentLength();

        } catch (Exception e) {
            Log.d("Error getRemoteSize", "Url: " + url);
            e.printStackTrace();

        }finally{
            disconnectConnection();
        }

        return size;
    }

    /**
     * Returns the content length of the connection from getRemoteSizeRedirectStream, or -1 when
     * the probe throws (including when that connection is null), then closes it.
     */
    private static int getRemoteSizeRedirect(String url, boolean redirect) {

        HttpURLConnection connection = null;
        int sizeRemote = -1;

        try {

            connection = getRemoteSizeRedirectStream(url, redirect);
            sizeRemote = connection.getContentLength();

        } catch (Exception e){
            e.printStackTrace();

        }finally{
            disconnectConnection(connection);
        }

        return sizeRemote;
    }


    /**
     * With redirect false, a 3xx answer's Location is opened as a second connection and that
     * response's length is read; otherwise the first connection's own answer is used. Returns the
     * connection that answered, already disconnected, or null when even the first connection could
     * not be opened.
     */
    private static HttpURLConnection getRemoteSizeRedirectStream(String url, boolean redirect){
        HttpURLConnection conFirst = null;
        HttpURLConnection conSecond = null;

        try {

            conFirst = (HttpURLConnection) new URL(URLDecoder.decode(url, "UTF-8")).openConnection();
            conFirst.setInstanceFollowRedirects(redirect);

            if (conFirst.getHeaderField("Location") != null) {
                URL second = new URL(conFirst.getHeaderField("Location"));
                conFirst.disconnect();
                conSecond = (HttpURLConnection) second.openConnection();
            }
            else{
                conSecond = conFirst;
            }

            // Reading the length here makes the request and loads the headers before the
            // disconnect below.
            System.out.println("[#]conSecond.getContentLength: "+conSecond.getContentLength());
            conSecond.disconnect();

        } catch (Exception e) {
            e.printStackTrace();

        }finally{
            // fall back to the first connection when the redirect could not be opened
            if (conSecond == null) {
                conSecond = conFirst;
            }
            disconnectConnection(conSecond);
        }

        return conSecond;
    }

    /**
     * Shows the error text on the model during a wait of sec seconds; an interrupt is printed and
     * the wait ends early.
     */
    private static void sleepTry(String error, DashboardModel update, int sec){
        try{
            update.setError(error);
            Thread.sleep(sec * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits 5 seconds plus sec seconds with "resume..." as the error text, clears the text, then
     * runs download again on the calling thread.
     */
    private static void restartDownload(DashboardModel dashboardModel, Context context, int sec, BooleanMutable kill) throws Exception{
        final DashboardModel update = dashboardModel;
        try{
            Thread.sleep(5000);
            update.setError("resume...");
            Thread.sleep(sec * 1000);
        }catch (Exception e) {
            e.printStackTrace();
        }

        update.setError("");
        download(update, context, kill);
    }

    /**
     * Formats a byte count using truncating integer division and appends "ps" when perSecond is
     * true. For example, 1,536 gives "1 KB" and 1,572,864 gives "1 MB". A null, zero or negative
     * value gives " -- ", and 1024 GB or more gives "::".
     */
    public static String parseLong2StringSpeed(Long longValue, boolean perSecond){

        String valuePrint = " -- ";

        if(longValue != null && longValue > 0){

            if(longValue < 1024){
                valuePrint = longValue + " B" + (!perSecond ? "" : "ps");
            }else if(longValue/1024 < 1024){
                valuePrint = (longValue/1024) + " KB" + (!perSecond ? "" : "ps");
            }else if(longValue/1048576 < 1024){
                valuePrint = (longValue/1048576) + " MB" + (!perSecond ? "" : "ps");
            }else if(longValue/(1024*1024*1024) < 1024){
                valuePrint = (longValue/(1024*1024*1024)) + " GB" + (!perSecond ? "" : "ps");
            }else{
                valuePrint = "::";
            }
        }

        return valuePrint;
    }



    /**
     * Stop flag shared between a ThreadDownload and the download pass it runs. kill() sets it from
     * another thread, and download also sets it when storage runs out.
     */
    private static class BooleanMutable {
        private Boolean kill = false;

        public Boolean getKill() {
            return kill;
        }
        public boolean isKill(){
            return kill;
        }

        public void setKill(Boolean kill) {
            this.kill = kill;
        }
    }

    /**
     * run is supplied by getThreadDownload. Each instance owns one flag, which it hands to
     * download through getKill.
     */
    public static abstract class ThreadDownload  extends Thread {
        private BooleanMutable kill = new BooleanMutable();

        public BooleanMutable getKill(){
            return kill;
        }

        public  void kill(){
            kill.setKill(true);
        }
    }
}
