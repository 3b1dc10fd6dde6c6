/*
 * Serves a fixed list of pages to a ViewPager; the page at index i is fragments.get(i), and the
 * page count is the list's size.
 */
package cn.peldevia.beautifullight.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of HomeActivity, in list order.
 */
public class HomeFragmentAdapter extends FragmentPagerAdapter {

	/**
	 * Kept by reference; the pager reads it each time it asks for a page.
	 */
	private List<Fragment> fragments;

	public HomeFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
