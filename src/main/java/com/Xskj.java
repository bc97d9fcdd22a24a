/*
 * Static helpers for an Android app whose screens are laid out on a 1024×768 design grid.
 * setCommonParams measures the screen, stores per-axis scale factors and save directories in
 * static fields, and loads the shared typeface. Every view builder reads that state: it decodes a
 * raw resource or a saved file, scales the bitmap by the factors, converts design coordinates to
 * pixels and adds the view to the given parent. setCommonParams must therefore run before any
 * builder, because the scale fields stay 0 until it does. The remaining helpers read text files
 * with comment filtering, keep one SharedPreferences file per key, start view animations, delete
 * or measure saved files, and show one toast at a time.
 */
package com;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class Xskj {
    /**
     * Set only in setCommonParams and used by addTextView when useUniform is true, so it is null
     * before that call.
     */
    static Typeface fontKai;

    private static String EXTRANET_SERVER_ROOT = "http://dl.example/xskjmi/";
    private static String INTRANET_SERVER_ROOT = "http://192.168.10.43/xskjmi/";
    /**
     * Copied from the extranet root when the class initializes. SNS_SERVER_ROOT is built from the
     * extranet root in the same way, so reassigning either field later leaves the other unchanged.
     */
    public static String DOWNLOAD_SERVER_ROOT = EXTRANET_SERVER_ROOT;
    /**
     * Starts on shared external storage, but setCommonParams replaces it with the app's internal
     * files directory. After that call, every helper here that names "external" reads and writes
     * the same directory as INTERNAL_SAVE_DIR.
     */
    public static String EXTERNAL_SAVE_DIR = Environment.getExternalStorageDirectory()+"/ExampleVendor/xskjmi/";
    public static String INTERNAL_SAVE_DIR= "";
    public static String MARKET_URL_INI_URL="http://dl.example/and_market_url.ini";
    public static String APKNAME_ARCWIFI = "心算口诀天天练";
    public static String APKFILENAME_ARCWIFI = "xskjmi.apk";
    /**
     * Full display size in pixels, filled only by setCommonParams.
     */
    public static float DEV_WIDTH,DEV_HEIGHT;
    public static float DEV_DENSITY;
    public static float DEV_DENSITY_DPI;
    /**
     * Device pixels per design unit on each axis, relative to 1024×768. Every placement and bitmap
     * scale here multiplies by them, and both are 0 until setCommonParams runs.
     */
    public static float DEV_SCALE_W,DEV_SCALE_H;
    public static boolean isCookie = false;
    public static boolean isChongzhi = true;
    public static boolean isTask = false;
    public static boolean isGg = false;
    public static boolean isJd = false;
    public static boolean isBuy = true;

    public static String APPN = "xskjwf1";
    /**
     * APPT, APPL, APPD and APPSERV take APPN's value once, when the class initializes. Assigning
     * APPN afterwards does not update them.
     */
    public static String APPT = APPN;
	public static String APPL = APPT;
	public static String APPD = APPT;
	public static String APPS = "raw";              //resource dir
	public static String APPSERV = APPT;
	public static String DAYSHARE = "xskj_d_";
	public static String PASTERSHARE = "xskj_p_";
	public static String SNS_SERVER_ROOT = EXTRANET_SERVER_ROOT+"sns/";
	public static String APPCOMNAME = "心算口诀天天练";
	public static String FLURRY_ID = "YOUR_FLURRY_API_KEY";
    public static String WX_ID = "YOUR_WECHAT_APP_ID";
    public static int COURSE_PRICE = 500;

	//for msg sendback key
    public static int TEST_CLOSE = 1;
    public static int TEST_COURSE = 2;
    public static int TEST_PASTER = 3;
    /**
     * Starts at TEST_CLOSE. The three TEST_ codes are the distinct values 1, 2 and 3.
     */
    public static  int  TEST_TYPE = TEST_CLOSE;
    public static String INTENT_USER_CHOICE_COURSE_NO_INT = "intent1";
    public static String INTENT_NEW_GOT_PASTER = "intent2";

    /**
     * Animation codes. doAnim handles 1 to 4, and doAnimr handles ANIM_STAMP_IN and ANIM_FADE_OUT,
     * so code 4 works with both. Any other code makes either method return null without animating.
     */
    public static int ANIM_FADE_IN = 1;
    public static int ANIM_SIDELEFT_IN = 2;
    public static int ANIM_SIDERIGHT_OUT = 3;
    public static int ANIM_FADE_OUT = 4;
    public static int ANIM_STAMP_IN = 5;


    /**
     * Must be called with a live Activity before any other helper that scales or reads saved
     * files, because it fills the size, density and scale fields and both save directories.
     */
    public static void setCommonParams(Activity act){
        Display dsp = act.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Display.getSize is missing on old platforms; the NoSuchMethodError fallback reads the
        // same size through the older getWidth and getHeight calls.
        try {
        	dsp.getSize(size);
        } catch (NoSuchMethodError e) {
        	size.x = dsp.getWidth();
        	size.y = dsp.getHeight();
        }
                
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        DEV_WIDTH = size.x;
        DEV_HEIGHT = size.y;
        DEV_DENSITY = metrics.density;
        DEV_DENSITY_DPI = metrics.densityDpi;

        // The two axes are scaled independently. A 1280×800 screen gives DEV_SCALE_W 1.25 and
        // DEV_SCALE_H about 1.042, so a screen that is not 4:3 stretches content unevenly.
        DEV_SCALE_W = DEV_WIDTH/1024f;
        DEV_SCALE_H = DEV_HEIGHT/768f;
        
        System.out.println("devece scale density "+metrics.scaledDensity);
        System.out.println("device density"+DEV_DENSITY);
        System.out.println("device density dpi"+DEV_DENSITY_DPI);
        System.out.println("device density x"+metrics.xdpi);
        System.out.println("device density y"+metrics.ydpi);
        System.out.println("device density w"+metrics.widthPixels);
        System.out.println("device density h"+metrics.heightPixels);

        System.out.println("device width"+DEV_WIDTH);
        System.out.println("device height"+DEV_HEIGHT);
        System.out.println("device scale width"+DEV_SCALE_W);
        System.out.println("device scale height"+DEV_SCALE_H);

        // Both save directories end in "/", so callers append file names straight onto them.
        INTERNAL_SAVE_DIR= ""+act.getFilesDir().toString()+"/";
        EXTERNAL_SAVE_DIR = INTERNAL_SAVE_DIR;
        
        // The Android ID is read only when the int stored under "privacy_agree" in the preferences
        // file of the same name is nonzero. Otherwise the placeholder string is kept. In this
        // method the value is only printed.
        SharedPreferences settings = act.getSharedPreferences("privacy_agree", Context.MODE_PRIVATE);
     	int ena = settings.getInt("privacy_agree", 0);
     	String devid = "no_auth_device";
     	if(ena != 0){
     	    devid = Secure.getString(act.getContentResolver(), Secure.ANDROID_ID);
     	}
        System.out.println("device id = " + devid);
        
        fontKai = Typeface.createFromAsset(act.getAssets(), "fonts/Kaiti.ttf");
    }
    
    /**
     * Adds a scaled copy of a raw image resource at design coordinates (x, y). When isCenter is
     * true, (x, y) is the image's centre rather than its top-left corner. Returns the new view,
     * which has already been added to the_view.
     */
    public static ImageView addImageView(Context context, int imageResId, ViewGroup the_view,int x,int y,boolean isCenter){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The 16-bit format is a preference the decoder may override. The two purgeable flags only
        // affect decoding on platforms that still honour them.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream imageStream = context.getResources().openRawResource(imageResId);
        Bitmap origibmp = BitmapFactory.decodeStream(imageStream,null,opt);
        try { imageStream.close(); } catch (IOException e) { e.printStackTrace(); }
        // The bitmap's own pixel size is treated as design units. Centering and the scale matrix
        // both start from these numbers.
        final float bw = Math.round(origibmp.getWidth());
        final float bh = Math.round(origibmp.getHeight());

        Matrix smat = new Matrix();
        smat.postScale(DEV_SCALE_W,DEV_SCALE_H);
        // Builds a new, filtered bitmap scaled by the device factors. A 200×100 source at scales
        // 1.25 and 1.042 becomes about 250×104 pixels. Only the scaled copy is kept by the view.
        final Bitmap newbitmap = Bitmap.createBitmap(origibmp,0,0,(int)bw,(int)bh,smat,true);

        if(isCenter){
            // Centering happens in design units, before the conversion to pixels. With a 200-wide
            // image centred at x = 512, x becomes 412, and at DEV_SCALE_W 1.25 the view's left
            // edge lands at 515 pixels.
            x= Math.round(x-0.5f*bw);
            y= Math.round(y-0.5f*bh);
        }


        ImageView newview = new ImageView(context);


        // MATRIX scale type with WRAP_CONTENT draws the prescaled bitmap at its own size, with no
        // further fitting by the view.
        newview.setScaleType(ScaleType.MATRIX);
        newview.setImageBitmap(newbitmap);
        newview.setX(x * DEV_SCALE_W);
        newview.setY(y * DEV_SCALE_H);
        // These are RelativeLayout parameters; position comes only from setX and setY, not from
        // layout rules.
        newview.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        the_view.addView(newview);
        return newview;
    }


    /**
     * Same as the id-based version, but also tags the view so callers can find it later with
     * findViewWithTag.
     */
    public static ImageView addImageView(Context context, String tagstr,  int imageResId, ViewGroup the_view,int x,int y,boolean isCenter){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream imageStream = context.getResources().openRawResource(imageResId);
        Bitmap origibmp = BitmapFactory.decodeStream(imageStream,null,opt);
        try { imageStream.close(); } catch (IOException e) { e.printStackTrace(); }
        final float bw = Math.round(origibmp.getWidth());
        final float bh = Math.round(origibmp.getHeight());

        Matrix smat = new Matrix();
        smat.postScale(DEV_SCALE_W, DEV_SCALE_H);
        final Bitmap newbitmap = Bitmap.createBitmap(origibmp,0,0,(int)bw,(int)bh,smat,true);

        if(isCenter){
            x= Math.round(x-0.5f*bw);
            y= Math.round(y-0.5f*bh);
        }

        ImageView newview = new ImageView(context);

        newview.setScaleType(ScaleType.MATRIX);
        newview.setImageBitmap(newbitmap);
        newview.setTag(tagstr);
        newview.setX(x * DEV_SCALE_W);
        newview.setY(y * DEV_SCALE_H);
        newview.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        the_view.addView(newview);

        return newview;
    }

    /**
     * Looks the raw resource up by name. An unknown name yields id 0, and openRawResource then
     * throws instead of returning null.
     */
    public static ImageView addImageView(Context context, String tagstr,  String resstr, ViewGroup the_view,int x,int y,boolean isCenter){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream imageStream = context.getResources().openRawResource(getRawResourceIdByName(context, resstr));
        Bitmap origibmp = BitmapFactory.decodeStream(imageStream,null,opt);
        try { imageStream.close(); } catch (IOException e) { e.printStackTrace(); }
        final float bw = Math.round(origibmp.getWidth());
        final float bh = Math.round(origibmp.getHeight());

        Matrix smat = new Matrix();
        smat.postScale(DEV_SCALE_W,DEV_SCALE_H);
        final Bitmap newbitmap = Bitmap.createBitmap(origibmp,0,0,(int)bw,(int)bh,smat,true);

        if(isCenter){
            x= Math.round(x-0.5f*bw);
            y= Math.round(y-0.5f*bh);
        }

        ImageView newview = new ImageView(context);

        newview.setScaleType(ScaleType.MATRIX);
        newview.setImageBitmap(newbitmap);
        newview.setTag(tagstr);
        newview.setX(x * DEV_SCALE_W);
        newview.setY(y * DEV_SCALE_H);
        newview.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        the_view.addView(newview);

        return newview;
    }    
    
    /**
     * Decodes a file named relative to EXTERNAL_SAVE_DIR. When the file is missing or cannot be
     * decoded, it returns null and adds nothing to the_view.
     */
    public static ImageView addImageView(Context context, String filename, ViewGroup the_view,int x,int y,boolean isCenter){
        final String filepath = EXTERNAL_SAVE_DIR+filename;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        Bitmap origibmp = BitmapFactory.decodeFile(filepath, opt);
        if(origibmp==null)
        {
            return null;
        }

        final float bw = Math.round(origibmp.getWidth());
        final float bh = Math.round(origibmp.getHeight());

        if(isCenter){
            x= Math.round(x-0.5f*bw);
            y= Math.round(y-0.5f*bh);
        }

        Matrix smat = new Matrix();
        smat.postScale(DEV_SCALE_W,DEV_SCALE_H);
        final Bitmap newbitmap = Bitmap.createBitmap(origibmp,0,0,(int)bw,(int)bh,smat,true);

        ImageView newview = new ImageView(context);

        newview.setScaleType(ScaleType.MATRIX);
        newview.setImageBitmap(newbitmap);
        newview.setX(x * DEV_SCALE_W);
        newview.setY(y * DEV_SCALE_H);
        newview.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        the_view.addView(newview);

        return newview;
    }



    /**
     * Replaces only the image. The view's position and layout parameters stay as they were, and an
     * undecodable resource leaves the old image showing.
     */
    public static void changeImageView(Context context,  int imageResId, ImageView theimageview){

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream imageStream = context.getResources().openRawResource(imageResId);
        Bitmap origibmp = BitmapFactory.decodeStream(imageStream,null,opt);
        try { imageStream.close(); } catch (IOException e) { e.printStackTrace(); }

        if(origibmp==null)
        {
            return;
        }

        final float bw = Math.round(origibmp.getWidth());
        final float bh = Math.round(origibmp.getHeight());

        Matrix smat = new Matrix();
        smat.postScale(DEV_SCALE_W,DEV_SCALE_H);
        final Bitmap newbitmap = Bitmap.createBitmap(origibmp,0,0,(int)bw,(int)bh,smat,true);

        theimageview.setScaleType(ScaleType.MATRIX);
        theimageview.setImageBitmap(newbitmap);
    }


    /**
     * Works like addImageView but multiplies the device scale by an extra factor. The centering
     * offset uses the same factor: a 200-pixel-wide image at scale 0.5 is shifted left by 50
     * design units.
     */
    public static ImageView addImageViewWithScale(Context context, int imageResId, ViewGroup the_view,int x,int y,float scale,boolean isCenter){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream imageStream = context.getResources().openRawResource(imageResId);
        Bitmap origibmp = BitmapFactory.decodeStream(imageStream,null,opt);
        try { imageStream.close(); } catch (IOException e) { e.printStackTrace(); }
        final float bw = Math.round(origibmp.getWidth());
        final float bh = Math.round(origibmp.getHeight());

        Matrix smat = new Matrix();
        smat.postScale(DEV_SCALE_W*scale,DEV_SCALE_H*scale);
        final Bitmap newbitmap = Bitmap.createBitmap(origibmp,0,0,(int)bw,(int)bh,smat,true);

        if(isCenter){
            x= Math.round(x-0.5f*bw*scale);
            y= Math.round(y-0.5f*bh*scale);
        }


        ImageView newview = new ImageView(context);


        newview.setScaleType(ScaleType.MATRIX);
        newview.setImageBitmap(newbitmap);
        newview.setX(x * DEV_SCALE_W);
        newview.setY(y * DEV_SCALE_H);
        newview.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        the_view.addView(newview);
        return newview;
    }

    /**
     * Swaps an ImageView between its normal and pressed bitmaps as a finger goes down and up. It
     * does nothing for other view types.
     */
    static public class OurButtonTouchListener implements View.OnTouchListener {
        Bitmap mresbmp1;
        Bitmap mresbmp2;
        public OurButtonTouchListener(Bitmap normal, Bitmap down) {
            mresbmp1 = normal;
            mresbmp2 = down;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v instanceof ImageView) {
                if (event.getAction()==MotionEvent.ACTION_UP) {
                    ((ImageView)v).setImageBitmap(mresbmp1);
                }
                else if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    ((ImageView)v).setImageBitmap(mresbmp2);
                }
            }
            // Returning false leaves the touch unconsumed, so click and other listeners on the
            // view still receive the event.
            return false;
        }
    }
    
    /**
     * Adds a two-state image button identified by btntouchId, which callers use with findViewById
     * and the id-based helpers below.
     */
    public static ImageView addImageViewButton(Context context, int btntouchId, int normal_imgResId, int selected_imgResId, ViewGroup the_view,int x,int y,boolean isCenter){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream imageStream1 = context.getResources().openRawResource(normal_imgResId);
        InputStream imageStream2 = context.getResources().openRawResource(selected_imgResId);
        Bitmap origibmp1 = BitmapFactory.decodeStream(imageStream1,null,opt);
        Bitmap origibmp2 = BitmapFactory.decodeStream(imageStream2,null,opt);
        try { imageStream1.close(); imageStream2.close(); } catch (IOException e) { e.printStackTrace(); }
        final float bw1 = Math.round(origibmp1.getWidth());
        final float bh1 = Math.round(origibmp1.getHeight());
        final float bw2 = Math.round(origibmp2.getWidth());
        final float bh2 = Math.round(origibmp2.getHeight());
        
        if(isCenter){
            // Centering uses only the normal image's size. A pressed image of a different size is
            // drawn from the same top-left corner.
            x= Math.round(x-0.5f*bw1);
            y= Math.round(y-0.5f*bh1);
        }
        
        Matrix smat = new Matrix();
        smat.postScale(DEV_SCALE_W,DEV_SCALE_H);
        final Bitmap newbitmap1 = Bitmap.createBitmap(origibmp1,0,0,(int)bw1,(int)bh1,smat,true);
        // Both states share one scale matrix, so they keep the same ratio to each other on every
        // device.
        final Bitmap newbitmap2 = Bitmap.createBitmap(origibmp2,0,0,(int)bw2,(int)bh2,smat,true);
        
        ImageView newview = new ImageView(context);
        newview.setId(btntouchId);
        
        newview.setScaleType(ScaleType.MATRIX);
        // The listener holds the scaled bitmaps and draws them into the view on touch.
        newview.setOnTouchListener(new OurButtonTouchListener(newbitmap1, newbitmap2));
        newview.setImageBitmap(newbitmap1);
        newview.setX(x * DEV_SCALE_W);
        newview.setY(y * DEV_SCALE_H);
        newview.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        the_view.addView(newview);
        return newview;
    }
    


    /**
     * Same as the id-based button, but identified by a tag instead of an id.
     */
    public static ImageView addImageViewButton(Context context, String tagstr, int normal_imgResId, int selected_imgResId, ViewGroup the_view,int x,int y,boolean isCenter){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream imageStream1 = context.getResources().openRawResource(normal_imgResId);
        InputStream imageStream2 = context.getResources().openRawResource(selected_imgResId);
        Bitmap origibmp1 = BitmapFactory.decodeStream(imageStream1,null,opt);
        Bitmap origibmp2 = BitmapFactory.decodeStream(imageStream2,null,opt);
        try { imageStream1.close(); imageStream2.close(); } catch (IOException e) { e.printStackTrace(); }
        final float bw1 = Math.round(origibmp1.getWidth());
        final float bh1 = Math.round(origibmp1.getHeight());
        final float bw2 = Math.round(origibmp2.getWidth());
        final float bh2 = Math.round(origibmp2.getHeight());

        if(isCenter){
            x= Math.round(x-0.5f*bw1);
            y= Math.round(y-0.5f*bh1);
        }

        Matrix smat = new Matrix();
        smat.postScale(DEV_SCALE_W,DEV_SCALE_H);
        final Bitmap newbitmap1 = Bitmap.createBitmap(origibmp1,0,0,(int)bw1,(int)bh1,smat,true);
        final Bitmap newbitmap2 = Bitmap.createBitmap(origibmp2,0,0,(int)bw2,(int)bh2,smat,true);

        ImageView newview = new ImageView(context);
        newview.setTag(tagstr);

        newview.setScaleType(ScaleType.MATRIX);
        newview.setOnTouchListener(new OurButtonTouchListener(newbitmap1, newbitmap2));
        newview.setImageBitmap(newbitmap1);
        newview.setX(x * DEV_SCALE_W);
        newview.setY(y * DEV_SCALE_H);
        newview.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        the_view.addView(newview);

        return newview;
    }





    /**
     * Resolves both images by raw resource name. An unknown name gives id 0, and openRawResource
     * throws.
     */
    public static ImageView addImageViewButton(Context context, String tagstr, String normal_imgname, String selected_imgname, ViewGroup the_view,int x,int y,boolean isCenter){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        InputStream imageStream1 = context.getResources().openRawResource(getRawResourceIdByName(context, normal_imgname));
        InputStream imageStream2 = context.getResources().openRawResource(getRawResourceIdByName(context, selected_imgname));
        Bitmap origibmp1 = BitmapFactory.decodeStream(imageStream1,null,opt);
        Bitmap origibmp2 = BitmapFactory.decodeStream(imageStream2,null,opt);
        try { imageStream1.close(); imageStream2.close(); } catch (IOException e) { e.printStackTrace(); }
        final float bw1 = Math.round(origibmp1.getWidth());
        final float bh1 = Math.round(origibmp1.getHeight());
        final float bw2 = Math.round(origibmp2.getWidth());
        final float bh2 = Math.round(origibmp2.getHeight());

        if(isCenter){
            x= Math.round(x-0.5f*bw1);
            y= Math.round(y-0.5f*bh1);
        }

        Matrix smat = new Matrix();
        smat.postScale(DEV_SCALE_W,DEV_SCALE_H);
        final Bitmap newbitmap1 = Bitmap.createBitmap(origibmp1,0,0,(int)bw1,(int)bh1,smat,true);
        final Bitmap newbitmap2 = Bitmap.createBitmap(origibmp2,0,0,(int)bw2,(int)bh2,smat,true);

        ImageView newview = new ImageView(context);
        newview.setTag(tagstr);

        newview.setScaleType(ScaleType.MATRIX);
        newview.setOnTouchListener(new OurButtonTouchListener(newbitmap1, newbitmap2));
        newview.setImageBitmap(newbitmap1);
        newview.setX(x * DEV_SCALE_W);
        newview.setY(y * DEV_SCALE_H);
        newview.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        the_view.addView(newview);

        return newview;
    }



    /**
     * Builds a frame-by-frame animation as the background of a new view and starts it at once.
     * flag 1 reads raw resources, and any other value reads files from EXTERNAL_SAVE_DIR through
     * bitmapDecode. Each frame is shown for f_interver milliseconds.
     */
    public static ImageView addFrameAnimationFromResourse(final Context ctx, int theId, final String imagename , final int f_count , final int f_interver, ViewGroup the_view, int x , int y,boolean isCenter,boolean b_loop,int flag){

        AnimationDrawable gif_anim = new AnimationDrawable();

         int gw=0,gh=0;
        for(int idx=0;idx<f_count;idx++){
            // Frames are numbered from 1. With imagename "fire", f_count 3 and flag 0, the files
            // read are fire1.png, fire2.png and fire3.png. For flag 1 no extension is added.
            String frame_imgname = imagename+(idx+1);
               if(flag==0) frame_imgname=frame_imgname+".png";
            Bitmap newbitmap = bitmapDecode(ctx,frame_imgname,flag);
            // A frame that is missing or can't be decoded is left out.
            if(newbitmap == null) continue;
            if(gw==0)
            {
                // Converts the first decoded frame's scaled size back to design units, because
                // adjustViewLayoutWithWH scales it again. A 250-pixel-wide frame at DEV_SCALE_W
                // 1.25 gives gw = 200.
                gw =  Math.round((float)newbitmap.getWidth()/DEV_SCALE_W);
                gh =  Math.round((float)newbitmap.getHeight()/DEV_SCALE_H);
            }
            BitmapDrawable bitmapDrawable = new BitmapDrawable(ctx.getResources(), newbitmap);

            gif_anim.addFrame(bitmapDrawable,f_interver);
        }
        ImageView imageView = new ImageView(ctx);
        imageView.setId(theId);
        // setBackground is missing on old platforms, so the older setBackgroundDrawable call is
        // used there.
        try {
            imageView.setBackground(gif_anim);
        }catch(NoSuchMethodError wow){
            imageView.setBackgroundDrawable(gif_anim);
        }
        // The view's fixed size comes from the first decoded frame only.
        adjustViewLayoutWithWH(imageView,x,y,gw,gh,isCenter);
        the_view.addView(imageView);
        // When b_loop is false the animation stops on its last frame instead of repeating.
        if(!b_loop)
            gif_anim.setOneShot(true);
        gif_anim.start();

        return imageView;
    }

	/**
	 * Adds a text view at design coordinates. fontsize is given in design units, and the text uses
	 * the Kai typeface only when useUniform is true.
	 */
	public static TextView addTextView(Context context, String tagstr, String textstr,boolean useUniform, ViewGroup the_view, float x, float y, int fontsize,int color) {
        TextView atextview = new TextView(context);

        atextview.setIncludeFontPadding(false);
        atextview.setTag(tagstr);
        atextview.setText(textstr);

        atextview.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);

        if(useUniform){
            atextview.setTypeface(fontKai);
        }
        // A color of 0 counts as unset and gives opaque white, so fully transparent black cannot
        // be requested through this parameter.
        if(color!=0){
            atextview.setTextColor(color);
        }
        else
        {
            atextview.setTextColor(0xffffffff);
        }
        // Size is given in raw pixels and follows the horizontal scale only. A 40-unit font at
        // DEV_SCALE_W 1.25 becomes 50 pixels, and the user's font-size setting does not change it.
        atextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize*DEV_SCALE_W);
        atextview.setX(x * DEV_SCALE_W );
        atextview.setY(y * DEV_SCALE_H);
        atextview.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        the_view.addView(atextview);
        return atextview;
    }    
    
    
	/**
	 * Returns a bitmap scaled by the device factors. flag 1 decodes a raw resource by name; any
	 * other value decodes a file under EXTERNAL_SAVE_DIR. Returns null when nothing can be decoded.
	 */
	public static Bitmap bitmapDecode(Context context, String resname, int flag) {
		Bitmap newbitmap;
		Options opt = new Options();
		// The resource id comes from the name. The file branch uses the name exactly as given,
		// extension included.
		if(flag==1){                                         //0 for extern res/1 for inter
			int resID = context.getResources().getIdentifier(resname, "raw", context.getPackageName());                                                                                                        
			newbitmap = BitmapFactory.decodeResource(context.getResources(), resID, opt);
		}else {
			newbitmap = BitmapFactory.decodeFile(EXTERNAL_SAVE_DIR+resname);
		}
		if(newbitmap == null) return null;
		float bw,bh;
		bw= Math.round(newbitmap.getWidth());
		bh= Math.round(newbitmap.getHeight());
		Matrix smat = new Matrix();
		// Raw resources are also divided by the screen density. At DEV_SCALE_W 1.25 and density
		// 2.0, the horizontal factor is 0.625.
		if(flag==1)smat.postScale(DEV_SCALE_W/DEV_DENSITY,DEV_SCALE_H/DEV_DENSITY);
		else smat.postScale(DEV_SCALE_W,DEV_SCALE_H);
		return Bitmap.createBitmap(newbitmap,0,0,(int)bw,(int)bh,smat,true);
	}
    
    
    
    /**
     * Gives a view a fixed pixel size and position from design units. w and h are in design units,
     * and when isCenter is true, (x, y) is the view's centre. Returns the same view.
     */
    public static View adjustViewLayoutWithWH(View theview,int x, int y, float w, float h, boolean isCenter){
        if(isCenter){
            x = Math.round(x-0.5f*w);
            y = Math.round(y-0.5f*h);
        }

        // A 200×100 design box at scales 1.25 and 1.0 gets 250×100 pixel layout parameters.
        // Centred at (512, 384), its top-left corner becomes (412, 334) in design units, which is
        // set at (515, 334) pixels.
        RelativeLayout.LayoutParams newparams = new RelativeLayout.LayoutParams(Math.round(w*DEV_SCALE_W), Math.round(h*DEV_SCALE_H));
        newparams.setMargins(0, 0, 0, 0);
        theview.setLayoutParams(newparams);

        theview.setX(x*DEV_SCALE_W);
        theview.setY(y*DEV_SCALE_H);


        return theview;
    }


    /**
     * Runs property animations on the view and returns the started AnimatorSet so callers can add
     * listeners or cancel it. Codes other than ANIM_STAMP_IN and ANIM_FADE_OUT return null.
     */
    public static Animator doAnimr(Context ac,View tview,int anim_type){
        AnimatorSet anim_query=null;

        if(anim_type==ANIM_STAMP_IN)
        {
            // The start state is set directly before animating, so the view first jumps to
            // invisible and double size, then shrinks to normal size and fades in over 250 ms.
            tview.setAlpha(0f);
            tview.setScaleX(2f);
            tview.setScaleY(2f);

            ObjectAnimator scax_query = ObjectAnimator.ofFloat(tview, "scaleX",1f);
            ObjectAnimator scay_query = ObjectAnimator.ofFloat(tview, "scaleY",1f);
            // ObjectAnimator capitalizes the property name to find its setter, so "Alpha" resolves
            // to setAlpha just as "alpha" would.
            ObjectAnimator alpha_query = ObjectAnimator.ofFloat(tview, "Alpha",1f);
            anim_query = new AnimatorSet();
            anim_query.playTogether(scax_query,scay_query,alpha_query);
            anim_query.setDuration(250);
            anim_query.start();
        }
        else if(anim_type==ANIM_FADE_OUT)
        {
            // The fade runs from fully opaque to 0 over 220 ms. The view is neither hidden nor
            // removed when it ends.
            tview.setAlpha(1f);
            ObjectAnimator alpha_query = ObjectAnimator.ofFloat(tview, "Alpha",0f);
            anim_query = new AnimatorSet();
            anim_query.play(alpha_query);
            anim_query.setDuration(220);
            anim_query.start();
        }
        return anim_query;
    }

    /**
     * Starts one of the platform's built-in view animations and returns it, or returns null for
     * codes it does not handle, ANIM_STAMP_IN included.
     */
    @SuppressLint("NewApi")
    public static Animation doAnim(Context ac,View tview,int anim_type){
        Animation animr=null;

        if(anim_type==ANIM_FADE_IN)
        {
            animr = AnimationUtils.loadAnimation(ac, android.R.anim.fade_in);
            tview.startAnimation(animr);
        }else if(anim_type==ANIM_FADE_OUT)
        {
            animr = AnimationUtils.loadAnimation(ac, android.R.anim.fade_out);
            tview.startAnimation(animr);
        }else if(anim_type==ANIM_SIDELEFT_IN)
        {
            animr = AnimationUtils.loadAnimation(ac,
                    android.R.anim.slide_in_left);
            tview.startAnimation(animr);
            
            }else if(anim_type==ANIM_SIDERIGHT_OUT)
            {
            animr = AnimationUtils.loadAnimation(ac,
                    android.R.anim.slide_out_right);
            tview.startAnimation(animr);
        }
        return animr;
    }

    /**
     * findViewById searches lout and all its descendants. An id that is not found is ignored.
     */
    public static void setEnableById(ViewGroup lout,int rid,boolean isenable){
        View tmp_view = lout.findViewById(rid);
        if(tmp_view!=null)
        {
            tmp_view.setEnabled(isenable);
        }
    }

    /**
     * The view is found anywhere under lout, but removal is asked of lout itself.
     */
    public static  void removeViewById(ViewGroup lout,int rid){
        View tmp_view = lout.findViewById(rid);

        if(tmp_view!=null)
        {
            lout.removeView(tmp_view);
        }
    }

    /**
     * Each view is raised in its own parent, in array order, so among siblings the last id ends up
     * on top.
     */
    public static  void bringBtnToFront(int[] ids,ViewGroup lout){
        for(int x=0;x<ids.length;x++){
            View tmp_view = lout.findViewById(ids[x]);
            if(tmp_view!=null)
            {
                tmp_view.bringToFront();
            }
        }
    }


    /*-------------------------------*/
    /*      file operation           */
    /*-------------------------------*/


    /*
	 * by def first for external else for internel
	 * if file not eist return null
	 * */
    public static String[] readExtTextFile(Context context, String resName, String ext,String relative_path,boolean isExternalFirst,boolean isCut_quote) {

        // Finds the text source in one of two orders. With isExternalFirst, it tries the file
        // under EXTERNAL_SAVE_DIR and falls back to the raw resource of the same name. Otherwise
        // it tries the raw resource first and the file second. It returns null when neither
        // exists.
        InputStream inputStream;
        if (relative_path == null) relative_path = "";           //base dir for save
        String f_path = EXTERNAL_SAVE_DIR;

        if (isExternalFirst) {
            String path;
            if (relative_path.equals(""))
                path = f_path + resName + "." + ext;
            else
                path = f_path + relative_path + "/" + resName + "." + ext; 

            File file = new File(path);
            if (!file.exists()) {
                System.out.println("path :\"" + path + "\"text file not exist");
                // The raw fallback is looked up by resName alone; ext and relative_path play no
                // part in it.
                int  id_gen = context.getResources().getIdentifier(resName, "raw", context.getPackageName());  
                if(id_gen>0) inputStream = context.getResources().openRawResource(id_gen);  
                else { System.out.println("file no exist in raw resources");  return null;}  
            } else
            {
                System.out.println("path :\""+path+"\"text file exist");
                try {
                    inputStream = new BufferedInputStream(new FileInputStream(file));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    inputStream = null;
                }
            }
        } else {
            int id_gen = context.getResources().getIdentifier(resName, "raw", context.getPackageName());
            if (id_gen > 0) {
                inputStream = context.getResources().openRawResource(id_gen);
            } else {
                System.out.println("file no exist in raw resources");
                // On this path relative_path is joined with no separator, so it must end in "/" to
                // name a subdirectory.
                File file = new File(f_path + relative_path + resName + "." + ext);
                if (!file.exists()) {
                    System.out.println("path :\"" + f_path + relative_path + resName + "." + ext + "\"text file not exist");
                    return null;
                }
                try {
                    inputStream = new BufferedInputStream(new FileInputStream(file));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    inputStream = null;
                }
            }

        }
        // Lines are read with the platform's default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String lines[],line = "";  
        int lines_count=0;  
        StringBuffer eAll = new StringBuffer();  

        try {
            while ((line = reader.readLine()) != null) { 
                // Any line that contains "#" anywhere is dropped, not only lines that start with
                // it, and so are empty lines.
                if(line.contains("#")||line.equals("\n")||line.equals("\r")||line.equals("")) continue;                     
                if(isCut_quote) {
                	// Keeps only the text after the first "=". The line "name=abc=d" becomes
                	// "abc=d", and a line without "=" is kept whole.
                	if(line.contains("=")) line = line.substring(line.indexOf("=")+1);                    
                }
                eAll.append(line + "\n");
                lines_count++;   
            }

            lines = new String[lines_count];   
            // The split result replaces the counted array. When every line is filtered out, the
            // split of the empty string returns one empty element, not an empty array.
            lines = eAll.toString().split("\n");
            return lines;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                reader.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Same lookup order and line filtering as readExtTextFile, but the file is looked up under
     * INTERNAL_SAVE_DIR. After setCommonParams both directories are the same.
     */
    public static String[] readInterTextFile(Context context, String resName, String ext,String relative_path,boolean isExternalFirst,boolean isCut_quote) {   

        InputStream inputStream;
        if (relative_path == null) relative_path = "";
        String f_path = INTERNAL_SAVE_DIR;

        if (isExternalFirst) {
            String path;
            if (relative_path.equals(""))
                path = f_path + resName + "." + ext;
            else
                path = f_path + relative_path + "/" + resName + "." + ext; 

            File file = new File(path);
            if (!file.exists()) {
                System.out.println("path :\""+path+"\"text file not exist");

                int  id_gen = context.getResources().getIdentifier(resName, "raw", context.getPackageName());  
                if(id_gen>0) inputStream = context.getResources().openRawResource(id_gen);  
                else { System.out.println("file no exist in raw resources");  return null;}  
            }
            else
            {
                System.out.println("path :\""+path+"\"text file exist");
                try {
                    inputStream = new BufferedInputStream(new FileInputStream(file));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    inputStream = null;
                }
            }

        } else {
            int id_gen = context.getResources().getIdentifier(resName, "raw", context.getPackageName());
            if (id_gen > 0) {
                inputStream = context.getResources().openRawResource(id_gen);
            } else {
                System.out.println("file no exist in raw resources");
                File file = new File(f_path + relative_path + resName + "." + ext);
                if (!file.exists()) {
                    System.out.println("path :\"" + f_path + relative_path + resName + "." + ext + "\"text file not exist");
                    return null;
                }
                try {
                    inputStream = new BufferedInputStream(new FileInputStream(file));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    inputStream = null;
                }
            }

        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String lines[],line = "";  
        int lines_count=0;  
        StringBuffer eAll = new StringBuffer();  

        try {
            while ((line = reader.readLine()) != null) { 
                if(line.contains("#")||line.equals("\n")||line.equals("\r")||line.equals("")) continue;                     
                if(isCut_quote) {
                	if(line.contains("=")) line = line.substring(line.indexOf("=")+1);                    
                }
                eAll.append(line + "\n");
                lines_count++;   
            }

            lines = new String[lines_count];   
            lines = eAll.toString().split("\n");
            return lines;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                reader.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
	/**
	 * Applies the same comment, blank-line and "=" filtering as the file readers to a string
	 * already in memory. The string is encoded and decoded with the platform default charset.
	 */
	public static String[] readLongText(String longstr,boolean isCut_quote) { 
		            InputStream inputStream = new ByteArrayInputStream(longstr.getBytes());                
		            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		            String lines[],line = "";  
		            int lines_count=0;  
		            StringBuffer eAll = new StringBuffer();  
		            try {
		                while ((line = reader.readLine()) != null) { 
		                    if(line.contains("#")||line.equals("\n")||line.equals("\r")||line.equals("")) continue;                     
		                    if(isCut_quote) {
		                    	if(line.contains("=")) line = line.substring(line.indexOf("=")+1);                    
		                    }
		                    eAll.append(line + "\n");
		                    lines_count++;   
		                }
		 
		                lines = new String[lines_count];   
		                lines = eAll.toString().split("\n");
		                return lines;
		            } catch (IOException e) {
		                e.printStackTrace();
		                return null;
		            } finally {
		                try {
		                	reader.close();
		                	inputStream.close();
		                } catch (IOException e) {
		                    e.printStackTrace();
		                }
		            }

		}   
    

    /*
    *
    * check if dir exist
    * return the size of all files in dir path
    *
    */
    public static long checkExistFileInExternalRelativePath(String rp_path) {
        // Returns 0 when the path does not exist. For a directory it sums the lengths of its
        // direct children without entering subdirectories. For a plain file it returns that file's
        // length.
        String f_path = EXTERNAL_SAVE_DIR + rp_path;
        long total_size=0;

        File file = new File(f_path);
        if(file.exists())
        {
            if( file.listFiles()!=null ) {
                File[] files = file.listFiles();
                for (File f : files) {
                    total_size += f.length();
                }
            }else total_size += file.length();
        }
            System.out.println("check directory = "+f_path+" bytes = "+total_size);

      return total_size;


    }

    /**
     * Deletes a file, or a directory together with everything under it. When isAbs is false,
     * rp_path is taken relative to EXTERNAL_SAVE_DIR.
     */
    public static boolean deleteExistFileInExternalRelativePath(String rp_path,boolean isAbs) {
        String f_path = isAbs?rp_path:(EXTERNAL_SAVE_DIR + rp_path);
        boolean isDel_success=false;

        File file = new File(f_path);

        if(file.exists())
        {
            if( file.listFiles()!=null ) {
                File[] files = file.listFiles();
                for (File f : files) {
                    // The recursion passes an absolute path with isAbs set to true, so the save
                    // directory is not prefixed twice.
                    if(f.isDirectory()) deleteExistFileInExternalRelativePath(f.getAbsolutePath(),true);
                    else f.delete();
                }
            }
            // The top entry is deleted last, after its contents, since deleting a non-empty
            // directory fails. The return value reflects only this last delete, and it is false
            // when the path did not exist.
            isDel_success = file.delete();
        }

        return isDel_success;
    }

/*-------------------------------*/
    /*
    *
    * get and set wide value
    *
    *
    * */
    public static void setLongValueByKey(Context context,String key_id,long value){
        // Each key is stored in its own preferences file named after the key.
        SharedPreferences settings = context.getSharedPreferences(key_id, Context.MODE_PRIVATE);
        // commit writes synchronously and blocks until the value is stored.
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key_id, value);
        editor.commit();
    }

    /**
     * Reads from the per-key preferences file written by setLongValueByKey, returning defv when
     * nothing is stored.
     */
    public static long getLongValueByKeyAndDefReturn(Context context,String key_id,long defv){
        SharedPreferences settings = context.getSharedPreferences(key_id, Context.MODE_PRIVATE);
        return settings.getLong(key_id,defv);
    }

    public static void setIntValueByKey(Context context,String key_id,int value){
        SharedPreferences settings = context.getSharedPreferences(key_id, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key_id, value);
        editor.commit();
    }

    public static int getIntValueByKey(Context context,String key_id,int defv){
        SharedPreferences settings = context.getSharedPreferences(key_id, Context.MODE_PRIVATE);
        return settings.getInt(key_id,defv);
    }

    /**
     * Same as the three-argument version, with a default of 0.
     */
    public static int getIntValueByKey(Context context,String key_id){
        SharedPreferences settings = context.getSharedPreferences(key_id, Context.MODE_PRIVATE);
        return settings.getInt(key_id,0);
    }

    /**
     * Does nothing when GlobalData.gPlayMode is 2. Otherwise it sets GlobalData.gPlayed to 1, but
     * only when the computed index equals GlobalData.gPrg and gPlayed is still 0.
     */
    public static void  setProgressPlayed(Context ctx, int suit,int stage){
        if(GlobalData.gPlayMode==2) return;
        // Four stages per suit, with suit counted from 1. Suit 3, stage 2 gives (3 - 1) * 4 + 2 =
        // 10.
        int prg_idx = (suit-1)*4+stage;
        if(prg_idx==GlobalData.gPrg&&GlobalData.gPlayed==0){
            System.out.println("current progress = "+prg_idx+" set played ");
            GlobalData.gPlayed=1;
        }

    }


    /**
     * Creates the directory and any missing parents, after removing one trailing "/". path must be
     * non-empty, since its last character is read first.
     */
    public  static void makeDirector(String path){
        String last = String.valueOf(path.charAt(path.length() - 1));

        String needpath=path;
        if (last.equals("/")) {
            needpath = path.substring(0, path.length() - 1);
        }
        File file  = new File(needpath);
        if(!file.exists()) file.mkdirs();

    }


    /**
     * Walks the whole view tree under host and recycles the bitmap shown by each plain ImageView.
     * Recycled bitmaps cannot be drawn again, so this must run only once those views are no longer
     * displayed.
     */
    public static void recycleBitmaps(final ViewGroup host){
    	for( int y=0; y<host.getChildCount(); y++ ){
    		View av = host.getChildAt(y);
    		if( av instanceof ViewGroup ){
    			recycleBitmaps((ViewGroup)av);
    		}else if( av.getClass() == ImageView.class ){
    			ImageView iv = (ImageView)av;
    			// Any ImageView image reached here must be a BitmapDrawable, because the cast is
    			// made before the bitmap is checked.
    			if( iv.getDrawable()!=null && ((BitmapDrawable)iv.getDrawable()).getBitmap() != null ){
    				((BitmapDrawable)iv.getDrawable()).getBitmap().recycle();
    			}
    		}
    	}
    }
    
    /**
     * Holds a start and end pair with no checks on order or range.
     */
    public static class TimePoint{
    	public TimePoint( int s, int e ){
    		start = s;
    		end = e;
    	}
    	public int start;
    	public int end;
    }
	
    /**
     * Returns 0 when no raw resource has that name.
     */
    public  static int getRawResourceIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    public static  boolean isApplicationInForeground(Context context) {
        // Only the top task is fetched, and an empty list counts as not in foreground.
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        return !tasks.isEmpty() && tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }
    /**
     * Shared between showAToast and the Runnable it posts. toast_obj keeps the last toast shown so
     * the next call can cancel it.
     */
    public static Toast toast_obj;
    public static String toast_msg;
    public static Context toast_act;
    public static boolean toast_short;
    /**
     * theact must be an Activity, because the toast is posted to its UI thread. The arguments go
     * into static fields that the Runnable reads when it runs, so if two calls come before the
     * first Runnable runs, both show the later message.
     */
    static public void showAToast(Context theact,String msg,boolean isShort)
    {
        toast_short=isShort;
        toast_msg = msg;
        toast_act = theact;
        ((Activity)theact).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancels the previous toast first, so a new message replaces the old one at once
                // instead of waiting in the queue behind it.
                if(toast_obj!=null) toast_obj.cancel();
                if(toast_short) toast_obj =  Toast.makeText(toast_act, toast_msg, Toast.LENGTH_SHORT);
                else  toast_obj =  Toast.makeText(toast_act, toast_msg, Toast.LENGTH_LONG);
                toast_obj.show();
            }
        });

    }

    /**
     * Adds a spinning progress bar centred by a RelativeLayout rule. Unlike the other builders, it
     * uses no design coordinates and no device scaling.
     */
    public  static  ProgressBar addProgressRoundAtCenter(Context ctx, RelativeLayout thel){
        ProgressBar  progr = new ProgressBar(ctx);
        LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progr.setLayoutParams(params);
        thel.addView(progr);
        return progr;
    }

}
