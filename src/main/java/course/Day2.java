/*
 * Plays the day-two lesson video of a chosen course as a state machine over time segments read
 * from the course's ini text. Between segments it stops to show four picture answer choices, and
 * at the end it gives a sticker reward. onCreate parses the segments into tp and starts segment 1.
 * playVideoAtNewTimePoint acts on the 1-based tpIndicator, while VideoPlayRunnable polls the
 * playback position every 500 ms until the segment ends and then advances the state. A correct
 * choice in OurButtonListener bumps tpIndicator and restarts polling. gotPaster and
 * pasterbox_action show the reward and then open the Paster screen.
 */
package course;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import cn.lanbedor.xskjmi.R;

import com.GlobalData;
import com.ReplayMediaPlayer;
import com.Xskj;

import java.io.File;

import paster.Paster;
import paster.PasterMgr;

public class Day2 extends Activity {
    RelativeLayout rLayout;
	VideoView videoPlayerView;
	ImageView homeBtn, testBtn;
	/**
	 * prepack selects where media comes from: 1 reads raw resources by name, 0 reads files under
	 * the external save directory. videoSeek is the position in ms applied when the video is
	 * prepared.
	 */
	int prepack, videoSeek;
	/**
	 * courseNo is 1-based, as it indexes GlobalData.IAP_pack[courseNo-1]; newPasterNo holds the
	 * PasterMgr.goPaster result, where -2 and -1 are handled apart in gotPaster.
	 */
	int courseNo, newPasterNo;   // the course no. user selected.
	ProgressDialog pDialog;
	ReplayMediaPlayer effectPlayer;
	
	Context context;
	/**
	 * Segment bounds in milliseconds, one per matching ini line in file order; tpIndicator is a
	 * 1-based index into it and doubles as the lesson state.
	 */
	Xskj.TimePoint[] tp;
	int tpIndicator;
	/**
	 * Set when the lesson itself paused the video for a question or the ending; the cancel button
	 * restarts playback only while this is false.
	 */
	boolean logicPause;
	
	/**
	 * Each final ID below takes the current value and then bumps ID_ZERO, in declaration order, so
	 * ID_HOME is 0 up to ID_OPT4 at 9. ID_OPT1..ID_OPT4 must stay consecutive because dispOption
	 * assigns ID_OPT1 + z and the click handler tests the range ID_OPT2..ID_OPT4.
	 */
	int ID_ZERO = 0;
	final int ID_HOME = ID_ZERO++;
	final int ID_PAD = ID_ZERO++;
	final int ID_GRAY = ID_ZERO++;
	final int ID_YES = ID_ZERO++;
	final int ID_NO = ID_ZERO++;
	final int ID_TEST = ID_ZERO++;
	final int ID_OPT1 = ID_ZERO++;
	final int ID_OPT2 = ID_ZERO++;
	final int ID_OPT3 = ID_ZERO++;
	final int ID_OPT4 = ID_ZERO++;
	
	public Day2() {
		logicPause = false;
		videoSeek = 0;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_context);
		rLayout = (RelativeLayout) findViewById(R.id.ContextLayout);
		context = this;
		
		// Defaults to 0 when the extra is absent, while the lookup below needs a value of at least
		// 1.
		courseNo = getIntent().getIntExtra(Xskj.INTENT_USER_CHOICE_COURSE_NO_INT, 0);
        System.out.println("user selected course " + courseNo);
        
        // load timepoints.
        prepack = GlobalData.IAP_pack[courseNo-1].prepack;
        String[] lin;
        // Only the fifth argument of readExtTextFile differs between prepacked and downloaded
        // courses.
        if(prepack == 1)
            lin = Xskj.readExtTextFile(context, "lesson" + courseNo, "ini", "arc" + courseNo, false, false);
        else
            lin = Xskj.readExtTextFile(context, "lesson" + courseNo, "ini", "arc" + courseNo, true, false);
        // Two passes: the first counts matching lines to size the array, the second fills it.
        int nTP = 0;
        for (int i = 0; i < lin.length; i++) {
            if (lin[i].contains("day2_mp4_part_info=")) {
                nTP++;
            }
        }
        tp = new Xskj.TimePoint[nTP];
        int curTP = 0;
        for(int i =0; i < lin.length; i++) {
            String[] czStrs;
            if (lin[i].contains("day2_mp4_part_info=")) {
                // Fields are split on '|'; the third and fourth are start and end in seconds,
                // rounded to ms, so fields 12.5 and 30.25 give start 12500 and end 30250.
                czStrs = lin[i].split("\\|");
                float st = Float.parseFloat(czStrs[2]);
                float end = Float.parseFloat(czStrs[3]);
                tp[curTP] = new Xskj.TimePoint(Math.round(st*1000), Math.round(end*1000));
                curTP++;
            }
        }
		
        // set up timepoints.
    	tpIndicator = 0;
		// No video view exists yet; VideoPlayRunnable and the dialog handlers check for null
		// before using it.
		effectPlayer = null;
    	videoPlayerView = null;
		
        homeBtn = Xskj.addImageViewButton(context, ID_HOME, R.raw.arc_gohome1_btn_1, R.raw.arc_gohome1_btn_2, rLayout, 14, 14, false);
        homeBtn.setOnClickListener(new OurButtonListener());
		
		// The test button is added only when a test mode is configured.
		if(Xskj.TEST_TYPE != Xskj.TEST_CLOSE) {
			testBtn = Xskj.addImageViewButton(context, ID_TEST, R.raw.btn_lilina1, R.raw.btn_lilina2, rLayout, 14, 150, false);
			testBtn.setOnClickListener(new OurButtonListener());
		}

        // Segment 1 creates the video view and begins polling for the end of the first segment.
        tpIndicator = 1;
        playVideoAtNewTimePoint();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		System.out.println("onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		System.out.println("onPause");

        // The give-up dialog is shown on pause only while the home button exists and is still
        // enabled, that is when no dialog is already open.
        if(findViewById(ID_HOME) != null) {
            if(homeBtn.isEnabled()) {
                System.out.println("touch btn home.");
                homeBtn.setEnabled(false);
                if (videoPlayerView != null) {
                    videoPlayerView.pause();
                    // Saved so that a video prepared while the dialog is open seeks here instead
                    // of starting.
                    videoSeek = videoPlayerView.getCurrentPosition();
                }
                ImageView grayMask = Xskj.addImageView(context, R.raw.arc_gray_round_bg, rLayout, 0, 0, false);
                grayMask.setId(ID_GRAY);

                ImageView pad = Xskj.addImageView(context, R.raw.arc_giveup_text, rLayout, 512, 384, true);
                pad.setId(ID_PAD);

                // 确认按钮
                ImageView confBtn = Xskj.addImageViewButton(context, ID_YES, R.raw.arc_giveup_btn_yes_1, R.raw.arc_giveup_btn_yes_2, rLayout, 392, 384, false);
                confBtn.setOnClickListener(new OurButtonListener());

                // 取消按钮
                ImageView canBtn = Xskj.addImageViewButton(context, ID_NO, R.raw.arc_giveup_btn_no_1, R.raw.arc_giveup_btn_no_2, rLayout, 558, 384, false);
                canBtn.setOnClickListener(new OurButtonListener());

                //找到所有的选项,设置setEnabled=false
                Xskj.setEnableById(rLayout, ID_OPT1, false);
                // Answer choices stay on screen but are locked while the dialog is open; ID_NO
                // unlocks them.
                Xskj.setEnableById(rLayout, ID_OPT2, false);
                Xskj.setEnableById(rLayout, ID_OPT3, false);
                Xskj.setEnableById(rLayout, ID_OPT4, false);
            }
        }
	}

	@Override
	protected void onDestroy() {
		// A video still loading when the lesson is left has its dialog closed here.
		if(pDialog != null) pDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back tears down the video view and all children before finishing; the key event still
		// goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(videoPlayerView != null) {
				rLayout.removeView(videoPlayerView);
				videoPlayerView = null;
			}
			rLayout.removeAllViews();
	        finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	//计算是否得到贴纸,并启动此界面
	private void gotPaster() {
		// The result decides the reward: -2 and -1 go straight to the opened box, and any other
		// value plays reward1 and shows a closed box that must be tapped first.
		newPasterNo = PasterMgr.goPaster(Day2.this, courseNo, 2);
        System.out.println("get a paster no." + newPasterNo);

        int box_type = 0;
        if(newPasterNo == -2) {
            effectPlayer = ReplayMediaPlayer.playEffectFromID(context, effectPlayer, R.raw.reward4);
            box_type = 2; //已全部收集
        } else if(newPasterNo == -1) {
            box_type = 2; // 已收集过
        } else {
            effectPlayer = ReplayMediaPlayer.playEffectFromID(context, effectPlayer, R.raw.reward1);
            box_type = 1; // 新贴纸,开始收集
        }

        // The closed box is removed on tap, the button sound plays and the opened box takes its
        // place, which then runs the same ending as box_type 2.
        if(box_type == 1) {
            ImageView paster = Xskj.addFrameAnimationFromResourse(context, 500, "paster_box_", 2, 20, rLayout, 512, 384, true, true, 1);
            // 点击淘贴纸宝箱
            paster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    effectPlayer = ReplayMediaPlayer.playEffectFromID(context, effectPlayer, R.raw.arc_effect_btn);
                    rLayout.removeView(arg0);
                    ImageView paster = Xskj.addFrameAnimationFromResourse(context, 500, "paster_box2_", 3, 50, rLayout, 512, 384, true, true, 1);
                    pasterbox_action(paster);
                }
            });
        } else if(box_type == 2) {
            ImageView paster = Xskj.addFrameAnimationFromResourse(context, 500, "paster_box2_", 3, 50, rLayout, 512, 384, true, true, 1);
            pasterbox_action(paster);
        }
	}

    private void pasterbox_action(ImageView paster) {
        //gif放大
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(paster, "scaleX", 1.1f);
        // The four scale steps pulse the box twice: 1.1, back to 1.0, 1.1, 1.0.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(paster, "scaleY", 1.1f);
        //gif缩小
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(paster, "scaleX", 1.0f);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(paster, "scaleY", 1.0f);
        AnimatorSet animatorSet1 = new AnimatorSet();
        AnimatorSet animatorSet2 = new AnimatorSet();
        AnimatorSet animatorSet3 = new AnimatorSet();
        AnimatorSet animatorSet4 = new AnimatorSet();

        animatorSet1.playTogether(animator1, animator2);
        animatorSet2.playTogether(animator3, animator4);
        animatorSet3.playTogether(animator1, animator2);
        animatorSet4.playTogether(animator3, animator4);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animatorSet1, animatorSet2, animatorSet3, animatorSet4);
        // setDuration on the set applies to every child, so each step lasts 100 ms and the whole
        // pulse 400 ms after the start delay.
        animatorSet.setDuration(100);
        // The -2 case, which also played reward4, waits 4500 ms instead of 2000 ms before pulsing.
        if(newPasterNo == -2)
            animatorSet.setStartDelay(4500);
        else
            animatorSet.setStartDelay(2000);
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the pulse ends, this screen closes and is replaced by the Paster screen,
                // which gets the course number and the paster result.
                rLayout.removeAllViews();
                finish();
                Intent paster = new Intent(context, Paster.class);
                paster.putExtra(Xskj.INTENT_USER_CHOICE_COURSE_NO_INT, courseNo);
                paster.putExtra(Xskj.INTENT_NEW_GOT_PASTER, newPasterNo);
                startActivity(paster);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }
	
	// 用不断的计算当前视频播放位置,来实现有限状态机,思路是:找到各个时点的停止时间点
	// 每次FSM转移之后播放到指定时间比如下时间点的时候,FSM转移到下一个状态
	class VideoPlayRunnable implements Runnable {
		/**
		 * Playback position in ms at which the current segment counts as finished.
		 */
		int targetPt;
		
		public VideoPlayRunnable(int targetPt) {
			this.targetPt = targetPt;
		}
		
		@Override
		public void run() {
			if(videoPlayerView != null) {
				// Not there yet, so a fresh check is posted; polling repeats every 500 ms until
				// the position reaches targetPt.
				if(videoPlayerView.getCurrentPosition() < targetPt) {
					checkVideoTimePoint(targetPt);
				} else {
					// Segments 1 and 2 run straight into the next one; reaching the end of segment
					// 3 shows question 1.
					if(tpIndicator == 1 || tpIndicator == 2) {
						tpIndicator++;
						playVideoAtNewTimePoint();
					} else if(tpIndicator == 3) {
						int questionNo = tpIndicator - 2;
			            System.out.println("go to arithmetic :" + questionNo);
			            videoPlayerView.pause();
			            logicPause = true;
						dispOption(questionNo);
					} else if(tpIndicator >= 4 && tpIndicator <= 13) {
						// From state 4 on, tpIndicator was already advanced by the correct answer,
						// so no increment here. The call shows question tpIndicator-2 for states
						// up to 12, or ends the lesson once tpIndicator reaches tp.length.
						playVideoAtNewTimePoint();
					}
				}
			} else if(!isFinishing()) {
				// The view is null before the first video is set; polling continues instead of
				// acting, until the lesson is left.
				checkVideoTimePoint(targetPt);
			}
		}
	}
	
	// 根据状态播放不同时点的视频
	private void playVideoAtNewTimePoint() {
        //播放新时间点,并设置定时器
        System.out.println("video time point indicator = " + tpIndicator);
        // Falls back to the last segment's end when tpIndicator runs past the array. Otherwise the
        // current segment is used: tpIndicator 2 takes tp[1].start as seek target and polls until
        // tp[1].end.
        int toPt = tp[tp.length-1].end;
        if(tpIndicator <= tp.length) {
            videoSeek = tp[tpIndicator-1].start;
            toPt = tp[tpIndicator-1].end;
        }

        if(tpIndicator == 1) {
            setLessonVideo(prepack, "mv_"  + "lesson" + courseNo);
            checkVideoTimePoint(toPt);
        } else if(tpIndicator >= tp.length) {
            // This is tested before the 2/3 and question branches, so the last index ends the
            // lesson even inside those ranges. With five segments, state 5 leads to the reward
            // instead of question 3.
            System.out.println("lesson end");
            videoPlayerView.pause();
            logicPause = true;
            gotPaster();
        } else if(tpIndicator == 2 || tpIndicator == 3) {
            // Segments 2 and 3 follow without a stop: the view seeks to the segment start and
            // polling goes on.
            videoPlayerView.seekTo(videoSeek);
            checkVideoTimePoint(toPt);
        } else if(tpIndicator >= 4 && tpIndicator <= 12) {
            // States 4 to 12 map to questions 2 to 10; the video stays paused until a correct
            // answer.
            int questionNo = tpIndicator - 2;
            System.out.println("go to arithmetic :" + questionNo);
            videoPlayerView.pause();
            logicPause = true;
            dispOption(questionNo);
        }
	}
	
    private void checkVideoTimePoint(int timeMs) {
        // Each call posts one check on a new Handler bound to the calling thread's looper; the
        // runnable reposts itself, giving one polling chain per segment.
        Handler videoPlayHandler = new Handler();
        VideoPlayRunnable vr = new VideoPlayRunnable(timeMs);
        videoPlayHandler.postDelayed(vr, 500);
    }
	
	private void setLessonVideo(int prepack, String videoName) {
		Uri video;
	    
	    // Dismissed and nulled by onPrepared, onError or the catch block, whichever runs first.
	    pDialog = new ProgressDialog(context);
	    pDialog.setTitle("Load Video");
	    pDialog.setMessage("Loading...");
	    pDialog.setIndeterminate(false);
	    pDialog.show();
	    
	    videoPlayerView = new VideoView(context)
	    {
	        @Override
	        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	            // The measured size is replaced by the 1024x768 layout size scaled for the device,
	            // so scales of 1.5 give 1536x1152, whatever specs the parent passes.
	            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	            this.setMeasuredDimension(Math.round(Xskj.DEV_SCALE_W*1024f), Math.round(Xskj.DEV_SCALE_H*768f));
	        }
	    };
	    
	    rLayout.addView(videoPlayerView);
	    // The video is added after the buttons, so home, test and any open dialog are raised above
	    // it.
	    Xskj.bringBtnToFront(new int[]{ID_HOME, ID_TEST, ID_GRAY, ID_PAD, ID_YES, ID_NO}, rLayout);
	    
	    try {
	        if(prepack == 1) {
				// A prepacked video is a raw resource looked up by name, such as mv_lesson3 for
				// course 3; otherwise it is a .3gp file in the course's arc folder.
				int videoID = getResources().getIdentifier(videoName, "raw", getPackageName());
	            video = Uri.parse("android.resource://" + getPackageName() + "/" + videoID);
	        } else if (prepack == 0) {
				String fname = Xskj.EXTERNAL_SAVE_DIR + "arc" + courseNo + "/" + videoName + ".3gp";
	            video = Uri.fromFile(new File(fname));
	        } else {
	            video = null;
	        }
	        
	        videoPlayerView.setVideoURI(video);
	        
	        // Sets the start position before preparation; onPrepared seeks again when the video
	        // must stay paused.
	        videoPlayerView.seekTo(videoSeek);
	        videoPlayerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	            @Override
	            public void onPrepared(MediaPlayer mp) {
	                if (pDialog != null) {
	                    pDialog.dismiss();
	                    pDialog = null;
	                }
	                
	                // If the give-up dialog is open when loading finishes, the video is only
	                // positioned, not started; cancelling the dialog starts it.
	                if(findViewById(ID_PAD) != null) {
	                    videoPlayerView.seekTo(videoSeek);
	                } else {
	                    videoPlayerView.start();
	                }
	            }
	        });
	        
	        videoPlayerView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
	            @Override
	            public boolean onError(MediaPlayer mp, int what, int extra) {
	                if (pDialog != null) {
	                    pDialog.dismiss();
	                    pDialog = null;
	                }
	                // Returning false makes the MediaPlayer call the completion listener after an
	                // error, which pauses the view.
	                return false;
	            }
	        });
	        
	        videoPlayerView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            @Override
	            public void onCompletion(MediaPlayer mp) {
	                // Playback is held at the end; the polling runnable decides what comes next.
	                videoPlayerView.pause();
	            }
	        });

	    } catch (Exception e) {
	        if (pDialog != null) {
	            pDialog.dismiss();
	            pDialog = null;
	        }
	        Log.e("Error", e.getMessage());
	        e.printStackTrace();
	    }
	}
	
	//显示答题
	private void dispOption(int questionNo) {
		//首先乱序
        String[] opt = new String[4];
        // Holds three distinct distractor numbers from 2 to 5. The slots start at 0, which no draw
        // can match, so only slots already filled can reject a draw.
        int[] rndPos = new int[3];
        opt[0] = null;
        opt[1] = null;
        opt[2] = null;
        opt[3] = null;

        int prepack = GlobalData.IAP_pack[courseNo-1].prepack;

        for(int i = 0; i < 3; i++) {
            int rd = 0;
            do {
                // A rounded value modulo 4, plus 2, always lies in 2..5.
                rd = (int)(Math.round(Math.random()*10000) % 4 + 2);
                int j = 0;
                for(; j < 3; j++) {
                    if(rd == rndPos[j]) {
                        break;
                    }
                }
                if(j == 3) {
                    rndPos[i] = rd;
                    break;
                }
            } while(true);
        }

        // The correct choice, always the _opt1 image, goes to a random slot 0..3, and the
        // distractors fill the remaining slots in draw order. With correctPos 2 and draws 4, 2, 5
        // the row is opt4, opt2, opt1, opt5.
        int correctPos = (int)(Math.round(Math.random()*10000+10000) % 4);
        opt[correctPos] = "lsn" + courseNo + "_day2_que" + questionNo + "_opt1";

        int validOpt = 0;
        for(int j = 0; j < 4; j++) {
            if(opt[j] == null) {
                opt[j] = "lsn" + courseNo + "_day2_que" + questionNo + "_opt" + rndPos[validOpt];
                validOpt++;
            }
        }

        //开始设置播放选项
        ImageView optImg = null;
        int z = 1;
        for(int i = 0; i < 4; i++) {
            if (prepack == 1) {
                int res_id = getResources().getIdentifier(opt[i], "raw", getPackageName());
                // Slot i is drawn at x = i*256+125, so at 125, 381, 637 and 893, on a row at y
                // 658.
                optImg = Xskj.addImageView(context, res_id, rLayout, i * 256 + 125, 658, true);
            } else if(prepack == 0) {
            	//判断文件存在后再读
            	String fname = "arc" + courseNo + "/" + opt[i] + ".png";
                // A missing downloaded image is reported with a toast and its slot is left empty.
                if (Xskj.checkExistFileInExternalRelativePath(fname) != 0)
                    optImg = Xskj.addImageView(context, fname, rLayout, i * 256 + 125, 658, true);
                else {
                	Toast.makeText(context, "缺失文件:" + fname, Toast.LENGTH_LONG).show();
                	optImg = null;
                }
            }
            
            if(optImg != null) {
            	int tag;
	            // The correct image gets ID_OPT1 and the others ID_OPT2 onwards in slot order; z
	            // grows only for wrong images that were actually added.
	            if(i == correctPos)
	                optImg.setId(ID_OPT1);
	            else {
	                optImg.setId(ID_OPT1 + z);
	                z++;
	            }
	            tag = optImg.getId();
	            
	            System.out.println("option "+ i + ", location = " + opt[i] + " tag = " + tag);
	            optImg.setOnClickListener(new OurButtonListener());
	            Xskj.doAnim(context, optImg, Xskj.ANIM_FADE_IN);
            }
        }
	}
	
	private class OurButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//按钮音
			ReplayMediaPlayer.playUniqueEffectFromID(context, R.raw.arc_effect_btn);
			
			// Home opens the same give-up dialog as onPause, with fade-ins, but leaves videoSeek
			// unchanged.
			if(v.getId() == ID_HOME) {
				//主界面
				System.out.println("touch btn home.");
				homeBtn.setEnabled(false);
				if(videoPlayerView != null) {
					videoPlayerView.pause();
				}
				
				ImageView grayMask;
				grayMask = Xskj.addImageView(context, R.raw.arc_gray_round_bg, rLayout, 0, 0, false);
				grayMask.setId(ID_GRAY);
				Xskj.doAnim(context, grayMask, Xskj.ANIM_FADE_IN);
				
				ImageView pad;
				pad = Xskj.addImageView(context, R.raw.arc_giveup_text, rLayout, 512, 384, true);
				pad.setId(ID_PAD);
				Xskj.doAnim(context, pad, Xskj.ANIM_FADE_IN);
				
				// 确认按钮
				ImageView confBtn;
				confBtn = Xskj.addImageViewButton(context, ID_YES, R.raw.arc_giveup_btn_yes_1, R.raw.arc_giveup_btn_yes_2, rLayout, 392, 384, false);
				confBtn.setOnClickListener(new OurButtonListener());
				Xskj.doAnim(context, confBtn, Xskj.ANIM_FADE_IN);
	
				// 取消按钮
				ImageView canBtn;
				canBtn = Xskj.addImageViewButton(context, ID_NO, R.raw.arc_giveup_btn_no_1, R.raw.arc_giveup_btn_no_2, rLayout, 558, 384, false);
				canBtn.setOnClickListener(new OurButtonListener());
				Xskj.doAnim(context, canBtn, Xskj.ANIM_FADE_IN);
				
				//找到所有的选项,设置setEnabled=false
				Xskj.setEnableById(rLayout, ID_OPT1, false);
				Xskj.setEnableById(rLayout, ID_OPT2, false);
				Xskj.setEnableById(rLayout, ID_OPT3, false);
				Xskj.setEnableById(rLayout, ID_OPT4, false);
			} else if(v.getId() == ID_YES) {
				//去目录界面
				System.out.println("touch btn yes.");
				// Confirming drops the video view before clearing the layout, so a pending poll
				// sees null and, with the activity finishing, stops.
				if(videoPlayerView != null) {
					rLayout.removeView(videoPlayerView);
					videoPlayerView = null;
				}
				rLayout.removeAllViews();
				finish();
			} else if(v.getId() == ID_NO) {
				//继续看
				System.out.println("touch btn no.");
				// Cancel re-enables home and resumes only a video the user paused; after a
				// question or at the lesson end, logicPause keeps it stopped.
				if(!homeBtn.isEnabled()) {
					homeBtn.setEnabled(true);
				}
				if(videoPlayerView != null) {
					System.out.println("current indicator = " + tpIndicator + "logicPause = " + logicPause);
					if(!logicPause) {
						videoPlayerView.start();
					}
				}
				Xskj.removeViewById(rLayout, ID_YES);
				Xskj.removeViewById(rLayout, ID_NO);
				Xskj.removeViewById(rLayout, ID_GRAY);
				Xskj.removeViewById(rLayout, ID_PAD);
				
				//找到所有的选项,设置setEnabled = true
				Xskj.setEnableById(rLayout, ID_OPT1, true);
				Xskj.setEnableById(rLayout, ID_OPT2, true);
				Xskj.setEnableById(rLayout, ID_OPT3, true);
				Xskj.setEnableById(rLayout, ID_OPT4, true);
			} else if(v.getId() == ID_TEST) {
				System.out.println("touch btn test.");

				// The test button is recreated at the same spot on each tap.
				Xskj.removeViewById(rLayout, ID_TEST);
				testBtn = Xskj.addImageViewButton(context, ID_TEST, R.raw.btn_lilina1, R.raw.btn_lilina2, rLayout, 14, 150, false);
				testBtn.setOnClickListener(new OurButtonListener());
				
				if(Xskj.TEST_TYPE == Xskj.TEST_COURSE) {
					if(videoPlayerView != null && videoPlayerView.isPlaying()) {
						System.out.println("duration = " + videoPlayerView.getDuration());
						if(tpIndicator <= tp.length) {
							// Course test mode jumps to one second before the current segment's
							// end, so the next poll advances the state.
							videoPlayerView.seekTo(tp[tpIndicator-1].end - 1000);
						}
					}
				} else if(Xskj.TEST_TYPE == Xskj.TEST_PASTER) {
					gotPaster();
				}
			} else if (v.getId() == ID_OPT1) {
				//第一个选项收起所有选项
				Xskj.removeViewById(rLayout, ID_OPT1);
				// A correct answer removes all four choices and waits for the success sound to
				// finish before moving on.
				Xskj.removeViewById(rLayout, ID_OPT2);
				Xskj.removeViewById(rLayout, ID_OPT3);
				Xskj.removeViewById(rLayout, ID_OPT4);
				
				// 音效
				effectPlayer = ReplayMediaPlayer.playEffectFromID(context, effectPlayer, R.raw.arc_effect_good);
				effectPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
		            @Override  
		            public void onCompletion(MediaPlayer mp) {  
		            	// The effect player is released and cleared once the sound ends.
		            	effectPlayer.release();
		            	effectPlayer = null;
		            	if(videoPlayerView == null) return; // the lesson was left meanwhile

	                	// Advances past the question and polls to the end of the next segment;
	                	// videoSeek is updated, but the video resumes from where it paused.
	                	tpIndicator++;
                        int toPt = tp[tp.length-1].end;
                        if(tpIndicator <= tp.length) {
                            videoSeek = tp[tpIndicator - 1].start;
                            toPt = tp[tpIndicator - 1].end;
                        }

                        logicPause = false;
                        videoPlayerView.start();
                        checkVideoTimePoint(toPt);
		            }  
		        });  
			} else if (v.getId() >= ID_OPT2 && v.getId() <= ID_OPT4) {
				//错误选项音效
				effectPlayer = ReplayMediaPlayer.playEffectFromID(context, effectPlayer, R.raw.arc_effect_wrong1);
			}
		}
	}
}
