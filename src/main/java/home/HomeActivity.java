/*
 * Runs the home screen of a course app. On creation it loads saved progress into GlobalData,
 * advances it by date, requests a resource pack, starts looping background music and builds the
 * course list and buttons on one absolute-positioned RelativeLayout through Xskj helpers. It also
 * adds a hidden purchase panel and, until consent is stored, a privacy overlay. setDayImageItems
 * overlays a day panel whose four slots start the Day1 to Day4 screens, and removeDayItem tears
 * that panel down. A first-run tutorial writes play mode and indulge level into GlobalData.
 * Lifecycle methods save, reload and pause, but only save or reload while
 * CzPurchaseView.mMiPayProcessing is set.
 */
package home;

import alipay.CzPurchaseView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanbedor.xskjmi.R;

import com.CzIAP;
import com.GlobalData;
import com.ReplayMediaPlayer;
import com.Xskj;
import com.XskjApplication;

import course.Day1;
import course.Day2;
import course.Day3;
import course.Day4;

import downloader.CDownloader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import network.CzHttpClient;

import parent.PareCenter;

import paster.PasterMgr;

import privacy.PrivacyCenter;

import updateapk.CzUpdateAPK;

import usercenter.CzAppSafetyRecord;
import usercenter.InitManyThirdSDK;
import usercenter.UserAppCenterC;

/**
 *主界面Activity
 */
public class HomeActivity extends Activity {

	// 购买面板的tag
	static final String TAG_BTN_BUY = "BUY_BTN";
	/**
	 * Both tags are looked up later with findViewWithTag, so the purchase views need no fields;
	 * each tag must stay unique within rLayout.
	 */
	static final String TAG_BUY_PANEL = "BUY_PANEL";
	
	//***ID***
	static int ID_ZERO;
	/**
	 * The four lock ids must stay consecutive, because slots receive i + ID_LOCK1 and the click
	 * handler maps each id back to Day1 to Day4.
	 */
	static final int ID_LOCK1 = 18001;
	static final int ID_LOCK2 = 18002;
	static final int ID_LOCK3 = 18003;
	static final int ID_LOCK4 = 18004;
	static final int ID_DELETE = 18005;
	static final int ID_PASTER = 18006;
	static final int ID_PARENT = 18007;
	/**
	 * Every id here is searched for in rLayout with findViewById, Xskj.removeViewById or
	 * Xskj.setEnableById, so each must differ from every other view id placed there.
	 */
	static final int ID_USER_CENTER = 18018;//用户中心
	static final int ID_BTN_BUY_LITE = 18510;
	static final int ID_GO_BUY = 18508;
	static final int ID_TUT_BG = 18613;
	static final int ID_TUT_OK = 18614;
	static final int ID_BTN_DBD = 18615;
	static final int ID_BTN_ALLOPEN = 18616;
	static final int ID_TEST = 18617;//调试 课程进度的模拟
	/**
	 * Marks the single tick image of tutorial steps 3 and 4; a new choice removes it and adds it
	 * again at the new position.
	 */
	static final int ID_TICK = 18618;
	static final int ID_30 = 18619;
	static final int ID_45 = 18620;
	static final int ID_60 = 18621;
	//***

	boolean mCreateHome = true;
	/**
	 * titlePlayer and warningPlayer are handed to playEffectFromID as the previous player on each
	 * new sound, and the returned player is stored back.
	 */
	ReplayMediaPlayer bgPlayer;
	ReplayMediaPlayer titlePlayer;
	ReplayMediaPlayer warningPlayer;
	RelativeLayout rLayout;

	/**
	 * Receives this activity and the list view; notifyDataSetChanged is called on it after a
	 * course pack is deleted.
	 */
	HomeCItemListAdapter lessonListAdapter;
	ListView courseList;
	Context context;

	// 主页课程内容用控件
	ImageView dayItemTitle;
	/**
	 * Non-null only while a day panel is shown; onTouchEvent checks it before closing the panel.
	 */
	public ImageView dayItemBlueFrame;
	ImageView dayItemDayContent;
	/**
	 * One entry per day slot. In a single build a slot fills either dayItemLock or
	 * dayItemLockContent, and removeDayItem clears both arrays.
	 */
	ImageView[] dayItemLock = { null, null, null, null };
	ImageView[] dayItemLockContent = { null, null, null, null };
	ImageView[] dayItemStar = { null, null, null, null };
	Timer runTimer = null;

	// 是否正在显示教程
	boolean disptut = false;
	//隐私协议框的不同意次数
	int disagree_count = 0;
	//按两次back退出应用用的计时和计数
	Timer backTimer = null;
	/**
	 * Volatile because the back timer's thread resets it to 0 while the UI thread reads and
	 * increments it.
	 */
	volatile int backKeyCount = 0;
	
	/**
	 * Set only by the second back press; onDestroy checks it to end the process.
	 */
	public boolean isExit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加入对版本号更新的提示
		new CzUpdateAPK(this).checkUpdateApk();

		setContentView(R.layout.layout_context);

		rLayout = (RelativeLayout) findViewById(R.id.ContextLayout);
		context = this;
		mCreateHome = true;

		// 1. 读取进度
		GlobalData.loadData(context);
		// Must run after loadData, because it reads and changes gPrg, gPlayed and gRecdDate.
		updateCourseProgress();

		// 2. 加载资源包
		CzHttpClient httpClient = new CzHttpClient();
		String addr = Xskj.DOWNLOAD_SERVER_ROOT + "pack.dat";
		String path = Xskj.INTERNAL_SAVE_DIR;// 保存在内部文件空间
		String savename = "pack.dat";
		// Requests pack.dat from the download server under request code 1001 and saves it into
		// internal storage.
		httpClient.doRequest(context, 1001, null, addr,
				path, savename, false);

		// 3. 下载管理类
		GlobalData.dlDownloader = new CDownloader(context);

		// 5.播放背景音乐
		titlePlayer = null;
		warningPlayer = null;
		// bgPlayer is still null here, so playEffectFromID gets no previous player to reuse.
		bgPlayer = ReplayMediaPlayer.playEffectFromID(context, bgPlayer,
				R.raw.arc_bgm_1);
		bgPlayer.setLooping(true);

		//放置背景
		Xskj.addImageView(HomeActivity.this, R.raw.arc_home_bg, rLayout, 512,
				384, true);

		
		// The list holds one row more than there are courses. Row 0 shows the title cover, and row
		// i shows home_lessonimg plus i; with gCourseCount 3 the rows are the title and lessonimg1
		// to 3.
		List<CItemsKey> mList = new ArrayList<CItemsKey>();
		int listcount = GlobalData.gCourseCount + 1;
		for (int i = 0; i < listcount; i++) {
			CItemsKey item = new CItemsKey();
			item.setDrawerImageKey("arc_home_drawer");
			if (i == 0)
				item.setCoverImageKey("arc_home_title");
			else
				item.setCoverImageKey("home_lessonimg" + String.valueOf(i));
			item.setLockImageKey("arc_home_lock");
			mList.add(item);
		}

		courseList = new ListView(context);
		lessonListAdapter = new HomeCItemListAdapter(this, mList, courseList);

		courseList.setDivider(null);// 这两条合起来实现无滚动条，无分割线
		courseList.setVerticalScrollBarEnabled(false);

		courseList.setSelector(R.color.Transparent);
		courseList.setAdapter(lessonListAdapter);
		rLayout.addView(courseList);
		Xskj.adjustViewLayoutWithWH(courseList, 512, 338, 600, 676, true);

		//贴纸入口的按钮
		Xskj.addImageView(context, R.raw.paste_ui_item1, rLayout, 926, 492, true);
		
		// The sticker entry is an animated view, and onButtonClickListener dispatches it by its
		// ID_PASTER id.
		Xskj.addFrameAnimationFromResourse(context, ID_PASTER, "paste_ui_item2_", 10,
				100, rLayout, 916, 406, true, false, 1).setOnClickListener(new onButtonClickListener());
		
		//下部的dock
		Xskj.addImageView(HomeActivity.this, R.raw.arc_home_bg2, rLayout, 0,
				676, false);

		//家长中心
		Xskj.addImageViewButton(context, ID_PARENT, R.raw.arc_home_parent_manage, R.raw.arc_home_parent_manage,
				 rLayout, 881, 186, false).setOnClickListener(new onButtonClickListener());
		
		//如果处于测试模式，增加测试按钮
		if(Xskj.TEST_TYPE != Xskj.TEST_CLOSE)
		{
			//测试按钮让人完成一天的课程
			Xskj.addImageViewButton(context, ID_TEST, R.raw.btn_lilina1, R.raw.btn_lilina2,
					rLayout, 37, 544, false).setOnClickListener(new onButtonClickListener());
		}
	
		//用户中心
		Xskj.addImageViewButton(context, ID_USER_CENTER, R.drawable.ys_btn_set,
				R.drawable.ys_btn_set0, rLayout, 50, 118, false).setOnClickListener(
				new onButtonClickListener());

		// 8.初始化购买信息
		setPurchasePanel();		

		//已同意隐私协议时才显示教程
		int isPP = Xskj.getIntValueByKey(context, "privacy_agree");
		// When consent is missing, the agree button in addPrivacy calls setTutorial later.
		// setTutorial itself returns once gTutorialPlay is nonzero, so the tutorial runs only
		// until it has been finished.
		if(isPP == 1)
		{
			// 设置教程
			setTutorial();
		}

		//隐私协议的提示
		addPrivacy();

	}

	/**
	 * Shows the consent overlay only while the stored privacy_agree value is 0. It adds a dimmed
	 * full-screen layer, then a centred box holding the inflated agreement layout, and wires its
	 * buttons.
	 */
	void addPrivacy(){
		//app是否已同意隐私协议
		int isPrivacyAgree = context.getSharedPreferences("privacy_agree", MODE_PRIVATE).getInt("privacy_agree", 0);

		if(isPrivacyAgree == 0)
		{
			//空白布局作为背景
			int wid = (int)Xskj.DEV_WIDTH;
			int hid = (int)Xskj.DEV_HEIGHT;

			final RelativeLayout privacy_gray = new RelativeLayout(context);
			// Clickable, so taps on the dimmed layer are consumed and never reach the course list
			// beneath it.
			privacy_gray.setClickable(true);
			privacy_gray.setBackgroundColor(Color.parseColor("#000000"));
			privacy_gray.setAlpha(0.5f);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wid,hid);

			rLayout.addView(privacy_gray,params);
			privacy_gray.bringToFront();

			//协议框
			final RelativeLayout privacy_root = new RelativeLayout(context);
			int privacyLayW = 0;
			// The box is 720 design units wide in landscape and 480 in portrait, scaled by
			// DEV_SCALE_W; its height is 600 scaled by DEV_SCALE_H.
			if(wid>hid){
				privacyLayW = (int)(720*Xskj.DEV_SCALE_W);
			}else{
				privacyLayW = (int)(480*Xskj.DEV_SCALE_W);
			}
			privacy_root.setLayoutParams(new ViewGroup.LayoutParams(privacyLayW, (int)(600 * Xskj.DEV_SCALE_H)));
			// Centres the box. On a 1024x768 landscape screen with scales of 1, the box is 720
			// wide, so setX gets 152 and setY gets 84.
			int y = (int)((hid - (600 * Xskj.DEV_SCALE_H))* 0.5f);
			int x = (int)((wid - (privacyLayW)) * 0.5f);
			privacy_root.setX(x);
			privacy_root.setY(y);

			//内容
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			LinearLayout privacyContent = (LinearLayout) layoutInflater.inflate(R.layout.layout_privacy_pro, null);
			privacy_root.addView(privacyContent);

			//最后加到window的view tree中
			rLayout.addView(privacy_root);
			// The box must be attached before the lookups below, since findViewById on the
			// activity only finds views already in its window.
			privacy_root.bringToFront();

			//同意和不同意事件的绑定
			findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes both overlay layers, then stores consent with commit, which writes
					// synchronously before the next steps run.
					rLayout.removeView(privacy_gray);
					rLayout.removeView(privacy_root);

					SharedPreferences.Editor editor= context.getSharedPreferences("privacy_agree", MODE_PRIVATE).edit();
					editor.putInt("privacy_agree", 1);
					editor.commit();

					//发送打开日志并初始化第三方SDK
					new CzAppSafetyRecord().sendOpenAppLog(context);
					// The open log and the third-party SDK setup run only after consent is given.
					InitManyThirdSDK sdkTp = new InitManyThirdSDK();
					sdkTp.init(context,XskjApplication.MI_APP_ID,XskjApplication.MI_APP_KEY);

					//提示框已接受，直接下一步
					setTutorial();
				}
			});

			findViewById(R.id.btn_disagree).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The count lives only in this activity instance. The first two refusals show
					// a toast, and the third closes the screen.
					disagree_count += 1;
					if(disagree_count < 3){
						Toast.makeText(HomeActivity.this, "请您同意隐私政策，否则无法处理网络请求", Toast.LENGTH_SHORT).show();
					}else{
						finish();
					}
				}
			});
			findViewById(R.id.btn_zhiding).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Posting the scroll to the layout's queue lets any pending layout pass finish
					// before scrolling back to the top.
					rLayout.post(new Runnable() {
						@Override
						public void run() {
							ScrollView sc = (ScrollView) findViewById(R.id.scrollView);
							sc.smoothScrollTo(sc.getScrollX(),0);
						}
					});

				}
			});
			((TextView)privacyContent.findViewById(R.id.yszc)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the asset text on a worker thread and hands the string to the UI
					// thread, which shows the text and the back-to-top button.
					new Thread(){
						@Override
						public void run() {
							super.run();
							final String str = new PrivacyCenter(context).initAssets("yszc.txt");
							((Activity)context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									findViewById(R.id.xq_content).setVisibility(View.VISIBLE);
									findViewById(R.id.btn_zhiding).setVisibility(View.VISIBLE);
									final TextView tv = (TextView) findViewById(R.id.xq_content);
									tv.setText(str);
									// The 300 ms delay gives the new text time to lay out, so
									// getTop is current; the scroll leaves 50 pixels above the
									// text.
									rLayout.postDelayed(new Runnable() {
										@Override
										public void run() {
											ScrollView sc = (ScrollView) findViewById(R.id.scrollView);
											sc.smoothScrollTo(sc.getScrollX(),tv.getTop()-50);
										}
									},300);
								}
							});
						}
					}.start();
				}
			});
			((TextView)privacyContent.findViewById(R.id.yhxy)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same flow as the policy link above, but it reads yhxy.txt.
					new Thread(){
						@Override
						public void run() {
							super.run();
							final String str = new PrivacyCenter(context).initAssets("yhxy.txt");
							((Activity)context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									findViewById(R.id.xq_content).setVisibility(View.VISIBLE);
									findViewById(R.id.btn_zhiding).setVisibility(View.VISIBLE);
									final TextView tv = (TextView) findViewById(R.id.xq_content);
									tv.setText(str);
									rLayout.postDelayed(new Runnable() {
										@Override
										public void run() {
											ScrollView sc = (ScrollView) findViewById(R.id.scrollView);
											sc.smoothScrollTo(sc.getScrollX(),tv.getTop()-50);
										}
									},300);
								}
							});
						}
					}.start();
				}
			});
		}

	}
	
	/**
	 * Needs two presses within about two seconds to exit. The first press shows a toast and arms a
	 * timer, and backKeyCount becomes 1. If the timer fires first, the count returns to 0;
	 * otherwise the second press clears the views, saves, sets isExit and finishes.
	 */
	@Override
	public void onBackPressed() {
		//如果只点了一下  toast 提示下   两次则退出 一次退出所有可能的view  应用退出
		if(backKeyCount >= 1)  //点两次
		{
			// The pending reset is cancelled, so it cannot run after the exit has started.
			if(backTimer != null)
			{
				backTimer.cancel();
				backTimer = null;
			}

			rLayout.removeAllViews();
			GlobalData.saveData(context);
			isExit = true;
			finish();
			
		}
		else if (backKeyCount == 0)  //第一次
		{
			Toast.makeText(context, "再次点击，退出应用。", Toast.LENGTH_SHORT).show();
			// The task keeps its own reference to this Timer, so it cancels the right timer even
			// if backTimer is later replaced or cleared.
			final Timer timer = backTimer = new Timer();
			TimerTask backTask = new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					backKeyCount = 0;
				}
			};
			// Although scheduled at a fixed rate, the task cancels its timer on its first run, so
			// it fires only once, 2000 ms after the press.
			backTimer.scheduleAtFixedRate(backTask, 2000, 2000);

		}
		// Runs after either branch, so the count reads 1 after the first press and 2 after the
		// second.
		backKeyCount++;
	}

	@Override
	protected void onResume() {
		// While a payment is in progress, it only reloads data and skips the progress update,
		// music and tutorial layering.
		if (CzPurchaseView.mMiPayProcessing) {
			GlobalData.loadData(context);
			super.onResume();
			return;
		}
		System.out.println("onResume");
		// onCreate has just loaded the data, so the first resume skips the reload; each later
		// resume reloads GlobalData.
		if (mCreateHome) {
			mCreateHome = false;
		} else {
			GlobalData.loadData(context);
		}
		// Runs on every resume, so progress can advance when the day has changed while the app
		// stayed open.
		updateCourseProgress();

		// 1.开始背景音乐
		if (bgPlayer != null) {
			if (bgPlayer.isPlaying() == false)
				bgPlayer.start();
		}

		// 2.教程显示时保持在最前
		ImageView v = (ImageView) findViewById(ID_TUT_BG);
		// Raises the tutorial background and OK button, if present, above views added since they
		// were shown.
		if (v != null) {
			v.bringToFront();
		}

		v = (ImageView) findViewById(ID_TUT_OK);
		if (v != null) {
			v.bringToFront();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {

		// 支付进行中时只保存数据
		if (CzPurchaseView.mMiPayProcessing) {
			// During payment only progress is saved; the timer, the day panel and the music are
			// left as they are.
			GlobalData.saveData(context);
			super.onPause();
			return;
		}

		System.out.println("onPause");
		
		// Cancels the run timer, then tears down the day panel, so it is not showing when the
		// screen returns.
		if (runTimer != null) {
			runTimer.cancel();
			runTimer = null;
		}

		// 2.删除控件
		removeDayItem();

		// 3.声音控制
		if (bgPlayer != null) {
			if (bgPlayer.isPlaying() == true)
				bgPlayer.pause();
		}

		// 4.存储进度
		GlobalData.saveData(context);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// On every destroy all three players are released and cleared.
		super.onDestroy();
		// The players are released on every destroy, also when the system recreates the screen.
		for (ReplayMediaPlayer player : new ReplayMediaPlayer[] {bgPlayer, titlePlayer, warningPlayer}) {
			if (player != null)
				player.release();
		}
		bgPlayer = titlePlayer = warningPlayer = null;
		if(isExit)
		{
			// run() is called directly rather than start(), so no new thread begins; the process
			// kill runs on the calling thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// 结束应用程序的进程
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(-1);
					}catch (Exception ex){
						ex.printStackTrace();
					}
				}
			}).run();
		}
	}

	/**
	 * Public refresh hook that redraws the course rows from the adapter's data.
	 */
	public void updateCoursePage() {

		// 刷新课程列表
		lessonListAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the day panel for a 1-based course number in draw order: title sound, a tagged gray
	 * backdrop that closes the panel when tapped, the day image, four lesson slots, the frame, the
	 * title image, stars, and sometimes a delete button. Views added later draw above earlier
	 * ones.
	 */
	public void setDayImageItems(final int course_num) {
		// 1.
		int id;
		// Resource names are built from the course number, so course 2 plays home_titlesound2 from
		// raw.
		id = getResources().getIdentifier(
				"home_titlesound" + String.valueOf(course_num), "raw",
				getPackageName());
		// 1-1.播放课程对应的title声音
		titlePlayer = ReplayMediaPlayer.playEffectFromID(context,
				titlePlayer, id);

		// 2.设置背景框
		ImageView v = Xskj.addImageView(context, R.raw.arc_gray_round_bg,
				rLayout, 0, 0, false);
		// Tagged so removeDayItem can find and remove this backdrop without a field.
		v.setTag("GRAY_BG");
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rLayout.removeView(v);
				removeDayItem();
			}
		});

		// 3.设置课程内容图片
		id = getResources().getIdentifier(
				"home_dayimg" + String.valueOf(course_num), "raw",
				getPackageName());
		// The day image is stored so removeDayItem can detach it; like the other parts, it sits at
		// fixed design coordinates.
		dayItemDayContent = Xskj.addImageView(context, id, rLayout, 512, 422,
				true);

		// 4.课程锁专用
		int lockid = 0;
		// The four slots sit 138 units apart from x 304, at x 304, 442, 580 and 718.
		for (int i = 0; i < 4; i++) {

			// The slot's global lesson number is course_num*4-4+i+1. For course 2 with gPrg 6,
			// slots 5 and 6 are open and 7 and 8 are locked.
			boolean isLock = course_num * 4 - 4 + i + 1 > GlobalData.gPrg ? true
					: false;

			// Play mode 2 opens every slot whatever the progress.
			if(GlobalData.gPlayMode == 2)//全部开放模式
				isLock = false;

			if (isLock == false) {
				lockid = getResources().getIdentifier("arc_home_lock3", "raw",
						getPackageName());
				dayItemLockContent[i] = Xskj.addImageView(context, lockid,
						rLayout, i * 138 + 304, 422, true);
				// 绑定该图片的课程号，
				dayItemLockContent[i].setId(i + ID_LOCK1);
				// One listener per open slot. It reads the slot from the view id, records the slot
				// as played, then starts the matching Day screen with the course number as an
				// extra.
				dayItemLockContent[i]
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								System.out.println("click course " + course_num
										+ " content " + String.valueOf(v.getId()));

								// 修改播放状态为本课程的播放完成
								if (v.getId() == ID_LOCK1) {
									// Records slot 1 of this course as played before Day1 starts.
									Xskj.setProgressPlayed(context, course_num , 1);
									
									Intent in = new Intent(HomeActivity.this, Day1.class);
									in.putExtra(Xskj.INTENT_USER_CHOICE_COURSE_NO_INT, course_num);
									startActivity(in);
									
								} else if (v.getId() == ID_LOCK2) {
									Xskj.setProgressPlayed(context, course_num , 2);
									
									Intent in = new Intent(HomeActivity.this, Day2.class);
									in.putExtra(Xskj.INTENT_USER_CHOICE_COURSE_NO_INT, course_num);
									startActivity(in);
									
								} else if (v.getId() == ID_LOCK3) {
									Xskj.setProgressPlayed(context, course_num , 3);
									
									Intent in = new Intent(HomeActivity.this, Day3.class);
									in.putExtra(Xskj.INTENT_USER_CHOICE_COURSE_NO_INT, course_num);
									startActivity(in);
									
								} else if (v.getId() == ID_LOCK4) {
									Xskj.setProgressPlayed(context, course_num , 4);
									
									Intent in = new Intent(HomeActivity.this, Day4.class);
									in.putExtra(Xskj.INTENT_USER_CHOICE_COURSE_NO_INT, course_num);
									startActivity(in);
									
								}
							}
						});

			} else {

				// A locked slot reuses the same id scheme, but its click only plays a warning
				// sound.
				lockid = getResources().getIdentifier("arc_home_lock2", "raw",
						getPackageName());
				dayItemLock[i] = Xskj.addImageView(context, lockid, rLayout, i
						* 138 + 304, 422, true);
				// 绑定该图片的课程号，
				dayItemLock[i].setId(i + ID_LOCK1);
				dayItemLock[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The returned player is stored back into warningPlayer for the next tap.
						warningPlayer = ReplayMediaPlayer.playEffectFromID(
								context, warningPlayer,
								R.raw.arc_effect_nextdaycourse);

						System.out
								.println("click course " + course_num
										+ " lock " + String.valueOf(v.getId()));
					}
				});
			}
		}

		// 5.设置课程框
		lockid = getResources().getIdentifier("arc_home_day_panel", "raw",
				getPackageName());
		// Stored in dayItemBlueFrame, whose non-null value tells onTouchEvent that a panel is
		// showing.
		dayItemBlueFrame = Xskj.addImageView(context, lockid, rLayout, 512,
				384, true);

		// 6.设置课程title图片
		id = getResources().getIdentifier(
				"home_titleimg" + String.valueOf(course_num), "raw",
				getPackageName());
		dayItemTitle = Xskj.addImageView(context, id, rLayout, 512, 256, true);

		// 7课星专用
		boolean isPlayed = GlobalData.gPlayed == 0 ? false : true;

		// A star is drawn for each slot before gPrg, and for slot gPrg only if gPlayed is nonzero.
		// With gPrg 6 and gPlayed 0 in course 2, only slot 5 gets a star.
		for (int i = 0; i < 4; i++) {
			boolean isPast = false;
			// Same global lesson number as the lock test above.
			int compareId = course_num * 4 - 4 + i + 1;
			if (compareId == GlobalData.gPrg) {
				isPast = isPlayed;
			} else if (compareId > GlobalData.gPrg) {
				isPast = false;
			} else {
				isPast = true;
			}

			if (isPast == false) {
				continue;
			} else {

				lockid = getResources().getIdentifier("arc_home_star", "raw",
						getPackageName());

				// The outer stars sit at y 515 and the inner two at y 520, each at x i*138+305.
				if (i == 0 || i == 3) {
					dayItemStar[i] = Xskj.addImageView(context, lockid,
							rLayout, i * 138 + 305, 515, true);
				} else if (i == 1 || i == 2) {
					dayItemStar[i] = Xskj.addImageView(context, lockid,
							rLayout, i * 138 + 305, 520, true);
				}
			}
		}
		//5 添加删除本课程按钮
		if (GlobalData.IAP_pack[course_num-1].prepack == 0 && GlobalData.IAP_pack[course_num-1].localfilecount >= GlobalData.IAP_pack[course_num-1].needfilecount )
		{
			// The delete button appears only when the course pack is not preloaded and its local
			// file count has reached the needed count, with IAP_pack indexed by course_num-1.
			Xskj.addImageViewButton(context, ID_DELETE, R.raw.pare_course_btn4_1, R.raw.pare_course_btn4_2,
					rLayout, 512, 570, true).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ReplayMediaPlayer.playUniqueEffectFromID(context,
							R.raw.arc_effect_btn);

					AlertDialog.Builder builder = new AlertDialog.Builder(context);

					// Not cancelable, so the dialog closes only through yes or no.
					builder.setCancelable(false);
					builder.setMessage("是否删除本课程 ? ");
					builder.setTitle("提示");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
									
						public void onClick(DialogInterface dialog, int which) {
									
							// Deletes the pack, closes the panel and refreshes the list, so the
							// row reflects the deletion.
							CzIAP.IAP_deletepack(context, course_num);
							//更新课程列表并且刷新
							removeDayItem();
							lessonListAdapter.notifyDataSetChanged();
							dialog.dismiss();
							
							ReplayMediaPlayer.playUniqueEffectFromID(context,
									R.raw.arc_effect_btn);
								}
							});
					builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							ReplayMediaPlayer.playUniqueEffectFromID(context,
									R.raw.arc_effect_btn);
								}
					});
								
					builder.show();
					
				}
			});
		}
	}

	/**
	 * Each removal is null-checked and each reference cleared, so this can run when no panel is
	 * shown, as it does in onPause and on backdrop taps.
	 */
	void removeDayItem() {
		
		// list
		courseList.setEnabled(true);
		
		// 0.去掉灰色背景
		if (rLayout.findViewWithTag("GRAY_BG") != null)
			rLayout.removeView(rLayout.findViewWithTag("GRAY_BG"));
		
		// The delete button exists only for some courses; Xskj.removeViewById is called by id
		// whether or not one was added.
		Xskj.removeViewById(rLayout, ID_DELETE);
		
		// 1.删除课程内容图片
		if (dayItemDayContent != null) {
			rLayout.removeView(dayItemDayContent);
			dayItemDayContent = null;
		}

		// 2.删除课程title图片
		if (dayItemTitle != null) {
			rLayout.removeView(dayItemTitle);
			dayItemTitle = null;
		}

		// 3.删除课程未开放标识
		for (int j = 0; j < 4; j++) {
			if (dayItemLock[j] != null) {
				rLayout.removeView(dayItemLock[j]);
				dayItemLock[j] = null;
			}
		}

		// 4.删除已开放的课程标识
		for (int k = 0; k < 4; k++) {
			if (dayItemLockContent[k] != null) {
				rLayout.removeView(dayItemLockContent[k]);
				dayItemLockContent[k] = null;
			}
		}

		// 5.删除课程星
		for (int l = 0; l < 4; l++) {
			if (dayItemStar[l] != null) {
				rLayout.removeView(dayItemStar[l]);
				dayItemStar[l] = null;
			}
		}

		// 6.删除课程框
		if (dayItemBlueFrame != null) {
			rLayout.removeView(dayItemBlueFrame);
			dayItemBlueFrame = null;
		}
	}
	
	/**
	 * Gets touches that no view consumed. During the tutorial they go straight to the default
	 * handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (disptut) {
			return super.onTouchEvent(event);
		}
		// Only a press while a day panel exists is checked.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN
				&& dayItemBlueFrame != null) {
			System.out.println("touch screen x = " + event.getX() + ", y = "
					+ event.getY());
			// 点中自己以外的地方
			if (courseList.isEnabled() == false) {
				// The panel is closed only while the course list is disabled, and a button sound
				// is played.
				removeDayItem();
				ReplayMediaPlayer.playUniqueEffectFromID(context,
						R.raw.arc_effect_btn);
			}
		}
		return super.onTouchEvent(event);
	}
	
	
	/**
	 * 功能：更新课程进度
	 */
	private void updateCourseProgress() {

		// 防止进度为0
		if (GlobalData.gPrg == 0) {
			// Progress starts at lesson 1, so a stored 0 is raised to 1.
			GlobalData.gPrg++;
		}
		
		boolean isPlayed = GlobalData.gPlayed == 1 ? true : false;		
		// Uses the device's default time zone, so the day changes at local midnight.
		String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
		System.out.println("当前日期：" + date);

		// 如果没有观看视频，则进度不更新
		if (date.equals(GlobalData.gRecdDate) == false && isPlayed == true) {
			// Advances by one lesson at most once per new day, and only after the current lesson
			// was played. With 3 courses the cap is 12, so gPrg 12 never advances; after
			// advancing, the date is stored and gPlayed returns to 0.
			if (GlobalData.gPrg + 1 <= GlobalData.gCourseCount * 4) {
				GlobalData.gPrg++;
				GlobalData.gRecdDate = date;
				GlobalData.gPlayed = 0; //当前这课还没学习
			}
		}
		
		System.out.println("《更新进度》当前进度是:" + GlobalData.gPrg);
	}
	
	/**
	 * 功能：设置教程
	 */
	private void setTutorial() {
		// Runs only while gTutorialPlay is 0, that is, until step 5 of the tutorial is dismissed.
		if (GlobalData.gTutorialPlay != 0)
			return;
	
		// Main buttons and the list are disabled, and disptut is set, so only tutorial views
		// respond until step 10 undoes this.
		Xskj.setEnableById(rLayout, ID_PARENT, false);
		Xskj.setEnableById(rLayout, ID_PASTER, false);
		Xskj.setEnableById(rLayout, ID_TEST, false);		
		Xskj.setEnableById(rLayout, ID_GO_BUY, false);
		
		courseList.setEnabled(false);
		
		disptut = true;
		dispTutorial(1);
	}

	/**
	 * Builds one tutorial page by index. Page 1 leads to 2, page 2 to 3 (play mode), page 3 to 4
	 * (indulge level), and page 4 to 5, whose background tap ends the tutorial. Each page's
	 * clickable background blocks taps to views below.
	 */
	private void dispTutorial(int index) {
		if (index == 1) {
			ImageView v = Xskj.addImageView(context, R.raw.g_bg_1, rLayout, 0,
					0, false);
			v.setId(ID_TUT_BG);
			v.setClickable(true);
			Xskj.addImageViewButton(context, ID_TUT_OK, R.raw.g_btn7_1,
					R.raw.g_btn7_2, rLayout, 512, 609, true)
					.setOnClickListener(new onTutorialBtnClick(1));
		} else if (index == 2) {
			ImageView v = Xskj.addImageView(context, R.raw.g_bg_2, rLayout, 0,
					0, false);
			v.setId(ID_TUT_BG);
			v.setClickable(true);
			Xskj.addImageViewButton(context, ID_TUT_OK, R.raw.g_btn7_1,
					R.raw.g_btn7_2, rLayout, 512, 609, true)
					.setOnClickListener(new onTutorialBtnClick(2));

		} else if (index == 3) {
			// Play mode 2 is preselected so it matches the tick drawn at 544,321; codes 3 and 4
			// switch between modes 1 and 2.
			GlobalData.gPlayMode = 2;
			ImageView v = Xskj.addImageView(context, R.raw.g_bg_3, rLayout, 0,
					0, false);
			v.setId(ID_TUT_BG);
			v.setClickable(true);
			Xskj.addImageViewButton(context, ID_TUT_OK, R.raw.g_btn7_1,
					R.raw.g_btn7_2, rLayout, 512, 609, true)
					.setOnClickListener(new onTutorialBtnClick(5));

			Xskj.addImageViewButton(context, ID_BTN_DBD, R.raw.g_btn8_1,
					R.raw.g_btn8_2, rLayout, 334, 382, true)
					.setOnClickListener(new onTutorialBtnClick(3));
			Xskj.addImageViewButton(context, ID_BTN_ALLOPEN, R.raw.g_btn9_1,
					R.raw.g_btn9_2, rLayout, 710, 382, true)
					.setOnClickListener(new onTutorialBtnClick(4));
			Xskj.addImageView(context, R.raw.g_tag_1, rLayout, 544, 321, false)
					.setId(ID_TICK);
		} else if (index == 4) {
			// Indulge level 1 is preselected to match the tick at 136,268; codes 6, 7 and 8 set
			// levels 1, 2 and 3.
			GlobalData.gIndulge = 1;
			ImageView v = Xskj.addImageView(context, R.raw.g_bg_4, rLayout, 0,
					0, false);
			v.setId(ID_TUT_BG);
			v.setClickable(true);
			Xskj.addImageViewButton(context, ID_TUT_OK, R.raw.g_btn7_1,
					R.raw.g_btn7_2, rLayout, 512, 609, true)
					.setOnClickListener(new onTutorialBtnClick(9));
			Xskj.addImageViewButton(context, ID_30, R.raw.g_btn4_1,
					R.raw.g_btn4_2, rLayout, 127, 287, false)
					.setOnClickListener(new onTutorialBtnClick(6));
			Xskj.addImageViewButton(context, ID_45, R.raw.g_btn5_1,
					R.raw.g_btn5_2, rLayout, 388, 287, false)
					.setOnClickListener(new onTutorialBtnClick(7));
			Xskj.addImageViewButton(context, ID_60, R.raw.g_btn6_1,
					R.raw.g_btn6_2, rLayout, 651, 287, false)
					.setOnClickListener(new onTutorialBtnClick(8));
			Xskj.addImageView(context, R.raw.g_tag_1, rLayout, 136, 268, false)
					.setId(ID_TICK);

		} else if (index == 5) {
			ImageView v = Xskj.addImageView(context, R.raw.g_bg_5, rLayout, 0,
					0, false);
			v.setId(ID_TUT_BG);
			v.setClickable(true);
			v.setOnClickListener(new onTutorialBtnClick(10));
		}
	}

	/**
	 * The stored number is an action code chosen in dispTutorial, not a view id. Each code either
	 * advances a page or moves the tick for a choice.
	 */
	class onTutorialBtnClick implements View.OnClickListener {

		/**
		 * Codes 1, 2, 5 and 9 advance pages; 3 and 4 pick a play mode; 6 to 8 pick an indulge
		 * level; 10 ends the tutorial.
		 */
		int id;

		public onTutorialBtnClick(int nid) {
			this.id = nid;
		}

		@Override
		public void onClick(View v) {
			ReplayMediaPlayer.playUniqueEffectFromID(context,
					R.raw.arc_effect_btn);
			// Pages 1 and 2 only need their background and OK button removed before the next page
			// is drawn.
			if (this.id == 1) {
				Xskj.removeViewById(rLayout, ID_TUT_BG);
				Xskj.removeViewById(rLayout, ID_TUT_OK);
				dispTutorial(2);
			} else if (this.id == 2) {
				Xskj.removeViewById(rLayout, ID_TUT_BG);
				Xskj.removeViewById(rLayout, ID_TUT_OK);
				dispTutorial(3);
			} else if (this.id == 3) {
				// 定时定量
				if (GlobalData.gPlayMode == 1)
					return;
				// A repeat tap on the current choice returns early above, so the tick is not
				// recreated; otherwise it moves to x 178.
				GlobalData.gPlayMode = 1;
				Xskj.removeViewById(rLayout, ID_TICK);
				Xskj.addImageView(context, R.raw.g_tag_1, rLayout, 178, 321,
						false).setId(ID_TICK);
			} else if (this.id == 4) {
				// 全部开放
				if (GlobalData.gPlayMode == 2)
					return;
				GlobalData.gPlayMode = 2;
				Xskj.removeViewById(rLayout, ID_TICK);
				Xskj.addImageView(context, R.raw.g_tag_1, rLayout, 544, 321,
						false).setId(ID_TICK);
			} else if (this.id == 5) {
				Xskj.removeViewById(rLayout, ID_TUT_BG);
				Xskj.removeViewById(rLayout, ID_TUT_OK);
				Xskj.removeViewById(rLayout, ID_TICK);
				Xskj.removeViewById(rLayout, ID_BTN_DBD);
				Xskj.removeViewById(rLayout, ID_BTN_ALLOPEN);
				dispTutorial(4);
			} else if (this.id == 6) {
				// 30
				if (GlobalData.gIndulge == 1)
					return;
				GlobalData.gIndulge = 1;
				Xskj.removeViewById(rLayout, ID_TICK);
				Xskj.addImageView(context, R.raw.g_tag_1, rLayout, 136, 268,
						false).setId(ID_TICK);
			} else if (this.id == 7) {
				// 45
				if (GlobalData.gIndulge == 2)
					return;
				GlobalData.gIndulge = 2;
				Xskj.removeViewById(rLayout, ID_TICK);
				Xskj.addImageView(context, R.raw.g_tag_1, rLayout, 402, 268,
						false).setId(ID_TICK);
			} else if (this.id == 8) {
				// 60
				if (GlobalData.gIndulge == 3)
					return;
				GlobalData.gIndulge = 3;
				Xskj.removeViewById(rLayout, ID_TICK);
				Xskj.addImageView(context, R.raw.g_tag_1, rLayout, 664, 268,
						false).setId(ID_TICK);
			} else if (this.id == 9) {
				Xskj.removeViewById(rLayout, ID_TUT_BG);
				Xskj.removeViewById(rLayout, ID_TUT_OK);
				Xskj.removeViewById(rLayout, ID_TICK);
				Xskj.removeViewById(rLayout, ID_30);
				Xskj.removeViewById(rLayout, ID_45);
				Xskj.removeViewById(rLayout, ID_60);

				dispTutorial(5);
			} else if (this.id == 10) {
				// Marks the tutorial done, which stops setTutorial from showing it again, then
				// restores the buttons and list and lets onTouchEvent close day panels again.
				GlobalData.gTutorialPlay = 1;

				Xskj.setEnableById(rLayout, ID_PARENT, true);
				Xskj.setEnableById(rLayout, ID_PASTER, true);
				Xskj.setEnableById(rLayout, ID_TEST, true);
				Xskj.setEnableById(rLayout, ID_GO_BUY, true);
				courseList.setEnabled(true);
				disptut = false;
				Xskj.removeViewById(rLayout, ID_TUT_BG);
			}
		}
	}

	/**
	 * 功能：设置购买信息
	 */
	public void setPurchasePanel() {

		// 1.bg
		ImageView v = Xskj.addImageView(HomeActivity.this, R.raw.arc_buy_bg,
				rLayout, 512, 384, true);
		// The background starts hidden and is found later by this tag.
		v.setTag(TAG_BUY_PANEL);
		v.setVisibility(View.INVISIBLE);
		// Clickable, so a tap anywhere on it hides both purchase views instead of passing through
		// to the list.
		v.setClickable(true);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View v_bg = rLayout.findViewWithTag(TAG_BUY_PANEL);
				if (v_bg != null)
					v_bg.setVisibility(View.INVISIBLE);
				View v_btn = rLayout.findViewWithTag(TAG_BTN_BUY);
				if (v_btn != null)
					v_btn.setVisibility(View.INVISIBLE);
			}
		});

		// 2.go buy btn
		ImageView v_btn = Xskj.addImageViewButton(HomeActivity.this, TAG_BTN_BUY,
				R.raw.arc_btn_buyall_1, R.raw.arc_btn_buyall_2, rLayout, 512,
				455, true);
		// The buy button starts hidden with the background, and showPurchasePanel reveals both
		// together.
		v_btn.setVisibility(View.INVISIBLE);
		v_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View v_bg = rLayout.findViewWithTag(TAG_BUY_PANEL);
				if (v_bg != null)
					v_bg.setVisibility(View.INVISIBLE);
				View v_btn = rLayout.findViewWithTag(TAG_BTN_BUY);
				if (v_btn != null)
					v_btn.setVisibility(View.INVISIBLE);

				// Hides the panel before opening the user centre, so it is closed when this screen
				// returns.
				Intent cpIn = new Intent(
						HomeActivity.this, UserAppCenterC.class);
				startActivity(cpIn);
			}
		});

	}
	
	/**
	 * 功能：显示购买信息内容
	 */
	public void showPurchasePanel(int course_num) {
		// Plays a stamp sound, then reveals the panel built by setPurchasePanel; each view is
		// null-checked.
		ReplayMediaPlayer.playUniqueEffectFromID(context,
				R.raw.arc_effect_stamp);

		View v_bg = rLayout.findViewWithTag(TAG_BUY_PANEL);
		if (v_bg != null) {
			v_bg.setVisibility(View.VISIBLE);
			v_bg.bringToFront();
		}

		// The button is brought to front after the background, so it ends up drawn above it.
		View view_btn_go = rLayout.findViewWithTag(TAG_BTN_BUY);
		if (view_btn_go != null) {
			view_btn_go.setVisibility(View.VISIBLE);
			view_btn_go.bringToFront();
		}
	}

	/**
	 * 主界面按钮的监听
	 */
	private class onButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			ReplayMediaPlayer.playUniqueEffectFromID(context,
					R.raw.arc_effect_btn);

			// The test button advances one lesson, capped at gCourseCount*4, and marks it played
			// with today's date. Because the date is stored, updateCourseProgress will not advance
			// it again that day.
			if (v.getId() == ID_TEST) {

				if (GlobalData.gPrg < GlobalData.gCourseCount * 4) {
					GlobalData.gPrg++;
					GlobalData.gRecdDate = new SimpleDateFormat("yyyyMMdd")
							.format(new Date());
					GlobalData.gPlayed = 1; //当前这课已经学习
				}

			}else if(v.getId()==ID_USER_CENTER){
				Intent cpIn = new Intent(HomeActivity.this, UserAppCenterC.class);
				startActivity(cpIn);
			}else if(v.getId()==ID_PASTER){
				Intent cpIn = new Intent(HomeActivity.this, PasterMgr.class);
				startActivity(cpIn);
			}else if(v.getId()==ID_PARENT){
				Intent cpIn = new Intent(HomeActivity.this, PareCenter.class);
				startActivity(cpIn);
			}
		}
	}
}
