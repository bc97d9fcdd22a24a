/*
 * Abstract BaseAdapter base that reports zero rows and builds no views; closeCache prints the
 * runtime's total and free heap to standard output.
 */
package com;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class CacheListAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return 0;
	}
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			return null;
	}
	
	
	@SuppressWarnings("deprecation")
	public void closeCache(){	
	// Integer division truncates, so 1.9 MB prints as 1MB.
	System.out.println("total use memory = "+
	(Runtime.getRuntime().totalMemory()/1024/1024)+"MB");
	System.out.println("free memory = "+
	(Runtime.getRuntime().freeMemory()/1024/1024)+"MB");
	}


}
