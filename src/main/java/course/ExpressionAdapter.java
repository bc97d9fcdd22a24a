/*
 * Serves a fixed array of prebuilt views to a list or grid, using the count given at construction
 * as the item count.
 */
package course;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class ExpressionAdapter extends BaseAdapter {
	
	private int mcount; 
	private	View[] mviews;

	public ExpressionAdapter(Context context, int count,View[] views) {
		mcount = count;
		mviews = views;
	}

	@Override
	public int getCount() {
		return mcount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		// The recycled view and the parent are ignored; a count above the array length makes this
		// throw.
		return mviews[position];		
	}
}
