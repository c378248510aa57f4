/*
 * Checks the conditions for a media download and records its state on a DashboardModel. The wait
 * and check methods poll Wi-Fi, any network, write permission or free space, sleeping between
 * checks through sleepTry, which writes a status into the model's error field. After the third
 * failed check they write a final message and return false. updateProgress and
 * setDashboardModelDownloadCompleted store progress or the outcome on the model and save it
 * through DashboardDAO. ThreadDownload holds a BooleanMutable whose volatile flag lets another
 * thread ask it to stop.
 */
package api.handler;

import android.content.Context;
import android.util.Log;

import api.utils.ConnectionUtils;
import api.utils.FoldersUtils;
import api.utils.FunctionsUtils;

import app.dao.DashboardDAO;
import app.model.DashboardModel;

import java.io.File;

public class MonitorConnection  {


    /**
     * Same retry pattern for a Wi-Fi connection: 3 tries 10 s apart, ending as "Wait Wifi".
     */
    public boolean waitWifi(Context context, DashboardModel model){

        int c = 0;
        while (!ConnectionUtils.isWifiConnection(context)){

            c++;
            Log.d("Download Podcast", "check wifi ["+c+" de 3]");

            sleepTry("Error: conection wifi", model, 10);

            if (c == 3){
                model.setError("Wait Wifi");
                return false;
            }
        }
        return true;
    }

    /**
     * Polls until a network connection exists. Each failed check sleeps 10 s, and the third failed
     * check returns false after its sleep, so giving up takes about 30 s. Example: a connection
     * found on the second check means one sleep, then true. Success on the first check leaves the
     * model untouched.
     */
    public boolean waitInternet(Context context, DashboardModel model){

        int c = 0;
        while (!ConnectionUtils.isNetworkConnection(context)){

            c++;
            Log.d("Download Podcast", "check internet ["+c+" de 3]");

            sleepTry("Error: conection internet", model, 10);

            if (c == 3){
                model.setError("Wait Internet");
                return false;
            }
        }
        return true;

    }


    /**
     * Same three-try loop for storage write permission, with 10 s between checks; the context is
     * not used.
     */
    public boolean checkPermission(Context context, DashboardModel model){

        int c = 0;
        while (!FoldersUtils.isWritePermission()){

            c++;
            Log.d("Download Podcast", "Error: permission sdcard ["+c+" de 3]");

            sleepTry("Error: permission sdcard", model, 10);

            if (c == 3){
                model.setError("check permission sdcard");
                return false;
            }
        }
        return true;

    }


    /**
     * Same loop for free storage space, with 5 s sleeps, so it gives up after about 15 s.
     */
    public boolean waitFreeSpace(Context context, DashboardModel model){

        int c = 0;
        while (!FoldersUtils.isFreeSpace()){

            c++;
            Log.d("Download Podcast", "Error: sdcard no space ["+c+" de 3]");

            sleepTry("loading sdcard", model, 5);

            if (c == 3){
                model.setError("check free space");
                return false;
            }
        }
        return true;

    }



    /**
     * The message is written to the model before sleeping, so the status shows why the download is
     * waiting. An interruption is printed and the caller's loop continues with its next check.
     */
    private void sleepTry(String msg, DashboardModel model, int seconds){

        try {

            model.setError(msg);
            Thread.sleep(1000 * seconds);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }



    /**
     * Stores the progress and both byte counts as readable text, marks the download active and
     * saves the model. Every call is a database update, so how often it is called sets the write
     * rate.
     */
    public void updateProgress(Context context, DashboardModel model,  long bytesOnSession,  long bytesComplete,int progress){


        model.setDownloadProgress(progress);

        model.setDownloadSizeParcial(FunctionsUtils.parseSpeed2Human(bytesOnSession, false));
        model.setDownloadSizeCompleted(FunctionsUtils.parseSpeed2Human(bytesComplete, false));
        model.setDownloadActive(true);

        model.setDownloadProgress(progress);

        DashboardDAO.getInstance(context).update(model);


    }

    /**
     * More than 102400 bytes (100 KiB) in this session counts as success: the partial file is
     * renamed to the final media path, which becomes mediaLocal, and progress is set to 100. A
     * smaller session marks the model with "Download Error" and clears mediaLocal. resumeBytes is
     * only logged, and the model is saved in both cases.
     */
    public void setDashboardModelDownloadCompleted(Context context, DashboardModel model,  String mediaURL, long bytesOnSession,  long bytesComplete,long resumeBytes){

        if (bytesOnSession > 102400){

            File parcial = new File(FoldersUtils.getPathMediaParcial(model.getMediaStream()));
            File destiny = new File(FoldersUtils.getPathMedia(model.getMediaStream()));

            parcial.renameTo(destiny);

            model.setDownloadActive(false);

            model.setDownloadProgress(100);

            model.setDownloadSizeCompleted(FunctionsUtils.parseSpeed2Human(bytesComplete, false));
            model.setDownloadSizeParcial(FunctionsUtils.parseSpeed2Human(bytesOnSession, false));
            model.setDownloadSpeed("Completed");
            model.setError("Completed");


            model.setMediaLocal(FoldersUtils.getPathMedia(model.getMediaStream()));
        }
        else{

            model.setDownloadSpeed("Download Error");
            model.setError("Download Error");
            model.setMediaLocal(null);
        }

        DashboardDAO.getInstance(context).update(model);

        Log.d("Download", " Total   : bytes = "+bytesComplete);
        Log.d("Download", " Parcial : bytes = "+bytesOnSession);
        Log.d("Download", " Resume  : bytes = "+resumeBytes);
    }


    /**
     * Base class for download threads. kill() sets the flag in the BooleanMutable each thread
     * creates, and getKill() returns that same instance so other code can hold and read it.
     */
    public abstract static class ThreadDownload extends Thread  {

        private BooleanMutable kill;

        public ThreadDownload(){
            this.kill = new BooleanMutable();

        }


        public BooleanMutable getKill(){
            return this.kill;
        }

        public void kill(){
            this.kill.setKill(true);
        }
    }


    /**
     * Mutable holder for a stop flag. The field is volatile, so a value set by one thread is seen
     * by reads on another. getKill returns the boxed value and isKill unboxes it.
     */
    public static class BooleanMutable{

        private volatile Boolean kill;

        public BooleanMutable(){
            this.kill = false;
        }

        public Boolean getKill(){
            return this.kill;
        }

        public boolean isKill(){
            return this.kill;
        }

        public void setKill(Boolean value){
            this.kill = value;
        }
    }





}
