/*
 * Shows the course picker for pasters: a full-screen background, a swiping pager whose pages come
 * from PasterMgrPageFragment, a back button and a looping background tune. The tune is created in
 * onCreate, started in onResume and paused in onPause. It is released either by the back button or
 * in onDestroy, and the field is nulled so later callbacks skip it. The static goPaster is
 * separate from the screen: it hands out the next paster number for a course by reading and
 * writing 15 stored slots for that course.
 */
package paster;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.lanbedor.xskjmi.R;

import com.GlobalData;
import com.ReplayMediaPlayer;
import com.Xskj;

import java.util.ArrayList;

public class PasterMgr extends FragmentActivity {
	/**
	 * The pager widget, which handles animation and allows swiping horizontally
	 * between pages.
	 */
	ViewPager mPager;

	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	PagerAdapter mPagerAdapter;
	Context context;
	RelativeLayout rLayout;
	ReplayMediaPlayer bgmPlayer;

	static int ID_ZERO;
	/**
	 * Each new instance takes the current value of the static counter and then bumps it, so the
	 * first instance gets 0. The click handler compares against this instance's own value.
	 */
	final int ID_GOLEFT = ID_ZERO++;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pager);

		rLayout = (RelativeLayout) findViewById(R.id.ContextLayout);
		context = this;

		Xskj.addImageView(context, R.raw.paste_mgr_ui_bg, rLayout, 512, 384,
				true);

		mPager = (ViewPager) findViewById(R.id.ID_PAGER);
		ViewGroup.LayoutParams mParam = mPager.getLayoutParams();
		mParam.height = (int) ((403) * Xskj.DEV_SCALE_H);
		mPager.setX(0 * Xskj.DEV_SCALE_W);
		mPager.setY(138 * Xskj.DEV_SCALE_H);

		// Instantiate the PagerAdapter.
		mPagerAdapter = new PasterMgrPagerAdapter(getFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		// The background image was added to the layout first, so bringing the pager to the front
		// keeps the pager drawn above it.
		rLayout.bringChildToFront(mPager);
		ImageView mImage = Xskj.addImageViewButton(context, ID_GOLEFT,
				R.raw.btn_goleft_1, R.raw.btn_goleft_2, rLayout, 50, 50, true);
		mImage.setOnClickListener(new OurButtonClick());

		bgmPlayer = ReplayMediaPlayer.createEffectFromID(context, bgmPlayer,
				R.raw.arc_bgm_1);
		bgmPlayer.setLooping(true);
	}

	private class OurButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == ID_GOLEFT) {
				if (bgmPlayer != null) {
					bgmPlayer.stop(true);
					bgmPlayer.release();
					// Nulling the field makes the null checks in onPause and onDestroy skip the
					// released player, since those callbacks still run after finish.
					bgmPlayer = null;
				}
				finish();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onResume");
		if (bgmPlayer != null)
			bgmPlayer.start();
	}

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

	private class PasterMgrPagerAdapter extends FragmentStatePagerAdapter {
		public PasterMgrPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return PasterMgrPageFragment.create(position);
		}

		@Override
		public int getCount() {
			// Each page holds two courses, so 8 courses give 4 pages.
			return GlobalData.gCourseCount / 2;
		}
	}

	/**
	 * Returns -2 when no slot holds 0. Otherwise it picks the smallest number from 1 to 15 that no
	 * slot stores, either as itself or as itself plus 100. It writes that number to the first zero
	 * slot and returns it. With at least one zero slot, at most 14 slots hold other values, so
	 * some number is always left. Example: slots 3, 101, 0, ... give free index 2; 1 is taken as
	 * 101, so 2 is written to slot 2 and returned.
	 */
	public static int goPaster(Context con, int cno, int currentPno) {
		int i, tmp_index = -1;
		int freeIndex = -1;
		int gotPno = -1;
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (i = 0; i < 15; i++) {
			tmp_index = Xskj.getIntValueByKey(con, "arc" + cno
					+ "PicGotAtIndex" + i);
			list.add(tmp_index);
			if (tmp_index == 0 && freeIndex == -1)
				freeIndex = i;
		}
		if (list.contains(0) == false) {
			return -2;// paster event : all 15 paster have been got !
		}
		// first paster number that is neither got nor marked as got (+100)
		for (i = 0; i < 15; i++) {
			if (list.contains(i + 1) == false
					&& list.contains(i + 1 + 100) == false) {
				gotPno = i + 1;
				break;
			}
		}
		if (gotPno > 0)
			Xskj.setIntValueByKey(con, "arc" + cno + "PicGotAtIndex" + freeIndex,
					gotPno);
		return gotPno;
	}
}
