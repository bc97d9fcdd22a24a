/*
 * Runs one lesson of an addition and subtraction drill. A lesson video plays to the end of its
 * first segment, then a timed round of ten multiple-choice sums follows, then a score board lists
 * the sums not answered correctly. After the second video segment a sticker box plays and the
 * sticker screen opens. Segment bounds come from the course ini file into tp, and a half-second
 * polling chain (checkVideoTimePoint with VideoPlayRunnable) watches the video position to start
 * the round or the reward. The round is driven by doExercise, the one-second countdown in setClock
 * and the option clicks in OurButtonListener, which share currentqueno, arcrecord, clockcounter
 * and views keyed by the ID_ constants.
 */
package course;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import cn.lanbedor.xskjmi.R;

import com.GlobalData;
import com.ReplayMediaPlayer;
import com.Xskj;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import paster.Paster;
import paster.PasterMgr;

// 加减法练习
public class Day4
        extends Activity {
    Context context;
    RelativeLayout rLayout;

    /**
     * Start and end of the two video segments in milliseconds, filled in ini file order; index
     * tpIndicator - 1 selects the current one.
     */
    Xskj.TimePoint[] tp;
    ReplayMediaPlayer bgPlayer; // 背景音乐
    ReplayMediaPlayer effectPlayer; // 音效

    Handler vHandler; // 视频播放控制器
    VideoPlayRunnable vRunnable;
    /**
     * 1-based number of the question on screen, 1 to 10; the value 1 makes doExercise reshuffle
     * the sums before drawing.
     */
    int currentqueno; // 当前的第几题
    /**
     * 1 while the intro segment and its round run, 2 for the closing segment; continue on the
     * score board or an all-correct round adds one.
     */
    int tpIndicator; // 视频时间辍播放的指示器
    boolean isAnimating = false; // 动画播放锁
    int courseNo; // 课程编号
    /**
     * One entry per question: the four options as "id-imagename," pairs while it is open, "" once
     * answered correctly, "correctimage,chosenimage" after a wrong pick, ",?" when time ran out.
     * dispRecord lists every non-empty entry.
     */
    String[] arcrecord; // 每题的答题记录
    /**
     * Filled with the round's sums when they are shuffled, so the score board can redraw them
     * later, also those that time ran out on.
     */
    String[] examArcRecord = new String[10]; // 记录出过的题目(出题时写入,成绩单读取)

    int prepack; // 课程内置包（1:内置资源, 0:外部存储）
    /**
     * Position in milliseconds the video seeks to: a segment start, or where playback stood when
     * onPause raised the give-up prompt.
     */
    int videoSeek = 0; // 视频时间指针
    /**
     * True when the poller paused the video at a segment end, so closing the give-up prompt leaves
     * it paused instead of restarting it.
     */
    boolean logicPause = false; // 逻辑暂停时视频的停留标志

    ImageView stampPic = null; // 选择选项的章
    /**
     * Result of PasterMgr.goPaster: -2 and -1 both go straight to the opened box (only -2 plays
     * reward4 and waits longer), any other value shows a closed box first.
     */
    int newPasterNo; // 新获得的贴纸编号

    // 倒计时定时器
    int GAME_TIME = 0; // 游戏时间（以秒为单位）
    /**
     * Cancelled and set to null at every stop, so each setClock starts the only running timer.
     */
    Timer clockTimer = null;
    /**
     * Seconds still to show; reaching -1 ends the round, and 0 marks a round already over so
     * onResume and the no button do not restart the clock.
     */
    int clockcounter = GAME_TIME; // 时钟
    /**
     * Clock face, minutes digit, colon, tens digit and ones digit, replaced on every tick.
     */
    ImageView[] clockImgv = {null, null, null, null, null};

    // 控件的自增编号
    int ID_ZERO = 0;

    /**
     * Instance field initializers run in text order, so these finals take 0, 1, 2 and so on:
     * ID_HOME is 0, ID_OPT1 to ID_OPT4 are 6 to 9, ID_ARC_C1 to ID_ARC_C5 are 10 to 14, up to
     * ID_RECORD_TXT2 at 19.
     */
    final int ID_HOME = ID_ZERO++; // 回课程列表
    final int ID_PAD = ID_ZERO++; // 放弃提示图
    final int ID_GRAY = ID_ZERO++; // 暂停图层
    final int ID_YES = ID_ZERO++; // 确认放弃
    final int ID_NO = ID_ZERO++; // 继续做吧
    final int ID_TEST = ID_ZERO++; // 调试按钮
    /**
     * The correct option always gets ID_OPT1 and the wrong ones ID_OPT2 to ID_OPT4 in screen
     * order, so a click is judged by its id alone.
     */
    final int ID_OPT1 = ID_ZERO++; // 正确答案
    final int ID_OPT2 = ID_ZERO++; // 错误选项一
    final int ID_OPT3 = ID_ZERO++; // 错误选项二
    final int ID_OPT4 = ID_ZERO++; // 错误选项三
    final int ID_ARC_C1 = ID_ZERO++; // 算术表达式(一)
    final int ID_ARC_C2 = ID_ZERO++; // 算术表达式(二)
    final int ID_ARC_C3 = ID_ZERO++; // 算术表达式(三)
    final int ID_ARC_C4 = ID_ZERO++; // 算术表达式(四)
    final int ID_ARC_C5 = ID_ZERO++; // 算术表达式(五)
    final int ID_STAMP = ID_ZERO++; // 选项的印章
    final int ID_RETRY = ID_ZERO++; // 重新算术
    final int ID_GOON = ID_ZERO++; // 继续听课
    final int ID_RECORD_TXT1 = ID_ZERO++; // 成绩单上的题目提示1
    final int ID_RECORD_TXT2 = ID_ZERO++; // 成绩单上的题目提示2

    /**
     * One row layout per score board entry, handed to ExpressionAdapter.
     */
    ViewGroup[] recordviews;
    ListView recordList;
    ImageView homeBtn, testBtn;
    VideoView videoPlayerView;
    ProgressDialog pDialog; // 视频载入中的提示

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        rLayout = new RelativeLayout(context);
        // The root layout is 1024 by 768 scaled by the device factors; the coordinates passed to
        // the Xskj helpers below are in that 1024 by 768 space.
        rLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) (Xskj.DEV_SCALE_W * 1024.0f),
                (int) (Xskj.DEV_SCALE_H * 768.0f)));
        setContentView(rLayout);

        // 用户选择课程的编号
        courseNo = getIntent().getIntExtra(Xskj.INTENT_USER_CHOICE_COURSE_NO_INT, 0);
        System.out.println("user selected course " + courseNo);

        // 读取课程配置
        prepack = GlobalData.IAP_pack[courseNo - 1].prepack;
        String[] temp;
        if (prepack == 1) {
            temp = Xskj.readExtTextFile(context, "lesson" + courseNo, "ini", "arc" + courseNo, false, false);
        }
        else {
            temp = Xskj.readExtTextFile(context, "lesson" + courseNo, "ini", "arc" + courseNo, true, false);
        }

        // 从ini中读取时间节点
        tp = new Xskj.TimePoint[2];
        vHandler = null;
        vRunnable = null;
        int tIndex = 0;
        // Each line containing day4_mp4_part_info= is split on '|' (escaped, since split takes a
        // regex) and fields 2 and 3 are seconds; fields 1.5 and 42.25 become a TimePoint of 1500
        // to 42250 ms. Matching lines fill tp[0] then tp[1].
        for (int i = 0; i < temp.length; i++) {
            if (temp[i].contains("day4_mp4_part_info=")) {
                String[] ts = temp[i].split("\\|");
                float fStart = Float.parseFloat(ts[2]);
                float fEnd = Float.parseFloat(ts[3]);
                tp[tIndex] = new Xskj.TimePoint(Math.round(fStart * 1000), Math.round(fEnd * 1000));
                tIndex++;
            }
        }

        recordList = null;
        // 解析时间长度（难度1,2,3）
        GAME_TIME = GlobalData.gArcDegree;
        GAME_TIME = GAME_TIME == 0 ? 1 : GAME_TIME;
        GAME_TIME = 150 - GAME_TIME * 30;
        clockcounter = GAME_TIME;

        // 回主界面按钮
        homeBtn = Xskj.addImageViewButton(context, ID_HOME, R.raw.arc_gohome1_btn_1, R.raw.arc_gohome1_btn_2, rLayout, 14, 14, false);
        homeBtn.setOnClickListener(new OurButtonListener());

        // 调试界面
        if (Xskj.TEST_TYPE != Xskj.TEST_CLOSE) {
            testBtn = Xskj.addImageViewButton(context, ID_TEST, R.raw.btn_lilina1, R.raw.btn_lilina2, rLayout, 14,
                    150, false);
            testBtn.setOnClickListener(new OurButtonListener());
        }

        // 背景音乐
        bgPlayer = ReplayMediaPlayer.playEffectFromID(context, bgPlayer, R.raw.arc_bgm_2);
        bgPlayer.setLooping(true);

        // Segment 1 ends in the exercise round; from here the poller started inside
        // playVideoAtNewTimePoint drives the lesson.
        tpIndicator = 1; // 第一段介绍片的播放
        playVideoAtNewTimePoint(); // 课程介绍片
    }

    protected void onResume() {
        super.onResume();

        System.out.println("onResume");
        if (bgPlayer != null && !bgPlayer.isPlaying()) bgPlayer.start();
        View txtPad = findViewById(ID_PAD);
        View rec1 = findViewById(ID_RECORD_TXT1);
        // The clock resumes only when neither the give-up prompt nor the score board is showing
        // and the count is strictly between 0 and GAME_TIME, that is, a round had ticked at least
        // once and not ended.
        if (rec1 == null && txtPad == null && clockcounter < GAME_TIME && clockcounter > 0) {
            setClock();
        }
    }

    protected void onPause() {
        super.onPause();

        System.out.println("onPause");
        if (bgPlayer != null && bgPlayer.isPlaying()) bgPlayer.pause();
        // Leaving the app while home is usable raises the same give-up prompt as the home button,
        // without fades, and stores the video position in videoSeek so onPrepared can seek back to
        // it. With the prompt already up, homeBtn is disabled and this block is skipped, so the
        // prompt is never added twice.
        if (findViewById(ID_HOME) != null && homeBtn.isEnabled()) {
            System.out.println("touch btn home.");

            homeBtn.setEnabled(false);
            if (videoPlayerView != null) {
                videoPlayerView.pause();
                videoSeek = videoPlayerView.getCurrentPosition();
            }
            Xskj.setEnableById(rLayout, ID_OPT1, false);
            Xskj.setEnableById(rLayout, ID_OPT2, false);
            Xskj.setEnableById(rLayout, ID_OPT3, false);
            Xskj.setEnableById(rLayout, ID_OPT4, false);

            Xskj.setEnableById(rLayout, ID_GOON, false);
            Xskj.setEnableById(rLayout, ID_RETRY, false);
            if (recordList != null) {
                recordList.setEnabled(false);
            }

            if (clockTimer != null) {
                clockTimer.cancel();
                clockTimer = null;
            }

            ImageView grayBg = Xskj.addImageView(context, R.raw.arc_gray_round_bg, rLayout, 0, 0, false);
            grayBg.setId(ID_GRAY);
            ImageView txtPad = Xskj.addImageView(context, R.raw.arc_giveup_text, rLayout, 512, 384, true);
            txtPad.setId(ID_PAD);
            ImageView yesBtn = Xskj.addImageViewButton(context, ID_YES, R.raw.arc_giveup_btn_yes_1,
                    R.raw.arc_giveup_btn_yes_2, rLayout, 392, 384, false);
            yesBtn.setOnClickListener(new OurButtonListener());
            ImageView noBtn = Xskj.addImageViewButton(context, ID_NO, R.raw.arc_giveup_btn_no_1, R.raw.arc_giveup_btn_no_2,
                    rLayout, 558, 384, false);
            noBtn.setOnClickListener(new OurButtonListener());
        }

        // The countdown stops on every pause, whether or not the prompt was just raised.
        if (clockTimer != null) {
            clockTimer.cancel();
            clockTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // A video still loading when the lesson is left has its dialog closed here, and music
        // still playing when the lesson ends is released.
        if (pDialog != null) pDialog.dismiss();
        if (bgPlayer != null) bgPlayer.release();
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 结束按钮事件start----------------------------------
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 1.背景音乐取消
            if (bgPlayer != null) {
                // bgPlayer is nulled after release so onDestroy does not release it a second time.
                bgPlayer.stop(true);
                bgPlayer.release();
                bgPlayer = null;
            }

            // 2.视频取消
            if (videoPlayerView != null) {
                rLayout.removeView(videoPlayerView);
                videoPlayerView = null;
            }

            rLayout.removeAllViews();
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void gotPaster() {

        // 新的贴纸
        newPasterNo = PasterMgr.goPaster(this, courseNo, 4);

        // 判断是否全部贴纸都已经获取
        int addtype = 0;
        if (newPasterNo == -2) {
            addtype = 2; // 全获（全）
            effectPlayer = ReplayMediaPlayer.playEffectFromID(context, effectPlayer, R.raw.reward4);
        }
        else if (newPasterNo == -1) {
            addtype = 2; // 已经获得（全）
        }
        else {
            addtype = 1; // 新获得（点开）
            effectPlayer = ReplayMediaPlayer.playEffectFromID(context, effectPlayer, R.raw.reward1);
        }

        // A new sticker shows a closed box that opens only when tapped; the other cases show the
        // opened box at once. Both paths end in pasterbox_action, which ends this activity.
        if (addtype == 1) {
            ImageView pbox = Xskj.addFrameAnimationFromResourse(context, 500, "paster_box_", 2, 20, rLayout, 512, 384, true,
                    true, 1);
            pbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    effectPlayer = ReplayMediaPlayer.playEffectFromID(context, effectPlayer, R.raw.arc_effect_btn);
                    rLayout.removeView(v);
                    ImageView p2 = Xskj.addFrameAnimationFromResourse(context, 500, "paster_box2_", 3, 50, rLayout, 512, 384, true,
                            true, 1);
                    pasterbox_action(p2);
                }
            });
        }
        else if (addtype == 2) {
            ImageView p2 = Xskj.addFrameAnimationFromResourse(context, 500, "paster_box2_", 3, 50, rLayout, 512, 384, true,
                    true, 1);
            pasterbox_action(p2);
        }
    }

    private void pasterbox_action(ImageView imageView) {
        // 放大动画
        ObjectAnimator aniX = ObjectAnimator.ofFloat(imageView, "scaleX", 1.1f);
        ObjectAnimator aniY = ObjectAnimator.ofFloat(imageView, "scaleY", 1.1f);
        // 缩小动画
        ObjectAnimator aniX2 = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f);
        ObjectAnimator aniY2 = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f);

        // 动画集
        AnimatorSet aniSetA = new AnimatorSet();
        AnimatorSet aniSetB = new AnimatorSet();
        AnimatorSet aniSetC = new AnimatorSet();
        AnimatorSet aniSetD = new AnimatorSet();

        aniSetA.playTogether(aniX, aniY);
        aniSetB.playTogether(aniX2, aniY2);
        aniSetC.playTogether(aniX, aniY);
        aniSetD.playTogether(aniX2, aniY2);

        AnimatorSet aniSetAll = new AnimatorSet();
        aniSetAll.playSequentially(aniSetA, aniSetB, aniSetC, aniSetD);
        // setDuration on the outer set applies 100 ms to every child, so the four steps take about
        // 400 ms after the delay.
        aniSetAll.setDuration(100);

        // 获得全部贴纸时延迟更久
        if (newPasterNo == -2) {
            aniSetAll.setStartDelay(4500);
        }
        else {
            aniSetAll.setStartDelay(2000);
        }

        aniSetAll.start();
        // On end the screen is cleared, this activity finishes and Paster opens with courseNo and
        // newPasterNo as extras.
        aniSetAll.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator arg0) {

                rLayout.removeAllViews();
                finish();

                Intent intent = new Intent(context, Paster.class);
                intent.putExtra(Xskj.INTENT_USER_CHOICE_COURSE_NO_INT, courseNo);
                intent.putExtra(Xskj.INTENT_NEW_GOT_PASTER, newPasterNo);
                startActivity(intent);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationStart(Animator arg0) {
            }
        });
    }

    /**
     * 播放指定时间段的视频
     *
     */
    private void playVideoAtNewTimePoint() {
        System.out.println("video time point indicator = " + tpIndicator);
        int tEnd = 0;
        // Segment 1 builds the video view and loads the file; segment 2 reuses the existing view
        // and only seeks to its start. Any other indicator does nothing. Both start the end check
        // for the segment's end time.
        if (tpIndicator == 1) {
            videoSeek = tp[tpIndicator - 1].start;
            tEnd = tp[tpIndicator - 1].end;
            setLessonVideo(prepack, "mv_lesson" + courseNo);
            checkVideoTimePoint(tEnd);
        }
        else if (tpIndicator == 2) { // 播放视频的第 2 段
            videoSeek = tp[tpIndicator - 1].start;
            tEnd = tp[tpIndicator - 1].end;
            videoPlayerView.seekTo(videoSeek);
            videoPlayerView.start();
            // Cleared so the give-up prompt's no button resumes this segment again.
            logicPause = false;

            checkVideoTimePoint(tEnd);
        }
    }

    // *****************************************************************
    // 通过定时器检测当前播放帧是否是课程章段末尾
    // *****************************************************************
    private void checkVideoTimePoint(int targetPt) {
        // Each check posts one VideoPlayRunnable on a new Handler bound to the calling thread; the
        // runnable reposts itself, so the calls form a chain lasting until the end time is
        // reached.
        new Handler().postDelayed(new VideoPlayRunnable(targetPt), 500); // 每隔500ms
    }

    /**
     * One poll of the video position against the segment end targetPt; polling continues while
     * playback is short of it, including while the prompt has paused it.
     */
    class VideoPlayRunnable
            implements Runnable {
        int targetPt;

        public VideoPlayRunnable(int targetPt) {
            this.targetPt = targetPt;
        }

        @Override
        public void run() {
            if (videoPlayerView != null) {
                if (videoPlayerView.getCurrentPosition() < targetPt) {
                    checkVideoTimePoint(targetPt);
                }
                else {
                    // Segment 1 ended: the video is frozen and round one starts with a full clock
                    // and an empty record, the clock before the first question is drawn.
                    if (tpIndicator == 1) {
                        videoPlayerView.pause();
                        logicPause = true;
                        currentqueno = 1;
                        System.out.println("go to arithmetic :" + currentqueno);

                        clockcounter = GAME_TIME;
                        setClock();

                        arcrecord = new String[10];
                        doExercise();

                    }
                    else if (tpIndicator == 2) {

                        System.out.println("lesson end");

                        // Segment 2 ended: the video is frozen and the sticker reward follows.
                        videoPlayerView.pause();
                        logicPause = true;
                        gotPaster();
                    }
                }
            }
            else if (!isFinishing()) {
                // Keep polling while no video view exists, so the end check resumes once one is
                // set, until the lesson is left.
                checkVideoTimePoint(targetPt);
            }
        }
    }

    /**
     * 设定课程视频
     **/
    private void setLessonVideo(int prepack, String videoname) {

        // The loading dialog stays until the video is prepared or fails; onDestroy dismisses it if
        // it is still set.
        pDialog = new ProgressDialog(context);
        pDialog.setTitle("Load Video");
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.show();

        // The measure specs from the parent are run through super and then replaced, so the view
        // always reports the full scaled 1024 by 768 size.
        videoPlayerView = new VideoView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                setMeasuredDimension(Math.round(Xskj.DEV_SCALE_W * 1024.0f),
                        Math.round(Xskj.DEV_SCALE_H * 768.0f));
            }
        };
        rLayout.addView(videoPlayerView);

        // The video view is added after the buttons, so home, test and give-up views are raised
        // again to stay above it.
        Xskj.bringBtnToFront(new int[]{ID_HOME, ID_TEST, ID_GRAY, ID_PAD, ID_YES, ID_NO}, rLayout);

        try {
            Uri videoUri = null;
            // prepack 1 plays the raw resource named videoname, looked up by name; prepack 0 plays
            // videoname.3gp from folder arc plus courseNo under EXTERNAL_SAVE_DIR. Any other value
            // leaves videoUri null.
            if (prepack == 1) {
                int id = getResources().getIdentifier(videoname, "raw", getPackageName());
                videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + id);
            }
            else if (prepack == 0) {
                String sdCardVideoPath = Xskj.EXTERNAL_SAVE_DIR + "arc" + courseNo + "/" + videoname + ".3gp";
                videoUri = Uri.fromFile(new File(sdCardVideoPath));
            }

            videoPlayerView.setVideoURI(videoUri);
            videoPlayerView.seekTo(videoSeek);
            videoPlayerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // If the give-up prompt is showing when loading ends, the video only seeks to
                // videoSeek and stays paused; the no button starts it later.
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (pDialog != null) {
                        pDialog.dismiss();
                        pDialog = null;
                    }
                    if (findViewById(ID_PAD) != null) {
                        videoPlayerView.seekTo(videoSeek);
                    }
                    else {
                        videoPlayerView.start();
                    }
                }
            });
            videoPlayerView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer arg0, int arg1, int arg2) {

                    if (pDialog != null) {
                        pDialog.dismiss();
                        pDialog = null;
                    }
                    return false;
                }
            });
            videoPlayerView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    videoPlayerView.pause();
                }
            });
        }
        catch (Exception e) {
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 显示倒数时钟
     */
    private void setClock() {

        // Ticks at once and then every 1000 ms; each tick runs on the UI thread because it changes
        // views, and first removes the previous clock images.
        clockTimer = new Timer();
        clockTimer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // -1 comes only on the tick after 0:00 was shown, so the round ends one
                        // second after the clock reads zero; clockcounter goes back to 0 so the
                        // clock cannot be resumed.
                        if (clockcounter == -1) {
                            clockcounter = 0;
                            clockTimer.cancel();
                            clockTimer = null;

                            // 移除题目和选项
                            for (int i = 0; i < 5; i++) {
                                if (i < 4) {
                                    Xskj.removeViewById(rLayout, ID_OPT1 + i);
                                }
                                Xskj.removeViewById(rLayout, ID_ARC_C1 + i);
                            }
                            if (stampPic != null) {
                                stampPic.setVisibility(View.GONE);
                            }

                            // 时钟倒计时完了什么都不显示
                            for (int i = 0; i < 5; i++) {
                                if (clockImgv[i] != null) {
                                    rLayout.removeView(clockImgv[i]);
                                }
                            }

                            // 未回答的题
                            for (int i = currentqueno - 1; i < 10; i++) {
                                arcrecord[i] = ",?"; // 问号代替
                            }
                            // dispRecord returns false only when every entry is empty, and then
                            // segment 2 starts at once.
                            boolean flag = dispRecord();
                            if (!flag) {
                                tpIndicator++;
                                playVideoAtNewTimePoint();
                            }
                        }
                        else {
                            for (int i = 0; i < 5; i++) {
                                if (clockImgv[i] != null) {
                                    rLayout.removeView(clockImgv[i]);
                                }
                            }
                            // 倒计时时钟上显示
                            int first = clockcounter / 60;
                            int gap = clockcounter - first * 60;
                            int second = gap / 10;
                            int third = gap % 10;

                            clockcounter--;

                            // 显示倒计时
                            clockImgv[0] = Xskj.addImageView(context, R.raw.arc_clock, rLayout, 512, 95, true);

                            String id1 = "arc_clock_num_" + first;
                            // Each digit image is looked up by the name arc_clock_num_ followed by
                            // the digit.
                            int rid1 = getResources().getIdentifier(id1, "raw", getPackageName());
                            clockImgv[1] = Xskj.addImageView(context, rid1, rLayout, 487, 100, true);

                            clockImgv[2] = Xskj.addImageView(context, R.raw.arc_clock_colon, rLayout, 517, 100, true);

                            String id2 = "arc_clock_num_" + second;
                            int rid2 = getResources().getIdentifier(id2, "raw", getPackageName());
                            clockImgv[3] = Xskj.addImageView(context, rid2, rLayout, 547, 100, true);

                            String id3 = "arc_clock_num_" + third;
                            int rid3 = getResources().getIdentifier(id3, "raw", getPackageName());
                            clockImgv[4] = Xskj.addImageView(context, rid3, rLayout, 577, 100, true);

                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * 创建算式图像到viewgroup中(出题和成绩单都会调用)
     *
     * @param isRecord 是否为成绩单的算式
     * @param queIndex 出题索引
     * @param recordchoice 用户选择的选项
     * @param offset 视图组的偏移量(未使用)
     * @param vgroup 算式图像所在的视图组
     * @return 算式的结果
     */
    private int dispExpression(boolean isRecord, int queIndex, String recordchoice, int offset, ViewGroup vgroup) {

        String curexpression = null;
        int operator = 0, opIndex = 0, arc1, arc2;

        if (isRecord) {
            // 成绩单(回放)
            curexpression = examArcRecord[queIndex];
            System.out.println("create arc (rec) [" + queIndex + "]" + curexpression);
        }
        else {
            // 出题(生成)
            curexpression = CourseConstant.D4Arithmetics[courseNo - 1][queIndex];
            examArcRecord[queIndex] = curexpression;
            System.out.println("create arc (gen) [" + queIndex + "]" + curexpression);
        }

        // Finds the first + or -; operator becomes 1 for plus and 2 for minus. For "7+5" that
        // gives opIndex 1, arc1 7, arc2 5 and result 12.
        for (int i = 0; i < curexpression.length(); i++) {
            String temp = curexpression.substring(i, i + 1);
            if (temp.equals("+")) {
                operator = 1;
                opIndex = i;
                break;
            }
            else if (temp.equals("-")) {
                operator = 2;
                opIndex = i;
                break;
            }
        }
        // 将出题转换成3段
        arc1 = Integer.valueOf(curexpression.substring(0, opIndex));
        arc2 = Integer.valueOf(curexpression.substring(opIndex + 1, curexpression.length()));

        int result;
        // Any operator other than 1 is computed as a subtraction.
        if (operator == 1) {
            result = arc1 + arc2;
        }
        else {
            result = arc1 - arc2;
        }


        // 逐个出题图片的位置
        Point[] posxy = new Point[6];
        if (isRecord) {
            // 成绩单算式
            posxy[0] = new Point(220, 70);
            posxy[1] = new Point(276, 70);
            posxy[2] = new Point(380, 70);
            posxy[3] = new Point(445, 70);
            posxy[4] = new Point(550, 70);
            posxy[5] = new Point(820, 70);
        }
        else {
            // 答题画面的算式
            posxy[0] = new Point(225, 219);
            posxy[1] = new Point(387, 225);
            posxy[2] = new Point(515, 219);
            posxy[3] = new Point(671, 222);
            posxy[4] = new Point(805, 219);
            posxy[5] = null;
        }

        String id;
        for (int i = 0; i < 6; i++) {
            id = null;
            if (i == 0) {
                id = "d4_arcnum" + arc1;
            }
            else if (i == 1) {
                id = "d4_operator" + operator;
            }
            else if (i == 0 || i == 2) {
                id = "d4_arcnum" + arc2;
            }
            else if (i == 3) {
                id = "d4_operator5"; // 等号
            }
            else if (i == 4) {
                // On the score board slot 4 shows the picked option's number, cut after the
                // 12-character prefix arc_optnum2_ (arc_optnum2_8 gives 8); a "?" record and every
                // exercise screen show the question mark image.
                if (isRecord && !recordchoice.equals("?")) {
                    id = "d4_arcnum" + recordchoice.substring(12);
                }
                else {
                    id = "d4_operator6"; // 问号
                }
            }
            else if (i == 5) {
                id = "d4_arcnum" + result;
            }

            // Each image gets ID_ARC_C1 plus its slot, so a finished question can be cleared by
            // id.
            int resid = getResources().getIdentifier(id, "raw", getPackageName());
            ImageView im;
            if (isRecord) { // 成绩单图标
                // Score board images are drawn at half scale into the row's own layout.
                im = Xskj.addImageViewWithScale(context, resid, vgroup, posxy[i].x, posxy[i].y, 0.5f, true);
                im.setId(ID_ARC_C1 + i);
            }
            else if (!isRecord && posxy[i] != null) { // 答题画面不显示结果(第6个位置为空)
                im = Xskj.addImageView(context, resid, vgroup, posxy[i].x, posxy[i].y, true);
                im.setId(ID_ARC_C1 + i);
            }
        }

        return result;
    }

    /**
     * 出题
     */
    private void doExercise() {

        // 防止出题重复(每轮开始时打乱一次题目顺序)
        if (currentqueno == 1) {
            int[] temp = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
            String[] tempArr = new String[10];

            for (int i = 0; i < 10; i++) {
                // Math.random() * 10000 rounded, mod 10, gives 0 to 9.
                int exerciseNo = (int) (Math.round(Math.random() * 10000) % 10);

                boolean ok = true;
                for (int j = 0; j < temp.length; j++) {
                    if (exerciseNo == temp[j]) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    temp[i] = exerciseNo;
                    tempArr[i] = CourseConstant.D4Arithmetics[courseNo - 1][exerciseNo];
                }
                else {
                    i--;
                }
            }

            for (int i = 0; i < 10; i++) {
                CourseConstant.D4Arithmetics[courseNo - 1][i] = examArcRecord[i] = tempArr[i];
            }
        }

        // 查询出题所需要的 预规划的算式, currentqueno:第几题
        int qFinRslt = dispExpression(false, this.currentqueno - 1, null, 0, rLayout);

        // 选项产生(3个不重复的错误选项)
        int[] wrongAns = {0, 0, 0};
        // Each wrong answer is the result plus a random offset of -4 to 4; a candidate is redrawn
        // if it equals the result, falls outside 0 to 20, or matches a wrongAns slot. Slots start
        // at 0, so 0 is never picked. For result 3, offset -4 gives -1 and is redrawn; offset 2
        // gives 5 and is kept.
        for (int i = 0; i < wrongAns.length; i++) {
            int sign = (int) (Math.round(Math.random() * 10000) % 2);
            sign = sign == 1 ? 1 : -1; // -1 or 1
            int qFakeRslt = (int) (Math.round(Math.random() * 10000) % 5) * sign;
            qFakeRslt = qFinRslt + qFakeRslt;

            boolean ok = true;
            for (int j = 0; j < wrongAns.length; j++) {
                if (qFakeRslt == wrongAns[j] || qFakeRslt == qFinRslt || qFakeRslt < 0 || qFakeRslt > 20) {
                    ok = false;
                    break;
                }
            }

            if (ok) {
                wrongAns[i] = qFakeRslt;
            }
            else {
                i--;
            }
        }

        // 选项随机分配到4个位置
        String[] choiceid = {null, null, null, null};
        // (random + 1) * 10000 rounded, mod 4, picks slot 0 to 3 for the right answer; the wrong
        // answers fill the other slots left to right.
        int right = (int) (Math.round((Math.random() + 1) * 10000) % 4);
        choiceid[right] = "arc_optnum2_" + qFinRslt;
        int w = 0;
        for (int c = 0; c < 4; c++) {
            if (choiceid[c] == null) {
                choiceid[c] = "arc_optnum2_" + wrongAns[w];
                w++;
            }
        }

        // 创建该题的选项记录字符串: id-choiceid,
        arcrecord[currentqueno - 1] = "";
        int errorbtni = 1;
        for (int i = 0; i < 4; i++) {
            int resid = getResources().getIdentifier(choiceid[i], "raw", getPackageName());
            // Options sit 200 apart starting at x 210, all at y 410.
            ImageView opt = Xskj.addImageView(context, resid, rLayout, 210 + i * 200, 410, true);
            if (i == right) {
                opt.setId(ID_OPT1);
            }
            else {
                opt.setId(ID_OPT1 + errorbtni);
                errorbtni++;
            }
            opt.setOnClickListener(new OurButtonListener());

            arcrecord[currentqueno - 1] += opt.getId() + "-" + choiceid[i] + ",";
        }
    }

    /**
     * 显示成绩单
     */
    private boolean dispRecord() {

        // Counts questions whose record is non-empty, that is, answered wrongly or timed out;
        // correct answers were cleared to "". With none, nothing is shown and false tells the
        // caller to start segment 2.
        int unfinished = 0;
        for (int i = 0; i < arcrecord.length; i++) {
            if (!arcrecord[i].isEmpty()) {
                unfinished += 1;
            }
        }
        System.out.println("arithmetic wrong count = " + unfinished);
        if (unfinished == 0) {
            return false;
        }

        recordviews = new ViewGroup[unfinished];
        int currentinc = 0;
        for (int i = 0; i < 10; i++) {
            if (!arcrecord[i].isEmpty()) {

                // Field 1 is the picked option's image name, or "?" for a timed-out question;
                // "arc_optnum2_3,arc_optnum2_5" gives arc_optnum2_5.
                String s = arcrecord[i].split(",")[1];
                recordviews[currentinc] = new RelativeLayout(context);

                // Each row is its own RelativeLayout holding that sum at half scale with the pick
                // and the correct result.
                dispExpression(true, i, s, currentinc * 100, recordviews[currentinc]);
                currentinc++;
            }
        }

        // 成绩表视图
        ExpressionAdapter exadapter = new ExpressionAdapter(context, unfinished, recordviews);
        recordList = new ListView(context);
        recordList.setAdapter(exadapter);
        Xskj.adjustViewLayoutWithWH(recordList, 512, 310, 1024.0f, 360.0f, true);
        recordList.setDivider(null);
        recordList.setVerticalScrollBarEnabled(false);
        recordList.setSelector(R.color.Transparent);
        rLayout.addView(recordList);

        // 标签+继续按钮+重试按钮
        Xskj.addImageView(context, R.raw.arc_score_board_label_1, rLayout, 330, 90, true).setId(ID_RECORD_TXT1);
        Xskj.addImageView(context, R.raw.arc_score_board_label_2, rLayout, 760, 90, true).setId(ID_RECORD_TXT2);
        ImageView btngo = Xskj.addImageViewButton(context, ID_GOON, R.raw.arc_next_btn_1, R.raw.arc_next_btn_2, rLayout,
                920, 400, true);
        btngo.setOnClickListener(new OurButtonListener());
        ImageView btnre = Xskj.addImageViewButton(context, ID_RETRY, R.raw.arc_replay_btn_1, R.raw.arc_replay_btn_2, rLayout,
                920, 500, true);
        btnre.setOnClickListener(new OurButtonListener());
        return true;
    }

    /**
     * Rewrites the open question's record to "correctimage,chosenimage" by matching ids in the
     * id-imagename pairs. For "7-arc_optnum2_5,6-arc_optnum2_3,..." and a click on id 7 it becomes
     * "arc_optnum2_3,arc_optnum2_5". Called only for wrong picks.
     */
    private void recordUserChoiceOptionByIndex(int index) {
        String[] temp = arcrecord[currentqueno - 1].split(",");
        String correct = null;
        String user = null;
        for (int i = 0; i < temp.length; i++) {
            String id = temp[i].split("-")[0];
            if (id.equals(String.valueOf(index))) {
                user = temp[i].split("-")[1]; // 用户选择
            }
            else if (id.equals(String.valueOf(ID_OPT1))) {
                correct = temp[i].split("-")[1]; // 正确答案
            }
        }
        // 记录: 正确答案,用户选择
        arcrecord[currentqueno - 1] = correct + "," + user;
    }

    /**
     * 按钮点击事件
     */
    private class OurButtonListener
            implements View.OnClickListener {
        public void onClick(View v) {
            // Clicks are ignored while an answer's stamp fade runs, so nothing acts on a question
            // that is being closed.
            if (isAnimating) {
                return;
            }

            ReplayMediaPlayer.playUniqueEffectFromID(context, R.raw.arc_effect_btn);

            // 返回按钮 ------------------------------------------------------------
            if (v.getId() == ID_HOME) {
                System.out.println("touch btn home.");

                homeBtn.setEnabled(false);
                if (videoPlayerView != null) {
                    videoPlayerView.pause();
                }
                Xskj.setEnableById(rLayout, ID_OPT1, false);
                Xskj.setEnableById(rLayout, ID_OPT2, false);
                Xskj.setEnableById(rLayout, ID_OPT3, false);
                Xskj.setEnableById(rLayout, ID_OPT4, false);

                Xskj.setEnableById(rLayout, ID_GOON, false);
                Xskj.setEnableById(rLayout, ID_RETRY, false);
                if (recordList != null) {
                    recordList.setEnabled(false);
                }

                if (clockTimer != null) {
                    clockTimer.cancel();
                    clockTimer = null;
                }

                ImageView grayBg = Xskj.addImageView(context, R.raw.arc_gray_round_bg, rLayout, 0, 0, false);
                grayBg.setId(ID_GRAY);
                Xskj.doAnim(context, grayBg, Xskj.ANIM_FADE_IN);
                ImageView txtPad = Xskj.addImageView(context, R.raw.arc_giveup_text, rLayout, 512, 384, true);
                txtPad.setId(ID_PAD);
                Xskj.doAnim(context, txtPad, Xskj.ANIM_FADE_IN);
                ImageView yesBtn = Xskj.addImageViewButton(context, ID_YES, R.raw.arc_giveup_btn_yes_1,
                        R.raw.arc_giveup_btn_yes_2, rLayout, 392, 384, false);
                yesBtn.setOnClickListener(new OurButtonListener());
                Xskj.doAnim(context, yesBtn, Xskj.ANIM_FADE_IN);
                ImageView noBtn = Xskj.addImageViewButton(context, ID_NO, R.raw.arc_giveup_btn_no_1, R.raw.arc_giveup_btn_no_2,
                        rLayout, 558, 384, false);
                noBtn.setOnClickListener(new OurButtonListener());
                Xskj.doAnim(context, noBtn, Xskj.ANIM_FADE_IN);
            }
            else if (v.getId() == ID_YES) {
                // 直接返回上一画面
                System.out.println("touch btn yes.");

                if (bgPlayer != null) {
                    bgPlayer.stop(true);
                    bgPlayer.release();
                    bgPlayer = null;
                }
                if (videoPlayerView != null) {
                    rLayout.removeView(videoPlayerView);
                    videoPlayerView = null;
                }

                rLayout.removeAllViews();
                finish();
            }
            else if (v.getId() == ID_NO) {

                System.out.println("touch btn no.");

                // No undoes the prompt; the video resumes only if it was playing, not if the
                // poller had paused it at a segment end.
                if (!homeBtn.isEnabled()) {
                    homeBtn.setEnabled(true);
                }
                if (videoPlayerView != null) {
                    System.out.println("current indicator = " + tpIndicator + "logicPause = " + logicPause);
                    if (!logicPause) {
                        videoPlayerView.start();
                    }
                }

                Xskj.removeViewById(rLayout, ID_YES);
                Xskj.removeViewById(rLayout, ID_NO);
                Xskj.removeViewById(rLayout, ID_GRAY);
                Xskj.removeViewById(rLayout, ID_PAD);

                Xskj.setEnableById(rLayout, ID_OPT1, true);
                Xskj.setEnableById(rLayout, ID_OPT2, true);
                Xskj.setEnableById(rLayout, ID_OPT3, true);
                Xskj.setEnableById(rLayout, ID_OPT4, true);

                Xskj.setEnableById(rLayout, ID_GOON, true);
                Xskj.setEnableById(rLayout, ID_RETRY, true);
                if (recordList != null) {
                    recordList.setEnabled(true);
                }

                // 继续倒计时
                View rec1 = findViewById(ID_RECORD_TXT1);
                if (rec1 == null && clockcounter < GAME_TIME && clockcounter > 0) {
                    setClock();
                }
            }
            else if (v.getId() == ID_RETRY) {
                if (recordList != null) {
                    rLayout.removeView(recordList);
                }
                Xskj.removeViewById(rLayout, ID_GOON);
                Xskj.removeViewById(rLayout, ID_RETRY);
                Xskj.removeViewById(rLayout, ID_RECORD_TXT1);
                Xskj.removeViewById(rLayout, ID_RECORD_TXT2);

                currentqueno = 1;
                System.out.println("go to arithmetic :" + currentqueno);

                clockcounter = GAME_TIME;
                setClock();

                arcrecord = new String[10];
                doExercise();
            }
            else if (v.getId() == ID_GOON) {
                if (recordList != null) {
                    rLayout.removeView(recordList);
                }
                Xskj.removeViewById(rLayout, ID_GOON);
                Xskj.removeViewById(rLayout, ID_RETRY);
                Xskj.removeViewById(rLayout, ID_RECORD_TXT1);
                Xskj.removeViewById(rLayout, ID_RECORD_TXT2);

                tpIndicator++;
                playVideoAtNewTimePoint();
            }
            else if (v.getId() == ID_TEST) {
                System.out.println("touch btn test.");

                Xskj.removeViewById(rLayout, ID_TEST);
                testBtn = Xskj.addImageViewButton(context, ID_TEST, R.raw.btn_lilina1, R.raw.btn_lilina2, rLayout, 14,
                        150, false);
                testBtn.setOnClickListener(new OurButtonListener());

                if (Xskj.TEST_TYPE == Xskj.TEST_COURSE) {
                    if (videoPlayerView != null && videoPlayerView.isPlaying()) {
                        System.out.println("duration = " + videoPlayerView.getDuration());
                        // tp has two entries, so the seek happens only for indicator 1 or 2.
                        if (tpIndicator <= tp.length) {
                            videoPlayerView.seekTo(tp[tpIndicator - 1].end - 1000); // 播放到最后1秒钟
                        }
                    }
                }
                else if (Xskj.TEST_TYPE == Xskj.TEST_PASTER) {
                    gotPaster();
                }
            }
            else if (v.getId() >= ID_OPT1 && v.getId() <= ID_OPT4) {
                // isAnimating blocks every click until the stamp fade ends.
                isAnimating = true;
                if (v.getId() == ID_OPT1) { // 答对则清空该题记录
                    arcrecord[currentqueno - 1] = "";
                }
                else {
                    // A wrong pick keeps the correct and chosen images for the score board.
                    recordUserChoiceOptionByIndex(v.getId());
                }

                Xskj.setEnableById(rLayout, ID_OPT1, false);
                Xskj.setEnableById(rLayout, ID_OPT2, false);
                Xskj.setEnableById(rLayout, ID_OPT3, false);
                Xskj.setEnableById(rLayout, ID_OPT4, false);

                effectPlayer = ReplayMediaPlayer.playEffectFromID(context, effectPlayer, R.raw.arc_effect_stamp);

                // The previous stamp is removed first, so at most one stamp exists.
                if (stampPic != null) {
                    rLayout.removeView(stampPic);
                    stampPic = null;
                }

                String id = null;
                if (v.getId() == ID_OPT1) {
                    id = "arc_sign_true"; // 正确
                }
                else {
                    id = "arc_sign_false";// 错误
                }
                int rid = getResources().getIdentifier(id, "raw", getPackageName());
                stampPic = Xskj.addImageView(context, rid, rLayout, 512, 324, true);
                stampPic.setTag(ID_STAMP);
                Animation anim = Xskj.doAnim(context, stampPic, Xskj.ANIM_FADE_IN);
                // The 100 ms fade's end callback moves the lesson on to the next question or the
                // score board.
                anim.setDuration(100);
                anim.setFillAfter(false);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation animation) {

                        // Clears the finished question's options and expression images before the
                        // next is drawn.
                        for (int i = 0; i < 5; i++) {
                            if (i < 4) {
                                Xskj.removeViewById(rLayout, ID_OPT1 + i);
                            }
                            Xskj.removeViewById(rLayout, ID_ARC_C1 + i);
                        }
                        stampPic.setVisibility(View.GONE);

                        // After the tenth answer the clock is stopped and zeroed so it cannot
                        // resume, and the score board or segment 2 follows; earlier answers go
                        // straight to the next question with the clock still running.
                        if (currentqueno == 10) {

                            clockcounter = 0;
                            if (clockTimer != null) {
                                clockTimer.cancel();
                                clockTimer = null;
                            }

                            for (int i = 0; i < 5; i++) {
                                if (clockImgv[i] != null) {
                                    rLayout.removeView(clockImgv[i]);
                                }
                            }

                            boolean flag = dispRecord();
                            if (!flag) {
                                tpIndicator++;
                                playVideoAtNewTimePoint();
                            }
                        }
                        else {
                            currentqueno++;
                            doExercise();
                        }

                        // Unlocked only after the next question or the score board is in place.
                        isAnimating = false;
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }
                });
            }
        }
    }
}
