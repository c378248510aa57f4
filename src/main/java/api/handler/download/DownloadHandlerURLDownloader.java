/*
 * Downloads one media item through URLDownloader, resuming every item from its partial file, and
 * retries until a pass succeeds or the shared kill flag is set. The thread from getThreadDownload
 * calls download every 5 seconds. download always waits for wifi first, then for internet and free
 * space, before downloadFile opens the stream at the partial file's length. downloadFile writes
 * the stream itself, updating progress, speed and the database as it goes. Because any exception
 * in downloadFile sets kill, a connection error stops the thread instead of letting it retry.
 */
package api.handler.download;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import api.handler.MonitorConnection;
import api.utils.FoldersUtils;
import api.utils.FunctionsUtils;

import app.dao.DashboardDAO;
import app.model.DashboardModel;
import app.view.DashboardController;

import com.coolerfall.download.URLDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("StatementWithEmptyBody")
public class DownloadHandlerURLDownloader {

	/**
	 * Same retry loop as the OkHttp handler: the kill flag from getKill() ends it, and true marks
	 * the model inactive.
	 */
	public MonitorConnection.ThreadDownload getThreadDownload(DashboardModel model, Context mContext){
		return new MonitorConnection.ThreadDownload(){

			@Override
			public void run() {

				boolean status = false;
				boolean looping = true;

				try {
					while(looping){

						Log.d("DownloadHandler","init: " + model.getTitle());
						long start = System.currentTimeMillis();
						model.setError("wait...");
						status = download(model,mContext,getKill());
						long end = System.currentTimeMillis();
						Log.d("DownloadHandler","result: " + model.getTitle()+ " = kill: "+ getKill().isKill()  +  ", status: " + status + ", time: "+ (end-start)/1000);

						if(status){
							looping = false;
						}

						// Kill can also be set by downloadFile itself after an exception or a
						// low-space warning, which ends the loop without the final update.
						if(getKill().isKill()){
							looping = false;
						}else {
							try {
								Thread.sleep(5 * 1000);
							} catch (Exception e) {
								continue;
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				if(status){
					try {
						model.setDownloadActive(false);
						DashboardDAO.getInstance(mContext).update(model);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		};
	}

	/**
	 * faz o download
	 * @param model
	 * @throws Exception
	 */
	public static synchronized boolean download(DashboardModel model, Context mContext, MonitorConnection.BooleanMutable kill) throws Exception {

		// kill must not be null, because isKill is called on it before anything else.
		if(kill.isKill()){
			return false;
		}

		MonitorConnection mc = new MonitorConnection();

		// Here wifi is always required and is awaited before the internet and space checks.
		model.setError("load wifi");
		if(!mc.waitWifi(mContext, model)){
			return false;
		}

		model.setError("load internet");
		if(!mc.waitInternet(mContext, model)){
			return false;
		}

		model.setError("load space");
		if(!mc.waitFreeSpace(mContext, model)){
			return false;
		}
		model.setError("");
		return downloadFile(mc,model, mContext, kill);
	}

	public static boolean downloadFile(MonitorConnection mc,DashboardModel model, Context mContext, MonitorConnection.BooleanMutable kill) throws Exception {

		InputStream stream = null;
		long size = 0;
		long lengthRecovery = 0;

		if(kill != null && !kill.isKill()) {
			try {
				DashboardController.getInstance().setCurrentDownloaded(model.getId());

				File file = new File(FoldersUtils.getPathMediaParcial(model.getMediaStream()));

				if (file.exists()) {
					// Any existing partial file, whatever its size, sets the offset the transfer
					// resumes from.
					lengthRecovery = (int) file.length();
				}

				model.setError("connect");

				// The stored address is URL-decoded as UTF-8 first, so %20 becomes a space before
				// the URL is built.
				URL url = new URL(URLDecoder.decode(model.getMediaStream(), "UTF-8"));

				AtomicBoolean reseted = new AtomicBoolean();
				// The stream starts at lengthRecovery, so contentLength gives only the remaining
				// bytes.
				URLDownloader ud = connectURLDownloader(url, lengthRecovery);
				size = ud.contentLength();
				stream = ud.byteStream();

				model.setError("stream");

				if (reseted.get()) {
					if (file.exists()) {
						file.delete();
						lengthRecovery = 0;
					}
				}

				// An unknown length falls back to the model's stored media size, and if that is
				// also -1 the attempt returns false and the thread retries after its pause.
				if (size == -1) {
					size = model.getMediaSize();
				}

				if(size == -1){
					model.setError("reconnection site");
					return false;
				}

				// Example: 300000 bytes on disk and 700000 remaining give a total of 1000000, so
				// the progress starts at the resumed share.
				long total = size + lengthRecovery;
				int percent = 0;
				int oldPercent = 0;
				int bufferLength = 0;
				long startTime = 0;
				int chunkSize = 0;
				FileOutputStream fos = null;

				Log.d("Download", ""+model.getTitle());
				Log.d("Download", " ConnectionSize = " + size);
				Log.d("Download", " Size   : bytes = " + total);
				Log.d("Download", " Resume : bytes = " + file.length());

				byte[] buffer = new byte[4096];
				startTime = System.currentTimeMillis();
				// A missing or empty file is opened fresh; otherwise bytes are appended after what
				// was resumed.
				if (file.length() == 0) {
					fos = new FileOutputStream(file);
				} else {
					fos = new FileOutputStream(file,true);
				}

				model.setError("");

				//loop
				while ((bufferLength = stream.read(buffer)) > 0) {
					chunkSize++;
					fos.write(buffer, 0, bufferLength);

					lengthRecovery += bufferLength;
					percent = FunctionsUtils.r3(total, lengthRecovery);
					model.setDownloadProgress(percent);
					model.setDownloadSizeParcial(FunctionsUtils.parseSpeed2Human(lengthRecovery, false));
					model.setDownloadSizeCompleted(FunctionsUtils.parseSpeed2Human(total, false));

					// speed
					long curTime = System.currentTimeMillis();
					long timeElapsed = curTime - startTime;
					if (timeElapsed >= 1000) {
						// Counts each chunk as a full 4096-byte buffer over the elapsed window, so
						// 250 chunks in 1000 ms give 1024000 bytes per second.
						double bytesPerSec = (4096 * chunkSize) / ((double) timeElapsed / 1000);
						String speedText = FunctionsUtils.parseSpeed2Human((long) bytesPerSec, true);
						model.setDownloadSpeed(speedText);
						startTime = System.currentTimeMillis();

						chunkSize = 0;
						if (!FoldersUtils.isFreeSpace()) {
							model.setError("Warn: sdcard no space");
							kill.setKill(true);
						}
					}

					// The model is saved only when the integer percent changes.
					if (oldPercent != percent) {
						model.setDownloadActive(true);
						model.setDownloadProgress(percent);
						DashboardDAO.getInstance(mContext).update(model);

						oldPercent = percent;
					}

					//parar download
					if (kill == null || kill.isKill()) {
						try {
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						return false;
					}

				}

				//close stream
				fos.close();
				// Records the path, the bytes reached, the expected total and the actual file
				// size.
				mc.setDashboardModelDownloadCompleted(mContext, model, file.getAbsolutePath(), lengthRecovery, total, file.length());

				return true;

			} catch (Exception e) {
				// If connectURLDownloader returned null, the first call on it throws and lands
				// here too, so a failed connect also stops the thread.
				e.printStackTrace();
				model.setError("Pause - Error Connection");
				kill.setKill(true);
				return false;
			}finally {
				// Closes the input stream on every exit path, including the early returns.
				if (stream != null) {
					stream.close();
				}
			}
		}else{
			return false;
		}
	}

	/**
	 * Returns null when creating or starting the downloader fails, and the caller does not check
	 * for that.
	 */
	private static URLDownloader connectURLDownloader(URL mediaStream, long resumeFrom){
		URLDownloader ud = null;
		try {
			ud = URLDownloader.create();
			ud.start(Uri.parse(mediaStream.toURI().toString()), resumeFrom);
		}catch (Exception e) {
			e.printStackTrace();
		}

		return ud;

	}
}
