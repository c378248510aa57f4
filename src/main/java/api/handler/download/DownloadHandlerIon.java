/*
 * Downloads the media at a DashboardModel's stream URL on a background thread with the Ion HTTP
 * library, resuming from the bytes already on disk. The thread from getThreadDownload calls
 * download in a loop. download waits for wifi, network and free space, then hands over to
 * downloadFile2, which streams the response onto the end of the local file. Progress, speed, sizes
 * and error labels are written into the shared DashboardModel and persisted through DashboardDAO.
 * A kill flag held by the thread stops the retry loop between attempts.
 */
package api.handler.download;

import android.content.Context;
import android.util.Log;

import api.messages.MessageEvent;
import api.utils.ConnectionUtils;
import api.utils.FoldersUtils;
import api.utils.FunctionsUtils;

import app.dao.DashboardDAO;
import app.model.DashboardModel;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds no state of its own; each thread from getThreadDownload carries its own kill flag, and the
 * model passed in is the only data shared with callers.
 */
public class DownloadHandlerIon
{
	/**
	 * Builds a thread for one model but does not start it; the caller must call start() and may
	 * call kill() to end the retries.
	 */
	public ThreadDownload getThreadDownload( final DashboardModel dashboardModel, final Context context)
	{
        return new ThreadDownload() {
            @Override
            public void run() {
                try {
                    boolean success = false;
                    // Each attempt is retried after a 5 s pause until one returns true or the kill
                    // flag is set. The flag is read only after an attempt and its pause finish, so
                    // kill() takes effect up to one attempt plus 5 s later.
                    do {
                        try {
                            success = download(dashboardModel, context, getKill());
                        } catch (Exception e) {
                            // a failed transfer (get() rethrows its error) is retried like a false
                            e.printStackTrace();
                        }
                        if (!success) {
                            try {
                                Thread.sleep(1000 * 5);
                            } catch (Exception e) {
                            }
                        }
                    } while (!getKill().isKill() && !success);

                    // Only a successful run clears the active flag; a killed run leaves the model
                    // as the last attempt left it.
                    if ( success )
                    {
                        dashboardModel.setDownloadActive(false);
                        DashboardDAO.getInstance(context).update(dashboardModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
	}


    /**
     * Checks the preconditions before a transfer. Returns false, with a reason in the model's
     * error field, when a check still fails after three tries; otherwise returns what
     * downloadFile2 returns. isKill is not read here, only passed on.
     */
    public boolean download ( final DashboardModel dashboardModel, Context context,BooleanMutable isKill ) throws Exception
    {
        int count = 0;
        final int MAX = 3;

        /***************************************************************************************************************
         * TESTA EXISTENCIA DE WIFI
         */
        while (!ConnectionUtils.isWifiConnection(context)) {
            // Each failed check waits 10 s under the 'Wait Wifi..' label, and the third failure
            // gives up, so wifi missing the whole time costs 30 s before false is returned.
            count++;
            Log.d("Download Podcast", "check wifi ["+count+" de "+MAX+"]");
            sleepTry("Wait Wifi..", dashboardModel, 10);
            if ( count == MAX )
            {
                dashboardModel.setError("Wait Wifi");
                return false;
            }
        }

        /***************************************************************************************************************
         * TESTA EXISTENCIA DE INTERNET
         */
        while (!ConnectionUtils.isNetworkConnection(context)) {
            // Same pattern for general network access, with 'reconnection' as the error when it
            // gives up.
            count ++;
            Log.d("Download Podcast", "check internet ["+count+" de "+MAX+"]");
            sleepTry("Error: conection internet", dashboardModel, 10);
            if ( count == MAX )
            {
                dashboardModel.setError("reconnection");
                return false;
            }
        }

        // Clears the waiting label that sleepTry left once the connection checks pass.
        dashboardModel.setError("");

        /***************************************************************************************************************
         * TESTA ESPACO LIVRE
         */
        count = 0;
        // Counting restarts at zero here, so the free-space check gets its own three 10 s tries.
        while (!FoldersUtils.isFreeSpace()) {
            count ++;
            Log.d("Download Podcast", "Error: sdcard no space ["+count+" de "+MAX+"]");
            sleepTry("Error: sdcard no space", dashboardModel,10);
            if ( count == MAX )
            {
                dashboardModel.setError("check free space");
                return false;
            }
        }

        dashboardModel.setError("");

        /***************************************************************************************************************
         * INICIA PROCESSO DE DOWNLOAD
         */
        return downloadFile2( dashboardModel, context, isKill );
    }

    /**
     * Appends the response body to the local file, asks the server only for the bytes past its
     * current length, and blocks until Ion finishes. Returns true when the transfer ends without
     * error; an error comes out as an exception from get().
     */
    public boolean downloadFile2 ( final DashboardModel dashboardModel, final Context context, BooleanMutable isKill ) throws Exception
    {
        final File file = FunctionsUtils.getFileSave( dashboardModel );
        Log.d( "Download Start", "Path = " + file.getAbsolutePath() + ", Size = " + file.length());

        // Length before the transfer starts. Ion's progress figures count only the new bytes, so
        // this offset is added to show progress for the whole file.
        final long sizeResume = file.length();
        FileOutputStream fos = null;
        try {
            // Append mode makes new bytes land after the ones kept from earlier attempts.
            fos = new FileOutputStream(file, true);
        }
        catch ( FileNotFoundException e ) {
            e.printStackTrace();
        }

        // Announces the start on the default EventBus with the model id and zero bytes.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.EventType.DOWNLOAD_START, dashboardModel.getId(), 0L));
        Log.e( "EventBus downloaded", " [" + dashboardModel.getId() + "] : " +dashboardModel.getTitle() );

        Builders.Any.B b =  Ion.with( context )
                         .load(dashboardModel.getMediaStream())
                        .setLogging( "Ion.with downloadFile", Log.DEBUG )
                        .progress(new ProgressCallback()
                        {
                            // State kept across the progress callbacks of this one transfer; a
                            // startTime of 0 means no interval has been measured yet.
                            int     percentOld      = 5;
                            long    startTime       = 0;
                            long    previousDownloaded = 0;
                            @Override
                            public void onProgress( long downloaded, long total )
                            {
                                // Whole seconds since the last report. The first callback measures
                                // from 0 and so always reports; that sets startTime without
                                // computing a speed.
                                long intervalTime = (System.currentTimeMillis() - startTime) /1000;

                                if (intervalTime >= 1)
                                {
                                    Log.d( "Download Progress", dashboardModel.getTitle() + " / Parcial = " + downloaded + " Total = " + total );

                                    // Example: with 5000 bytes on disk and Ion reporting 1000 of
                                    // 9000, r3 receives 14000 and 6000, and updateProgress gets
                                    // 6000 of 14000.
                                    int percent = FunctionsUtils.r3(sizeResume + total, sizeResume + downloaded);

                                    System.out.println(percent + " - " + downloaded + " / " + total + " [" + sizeResume + "]");

                                    updateProgress( context, dashboardModel, sizeResume + downloaded, sizeResume + total, percent);

                                    percentOld = percent;

                                    long parcialDownloaded = downloaded - previousDownloaded;
                                    if (startTime > 0 && intervalTime > 0)
                                    {
                                        Log.d( "Download Progress", "Path = " + file.getAbsolutePath() + ", Size = " + file.length());
                                        // Bytes since the last report divided by whole seconds
                                        // (1.9 s counts as 1); 3000 bytes over 2 s gives 1500
                                        // bytes per second.
                                        long speed = parcialDownloaded / intervalTime;
                                        dashboardModel.setDownloadSpeed( FunctionsUtils.parseSpeed2Human( speed, true ) );
                                    }
                                    // Resetting startTime and previousDownloaded makes the next
                                    // report measure only its own interval.
                                    startTime = System.currentTimeMillis();

                                    previousDownloaded = downloaded;
                                }
                            }
                        });

        // With bytes already on disk, the request asks for the rest; a 5000-byte file sends Range:
        // bytes=5000-.
        if ( file.length()  > 0 ) {
            b.setHeader("Accept-Ranges", "bytes");
            b.setHeader("Range", "bytes=" + file.length() + "-");
        }

        // write streams the body into fos and returns at once; the callback runs when the transfer
        // ends.
        Future<FileOutputStream> future = b.write( fos );
        future.setCallback(new FutureCallback<FileOutputStream>()
                {
                    @Override
                    public void onCompleted( Exception e, FileOutputStream output )
                    {
                        // On error the model keeps whatever the last progress report wrote.
                        if ( e != null )
                        {
                            e.printStackTrace();
                        }
                        else
                        {
                            try {
                                // The stream is flushed and closed before the file length is read,
                                // so the size used below counts every written byte.
                                output.flush();
                                output.close();
                            }
                            catch ( Exception e2 ) {
                            }

                            Log.d( "Download Completed", "Path = " + file.getAbsolutePath() + ", Size = " + file.length());
                            // The current file length is passed for all three sizes.
                            setDashboardModelDownloadCompleted( context, dashboardModel, file.getAbsolutePath(), file.length(), file.length(), file.length() );
                        }
                    }
                });
        // Blocks this thread until the transfer ends, so run() sees the outcome of this attempt
        // before deciding to retry.
        future.get();

        try {
            // The callback may already have closed fos; any failure of this second close is
            // ignored.
            fos.flush();
            fos.close();
        }
        catch ( Exception e2 )
        {
        }

        Log.d( "Download Final", "Path = " + file.getAbsolutePath() + ", Size = " + file.length());

        // get() throws when the callback received an error, so true means the transfer ended
        // without one; a throw is retried by the loop in run().
        return true;
    }

    /**
     * Variant that lets Ion write straight into the File instead of an append stream. Progress is
     * reported only after more than 2 s, from Ion's own downloaded and total figures with no
     * resume offset. Returns true once get() returns.
     */
    public boolean downloadFile ( final DashboardModel dashboardModel, final Context context, BooleanMutable isKill ) throws Exception
    {
        final File file = FunctionsUtils.getFileSave( dashboardModel );

        Builders.Any.B b =  Ion.with( context )
                            .load(dashboardModel.getMediaStream())
                            .setLogging( "Ion.with downloadFile", Log.DEBUG)
                            .progress(new ProgressCallback()
                                      {
                                          int percentOld = 5;
                                          long startTime = 0;
                                          long previousDownloaded = 0;

                                          @Override
                                          public void onProgress(long downloaded, long total) {
                                              long intervalTime = (System.currentTimeMillis() - startTime) / 1000;

                                              if (intervalTime > 2 )
                                              {
                                                  int percent = FunctionsUtils.r3(total, downloaded);

                                                  System.out.println(percent + " - " + downloaded + " / " + total);

                                                  updateProgress( context, dashboardModel, downloaded, total, percent);

                                                  percentOld = percent;

                                                  long parcialDownloaded = downloaded - previousDownloaded;
                                                  if (startTime > 0 && intervalTime > 0)
                                                  {
                                                      long speed = parcialDownloaded / intervalTime;
                                                      dashboardModel.setDownloadSpeed(FunctionsUtils.parseSpeed2Human(speed, true));
                                                  }
                                                  startTime = System.currentTimeMillis();

                                                  previousDownloaded = downloaded;
                                              }
                                          }
                                      });

        if ( file.length()  > 0 )
        {
            // Uses addHeader where downloadFile2 uses setHeader; either way, the request asks for
            // bytes from the current file length onward.
            b.addHeader( "Accept-Ranges", "bytes" );
            b.addHeader( "Range", "bytes=" + file.length() + "-" );
        }
        Future<File> fileFuture = b.write( file );
        fileFuture.setCallback(new FutureCallback<File>()
                      {
                          @Override
                          public void onCompleted( Exception e, File file )
                          {
                              // On error the completion step is skipped, and get() below receives
                              // the error.
                              if ( e != null )
                              {
                                  e.printStackTrace();
                                  return;
                              }
                              setDashboardModelDownloadCompleted(context, dashboardModel, file.getAbsolutePath(), file.length(), file.length(), file.length());
                          }
                      });
        fileFuture.get();

        return true;
    }

    /**
     * Writes one progress snapshot into the model, marks it active and persists it with
     * DashboardDAO; the progress callbacks of both download methods call it.
     */
    private void updateProgress( Context context, DashboardModel dashboardModel, long downloaded, long total, int percent)
    {
        dashboardModel.setDownloadProgress(percent);
        dashboardModel.setDownloadSizeParcial(FunctionsUtils.parseSpeed2Human(downloaded, false));
        dashboardModel.setDownloadSizeCompleted(FunctionsUtils.parseSpeed2Human(total, false));
        dashboardModel.setDownloadActive(true);
        dashboardModel.setDownloadProgress(percent);
        DashboardDAO.getInstance(context).update(dashboardModel);
    }

    /**
     * Finishes a download. A file over 102400 bytes counts as complete: the partial path for the
     * stream URL is renamed to the final media path, which is stored as the model's local media.
     * Anything smaller is marked 'Download Error' with no local media. The model is persisted in
     * both cases.
     */
    private void setDashboardModelDownloadCompleted(Context context, DashboardModel dashboardModel, final String file, long sizeParcial, long sizeTotal, long sizeFile)
    {
        // Example: exactly 102400 bytes takes the error branch; 102401 bytes completes.
        if (sizeParcial > 102400)
        {
            File origem         = new File(FoldersUtils.getPathMediaParcial(dashboardModel.getMediaStream()));
            File destino        = new File(FoldersUtils.getPathMedia(dashboardModel.getMediaStream()));
            origem.renameTo(destino);

            dashboardModel.setDownloadActive(false);
            dashboardModel.setDownloadProgress(100);
            dashboardModel.setDownloadSizeCompleted(FunctionsUtils.parseSpeed2Human(sizeTotal, false));
            dashboardModel.setDownloadSizeParcial(FunctionsUtils.parseSpeed2Human(sizeParcial, false));
            dashboardModel.setDownloadSpeed( "Completed" );
            dashboardModel.setError("Completed");
            dashboardModel.setMediaLocal( FoldersUtils.getPathMedia(dashboardModel.getMediaStream()) );
        }
        else
        {
            dashboardModel.setDownloadSpeed("Download Error");
            dashboardModel.setError("Download Error");
            dashboardModel.setMediaLocal(null);
        }
        DashboardDAO.getInstance(context).update(dashboardModel);
        Log.d( "Download", " Total   : bytes = " + sizeTotal );
        Log.d( "Download", " Parcial : bytes = " + sizeParcial );
        Log.d( "Download", " Resume  : bytes = " + sizeFile );
    }

    /**
     * Thread that carries its own kill flag, which subclasses read through getKill() in run().
     * kill() only sets the flag and does not interrupt a sleep or transfer in progress.
     */
    public abstract class ThreadDownload extends Thread
    {
        private BooleanMutable kill;

        public ThreadDownload()
        {
            super();
            kill        = new BooleanMutable();
        }

        public BooleanMutable getKill() {
            return kill;
        }
        public void kill()
        {
            kill.setKill( true );
        }
    }

    /**
     * Mutable holder for the kill flag, shared between the code that sets it and the loop that
     * reads it; getKill returns the boxed value, isKill the primitive.
     */
    private class BooleanMutable
    {
        private Boolean kill;

        public BooleanMutable()
        {
            kill    = false;
        }
        public Boolean getKill()
        {
            return this.kill;
        }
        public boolean isKill()
        {
            return this.kill;
        }
        public void setKill ( Boolean isKill )
        {
            this.kill = isKill;
        }
    }

    /**
     * Shows the label in the model's error field, then sleeps the given number of seconds; an
     * interrupt only prints the trace and returns early.
     */
    private void sleepTry(String label, DashboardModel dashboardModel, int time)
    {
        try
        {
            dashboardModel.setError( label );

            Thread.sleep(1000 * time);
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
}
