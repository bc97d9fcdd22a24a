/*
 * Keeps app-wide state in static fields: the pack table, course count, progress, play mode,
 * purchase flags and one shared progress dialog. loadData rebuilds the pack table through CzIAP,
 * counts the packs and reads the other values from stored keys, writing defaults back for progress
 * and play mode. saveData writes the same values back, reading IAP_pack and parsing gRecdDate, so
 * loadData must run first. openProgress and closeProgress keep at most one dialog open.
 */
package com;

import alipay.BaseHelper;

import android.app.ProgressDialog;
import android.content.Context;

import downloader.CDownloader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GlobalData {
	public static String gRecdDate;
	public static int gCourseCount;
	public static int gPrg; 
	public static int gPlayed; 
	public static int gPlayMode;
	public static int gArcDegree;
	public static int gIndulge;
	public static int gBought;
	public static int gLiteBought;
	public static int gCurDownloadCNo = -1;
	public static int gTutorialPlay;
	public static ProgressDialog gProgress;
	public static CzIAP.IAP_packdef[] IAP_pack;
	public static CDownloader dlDownloader;
	public static boolean dlDownloading;
	public static long gDownloadSpeed;


	public static void loadData(Context ctx){
		gCourseCount = 0;
		gPrg = 0;
		gPlayMode = 0;
		gBought = 0;
				
		// PACK.DAT init
		CzIAP iap = new CzIAP();
		iap.IAP_init(ctx);
		
		// gCourseCount is the number of non-null slots, which is the number of pack lines in
		// pack.dat, or 0 when the file could not be read.
		for(int i=0;i<50;i++){
			if(GlobalData.IAP_pack[i] != null){
				gCourseCount++;
			}
		}
		
		gPrg = Xskj.getIntValueByKey(ctx, "arcprogress");
		// A stored 0 is taken as unset, so progress starts at 1 and is saved at once.
		if(gPrg == 0)
		{
			gPrg = 1;
			Xskj.setIntValueByKey(ctx, "arcprogress", gPrg);
		}
		
	    SimpleDateFormat formatter   =   new SimpleDateFormat   ("yyyyMMdd"); 
	    Date   curDate   =   new   Date(System.currentTimeMillis()); 
		// The date is kept as a yyyyMMdd number; when nothing is stored, today's date in that
		// format is the default, and it is held as a string.
		gRecdDate = String.valueOf(Xskj.getLongValueByKeyAndDefReturn(ctx, "arcprgcurrdate", Long.parseLong(formatter.format(curDate))));

		gPlayed = Xskj.getIntValueByKey(ctx, "arcnewplayed");

		gPlayMode = Xskj.getIntValueByKey(ctx, "arcplaymode");
		// Here too 0 means unset, so the default mode 2 replaces it and is saved.
		if(gPlayMode == 0)
		{
			gPlayMode = 2;
			Xskj.setIntValueByKey(ctx, "arcplaymode", gPlayMode);
		}
		
		gArcDegree = Xskj.getIntValueByKey(ctx, "arcdegree");
		
		gIndulge = Xskj.getIntValueByKey(ctx, "arcindulge");
		
		gBought = Xskj.getIntValueByKey(ctx, "boughtstate");
		gLiteBought = Xskj.getIntValueByKey(ctx, "liteboughtstate");
		
		gTutorialPlay = Xskj.getIntValueByKey(ctx, "arctutorial");
	}
	
	public static void saveData(Context ctx){
		for(int i=0;i<50;i++){
			if(IAP_pack[i] != null){
				// Keys are 1-based as in CzIAP, so slot 0 writes percent1 and filecount1.
				Xskj.setIntValueByKey(ctx, "percent"+(i+1), IAP_pack[i].percent);
				Xskj.setIntValueByKey(ctx, "filecount"+(i+1), IAP_pack[i].localfilecount);
			}
		}
		
		Xskj.setIntValueByKey(ctx, "arcplaymode", gPlayMode);
		Xskj.setIntValueByKey(ctx, "arcdegree", gArcDegree);
		Xskj.setIntValueByKey(ctx, "arcindulge", gIndulge);		
		Xskj.setIntValueByKey(ctx, "arcprogress", gPrg);
		// Long.valueOf throws NumberFormatException if gRecdDate is null or not numeric, for
		// example when loadData has not run.
		Xskj.setLongValueByKey(ctx, "arcprgcurrdate", Long.valueOf(gRecdDate));
		Xskj.setIntValueByKey(ctx, "arcnewplayed", gPlayed);
		
		Xskj.setIntValueByKey(ctx, "boughtstate", gBought);
		Xskj.setIntValueByKey(ctx, "liteboughtstate", gLiteBought);
		
		Xskj.setIntValueByKey(ctx, "arctutorial", gTutorialPlay);
    }

	public static void openProgress(Context ctx, String str){
		// A call while a dialog is already shown does nothing, even with a new message.
		if(gProgress == null)
		{
			gProgress = BaseHelper.showProgress(ctx, null, str, false, true);
		}
	}
	
	public static void closeProgress(){
		// Exceptions from dismiss are printed, not rethrown, and the dialog is dropped all the same.
		try{
			if (gProgress != null) {
				gProgress.dismiss();
				gProgress = null;
			}			
		}catch (Exception e) {
			gProgress = null;
			e.printStackTrace();
		}
	}
}
