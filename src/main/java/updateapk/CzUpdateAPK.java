/*
 * Compares the version number held in CzIAP.app_version with this build's version name as floats
 * and asks only when the held number is higher. Choosing yes downloads a small ini file into the
 * app's files folder through CzHttpClient behind a spinner, reads its market line, and opens that
 * address with a view intent. A failed download, or a file without that line, shows a network
 * toast instead. Choosing no just closes the dialog, which cannot be dismissed any other way.
 */
package updateapk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.lanbedor.xskjmi.BuildConfig;

import com.CzIAP;
import com.Xskj;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import network.CzHttpClient;

/**
 * 版本更新提示：服务器的版本(CzIAP.app_version，来自 pack.dat 的 app_vs)比本机新时，
 * 询问是否更新，同意后从 Xskj.MARKET_URL_INI_URL 取得市场地址并打开。
 */
public class CzUpdateAPK {

    private Activity mActivity;

    public CzUpdateAPK(Activity activity) {
        mActivity = activity;
    }

    public void checkUpdateApk() {
        // The version name must parse as a float, e.g. "1.2"; a held value of 1.3 then prompts,
        // and 1.2 or lower returns silently.
        if (CzIAP.app_version <= Float.parseFloat(BuildConfig.VERSION_NAME)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(false);
        builder.setTitle("版本更新");
        builder.setMessage("发现新版本 " + CzIAP.app_version + "，是否更新 ?");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openMarket();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    void openMarket() {
        // The file is always saved as and_market_url.ini in the files folder, and it replaces the
        // earlier copy only after a complete download.
        new CzHttpClient().doRequest(mActivity, CzIAP.ARC_MURL_INI_ID, new CzHttpClient.CzHttpClientListener() {
            @Override
            public void onRequestComplete(int requestId, String path) {
                String addr = path == null ? null : readMarketUrl(path);
                if (addr == null) {
                    Toast.makeText(mActivity, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    return;
                }
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(addr)));
            }
        }, Xskj.MARKET_URL_INI_URL, mActivity.getFilesDir().getPath(), "and_market_url.ini", true);
    }

    // 取 market=<地址> 一行中 "=" 之后的地址
    static String readMarketUrl(String path) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(path)), "UTF-8"));
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("market=")) {
                        // The first matching line wins, and spaces around the address are trimmed,
                        // e.g. "market= abc " gives "abc".
                        return line.substring("market=".length()).trim();
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            // Any read error, including a missing file, ends as null, which the caller shows as a
            // network toast.
            e.printStackTrace();
        }
        return null;
    }
}
