/*
 * Shows the parent-centre screen: looping background music, an embedded web page zoomed to the
 * display width, a background image and a row of navigation buttons, all placed on one
 * RelativeLayout. The music player is created in onCreate, then started, paused and released by
 * the lifecycle callbacks. Every button click goes through one listener that switches on the view
 * id, either closing the screen or starting the statistics, settings or recommendation activity.
 * Links inside the page stay in the same WebView, downloads go to an outside viewer, and page
 * script can raise toasts through the bridged object.
 */
package parent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.lanbedor.xskjmi.R;

import com.ReplayMediaPlayer;
import com.Xskj;

// 家长中心
public class PareCenter extends Activity {
	/**
	 * Static counter shared by every instance, so each new PareCenter takes fresh, higher ids. The
	 * listener compares against this instance's own fields, so the ids still match.
	 */
	static int ID_ZERO = 0;
	
	RelativeLayout  rLayout;
	Context  context;
	
	/**
	 * Ids are handed out in declaration order, 0 to 4 for the first instance. They are passed to
	 * Xskj.addImageViewButton and later matched against v.getId().
	 */
	final int  ID_BTN_HOME = ID_ZERO++;
	
	final int  ID_BTN_1 = ID_ZERO++;
	final int  ID_BTN_2 = ID_ZERO++;
	final int  ID_BTN_3 = ID_ZERO++;
	final int  ID_BTN_4 = ID_ZERO++;
	
	ReplayMediaPlayer  bgPlayer = null;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.layout_context );
		
		rLayout = (RelativeLayout)findViewById( R.id.ContextLayout );
		context = this;
		
		bgPlayer = ReplayMediaPlayer.playEffectFromID( context, bgPlayer, R.raw.arc_bgm_1 );
		bgPlayer.setLooping( true );

		// ----------- 根据屏幕分辨率 获得相应缩放密度值
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics( metrics );
		// Ratio of the screen width to a 1024-pixel design width, used below as the initial zoom:
		// a 1280-pixel-wide screen gives 1.25, which becomes a scale of 125.
		final float dev_scale_w = metrics.widthPixels/1024.0f;
		
		WebView  webView = new WebView( context );
		webView.getSettings().setJavaScriptEnabled( true );
		// Page script reaches makeatoast under the name register_js.
		webView.addJavascriptInterface( new JSInterface(), "register_js" );
		webView.setWebViewClient( new MyWebViewClient() );
		
		// 下载监听器
		webView.setDownloadListener( new DownloadListener() {
	    	@Override
	    	public void onDownloadStart(String url, String userAgent,
	    			String contentDisposition, String mimetype, long contentLength) {
	    		
	    		// The download URL goes to whatever app handles ACTION_VIEW for it, so the WebView
	    		// never fetches the file itself.
	    		Uri uri = Uri.parse( url );
	    		Intent intent = new Intent( Intent.ACTION_VIEW, uri );
	    		startActivity( intent );
	    	}
	    });
		
		// ::NOTE:: 初始放大比例
		webView.setInitialScale( (int)(100*(dev_scale_w)) );
		
		Xskj.adjustViewLayoutWithWH( webView, 512, 343, 767, 440, true );
		webView.loadUrl( "http://downloads.example/android/hdandroid.htm" );

		// Added before the background image and the buttons, so those later children are drawn
		// above it.
		rLayout.addView( webView );
		
		// ------------------------添加导航按钮--------------------------------------------------------
		Xskj.addImageView( context, R.raw.pare_home_bg, rLayout, 0, 0, false );
		
		Xskj.addImageViewButton( context, ID_BTN_HOME, R.raw.btn_goleft_1, R.raw.btn_goleft_2, 
								 rLayout, 14, 14, false ).setOnClickListener( new onBtnClickListener() );
		Xskj.addImageViewButton( context, ID_BTN_1, R.raw.pare_btn1_1, R.raw.pare_btn1_2, 
				 				 rLayout, 204, 685, true ).setOnClickListener( new onBtnClickListener() );
		Xskj.addImageViewButton( context, ID_BTN_2, R.raw.pare_btn4_1, R.raw.pare_btn4_2, 
				 				 rLayout, 408, 685, true ).setOnClickListener( new onBtnClickListener() );
		
		Xskj.addImageViewButton( context, ID_BTN_3, R.raw.pare_btn5_1, R.raw.pare_btn5_2, 
				 				 rLayout, 612, 685, true ).setOnClickListener( new onBtnClickListener() );
		Xskj.addImageViewButton( context, ID_BTN_4, R.raw.pare_btn6_1, R.raw.pare_btn6_2, 
								 rLayout, 816, 685, true ).setOnClickListener( new onBtnClickListener() );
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
		// Release the player once, then clear the field so later callbacks skip it.
		if( bgPlayer != null ) {
			bgPlayer.release();
			bgPlayer = null;
		}
		
		super.onDestroy();
	}
	
	private class onBtnClickListener implements View.OnClickListener {
		@Override
		public void onClick( View v ) {
			// Every click plays the button sound before the id is checked.
			ReplayMediaPlayer.playUniqueEffectFromID( context, R.raw.arc_effect_btn );
			
			if( v.getId() == ID_BTN_HOME ) {
				// Clears the layout's children, then finishes the activity.
				rLayout.removeAllViews();
				finish();
			}
			else if( v.getId() == ID_BTN_1 ) {
				
			}
			else if( v.getId() == ID_BTN_2 ) {
				Intent i = new Intent( PareCenter.this, PareStatistic.class );
				startActivity( i );
			}
			else if( v.getId() == ID_BTN_3 ) {
				Intent i = new Intent( PareCenter.this, PareSetting.class );
				startActivity( i );
			}
			else if( v.getId() == ID_BTN_4 ) {
				Intent i = new Intent( PareCenter.this, PareRecommend.class );
				startActivity( i );
			}
		}
	}
	
    // WebView中的跳转处理
    class MyWebViewClient extends WebViewClient {
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// Loads every clicked link in this same view and returns true, so the link is never
    		// handed to another app.
    		view.loadUrl( url );    		
    		return true;
    	}
	}
    
    // WebView虚拟对象
    private final class JSInterface {
    	
    	// 注意 这里的注释语句 必须添加 否则 apk可能存在异常
    	@JavascriptInterface
    	public void makeatoast( String str ) {
    		Toast.makeText( context, str, Toast.LENGTH_LONG ).show();
    	}
    }
}
