/*
 * Startup screen that plays a bundled intro video full screen, shows a bottom bar that opens a
 * privacy panel, and switches to HomeActivity when the video completes. onCreate adds the video
 * view first and the privacy bar second, so the bar is drawn over the video. Opening the panel
 * pauses the video and adds a dimming overlay plus a centred panel to the same root layout; agree
 * or disagree removes both and resumes playback. The two document links read a text file off the
 * UI thread, then show it in the panel and scroll to it.
 */
package home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.lanbedor.xskjmi.R;

import com.CzIAP;
import com.Xskj;

import privacy.PrivacyCenter;

import usercenter.CzAppSafetyRecord;

public class BeginActivity extends Activity {

    Context context;
	VideoView videoV ;
    private ProgressDialog pDialog;
    RelativeLayout rLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView and before any step below reads Xskj's DEV_* sizes and
        // scales.
        Xskj.setCommonParams(this);
        setContentView(R.layout.layout_context);
        rLayout = (RelativeLayout)findViewById(R.id.ContextLayout);
        context = this;
        new CzIAP().IAP_init(this);
        // The video view must be added before the privacy bar because RelativeLayout draws later
        // children on top.
        setVideoView();
        addStartPrivacy();
        new CzAppSafetyRecord().sendOpenAppLog(this);

    }

    /**
     * Adds a strip of full device width, inflated from home_privacy, to the bottom of the root;
     * both of its links pause the video if it is playing and open the panel.
     */
    void addStartPrivacy() {
        int WIDTH = (int)Xskj.DEV_WIDTH;
        RelativeLayout mview1 = (RelativeLayout)LayoutInflater.from(context).
                inflate(R.layout.home_privacy, null);
        RelativeLayout.LayoutParams params = new
                RelativeLayout.LayoutParams(WIDTH, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rLayout.addView(mview1, params);

        findViewById(R.id.show_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paused only while playing, so the start calls in the panel's buttons resume from
                // the same position.
                if (videoV!= null && videoV.isPlaying())
                    videoV.pause();
                addPrivacy();
            }
        });
        findViewById(R.id.show_privacy2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoV!= null && videoV.isPlaying())
                    videoV.pause();
                addPrivacy();
            }
        });
    }
    /**
     * Builds a modal privacy panel over everything in the root. The panel is 720 design units wide
     * in landscape and 480 in portrait, 600 high, all scaled, and centred on the device; for
     * example a 1920x1080 screen with both scales 1.5 gives a 1080x900 panel at x 420, y 90.
     */
    void addPrivacy() {
        int WIDTH=(int)Xskj.DEV_WIDTH;
        int HEIGHT=(int)Xskj.DEV_HEIGHT;

        final RelativeLayout privacy_gray;
        privacy_gray = new RelativeLayout(context);
        // Clickable so touches on the dimmed area are consumed instead of reaching the video or
        // bar underneath.
        privacy_gray.setClickable(true);
        privacy_gray.setBackgroundColor(Color.parseColor("#000000"));
        privacy_gray.setAlpha(0.5f);
        RelativeLayout.LayoutParams commentview_param = new
                RelativeLayout.LayoutParams(WIDTH, HEIGHT);
        rLayout.addView(privacy_gray, commentview_param);
        // bringToFront keeps the overlay, and then the panel, above the privacy bar added earlier.
        privacy_gray.bringToFront();

        final RelativeLayout privacy_root;
        privacy_root = new RelativeLayout(context);
        int w;
        if (WIDTH > HEIGHT) {
            w = (int) (720f * Xskj.DEV_SCALE_W);
        } else {
            w = (int) (480f * Xskj.DEV_SCALE_W);
        }
        int h = (int)(600f*Xskj.DEV_SCALE_H);
        ViewGroup.LayoutParams param = new
                ViewGroup.LayoutParams(w,h);
        privacy_root.setLayoutParams(param);
        int y = (int)((HEIGHT-600f*Xskj.DEV_SCALE_H )*0.5f);
        int x = (int)(((float)WIDTH-w)*0.5f);
        privacy_root.setX(x);
        privacy_root.setY(y);
        LinearLayout mview1 = (LinearLayout)LayoutInflater.from(context).
                inflate(R.layout.layout_privacy_pro, null);
        privacy_root.addView(mview1);
        rLayout.addView(privacy_root);
        privacy_root.bringToFront();

        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rLayout.removeView(privacy_gray);
                rLayout.removeView(privacy_root);
                // commit writes synchronously, so the agree flag is stored before the video
                // resumes.
                SharedPreferences preferences = context.getSharedPreferences("privacy_agree", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("privacy_agree", 1);
                editor.commit();

                if (videoV!=null && !videoV.isPlaying())
                    videoV.start();
            }
        });
        // Disagreeing closes the panel the same way but stores nothing.
        findViewById(R.id.btn_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rLayout.removeView(privacy_gray);
                rLayout.removeView(privacy_root);
                if (videoV!=null && !videoV.isPlaying())
                    videoV.start();
            }
        });
        findViewById(R.id.btn_zhiding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted so the scroll back to the top runs from the UI queue after the click has
                // been handled.
                rLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        ScrollView sv = (ScrollView)findViewById(R.id.scrollView);
                        sv.smoothScrollTo(sv.getScrollX(), 0);
                    }
                });
            }
        });
        // Reads yszc.txt through PrivacyCenter on a worker thread, then switches to the UI thread,
        // because views may only be changed there. It reveals the text view and the scroll-to-top
        // button and fills in the text.
        TextView btn2 = (TextView) mview1.findViewById(R.id.yszc);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        PrivacyCenter  privacyCenter = new PrivacyCenter(context);
                        final String str = privacyCenter.initAssets("yszc.txt");
                        ((Activity)context).runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                findViewById(R.id.xq_content).setVisibility(View.VISIBLE);
                                findViewById(R.id.btn_zhiding).setVisibility(View.VISIBLE);
                                final TextView contentView = (TextView)findViewById(R.id.xq_content);
                                contentView.setText(str);
                                // Delayed 300 ms so the new text is laid out before getTop is
                                // read; the scroll stops 50 px above the text. The scroll view
                                // is this panel's, which agree or disagree may have removed.
                                rLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ScrollView findsview=(ScrollView)mview1.findViewById(R.id.scrollView);
                                        findsview.smoothScrollTo(findsview.getScrollX(), contentView.getTop()-50);
                                    }
                                }, 300);
                            }
                        });
                    }
                }.start();
            }
        });
        // Same flow as the link above, but with yhxy.txt.
        TextView btn7 = (TextView) mview1.findViewById(R.id.yhxy);
        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        PrivacyCenter  privacyCenter = new PrivacyCenter(context);
                        final String str = privacyCenter.initAssets("yhxy.txt");
                        ((Activity)context).runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                findViewById(R.id.xq_content).setVisibility(View.VISIBLE);
                                findViewById(R.id.btn_zhiding).setVisibility(View.VISIBLE);
                                final TextView contentView = (TextView)findViewById(R.id.xq_content);
                                contentView.setText(str);
                                rLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ScrollView findsview=(ScrollView)mview1.findViewById(R.id.scrollView);
                                        findsview.smoothScrollTo(findsview.getScrollX(), contentView.getTop()-50);
                                    }
                                }, 300);
                            }
                        });
                    }
                }.start();
            }
        });

    }

    /**
     * Shows a progress dialog until the video is prepared or fails, then plays the raw resource
     * mv_begin in a VideoView sized to the full device.
     */
    void setVideoView() {
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("Load Video");
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.show();
        videoV = new VideoView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Whatever the parent offers, the view is measured at the rounded device width and
                // height, so the video fills the screen.
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                setMeasuredDimension(Math.round(Xskj.DEV_WIDTH), Math.round(Xskj.DEV_HEIGHT));
            }
        };
        rLayout.addView(videoV);

        try {
            // An android.resource URI built from the package name and the numeric id addresses the
            // raw resource.
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.mv_begin);
            videoV.setVideoURI(uri);
            videoV.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (pDialog != null) {
                        pDialog.dismiss();
                        pDialog = null;
                    }
                    // Playback starts only once prepared; the dialog is dismissed first and the
                    // field nulled, so the error paths skip it later.
                    videoV.start();
                }
            });
            videoV.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // finish removes this screen, so pressing back in HomeActivity does not return
                    // to the intro.
                    Intent intent = new Intent(BeginActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            videoV.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (pDialog != null) {
                        pDialog.dismiss();
                        pDialog = null;
                    }
                    // Returning false leaves the error to VideoView's own handling once the dialog
                    // is gone.
                    return false;
                }
            });
        } catch (Exception e) {
            // Setting up the URI or listeners failed; the dialog is dropped so it does not stay on
            // screen over an unstarted video.
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
    }
}
