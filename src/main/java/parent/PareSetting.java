/*
 * Lets a parent choose the difficulty, the study mode and the anti-addiction time limit, each
 * shown as a row of image buttons with the current choice drawn in its highlighted image. The
 * values live in static fields of GlobalData. onCreate reads them, replaces any unset 0 with 1,
 * and builds each row through its setter. A click calls the same setter, which writes the new
 * value back and rebuilds that row. Nothing is stored until onPause calls GlobalData.saveData.
 */
package parent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.lanbedor.xskjmi.R;

import com.GlobalData;
import com.ReplayMediaPlayer;
import com.Xskj;

// 设置
public class PareSetting extends Activity {

	/**
	 * Static counter shared by all instances, so each new instance takes the next block of ten
	 * ids. The ids differ between instances but stay consistent within one.
	 */
	static int ID_ZERO = 0;
	
	RelativeLayout  rLayout;
	Context  context;
	
	final int  ID_BTN_HOME = ID_ZERO++;		// 返回按钮
	
	/**
	 * Three consecutive ids, one per difficulty button. setDegree removes and re-adds views by
	 * these ids.
	 */
	final int  ID_DEGREE_1 = ID_ZERO++;		// 难度按钮ID
	final int  ID_DEGREE_2 = ID_ZERO++;
	final int  ID_DEGREE_3 = ID_ZERO++;
	
	final int  ID_STUDMODE_1  = ID_ZERO++;		// 学习模式ID
	final int  ID_STUDMODE_2  = ID_ZERO++;		// 学习模式ID
	/**
	 * Id of the caption image under the study-mode buttons; it gets no click listener.
	 */
	final int  ID_STUDMODE_TXT = ID_ZERO++;		// 学习模式对应的文字图片
	
	final int  ID_INDULGE_1 = ID_ZERO++;		// 防沉迷ID
	final int  ID_INDULGE_2 = ID_ZERO++;		// 防沉迷ID
	final int  ID_INDULGE_3 = ID_ZERO++;		// 防沉迷ID
	
	ReplayMediaPlayer  bgPlayer = null;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.layout_context );
		
		rLayout = (RelativeLayout)findViewById( R.id.ContextLayout );
		context = this;
		
		bgPlayer = ReplayMediaPlayer.playEffectFromID( context, bgPlayer, R.raw.arc_bgm_1 );
		bgPlayer.setLooping( true );

		Xskj.addImageView( context, R.raw.pare_bg_setting, rLayout, 0, 0, false );
		
		Xskj.addImageViewButton( context, ID_BTN_HOME, R.raw.btn_goleft_1, R.raw.btn_goleft_2, 
								 rLayout, 14, 14, false ).setOnClickListener( new onBtnClickListener() );
		
		// 设置游戏难度、学习模式和防沉迷时间，选中项高亮显示
		// 未设定时（值为0）默认选中第一项
		
		int  degree  = GlobalData.gArcDegree;
		int  studmod = GlobalData.gPlayMode;
		int  indulge = GlobalData.gIndulge;
		// 0 means unset. Mapping it to 1 highlights the first option and, through the setters,
		// also writes 1 into GlobalData.
		if( degree == 0 ) {
			degree = 1;
		}
		
		if( studmod == 0 ) {
			studmod = 1;
		}
		
		if( indulge == 0 ) {
			indulge = 1;
		}
		
		// On this first call each setter's removals find nothing, so the setter just adds its row.
		setDegree( degree );
		setStudyMode( studmod );
		setIndulge( indulge );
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
		// save data
		GlobalData.saveData( context );
		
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
	
	/**
	 * Stores the degree, then redraws the three difficulty buttons. Each button uses its _2 image
	 * when it matches the degree and its _1 image otherwise; degree 2 gives easy_1, normal_2 and
	 * hard_1. The old buttons are removed first, so repeated calls do not stack duplicate views.
	 */
	private void setDegree( int degree ) {
		GlobalData.gArcDegree = degree;			// 设置难度
		
		Xskj.removeViewById( rLayout, ID_DEGREE_1 );
		Xskj.removeViewById( rLayout, ID_DEGREE_2 );
		Xskj.removeViewById( rLayout, ID_DEGREE_3 );
		
		// easy
		int  rawid = R.raw.pare_btn_easy_1;
		if( degree == 1 ) {
			rawid = R.raw.pare_btn_easy_2;
		}
		
		ImageView  img = Xskj.addImageView( context, rawid, rLayout, 400, 210, true );
		// This id links the view to the removals above and to the click dispatch.
		img.setId( ID_DEGREE_1 );
		img.setOnClickListener( new onBtnClickListener() );
		
		// normal
		rawid = R.raw.pare_btn_normal_1;
		if( degree == 2 ) {
			rawid = R.raw.pare_btn_normal_2;
		}
		
		img = Xskj.addImageView( context, rawid, rLayout, 550, 210, true );
		img.setId( ID_DEGREE_2 );
		img.setOnClickListener( new onBtnClickListener() );
		
		// hard
		rawid = R.raw.pare_btn_hard_1;
		if( degree == 3 ) {
			rawid = R.raw.pare_btn_hard_2;
		}
			
		img = Xskj.addImageView( context, rawid, rLayout, 700, 210, true );
		img.setId( ID_DEGREE_3 );
		img.setOnClickListener( new onBtnClickListener() );
	}
	
	/**
	 * Same remove-and-rebuild pattern for the study mode, plus a caption image chosen by the mode
	 * and placed below the two buttons.
	 */
	private void setStudyMode( int mode ) {
		GlobalData.gPlayMode = mode;
		
		Xskj.removeViewById( rLayout, ID_STUDMODE_1 );
		Xskj.removeViewById( rLayout, ID_STUDMODE_2 );
		Xskj.removeViewById( rLayout, ID_STUDMODE_TXT );
		
		// 一天一课
		int  rawid = R.raw.pare_btn_daybyday_1;
		if( mode == 1 ) {
			rawid  = R.raw.pare_btn_daybyday_2;
		}
		
		ImageView  img = Xskj.addImageView( context, rawid, rLayout, 434, 340, true );
		img.setId( ID_STUDMODE_1 );
		img.setOnClickListener( new onBtnClickListener() );
		
		// 全开放
		rawid = R.raw.pare_btn_fullopen_1;
		if( mode == 2 ) {
			rawid = R.raw.pare_btn_fullopen_2;
		}
		
		img = Xskj.addImageView( context, rawid, rLayout, 654, 340, true );
		img.setId( ID_STUDMODE_2 );
		img.setOnClickListener( new onBtnClickListener() );
		
		// 学习模式对应的文字图片
		if( mode == 1 ) {
			rawid = R.raw.pare_study_text_1;
		}
		else if( mode == 2 ) {
			rawid = R.raw.pare_study_text_2;
		}
		
		img = Xskj.addImageView( context, rawid, rLayout, 548, 420, true );
		img.setId( ID_STUDMODE_TXT );
	}
	
	/**
	 * Same pattern for the time limit, with three options; indulge 3 highlights only the m60
	 * button.
	 */
	private void setIndulge( int indulge ) {
		GlobalData.gIndulge = indulge;
		
		Xskj.removeViewById( rLayout, ID_INDULGE_1 );
		Xskj.removeViewById( rLayout, ID_INDULGE_2 );
		Xskj.removeViewById( rLayout, ID_INDULGE_3 );
		
		// m30
		int  rawid = R.raw.pare_btn_m30_1;
		if( indulge == 1 ) {
			rawid = R.raw.pare_btn_m30_2;
		}
		
		ImageView  img = Xskj.addImageView( context, rawid, rLayout, 420, 556, true );
		img.setId( ID_INDULGE_1 );
		img.setOnClickListener( new onBtnClickListener() );
		
		// m45
		rawid = R.raw.pare_btn_m45_1;
		if( indulge == 2 ) {
			rawid = R.raw.pare_btn_m45_2;
		}		
		
		img = Xskj.addImageView( context, rawid, rLayout, 620, 556, true );
		img.setId( ID_INDULGE_2 );
		img.setOnClickListener( new onBtnClickListener() );
		
		// m60
		rawid = R.raw.pare_btn_m60_1;
		if( indulge == 3 ) {
			rawid = R.raw.pare_btn_m60_2;
		}
		
		img = Xskj.addImageView( context, rawid, rLayout, 820, 556, true );
		img.setId( ID_INDULGE_3 );
		img.setOnClickListener( new onBtnClickListener() );
	}

	private class onBtnClickListener implements View.OnClickListener {
		@Override
		public void onClick( View v ) {
			if( v.getId() == ID_BTN_HOME ) {
				rLayout.removeAllViews();
				finish();
			}
			else if( v.getId() == ID_DEGREE_1 ) {
				// Clicking the option that is already stored returns early, so the row is not
				// rebuilt when nothing changes.
				if( 1 == GlobalData.gArcDegree ) {
					return;
				}
				
				setDegree( 1 );
			}
			else if( v.getId() == ID_DEGREE_2 ) {
				if( 2 == GlobalData.gArcDegree ) {
					return;
				}
				
				setDegree( 2 );
			}
			else if( v.getId() == ID_DEGREE_3 ) {
				if( 3 == GlobalData.gArcDegree ) {
					return;
				}
				
				setDegree( 3 );
			}
			else if( v.getId() == ID_STUDMODE_1 ) {
				if( 1 == GlobalData.gPlayMode ) {
					return;
				}
				
				setStudyMode( 1 );
			}
			else if( v.getId() == ID_STUDMODE_2 ) {
				if( 2 == GlobalData.gPlayMode ) {
					return;
				}
				
				setStudyMode( 2 );
			}
			else if( v.getId() == ID_INDULGE_1 ) {
				if( 1 == GlobalData.gIndulge ) {
					return;
				}
				
				setIndulge( 1 );
			}
			else if( v.getId() == ID_INDULGE_2 ) {
				if( 2 == GlobalData.gIndulge ) {
					return;
				}
				
				setIndulge( 2 );
			}
			else if( v.getId() == ID_INDULGE_3 ) {
				if( 3 == GlobalData.gIndulge ) {
					return;
				}
				
				setIndulge( 3 );
			}
		}
	}
}
