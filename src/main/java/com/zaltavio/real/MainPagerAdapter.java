/*
 * Supplies the pager's pages, creating a new favorite-lines, recent-lines or route-search fragment
 * for positions 0, 1 and 2. Any other position returns null, and the page count is whatever the
 * constructor received.
 */
package com.zaltavio.real;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

	int pageCount;
	
	public MainPagerAdapter(FragmentManager fm, int pageCount) {
		super(fm);
		this.pageCount = pageCount;
	}
	
	@Override
	public int getCount() {
		return pageCount;
	}
	
    @Override
    public Fragment getItem(int position) {
       switch(position) {
           case 0: return new FavoriteLinesFragment();
           case 1: return new RecentLinesFragment();
           case 2: return new RouteSearchFragment(); 
       }
       return null;
    }
}
