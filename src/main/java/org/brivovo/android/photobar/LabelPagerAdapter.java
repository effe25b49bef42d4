package org.brivovo.android.photobar;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One page per element fragment of a label, titled with the element's name and as wide as the
 * fragment asks.
 */
public class LabelPagerAdapter extends FragmentStatePagerAdapter {
	private List<Label_XML.ElementFragment> mFragments;

	public LabelPagerAdapter(FragmentManager fm, Label label) {
		super(fm);
		mFragments = label.getFragments();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mFragments.get(position).getName();
	}

	/**
	 * Pages are made from the label given here, so pages saved from an earlier label are not taken
	 * back.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public float getPageWidth(int position) {
		return mFragments.get(position).getPageWidth();
	}
}
