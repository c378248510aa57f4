/*
 * Downloads the media at a DashboardModel's stream URL with HttpURLConnection, resuming a partial
 * file when the server answers the range request with 206. The MonitorConnection thread from
 * getThreadDownload repeats download until it succeeds or the kill flag is set. download waits for
 * wifi, internet and free space through MonitorConnection; downloadFile then streams the body into
 * the partial file and updates the model's progress, sizes and speed. connectURL opens the
 * connection and reports whether a redirect was followed. download is static and synchronized, so
 * only one thread runs it at a time.
 */
package api.handler.download;

import android.content.Context;
import android.util.Log;

import api.handler.MonitorConnection;
import api.utils.FoldersUtils;
import api.utils.FunctionsUtils;

import app.dao.DashboardDAO;
import app.model.DashboardModel;
import app.view.DashboardController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadHandlerNativeClean
{

	/**
	 * Returns a thread that is not yet started. An exception inside downloadFile sets the kill
	 * flag, so such a failure stops this loop instead of being retried.
	 */
	public MonitorConnection.ThreadDownload getThreadDownload( final DashboardModel dashboardModel, final Context context )
    {
        return new MonitorConnection.ThreadDownload()
        {
            @Override
            public void run()
            {
                boolean success = false;
                try 
                {
                	boolean end = false;
                    // The loop ends when an attempt succeeds or leaves the kill flag set.
                    // Otherwise the thread waits 5 s and tries again, which covers returns such as
                    // an unknown size that fail without killing.
                    while ( !end )
                    {
                        Log.d("DownloadHandler", "init: " + dashboardModel.getTitle());
                        long ini = System.currentTimeMillis();
                        // This label stays while the thread waits for the class lock in download.
                        dashboardModel.setError("wait...");
                        success = download(dashboardModel, context, getKill());
                        long fin = System.currentTimeMillis();

                        Log.d("DownloadHandler", "result: " + dashboardModel.getTitle() + " = kill: " + getKill().isKill() + ", status: " + success + ", time: " + (fin - ini) / 1000);

                        if (success) {
                            end = true;
                        }

                        if (getKill().isKill()) {
                            end = true;
                        } else {
                            try {
                                Thread.sleep(1000 * 5);
                            } catch (Exception e) {
                            }
                        }
                    }

                    // Only success clears the active flag; a killed run keeps the model's last
                    // state.
                    if ( success )
                    {
                        dashboardModel.setDownloadActive(false);
                        DashboardDAO.getInstance(context).update(dashboardModel);
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
	}
	
	
	
	/**
	 * Locks on the class, so download attempts from all threads run one at a time. Each step sets
	 * a label before it waits, so the model shows which check is holding the download. Any check
	 * that fails returns false.
	 */
	public static synchronized boolean download ( final DashboardModel dashboardModel, Context context, MonitorConnection.BooleanMutable isKill ) throws Exception
	{
		boolean result = false;
        // Checked after the lock is taken, so a thread killed while waiting returns at once.
        if ( isKill.isKill() )
		{
			return result;
		}

		MonitorConnection monitorConnection    = new MonitorConnection();

		dashboardModel.setError("load wifi");
		if ( !monitorConnection.waitWifi( context, dashboardModel ) )
		{
			return result;
		}

		dashboardModel.setError("load internet");
		if ( !monitorConnection.waitInternet( context, dashboardModel ) )
		{
			return result;
		}

        dashboardModel.setError("load space");
		if ( !monitorConnection.waitFreeSpace( context, dashboardModel ) )
		{
			return result;
		}

		dashboardModel.setError("");
        result = downloadFile( monitorConnection, dashboardModel, context, isKill );

		return result;
	}


	/**
	 * Download and save file from URL.
	 */
	public static boolean downloadFile ( MonitorConnection monitorConnection, DashboardModel dashboardModel, Context context, MonitorConnection.BooleanMutable isKill ) throws Exception
	{
        // A null or set flag returns before any file or network work.
        if ( isKill == null || isKill.isKill() )
        {
            return false;
        }

		InputStream input = null;
		try	{
            /***************************************************************************************************************
             * CONFIGURA A CONEXAO
             */
            long resume = 0;
            DashboardController.getInstance().setCurrentDownloaded( dashboardModel.getId() );

            final File file = new File(FoldersUtils.getPathMediaParcial(dashboardModel.getMediaStream()));
            if ( file.exists() )
            {
                // The partial file's length is the resume offset, which connectURL turns into the
                // Range start.
                resume = (int) file.length();
            }

			dashboardModel.setError("connect");
			// The stored stream URL is percent-decoded before use.
			URL url = new URL(URLDecoder.decode( dashboardModel.getMediaStream(), "UTF-8"));

			AtomicBoolean isRedirect = new AtomicBoolean();

            // When connectURL fails it returns null; the next call then throws, and the catch
            // below pauses the download.
            HttpURLConnection urlConnection = connectURL( url, resume, isRedirect );
			// -1 when the server sends no length; for a 206 it counts only the remaining bytes.
			long sizeTotal = urlConnection.getContentLength();
			input = urlConnection.getInputStream();
			
			/***************************************************************************************************************
			 * TESTA A CONEXAO
			 */
			dashboardModel.setError("stream");

            // Tratando redirect para após redirect iniciar download desde inicio
            boolean bIsRedirect = isRedirect.get();
            // After a redirect the partial file is deleted and the download starts over from zero.
            // connectURL sends no Range header to the redirect target, so appending would corrupt
            // the file; so would a 200, which sends the whole file instead of the asked range.
            if ( (bIsRedirect || urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) && file.exists())
            {
                file.delete();
                resume = 0;
            }

            // An unknown length falls back to the size stored in the model. If that is also -1,
            // the attempt fails without setting kill, so the thread retries after 5 s.
            if ( sizeTotal == -1 )
            {
                sizeTotal = dashboardModel.getMediaSize();
            }

			if ( sizeTotal == -1 )
			{
				dashboardModel.setError("reconnection site");
                if ( input != null )
                {
                    input.close();
                }
				return false;
			}

            // Example: 5000 bytes kept and a 206 of 9000 bytes give a total of 14000. After a
            // redirect or a restart, resume is 0 and the total is the plain content length.
            sizeTotal += resume;
			/***************************************************************************************************************
			 * DOWNLOAD INICIA
			 */
            Log.d( "Download", "" + dashboardModel.getTitle() );
			Log.d( "Download", " Size   : bytes = " + sizeTotal );
			Log.d( "Download", " Resume : bytes = " + file.length() );

            int buffer = 4096;
            byte[] data = new byte[buffer];

			int bytesIntervalo  = 0;
			// Starts at the kept bytes, so progress counts the whole file.
			long bytesParcial   = resume;

			long time2          = 0;
			long time1          = 0;
            int numBytesRead    = 0;

			/***************************************************************************************************************
			 * CRIA ARQUIVO
			 */
			int perDownload = 0;
            int perDownloadOld = 0;
			FileOutputStream output = null;

            time1 = System.currentTimeMillis();
            // Appends to a non-empty file, otherwise creates it; after the delete above, the file
            // is empty and written from the start.
            if ( file.length() != 0 )
            {
                output = new FileOutputStream(file, true);
            }
            else
            {
                output = new FileOutputStream(file);
            }

            dashboardModel.setError("");

            while ((numBytesRead = input.read(data)) > 0)
            {
                // Counts read calls, not bytes; the speed below assumes each read filled the
                // 4096-byte buffer.
                bytesIntervalo++;
                output.write(data, 0, numBytesRead);
                bytesParcial += numBytesRead;

                /***************************************************************************************************************
				 * CALCULA NOVA PORCENTAGEM DE DOWNLOAD
				 */
				perDownload = FunctionsUtils.r3( sizeTotal, bytesParcial );

				/***************************************************************************************************************
				 * CALCULA VELOCIDADE DOWNLOAD
				 */
				dashboardModel.setDownloadProgress( perDownload );
				dashboardModel.setDownloadSizeParcial( FunctionsUtils.parseSpeed2Human( bytesParcial, false ) );
				dashboardModel.setDownloadSizeCompleted( FunctionsUtils.parseSpeed2Human( sizeTotal, false ) );

				time2 = System.currentTimeMillis();
				long intervalo = (time2 - time1) ;

				if ( intervalo >= 1000 )
                {
                    double intervaloSeg = (intervalo / 1000.0);
                    // Example: 250 reads in 1250 ms give 250 * 4096 / 1.25 = 819200 bytes per
                    // second.
                    double speed = (bytesIntervalo * 4096) / intervaloSeg;
                    dashboardModel.setDownloadSpeed(FunctionsUtils.parseSpeed2Human( (long)speed, true ));

                    /***************************************************************************************************************
                     * DEFINE TEMPO INICIAL PARA CALCULO DE VELOCIDADE
                     */
                    time1 = System.currentTimeMillis();
                    // Reset once per interval of at least 1 s, which also spaces out the
                    // free-space check below.
                    bytesIntervalo = 0;

                    // Running out of space sets the kill flag. The check at the end of this same
                    // pass acts on it, ending the thread and keeping the partial file.
                    if (!FoldersUtils.isFreeSpace())
                    {
                        dashboardModel.setError("Warn: sdcard no space");
                        isKill.setKill(true);
                    }
                }

				/***************************************************************************************************************
				 * ATUALIZA INTERFACE
				 */
				if ( perDownloadOld != perDownload )
				{
					// The DAO is written only when the percentage changes, not on every 4 KB read.
					dashboardModel.setDownloadActive(true);
					dashboardModel.setDownloadProgress(perDownload);
					DashboardDAO.getInstance(context).update(dashboardModel);
				    perDownloadOld = perDownload;
				}

                // Kill closes the output and returns false, leaving the partial file for a later
                // resume.
                if ( isKill != null && isKill.isKill() )
                {
                    try
                    {
                        output.close();
                    } catch ( Exception e )
                    {
                        e.printStackTrace();
                    }
                    return false;
                }
			}

            // End of stream: the download is completed, unless it ended before the announced
            // length; then the partial file stays for the next attempt to resume.
            output.close();
            // The length check applies only when the server sent a Content-Length; with the
            // model's fallback size, the end of stream counts as complete.
            if ( urlConnection.getContentLength() != -1 && bytesParcial < sizeTotal )
            {
                dashboardModel.setError("reconnection site");
                return false;
            }
            // MonitorConnection handles completion, given the counted bytes, the expected total
            // and the file length.
            monitorConnection.setDashboardModelDownloadCompleted(context, dashboardModel, file.getAbsolutePath(), bytesParcial, sizeTotal, file.length());
            return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any exception during the transfer sets the kill flag, so the thread stops instead of
			// retrying, and the model shows the pause label.
			dashboardModel.setError("Pause - Error Connection");
			isKill.setKill(true);
            return false;
		}
        finally
        {
            // Input is closed on every path, including the returns from inside the read loop.
            if ( input != null )
            {
                input.close();
            }
        }
	}

	/**
	 * Opens a connection to the URL, following one redirect.
	 * isRedirect is set when the server answered with a redirect.
	 */
	private static HttpURLConnection connectURL ( URL url, long resume, AtomicBoolean isRedirect ) throws IOException
	{
		HttpURLConnection urlConnection = null;
        boolean bIsRedirect = false;
		try
		{
			urlConnection = (HttpURLConnection) url.openConnection();
			// This first request carries no Range header; it is used only to learn whether the URL
			// redirects.
			int responseCode = urlConnection.getResponseCode();
			// Only 301, 302 and 303 count as redirects; any other code, whether 200 or an error,
			// takes the direct path.
			bIsRedirect = responseCode == HttpURLConnection.HTTP_OK ? false : (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER);
			Log.d( "Download", " connectURL : isRedirect = " + bIsRedirect );
			if (bIsRedirect)
			{
				// get redirect url from "location" header field
				InputStream inputStream = urlConnection.getInputStream();
                inputStream.close();

				String newUrl = urlConnection.getHeaderField("Location");
				// Only one redirect is followed. The new connection gets no Range header and no
				// connect timeout, so it downloads from the start.
				urlConnection = (HttpURLConnection) new URL( newUrl ).openConnection();
			}
			else
			{
				// getResponseCode sent the first request, so the download takes a new one
				urlConnection.disconnect();
				urlConnection = (HttpURLConnection) url.openConnection();
				// Range is sent only when part of the file exists, so a fresh download gets the
				// full body.
				if (resume > 0)
				{
                    urlConnection.setRequestProperty( "Accept-Ranges", "bytes" );
                    // The request starts at the end of the file; with 5000 bytes it asks for
                    // bytes=5000-. The reader then appends from the current end of the file.
                    urlConnection.setRequestProperty( "Range", "bytes="+resume+"-" );
                }
				
				Log.d( "DownloadManagerHandler", "Range: " + resume );
				urlConnection.setUseCaches(false);
				urlConnection.setConnectTimeout(1000 * 10);
				urlConnection.setDoInput(true);
			}
			
			// A stalled read fails after 10 s instead of holding the download lock for good.
			urlConnection.setReadTimeout(1000 * 10);
			urlConnection.connect();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, including a missing Location header, returns null; the finally block
			// still records whether a redirect was seen.
			return null;
		}
        finally
        {
            // Runs on both the normal and the null return, so the caller's flag is always set.
            isRedirect.set( bIsRedirect );
        }

		return urlConnection;
	}

}
