/*
 * On creation, reads the MULT_CHANNEL meta-data value through Platconst into Platconst.platform
 * and configures Platconst for that channel. It then initialises InitManyThirdSDK with MI_APP_ID
 * and MI_APP_KEY before calling the superclass.
 */
package com;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.List;

import usercenter.InitManyThirdSDK;

public class XskjApplication extends Application {
	
	
	public static String MI_APP_ID = "YOUR_MI_APP_ID";
	public static String MI_APP_KEY = "YOUR_MI_APP_KEY";
	
    @Override
    public void onCreate() {
    	
    	Platconst.platform = Platconst.getAppMetaData(getApplicationContext(), "MULT_CHANNEL");
    	Platconst.initConfige(Platconst.platform);
    	InitManyThirdSDK sdk = new InitManyThirdSDK();
        sdk.init(getApplicationContext(),MI_APP_ID,MI_APP_KEY);
    	
    	super.onCreate();
    }

    /**
     * Returns true only when a running process has this pid and is named exactly after the
     * package, meaning the code runs in the main process rather than a named sub-process.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
	
    
}
