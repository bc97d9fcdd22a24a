/*
 * Shows learning progress as a percentage, drawn both as a row of digit images and as a horizontal
 * progress bar, above a paged area whose pages come from StatPageFragment. onCreate computes the
 * percentage once from the progress and course count in GlobalData. The pager comes from the
 * layout_pager layout; it is sized and placed with the Xskj scale factors, then raised above the
 * views added here. The music player is created in onCreate, then started, paused and released by
 * the lifecycle callbacks.
 */
package parent;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.lanbedor.xskjmi.R;

import com.GlobalData;
import com.ReplayMediaPlayer;
import com.Xskj;

// 统计

public class PareStatistic extends Activity {
	
	static int ID_ZERO = 0;
	
	RelativeLayout  rLayout;
	Context  context;

	ViewPager  mPager;
	PagerAdapter  mPagerAdapter; 
	
	final int  ID_BTN_HOME = ID_ZERO++;		// 返回按钮
	
	ReplayMediaPlayer  bgPlayer = null;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.layout_pager );
		
		rLayout = (RelativeLayout)findViewById( R.id.ContextLayout );
		context = this;
		
		bgPlayer = ReplayMediaPlayer.playEffectFromID( context, bgPlayer, R.raw.arc_bgm_1 );
		bgPlayer.setLooping( true );
		
		float prg = GlobalData.gPrg*1.0f;
		// When nothing has been played and progress is still 1, the screen treats progress as 0.
		if( GlobalData.gPlayed == 0 && GlobalData.gPrg == 1 ) {
			prg = 0.0f;
		}
		// Progress is measured against four units per course: gPrg 10 with gCourseCount 5 gives
		// 10/20*100 = 50.
		int percent = (int)(prg/(GlobalData.gCourseCount*4.0f)*100.0f);
		System.out.println( "get percent = "+percent );
		
		Xskj.addImageView( context, R.raw.pare_statistic_bg, rLayout, 0, 0, false );
		
		String  num = String.valueOf( percent );
		num += "%";
		
		String  numcap = "";
		String  name = "";
		int  x0 = 755;
		int  swidth = 27;
		// Each character of the text maps to a raw image by name. "50%" gives pare_static_num_5,
		// pare_static_num_0 and pare_static_num_percent, placed at x 755, 782 and 809.
		for( int i=0 ; i < num.length() ; i++ ) {
			numcap = String.valueOf(num.charAt(i));
			
			if( numcap.equals("%") ) {
				name = "pare_static_num_percent";
			}
			else {
				name = "pare_static_num_"+numcap;
			}
			
			int  imgid = Xskj.getRawResourceIdByName( context, name );
			Xskj.addImageView( context, imgid, rLayout, x0+swidth*i, 250, true );
		}
		
		ProgressBar  prgBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal );
		prgBar.setProgressDrawable( context.getResources().getDrawable(R.drawable.my_statistic_pb) );
		
		// With a maximum of 100, the bar shows the same value as the digits.
		prgBar.setMax( 100 );
		prgBar.setProgress( percent );
		Xskj.adjustViewLayoutWithWH( prgBar, 400, 240, 340, 26, false );
		
		rLayout.addView( prgBar );
		
		Xskj.addImageViewButton( context, ID_BTN_HOME, R.raw.btn_goleft_1, R.raw.btn_goleft_2, 
								 rLayout, 14, 14, false ).setOnClickListener( new onBtnClickListener() );
		
		mPager = (ViewPager)findViewById( R.id.ID_PAGER );
		ViewGroup.LayoutParams params = mPager.getLayoutParams();
		// The height and position are multiplied by the Xskj scale factors, so the pager follows
		// the same design coordinates as the other views.
		params.height = (int)(305*Xskj.DEV_SCALE_H);
		
		mPager.setX( 0*Xskj.DEV_SCALE_W );
		mPager.setY( 463*Xskj.DEV_SCALE_H );
		
        mPagerAdapter = new StatPagerAdapter( getFragmentManager() );
        mPager.setAdapter( mPagerAdapter );
        
        // The background image was added after the pager was inflated, so without this call the
        // pager would be drawn beneath it.
        rLayout.bringChildToFront( mPager );
	}
	
	@Override
	protected void onResume() {
		if( bgPlayer != null ) {
			bgPlayer.start();
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if( bgPlayer != null ) {
			bgPlayer.pause();
		}
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if( bgPlayer != null ) {
			bgPlayer.release();
			bgPlayer = null;
		}
		
		super.onDestroy();
	}
	
	private class StatPagerAdapter extends FragmentStatePagerAdapter {

		public StatPagerAdapter( FragmentManager fm ) {
	        super(fm);
	    }

	    @Override
	    public Fragment getItem( int pos ) {
	    	// Each page is created for its position; the state adapter may discard fragments and
	    	// recreate them as pages scroll away.
	    	return StatPageFragment.create(pos);
	    }

	    @Override
	    public int getCount() {
	    	// The page count is derived from gCourseCount divided by four.
	    	return (int)Math.ceil(GlobalData.gCourseCount/4);
	    }
	}
	
	private class onBtnClickListener implements View.OnClickListener {
		@Override
		public void onClick( View v ) {
			if( v.getId() == ID_BTN_HOME ) {
				rLayout.removeAllViews();
				finish();
			}
		}
	}
}
