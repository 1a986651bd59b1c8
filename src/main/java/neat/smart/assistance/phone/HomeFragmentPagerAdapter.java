/*
 * Pager adapter that serves fragments straight from a caller-supplied list by position and, on a
 * data change, also asks each fragment to refresh itself.
 */
package neat.smart.assistance.phone;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class HomeFragmentPagerAdapter extends FragmentPagerAdapter{

	ArrayList<Fragment> list;
	public HomeFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public HomeFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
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

    @Override
    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();
        // Every entry is cast to HomeViewpagetFragment, so the list must hold only that type or
        // this throws ClassCastException.
        for(int i=0;i<list.size();i++){
            final HomeViewpagetFragment f = (HomeViewpagetFragment)list.get(i);
            
            if(null != f){
                f.update();
            }
        }
    }
}
