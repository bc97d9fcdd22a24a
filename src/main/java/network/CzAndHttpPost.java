/*
 * Sends one form as a POST with OkHttp and hands the text result to the listener on the main
 * thread. OkHttp runs the call and its callbacks on its own threads, so both outcomes go through
 * deliver, which posts to the main looper. A failed connection and a non-2xx status both give
 * null. Every post builds a new client with 10 second connect and read timeouts.
 */
package network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * POST 请求：把表单发到 CzAndHttpGet.CzApiURL，结果在主线程交给 listener，失败时为 null。
 */
public class CzAndHttpPost {

    private CzAsyncHttpListener mListener;

    public CzAndHttpPost(Context ctx, CzAsyncHttpListener listener) {
        mListener = listener;
    }

    public void postOk3(FormBody body) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(CzAndHttpGet.CzApiURL).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                deliver(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = null;
                // isSuccessful means a 2xx status; any other status delivers null without reading
                // the body.
                if (response.isSuccessful()) {
                    res = response.body().string();
                }
                // Closes the response so its connection is released even when the body was not
                // read.
                response.close();
                deliver(res);
            }
        });
    }

    private void deliver(final String res) {
        // A handler on the main looper makes the listener run on the UI thread, as
        // CzAsyncHttpListener requires.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onComplete(res);
                }
            }
        });
    }
}
