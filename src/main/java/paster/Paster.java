/*
 * Shows one course's paster book: a background, a dark placeholder or posted paster at each slot
 * listed in the course ini file, and a bottom pager of pasters not yet posted. Stored key-value
 * ints record which pasters were got and which were posted. getPasterOrder turns them into
 * dispOrder, postablePasters and postPaster, which the pager and the posting callbacks share.
 * pagerItemClick flies a copy of the tapped paster to its slot through action1, and
 * Action1Listener then swaps in the posted image or frame animation, marks the paster as posted
 * and refreshes the pager. Assets come from raw resources when prepack is 1 and from arc<course>/
 * files in external storage otherwise.
 */
package paster;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.lanbedor.xskjmi.R;

import com.GlobalData;
import com.ReplayMediaPlayer;
import com.Xskj;

import java.util.ArrayList;

public class Paster extends Activity {
	//ATTENTION: 可增长动画ID_xxx的声明位置
	static int ID_ZERO = 0;
    /**
     * ID_ZERO is static, so each new Paster instance takes the next two counter values; the
     * go-left button's id and the check in onButtonClick read the same instance field, so they
     * always agree.
     */
    final int ID_FLY_PIC = ID_ZERO++;
    final int ID_GOLEFT = ID_ZERO++;


	Context 				context;
    /**
     * 1 means the course's assets are looked up as raw resources by name; any other value means
     * files under arc<mCno>/ in external storage.
     */
    int 					prepack;
    /**
     * Slot positions of pasters 1..15 in design units with y measured from the top, indexed by
     * paster number minus one.
     */
    Point[] 				pt;
    /**
     * Frame-animation positions and frame counts, indexed by paster number minus one; a count of 0
     * means the paster has only a static image.
     */
    Point[] 				dynamicPt;
    int [] 					dynamicFNum; //dynamice图片帧数
    ReplayMediaPlayer 		bgmPlayer;
    RelativeLayout 			rLayout;
    LayoutInflater 			mInflater;
    /**
     * Pasters shown in the pager, five per page: got-but-unposted ones first in stored order, then
     * the rest in a fixed order.
     */
    ArrayList<Integer> 		dispOrder;
    /**
     * Pasters that were got but not yet posted.
     */
    ArrayList<Integer> 		postablePasters;
    /**
     * Pasters already posted; their slots show the "up" image instead of the dark one.
     */
    ArrayList<Integer> 		postPaster;
    ViewPager 				mPager;
    PagerAdapter 			mPagerAdapter;
    private ProgressDialog 	pDialog;
    //TODO: mCno should be local variable, and all function send as parameter
    int mCno = 0;
    /**
     * Number of a paster just awarded; above 0 it delays building the book until the reward sound
     * ends.
     */
    int newPno = 0;
    /**
     * Dark placeholder views get id paster number + 150, so Action1Listener can find and remove
     * the one for a posted paster.
     */
    final int ID_DARK = 150;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent;
		setContentView(R.layout.layout_pager);
		rLayout = (RelativeLayout)findViewById(R.id.ContextLayout);
	    context = this;
	    intent = getIntent();
	    mCno = intent.getIntExtra(Xskj.INTENT_USER_CHOICE_COURSE_NO_INT, 0);
	    newPno = intent.getIntExtra(Xskj.INTENT_NEW_GOT_PASTER, 0);
	    System.out.println("user selected mCno " + mCno);
	    // Course numbers are 1-based, so course mCno reads IAP_pack entry mCno - 1.
	    prepack = GlobalData.IAP_pack[mCno - 1].prepack;
	    // Must run before setPasterContext, which reads postPaster to pick dark or posted images.
	    getPasterOrder();
	    String picName, picPath;
	    picName = "pic_" + mCno + "_bg";
	    if (prepack == 1) {
	    	int ResourceId;
	    	ResourceId = getResources().getIdentifier(picName, "raw", getPackageName());
 	    	Xskj.addImageView(context, ResourceId, rLayout, 512, 384, true);
	    }
	    else {
	    	picPath = "arc" + mCno + "/" + picName + ".png";
	    	if (Xskj.checkExistFileInExternalRelativePath(picPath) == 0) {
	    		Toast.makeText(context, "缺失文件:" + picPath, Toast.LENGTH_LONG).show();
    			// With the background file missing, onCreate stops here, so no pasters, pager or
    			// music are set up.
    			return;
	    	}
	    	Xskj.addImageView(context, picPath, rLayout, 512, 384, true);
	    }
	    
	    if (newPno > 0) {
	    	pDialog = new ProgressDialog(this);
            pDialog.setTitle("正在加载贴纸书");
            pDialog.setMessage("Loading...");
            pDialog.setIndeterminate(false);
            pDialog.show();
            // The reward sound plays before the slots and pager are built; its completion callback
            // releases the player, builds the book and closes the dialog.
            MediaPlayer mp = MediaPlayer.create(context, R.raw.reward2); 
  	      	mp.start(); 
  	      	mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
	            @Override
	            public void onCompletion(MediaPlayer mp) {
	            	mp.release();     	
	            	setPasterContext();
	            	pDialog.dismiss();
	            }
	       });
	    }
	    else {
	    	setPasterContext();
	    }
	    
	    // The music is created right away in both branches, so onResume starts it while the reward
	    // sound may still be playing.
	    if (prepack == 1) {
	    	int id;
	    	id = Xskj.getRawResourceIdByName(context, "pic_bgm1");
 	    	bgmPlayer = ReplayMediaPlayer.createEffectFromID(context, bgmPlayer, id);
 	    	bgmPlayer.setLooping(true);
 	    }
	    else {
	    	picPath = Xskj.EXTERNAL_SAVE_DIR + "arc" + mCno + "/pic_bgm" + mCno + ".ogg";
	    	bgmPlayer = ReplayMediaPlayer.createEffectFromPath(context, bgmPlayer, picPath);
	    	// Only this branch checks for a null player; the lifecycle methods check again before
	    	// each use.
	    	if (bgmPlayer != null)
	    		bgmPlayer.setLooping(true);
	    }
	}
	@Override
    protected void onResume() {
            // 调用父类的onResume()
            super.onResume();
            System.out.println("onResume");
            if (bgmPlayer != null)
            	bgmPlayer.start();
    }
    
    /** Called when the activity is paused.  */
    @Override
    protected void onPause() {
            super.onPause();
            System.out.println("onPause");
            if (bgmPlayer != null)
            	bgmPlayer.pause();
    }

    @Override
    protected void onDestroy() {
            super.onDestroy();
            if (bgmPlayer != null) {
            	bgmPlayer.release();
            	bgmPlayer = null;
            }
    }

	//ATTENTION: 添加响应
	//开始执行标号为id的动画
    public void pagerItemClick(int id, float previewWidth){
    	ImageView imgv = null;
	String  picPath, picName;
    	// Converts the preview width from device pixels to design units for use as the start x;
    	// with previewWidth 300 and DEV_SCALE_W 1.5 the flying image starts at x 200, y 648.
    	int previewLen = Math.round(previewWidth/Xskj.DEV_SCALE_W);
	    picName = "pic_" + mCno + "_down" + id;
	    if (prepack == 1) {
	    	int ResourceIdx;
	    	ResourceIdx = Xskj.getRawResourceIdByName(context, picName);
	    	imgv = Xskj.addImageView(context, ResourceIdx,  rLayout, previewLen, 648, false);
	    }
	    else {
	    	picPath = "arc" + mCno + "/" + picName + ".png";
	    	if (Xskj.checkExistFileInExternalRelativePath(picPath) == 0) {
	    		Toast.makeText(context, "缺失文件:" + picPath, Toast.LENGTH_LONG).show();
    			return;
	    	}
	    	imgv = Xskj.addImageView(context, picPath, rLayout, previewLen, 648, false);
	    }
	    // id is the 1-based paster number, which action1 uses to find its slot in pt.
	    action1(imgv, id);
    }
    
    private void setPasterContext() {
    	
	    //position data of each paster
	    String showPosTxt[];
	    int tagNo, tagTemplateId;
	    int ResourceId;
	    ImageView imgv;
	    String  picPath, picName;
	    String[] posRef;
	    //first get the picture parameter file
	    if (prepack == 1) 
	    	showPosTxt = Xskj.readExtTextFile(context, "pic_" + mCno, "ini", "", false, false); 
	    else
	    	showPosTxt = Xskj.readExtTextFile(context, "pic_" + mCno, "ini", "arc" + mCno, true, false);
	    // Room for at most 15 slot lines before the "!" marker.
	    pt = new Point[15];
	    tagNo = 0;
	    tagTemplateId = 0; //load resurce by tagTemplateId
	    // Slot lines are numbered in file order, so the k-th line holding "=" belongs to paster k
	    // + 1. For "1=300|500" the slot becomes (300, 268) after flipping y from 768.
	    for (int i = 0; i < showPosTxt.length; i++) {
	    	// Lines from the first one starting with "!" onward belong to the dynamic section
	    	// parsed by the next loop.
	    	if (showPosTxt[i].substring(0, 1).equals("!"))
	    		break; //form now on is dynamic action graph
	    	if (showPosTxt[i].contains("=")){
	    		posRef = showPosTxt[i].split("=")[1].split("\\|");
	    		pt[tagNo] = new Point();
	    		pt[tagNo].x = Integer.parseInt(posRef[0]);
	    		//template picture position is down-up, adjust to up-down
	    		pt[tagNo].y = 768 - Integer.parseInt(posRef[1]); 
	    		if (postPaster.contains(tagNo + 1)) {
	    			tagTemplateId = tagNo + 1;
	    			picName = "pic_" + mCno + "_up" + tagTemplateId;
	    			if (prepack == 1) {
	    		    	ResourceId = Xskj.getRawResourceIdByName(context, picName);
	    		 	    imgv = Xskj.addImageView(context, ResourceId, rLayout, pt[tagNo].x, pt[tagNo].y, true);
	    		    }
	    		    else {
	    		    	picPath = "arc" + mCno + "/" + picName + ".png";
	    		    	if (Xskj.checkExistFileInExternalRelativePath(picPath) == 0) {
	    		    		Toast.makeText(context, "缺失文件:" + picPath, Toast.LENGTH_LONG).show();
	        	    		return;
	    		    	}
	    		    	imgv = Xskj.addImageView(context, picPath, rLayout, pt[tagNo].x, pt[tagNo].y, true);
	    		    }
	    			imgv.setOnClickListener(new onPostPasterClick(tagTemplateId));
	    		}
	    		else {
	    			tagTemplateId = tagNo + 1;
	    			picName = "pic_" + mCno + "_dark" + tagTemplateId;
	    			if (prepack == 1) {
	    		    	ResourceId = Xskj.getRawResourceIdByName(context, picName);
	    		 	    imgv = Xskj.addImageView(context, ResourceId, rLayout, pt[tagNo].x, pt[tagNo].y, true);
	    		    }
	    		    else {
	    		    	picPath = "arc" + mCno + "/" + picName + ".png";
	    		    	if (Xskj.checkExistFileInExternalRelativePath(picPath) == 0) {
	    		    		Toast.makeText(context, "缺失文件:" + picPath, Toast.LENGTH_LONG).show();
	        	    		return;
	    		    	}
	    		    	imgv = Xskj.addImageView(context, picPath, rLayout, pt[tagNo].x, pt[tagNo].y, true);
	    		    }
	    			// Reuses tagTemplateId for the view id; paster 3's dark view gets id 153.
	    			tagTemplateId = tagNo + 1 + ID_DARK;
	    			imgv.setId(tagTemplateId);
	    		}
	    		tagNo++;
	    	}
	    }
	    dynamicFNum = new int[15];
	    dynamicPt = new Point[15];
	    int dnum = 0;
	    boolean bDynamic = false;
	    // Second pass over the same lines. bDynamic becomes true at the "!" line and stays true,
	    // so the marker line itself is parsed when it holds "=". For a value "p|6|p|120|200" the
	    // paster gets 6 frames at (120, 568). Fields 0 and 2 are not read.
	    for (int i = 0; i < showPosTxt.length; i++) {
	    	if (showPosTxt[i].substring(0, 1).equals("!"))
	    		bDynamic = true; 
	    	if (bDynamic && showPosTxt[i].contains("=")){
	    		posRef = showPosTxt[i].split("=")[1].split("\\|");
	    		dynamicFNum[dnum] = Integer.parseInt(posRef[1]);
	    		dynamicPt[dnum] = new Point();
	    		dynamicPt[dnum].x = Integer.parseInt(posRef[3]);
	    		//template picture position is down-up, adjust to up-down
	    		dynamicPt[dnum].y = 768 - Integer.parseInt(posRef[4]); 
	    		dnum++;
	    	}	    		
	    }	    
	    //定义返回button
	    Xskj.addImageViewButton(context, ID_GOLEFT, R.raw.btn_goleft_1, R.raw.btn_goleft_2, rLayout, 50, 50, true)
	    		.setOnClickListener(new onButtonClick());
	    
	    // The board and pager fill the strip from y 624 down to 768 in design units, since the
	    // pager is 144 units high.
	    picName = "pic_board";
	    ResourceId = Xskj.getRawResourceIdByName(context, picName);
	    imgv = Xskj.addImageView(context, ResourceId, rLayout, 0, 624, false);
	    mPager = (ViewPager) findViewById(R.id.ID_PAGER);
	    mPager.getLayoutParams().height = (int)(144 * Xskj.DEV_SCALE_H);
	    mPager.setX(0 * Xskj.DEV_SCALE_W);
	    mPager.setY(624 * Xskj.DEV_SCALE_H);
        mPagerAdapter = new PasterPagerAdapter(getFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // The board image was added after the pager, so the pager is raised to stay visible and
        // take touches.
        rLayout.bringChildToFront(mPager);
	}

	    
	private void action1(ImageView imgv, int tagNo) {
		Point iP2;
    	iP2 = new Point();
    	// The target is the slot point shifted up and left by half the bitmap size and converted
    	// to device pixels, so the image centre lands on the slot.
    	iP2 = caculatorActionPoint(imgv, pt[tagNo - 1]);
    	
    	ObjectAnimator anim01 = ObjectAnimator.ofFloat(imgv, "x", iP2.x);
    	ObjectAnimator anim02 = ObjectAnimator.ofFloat(imgv, "y", iP2.y);
    	ObjectAnimator anim3_1 = ObjectAnimator.ofFloat(imgv, "rotation", 13f);
    	ObjectAnimator anim3_2 = ObjectAnimator.ofFloat(imgv, "rotation", -13f);
    	ObjectAnimator anim3_3 = ObjectAnimator.ofFloat(imgv, "rotation", 13f);
    	ObjectAnimator anim3_4 = ObjectAnimator.ofFloat(imgv, "rotation", 0f);
    	AnimatorSet animSet1 = new AnimatorSet();
    	AnimatorSet animSet3 = new AnimatorSet();
    	AnimatorSet animSet5 = new AnimatorSet();
    	//imageView 移动分解动画
    	animSet1.playTogether(anim01, anim02);
    	//再立正分解动画
    	animSet3.playSequentially(anim3_1, anim3_2, anim3_3, anim3_4);
    	// AnimatorSet.setDuration applies to every child, so the move takes 200 ms and each of the
    	// four wobble steps takes 50 ms; with the 50 ms delay the whole set runs about 450 ms.
    	animSet1.setDuration(200);
    	animSet3.setDuration(50);
    	//动画集合
    	animSet5.playSequentially(animSet1, animSet3);
    	animSet5.setStartDelay(50);
    	
    	animSet5.start();
    	// Adding the listener after start still works, because it is only needed for
    	// onAnimationEnd.
    	animSet5.addListener(new Action1Listener(tagNo, imgv));
	}
	
    /**
     * Wobble played when a posted static paster is tapped; each of the four rotation steps takes
     * 100 ms.
     */
    public void action3(ImageView imgv) {
    	ObjectAnimator anim3_1 = ObjectAnimator.ofFloat(imgv, "rotation", 15f);
    	ObjectAnimator anim3_2 = ObjectAnimator.ofFloat(imgv, "rotation", -15f);
    	ObjectAnimator anim3_3 = ObjectAnimator.ofFloat(imgv, "rotation", 15f);
    	ObjectAnimator anim3_4 = ObjectAnimator.ofFloat(imgv, "rotation", 0f);
    	AnimatorSet animSet3 = new AnimatorSet();
    	animSet3.playSequentially(anim3_1, anim3_2, anim3_3, anim3_4);
    	animSet3.setDuration(100);
    	animSet3.start();
    }

    /**
     * Finishes posting paster tagNo once its flight animation ends.
     */
    private class Action1Listener implements Animator.AnimatorListener {
    	int tagNo;
    	ImageView imgv;
    	
    	public Action1Listener(int tagNo, ImageView imgv) {
    		this.tagNo = tagNo;
    		this.imgv = imgv;
    	}
		@Override
		public void onAnimationCancel(Animator animation) {}
		@Override
		public void onAnimationRepeat(Animator animation) {}
		@Override
		public void onAnimationStart(Animator animation) {}
		@Override
		public void onAnimationEnd(Animator animation) {
			ImageView imgv2, imgv3;
	    	String picName, picPath;
	    	int ResourceId;
	        ReplayMediaPlayer.playUniqueEffectFromID(context, R.raw.pic_ok);
	        // Removes both the flying copy and the dark placeholder (id tagNo + ID_DARK) before
	        // the posted image goes in.
	        rLayout.removeView(imgv);
	        Xskj.removeViewById(rLayout, tagNo + ID_DARK);
	        if (dynamicFNum[tagNo - 1] != 0) {
	        	picPath = "arc" + mCno + "/pic_" + mCno + "_animate" + tagNo + "_";
	        	if (prepack == 1) 
	        		picPath = "pic_" + mCno + "_animate" + tagNo + "_";
	        	imgv2 = Xskj.addFrameAnimationFromResourse(context, 500, picPath, dynamicFNum[tagNo - 1], 100, 
	    	    		rLayout,  dynamicPt[tagNo - 1].x, dynamicPt[tagNo - 1].y, true, true, prepack);
	        	// Polls until the frame animation reaches its last frame, then
	        	// AnimationDoneRunnable puts the static image in its place.
	        	checkIfAnimationDone(imgv2, tagNo);
	        }
	        else {
	        	//添加静态正常运行图片
	        	picName = "pic_" + mCno + "_up" + tagNo;
	    	    if (prepack == 1) {
	    	    	ResourceId = Xskj.getRawResourceIdByName(context, picName);
	    	 	    imgv3 = Xskj.addImageView(context, ResourceId, rLayout, pt[tagNo - 1].x, pt[tagNo - 1].y, true);
	    	    }
	    	    else {
	    	    	picPath = "arc" + mCno + "/" + picName + ".png";
	    	    	if (Xskj.checkExistFileInExternalRelativePath(picPath) == 0) {
	    	    		Toast.makeText(context, "缺失文件:" + picPath, Toast.LENGTH_LONG).show();
    	    			return;
	    	    	}
	    	    	imgv3 = Xskj.addImageView(context, picPath, rLayout, pt[tagNo - 1].x, pt[tagNo - 1].y, true);
	    	    }
	    	    imgv3.setOnClickListener(new onPostPasterClick(tagNo));
	        }
	        // Only the first stored slot holding tagNo is changed to tagNo + 100, which the next
	        // getPasterOrder reads as posted.
	        for (int i = 0; i < 15; i++) {
	        	if (Xskj.getIntValueByKey(context, "arc" + mCno + "PicGotAtIndex" + i) == tagNo) {
	            	//mark the stored paster as posted by adding 100
	            	Xskj.setIntValueByKey(context, "arc" + mCno + "PicGotAtIndex" + i, tagNo + 100);
	            	break;
	            }
	        }
			//finally remove the paster with index tagNo
			if (dispOrder.contains(tagNo)) {					
				// The Integer cast makes remove match by value; an int argument would remove by
				// index.
				if (dispOrder.remove((Integer)tagNo))
					System.out.println("succ remove pno = " + tagNo);
				else
					System.out.println("fail remove pno = " + tagNo);
			}
      	    if (postablePasters.contains(tagNo))
      	    	postablePasters.remove((Integer)tagNo);
      	    if (!postPaster.contains(tagNo))
      	    	postPaster.add(tagNo);
			// The adapter returns POSITION_NONE, so every page is rebuilt from the shortened
			// dispOrder.
			mPagerAdapter.notifyDataSetChanged();
		}	       		
    }
    private void checkIfAnimationDone(ImageView view, int tagNo) {
    	// A new Handler uses the calling thread's looper, so the check runs on the UI thread 100
    	// ms later.
    	new Handler().postDelayed(new AnimationDoneRunnable(tagNo, view), 100);
    }
	//动画重复播放，在UI线程里会一直跑，这里进行一个动画完成之调用的判断
	class AnimationDoneRunnable implements Runnable {
		int tagNo;
		ImageView imgv;
		
		public AnimationDoneRunnable(int tagNo, ImageView imgv) {
			this.tagNo = tagNo;
			this.imgv = imgv;
		}
		
		@Override
		public void run(){
			String picName, picPath;
			int ResourceId;
			// The frame animation is stored as the view's background by
			// addFrameAnimationFromResourse in this code's use.
			AnimationDrawable framAD =  (AnimationDrawable)imgv.getBackground();
			// 动画重复播放，在UI线程里会一直跑，这里进行一个动画完成之调用的判断
			// With no frame left (all frame files missing), the animation counts as done.
			if (framAD.getNumberOfFrames() > 0 && framAD.getCurrent() != framAD.getFrame(framAD.getNumberOfFrames() - 1))
			    checkIfAnimationDone(imgv, tagNo);
			else {
				//添加静态正常运行图片
				rLayout.removeView(imgv);
				// Swaps the finished animation for the static "up" image and gives it a click
				// listener, so tapping replays the animation.
				picName = "pic_" + mCno + "_up" + tagNo;
		    	if (prepack == 1) {
	    	    	ResourceId = Xskj.getRawResourceIdByName(context, picName);
	    	 	    imgv = Xskj.addImageView(context, ResourceId, rLayout, pt[tagNo - 1].x, pt[tagNo - 1].y, true);
	    	    }
	    	    else {
	    	    	picPath = "arc" + mCno + "/" + picName + ".png";
	    	    	if (Xskj.checkExistFileInExternalRelativePath(picPath) == 0) {
	    	    		Toast.makeText(context, "缺失文件:" + picPath, Toast.LENGTH_LONG).show();
	    	    		return;
	    	    	}
	    	    	imgv = Xskj.addImageView(context, picPath, rLayout, pt[tagNo - 1].x, pt[tagNo - 1].y, true);
	    	    }
		    	imgv.setOnClickListener(new onPostPasterClick(tagNo));
			}
		}
    }
    /**
     * Handles taps on a posted paster: it replays the frame animation when the paster has frames
     * and wobbles the static image otherwise.
     */
    private class onPostPasterClick implements View.OnClickListener {
    	public int pno;
    	ImageView imgv3;
    	public onPostPasterClick(int pno) {
    		this.pno = pno;
    	}
 		@Override
 		public void onClick(View v) {
 			String picPath;
 			if (dynamicFNum[pno - 1] != 0) {
 				// The tapped static image is removed; AnimationDoneRunnable adds a fresh one when
 				// the replay reaches its last frame.
 				rLayout.removeView(v);
 				//取得图片资源
 				picPath = "arc" + mCno + "/pic_" + mCno + "_animate" + pno + "_";
 				if (prepack == 1) 
 					picPath = "pic_" + mCno + "_animate" + pno + "_";
 				imgv3 = Xskj.addFrameAnimationFromResourse(context, 500, picPath, dynamicFNum[pno - 1], 100, 
 	            		rLayout,  dynamicPt[pno - 1].x, dynamicPt[pno - 1].y, true, true, prepack);
 	        	checkIfAnimationDone(imgv3, pno);
 			}
 			else {
 				action3((ImageView)v);
 			}
 		}
     }
    
    /**
     * Scans up to 15 stored slots and stops at the first 0. Values above 100 mean posted paster
     * value - 100; others mean got but unposted. For stored values 3, 107, 0, postPaster is [7]
     * and dispOrder and postablePasters start as [3]. The remaining 13 pasters are then appended
     * as 12..15 followed by 1..11, skipping 3 and 7, for 14 in all.
     */
    private void getPasterOrder() {
        int i;
        int pno;
        dispOrder = new ArrayList<Integer>();
        postablePasters = new ArrayList<Integer>();
        postPaster = new ArrayList<Integer>();
        for (i = 0; i < 15; i++) {
            pno = Xskj.getIntValueByKey(context, "arc" + mCno + "PicGotAtIndex" + i);
            if (pno == 0)
            	break;
            if (pno > 100) {
            	postPaster.add(pno - 100);
            	continue;
            }
            dispOrder.add(pno);
            postablePasters.add(pno);
        }   
        //append the pasters not yet got, in fixed order
    	if (!dispOrder.contains(12) && !postPaster.contains(12))
    		dispOrder.add(12);
    	if (!dispOrder.contains(13) && !postPaster.contains(13))
    		dispOrder.add(13);
    	if (!dispOrder.contains(14) && !postPaster.contains(14))
    		dispOrder.add(14);
    	if (!dispOrder.contains(15) && !postPaster.contains(15))
    		dispOrder.add(15);
    	if (!dispOrder.contains(1) && !postPaster.contains(1))
    		dispOrder.add(1);
    	if (!dispOrder.contains(2) && !postPaster.contains(2))
    		dispOrder.add(2);
    	if (!dispOrder.contains(3) && !postPaster.contains(3))
    		dispOrder.add(3);
    	if (!dispOrder.contains(4) && !postPaster.contains(4))
    		dispOrder.add(4);
    	if (!dispOrder.contains(5) && !postPaster.contains(5))
    		dispOrder.add(5);
    	if (!dispOrder.contains(6) && !postPaster.contains(6))
    		dispOrder.add(6);
    	if (!dispOrder.contains(7) && !postPaster.contains(7))
    		dispOrder.add(7);
    	if (!dispOrder.contains(8) && !postPaster.contains(8))
    		dispOrder.add(8);
    	if (!dispOrder.contains(9) && !postPaster.contains(9))
    		dispOrder.add(9);
    	if (!dispOrder.contains(10) && !postPaster.contains(10))
    		dispOrder.add(10);
    	if (!dispOrder.contains(11) && !postPaster.contains(11))
    		dispOrder.add(11);
        System.out.println("display paster count = " + dispOrder.size());  
    }
    
    /**
     * tp is in design units and the result is in device pixels. For slot x 400, bitmap width 200
     * and DEV_SCALE_W 2: 400 - 200 / 2 * 0.5 = 350, then 350 * 2 = 700.
     */
    private Point caculatorActionPoint(ImageView imgv, Point tp){
    	Point tp2 = new Point();
    	float scaleX = 0.5f;    //缩放倍数   
        float scaleY = 0.5f;    //缩放倍数   
        
    	Bitmap templateBitmap = ((BitmapDrawable)imgv.getDrawable()).getBitmap();		
    	tp2.x = Math.round(tp.x - templateBitmap.getWidth()/Xskj.DEV_SCALE_W * scaleX);
    	tp2.y = Math.round(tp.y - templateBitmap.getHeight()/Xskj.DEV_SCALE_H * scaleY);
    	tp2.x = (int)(tp2.x * Xskj.DEV_SCALE_W);
    	tp2.y = (int)(tp2.y * Xskj.DEV_SCALE_H);
    	return tp2;    	
    }
    
 	private class PasterPagerAdapter extends FragmentStatePagerAdapter {
        public PasterPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // Only the page index is passed; the page is expected to read its five pasters from
            // the activity's dispOrder.
            return PasterPageFragment.create(position);
        }
        @Override
        public int getCount() {
        	if (dispOrder.size() == 0)
        		return 0;
            // Pages of five, rounded up: 14 pasters give (14 - 1) / 5 + 1 = 3 pages, and 5 give
            // exactly 1.
            return (dispOrder.size() - 1) / 5 + 1;
        }
        @Override
        public int getItemPosition(Object object) {
            // Makes notifyDataSetChanged drop and recreate every page, so pages never show stale
            // paster lists.
            return POSITION_NONE;
        }
    }
    
 	/**
 	 * Returns the live list, so changes made by Action1Listener show through it.
 	 */
 	public ArrayList<Integer> getDispOrder() {
 		return dispOrder;
 	}
 	public ArrayList<Integer> getPostablePasters() {
 		return postablePasters;
 	}
    public int getCno() {
    	return mCno;
    }
    public int getNewPno(){
    	return newPno;
    }
    public RelativeLayout getrLayout(){
    	return rLayout;
    }


    //finish current activity, go back to select course
    private class onButtonClick implements View.OnClickListener {
 		@Override
 		public void onClick(View v) {
            int IdtagNo;
 	 		IdtagNo = v.getId();
 			if (IdtagNo == ID_GOLEFT) {
 				if (bgmPlayer != null) {
 					// The player is released and set to null before finish, so the later onPause
 					// and onDestroy calls skip it.
 					bgmPlayer.stop(true);
 					bgmPlayer.release();
 					bgmPlayer = null;
 				}
 		        finish();
			   // Finishing before starting PasterMgr keeps this activity out of the back stack.
			   Intent intent = new Intent(context, PasterMgr.class);
			   startActivity(intent);
 			}
 		}
     }
}
