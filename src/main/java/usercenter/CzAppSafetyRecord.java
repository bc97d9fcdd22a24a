/*
 * Reports an app start to the server as a GET whose answer is ignored, and only when the stored
 * privacy flag is 1. The request carries the device's Android ID, the package name and a seconds
 * timestamp, signed by an MD5 over a fixed prefix and those three values.
 */
package usercenter;

import android.content.Context;
import android.provider.Settings.Secure;

import network.CzAndHttpGet;
import network.CzHttpNetworkUtils;

/**
 * 打开应用的记录：同意隐私政策后才向服务器发送(func=3)。
 */
public class CzAppSafetyRecord {

    public void sendOpenAppLog(Context ctx) {
        int agree = ctx.getSharedPreferences("privacy_agree", Context.MODE_PRIVATE).getInt("privacy_agree", 0);
        if (agree != 1) {
            return;
        }
        String dev = Secure.getString(ctx.getContentResolver(), Secure.ANDROID_ID);
        String app = ctx.getPackageName();
        String ts = CzHttpNetworkUtils.ts();
        String vs = CzHttpNetworkUtils.md5("YOUR_SIGN_SALT" + dev + "_" + app + "_" + ts);
        String reqUrl = CzAndHttpGet.CzApiURL + "func=3&dev=" + dev + "&app=" + app + "&ts=" + ts + "&vs=" + vs;
        new CzAndHttpGet(ctx, null, reqUrl).execute();
    }
}
