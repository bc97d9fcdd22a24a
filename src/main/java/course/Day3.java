/*
 * Plays a course's lesson video in timed segments read from the lesson text file, and runs a
 * ten-question multiple-choice quiz over it. A state machine in playType and tpIndicator picks the
 * next segment: story 1 and 2, then for each question its question segment, a looping waiting
 * segment and, after a correct pick, its answer segment. Story 3 follows the tenth answer, then
 * the sticker reward. A Handler re-posts VideoPlayRunnable every 200 ms to check whether playback
 * has reached the current segment's end and, if so, to advance the state. The home button and
 * onPause both show a give-up overlay whose yes and no buttons leave or resume the lesson.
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

public class Day3 extends Activity{
	final static int ONE_SECOND = 1000 ;
	
	/**
	 * 1-based course number from the intent; it indexes GlobalData.IAP_pack and
	 * CourseConstant.D3AnswerNo at courseNo-1.
	 */
	int courseNo ;
	/**
	 * 1 reads the lesson and media from packaged resources, 0 from files under
	 * Xskj.EXTERNAL_SAVE_DIR.
	 */
	int prepack ;//現在的使用中的是提前打包的還是下載的
	Context context;
	RelativeLayout rLayout;
	
	/**
	 * Segment windows in milliseconds, filled in file order while the lesson lines are parsed;
	 * each question array holds at most ten entries.
	 */
	Xskj.TimePoint[] storytp ; //儲存3支片用的 
	Xskj.TimePoint[] quetp ;
	Xskj.TimePoint[] anstp ;
	Xskj.TimePoint[] waittp ;
	
	//這個當inextent傳遞newPasterNo用的
	int newPasterNo ;
	
	//A：Story，B：Question，C:playWaiting,D：Answer
	int playType = 0 ; //定義如上列型態
	/**
	 * 1-based index into the array chosen by playType, so each read is arr[tpIndicator-1].
	 */
	int tpIndicator ; //在改變type之後，一開始要拿這個來根據type拿到哪一個時間點
	/**
	 * Start position of the current segment, also used to hold the playback position saved in
	 * onPause.
	 */
	int videoSeek = 0 ;
	VideoView videoPlayerView ; //監聽
	Handler vHandler ; //監聽
	VideoPlayRunnable vRunnable ; //監聽
	/**
	 * Only non-null while the video is loading; every path that closes the dialog also clears the
	 * field.
	 */
	ProgressDialog pDialog ;
	
	//特效音圖準備
	ReplayMediaPlayer effectPlayer ;
	
	ImageView homeBtn ; 
	ImageView testBtn ; 
	
	//遊戲中的按鈕id在這裡，
	//ID_ZERO產生流水編號，安全了
	int ID_ZERO = 0 ;
	/**
	 * Field initializers run in declaration order, so these IDs are 0 through 9: HOME 0, PAD 1,
	 * GRAY 2, YES 3, NO 4, TEST 5 and OPT1 to OPT4 6 to 9; the wrong-answer test relies on OPT2 to
	 * OPT4 being consecutive.
	 */
	final int ID_HOME = ID_ZERO++;
	final int ID_PAD = ID_ZERO++;
	final int ID_GRAY = ID_ZERO++;
	final int ID_YES = ID_ZERO++;
	final int ID_NO = ID_ZERO++;
	final int ID_TEST= ID_ZERO++;
	
	final int ID_OPT1 = ID_ZERO++;
	final int ID_OPT2 = ID_ZERO++;
	final int ID_OPT3 = ID_ZERO++;
	final int ID_OPT4 = ID_ZERO++;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_context) ;
		rLayout = (RelativeLayout)findViewById(R.id.ContextLayout) ;
		this.context = this ;
		Intent recive_I = getIntent() ;
		courseNo = recive_I.getIntExtra(Xskj.INTENT_USER_CHOICE_COURSE_NO_INT, 0) ;
		System.out.println("user selected course "+courseNo) ;
		prepack = GlobalData.IAP_pack[courseNo-1].prepack ;//現在的使用中的是提前打包的還是下載的
		
		String[] lesson;
		// The fifth argument is the only difference between the packaged and downloaded cases.
		if(prepack == 1) lesson = Xskj.readExtTextFile(context,"lesson"+courseNo,"ini","arc"+courseNo,false,false) ;
		else lesson = Xskj.readExtTextFile(context,"lesson"+courseNo,"ini","arc"+courseNo,true,false) ;
		
		int storytpIndex_i = 0,quetpIndex_i = 0,waittpIndex_i=0,anstpIndex_i=0 ;
		storytp = new Xskj.TimePoint[3] ; //儲存3支片用的 
		quetp = new Xskj.TimePoint[10] ;
		anstp = new Xskj.TimePoint[10];
		waittp= new Xskj.TimePoint[10];
		vHandler = null ;
		vRunnable = null ;
		// Each matching line has the form key|kind|startSec|endSec|...; kinds 1, 2 and 5 are story
		// segments, 3 a question (whose fields 11 and 12 also give its waiting window) and 4 an
		// answer.
		for(int i = 0 ; i < lesson.length;i++){
			if(lesson[i].contains("day3_mp4_part_info=")){
				String item[] = lesson[i].split("\\|") ;
				if(item[1].equals("1")||item[1].equals("2")||item[1].equals("5")){
					float s = Float.parseFloat(item[2]) ;
					float e = Float.parseFloat(item[3]) ;
					// Seconds become rounded milliseconds, so "12.5" becomes 12500.
					storytp[storytpIndex_i] = new Xskj.TimePoint(Math.round(s*ONE_SECOND),Math.round(e*ONE_SECOND)) ; 
					storytpIndex_i++ ;} 
				if(item[1].equals("3")){
					float s = Float.parseFloat(item[2]) ;
					float e = Float.parseFloat(item[3]) ;
					quetp[quetpIndex_i] = new Xskj.TimePoint(Math.round(s*ONE_SECOND),Math.round(e*ONE_SECOND)) ; 
					quetpIndex_i++ ;} 
				if(item[1].equals("3")){
					float s = Float.parseFloat(item[11]) ;
					float e = Float.parseFloat(item[12]) ;
					waittp[waittpIndex_i] = new Xskj.TimePoint(Math.round(s*ONE_SECOND),Math.round(e*ONE_SECOND)) ; 
					waittpIndex_i++ ;} 
				if(item[1].equals("4")){
					float s = Float.parseFloat(item[2]) ;
					float e = Float.parseFloat(item[3]) ;
					anstp[anstpIndex_i] = new Xskj.TimePoint(Math.round(s*ONE_SECOND),Math.round(e*ONE_SECOND)) ; 
					anstpIndex_i++ ;} 
			}
		}
		
		//特效音圖準備
		effectPlayer = null ;
		
		//初始化背景和監聽：
		videoPlayerView = null ;
		// Added before the video view exists; setLessonVideo later raises it above the video.
		homeBtn = Xskj.addImageViewButton(context, ID_HOME, R.raw.arc_gohome1_btn_1, R.raw.arc_gohome1_btn_2, rLayout, 14, 14, false);
		homeBtn.setOnClickListener(new OurButtonListener()) ;
		
		if( ! (Xskj.TEST_TYPE == Xskj.TEST_CLOSE) ){
			testBtn = Xskj.addImageViewButton(context, ID_TEST, R.raw.btn_lilina1,R.raw.btn_lilina2, rLayout, 14, 150, false) ;
			testBtn.setOnClickListener(new OurButtonListener());}
		
		
		//初始化影片部分和重要參數
		playType = 1 ;
		// Starting with story segment 1 makes playVideoAtNewTimePoint create the video view.
		tpIndicator = 1 ; //從何開始算起
        playVideoAtNewTimePoint() ;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onResume") ;
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("onPause") ;
		// A disabled home button marks that the overlay is already up, so a repeated pause does
		// not add it twice; unlike the home-button path, these views are added without fade-in.
		if(findViewById(ID_HOME)!=null&&homeBtn.isEnabled()){
			System.out.println("touch btn home.");
			homeBtn.setEnabled(false) ;
			//以下是暫停狀況設定使遊戲停止
			if(videoPlayerView!=null){
				videoPlayerView.pause() ;
				// onPrepared seeks here instead of starting while the overlay (ID_PAD) is shown.
				videoSeek = videoPlayerView.getCurrentPosition() ;//如果遠端暫停也要記得繼續播的時間
			}
			ImageView grayRound ;
			grayRound = Xskj.addImageView(context,R.raw.arc_gray_round_bg,rLayout,0,0,false) ;
			grayRound.setId(ID_GRAY) ;
			ImageView text ;
			text = Xskj.addImageView(context,R.raw.arc_giveup_text,rLayout,512,384,true) ;
			text.setId(ID_PAD) ;
			ImageView btnY ;
			btnY = Xskj.addImageViewButton(context, ID_YES, R.raw.arc_giveup_btn_yes_1, R.raw.arc_giveup_btn_yes_2, rLayout, 392, 384, false) ;
			btnY.setOnClickListener(new OurButtonListener()) ;
			ImageView btnN ;
			btnN = Xskj.addImageViewButton(context, ID_NO, R.raw.arc_giveup_btn_no_1, R.raw.arc_giveup_btn_no_2, rLayout, 558, 384, false) ;
			btnN.setOnClickListener(new OurButtonListener()) ;
			Xskj.setEnableById(rLayout, ID_OPT1, false);
			Xskj.setEnableById(rLayout, ID_OPT2, false);
			Xskj.setEnableById(rLayout, ID_OPT3, false);
			Xskj.setEnableById(rLayout, ID_OPT4, false);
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
        // Removes the video before clearing the layout and closing, then still passes the key to
        // the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	if(videoPlayerView!=null){
        		rLayout.removeView(videoPlayerView) ;
        		videoPlayerView=null ;
        	}
			rLayout.removeAllViews() ;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
	
	private void gotPaster(){
		int box_type = 1 ; 
		// -2 and -1 are special results that lead straight to the closing box; any other value is
		// a new sticker number.
		newPasterNo = PasterMgr.goPaster(this,courseNo,3) ;
		System.out.println("get a paster no."+newPasterNo) ;
		if(newPasterNo == -2){
			box_type = 2 ;
			//播放特效
			effectPlayer = ReplayMediaPlayer.playEffectFromID(context, effectPlayer, R.raw.reward4) ;
		}
		else if(newPasterNo == -1){
			box_type = 2 ;
		}
		else { //有貼紙！貼紙完成！
			//播放特效
			effectPlayer = ReplayMediaPlayer.playEffectFromID(context, effectPlayer, R.raw.reward1) ;
		}
		// With a new sticker the first box waits for a tap, then is replaced by the second box
		// animation.
		if(box_type == 1){
			ImageView box1 = Xskj.addFrameAnimationFromResourse(context,500,"paster_box_",2,20,rLayout,512,384,true,true, 1);
			box1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					effectPlayer = ReplayMediaPlayer.playEffectFromID(context, effectPlayer, R.raw.arc_effect_btn) ;
					rLayout.removeView(v) ;
					ImageView box2 = Xskj.addFrameAnimationFromResourse(context,500,"paster_box2_",3,50,rLayout,512,384,true,true, 1);
					pasterbox_action(box2) ;
				}});
		}
		else if(box_type == 2){
			ImageView box2 = Xskj.addFrameAnimationFromResourse(context,500,"paster_box2_",3,50,rLayout,512,384,true,true, 1);
			pasterbox_action(box2) ;
		}
	}
	/**
	 * Pulses the box twice to 1.1x and back, then clears the screen, closes this activity and
	 * opens Paster with the course and sticker result.
	 */
	private void pasterbox_action(ImageView box2_view){
		ObjectAnimator b2scaleXUp = ObjectAnimator.ofFloat(box2_view, "scaleX", 1.1f);
		ObjectAnimator b2scaleYUp = ObjectAnimator.ofFloat(box2_view, "scaleY", 1.1f);
		ObjectAnimator b2scaleXNor = ObjectAnimator.ofFloat(box2_view, "scaleX", 1.0f);
		ObjectAnimator b2scaleYNor = ObjectAnimator.ofFloat(box2_view, "scaleY", 1.0f);
		AnimatorSet b2Up1 = new AnimatorSet() ;
		AnimatorSet b2Nor1 = new AnimatorSet() ;
		AnimatorSet b2Up2 = new AnimatorSet() ;
		AnimatorSet b2Nor2 = new AnimatorSet() ;
		b2Up1.playTogether(b2scaleXUp,b2scaleYUp);
		b2Nor1.playTogether(b2scaleXNor,b2scaleYNor);
		b2Up2.playTogether(b2scaleXUp,b2scaleYUp);
		b2Nor2.playTogether(b2scaleXNor,b2scaleYNor);
		AnimatorSet b2_anim = new AnimatorSet() ;
		b2_anim.playSequentially(b2Up1, b2Nor1, b2Up2, b2Nor2);
		// The duration applies to each of the four steps, so the pulse lasts 400 ms after the
		// start delay.
		b2_anim.setDuration(100) ;
		// The longer delay, 4500 ms instead of 2000 ms, goes with the reward4 sound played for -2.
		if(newPasterNo == -2){
			b2_anim.setStartDelay(4500);
		}
		else{
			b2_anim.setStartDelay(2000);
		}
		b2_anim.start() ;
		b2_anim.addListener(new Animator.AnimatorListener(){
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationCancel(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				rLayout.removeAllViews() ;
				finish() ;
				Intent p_I =  new Intent(context,Paster.class) ;
				p_I.putExtra(Xskj.INTENT_USER_CHOICE_COURSE_NO_INT,courseNo) ;
				p_I.putExtra(Xskj.INTENT_NEW_GOT_PASTER,newPasterNo) ;
				startActivity(p_I) ; 
			}}) ;
	}
	
	//2：出題,3出同圖但是另外隱藏起答案提示 只有答案,4：答對
	private class OurButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Every button, including wrong options, plays the click sound first.
			ReplayMediaPlayer.playUniqueEffectFromID(context, R.raw.arc_effect_btn) ;
			if(v.getId() == ID_HOME){
				System.out.println("touch btn home.");
				// Pauses without saving the position; no resumes with start() from where it
				// stopped.
				homeBtn.setEnabled(false) ;
				//以下是暫停狀況設定使遊戲停止
				if(videoPlayerView!=null) videoPlayerView.pause() ;
				ImageView grayRound ;
				grayRound = Xskj.addImageView(context,R.raw.arc_gray_round_bg,rLayout,0,0,false) ;
				grayRound.setId(ID_GRAY) ;
				Xskj.doAnim(context, grayRound, Xskj.ANIM_FADE_IN) ;
				ImageView text ;
				text = Xskj.addImageView(context,R.raw.arc_giveup_text,rLayout,512,384,true) ;
				text.setId(ID_PAD) ;
				Xskj.doAnim(context, text, Xskj.ANIM_FADE_IN) ;
				ImageView btnY ;
				btnY = Xskj.addImageViewButton(context, ID_YES, R.raw.arc_giveup_btn_yes_1, R.raw.arc_giveup_btn_yes_2, rLayout, 392, 384, false) ;
				btnY.setOnClickListener(new OurButtonListener()) ;
				Xskj.doAnim(context, btnY, Xskj.ANIM_FADE_IN) ;
				ImageView btnN ;
				btnN = Xskj.addImageViewButton(context, ID_NO, R.raw.arc_giveup_btn_no_1, R.raw.arc_giveup_btn_no_2, rLayout, 558, 384, false) ;
				btnN.setOnClickListener(new OurButtonListener()) ;
				Xskj.doAnim(context, btnN, Xskj.ANIM_FADE_IN) ;
				Xskj.setEnableById(rLayout, ID_OPT1, false);
				Xskj.setEnableById(rLayout, ID_OPT2, false);
				Xskj.setEnableById(rLayout, ID_OPT3, false);
				Xskj.setEnableById(rLayout, ID_OPT4, false);
			}
			//是否確定
			else if(v.getId() == ID_YES){
				System.out.println("touch btn yes.");
				if(videoPlayerView!=null){
					rLayout.removeView(videoPlayerView) ;
					videoPlayerView=null ;
				}
				rLayout.removeAllViews() ;
				finish() ;
			}
			//是否確定
			else if(v.getId() == ID_NO){
				System.out.println("touch btn no.");
				// Removes the overlay and re-enables the four options so answering can continue.
				if(!homeBtn.isEnabled()) homeBtn.setEnabled(true) ;
				//繼續遊戲
				if(videoPlayerView!=null){
					videoPlayerView.start() ;
				}
				Xskj.removeViewById(rLayout,ID_YES) ;
				Xskj.removeViewById(rLayout,ID_NO) ;
				Xskj.removeViewById(rLayout,ID_GRAY) ;
				Xskj.removeViewById(rLayout,ID_PAD) ;
				Xskj.setEnableById(rLayout, ID_OPT1, true);
				Xskj.setEnableById(rLayout, ID_OPT2, true);
				Xskj.setEnableById(rLayout, ID_OPT3, true);
				Xskj.setEnableById(rLayout, ID_OPT4, true);
			}
			//這是測試用
			else if(v.getId()==ID_TEST){
				System.out.println("touch btn test.");
				// The test button is removed and created again with the same ID and listener.
				Xskj.removeViewById(rLayout,ID_TEST) ;
				testBtn = Xskj.addImageViewButton(context, ID_TEST, R.raw.btn_lilina1,R.raw.btn_lilina2, rLayout, 14, 150, false) ;
				testBtn.setOnClickListener(new OurButtonListener());
				if(Xskj.TEST_TYPE == Xskj.TEST_COURSE){
					if(videoPlayerView!=null&&videoPlayerView.isPlaying()){
						// Jumps to one second before the current segment's end, so the next poll
						// soon advances the state.
						if(playType == 1) videoPlayerView.seekTo(storytp[tpIndicator-1].end-ONE_SECOND)    ;
						else if(playType == 2) videoPlayerView.seekTo(quetp[tpIndicator-1].end-ONE_SECOND) ;
						else if(playType == 3) videoPlayerView.seekTo(waittp[tpIndicator-1].end-ONE_SECOND) ;
						else if(playType == 4) videoPlayerView.seekTo(anstp[tpIndicator-1].end-ONE_SECOND) ;
					}
				}
				else if(Xskj.TEST_TYPE == Xskj.TEST_PASTER){
					gotPaster() ;
				}
			}
			//4：答對
			else if(v.getId()==ID_OPT1){
				// A correct answer removes all four options and stops polling, so the waiting loop
				// ends.
				Xskj.removeViewById(rLayout,ID_OPT1) ;
				Xskj.removeViewById(rLayout,ID_OPT2) ;
				Xskj.removeViewById(rLayout,ID_OPT3) ;
				Xskj.removeViewById(rLayout,ID_OPT4) ;
				if(vHandler!=null&&vRunnable!=null){
					vHandler.removeCallbacks(vRunnable) ;
					vHandler = null ;
					vRunnable=null ;
				}
				effectPlayer = ReplayMediaPlayer.playEffectFromID(context, effectPlayer, R.raw.arc_effect_good) ;
				// The answer segment starts only after the success sound has finished.
				effectPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					//跳完答案則繼續影片
					@Override
					public void onCompletion(MediaPlayer mp) {
						effectPlayer.release() ;
						effectPlayer = null ;
						if(videoPlayerView == null) return ; // the lesson was left meanwhile
						// tpIndicator is not changed, so the answer shown matches the question
						// just answered.
						playType = 4 ;
						playVideoAtNewTimePoint() ;
					}});
			}
			//答錯
			else if(v.getId()>=ID_OPT2&&v.getId()<=ID_OPT4){
				effectPlayer = ReplayMediaPlayer.playEffectFromID(context, effectPlayer, R.raw.arc_effect_wrong1) ;
			}
		}
	}
	
	private void playVideoAtNewTimePoint(){
		System.out.println("video time point type = "+playType+"indicator = "+tpIndicator) ;
		//影片開始
		if(playType == 1){
			// Only the first story segment loads the video; the later calls reuse the view and
			// only seek.
			if(tpIndicator == 1){
				videoSeek = storytp[0].start ;//播放位置
				int targetPt = storytp[0].end ;
				
				setLessonVideo(prepack,"mv_lesson"+courseNo) ;
				checkVideoTimePoint(targetPt) ;
			}
			// Story 2 follows story 1; story 3 is reached only after the tenth answer.
			if((tpIndicator==2)||(tpIndicator==3)){
				videoSeek = storytp[tpIndicator-1].start ;//播放位置
				int targetPt = storytp[tpIndicator-1].end ;
				videoPlayerView.seekTo(videoSeek) ;
				checkVideoTimePoint(targetPt) ;
			}
		}
		//2：出題
		else if(playType==2){
			videoSeek = quetp[tpIndicator-1].start ;
			int targetPt = quetp[tpIndicator-1].end ;
			System.out.println("playType 2 videoSeek = "+videoSeek) ;
			System.out.println("playType 2 targetPt = "+targetPt) ;
			// Only question 1 seeks; later questions carry on from where the previous answer
			// segment left the video.
			if(tpIndicator==1) videoPlayerView.seekTo(videoSeek) ;
			checkVideoTimePoint(targetPt) ;
		}
		//3：等待作答
		else if(playType == 3){
			videoSeek = waittp[tpIndicator-1].start ;
			int targetPt = waittp[tpIndicator-1].end ;
			// Each time the waiting window ends it is entered again here, so it loops until a
			// correct pick stops polling.
			videoPlayerView.seekTo(videoSeek) ;
			checkVideoTimePoint(targetPt) ;
		}
		//4：答對
		else if(playType==4){
			videoSeek = anstp[tpIndicator-1].start ;
			int targetPt = anstp[tpIndicator-1].end ;
			// Resumes from the current position without seeking, and polls until the answer
			// window's end.
			videoPlayerView.start();
			checkVideoTimePoint(targetPt) ;
		}
	}
	
	//定時檢查影片是否播到目標時間點
	private void checkVideoTimePoint(int tp){
		// Stores the newest handler and runnable in the fields so the correct-answer path can
		// cancel the pending check.
		vHandler = new Handler() ;
		vRunnable = new VideoPlayRunnable(tp) ;
		vHandler.postDelayed(vRunnable, 200) ;
	}
	
	/**
	 * One-shot check: re-posts itself while the position is before targetPt, otherwise runs the
	 * transition for the current playType and tpIndicator.
	 */
	class VideoPlayRunnable implements Runnable{
		int targetPt ;
		public VideoPlayRunnable(int tp){
			targetPt = tp ;
		}
		public void run() {
			if(videoPlayerView!=null){
				if(videoPlayerView.getCurrentPosition()<targetPt){
					checkVideoTimePoint(targetPt) ;}
				else {
					// Story 1 leads to story 2, story 2 to question 1, and story 3 to the pause
					// and the sticker reward.
					if(playType==1){
						if(tpIndicator==1){
							tpIndicator++ ;
							playVideoAtNewTimePoint() ;
						}
						else if(tpIndicator==2){
							tpIndicator=1 ;
							playType = 2 ;//下一段為出題
							playVideoAtNewTimePoint() ;
						}
						else if(tpIndicator==3){
							System.out.println("lesson end") ;
							videoPlayerView.pause() ;
							gotPaster() ;
						}
					}
					else if(playType == 2){
						// The question number selects the options and the correct answer in
						// dispOption.
						int showAns = tpIndicator ;
						System.out.println("playType 2 end = "+videoPlayerView.getCurrentPosition()+" and catch the target = "+targetPt) ;
						System.out.println("go to arithmetic :"+showAns) ;
						dispOption(showAns) ;
						playType = 3 ;//下一段為等待作答
						playVideoAtNewTimePoint() ;
					}
					else if(playType == 3){
						playVideoAtNewTimePoint() ;
					}
					else if(playType==4){//答對了，看下一題囉
						// After answer 10 the state goes to story 3; otherwise to the next
						// question, so answer 4 leads to question 5.
						if(tpIndicator == 10){
							//結束故事片就把type設為1,tp設為3去下面等phone back結束
							playType = 1 ;
							tpIndicator = 3 ;
							playVideoAtNewTimePoint() ;
						}
						else{
							playType = 2 ;//下一段為出題
							tpIndicator++;
							playVideoAtNewTimePoint() ;
						}
					}
				}
			}
			else if(!isFinishing()){//videoPlayerView == null
				// Keeps polling while there is no video view, until the lesson is left.
				checkVideoTimePoint(targetPt) ;
			}
		}
	};
	/**
	 * Creates the video view, shows a loading dialog and points the view at the lesson video;
	 * playback begins in onPrepared unless the overlay is up.
	 */
	private void setLessonVideo(int prepack,String name){
		pDialog = new ProgressDialog(context);
		pDialog.setTitle("Load Video");
		pDialog.setMessage("Loading...");
		pDialog.setIndeterminate(false);
		pDialog.show();
		videoPlayerView = new VideoView(context){
			@Override 
		    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
			   super.onMeasure(widthMeasureSpec,widthMeasureSpec);
			   setMeasuredDimension(Math.round(1024*Xskj.DEV_SCALE_W),Math.round(768*Xskj.DEV_SCALE_H));
			}
		};
		rLayout.addView(videoPlayerView) ;
		// A newly added view sits on top, so the control and overlay IDs are raised above the
		// video.
		Xskj.bringBtnToFront(new int[]{ID_HOME,ID_TEST,ID_GRAY,ID_PAD,ID_YES,ID_NO},rLayout) ;
        Uri uri = null ;
		try {
			if(prepack == 1){
				// Packaged videos are looked up by resource name in raw, for example mv_lesson2
				// for course 2.
				int id_arc = getResources().getIdentifier(name, "raw", getPackageName());
				uri = Uri.parse("android.resource://" + getPackageName() + "/"+id_arc);
			}
			else if (prepack == 0){
				String ext = ".3gp" ;
				// For course 2 this yields EXTERNAL_SAVE_DIR + "arc2/mv_lesson2.3gp".
				String path = Xskj.EXTERNAL_SAVE_DIR+"arc"+courseNo+"/"+name+ext;
				uri = Uri.fromFile(new File(path )) ;
			}
            videoPlayerView.setVideoURI(uri);
			// This first seek is requested before the video is prepared; onPrepared seeks or
			// starts again.
			videoPlayerView.seekTo(videoSeek) ;
            videoPlayerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                	if(pDialog!=null){
	                   pDialog.dismiss();
	                   pDialog = null ;
                	}
                   if(findViewById(ID_PAD)!=null) videoPlayerView.seekTo(videoSeek) ;
                   else videoPlayerView.start() ;
                }});
            videoPlayerView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                	if(pDialog!=null){
                		pDialog.dismiss();
                		pDialog = null ;
                	}
                    // Returning false leaves the error to VideoView's default handling once the
                    // dialog is closed.
                    return false;
                }});
			videoPlayerView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Pausing at the end keeps the view in place for the segment polling.
					videoPlayerView.pause() ;
				}}); 
		} catch (Exception e) {
			if(pDialog!=null){
				pDialog.dismiss();
				pDialog = null ;
			}
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
	}
	/**
	 * Shows four option images for a question in random order, one of them the correct answer.
	 */
	private void dispOption(int questionNo){
		int day=3,type = 1 ;
		// Questions 1 to 5 use type1 images and 6 to 10 use type2.
		if(questionNo<6) type = 1 ;
		else type = 2;
		String[] locat = new String[]{null,null,null,null} ;
		int prepack_i = 1  ;
		int ansPos,Ans;
		int[] rand = new int[]{0,0,0} ;
		Ans = CourseConstant.D3AnswerNo[courseNo-1][questionNo-1] ;
		prepack_i = GlobalData.IAP_pack[courseNo-1].prepack ;
		//針對包裝方式制定文字
		ansPos = (int)(Math.round((Math.random()+1)*10000)%4) ; //ansPos放在幾號沒有人可以知道
		// For course 1, question 7 with answer 3, the correct image is "lsn1_day3_type2_opt3";
		// ansPos is a random slot from 0 to 3.
		locat[ansPos] = 
				"lsn"+courseNo+"_day"+day+"_type"+type+"_opt"+Ans ;
		// Draws three distinct distractors from 1 to 5 other than the answer, repeating a draw on
		// a clash; with answer 2 it might pick 4, 1 and 5.
		for(int i=0;i<3;i++){
			int t ;
			t = (int)(Math.round(Math.random()*10000)%5+1) ;
			boolean unique = true  ;
			// The zeros in rand never match, since every draw is at least 1.
			for(int k=0;k<3;k++) if( (t == rand[k]) || (t==Ans) ) unique = false  ; 
			if(unique) { 
				rand[i]=t ;
			}
			else i-- ;
		}
		// Fills the three empty slots with the distractors in order.
		int syncK=0 ;
		for(int i=0;i<4;i++){
			if(locat[i] == null){
				locat[i] = "lsn"+courseNo+"_day"+day+"_type"+type+"_opt"+rand[syncK];
				syncK++ ;
			}
		}
		ImageView opt = null ;
		int syncOption = 1 ;
		for(int i=0;i<4;i++){
			if(prepack_i == 1){ //如果是提前下載就從resource目錄裡面拿資料
				int id_arc = getResources().getIdentifier(locat[i], "raw", getPackageName());
				// Options sit 256 pixels apart, at x 125, 381, 637 and 893.
				opt = Xskj.addImageView(context, id_arc, rLayout, 125+256*i, 658, true) ;
			}
			else if(prepack_i == 0){//如果是以下載形式，就從SD卡裡的檔案拿檔案
				String path = "arc"+courseNo+"/"+locat[i]+".png" ;
				long len =  Xskj.checkExistFileInExternalRelativePath(path);
       	        // A missing option image shows a toast and leaves that slot empty.
       	        if(len != 0){
					opt = Xskj.addImageView(context, path, rLayout, 125+256*i, 658, true) ;
       	        }
       	        else {
       				Toast.makeText(context, "缺失文件:"+path, Toast.LENGTH_LONG).show();
       				opt = null ;
       	        }
			}
			if(opt!=null){
				int tag ;
				// The correct image always gets ID_OPT1; the others get OPT2 to OPT4 in slot
				// order, which the listener treats as wrong.
				if(i==ansPos){
					opt.setId(ID_OPT1) ;
					tag = ID_OPT1 ;
				}
				else {
					opt.setId(ID_OPT1+syncOption) ;
					tag = ID_OPT1+syncOption ;
					syncOption++ ;
				}
				System.out.println("option "+i+", location = "+locat[i]+" tag = "+tag);
				opt.setOnClickListener(new OurButtonListener());
				Xskj.doAnim(context, opt, Xskj.ANIM_FADE_IN) ;
			}
		}
	}
}
