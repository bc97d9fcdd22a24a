/*
 * Builds one page of the course picker, showing the pictures for two courses side by side. Tapping
 * a picture opens the Paster activity for that course if the course's resources are ready. The
 * page number travels in the fragment's argument bundle: create sets it and onCreate reads it
 * back. That way it survives the system recreating the fragment through the empty constructor.
 */
package paster;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.lanbedor.xskjmi.R;

import com.GlobalData;
import com.Xskj;

public class PasterMgrPageFragment extends Fragment {
	/**
	 * The argument key for the page number this fragment represents.
	 */
	public static final String ARG_PAGE = "page";

	/**
	 * The fragment's page number, which is set to the argument value for
	 * {@link #ARG_PAGE}.
	 */
	private int mPageNumber;

	/**
	 * Factory method for this fragment class. Constructs a new fragment for the
	 * given page number.
	 */
	public static PasterMgrPageFragment create(int pageNumber) {
		PasterMgrPageFragment fragment = new PasterMgrPageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public PasterMgrPageFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageNumber = getArguments().getInt(ARG_PAGE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout resource that'll be returned
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.relativelayout_page, container, false);
		/* add contents */
		ImageView mImg;
		int tag, imgID;
		// Page n shows courses 2n+1 and 2n+2. For example, page 2 gives courses 5 and 6, placed at
		// x 0 and 512, which read entries 4 and 5 of IAP_pack on click.
		tag = mPageNumber * 2 + 1;
		imgID = Xskj
				.getRawResourceIdByName(getActivity(), "paste_mgr_tag_" + tag);
		mImg = Xskj.addImageView(getActivity(), imgID, rootView, 0, 0, false);
		mImg.setOnClickListener(new pasterItemClick(tag));

		tag = mPageNumber * 2 + 2;
		imgID = Xskj
				.getRawResourceIdByName(getActivity(), "paste_mgr_tag_" + tag);
		mImg = Xskj.addImageView(getActivity(), imgID, rootView, 512, 0, false);
		mImg.setOnClickListener(new pasterItemClick(tag));
		return rootView;
	}

	/**
	 * Returns the page number represented by this fragment object.
	 */
	public int getPageNumber() {
		return mPageNumber;
	}

	class pasterItemClick implements View.OnClickListener {
		int course;

		public pasterItemClick(int course) {
			this.course = course;
		}

		@Override
		public void onClick(View v) {
			// The course can open when it is prepacked or when its local file count has reached
			// the needed count. Otherwise a short toast is shown and nothing else happens.
			int isPrepackCourse = GlobalData.IAP_pack[course - 1].prepack;
			if ((isPrepackCourse != 0)
					|| (GlobalData.IAP_pack[course - 1].localfilecount >= GlobalData.IAP_pack[course - 1].needfilecount)) {
			} else {
				Toast.makeText(PasterMgrPageFragment.this.getActivity(),
						"请先下载课程资源！", Toast.LENGTH_SHORT).show();
				return;
			}
			// In the paster test mode all 15 slots of the course are filled with 1 to 15, so
			// goPaster finds no free slot and returns -2 for that course.
			if (Xskj.TEST_TYPE == Xskj.TEST_PASTER) {
				for (int i = 0; i < 15; i++) {
					Xskj.setIntValueByKey(
							PasterMgrPageFragment.this.getActivity(), "arc"
									+ course + "PicGotAtIndex" + i, i + 1);
				}
			}
			System.out.println("lucky !");
			// The picker is finished before Paster starts, so going back from Paster does not
			// return to it.
			PasterMgrPageFragment.this.getActivity().finish();
			Intent mIntent = new Intent(
					PasterMgrPageFragment.this.getActivity(), Paster.class);
			mIntent.putExtra(Xskj.INTENT_USER_CHOICE_COURSE_NO_INT, course);
			PasterMgrPageFragment.this.startActivity(mIntent);
		}
	}
}
