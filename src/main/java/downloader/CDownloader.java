/*
 * Downloads numbered package cNo, counted from 1, to a file, resuming from whatever bytes the file
 * already holds. download checks the URL with a blocking request and records the starting percent
 * in GlobalData.IAP_pack[cNo - 1] and in Xskj storage under "percent"+cNo. It then starts
 * DownloadThreadPro, which fetches the rest with an HTTP Range request. As bytes arrive, the
 * thread updates the shared percent and GlobalData.gDownloadSpeed, and it stores 101 once the file
 * reaches full length. A length mismatch deletes the file and resets progress through
 * setRenewDownload.
 */
package downloader;

import android.content.Context;

import com.GlobalData;
import com.Xskj;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import network.CzHttpNetworkUtils;

public class CDownloader {

	// 线程数
	int ckThread;
	// 每个文件的大小
	long fileLen;
	// 已完成的下载文件大小
	long totalDone;
	// 是否解压
	boolean		isUnZip;
	// 共有多少个线程
	int thCount;
	
	Context context;

	
	public CDownloader(Context context) {
		this.context = context;
		totalDone = 0;
	}

	/**
	 * Must run off the Android main thread, because getResponseCode blocks on the network; any
	 * status other than 200 throws before a thread starts.
	 */
	public void download(String urlStr, String fileName,int cNo) throws Exception {
	
		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(3 * 1000);
		
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			
			throw new IllegalArgumentException("404 path: "+urlStr);
		}
		
		int fileLen = conn.getContentLength();
		
		File file = new File(fileName);
		System.out.println("第"+cNo+"课文件开始下载");
		
		int percent = 0;
		
		// The starting percent comes from bytes already on disk, e.g. 512000 of 1024000 gives 50;
		// with a zero length it stays 0.
		if(fileLen != 0){
			percent = (int)((file.length() * 1.0f / (fileLen * 1.0f))*100);
		}
		
		GlobalData.IAP_pack[cNo - 1].percent = percent;
	
		Xskj.setIntValueByKey(context, "percent"+cNo, percent);	

		DownloadThreadPro downloadThreadPro = new DownloadThreadPro(url, file, fileLen, cNo);
		
		downloadThreadPro.start();
		conn.disconnect();
	}
	
	/**
	 * Removes the partial file so the next attempt starts from byte 0, and clears the shared and
	 * stored percent.
	 */
	private void setRenewDownload(File file,int cNo){
		
		System.out.println("下载时出现了错误 : 重新下载");
		if(file.exists()){
			file.delete();
		}
		
		GlobalData.IAP_pack[cNo - 1].percent = 0;
		Xskj.setIntValueByKey(context, "percent"+cNo, 0);
		Xskj.showAToast(context, "第"+cNo+"课下载失败 请重新下载", false);
	}
	
	private final class DownloadThreadPro extends Thread {
	
		private URL url;
		private File file;
		private int fileLen;
		private long done;
		private int cno;
		
		public DownloadThreadPro(URL url, File file, int fileLen, int cno) {
			this.url = url;
			this.file = file;
			this.fileLen = fileLen;
			this.cno = cno;
		}

		public void run() {
		
			BufferedInputStream bis = null;
			RandomAccessFile fos = null;
			HttpURLConnection conn = null;
			try {
				
				System.out.println("threadid:" + this.getId() + " start.");
				// The current file length is the resume point, and the Range header asks for bytes
				// from there to fileLen.
				long start = file.length();
				long end = fileLen;
				done = file.length(); // 当前文件已下载完毕的大小
				
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(0);
				conn.setReadTimeout(30 * 1000);
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				fos = new RandomAccessFile(file, "rws");
				System.out.println("下载起始点 - start:" + start);

				fos.seek(start);
				
				// A file already at full length skips the transfer and goes straight to the length
				// check.
				if (done != fileLen) {
				
					bis = new BufferedInputStream(conn.getInputStream());
					// A server that ignores the range sends the whole file, which is written from
					// byte 0.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						fos.seek(0);
						done = 0;
					}
					byte[] buf = new byte[1024 * 10];
					int len = 0;
					
					GlobalData.gDownloadSpeed = 0;
					GlobalData.gCurDownloadCNo = cno;
					
					long lastTime = System.currentTimeMillis();
					long tmpDone = 0;
					
					while ((len = bis.read(buf)) != -1) {
					
						fos.write(buf, 0, len);
						done += len;
						// Percent follows total bytes written, e.g. 768000 of 1024000 gives 75.
						int percent = (int) ((done * 1.0f / (fileLen * 1.0f)) * 100);
						GlobalData.IAP_pack[cno - 1].percent = percent;
						
						tmpDone += len;
						long curTime = System.currentTimeMillis();
						
						// 每秒统计一次下载速度(KB/s)
						if(curTime-lastTime >= 1000){
							// For example, 2048000 bytes in the last window gives 2000.
							GlobalData.gDownloadSpeed = tmpDone / 1024;
							tmpDone = 0;
							lastTime = curTime;
						}
					}
				}
				
					System.out.println("下载完毕 文件大小:" + file.length());
					
					if (file.length() == fileLen){
						
						// 101 is stored as the completed marker, distinct from the percent values
						// written during transfer.
						GlobalData.IAP_pack[cno - 1].percent = 101;
						Xskj.setIntValueByKey(context, "percent"+cno, 101);
					}else{
						
						setRenewDownload(file, cno);
						GlobalData.dlDownloading = false;
					}

			} catch (Exception e) {
				
				System.out.println("下载时发生错误:" + e.getMessage());
				
				// A result of -1 from checkNetworkInfo shows a no-network toast; either way the
				// shared downloading flag is cleared.
				if(CzHttpNetworkUtils.checkNetworkInfo(context) == -1){
					System.out.println("检查wifi网络");
					Xskj.showAToast(context, "网络无法使用", false);
				}
                GlobalData.dlDownloading = false;
                
			} finally {
				// Each resource is closed in its own try, so a failing close does not skip the
				// others.
				if(conn != null){
					try {
						conn.disconnect();
					} catch (Exception e) {
					}
				}
				
				if (fos != null){
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if (bis != null){
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}
}
