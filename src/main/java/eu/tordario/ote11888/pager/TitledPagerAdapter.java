/*
 * Backs a ViewPager with titled pages, each built by reflection from a fragment class, and lets
 * callers look up a live page fragment by its type. addPage fills two parallel lists, titles and
 * classes, so index i of each describes page i. instantiateItem and destroyItem keep a
 * position-keyed map of the fragments currently attached, and getFragment scans that map. The
 * constructor attaches the adapter to the pager at once.
 */
package eu.tordario.ote11888.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import eu.tordario.ote11888.net.ClassNames;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.Activity;

public class TitledPagerAdapter extends FragmentPagerAdapter {

	private static final String tag = ClassNames.getSimpleTag(TitledPagerAdapter.class);

	private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();
	private final List<Class<? extends Fragment>> fragmentClasses = new ArrayList<Class<? extends Fragment>>();
	private final List<String> titles = new ArrayList<String>();

	private final ViewPager viewPager;

	public TitledPagerAdapter(Activity activity, ViewPager viewPager) {
		super(activity.getSupportFragmentManager());
		this.viewPager = viewPager;
		this.viewPager.setAdapter(this);
	}

	@SuppressWarnings("unchecked")
	public <T extends Fragment> T getFragment(Class<T> fragmentClass) {
		Fragment fragment;
		for (int i = 0; i < fragments.size(); i++) {
			fragment = fragments.valueAt(i);
			if (fragmentClass.isInstance(fragment)) {
				return (T) fragment;
			}
		}
		return null;
	}

	/**
	 * Adds the title and the class at the same index, so both lists keep the same length. For
	 * example, two calls give positions 0 and 1, and getPageTitle(1) returns the second title.
	 */
	public TitledPagerAdapter addPage(String title, Class<? extends Fragment> fragmentClass) {
		titles.add(title);
		fragmentClasses.add(fragmentClass);
		return this;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		fragments.remove(position);
	}

	@Override
	public int getCount() {
		return fragmentClasses.size();
	}

	@Override
	public Fragment getItem(int position) {
		try {
			return fragmentClasses.get(position).newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object object = super.instantiateItem(container, position);
		if (object instanceof Fragment) {
			fragments.put(position, (Fragment) object);
		} else {
			fragments.remove(position);
		}
		return object;
	}
}
