/*
 * Performs a blocking OkHttp GET and wraps the status code and body, or the IOException, in an
 * HttpRsp.
 */
package app.discovery;

import android.os.StrictMode;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpManager {

    public static HttpRsp httpGet(String url) {
        HttpRsp rsp;
        // permitAll lifts StrictMode checks for the calling thread, so a call from the UI thread
        // does not throw NetworkOnMainThreadException.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();

        try {
            Response response = client.newCall(request).execute();
            // The server's status is recorded; -999 marks an IOException.
            rsp = new HttpRsp(response.code());
            rsp.setContent(response.body().string());
        } catch (IOException e) {
            e.printStackTrace();
            rsp = new HttpRsp(-999);
            rsp.setException(e);
        }

        return rsp;
    }

}
