/*
 * Stand-in for the support library's v13 FragmentStatePagerAdapter, which no package registry
 * serves. A small working replacement written for this app: each ViewPager page is a platform
 * fragment from getItem, added to and removed from the pager with android.app.FragmentManager
 * transactions. The saved state of removed pages is not kept.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {

	private final FragmentManager mFragmentManager;
	/** Collects the adds and removes of one pager update, committed in finishUpdate. */
	private FragmentTransaction mCurTransaction;

	public FragmentStatePagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	/** Returns the fragment shown at the given position. */
	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = getItem(position);
		transaction().add(container.getId(), fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only removes the fragment; the support library's adapter first saves the fragment's
		// instance state and restores it when the page is created again, so a revisited page here
		// starts fresh.
		transaction().remove((Fragment) object);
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

	private FragmentTransaction transaction() {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		return mCurTransaction;
	}
}
