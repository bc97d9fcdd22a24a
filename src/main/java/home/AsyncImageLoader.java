/*
 * Loads raw-resource bitmaps scaled to the device and caches them by key. loadBitmap answers from
 * a map of soft references when the bitmap is still held. Otherwise it returns null, decodes on a
 * new thread through loadImage, stores the result and hands it to the caller's ImageCallback
 * through a Handler. The cache key is the image key cut before "&common", so keys that differ only
 * after that marker share one decoded bitmap.
 */
package home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.Xskj;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncImageLoader {
    /**
     * Soft references let the VM reclaim bitmaps under memory pressure; a cleared entry, or one
     * holding null, triggers a reload.
     */
    private ConcurrentHashMap<String, SoftReference<Bitmap>> imgCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

    static public Bitmap loadImage(Context con,String imgKey) {
        int image_id = 0;
        Bitmap img = null;

        BitmapFactory.Options so = new BitmapFactory.Options();
        so.inPreferredConfig = Bitmap.Config.RGB_565;
        so.inPurgeable = true;
        so.inInputShareable = true;

        image_id = Xskj.getRawResourceIdByName(con,imgKey);

        InputStream ins = con.getResources().openRawResource(image_id);
        img = BitmapFactory.decodeStream(ins, null, so);

        if(img != null) {
        	float paramw = Xskj.DEV_SCALE_W;
        	float paramh = Xskj.DEV_SCALE_H;
        	float w = Math.round(img.getWidth());
        	float h = Math.round(img.getHeight());
            // Scaled by DEV_SCALE_W and DEV_SCALE_H with filtering; for example a 100x50 image at
            // scales 1.5 and 2 becomes 150x100.
            Matrix m = new Matrix();
        	m.postScale(paramw, paramh);
        	img = Bitmap.createBitmap(img, 0, 0, (int)w, (int)h, m, true);
        }
        return img;
    }

    public Bitmap loadBitmap(final Context con,final ImageView imageView, final String imgKey,
            final ImageCallback loadCallback) {
        if (imgKey == null) {
            return null;
        }

        // Example: "frame&common_image_draw3" is cached under "frame", while the callback still
        // receives the full key so the caller can find the view tagged with it.
        final String cacheKey = imgKey.contains("&common")?  imgKey.split("&common")[0]: imgKey;

        if (imgCache.containsKey(cacheKey)) {
            SoftReference<Bitmap> softReference = imgCache.get(cacheKey);
            Bitmap bitmap = softReference.get();
            if (bitmap != null) {
                return bitmap;
            }
        }

        // Created on the thread that calls loadBitmap, which therefore needs a Looper; imageLoaded
        // runs on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                loadCallback.imageLoaded((Bitmap) message.obj, imgKey);
            }
        };

        new Thread() {
            @Override
            public void run() {
                Bitmap img = loadImage(con,cacheKey);

                imgCache.put(cacheKey, new SoftReference<Bitmap>(img));
                Message message = handler.obtainMessage(0, img);
                handler.sendMessage(message);
            }
        }.start();
        return null;
    }

    public interface ImageCallback {
        public void imageLoaded(Bitmap imgBitmap, String imgKey);
    }

    public void clearCache() {
    }
}
