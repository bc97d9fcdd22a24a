/*
 * Builds each server request as a GET on the shared base address, reads the text reply with
 * answer, and turns it into callback states for the user-center screens. Signed requests end with
 * vs, an MD5 over a fixed prefix and the listed values joined by "_", so the order of the values
 * given to vs must match the order the server checks. Log in chains two requests, account and then
 * a stored-value read. The scanned-code payment chains three: order, paid check and value write,
 * each started only from the previous reply. Every listener runs on the main thread because
 * CzAndHttpGet delivers there.
 */
package usercenter;

import alipay.AliManager;
import alipay.PayTools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import cn.lanbedor.xskjmi.R;

import com.Xskj;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import network.CzAndHttpGet;
import network.CzAsyncHttpListener;
import network.CzHttpNetworkUtils;

/**
 * The user center's calls to the server: activity panel, purchase config, log in / register and
 * the orders (Alipay through AliManager, or a scanned code on the xtc channel).
 * Answers are "key: value" lines; every callback runs on the main thread.
 */
public class UserCenterNet {

    public interface CzNetResultCallback {
        /** state -1 = success (msg the answer), otherwise msg tells the user why it failed. */
        void callFinish(int state, String msg);
    }

    /**
     * readPayConfigFinish is called only when the ini holds a numeric payid of 0 or more and a
     * key; callFinish(-1) follows in every case.
     */
    public interface CzReadConfigCallback {
        void callFinish(int state);

        void readPayConfigFinish(int payid, String pname, String pdesc, String pend, String pnow,
                                 String newBoughtAppKey, String userIdR);
    }

    public interface CzPayUICallback {
        /** -1 done (close the dialog), 2 log out, 3 refresh the state. */
        void callFinish(int mode);
    }

    /** func=4: answers "type|image" (type 1 image, 5 app list) with state -1. */
    public static void getAppHDResult(Activity activity, int app, final CzNetResultCallback cb) {
        // app is appended as a plain number, and this request carries no signature.
        String url = CzAndHttpGet.CzApiURL + "func=4&app=" + app;
        new CzAndHttpGet(activity, new CzAsyncHttpListener() {
            @Override
            public void onComplete(String httpres) {
                // Any rst other than "0", a missing hd or a failed request gives state 1 with a
                // null message.
                String hd = answer(httpres, "hd");
                if ("0".equals(answer(httpres, "rst")) && hd != null)
                    cb.callFinish(-1, hd);
                else
                    cb.callFinish(1, null);
            }
        }, url).execute();
    }

    /** Reads DOWNLOAD_SERVER_ROOT + name + ".ini" (key=value lines). Always ends with callFinish(-1). */
    public static void readConfigIni(final Activity activity, ViewGroup parent, String name,
                                     final CzReadConfigCallback cb) {
        new CzAndHttpGet(activity, new CzAsyncHttpListener() {
            @Override
            public void onComplete(String httpres) {
                // Only lines with "=" after at least one character count; keys and values are
                // trimmed, and a later duplicate key overwrites an earlier one, e.g. "payid = 6"
                // stores payid as "6".
                Map<String, String> ini = new HashMap<String, String>();
                if (httpres != null) {
                    for (String line : httpres.split("\n")) {
                        int eq = line.indexOf('=');
                        if (eq > 0)
                            ini.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                    }
                }
                int payid = -1;
                // A missing payid makes parseInt throw NumberFormatException for null, which is
                // caught here and leaves payid at -1.
                try {
                    payid = Integer.parseInt(ini.get("payid"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // A null reply gives an empty map, so a failed request also ends in this toast.
                if (payid < 0 || ini.get("key") == null) {
                    PayTools.showAToast(activity, "读取订购信息失败，请稍后再试", false);
                } else {
                    cb.readPayConfigFinish(payid, ini.get("pname"), ini.get("pdesc"), ini.get("pend"),
                            ini.get("pnow"), ini.get("key"),
                            UserCenterTool.getStringValueByKey(activity, "uc_userid"));
                }
                // Called on success and failure alike, so the caller can always end its waiting
                // state here.
                cb.callFinish(-1);
            }
        }, Xskj.DOWNLOAD_SERVER_ROOT + name + ".ini").execute();
    }

    /**
     * func=2. Success stores uc_se and uc_userid, then asks the server (func=5) for the value stored
     * for the account under buyKey: 1 records the purchase in the app. Then answers -1 with the user id.
     */
    public static void login(final Activity activity, String un, String pw, final String buyKey,
                             final CzNetResultCallback cb) {
        // account stores the session before this callback runs, so the read below can take uc_se
        // from storage.
        account(activity, "2", un, pw, new CzNetResultCallback() {
            @Override
            public void callFinish(final int state, final String msg) {
                // Log in failures pass through unchanged and skip the stored-value read.
                if (state != -1) {
                    cb.callFinish(state, msg);
                    return;
                }
                // The read is signed over session, ts and buyKey in that order.
                String url = valueUrl("5", UserCenterTool.getStringValueByKey(activity, "uc_se"), buyKey);
                new CzAndHttpGet(activity, new CzAsyncHttpListener() {
                    @Override
                    public void onComplete(String httpres) {
                        // Any reply other than vv 1, including a failed request, still reports a
                        // successful log in; only the purchase is not restored.
                        if ("1".equals(answer(httpres, "vv"))) {
                            PayTools.writeAllBuyRecord(activity);
                            // read by the user center when it resumes after the log in
                            PayTools.setRestartActivity(activity);
                        }
                        // state is -1 here and msg is the user id from account.
                        cb.callFinish(state, msg);
                    }
                }, url).execute();
            }
        });
    }

    /** func=1. Success logs the new user in as login does. */
    public static void register(Activity activity, String un, String pw, CzNetResultCallback cb) {
        // Because register shares account, a successful registration also stores uc_se and
        // uc_userid, but the stored-value read that restores a purchase runs only in login.
        account(activity, "1", un, pw, cb);
    }

    static void account(final Activity activity, String func, String un, String pw,
                        final CzNetResultCallback cb) {
        // The password leaves the device only as its MD5 hex.
        String ts = CzHttpNetworkUtils.ts();
        String pwMd5 = CzHttpNetworkUtils.md5(pw);
        // The signature covers the name as typed, the password hash and ts, in that order, while
        // the query carries the URL-encoded name.
        String url = CzAndHttpGet.CzApiURL + "func=" + func + "&un=" + encode(un) + "&pw=" + pwMd5
                + "&ts=" + ts + "&vs=" + vs(un, pwMd5, ts);
        new CzAndHttpGet(activity, new CzAsyncHttpListener() {
            @Override
            public void onComplete(String httpres) {
                // Parsed before the null check, which is safe because answer returns null for a
                // null reply.
                String rst = answer(httpres, "rst");
                String se = answer(httpres, "se");
                String uid = answer(httpres, "uid");
                // Only a null reply, meaning the request itself failed, gets the network message;
                // any text reply is judged by rst below.
                if (httpres == null) {
                    cb.callFinish(1, "网络连接失败，请稍后再试");
                } else if ("0".equals(rst) && se != null && uid != null) {
                    UserCenterTool.setStringValueByKey(activity, "uc_se", se);
                    UserCenterTool.setStringValueByKey(activity, "uc_userid", uid);
                    cb.callFinish(-1, uid);
                } else if ("1".equals(rst)) {
                    cb.callFinish(1, "用户名或密码错误");
                } else if ("2".equals(rst)) {
                    cb.callFinish(2, "该用户名已被注册");
                } else if ("3".equals(rst)) {
                    cb.callFinish(3, "用户名和密码不能为空");
                } else {
                    cb.callFinish(4, "与服务器通信时发生错误，请稍后再试");
                }
            }
        }, url).execute();
    }

    /** The order goes through AliManager, price payid yuan; a paid order refreshes with mode 3. */
    public static void goAlipay(Activity activity, ViewGroup parent, String session, int payid,
                                String newBoughtAppKey, String pname, String pdesc, final CzPayUICallback cb) {
        // The pay dialog is told to close before the order starts.
        cb.callFinish(-1);
        AliManager aliManager = new AliManager(activity, session, newBoughtAppKey, pname, pdesc, parent, "all");
        aliManager.mPaidCallback = new Runnable() {
            @Override
            public void run() {
                cb.callFinish(3);
            }
        };
        // payid is the price in whole yuan, e.g. 6 becomes "6.00".
        aliManager.executeOrder(payid + ".00");
    }

    /**
     * xtc channel: func=15 makes an order whose pay address is shown as a code to scan; the
     * "已完成支付" button asks the server (func=14) whether it is paid.
     */
    public static void goAlipayQR(final Activity activity, final ViewGroup parent, String userIdCz,
                                  final String session, int payid, final String newBoughtAppKey,
                                  final String pname, String pdesc, final CzPayUICallback cb) {
        // The same fee string is sent and signed, so both must match exactly.
        final String fee = payid + ".00";
        String ts = CzHttpNetworkUtils.ts();
        // The signature covers session, ts, key and fee in that order; uid is sent but not signed.
        String url = CzAndHttpGet.CzApiURL + "func=15&se=" + session + "&uid=" + userIdCz
                + "&key=" + newBoughtAppKey + "&fee=" + fee + "&ts=" + ts
                + "&vs=" + vs(session, ts, newBoughtAppKey, fee);
        UserCenterTool.showCommonProgress(activity, null, "正在生成订单", false, false);
        new CzAndHttpGet(activity, new CzAsyncHttpListener() {
            @Override
            public void onComplete(String httpres) {
                UserCenterTool.closeCommonProgress();
                // od is kept for the later paid check, and qr is the text drawn into the code
                // image.
                final String od = answer(httpres, "od");
                String qr = answer(httpres, "qr");
                if (!"0".equals(answer(httpres, "rst")) || od == null || qr == null) {
                    PayTools.showAToast(activity, "与服务器通信时发生错误，请稍后再试", false);
                    return;
                }
                // A one-element array lets the click listener reach the dialog view, which only
                // exists after the listener has been created.
                final View[] qrDialog = new View[1];
                qrDialog[0] = UserCenterTool.createDialog(activity, parent, "扫 码 支 付",
                        pname + "\n请用支付宝扫码支付 " + fee + " 元，完成后点击“已完成支付”。",
                        "已完成支付", "返 回", createQRBitmap(qr, 400), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A click on btn_1 runs the paid check and keeps the dialog open;
                                // any other click removes the dialog from its parent.
                                if (v.getId() == R.id.btn_1)
                                    checkQROrder(activity, session, od, newBoughtAppKey, qrDialog[0], cb);
                                else
                                    ((ViewGroup) qrDialog[0].getParent()).removeView(qrDialog[0]);
                            }
                        });
            }
        }, url).execute();
    }

    static void checkQROrder(final Activity activity, final String session, String od,
                             final String newBoughtAppKey, final View qrDialog, final CzPayUICallback cb) {
        String ts = CzHttpNetworkUtils.ts();
        String url = CzAndHttpGet.CzApiURL + "func=14&se=" + session + "&od=" + od + "&ts=" + ts
                + "&vs=" + vs(session, ts, od);
        new CzAndHttpGet(activity, new CzAsyncHttpListener() {
            @Override
            public void onComplete(String httpres) {
                // done 1 goes on to store the purchase, 0 means not paid yet, and anything else,
                // including a failed request, shows the server error; in the last two cases the
                // dialog stays open.
                if ("1".equals(answer(httpres, "done")))
                    setPurchaseValue(activity, session, newBoughtAppKey, qrDialog, cb);
                else if ("0".equals(answer(httpres, "done")))
                    PayTools.showAToast(activity, "尚未完成支付，请扫码支付后再试", false);
                else
                    PayTools.showAToast(activity, "与服务器通信时发生错误，请稍后再试", false);
            }
        }, url).execute();
    }

    /** func=6 stores key=1 for the user; then the purchase is recorded in the app. */
    static void setPurchaseValue(final Activity activity, String session, String newBoughtAppKey,
                                 final View qrDialog, final CzPayUICallback cb) {
        // vv=1 is appended after the signed part, so the signature covers session, ts and key
        // only.
        String url = valueUrl("6", session, newBoughtAppKey) + "&vv=1";
        new CzAndHttpGet(activity, new CzAsyncHttpListener() {
            @Override
            public void onComplete(String httpres) {
                // On failure the dialog stays open, so the user can press the paid button again.
                if (!"0".equals(answer(httpres, "rst"))) {
                    PayTools.showAToast(activity, "与服务器通信时发生错误，请稍后再试", false);
                    return;
                }
                PayTools.writeAllBuyRecord(activity);
                // The parent check avoids a null cast when the dialog has already been removed.
                if (qrDialog.getParent() != null)
                    ((ViewGroup) qrDialog.getParent()).removeView(qrDialog);
                PayTools.showAToast(activity, "恭喜您购买成功", false);
                // Refresh with 3 first, then -1 closes the pay dialog.
                cb.callFinish(3);
                cb.callFinish(-1);
            }
        }, url).execute();
    }

    /**
     * Draws a square black-on-white code of size pixels a side from text, or returns null when the
     * text can't be encoded.
     */
    static Bitmap createQRBitmap(String text, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            // One pixel per matrix cell, filled row by row, e.g. size 400 gives 160,000 pixels
            // with cell (x, y) at index y*400+x.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++)
                for (int x = 0; x < size; x++)
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A request on the value stored for the session's user under key: func 5 reads it, 6 stores it. */
    static String valueUrl(String func, String session, String key) {
        String ts = CzHttpNetworkUtils.ts();
        // The key travels as vn and is signed after session and ts.
        return CzAndHttpGet.CzApiURL + "func=" + func + "&se=" + session + "&ts=" + ts + "&vn=" + key
                + "&vs=" + vs(session, ts, key);
    }

    /** The value of a "key: value" line of an answer, or null. */
    static String answer(String httpres, String key) {
        if (httpres == null)
            return null;
        for (String line : httpres.split("\n")) {
            // Matches only at the start of a line with a colon and exactly one space, and the
            // first matching line wins, e.g. "rst: 0" gives "0" while "rst:0" gives null; the trim
            // also drops a trailing carriage return.
            if (line.startsWith(key + ": "))
                return line.substring(key.length() + 2).trim();
        }
        return null;
    }

    /** The request signature, as AliManager makes it: md5 of the salt and the values joined by "_". */
    static String vs(String... values) {
        // The first value follows the prefix directly, and "_" goes only between values, e.g.
        // vs("a", "b") hashes the prefix followed by "a_b".
        StringBuilder str = new StringBuilder("YOUR_SIGN_SALT");
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                str.append("_");
            str.append(values[i]);
        }
        return CzHttpNetworkUtils.md5(str.toString());
    }

    static String encode(String value) {
        try {
            // UTF-8 is always supported, so the raw fallback below is not expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
