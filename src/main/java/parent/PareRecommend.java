/*
 * Shows a recommendation web page inside a background frame, with a back button and looping music.
 * A link whose URL carries a pkgname marker becomes an app-store details request, and every other
 * link loads in the same WebView. Downloads go to an outside viewer, and page script can show
 * toasts through the bridged object. The music player is created in onCreate, then started, paused
 * and released by the lifecycle callbacks.
 */
package parent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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

// 推荐
public class PareRecommend extends Activity {

	/**
	 * Static, so ids keep climbing across instances; the back button uses whichever id this
	 * instance took.
	 */
	static int ID_ZERO = 0;
	
	RelativeLayout  rLayout;
	Context  context;
	
	final int  ID_BTN_HOME = ID_ZERO++;		// 返回按钮
	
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
		// Ratio of the screen width to 1024 pixels, later used as the initial zoom: a
		// 768-pixel-wide screen gives 0.75, which becomes a scale of 75.
		final float dev_scale_w = metrics.widthPixels/1024.0f;
		
		WebView  webView = new WebView( context );
		webView.getSettings().setJavaScriptEnabled( true );
		webView.addJavascriptInterface( new JSInterface(), "register_js" );
		
		// 下载监听器
		webView.setDownloadListener( new DownloadListener() {
	    	@Override
	    	public void onDownloadStart(String url, String userAgent,
	    			String contentDisposition, String mimetype, long contentLength) {
	    		
	    		// Downloads are opened by an outside ACTION_VIEW handler rather than by the
	    		// WebView.
	    		Uri uri = Uri.parse( url );
	    		Intent intent = new Intent( Intent.ACTION_VIEW, uri );
	    		startActivity( intent );
	    	}
	    });
		
		webView.loadUrl( "http://downloads.example/recommend/android/andmi.htm" );

		webView.setWebViewClient( new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url ) {
				System.out.println( "go to url:" + url );
				
				int pos;
				if( ( pos=url.indexOf("?pkgname=") ) != -1 ) {
					String pakname = "?pkgname=";
					pakname = url.substring( pos+pakname.length() ); 
	        		System.out.println( "get packname:" + pakname );
	        		
	        		Intent intent = new Intent( Intent.ACTION_VIEW );
	    			intent.setData( Uri.parse("market://details?id="+pakname) );
	    			// If no app handles market links, the exception is only logged and the page
	    			// stays where it is.
	    			try {
	    				startActivity( intent );
	    			}
	    			catch( ActivityNotFoundException e ) {
	    				e.printStackTrace();
	    			}
	        		
	        		// Both branches return true, so the WebView never handles the link itself.
	        		return true;
	        	}
	        	else {		
	        		view.loadUrl(url);
	        		return true;
	        	}
			}
		});
				
		// ::NOTE:: 初始放大比例
		webView.setInitialScale( (int)(100*(dev_scale_w)) );

		Xskj.adjustViewLayoutWithWH( webView, 109, 173, 786, 500, false );
		
		rLayout.addView( webView );
		
		// ------------------------添加导航按钮--------------------------------------------------------
		Xskj.addImageView( context, R.raw.pare_weibo_bg1, rLayout, 0, 0, false );
		
		Xskj.addImageViewButton( context, ID_BTN_HOME, R.raw.btn_goleft_1, R.raw.btn_goleft_2, 
								 rLayout, 14, 14, false ).setOnClickListener( new onBtnClickListener() );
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
			// The click sound plays first. Only the back button is handled: it clears the layout
			// and finishes.
			ReplayMediaPlayer.playUniqueEffectFromID( context, R.raw.arc_effect_btn );
			
			if( v.getId() == ID_BTN_HOME ) {
				rLayout.removeAllViews();
				finish();
			}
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
