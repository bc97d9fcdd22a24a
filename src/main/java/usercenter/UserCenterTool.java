/*
 * Stores single string values on the device, each in a preferences file named after its own key;
 * overlays a dialog view on a screen's layout; and keeps at most one shared progress dialog. The
 * string helpers stand alone. createDialog keeps no state and leaves removing the view to the
 * caller. The two progress methods share the static mProgress, so showCommonProgress always
 * dismisses the previous dialog before it keeps the new one.
 */
package usercenter;

import alipay.BaseHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanbedor.xskjmi.R;

/**
 * Account values kept on the device (uc_se, uc_userid, mi_userid), the in-screen dialog of the user
 * center and its progress dialog.
 */
public class UserCenterTool {
    /**
     * The single dialog opened through showCommonProgress, or null when none is open; it is shared
     * by every caller, so a second show replaces the first.
     */
    static ProgressDialog mProgress;

    /** The stored value, or null when the key is absent. */
    public static String getStringValueByKey(Context context, String key) {
        // Each key lives in its own preferences file of the same name, so a value is found only by
        // reading it back through this pair of methods with the same key.
        SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }

    /** A null value removes the key. */
    public static void setStringValueByKey(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        if (value == null)
            editor.remove(key);
        else
            editor.putString(key, value);
        // commit writes synchronously, so a read straight after this call already sees the new
        // value or the removal.
        editor.commit();
    }

    /**
     * Adds a dialog over the whole of parent and returns it; the caller removes it. btn_2 is hidden
     * when btn2 is null, img (e.g. a code to scan) is shown when given. Both buttons call listener.
     */
    public static View createDialog(Activity activity, ViewGroup parent, String title, String msg,
                                    String btn1, String btn2, Bitmap img, View.OnClickListener listener) {
        // The view is inflated without attaching it, and is added below with explicit full-size
        // params, so it covers the whole of parent.
        View view = LayoutInflater.from(activity).inflate(R.layout.usercenter_dialog, parent, false);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.dialog_msg)).setText(msg);
        if (img != null) {
            ImageView imgView = view.findViewById(R.id.dialog_img);
            imgView.setImageBitmap(img);
            imgView.setVisibility(View.VISIBLE);
        }
        TextView button1 = view.findViewById(R.id.btn_1);
        button1.setText(btn1);
        button1.setOnClickListener(listener);
        TextView button2 = view.findViewById(R.id.btn_2);
        // A null second label hides the button with GONE, so it takes no space. The same listener
        // sits on both buttons, so it must tell them apart by the view it receives.
        if (btn2 == null) {
            button2.setVisibility(View.GONE);
        } else {
            button2.setText(btn2);
            button2.setOnClickListener(listener);
        }
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Draws the dialog above every other child of parent, so it covers the screen.
        view.bringToFront();
        return view;
    }

    public static void showCommonProgress(Context context, CharSequence title, CharSequence msg,
                                          boolean indeterminate, boolean cancelable) {
        // Closing first means repeated calls never leave an earlier dialog on screen that nothing
        // refers to any more.
        closeCommonProgress();
        mProgress = BaseHelper.showProgress(context, title, msg, indeterminate, cancelable);
    }

    public static void closeCommonProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
            // Cleared so that a second close does nothing.
            mProgress = null;
        }
    }
}
