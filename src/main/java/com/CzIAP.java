/*
 * Builds the global pack table from the lines of pack.dat. The one line containing app_vs gives
 * the server version, and every other line becomes an IAP_packdef holding a name, a prepack flag
 * and a needed file count. Stored filecountN and percentN values, numbered from 1, then decide
 * which packs count as complete, marked by percent 103. IAP_deletepack removes a pack's zip and
 * folder and resets those values; it indexes GlobalData.IAP_pack, so IAP_init must run first.
 */
package com;

import android.content.Context;
import android.util.Log;

public class CzIAP {
	public static final int ARC_MURL_INI_ID=1106;
	public static final int ARC_WIFI_DL_ID=1105;
	
	public static float app_version;
	
    public void IAP_init(Context context) {
    	int i;
    	
        // Each line is split on '|'. A null result logs an error below and leaves every slot of
        // the table null.
        String[] lines = Xskj.readInterTextFile(context, "pack", "dat", "", true, true);
        app_version = 0;
        if(lines != null){
        	for(i=0;i<lines.length;i++){
        		if(lines[i].contains("app_vs")){
        			String lvls[] = lines[i].split("\\|");
        			// Only the first app_vs line is used; a line such as app_vs|8.0 gives 8.0.
        			app_version = Float.valueOf(lvls[1]);
        			break;
        		}
        	}        	
        }
        System.out.println("get server version = " + app_version); 
        
        GlobalData.IAP_pack = new IAP_packdef[50];
        if(lines != null){
        	// r counts only pack lines, so slots fill from 0 with no gap where the app_vs line
        	// was.
        	int r=0;
	        for(i=0;i<lines.length;i++){
	        	if(!(lines[i].contains("app_vs"))){
		            // 0-3							name    prepack need
		        	String lvls[] = lines[i].split("\\|");
		        	GlobalData.IAP_pack[r] = new IAP_packdef();
		        	GlobalData.IAP_pack[r].packname = lvls[0];
		        	GlobalData.IAP_pack[r].prepack = Integer.parseInt(lvls[1]);
		        	GlobalData.IAP_pack[r].localfilecount = 0;
		        	GlobalData.IAP_pack[r].needfilecount = Integer.parseInt(lvls[2]);
		        	GlobalData.IAP_pack[r].percent = -1;
		        	// The first three packs are forced to prepack 1 and need 0 whatever the file
		        	// says, so the loop below marks them complete with a count of 0.
		        	if(r==0 || r==1 || r==2){ // the first three packs are built in
		        		GlobalData.IAP_pack[r].prepack = 1;
		        		GlobalData.IAP_pack[r].needfilecount = 0;
		        	}
		        	r++;
	        	}
	        }
	        
	        // local
	        for(i=0;i<50;i++){
	        	if(GlobalData.IAP_pack[i] != null){
	        		if(GlobalData.IAP_pack[i].prepack==0){
	        			// Stored keys are 1-based, so slot 0 reads filecount1. A downloaded pack
	        			// is complete only when its stored count equals the needed count, e.g. 12
	        			// of 12 gives 103; otherwise percent stays at -1.
	        			GlobalData.IAP_pack[i].localfilecount = Xskj.getIntValueByKey(context, "filecount"+(i+1), 0);
	        			if(GlobalData.IAP_pack[i].localfilecount==GlobalData.IAP_pack[i].needfilecount){
	        				GlobalData.IAP_pack[i].percent = 103;
	            			Xskj.setIntValueByKey(context, "percent"+(i+1), 103);
	        			}	        			
	        		}
	        		else if(GlobalData.IAP_pack[i].prepack==1){ // initial
	        			// Prepacked packs are complete by definition, and their count and percent
	        			// are written back so the saved state agrees; a prepack value other than 0
	        			// or 1 leaves count 0 and percent -1.
	        			GlobalData.IAP_pack[i].localfilecount = GlobalData.IAP_pack[i].needfilecount;
	        			GlobalData.IAP_pack[i].percent = 103;
	        			Xskj.setIntValueByKey(context, "filecount"+(i+1), GlobalData.IAP_pack[i].needfilecount);
	        			Xskj.setIntValueByKey(context, "percent"+(i+1), 103);
	        		}
	        	}
	        }
        }
        else{
         	Log.e("PACK.DAT ERROR","pack.dat can not read");
        }   
    }
    
    /**
     * packno is 1-based like the stored keys. The result of removing the zip is ignored; counts
     * reset only when removing the folder returns true.
     */
    public static void IAP_deletepack(Context ctx, int packno){
		Xskj.deleteExistFileInExternalRelativePath(GlobalData.IAP_pack[packno-1].packname+".zip",false);
		if(Xskj.deleteExistFileInExternalRelativePath(GlobalData.IAP_pack[packno-1].packname,false)){
			GlobalData.IAP_pack[packno-1].localfilecount = 0;
			GlobalData.IAP_pack[packno-1].percent = -1;
			Xskj.setIntValueByKey(ctx, "percent"+packno, -1);
			Xskj.setIntValueByKey(ctx, "filecount"+packno, 0);
		}    	
    }
    
    /**
     * Non-static inner class, so each instance needs an enclosing CzIAP, which IAP_init supplies
     * as this; percent -1 means incomplete and 103 complete.
     */
    public class IAP_packdef{
    	public String packname;
    	public int prepack;
    	public int localfilecount;
    	public int needfilecount;
    	public int percent;
    	
    	IAP_packdef(){
    		packname = null;
    		prepack = 0;
    		localfilecount = 0;
    		needfilecount = 0;
    		percent = -1;
    	}
    }
}
