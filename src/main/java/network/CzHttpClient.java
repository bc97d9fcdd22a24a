/*
 * Downloads one URL to a file on a plain background thread, optionally behind a modal spinner, and
 * reports the saved path, or null, on the main thread together with the caller's request id.
 * download writes into the target path plus ".tmp" and renames that file over the target only
 * after the whole body has arrived, so a dropped connection leaves any earlier file as it was. The
 * spinner is created before the thread starts and dismissed on the main thread just before the
 * listener runs.
 */
package network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载：后台把 url 存为 dir/fileName（先写临时文件，完整后再改名，失败时旧文件不变），
 * 结束后在主线程调用 listener（可为 null）。
 */
public class CzHttpClient {

    public interface CzHttpClientListener {
        // path 为保存后的文件路径，失败时为 null
        void onRequestComplete(int requestId, String path);
    }

    public void doRequest(final Context ctx, final int requestId, final CzHttpClientListener listener,
            final String url, final String dir, final String fileName, boolean showProgress) {
        // Only an Activity context gets the spinner, and other contexts quietly go without one;
        // the user cannot cancel it.
        final ProgressDialog progress = showProgress && ctx instanceof Activity
                ? ProgressDialog.show(ctx, null, "正在连接服务器...", true, false) : null;
        new Thread() {
            @Override
            public void run() {
                // Runs on the worker thread; only the resulting path crosses to the main thread.
                final String path = download(url, new File(dir, fileName));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        if (listener != null) {
                            listener.onRequestComplete(requestId, path);
                        }
                    }
                });
            }
        }.start();
    }

    private static String download(String url, File target) {
        // Kept next to the target, e.g. target files/a.ini gives files/a.ini.tmp, so the rename
        // stays inside one folder.
        File tmp = new File(target.getPath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(30 * 1000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The folder is created only after a 200 answer, so a failed request leaves no new
            // folder.
            target.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
            // The target path is returned only when the rename succeeds; otherwise the result is
            // null.
            return tmp.renameTo(target) ? target.getPath() : null;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partial .tmp file; the target file is not touched here.
            tmp.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
