/*
 * Adapter for the course list, in which each row stacks a frame image, a cover image, a lock image
 * and a progress bar. All images load asynchronously through one AsyncImageLoader and are placed
 * in design units scaled to the device. Row 0 has no pack; row n reads GlobalData.IAP_pack[n-1] to
 * decide whether the lock and the bar show. A row click passes the tutorial, purchase and download
 * checks in order before HomeActivity shows that course's items, and a finished download updates
 * the pack data, then notifyDataSetChanged redraws the rows.
 */
package home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.lanbedor.xskjmi.R;

import com.GlobalData;
import com.Xskj;

import downloader.Async_download;

import java.util.List;

public class HomeCItemListAdapter extends ArrayAdapter<CItemsKey> {
    
    private List<CItemsKey> listItemsKeys;
    private AsyncImageLoader asycnImageLoader;
    
    private ListView listView;

    public HomeCItemListAdapter(Activity activity,
            List<CItemsKey> listItemsKeys, ListView view) {
        super(activity, 0, listItemsKeys);

        this.listItemsKeys = listItemsKeys;
        this.listView = view;
        this.asycnImageLoader = new AsyncImageLoader();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are recycled: a row is inflated and given its four child views only when
        // convertView is null, and otherwise the ViewCache kept as its tag is reused.
        View view = convertView;
        final Activity activity = (Activity) getContext();
        ViewCache cache;
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.home_list_item, null);  //关卡所在的rlayout

            // Added in this order, so the cover draws over the frame, the lock over the cover and
            // the progress bar over all three.
            ImageView ivDrawer = new ImageView(activity);
            ivDrawer.setId(1);
            ivDrawer.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            ((RelativeLayout) view).addView(ivDrawer);
            
            ImageView ivCover = new ImageView(activity);
            ivCover.setId(2);
            ivCover.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            ((RelativeLayout) view).addView(ivCover);
            
            ImageView ivLock = new ImageView(activity);
            ivLock.setId(3);
            ivLock.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            ((RelativeLayout) view).addView(ivLock);

            ProgressBar pbLoad = new ProgressBar(activity);
            pbLoad.setId(4);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            pbLoad.setLayoutParams(param);
            ((RelativeLayout) view).addView(pbLoad);

            cache = new ViewCache(view);
            view.setTag(cache);
        } else {
            cache = (ViewCache) view.getTag();
        }

        // Centre point of each image in design units; setImageFromBitmap centres the bitmap on it.
        float item_w = 300.0f;
        float item_h = 68.0f;

        CItemsKey cItemKeys = getItem(position);

        //设置白框
        final String drawerKey = cItemKeys.getDrawerImageKey() + "&common_image_draw" + position;

        // The frame key carries a suffix and the row position. The loader caches only the part
        // before "&common", so all rows share one bitmap, while each row's tag stays unique and a
        // late callback for a recycled row finds no view.
        final ImageView ivDrawer = cache.getDrawerImage();
        ivDrawer.setTag(drawerKey);

        // Returns a bitmap only on a cache hit. Otherwise it returns null now and calls
        // imageLoaded later on the UI thread, where the view is looked up again by its tag.
        Bitmap bitmap = asycnImageLoader.loadBitmap(activity, ivDrawer, drawerKey,
                new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap imgBitmap, String imgKey) {
                        ImageView imgView = (ImageView) listView
                                .findViewWithTag(imgKey);
                        if (imgView != null) {
                            setImageFromBitmap(activity,imgView, imgBitmap, item_w, item_h,true);
                        }
                    }
                });
        if (bitmap != null) {
            setImageFromBitmap(activity,ivDrawer, bitmap,  item_w, item_h,true);
        }

        //设置封面
        String coverImgKey = cItemKeys.getCoverImageKey();
        final ImageView ivCover = cache.getCoverImage();
        // The cover key carries no position, so it is both the cache key and the tag.
        ivCover.setTag(coverImgKey);

        bitmap = asycnImageLoader.loadBitmap(activity, ivCover, coverImgKey,
                new AsyncImageLoader.ImageCallback() {

                    @Override
                    public void imageLoaded(Bitmap imgBitmap, String imgKey) {
                        ImageView imgView = (ImageView) listView
                                .findViewWithTag(imgKey);
                        if (imgView != null) {
                            setImageFromBitmap(activity,imgView, imgBitmap, item_w, item_h,true);
                        }
                    }
                });

        if (bitmap != null) {
            setImageFromBitmap(activity,ivCover, bitmap, item_w, item_h,true);
        }


        //设置锁
        String lockKey = cItemKeys.getLockImageKey() + "&common_image_lock" + position;
        ImageView ivLock = cache.getLockImage();
        // Hidden and untagged first because a recycled row may still show or await a previous
        // lock.
        ivLock.setVisibility(View.INVISIBLE);
        ivLock.setTag(null);

        //查看是否下载及购买
        if (position >0 && (GlobalData.IAP_pack[position-1].prepack == 0)
                &&  (GlobalData.IAP_pack[position-1].localfilecount < GlobalData.IAP_pack[position-1].needfilecount
                || GlobalData.gBought == 0)){
            // Reached only for rows after the first whose pack is not prepack and whose files are
            // incomplete or whose content is not bought; for example row 2 checks IAP_pack[1].
            ivLock.setTag(lockKey);
            bitmap = asycnImageLoader.loadBitmap(activity, ivLock, lockKey,
                    new AsyncImageLoader.ImageCallback() {

                        @Override
                        public void imageLoaded(Bitmap imgBitmap, String imgKey) {
                            ImageView imgView = (ImageView) listView
                                    .findViewWithTag(imgKey);
                            if (imgView != null) {
                                imgView.setVisibility(View.VISIBLE);
                                setImageFromBitmap(activity,imgView, imgBitmap, item_w, item_h,true);
                            }
                        }
                    });
            if (bitmap != null) {
                ivLock.setVisibility(View.VISIBLE);
                setImageFromBitmap(activity,ivLock, bitmap, item_w, item_h,true);
            }
        }

        ProgressBar progressBar = cache.getDownloadProgressBar();
        progressBar.setVisibility(View.INVISIBLE);
        // The bar shows while percent lies in 0..102. The value 103, which startDownload stores on
        // success, keeps it hidden, and any value above 103 is reset to -1 both in memory and in
        // the stored value.
        if (position > 0 && (GlobalData.IAP_pack[position-1].prepack == 0)
                && GlobalData.IAP_pack[position-1].percent >= 0 && GlobalData.IAP_pack[position-1].percent <= 102){
            progressBar.setVisibility(View.VISIBLE);
        }
        if (position>0 && (GlobalData.IAP_pack[position-1].prepack == 0)
                && (GlobalData.IAP_pack[position-1].percent > 103)){
            GlobalData.IAP_pack[position-1].percent = -1;
            // The stored key uses the row position, which is the pack index plus one, matching the
            // keys startDownload writes.
            Xskj.setIntValueByKey(activity, "percent"+(position), -1);
        }
        // A new listener on each bind, so a recycled row opens the course it now shows.
        view.setOnClickListener(new OnCourseItemClick(position));  //各个第M课的关卡
        
        return view;
    }

    @Override
    public CItemsKey getItem(int position) {
        
        return listItemsKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Handles a row click; cno is the row position, so its pack data sits at cno-1.
     */
    class OnCourseItemClick implements View.OnClickListener {    //关卡页面

        /**
         * Taken from the adapter when the listener is created; the casts below require it to be a
         * HomeActivity.
         */
        Context context = getContext();
        int cno; //课时类型
        
        public OnCourseItemClick(int cno) {
            super();
            this.cno = cno;
        }

        @Override
        public void onClick(View v) {

            // Rows do nothing while gTutorialPlay is 0, and row 0 never reacts.
            if (GlobalData.gTutorialPlay == 0) {
                return;
            }

            if (this.cno == 0) {
                return;
            }

            //是否购买
            if ((GlobalData.IAP_pack[this.cno-1].prepack == 0) //需要购买的关卡
                    && GlobalData.gBought == 0){
                // For an unbought paid pack, courses above 3 always open the purchase panel, while
                // courses 1 to 3 open it only when gLiteBought is not 1. For example, cno 2 with
                // gLiteBought 1 falls through to the file check.
                if (cno >3) {
                    ((HomeActivity)context).showPurchasePanel(cno);
                    return;
                } else {
                    if (GlobalData.gLiteBought != 1) {
                        ((HomeActivity) context).showPurchasePanel(this.cno);
                        return;
                    }
                }
            }

            Xskj.getIntValueByKey(context,"filecount"+this.cno,0);
            // An incomplete pack asks before downloading; the dialog cannot be cancelled, only
            // answered, and a yes downloads pack cno-1.
            if (GlobalData.IAP_pack[this.cno-1].localfilecount < GlobalData.IAP_pack[this.cno-1].needfilecount){
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setTitle("第" +this.cno +"课资源包");
                builder.setMessage("是否下载本课程 ?\n(提示:下载时系统卡顿，不建议同时多个下载)");
                builder.setPositiveButton("是",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //download
                                startDownload(cno-1);
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton("否",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
                return;
            } 
            
            HomeActivity _context = (HomeActivity)context;
            
            if(_context.dayItemBlueFrame != null){
                return;
            }
            
            _context.setDayImageItems(cno);   //显示第M课所有的关卡

        }
    }

    //设置AsynImage
    void setImageFromBitmap(Context context,ImageView iv, Bitmap ib, float x, float y,boolean center) {
        // x and y arrive as a design-unit point, and the bitmap size is turned back into design
        // units by dividing by the scale. Example: a 450x102 px bitmap at scales 1.5 is 300x68, so
        // centred on 300,68 it lands at 150,34 design units, which is 225,51 px.
        float w = Math.round(ib.getWidth()) / Xskj.DEV_SCALE_W;
        float h = Math.round(ib.getHeight()) / Xskj.DEV_SCALE_H;

        if (center) {
            x = Math.round(x - w * 0.5f);
            y = Math.round(y - h * 0.5f);
        }

        // MATRIX scale type draws the bitmap unscaled from the view's top-left, so the position
        // alone decides where it appears.
        iv.setScaleType(ImageView.ScaleType.MATRIX);
        iv.setImageBitmap(ib);

        iv.setX(x * Xskj.DEV_SCALE_W);
        iv.setY(y * Xskj.DEV_SCALE_H);
    }

    /**
     * Builds the zip path, the URL and the arc directory path from the pack's packname; the
     * directory is numbered by course, which is _cno+1.
     */
    private void startDownload(final int _cno) {
        String filename = Xskj.EXTERNAL_SAVE_DIR + GlobalData.IAP_pack[_cno].packname + ".zip";
        String urlname = Xskj.DOWNLOAD_SERVER_ROOT + GlobalData.IAP_pack[_cno].packname + ".zip";
        String arcpath = Xskj.EXTERNAL_SAVE_DIR + "arc" + (_cno+1);

        // Created on the calling UI thread, so the outcome is handled there; msg.what 0 means
        // success, and any other value carries an error text in msg.obj.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what != 0) {
                    Toast.makeText(getContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
                    // A failure resets the in-memory and stored percent to 0 before redrawing.
                    GlobalData.IAP_pack[_cno].percent = 0;
                    Xskj.setIntValueByKey(getContext(),"percent"+(_cno+1),0);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(getContext(), "下载成功", Toast.LENGTH_SHORT).show();
                    // Success marks all files local and stores percent 103 and the file count
                    // under the course-numbered keys. getView then stops counting the files as
                    // missing and keeps the bar hidden.
                    GlobalData.IAP_pack[_cno].localfilecount = GlobalData.IAP_pack[_cno].needfilecount;
                    GlobalData.IAP_pack[_cno].percent = 103;
                    Xskj.setIntValueByKey(getContext(),"percent"+(_cno+1),103);
                    Xskj.setIntValueByKey(getContext(),"filecount"+(_cno+1),GlobalData.IAP_pack[_cno].needfilecount);
                    notifyDataSetChanged();
                }
            }
        };

        Async_download down_func = new Async_download((Activity)getContext(), filename, arcpath, true, handler);
        // The download runs only when prepare_download returns true; otherwise a toast reports the
        // failure.
        if(down_func.prepare_download()) {
            down_func.execute(urlname);
        }else
        {
            Toast.makeText(getContext(), "下载失败 本机容量不足200MB", Toast.LENGTH_SHORT).show();
        }
    }
}
