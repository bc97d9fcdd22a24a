/*
 * Downloads one URL to a local file on a background thread, optionally behind a horizontal
 * progress dialog fed with percentage updates. On success it either sends the handler message 0
 * or, when an unzip path is set, passes the file to Async_unzipping, which then reports to the
 * same handler. A failure sends message 1 with a short error text in obj. prepare_download is a
 * separate free-space check that can be run before execute.
 */
package downloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Async_download extends AsyncTask<String, String, String> {

	private ProgressDialog mProgressDialog;
	
	private Activity mActivity;
	
	private String fileStorage;
	
	private Handler handler;
	
	private String unzipStorage;
	
	private boolean isNeedProgress;
	
	public Async_download(Activity activity, String fileStorage, String unzipStorage, boolean isNeedProgress,
			Handler handler) {
		this.mActivity = activity;
		this.fileStorage = fileStorage;
		this.handler = handler;
		this.unzipStorage = unzipStorage;
		this.isNeedProgress = isNeedProgress;
	}

	/**
	 * Returns false when free internal storage is under 200 MB, initialising StorageUtil first if
	 * it has no context yet.
	 */
	public boolean prepare_download(){
		
		if(StorageUtil.context == null){
		   StorageUtil.init(mActivity);
		}
		
		// Integer division to whole megabytes, e.g. 314572800 bytes / 1048576 gives 300, which
		// passes the check.
		long availableMb = StorageUtil.getInternalStorageAvailableSpace()/(1024*1024); //可用容量
		
		if(availableMb < 200){//不足200M
			
			return false;
		}
		
		
		
		return true;
	}

	@Override
	protected void onPreExecute () {
		
		super.onPreExecute();
		
		if(isNeedProgress){
			
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage("文件下载中...");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false); 
			mProgressDialog.show();
			
		}

	}
	
	@Override
	protected String doInBackground(String... sUrl) {
		
		int count;
		try {
			URL url = new URL(sUrl[0]);
			URLConnection conexion = url.openConnection();
			conexion.connect();
			// this will be useful so that you can show a typical 0-100%
			// progress bar
			int lenghtOfFile = conexion.getContentLength();

			// download the file
			InputStream input = new BufferedInputStream(url.openStream());

			OutputStream output = new FileOutputStream(fileStorage);

			byte data[] = new byte[1024];

			long total = 0;

			while ((count = input.read(data)) != -1) {
				// Each chunk publishes the cumulative percent as a string, e.g. 512 KB of a 2048
				// KB file gives 25.
				total += count;
				// publishing the progress....
				publishProgress ("" + (int) ((total * 100) / lenghtOfFile));
				// writing data to file
				output.write(data, 0, count);
			}

			// flushing output
			output.flush();

			// closing streams
			output.close();
			input.close();
		} catch (Exception e) {
			
			e.printStackTrace();
			
			// The failure is classified by exception class name: a FileNotFound exception yields
			// the invalid-resource text, and anything else yields the generic failure text.
			if(e.getClass().toString().contains("FileNotFound")){
				
				return "无效下载资源";
			}
			
			return "下载失败";

		}
		
		return "succ";
	}

	@Override
	protected void onProgressUpdate (String... progress) {
		
		if(isNeedProgress){
			// The dialog exists only when progress was requested, and the string from
			// doInBackground is parsed back to an int.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}
		
	}

	@Override
	protected void onPostExecute (String result) 
	{
		// The literal "succ" marks success; any other value is an error text that is passed to the
		// handler.
		if(result.equals("succ")){
			
			if(TextUtils.isEmpty(unzipStorage)){
				
				handler.sendEmptyMessage(0);
				
				if(isNeedProgress)
					mProgressDialog.dismiss();
				
			}else{
				
				if(isNeedProgress)
					mProgressDialog.dismiss();
				
				// Unzipping takes over result reporting, so no message is sent on this path.
				new Async_unzipping(mActivity, fileStorage, unzipStorage, handler).execute("");
			}
			
		}else{
			
			Message msg = new Message();
			msg.what = 1;
			msg.obj = result;
			handler.sendMessage(msg);
			
			if(isNeedProgress)
				mProgressDialog.dismiss();
		}
	}

}
