// Stand-in for com.coolerfall.download.URLDownloader (coolerfall android-http-download-manager), which no
// registry here serves. Only the members the download handlers call: create(), start(Uri, long),
// contentLength() and byteStream(). It really fetches the URL over OkHttp, asking for the bytes from the
// given offset onward with an HTTP Range header.
package com.coolerfall.download;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class URLDownloader {

    private final OkHttpClient client;
    private Response response;
    private long skipped;

    private URLDownloader(OkHttpClient client) {
        this.client = client;
    }

    public static URLDownloader create() {
        return new URLDownloader(new OkHttpClient());
    }

    /**
     * Connects to uri and asks for the bytes from breakpoint onward (no Range header from 0).
     * Returns the HTTP status code; the body is then read through byteStream().
     */
    public int start(Uri uri, long breakpoint) throws IOException {
        Request.Builder builder = new Request.Builder().url(uri.toString());
        builder.addHeader("Accept-Encoding", "identity");
        if (breakpoint > 0) {
            builder.addHeader("Range", "bytes=" + breakpoint + "-");
        }
        response = client.newCall(builder.build()).execute();
        // A server that ignores Range answers 200 with the whole body: skip to the offset here.
        skipped = (breakpoint > 0 && response.code() == 200) ? breakpoint : 0;
        return response.code();
    }

    /** Length of the body being sent (the remaining range when resuming), or -1 when unknown. */
    public long contentLength() {
        if (response == null || response.body() == null) {
            return -1;
        }
        long length = response.body().contentLength();
        return length < 0 ? -1 : Math.max(0, length - skipped);
    }

    public InputStream byteStream() throws IOException {
        InputStream in = response.body().byteStream();
        long left = skipped;
        while (left > 0) {
            long n = in.skip(left);
            if (n <= 0) {
                if (in.read() < 0) {
                    break;
                }
                n = 1;
            }
            left -= n;
        }
        return in;
    }
}
