/*
 * Small helpers used to build and sign user-center requests: a timestamp in whole seconds, an MD5
 * hex digest, and the active network type.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;

public class CzHttpNetworkUtils {

    // 当前时间（秒）
    public static String ts() {
        // Whole seconds since the epoch as text, e.g. 1,700,000,000,123 ms gives "1700000000".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    // 小写十六进制的 md5
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0 to 255, so each byte gives
                // exactly two hex digits, e.g. -1 gives "ff" and 10 gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // The Java platform always provides MD5 and UTF-8, so this is not expected; any
            // failure is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * 无网络时返回 -1，否则返回当前网络的类型（ConnectivityManager.TYPE_*）。
     */
    public static int checkNetworkInfo(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected also counts as none.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }
}
