/*
 * Runs one HTTP GET as an AsyncTask: doInBackground fetches the body on a worker thread, and
 * onPostExecute hands it to the listener on the main thread. A non-200 status, a timeout and any
 * exception all become a null result, so listeners only ever see text or null. The static base
 * address is shared with the POST class and the user-center requests, which append their own
 * query.
 */
package network;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET 请求：后台取回 url 的文本，在主线程交给 listener（可为 null），失败时为 null。
 */
public class CzAndHttpGet extends AsyncTask<Void, Void, String> {

    // 接口地址，调用者在后面加上 func=..&..
    public static String CzApiURL = "http://api.example/xskjmi/api?";

    private CzAsyncHttpListener mListener;
    private String mUrl;

    public CzAndHttpGet(Context ctx, CzAsyncHttpListener listener, String url) {
        mListener = listener;
        mUrl = url;
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            // Ten seconds for connecting and ten for each read, so a stalled server still ends as
            // null.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            return readText(conn.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return for a bad status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (mListener != null) {
            mListener.onComplete(result);
        }
    }

    /**
     * Reads to the end of the stream and decodes the whole body as UTF-8; it closes the stream,
     * and the connection is left to the caller.
     */
    static String readText(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
