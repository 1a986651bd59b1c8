/*
 * Supplies a ViewPager with the fragments of a list built by the caller: page n is list.get(n),
 * and the page count is read from that same list each time it is asked.
 */
package neat.smart.assistance.phone;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of three areas each (HomeViewpagetFragment2).
 */
public class HomeFragmentPagerAdapter2 extends FragmentPagerAdapter {

	ArrayList<Fragment> list;

	public HomeFragmentPagerAdapter2(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
