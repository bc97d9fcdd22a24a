/*
 * Builds one page of the paster screen hosted by the Paster activity. It casts to that activity
 * and asks it for the display order, the postable pasters, the course number and the newly gained
 * paster. Each page shows up to five pictures in a row. A paster not in the postable list is
 * covered by a lock image; tapping the lock hands a matching dark view to the activity's action3
 * and plays a sound. Tapping a postable paster passes it to the activity's pagerItemClick with its
 * x position and removes it from the page, and the newly gained one pulses.
 */
package paster;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lanbedor.xskjmi.R;

import com.GlobalData;
import com.ReplayMediaPlayer;
import com.Xskj;

import java.util.ArrayList;

public class PasterPageFragment extends Fragment {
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
	public static PasterPageFragment create(int pageNumber) {
		PasterPageFragment fragment = new PasterPageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public PasterPageFragment() {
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
		ArrayList<Integer> dispOrder = ((Paster) this.getActivity())
				.getDispOrder();
		ArrayList<Integer> list = ((Paster) this.getActivity())
				.getPostablePasters();
		int picNum;
		ImageView mImg;
		int cno = ((Paster) this.getActivity()).getCno();
		int newGainedPaster_No = ((Paster) this.getActivity()).getNewPno();
		int isPrepackCourse = GlobalData.IAP_pack[cno - 1].prepack;
		for (int i = 0; i < 5; i++) {
			// Page p covers display positions 5p to 5p+4. For example, page 1 with a display order
			// of 7 entries shows only positions 5 and 6, at x 170 and 340.
			picNum = mPageNumber * 5 + i;
			if (picNum + 1 <= dispOrder.size()) {
				int pno = dispOrder.get(picNum);
				// Only a prepack value of 1 loads the picture from a raw resource by name; any
				// other value loads it as a png from the course's folder path.
				if (isPrepackCourse == 1) {
					mImg = Xskj.addImageView(
							this.getActivity(),
							Xskj.getRawResourceIdByName(this.getActivity(),
									"pic_" + cno + "_down" + pno), rootView,
							(i + 1) * 170, 84, true);
				} else {
					mImg = Xskj
							.addImageView(
									this.getActivity(),
									"arc" + cno + "/pic_" + cno + "_down" + pno
											+ ".png", rootView, (i + 1) * 170,
									84, true);
				}
				// The lock is a second image stacked at the same spot with its own click listener,
				// so it is the one that receives taps. Numbers 12 to 15 use a different lock
				// picture.
				if (list.contains(pno) == false) {
					String pic_name = "pic_lock";
					if (pno >= 12 && pno <= 15) {
						pic_name = "pic_lock2";
					}
					mImg = Xskj.addImageView(
							this.getActivity(),
							Xskj.getRawResourceIdByName(this.getActivity(),
									pic_name), rootView, (i + 1) * 170, 84,
							true);
					mImg.setOnClickListener(new bandageClick(pno));
				} else {
					mImg.setOnClickListener(new pasterItemClick(pno));
					if (pno == newGainedPaster_No) {
						action2(mImg);
					}
				}
			}
		}

		return rootView;
	}

	/**
	 * Returns the page number represented by this fragment object.
	 */
	public int getPageNumber() {
		return mPageNumber;
	}

	/**
	 * Scales the view to 1.1 and back to 1.0, twice in a row. The duration set on the outer set
	 * applies to each of the four steps, about 400 ms in all.
	 */
	private void action2(final ImageView thisview) {
		ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(thisview, "scaleX",
				1.1f);
		ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(thisview, "scaleY",
				1.1f);
		ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(thisview, "scaleX",
				1.0f);
		ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(thisview, "scaleY",
				1.0f);

		AnimatorSet scaleBig = new AnimatorSet();
		AnimatorSet scaleSmall = new AnimatorSet();
		AnimatorSet scaleBig2 = new AnimatorSet();
		AnimatorSet scaleSmall2 = new AnimatorSet();

		scaleBig.playTogether(scaleUpX, scaleUpY);
		scaleSmall.playTogether(scaleDownX, scaleDownY);

		scaleBig2.playTogether(scaleUpX, scaleUpY);
		scaleSmall2.playTogether(scaleDownX, scaleDownY);

		AnimatorSet scaleUpDown = new AnimatorSet();
		scaleUpDown.playSequentially(scaleBig, scaleSmall, scaleBig2,
				scaleSmall2);
		scaleUpDown.setDuration(100);

		scaleUpDown.start();
		scaleUpDown.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			// Once the view is detached, for example after pasterItemClick removes it, the set is
			// not restarted and the pulse stops.
			@Override
			public void onAnimationEnd(Animator arg0) {
				// repeat the pulse after a short pause
				arg0.setStartDelay(1000);
				// Restarting on every end loops the pulse, with a 1 s gap, while the page is
				// shown.
				if (thisview.isAttachedToWindow())
					arg0.start();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
	}

	class pasterItemClick implements View.OnClickListener {
		int pno;

		public pasterItemClick(int pno) {
			this.pno = pno;
		}

		/**
		 * The activity receives the paster number and the tapped picture's x position before the
		 * picture is taken off the page.
		 */
		public void onClick(View v) {
			((Paster) PasterPageFragment.this.getActivity()).pagerItemClick(pno, v.getX());
			ViewGroup vg = (ViewGroup) v.getParent();
			vg.removeView(v);
		}
	}

	class bandageClick implements View.OnClickListener {
		int pno;

		public bandageClick(int pno) {
			this.pno = pno;
		}

		@Override
		public void onClick(View v) {
			Paster mActivity = ((Paster) PasterPageFragment.this.getActivity());
			// The dark view is looked up in the activity's layout by the id ID_DARK plus the
			// paster number. When no such view exists, only the sound plays.
			ImageView darkView = (ImageView) mActivity
					.getrLayout().findViewById(mActivity.ID_DARK + pno);
			if (darkView != null) {
				mActivity.action3(darkView);
			}

			ReplayMediaPlayer.playUniqueEffectFromID(
					PasterPageFragment.this.getActivity(), R.raw.reward5);
		}
	}
}
