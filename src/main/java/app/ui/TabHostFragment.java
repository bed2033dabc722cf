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

import androidx.fragment.app.a0_2;
import androidx.fragment.app.f0_2;
import androidx.fragment.app.m_2;

import com.dornefen.ptt.PTTBaseActivity;
import com.dornefen.ptt.fragments.CustomViewPager;
import com.google.android.material.tabs.TabLayout;
import com.tigoptt.ptt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.attachment.FileLogger;
import app.glyphs.Glyph;
import app.icons.IconBuilder;
import app.pager.PagerView;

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

	@Override
	public String getSubtitle() {
		// Empty string when there is no current fragment, as before the first addTab sets the
		// adapter.
		PTTFragment f = getCurrentFragment();
		return (f == null ? "" : f.getSubtitle());
	}

	@Override
	public View V(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(layoutId, container, false);

		if (view == null) {
			return null;
		}

		viewPager = (CustomViewPager) view.findViewById(R.id.viewpager);
		// On selection the tabs are recolored and the subtitle updated, the selected tab's unread
		// indicator is hidden, and then the state is refreshed.
		PagerView.PageListener pageListener = new PagerView.PageListener() {
            @Override
            public void onScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                FileLogger.debug(exLogTag, String.format("onPageSelected %s", position));
                updateTabStyles(position);
                updateTabIndicator(position, false);
                refreshState(0);
            }
        };
		// Register the listener directly on the pager's listener list
		if (viewPager.pageListeners == null) {
			viewPager.pageListeners = new ArrayList<>();
		}
		viewPager.pageListeners.add(pageListener);

		pagerAdapter = new TabPagerAdapter(
				n());

		tabLayout = (TabLayout) view.findViewById(R.id.tabs_main);

		return view;
	}

	/**
	 * Appends a tab. The name, title and icon lists must stay the same length, because
	 * updateTabStyles reads tabIcons by the adapter's index.
	 */
	public void addTab(String title, Glyph icon, Class<?> cls) {
		Context act = o();
        IconBuilder drawable = null;
        if (null != act) {
            drawable = new IconBuilder(act);
            drawable.setIcon(icon);
            drawable.setColorRes(R.color.white);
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
		final TabLayout.g_2 tab = tabLayout.g(tabIndex);
		View view = tab != null ? tab.e : null;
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
			PTTFragment f = (PTTFragment) pagerAdapter.e(current);
			act.setSubtitle(f == null ? "" : f.getSubtitle());
		}

		for (int i = 0; i < pagerAdapter.c(); i++) {
			Drawable iconL = tabIcons.get(i);
			TabLayout.g_2 tab = tabLayout.g(i);
			if (null != tab) {
                View tmpView = tab.e;
                if (null == tmpView) {
                    // A tab without a view gets main_tab. The view is read again because text1 is
                    // looked up in it below.
                    tab.a(R.layout.main_tab);
                    tmpView = tab.e;
                }
                TextView tabText = (TextView) tmpView.findViewById(android.R.id.text1);
                Resources res = C();
                if (i == current) {
                    // MULTIPLY on the white icon gives the filter colour itself: each white
                    // channel 255 times c/255 leaves c.
                    iconL.setColorFilter(res.getColor(R.color.tab_active), PorterDuff.Mode.MULTIPLY);
                    tabText.setTextColor(res.getColor(R.color.tab_active));
                } else {
                    iconL.setColorFilter(res.getColor(R.color.tab_inactive), PorterDuff.Mode.MULTIPLY);
                    tabText.setTextColor(res.getColor(R.color.tab_inactive));
                }
                tab.b(iconL);
            }
		}
	}

	@Override
	public void d0() {
		H = true;
		FileLogger.debug(exLogTag, "onPause()");
	}

	@Override
	public void f0() {
		super.f0();
		FileLogger.debug(exLogTag, "onResume()");

		PTTBaseActivity act = getPttActivity();

		// Check if the current fragment has the focus in the stack and is visible
		if (K() && act != null && act.getTopFragment() == this) {
			// Only the activity's top fragment sets the subtitle, so a hidden host does not
			// overwrite another screen's subtitle.
			act.setSubtitle(getCurrentFragment().getSubtitle());
		}
	}

	/**
	 * Null until an adapter has been set by addTab.
	 */
	public PTTFragment getCurrentFragment() {
		TabPagerAdapter vpAdapter = (TabPagerAdapter) viewPager.getAdapter();
		if (null == vpAdapter)
			return null;
		return (PTTFragment) vpAdapter.e(tabLayout.getSelectedTabPosition());
	}

	public class TabPagerAdapter extends f0_2 {
		public final Map<Integer, m_2> fragments = new HashMap<Integer, m_2>();

		public final List<String> tabNames = new ArrayList<String>();
		public final List<String> tabTitles = new ArrayList<String>();

		public TabPagerAdapter(a0_2 fm) {
			super(fm);
		}

		@Override
		public m_2 e(int position) {
			// Fragments are made on first request and cached by position. Tabs are only appended,
			// so a position keeps its fragment.
			m_2 f = fragments.get(position);

			if (f == null) {
				f = m_2.J(getAppContext(), tabNames.get(position), null);
				fragments.put(position, f);
			}

			return f;
		}

		@Override
		public int c() {
			return tabNames.size();
		}

	}
}
