/*
 * Hosts a three-page ViewPager whose adapter hands back fixed Fragment instances created along
 * with this fragment. The adapter uses the FragmentManager given to the constructor, not this
 * fragment's child manager. PagerChange needs onCreateView to have run first, because until then
 * main_pager is null.
 */
package com.zennozo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvidor.ManFragment;
import com.dalnobex.IndexFragment;
import com.garvolin.VideoListFragment;

/**
 * 首页: 三页的ViewPager, 0 首页, 1 视频, 2 男士
 */
public class MainFragment extends Fragment {
	private FragmentManager fragmentManager;
	private ViewPager main_pager;
	/**
	 * getItem returns these same instances on every call, and their order in the array is the page
	 * order.
	 */
	private Fragment[] pages = new Fragment[] { new IndexFragment(),
			new VideoListFragment(), new ManFragment() };

	public MainFragment(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_fragment_pager, container, false);
		main_pager = (ViewPager) view.findViewById(R.id.main_pager);
		main_pager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		return view;
	}

	/**
	 * 切换到第postion页
	 */
	public void PagerChange(int postion) {
		// The page index must lie between 0 and 2 to name one of the three pages.
		main_pager.setCurrentItem(postion);
	}
}
