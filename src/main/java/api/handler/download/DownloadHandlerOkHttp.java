/*
 * Downloads one media item's stream into a partial file on disk and keeps retrying until a pass
 * succeeds or the shared kill flag is set. The thread from getThreadDownload calls download, which
 * blocks on permission, internet, free space and, when the wifi-only setting is on, wifi, and then
 * hands off to downloadFile. downloadFile opens an OkHttp request: podcasts resume from the
 * partial file with a Range header, and other items start again from zero. downloadStream then
 * writes the stream chunk by chunk, updating progress and speed on the model. The model's error
 * field is reused as the status text shown for each step.
 */
package api.handler.download;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import api.handler.MonitorConnection;
import api.utils.ConnectionUtils;
import api.utils.FoldersUtils;
import api.utils.FunctionsUtils;

import app.dao.DashboardDAO;
import app.dao.PropertiesDAO;
import app.model.DashboardModel;
import app.view.DashboardController;

import com.coolerfall.download.URLDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("StatementWithEmptyBody")
public class DownloadHandlerOkHttp {

	/**
	 * Each call wraps the given model in a new thread object, and the kill flag reached through
	 * getKill() is the only way to stop it from outside.
	 */
	public MonitorConnection.ThreadDownload getThreadDownload(DashboardModel model, Context mContext){
		return new MonitorConnection.ThreadDownload(){

			@Override
			public void run() {

				// Holds the result of the last attempt, and only a true result leads to the final
				// database update after the loop.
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

						// Unless kill is set, the thread waits 5 seconds before the loop condition
						// is checked again, even after a successful attempt; a killed thread
						// leaves at once.
						if(getKill().isKill()){
							looping = false;
						}else {
							try {
								Thread.sleep(5 * 1000);
							} catch (Exception e) {
								// An interrupted sleep skips the rest of the wait and retries
								// straight away.
								continue;
							}
						}
					}

				} catch (Exception e) {
					// An exception thrown by download ends the thread without marking the model
					// inactive.
					Log.d("DownloadHandler","Exception Stream : "+model.getMediaStream());
					e.printStackTrace();
					return;
				}

				if(status){
					try {
						model.setDownloadActive(false);
						DashboardDAO.getInstance(mContext).update(model);
					} catch (Exception e) {
						Log.d("DownloadHandler","Exception Stream : "+model.getMediaStream());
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

		// download is static synchronized, so only one transfer runs at a time across all handler
		// threads; kill must not be null here, because isKill is called on it directly.
		if(kill.isKill()){
			return false;
		}

		MonitorConnection mc = new MonitorConnection();

		// Each wait shows its own status text first, and a false result from any wait makes the
		// thread retry after its pause.
		model.setError("check permission");
		if(!mc.checkPermission(mContext, model)){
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

		if(ConnectionUtils.isDownloadOnlyWifi(mContext)){
			model.setError("load wifi");
			if(!mc.waitWifi(mContext, model)){
				return false;
			}
		}

		// Clears the last wait message before the transfer begins.
		model.setError("");
		return downloadFile(mc,model, mContext,kill);
	}

	public static boolean downloadFile(MonitorConnection mc,DashboardModel model, Context mContext, MonitorConnection.BooleanMutable kill) throws Exception {

		InputStream stream = null;
		OkHttpClient client = new OkHttpClient();
		long size = 0;
		// Holds the bytes already on disk that the request skips; downloadStream adds it to the
		// body size to get the total.
		long lengthRecovery = 0;
		Response response = null;
		Request.Builder builder = null;

		if(kill != null && !kill.isKill()) {
			try {
				// Registers this item as the current download before any network work starts.
				DashboardController.getInstance().setCurrentDownloaded(model.getId());

				File file = new File(FoldersUtils.getPathMediaParcial(model.getMediaStream()));

				if (model.isPodcast()) {

					if (file.exists()) {
						lengthRecovery = file.length();

						// A leftover of 1038336 bytes or less is thrown away, so a 500000-byte
						// partial file leads to a request for bytes=0-.
						if (lengthRecovery > 1038336) {
							// OK
						} else {
							file.delete();
							lengthRecovery = 0;
						}
					}

					model.setError("connect");
					builder = new Request.Builder()
							.url(model.getMediaStream());
					// Asks for an uncompressed body, so the bytes written line up with the Range
					// offsets and contentLength.
					builder.addHeader("Accept-Encoding", "identity");
					builder.addHeader("Accept-Ranges", "bytes");
					// Asks for the bytes from the current partial length onward, so a 206 body holds
					// only the missing tail and is appended to the file.
					builder.addHeader("Range", "bytes=" + lengthRecovery + "-");
					response = client.newCall(builder.build()).execute();
					// An error status carries no media: nothing is appended and, as for an empty
					// body, the download ends as "Download Error" with the partial file kept.
					if (!response.isSuccessful()) {
						response.close();
						mc.setDashboardModelDownloadCompleted(mContext, model, file.getAbsolutePath(), 0, 0, file.length());
						return true;
					}
					// A 200 instead of 206 sends the whole file, so it is written again from byte 0.
					if (response.code() != HttpURLConnection.HTTP_PARTIAL) {
						file.delete();
						lengthRecovery = 0;
					}
					stream = response.body().byteStream();
					size = response.body().contentLength();

				} else {
					// Non-podcast items never resume: any partial file is deleted and no Range
					// header is sent.
					if (file.exists()) {
						file.delete();
					}

					model.setError("connect");
					builder = new Request.Builder()
							.url(model.getMediaStream());
					builder.addHeader("Accept-Encoding", "identity");
					builder.addHeader("Accept-Ranges", "bytes");
					response = client.newCall(builder.build()).execute();
					stream = response.body().byteStream();

					// The cap is the configured number of megabytes in bytes, so a setting of 50
					// gives 52428800.
					size = PropertiesDAO.getInstance(mContext).selectSizeRadio().getInt() * 1024 * 1024;
					lengthRecovery = 0;
				}

				model.setError("down");


				return downloadStream(mc,model, mContext, stream, size, lengthRecovery, file, kill);

			} catch (Exception e) {
				// Connection and file errors are printed and returned as false, which makes the
				// thread retry after its pause.
				e.printStackTrace();
				return false;
			}
		}else{
			return false;
		}
	}

	/**
	 * Worked total: with 800000 bytes resumed and a 1200000-byte body, total is 2000000, and the
	 * progress starts counting from 800000.
	 */
	public static boolean downloadStream(MonitorConnection mc,DashboardModel model, Context mContext, InputStream is, long size, long lengthRecovery, File file, MonitorConnection.BooleanMutable kill) throws Exception {
		FileOutputStream fos = null;
		try {

			model.setError("stream");

			int chunkSize = 0;
			long startTime = 0;
			long total = size + lengthRecovery;
			int percent = 0;
			int oldPercent = 0;
			byte[] buffer = new byte[4096];
			int bufferLength = 0;

			Log.d("Download", ""+model.getTitle());
			Log.d("Download", " ConnectionSize = " + size);
			Log.d("Download", " Size   : bytes = " + total);
			Log.d("Download", " Resume : bytes = " + file.length());

			startTime = System.currentTimeMillis();
			// A missing or empty file is opened fresh; otherwise new bytes are appended after the
			// resumed ones.
			if (file.length() == 0) {
				fos = new FileOutputStream(file);
			} else {
				fos = new FileOutputStream(file,true);
			}
			model.setError("");
			while ((bufferLength = is.read(buffer)) > 0) {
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
					// Speed treats every chunk as a full 4096-byte buffer, so 300 chunks in 1500
					// ms give 4096*300/1.5 = 819200 bytes per second.
					double bytesPerSec = (4096 * chunkSize) / ((double) timeElapsed/1000);
					String speedText = FunctionsUtils.parseSpeed2Human((long) bytesPerSec, true);
					model.setDownloadSpeed(speedText);
					startTime = System.currentTimeMillis();
					chunkSize = 0;
					// Free space is checked once per speed window, and a kill set here is caught
					// by the stop check further down in this same iteration.
					if(!FoldersUtils.isFreeSpace()){
						model.setError("Warn: sdcard no space");
						kill.setKill(true);
					}
				}

				// The database is written only when the integer percent changes, not on every
				// chunk.
				if (oldPercent != percent) {
					model.setDownloadActive(true);
					model.setDownloadProgress(percent);
					DashboardDAO.getInstance(mContext).update(model);

					oldPercent = percent;
				}

				//parar download
				if(kill == null || kill.isKill()){
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}

				// A radio item stops once the configured size is reached, while other items read
				// until the stream ends.
				if (percent >= 100) {

					if(model.isRadio()){
						break;
					}

				}

			}

			fos.close();

			// Passes the path, the byte count reached, the expected total and the real file size
			// on disk.
			mc.setDashboardModelDownloadCompleted(mContext, model, file.getAbsolutePath(), lengthRecovery, total,file.length());
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			model.setError("Pause - Error Connection");
		}finally {
			// Runs on every exit, including the kill return, so the response stream is always
			// closed.
			if (is != null) {
				is.close();
			}
		}
		return false;
	}

	/**
	 * Starts a URLDownloader at the resumeFrom offset and returns null if creating or starting it
	 * throws.
	 */
	private static URLDownloader connectURLDownloader(URL mediaStream, long resumeFrom){
		URLDownloader ud = null;
		try {
			ud = URLDownloader.create();
			ud.start(Uri.parse(mediaStream.toURI().toString()), resumeFrom);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ud;

	}
}
