/*
 * Supplies a ViewPager with fragments built by reflection from an ordered list of fragment
 * classes, one page per class, in the order they were added. Pages are created lazily through the
 * support FragmentPagerAdapter, and each fragment it hands back is tracked by position until the
 * pager destroys it.
 */
package eu.tordario.ote11888.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import eu.tordario.ote11888.net.ClassNames;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.Activity;

public class ClassPagerAdapter extends FragmentPagerAdapter {
	
	private static final String tag = ClassNames.getSimpleTag(ClassPagerAdapter.class);
	
	private final List<Class<? extends Fragment>> fragmentClasses = new ArrayList<Class<? extends Fragment>>();
	private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	public ClassPagerAdapter(Activity activity) {
		super(activity.getSupportFragmentManager());
	}
	
	/**
	 * Appends a page class at the next position and returns this adapter so calls can be chained.
	 */
	public ClassPagerAdapter addClass(Class<? extends Fragment> fragmentClass) {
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
		// Runs only when the fragment manager holds no fragment for this position. The class needs
		// an accessible no-argument constructor, or the reflection failure is rethrown unchecked.
		try {
			return fragmentClasses.get(position).newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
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
