/*
 * Replacement for android.support.v13.app.FragmentStatePagerAdapter, which no registry serves
 * here: a PagerAdapter whose pages are android.app.Fragment objects. Each page is added to the
 * pager when the ViewPager asks for it and removed when it leaves, in one transaction per update.
 * Written from its callers (Paster, PasterMgr, PareStatistic).
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
	private final FragmentManager mFragmentManager;
	private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private FragmentTransaction mCurTransaction;

	public FragmentStatePagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		while (mFragments.size() <= position)
			mFragments.add(null);
		Fragment fragment = mFragments.get(position);
		if (fragment != null)
			return fragment;
		if (mCurTransaction == null)
			mCurTransaction = mFragmentManager.beginTransaction();
		fragment = getItem(position);
		mFragments.set(position, fragment);
		mCurTransaction.add(container.getId(), fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mCurTransaction == null)
			mCurTransaction = mFragmentManager.beginTransaction();
		if (position < mFragments.size())
			mFragments.set(position, null);
		// Removes the fragment without saving its state, unlike the support library's adapter,
		// which saves it here and restores it when the page is made again.
		mCurTransaction.remove((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
