/*
 * Unpacks a downloaded archive into a target folder on a background thread behind a non-cancelable
 * dialog, then deletes the archive. It reports to the handler with message 0 on success, or with
 * message 1 and an error text in obj otherwise.
 */
package downloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

public class Async_unzipping extends AsyncTask<String, String, String> {

	private ProgressDialog mProgressDialog;
	
	private Activity mActivity;
	
	private String zipStorage;
	
	private String unzipStorage;
	
	private Handler handler;
	
	public Async_unzipping(Activity activity, String zipStorage, String unzipStorage, Handler handler) {
		this.mActivity = activity;
		this.zipStorage = zipStorage;
		this.unzipStorage = unzipStorage;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
		
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("文件解析中...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}	
	
	@Override
	protected String doInBackground(String... params) {
		
		File zipFile = new File(zipStorage);
		
		// Starts as the failure text, so a caught exception falls through to it.
		String result = "文件解析失败";
		
		// A missing archive counts as success; only a ZipException or IOException from ZipUtil
		// leaves the failure text.
		if(zipFile.exists()){
			
			try {
				ZipUtil.upZipFile(zipFile, unzipStorage);
				result = "succ";
            	
            } catch (ZipException e) {
            	
            	e.printStackTrace();
               
            } catch (IOException e) {
            	
            	e.printStackTrace();
            }
			
		}else{
			result = "succ";
		}
		
		// the archive is removed whether or not unpacking succeeded
		zipFile.delete();
		
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		
		// Both branches notify the handler first and then dismiss the dialog.
		if(result.equals("succ")){
			
			handler.sendEmptyMessage(0);
			
			mProgressDialog.dismiss();
			
		}else{
			
			Message msg = new Message();
			msg.what = 1;
			msg.obj = result;
			handler.sendMessage(msg);
			
			mProgressDialog.dismiss();
		}
	}

}
