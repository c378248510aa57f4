/*
 * Downloads one podcast media file to a partial file on storage and resumes from the bytes already
 * saved. It records progress and status on a DashboardModel, which is saved through DashboardDAO.
 * A ThreadDownload calls download in a loop, pausing five seconds after each failed attempt, until
 * an attempt succeeds or its kill flag is set. Each attempt waits for wifi, network and free
 * space, learns the remote size through up to three requests, then streams the body while updating
 * percentage and speed. All attempts share the static connection and stream fields, and the
 * class-level lock in download lets only one attempt use them at a time.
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

public class DownloadHandlerNative {

	/**
	 * Connection of the current step; the size probes and the body download each replace it, so it
	 * is only touched under the class lock in download, and disconnectConnection closes whatever
	 * it last held.
	 */
	private static HttpURLConnection urlConnection;
	/**
	 * Body stream of the current attempt, read until it ends by the copy loop.
	 */
	private static InputStream inputStream;

	/**
	 * Builds the thread but does not start it; the caller starts it and can stop it with kill,
	 * which this loop checks between attempts and the copy loop checks after each chunk.
	 */
	static public ThreadDownload getThreadDownload(final DashboardModel dashboardModel, final Context context) {
		return new ThreadDownload() {
			@Override
			public void run() {
				try {

					boolean download;
					do {
						// The thread's own kill flag is passed in, so a kill stops the copy loop
						// mid-file as well as this retry loop.
						download = download(dashboardModel, context, getKill());
						if (!download) {
							try {
								// An interrupt during the pause is swallowed, so only the kill
								// flag or a success can end the loop.
								Thread.sleep(5000);
							} catch (Exception e) {}
						}

						// Checked after the pause, so a kill issued during it still ends the loop;
						// a success breaks without pausing.
						if (getKill().isKill() || download) {
							break;
						}
					} while (true);

					// On success the active flag is cleared and saved once more, after
					// setDashboardModelDownloadCompleted has already stored the final status.
					if (download) {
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
	 * Returns true when the file is complete, including when the partial file already holds nearly
	 * all of it. Returns false on a failed check, a kill, a short stream or an exception, and the
	 * model's error field then names the step that stopped it.
	 */
	public static boolean download(DashboardModel dashboardModel, Context context, BooleanMutable kill) throws Exception {

		synchronized (DownloadHandlerNative.class) {
			try {
				dashboardModel.setError("load wifi");
				// One counter covers both the wifi and internet checks, so three failed polls in
				// total, ten seconds each, end the attempt.
				int counterPing = 0;

				//verifica wifi
				while (!ConnectionUtils.isWifiConnection(context)) {
					counterPing++;
					Log.d("Download Podcast", "check wifi [" + counterPing + " de 3]");
					sleepTry("Wait Wifi..", dashboardModel, 10);
					if (counterPing == 3) {
						dashboardModel.setError("Wait Wifi");
						return false;
					}
				}
				dashboardModel.setError("load internet");

				//verifica internet (tentativas somadas às do wifi)
				while (!ConnectionUtils.isNetworkConnection(context)) {
					counterPing++;
					Log.d("Download Podcast", "check internet [" + counterPing + " de 3]");
					sleepTry("Error: conection internet", dashboardModel, 10);
					if (counterPing == 3) {
						dashboardModel.setError("reconnection");
						return false;
					}
				}
				dashboardModel.setError("");
				// Reset so the storage check gets its own three polls.
				counterPing = 0;
				dashboardModel.setError("load sdcard");

				//verifica sdcard
				while (!FoldersUtils.isFreeSpace()) {
					counterPing++;
					Log.d("Download Podcast", "Error: sdcard no space [" + counterPing + " de 3]");
					sleepTry("Error: sdcard no space", dashboardModel, 10);
					if (counterPing == 3) {
						dashboardModel.setError("check free space");
						return false;
					}
				}

				//verifica host
				counterPing = 0;
				dashboardModel.setError("load url");
				int downloadFileSize = -1;
				Boolean isRedirect = null;
				downloadFileSize = getRemoteSize(dashboardModel.getMediaStream());

				// Size lookup falls back in order: direct request, then the Location target
				// without following redirects, then with following. isRedirect stays null when
				// the direct request worked, which makes connectURL open the URL as given.
				if ((downloadFileSize == 0 || downloadFileSize == -1)) {
					disconnectConnection();
					downloadFileSize = getRemoteSizeRedirectFalse(dashboardModel.getMediaStream());
					if (downloadFileSize > 0) {
						isRedirect = false;
					} else if (downloadFileSize == 0) {
						downloadFileSize = getRemoteSizeRedirectTrue(dashboardModel.getMediaStream());
						if (downloadFileSize > 0) {
							isRedirect = true;
						}
					}
				}

				// The size stored on the model is the last fallback; a size counts as known only
				// when it is neither 0 nor -1.
				if (downloadFileSize == -1 || downloadFileSize == 0) {
					downloadFileSize = dashboardModel.getMediaSize();
				}

				// The size is not read again inside this loop, so an unknown size means two
				// ten-second sleeps, then false.
				while (downloadFileSize == -1 || downloadFileSize == 0) {
					counterPing++;
					Log.d("Download Podcast", "Error: conectando no site [" + counterPing + " de 2]");
					sleepTry("Error: connection site", dashboardModel, 10);
					if (counterPing == 2) {
						dashboardModel.setError("reconnection site");
						return false;
					}
				}
				dashboardModel.setError("");

				// The partial file keeps its own path until completion, so a later attempt finds
				// it and resumes.
				File fileDownload = new File(FoldersUtils.getPathMediaParcial(dashboardModel.getMediaStream()));
				int resumeSize = 0;

				if (fileDownload.exists()) {
					// A partial file within 5 KB (5,120 bytes) of the expected size counts as
					// done: with 1,000,000 expected, 994,880 bytes or more skip the network and go
					// straight to completion.
					if (fileDownload.length() < downloadFileSize - (1024 * 5)) {
						resumeSize = (int) fileDownload.length();
						Log.d("DownloadManagerHandler", "Resume download : bytes = " + resumeSize);
					} else {
						// Here the expected size fills the parcial slot, so the 10 KB threshold in
						// the completion step is applied to the expected size.
						setDashboardModelDownloadCompleted(context, dashboardModel, fileDownload.getAbsolutePath(), downloadFileSize, fileDownload.length(), -1L);
						return true;
					}
				} else {
					Log.d("DownloadManagerHandler", "New download : bytes = " + resumeSize);
				}

				// The stored stream URL is percent-decoded before use, the same way the size
				// probes decode it.
				URL url = new URL(URLDecoder.decode(dashboardModel.getMediaStream(), "UTF-8"));

				//download
				disconnectConnection();
				// isRedirect picks how connectURL reaches the media: null opens the URL directly,
				// and a value goes through the Location header of the first response.
				inputStream = connectURL(url, resumeSize, isRedirect);
				// A 200 instead of 206 sends the whole file, so it is written again from byte 0.
				if (resumeSize > 0 && urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					fileDownload.delete();
					resumeSize = 0;
				}

				// For a ranged 206 reply this is the remaining byte count, so resumeSize is added
				// below to get the full size.
				int lenghtOfFile = urlConnection.getContentLength();

				if (lenghtOfFile == -1) {
					lenghtOfFile = dashboardModel.getMediaSize();
				}

				if (lenghtOfFile == -1) {
					dashboardModel.setError("reconnection site");
					return false;
				} else {
					// Example: 50,000 bytes on disk and a 206 reply of 950,000 bytes give a total
					// of 1,000,000.
					lenghtOfFile += resumeSize;
				}

				long downloadSize = lenghtOfFile;
				long parcialDownloadSize = resumeSize;
				int sizeLast = 0;

				Log.d("Download", "" + dashboardModel.getTitle());
				Log.d("Download", " Size   : bytes = " + downloadSize);
				Log.d("Download", " Resume : bytes = " + fileDownload.length());
				FileOutputStream output;
				byte data[] = new byte[4096];
				long startTime = System.currentTimeMillis();

				int bufferingCountSeconds = 0;
				// Once the 200 case above has deleted the file, its length is 0 and it is opened
				// fresh; otherwise bytes are appended after the resume point, which is why the
				// Range starts at the file length.
				if (fileDownload.length() == 0) {
					output = new FileOutputStream(fileDownload);
				} else {
					output = new FileOutputStream(fileDownload, true);
				}

				int count = 0;
				// A read returning 0 or -1 ends the copy; each chunk is at most 4,096 bytes.
				while ((count = inputStream.read(data)) > 0) {
					output.write(data, 0, count);

					bufferingCountSeconds++;
					parcialDownloadSize += count;
					int percentage = FunctionsUtils.r3(downloadSize, parcialDownloadSize);
					dashboardModel.setDownloadProgress(percentage);

					dashboardModel.setDownloadSizeParcial(parseLong2StringSpeed(parcialDownloadSize, false));
					dashboardModel.setDownloadSizeCompleted(parseLong2StringSpeed(downloadSize, false));

					long endTime = System.currentTimeMillis();
					long timeInterval = (endTime - startTime);
					if (timeInterval > 1000) {
						// Speed counts every read as a full 4,096-byte buffer: 500 reads over
						// 2,000 ms report 500 * 4096 / 2 = 1,024,000 bytes per second, shown as
						// 1000 KBps.
						double bytesDownloaded = (bufferingCountSeconds * data.length);
						long bytesPerSec = (long) (bytesDownloaded / (timeInterval / 1000.0d));
						dashboardModel.setDownloadSpeed(parseLong2StringSpeed(bytesPerSec, true));
						startTime = System.currentTimeMillis();
						bufferingCountSeconds = 0;

						// Free space is checked again once per speed interval; setting the flag
						// makes the check below stop this attempt and, being the thread's own
						// flag, ends the retry loop too.
						if (!FoldersUtils.isFreeSpace()) {
							dashboardModel.setError("Warn: sdcard no space");
							kill.setKill(true);
						}
					}

					// The model is saved only when the percentage changes, not on every chunk.
					if (sizeLast != percentage) {
						dashboardModel.setDownloadActive(true);
						dashboardModel.setDownloadProgress(percentage);
						DashboardDAO.getInstance(context).update(dashboardModel);
						sizeLast = percentage;
					}

					// The partial file is closed and kept, so a later run resumes from its length.
					if (kill == null || kill.isKill()) {
						try {
							output.close();
							urlConnection.disconnect();
						} catch (Exception e) {
							e.printStackTrace();
						}

						return false;
					}
				}
				output.close();
				// A stream that ends before the announced length is incomplete: the partial file
				// stays for the next attempt to resume.
				if (urlConnection.getContentLength() != -1 && parcialDownloadSize < downloadSize) {
					dashboardModel.setError("reconnection site");
					return false;
				}

				// Passed as written bytes, total and file length, so the 10 KB check in the
				// completion step looks at the bytes written in this attempt plus the resumed
				// ones.
				setDashboardModelDownloadCompleted(context, dashboardModel, fileDownload.getAbsolutePath(), parcialDownloadSize, downloadSize, fileDownload.length());

			} catch (Exception e) {
				e.printStackTrace();
				dashboardModel.setError("..");
				return false;
			}

			// Reached only on success; the returns inside the try skip it.
			disconnectConnection();
			return true;
		}
	}

	/**
	 * Above 10 KB (10,240 bytes) it renames the partial file to the media path and marks the model
	 * completed at 100 percent; otherwise it marks a download error and clears the local media
	 * path, saving the model either way.
	 */
	private static void setDashboardModelDownloadCompleted(Context context, DashboardModel dashboardModel, String path, long parcialDownloadSize, long downloadSize, long resume) {

		if (parcialDownloadSize > (1024 * 10)) {
			new File(FoldersUtils.getPathMediaParcial(dashboardModel.getMediaStream()))
					.renameTo(new File(FoldersUtils.getPathMedia(dashboardModel.getMediaStream())));

			dashboardModel.setDownloadActive(false);
			dashboardModel.setDownloadProgress(100);
			dashboardModel.setDownloadSizeCompleted(parseLong2StringSpeed(downloadSize, false));
			dashboardModel.setDownloadSizeParcial(parseLong2StringSpeed(parcialDownloadSize, false));
			dashboardModel.setDownloadSpeed("Completed");
			dashboardModel.setError("Completed");
			dashboardModel.setMediaLocal(FoldersUtils.getPathMedia(dashboardModel.getMediaStream()));
		} else {
			dashboardModel.setDownloadSpeed("Download Error");
			dashboardModel.setError("Download Error");
			dashboardModel.setMediaLocal(null);
		}
		DashboardDAO.getInstance(context).update(dashboardModel);

		Log.d("Download", " Total   : bytes = " + downloadSize);
		Log.d("Download", " Parcial : bytes = " + parcialDownloadSize);
		Log.d("Download", " Resume  : bytes = " + resume);
	}

	/**
	 * Returns the body stream, sending a Range header when resume is positive; setup exceptions
	 * are printed, and the stream is then taken from whatever connection the field holds.
	 */
	private static InputStream connectURL(URL url, int resume, Boolean isRedirect) throws IOException {
		try {
			Log.d("Download", " connectURL : isRedirect = " + isRedirect);
			// When isRedirect is set, the first hop's Location header is opened as the real
			// media URL. A missing header makes new URL fail, and that exception is only logged.
			if (isRedirect == null) {
				urlConnection = (HttpURLConnection) url.openConnection();
			} else {
				HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				if (isRedirect != null) {
					httpConnection.setInstanceFollowRedirects(isRedirect);
				}
				URL urlConnect = new URL(httpConnection.getHeaderField("Location"));
				urlConnection = (HttpURLConnection) urlConnect.openConnection();
			}

			urlConnection.setRequestMethod("GET");
			// identity asks for an uncompressed body, so the content length and Range offsets
			// count the same bytes that are stored on disk.
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			if (resume > 0) {
				urlConnection.setRequestProperty("Accept-Ranges", "bytes");
				// The range starts at the local length, as the file is appended to. For example,
				// resume 50,000 sends "bytes=50000-".
				urlConnection.setRequestProperty("Range", "bytes=" + resume + "-");
			}
			Log.d("DownloadManagerHandler", "Range: " + resume);

			urlConnection.setConnectTimeout(10000);
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			urlConnection.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return urlConnection.getInputStream();
	}

	/**
	 * Closes the shared connection if one is set; the field keeps its value, so a repeated call
	 * just disconnects it again.
	 */
	private static void disconnectConnection() {
		if (urlConnection != null) {
			try {
				urlConnection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the Content-Length of a direct GET, or -1 when it is unknown or on any exception;
	 * the connection is closed right after the headers, before the body is read.
	 */
	private static int getRemoteSize(String url) {
		int sizeRemote = -1;
		try {
			URL urlDecoder = new URL(URLDecoder.decode(url, "UTF-8"));
			disconnectConnection();
			urlConnection = (HttpURLConnection) urlDecoder.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			// This static setter changes redirect following for every HttpURLConnection created
			// later in the process, not just this one.
			HttpURLConnection.setFollowRedirects(true);
			urlConnection.setConnectTimeout(10000);
			urlConnection.setDoInput(true);
			// No request body: output enabled would turn the GET into a POST.
			urlConnection.setDoOutput(false);
			urlConnection.setUseCaches(false);
			urlConnection.connect();
			sizeRemote = urlConnection.getContentLength();
			urlConnection.disconnect();
		} catch (Exception e) {
			Log.d("Error getRemoteSize", "Url: " + url);
			e.printStackTrace();
		}
		return sizeRemote;
	}

	/**
	 * Reads the first response's Location header without following it and returns the
	 * Content-Length of that target; a missing header makes new URL throw, which gives -1.
	 */
	private static int getRemoteSizeRedirectFalse(String url) {
		int sizeRemote = -1;
		try {
			URL urlRedirect = new URL(URLDecoder.decode(url, "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) urlRedirect.openConnection();
			conn.setInstanceFollowRedirects(false);
			URLConnection conn2 = new URL(conn.getHeaderField("Location")).openConnection();
			sizeRemote = conn2.getContentLength();
			System.out.println("[#]" + sizeRemote);
			Log.d("DownloadHandlerNative", "[#] getRemoteSizeRedirect: " + sizeRemote);
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sizeRemote;
	}

	/**
	 * Same steps as getRemoteSizeRedirectFalse, but with redirect following turned on for the
	 * first connection; any exception gives -1.
	 */
	private static int getRemoteSizeRedirectTrue(String url) {
		int sizeRemote = -1;
		try {
			URL urlRedirect = new URL(URLDecoder.decode(url, "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) urlRedirect.openConnection();
			conn.setInstanceFollowRedirects(true);
			URLConnection conn2 = new URL(conn.getHeaderField("Location")).openConnection();
			sizeRemote = conn2.getContentLength();
			System.out.println("[#]" + sizeRemote);
			Log.d("DownloadHandlerNative", "[#] getRemoteSizeRedirect: " + sizeRemote);
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sizeRemote;
	}

	/**
	 * Shows the error text on the model, then blocks the calling thread for time seconds; an
	 * interrupt only cuts the sleep short.
	 */
	private static void sleepTry(String error, DashboardModel dashboardModel, int time) {
		try {
			dashboardModel.setError(error);
			Thread.sleep(time * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waits 5 seconds plus time seconds, then runs one more download attempt and ignores its
	 * result.
	 */
	private static void restartDownload(DashboardModel dashboardModel, Context context, int time, BooleanMutable kill) throws Exception {
		try {
			//aguardando 5 segundos...
			Thread.sleep(5000);
			dashboardModel.setError("resume...");
			Thread.sleep(time * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}

		dashboardModel.setError("");
		download(dashboardModel, context, kill);
	}

	/**
	 * Uses integer division by 1024 for each unit, so 1,536 gives 1 KB and 5,000,000 with persec
	 * gives 4 MBps; null, zero or negative gives " -- ", and 1024 GB or more gives "::".
	 */
	public static String parseLong2StringSpeed(Long bytes, boolean persec) {
		String persecStr = "ps";
		return bytes != null && bytes > 0 ? (bytes < 1024 ? bytes + " B" + (!persec ? "" : persecStr) : (bytes / 1024 < 1024 ? bytes / 1024 + " KB" + (!persec ? "" : persecStr) : (bytes / (1048576) < 1024 ? bytes / (1048576) + " MB" + (!persec ? "" : persecStr) : (bytes / (1073741824) < 1024 ? bytes / (1073741824) + " GB" + (!persec ? "" : persecStr) : "::")))) : " -- ";
	}

	/**
	 * Holder for the kill flag, passed by reference so the thread's retry loop and download's copy
	 * loop read the same flag.
	 */
	private static class BooleanMutable {

		private Boolean kill = false;

		public Boolean getKill() {
			return kill;
		}

		/**
		 * Unboxes the field, so a null passed to setKill would make this throw.
		 */
		public boolean isKill() {
			return kill;
		}

		public void setKill(Boolean kill) {
			this.kill = kill;
		}
	}

	/**
	 * Subclasses supply run; each instance owns one flag, which kill sets.
	 */
	public abstract static class ThreadDownload extends Thread {

		private BooleanMutable kill = new BooleanMutable();

		public BooleanMutable getKill() {
			return kill;
		}

		public void kill() {
			kill.setKill(true);
		}
	}
}
