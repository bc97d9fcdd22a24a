/*
 * Builds one page of a statistics grid with four columns, each showing a drawer background, a
 * numbered picture and four markers that are stars or holes by global progress. The page number
 * travels in the arguments bundle set by create, is read in onCreate and then used by onCreateView
 * to pick pictures and markers.
 */
package parent;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lanbedor.xskjmi.R;

import com.GlobalData;
import com.Xskj;

public class StatPageFragment extends Fragment {
    public static final String ARG_PAGE = "page";

    private int mPageNumber;

    /**
     * Use this instead of the constructor, since onCreate reads the page from getArguments and
     * would fail without it.
     */
    public static StatPageFragment create(int pageNumber) {
        StatPageFragment fragment = new StatPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.relativelayout_page, container, false); 

        for(int i=0;i<4;i++){
        	// Columns are numbered globally from 1: page 0 gives 1 to 4, page 1 gives 5 to 8.
        	int num=mPageNumber*4+1+i;
        	Xskj.addImageView(getActivity(), Xskj.getRawResourceIdByName(getActivity(),"pare_sts_drawer_item"+(i+1)), rootView, 0+i*256, 0, false);
        	Xskj.addImageView(getActivity(),Xskj.getRawResourceIdByName(getActivity(),"sts_img"+(num)), rootView, 28+i*256, 38, false);

            int pl=GlobalData.gPrg;
            // Progress of 1 with nothing played counts as zero, so every marker shows a hole.
            if(GlobalData.gPlayed==0 && GlobalData.gPrg==1){//if has not enter stage before.
                pl=0;
            }
            
            for(int j=0;j<4;j++){
            	// Column num owns marker indices (num-1)*4+1 to num*4; for num 2 and j 0 the index
            	// is 5, a star once pl reaches 5.
            	if(((num-1)*4+1+j)<=pl){//it reached.
            		Xskj.addImageView(getActivity(), Xskj.getRawResourceIdByName(getActivity(),"pare_statistic_star"), rootView, 53+i*256+j*50, 274, true);
            	}else{//not reached.
            		Xskj.addImageView(getActivity(), Xskj.getRawResourceIdByName(getActivity(),"pare_statistic_hole"), rootView, 53+i*256+j*50, 274, true);
            	}
            }
        }

        return rootView;
    }

    public int getPageNumber() {
        return mPageNumber;
    }
}
