/*
 * Plays one lesson video in segments and then shows a sticker reward. onCreate reads the segment
 * list from the course's ini and starts at part 1. playVideoAtNewTimePoint and VideoPlayRunnable
 * then work as a loop: the runnable polls the playback position every 500 ms, and each time a
 * part's end is reached it advances tpIndicator and seeks to the next part. Past the last part,
 * gotPaster plays a box animation, and pasterbox_action ends the activity and opens Paster. A
 * give-up dialog with yes/no buttons, shown from the home button or onPause, pauses the video; its
 * views are found by the fixed IDs below.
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
import android.widget.VideoView;

import cn.lanbedor.xskjmi.R;

import com.GlobalData;
import com.ReplayMediaPlayer;
import com.Xskj;

import java.io.File;

import paster.Paster;
import paster.PasterMgr;

public class Day1 extends Activity{
	RelativeLayout rLayout;
	Context context;
	ImageView homeBtn;
	/**
	 * Course number from the intent, one-based: the GlobalData.IAP_pack lookup uses courseNo-1.
	 */
	int courseNo;
	/**
	 * 1 loads the ini and video from bundled resources, 0 loads them from external storage;
	 * setLessonVideo leaves the URI null for any other value.
	 */
	int prepack;
	/**
	 * Result of PasterMgr.goPaster. The values -2 and -1 pick the higher box; any other value
	 * picks the normal box.
	 */
	int newPasterNo;
	/**
	 * Position in ms to seek to. It is set to each part's start, and onPause overwrites it with
	 * the paused position.
	 */
	int videoSeek = 0;
	/*
	 * View Ids
	 */
	int ID_ZERO = 0;
	/**
	 * ID_ZERO is declared first, so these initializers run in order and get 0 to 5: HOME 0, PAD 1,
	 * GRAY 2, YES 3, NO 4, TEST 5.
	 */
	final int ID_HOME   = ID_ZERO++;
	final int ID_PAD	= ID_ZERO++;
	final int ID_GRAY 	= ID_ZERO++;
	final int ID_YES 	= ID_ZERO++;
	final int ID_NO 	= ID_ZERO++;
	final int ID_TEST   = ID_ZERO++;
	/*
	 * Components
	 */
	VideoView videoPlayerView;
	ProgressDialog pDialog;
	ReplayMediaPlayer effectPlayer;
	/*
	 * Condition for video play
	 */
	Xskj.TimePoint tp[];
	/**
	 * One-based index of the part now playing; the value tp.length+1 means every part is done.
	 */
	int tpIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_context);
		rLayout = (RelativeLayout)findViewById(R.id.ContextLayout);
		context = this;

		//get course unit choice from intent
		courseNo = this.getIntent().getIntExtra(Xskj.INTENT_USER_CHOICE_COURSE_NO_INT, 0);
		System.out.println("user selected course "+courseNo);
		prepack = GlobalData.IAP_pack[courseNo-1].prepack;
		//read lesson ini for video info
		String lines[];
		if(prepack == 1){
			//read ini from assets
			lines = Xskj.readExtTextFile(context, "lesson"+courseNo, "ini", "arc"+courseNo, false, false);
		}else{
			//read ini from EXTERNAL
			lines = Xskj.readExtTextFile(context, "lesson"+courseNo, "ini", "arc"+courseNo, true, false);
		}
		// Two passes over the ini: the first counts matching lines so the array has exactly one
		// slot per part, and the second fills it.
		int nPart = 0;
		for(int i=0;i<lines.length;i++){
			if(lines[i].contains("day1_mp4_part_info=")){
				nPart++;
			}
		}
		tp = new Xskj.TimePoint[nPart];
		int index = 0;
		for(int i=0;i<lines.length;i++){
			if(lines[i].contains("day1_mp4_part_info=")){
				// The pipe is escaped because split takes a regex. Fields 2 and 3 are start and
				// end times in seconds, rounded to ms, so "12.5" becomes 12500.
				String tmp[] = lines[i].split("\\|");
				float f1 = Float.parseFloat(tmp[2]);
				float f2 = Float.parseFloat(tmp[3]);
				tp[index] = new Xskj.TimePoint(Math.round(f1*1000), Math.round(f2*1000));
				index++;
			}
		}
		tpIndicator = 0;
		
		//set video
		videoPlayerView = null;
		
		//set home button
		homeBtn = Xskj.addImageViewButton(context, ID_HOME,
				R.raw.arc_gohome1_btn_1,
				R.raw.arc_gohome1_btn_2,
				rLayout, 14, 14, false);
		homeBtn.setOnClickListener(new OurButtonListener());

		//test btn
		if(Xskj.TEST_TYPE!=Xskj.TEST_CLOSE){
			testBtn = Xskj.addImageViewButton(context, ID_TEST,
					R.raw.btn_lilina1,
					R.raw.btn_lilina2,
					rLayout, 14, 150, false);
			testBtn.setOnClickListener(new OurButtonListener());
		}
	
		
		// Index 1 is the branch in playVideoAtNewTimePoint that creates the video view, not just
		// seeks.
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
		// The home button is enabled only while no give-up dialog is shown, so this check stops a
		// second pause from stacking another dialog.
		if(findViewById(ID_HOME)!=null){
			if(homeBtn.isEnabled()){
				System.out.println("touch btn home.");
				homeBtn.setEnabled(false);
				//pause video
				if(videoPlayerView!=null){
					videoPlayerView.pause();
					// Saved so that, if the video prepares while the dialog is up, onPrepared
					// seeks here instead of starting.
					videoSeek = videoPlayerView.getCurrentPosition();
				}
				//show dialog
				ImageView grayRoundBg = Xskj.addImageView(context,
						R.raw.arc_gray_round_bg, rLayout, 0, 0, false);
				grayRoundBg.setId(ID_GRAY);
				Xskj.doAnim(context, grayRoundBg, Xskj.ANIM_FADE_IN);
				ImageView tipText = Xskj.addImageView(context, 
						R.raw.arc_giveup_text, rLayout, 512, 384, true);
				tipText.setId(ID_PAD);
				Xskj.doAnim(context, tipText, Xskj.ANIM_FADE_IN);
				ImageView yesBtn = Xskj.addImageViewButton(context, ID_YES,
						R.raw.arc_giveup_btn_yes_1,
						R.raw.arc_giveup_btn_yes_2,
						rLayout, 392, 384, false);
				yesBtn.setOnClickListener(new OurButtonListener());
				Xskj.doAnim(context, yesBtn, Xskj.ANIM_FADE_IN);
				ImageView noBtn = Xskj.addImageViewButton(context, ID_NO,
						R.raw.arc_giveup_btn_no_1,
						R.raw.arc_giveup_btn_no_2,
						rLayout, 558, 384, false);
				noBtn.setOnClickListener(new OurButtonListener());
				Xskj.doAnim(context, noBtn, Xskj.ANIM_FADE_IN);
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
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//release video
			if(videoPlayerView != null){
				// Nulling the view and finishing stop the polling runnable, which re-posts only
				// while the view exists or the activity is not finishing.
				rLayout.removeView(videoPlayerView);
				videoPlayerView = null;
			}
			//release clear layout
			rLayout.removeAllViews();
			//close activity
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void gotPaster(){
		//get paster
		newPasterNo = PasterMgr.goPaster(this, courseNo, 1);
		int itype = 0; //1:normal 2:legend
		System.out.println("get a paster no."+newPasterNo);
		// Both -2 and -1 skip the normal box; only -2 plays the reward sound and gets the longer
		// animation delay.
		if(newPasterNo == -2){
			//sound
			effectPlayer = ReplayMediaPlayer.playEffectFromID(context, effectPlayer, R.raw.reward4);
			itype = 2;
		}else if(newPasterNo == -1){
			itype = 2;
		}else{
			//sound
			effectPlayer = ReplayMediaPlayer.playEffectFromID(context, effectPlayer, R.raw.reward1);
			itype = 1;
		}
		
		/*
		 * Pop box icon and effect
		 */
		if(itype==1){
			//add normal box effect
			ImageView iv_normal = Xskj.addFrameAnimationFromResourse(context,
					500, "paster_box_",2, 20, rLayout, 512, 384, true, true, 1);
			//add onclick listener
			iv_normal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					effectPlayer = ReplayMediaPlayer.playEffectFromID(context, effectPlayer, R.raw.arc_effect_btn);
					
					// The tapped box is removed first so the higher box replaces it at the same
					// centre position.
					rLayout.removeView(v);
					//add legend box effect
					ImageView iv_legend = Xskj.addFrameAnimationFromResourse(context, 500, "paster_box2_", 3, 50, rLayout, 512, 384, true, true, 1);
					pasterbox_action(iv_legend);
				}
			});
		}else if(itype==2){
			//add hight level box directly
			ImageView iv_legend = Xskj.addFrameAnimationFromResourse(context, 500, "paster_box2_", 3, 50, rLayout, 512, 384, true, true, 1);
			pasterbox_action(iv_legend);
		}
		
		
	}
	private void pasterbox_action(ImageView box2){
		ObjectAnimator upScaleX = ObjectAnimator.ofFloat(box2, "scaleX", 1.1f);
		ObjectAnimator upScaleY = ObjectAnimator.ofFloat(box2, "scaleY", 1.1f);
		ObjectAnimator reScaleX = ObjectAnimator.ofFloat(box2, "scaleX", 1.0f);
		ObjectAnimator reScaleY = ObjectAnimator.ofFloat(box2, "scaleY", 1.0f);
		AnimatorSet growSet = new AnimatorSet();
		AnimatorSet shrinkSet = new AnimatorSet();
		AnimatorSet growSet2 = new AnimatorSet();
		AnimatorSet shrinkSet2 = new AnimatorSet();
		growSet.playTogether(upScaleX,upScaleY);
		shrinkSet.playTogether(reScaleX,reScaleY);
		growSet2.playTogether(upScaleX,upScaleY);
		shrinkSet2.playTogether(reScaleX,reScaleY);
		AnimatorSet allSet = new AnimatorSet();
		allSet.playSequentially(growSet, shrinkSet, growSet2, shrinkSet2);
		// A duration set on an AnimatorSet applies to each child animation, so every grow or
		// shrink step runs 100 ms.
		allSet.setDuration(100);
		// delay to the video
		if(newPasterNo==-2){
			allSet.setStartDelay(4500);
		}else{
			allSet.setStartDelay(2000);
		}

		allSet.start();
		// Adding the listener after start() still works: onAnimationEnd fires only after the start
		// delay and all steps.
		allSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				//clear context view
				rLayout.removeAllViews();
				//close activity
				finish();
				//go to paster activity
				Intent pasterIntent = new Intent(context, Paster.class);
				pasterIntent.putExtra(Xskj.INTENT_USER_CHOICE_COURSE_NO_INT, courseNo);
				pasterIntent.putExtra(Xskj.INTENT_NEW_GOT_PASTER, newPasterNo);
				startActivity(pasterIntent);
			}
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
	}
	private void playVideoAtNewTimePoint(){
		System.out.println("video time point indicator = "+tpIndicator);
		// This default end point is used only when tpIndicator is past the last part.
		int seekPoint = tp[tp.length-1].end;
		// For example, with parts [0,10000] and [12000,20000]: index 1 seeks to 0 and waits for
		// 10000, index 2 seeks to 12000 and waits for 20000, and index 3 ends the lesson.
		if(tpIndicator<=tp.length){
			videoSeek = tp[tpIndicator-1].start;
			seekPoint = tp[tpIndicator-1].end;
		}
		if(tpIndicator == 1){
			/*
			 * Start video
			 */
			setLessonVideo(prepack, "mv_lesson"+courseNo);
			checkVideoTimePoint(seekPoint);
		}else if(tpIndicator >= tp.length+1){
			System.out.println("lesson end");
			/*
			 * Stop video
			 */
			videoPlayerView.pause();
			/*
			 * Show Rewards
			 */
			gotPaster();
		}else if(tpIndicator > 1){
			// The seek skips any gap between the previous part's end and this part's start, such
			// as 10000 to 12000 above.
			videoPlayerView.seekTo(videoSeek);
			checkVideoTimePoint(seekPoint);
		}
	}
	/**
	 * Polls every 500 ms until the playback position reaches the part's end. It keeps polling
	 * while the video view is null, until the lesson is left.
	 */
	private void checkVideoTimePoint(final int targetPt){
		// The Handler binds to the calling thread's looper; callers run on the UI thread, so each
		// poll also runs there.
		final Handler h = new Handler();
		h.postDelayed(new VideoPlayRunnable(targetPt), 500);
	}
	class VideoPlayRunnable implements Runnable{
		int targetPt;
		
		public VideoPlayRunnable(int targetPt){
			this.targetPt = targetPt;
		}
		@Override
		public void run() {
			if(videoPlayerView!=null){
				if(videoPlayerView.getCurrentPosition() < targetPt){
					checkVideoTimePoint(targetPt);
				}else{
					// The position has reached the part's end; advancing the index and calling
					// back into playVideoAtNewTimePoint starts the next part or ends the lesson.
					tpIndicator += 1;
					playVideoAtNewTimePoint();
				}
			}else if(!isFinishing()){
				checkVideoTimePoint(targetPt);
			}
		}
	}
	private void setLessonVideo(int prepack,String strVideoName){
		
		//Set progress dialog
		pDialog = new ProgressDialog(context);
		pDialog.setTitle("Load Video");
		pDialog.setMessage("Loading...");
		pDialog.setIndeterminate(false);
		pDialog.show();
		
		//Create video view
		videoPlayerView = new VideoView(context){
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// The measured size is replaced by a fixed 1024x768 scaled by the device factors;
				// at a scale of 1.0 the view measures 1024 by 768.
				super.onMeasure(widthMeasureSpec, widthMeasureSpec);
				setMeasuredDimension(
						Math.round(Xskj.DEV_SCALE_W*1024),
						Math.round(Xskj.DEV_SCALE_H*768));
			}
		};
	
		//set video
		rLayout.addView(videoPlayerView);
		// The video view is added last, so the buttons and any dialog views are raised above it to
		// stay visible and clickable.
		Xskj.bringBtnToFront(new int[]{
				ID_HOME, ID_TEST,
				ID_GRAY, ID_PAD, ID_YES, ID_NO,
			}, rLayout);
		Uri uri = null;
		try{
			
			if(prepack==1){
				// getIdentifier looks up the raw resource by name and returns 0 if the name is not
				// found.
				int vid = getResources().getIdentifier(
						strVideoName, "raw", getPackageName());
				uri = Uri.parse("android.resource://"+getPackageName()+"/"+vid);
			}else if(prepack==0){
				String sFilePath = Xskj.EXTERNAL_SAVE_DIR+"arc"+courseNo+"/"+strVideoName+".3gp";
				uri = Uri.fromFile(new File(sFilePath));
			}
			videoPlayerView.setVideoURI(uri);
			// This seek is issued before the video is prepared; onPrepared seeks again or starts
			// once the player is ready.
			videoPlayerView.seekTo(videoSeek);
			videoPlayerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
				@Override
				public void onPrepared(MediaPlayer mp) {
					//Stop progress dialog
					if(pDialog != null){
						pDialog.dismiss();
						pDialog = null;
					}
					
					//check pause pad
					if(findViewById(ID_PAD)!=null){
						videoPlayerView.seekTo(videoSeek);
					}else{
						videoPlayerView.start();
					}
				}
				
			});
			videoPlayerView.setOnErrorListener(new MediaPlayer.OnErrorListener(){
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					//Stop progress dialog
					if(pDialog != null){
						pDialog.dismiss();
						pDialog = null;
					}
					// Returning false leaves the error to VideoView's own handling after the
					// dialog is closed.
					return false;
				}
				
			});
			videoPlayerView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Pausing at completion leaves the view in place while the position poll runs
					// on.
					videoPlayerView.pause();
				}
				
			});
		}catch(Exception e){
			//Stop progress dialog
			if(pDialog != null){
				pDialog.dismiss();
				pDialog = null;
			}
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/*
	 * Define Buttons
	 */
	ImageView testBtn;
	private class OurButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			ReplayMediaPlayer.playUniqueEffectFromID(context, R.raw.arc_effect_btn);
			// Home shows the same dialog as onPause, but it does not save the position into
			// videoSeek.
			if(v.getId()==ID_HOME){
				System.out.println("touch btn home.");
				homeBtn.setEnabled(false);
				//pause video
				if(videoPlayerView!=null){
					videoPlayerView.pause();
				}
				//show dialog
				ImageView grayRoundBg = Xskj.addImageView(context,
						R.raw.arc_gray_round_bg, rLayout, 0, 0, false);
				grayRoundBg.setId(ID_GRAY);
				Xskj.doAnim(context, grayRoundBg, Xskj.ANIM_FADE_IN);
				ImageView tipText = Xskj.addImageView(context, 
						R.raw.arc_giveup_text, rLayout, 512, 384, true);
				tipText.setId(ID_PAD);
				Xskj.doAnim(context, tipText, Xskj.ANIM_FADE_IN);
				ImageView yesBtn = Xskj.addImageViewButton(context, ID_YES,
						R.raw.arc_giveup_btn_yes_1,
						R.raw.arc_giveup_btn_yes_2,
						rLayout, 392, 384, false);
				yesBtn.setOnClickListener(new OurButtonListener());
				Xskj.doAnim(context, yesBtn, Xskj.ANIM_FADE_IN);
				ImageView noBtn = Xskj.addImageViewButton(context, ID_NO,
						R.raw.arc_giveup_btn_no_1,
						R.raw.arc_giveup_btn_no_2,
						rLayout, 558, 384, false);
				noBtn.setOnClickListener(new OurButtonListener());
				Xskj.doAnim(context, noBtn, Xskj.ANIM_FADE_IN);
			}else if(v.getId()==ID_YES){
				System.out.println("touch btn yes.");
				//release video
				if(videoPlayerView != null){
					rLayout.removeView(videoPlayerView);
					videoPlayerView = null;
				}
				//release clear layout
				rLayout.removeAllViews();
				//close activity
				finish();
			}else if(v.getId()==ID_NO){
				System.out.println("touch btn no.");
				// Re-enabling home lets the dialog be opened again, by a tap or by onPause.
				if(!homeBtn.isEnabled()){
					homeBtn.setEnabled(true);
				}
				//continue video
				if(videoPlayerView!=null){
					videoPlayerView.start();
				}
				//clean
				Xskj.removeViewById(rLayout, ID_YES);
				Xskj.removeViewById(rLayout, ID_NO);
				Xskj.removeViewById(rLayout, ID_GRAY);
				Xskj.removeViewById(rLayout, ID_PAD);
			}else if(v.getId()==ID_TEST){
				System.out.println("touch btn test.");
				//use btn on the screen
				Xskj.removeViewById(rLayout, ID_TEST);
				testBtn = Xskj.addImageViewButton(context, ID_TEST,
						R.raw.btn_lilina1,
						R.raw.btn_lilina2,
						rLayout, 14, 150, false);
				testBtn.setOnClickListener(new OurButtonListener());
				//do some work
				if(Xskj.TEST_TYPE==Xskj.TEST_COURSE){//case course
					if(videoPlayerView!=null && videoPlayerView.isPlaying()){
						System.out.println("duration = "+videoPlayerView.getDuration());
						//if playing, go to next time point by seek
						if(tpIndicator<=tp.length){
							// This jumps to 1 s before the current part's end, so after 1 s of
							// playback the poll advances the part; an end of 20000 seeks to 19000.
							videoPlayerView.seekTo(tp[tpIndicator-1].end-1000);
						}						
					}
				}else if(Xskj.TEST_TYPE==Xskj.TEST_PASTER){//case reward pic
					gotPaster();
				}
			}
			
		}
	}
}
