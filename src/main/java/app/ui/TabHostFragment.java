package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTBaseActivity;
import com.dornefen.ptt.fragments.CustomViewPager;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.tigoptt.ptt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.attachment.FileLogger;

/**
 * Hosts a set of tabs backed by a view pager. Inside each tab a fragment is inflated.
 */
public class TabHostFragment extends PTTFragment {
	/**
	 * One icon per tab, in the same order as pagerAdapter.tabNames and tabTitles. updateTabStyles
	 * indexes tabIcons up to the adapter count, so all three lists must grow together.
	 */
	private static final String exLogTag = "TabHostFragment";

	public TabPagerAdapter pagerAdapter = null;
	public CustomViewPager viewPager = null;
	public TabLayout tabLayout = null;
	public ArrayList<Drawable> tabIcons = new ArrayList<>();

	public boolean tabsInitialized = true;
	public boolean wideLayout;

	@Override
	public String getSubtitle() {
		// Empty string when there is no current fragment, as before the first addTab sets the
		// adapter.
		PTTFragment f = getCurrentFragment();
		return (f == null ? "" : f.getSubtitle());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(layoutId, container, false);

		if (view == null) {
			return null;
		}

		viewPager = (CustomViewPager) view.findViewById(R.id.viewpager);
		// On selection the tabs are recolored and the subtitle updated, the selected tab's unread
		// indicator is hidden, and then the state is refreshed.
		ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                FileLogger.debug(exLogTag, String.format("onPageSelected %s", position));
                updateTabStyles(position);
                updateTabIndicator(position, false);
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }
        };
		viewPager.addOnPageChangeListener(pageListener);

		pagerAdapter = new TabPagerAdapter(
				getChildFragmentManager());

		tabLayout = (TabLayout) view.findViewById(R.id.tabs_main);

		return view;
	}

	/**
	 * Appends a tab. The name, title and icon lists must stay the same length, because
	 * updateTabStyles reads tabIcons by the adapter's index.
	 */
	public void addTab(String title, IIcon icon, Class<?> cls) {
		Context act = getContext();
        IconicsDrawable drawable = null;
        if (null != act) {
            drawable = new IconicsDrawable(act);
            drawable.icon(icon);
            drawable.colorRes(R.color.white);
        }

		pagerAdapter.tabNames.add(cls.getName());
		pagerAdapter.tabTitles.add(title);
		tabIcons.add(drawable);
		// Setting the adapter and linking the tab layout again rebuilds the tabs from the adapter,
		// so the new entry appears. Styles are then reapplied to every tab.
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		updateTabStyles(tabLayout.getSelectedTabPosition());
	}

	/**
	 * Controls repaint of the tab indicator (notification of unread messages)
	 */
	public void updateTabIndicator(final int tabIndex, final boolean showIndicator) {
		// A missing tab, tab view or indicator is only logged, and the call changes nothing.
		final TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
		View view = tab != null ? tab.getCustomView() : null;
		if (view == null) {
			FileLogger.warn(exLogTag, String.format("CustomView for tab nr %d is null", tabIndex));
		} else {
			View indicator = view.findViewById(R.id.unread_indicator);
			if (indicator == null) {
				FileLogger.warn(exLogTag, String.format("CustomView for tab nr %d is not null, but indicator is", tabIndex));
			} else {
				indicator.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * The activity subtitle follows the tab at current. Every tab is recolored, and only that tab
	 * gets tab_active.
	 */
	public final void updateTabStyles(int current) {
		PTTBaseActivity act = getPttActivity();
		if (act != null) {
			PTTFragment f = (PTTFragment) pagerAdapter.getItem(current);
			act.setActionBarTitle(f == null ? "" : f.getSubtitle());
		}

		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			Drawable iconL = tabIcons.get(i);
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			if (null != tab) {
                View tmpView = tab.getCustomView();
                if (null == tmpView) {
                    // A tab without a view gets main_tab. The view is read again because text1 is
                    // looked up in it below.
                    tab.setCustomView(R.layout.main_tab);
                    tmpView = tab.getCustomView();
                }
                TextView tabText = (TextView) tmpView.findViewById(android.R.id.text1);
                Resources res = getResources();
                if (i == current) {
                    // MULTIPLY on the white icon gives the filter colour itself: each white
                    // channel 255 times c/255 leaves c.
                    iconL.setColorFilter(res.getColor(R.color.tab_active), PorterDuff.Mode.MULTIPLY);
                    tabText.setTextColor(res.getColor(R.color.tab_active));
                } else {
                    iconL.setColorFilter(res.getColor(R.color.tab_inactive), PorterDuff.Mode.MULTIPLY);
                    tabText.setTextColor(res.getColor(R.color.tab_inactive));
                }
                tab.setIcon(iconL);
            }
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		FileLogger.debug(exLogTag, "onPause()");
	}

	@Override
	public void onResume() {
		super.onResume();
		FileLogger.debug(exLogTag, "onResume()");

		PTTActivity act = getPttActivity();

		// Check if the current fragment has the focus in the stack and is visible
		if (isAdded() && act != null && act.mCurrentFragment == this) {
			// Only the activity's top fragment sets the subtitle, so a hidden host does not
			// overwrite another screen's subtitle.
			act.setActionBarTitle(getCurrentFragment().getSubtitle());
		}
	}

	/**
	 * Null until an adapter has been set by addTab.
	 */
	public PTTFragment getCurrentFragment() {
		TabPagerAdapter vpAdapter = (TabPagerAdapter) viewPager.getAdapter();
		if (null == vpAdapter)
			return null;
		return (PTTFragment) vpAdapter.getItem(tabLayout.getSelectedTabPosition());
	}

	public class TabPagerAdapter extends FragmentPagerAdapter {
		public final Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

		public final List<String> tabNames = new ArrayList<String>();
		public final List<String> tabTitles = new ArrayList<String>();

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Fragments are made on first request and cached by position. Tabs are only appended,
			// so a position keeps its fragment.
			Fragment f = fragments.get(position);

			if (f == null) {
				f = Fragment.instantiate(getAppContext(), tabNames.get(position), null);
				fragments.put(position, f);
			}

			return f;
		}

		@Override
		public int getCount() {
			return tabNames.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles.get(position);
		}

	}
}
