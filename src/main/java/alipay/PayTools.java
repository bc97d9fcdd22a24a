/*
 * Static helpers shared by the payment code: a single-toast display, purchase flags kept in
 * GlobalData, small integers stored in SharedPreferences, and two parsers for line-based and
 * semicolon-separated text. The toast helper keeps its state in static fields, and each integer
 * key is stored in a preferences file of the same name.
 */
package alipay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.GlobalData;
import com.Xskj;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class PayTools {
    /**
     * Read by the posted Runnable when it runs, not when showAToast is called, so a second call
     * before that point changes what is shown.
     */
    public static boolean toast_short;
    public static String toast_msg;
    public static Context toast_act;
    public static Toast toast_obj;
    
    public static double DEV_SCALE_W;
    public static double DEV_SCALE_H;
    
    public static String DOWNLOAD_SERVER_ROOT = Xskj.DOWNLOAD_SERVER_ROOT;
    
    /**
     * context must be an Activity. Cancelling the previous toast_obj leaves only the latest
     * message on screen.
     */
    public static void showAToast(Context context, final String msg,
            final boolean shortTime) {
        toast_short = shortTime;
        toast_msg = msg;
        toast_act = context;
        ((Activity)toast_act).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast_obj != null) {
                    toast_obj.cancel();
                }
                if (toast_short) {
                    toast_obj = Toast.makeText(toast_act, toast_msg,
                            Toast.LENGTH_SHORT);
                } else {
                    toast_obj = Toast.makeText(toast_act, toast_msg,
                            Toast.LENGTH_LONG);
                }
                toast_obj.show();
            }
        });
    }
    
    /**
     * Loads the boughtstate preference into GlobalData.gBought, using 0 when it is absent, and
     * returns that value.
     */
    public static int readAllBuyRecord(Context context) {
        GlobalData.gBought = getIntValueByKey(context, "boughtstate", 0);
        return GlobalData.gBought;
    }
    
    /**
     * Writing and clearing the flag go through GlobalData.saveData, not through setIntValueByKey.
     */
    public static void writeAllBuyRecord(Context context) {
        GlobalData.gBought = 1;
        GlobalData.saveData(context);
    }
    
    public static void clearAllBuyRecord(Context context) {
        // 抹掉所有付款标志
        GlobalData.gBought = 0;
        GlobalData.saveData(context);
    }
    
    public static void setRestartActivity(Context context) {
        setIntValueByKey(context, "restart_act", 1);
    }
    
    public static void clearRestartActivity(Context context) {
        setIntValueByKey(context, "restart_act", 0);
    }
    
    public static int getRestartActivity(Context context) {
        return getIntValueByKey(context, "restart_act", 0);
    }
    
    /**
     * key names both the preferences file and the entry inside it, so each key lives in its own
     * file. commit writes synchronously.
     */
    public static void setIntValueByKey(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    public static int getIntValueByKey(Context context, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }
    
    // 按行读取文本，跳过注释行和空行
    public static String[] readLongText(String rawtext, boolean rm_key) {
          String strline = "";
          int linecount = 0;
          
          InputStream IS = new java.io.ByteArrayInputStream(rawtext.getBytes());
          BufferedReader BR = new BufferedReader(new InputStreamReader(IS));
          StringBuffer SB = new StringBuffer();
          String[] texts = null;
          
          try {
              while((strline = BR.readLine()) != null){
                  // Any line containing # is dropped, not only lines that start with it.
                  if (strline.contains("#")) {
                      continue;
                  }
                  if (strline.equals("\n")) continue;
                  if (strline.equals("\r")) continue;
                  if (strline.equals(""))   continue;
                  //此处利用检查是否有"="来区分是文本编号还是直接的文本
                  if (rm_key && strline.contains("=")) {
                      // With rm_key set, everything up to and including the first = is removed, so
                      // "t1=Hello=x" becomes "Hello=x".
                      int eqPos = strline.indexOf("=");
                      strline = strline.substring(eqPos + 1);
                  }
                  SB.append(strline + "\n");
                  linecount++;
              }
              texts = new String[linecount];
              // The array sized by linecount is replaced by the split result. If no line survived,
              // splitting the empty buffer yields one empty string, not an empty array.
              texts = SB.toString().split("\n");
              
          } catch (IOException e) {
              e.printStackTrace();
          } finally {
              try {
                  BR.close();
                  IS.close();
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
          
          // texts is null only if reading throws.
          return texts;
    }
    
    /**
     * Parses "a=1; b={2}" into a=1 and b=2 by splitting segments on ; and trimming key and value,
     * with braces removed from the value. Each segment needs an =, or strarray[1] throws. Text
     * after a second = is dropped, and a repeated key keeps its last value.
     */
    public static Map<String, String> str2map(String mapstr) {
        Map<String, String> map = new HashMap<String, String>();
          
          String mapstr_array[] = mapstr.split(";");
          for(String str : mapstr_array){
                  String strarray[] = str.split("=");
                  map.put(strarray[0].trim(), strarray[1].trim().replace("{", "").replace("}", ""));
          }
          
          return map;
      }
}
