package com.dornefen.ptt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.google.android.gms.common.api.Status;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.materialize.view.ScrimInsetsRelativeLayout;
import com.tigoptt.ptt.R;

import app.support.l_2;

import i0.b0_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import core.BackStackListener;
import core.DrawerItemClickCallback;
import core.LogoutCallback;
import app.click.MultiCallback;
import core.NegativeCallback;
import core.PositiveCallback;
import app.click.PttBaseActivityWrapper;
import app.click.PttLicense;

import app.bluetooth.ConnectionState;
import app.bluetooth.ScoAudioReceiver;

import app.ui.DialogButtonCallback;
import app.ui.LoginFragment;
import app.ui.MainTabsFragment;
import app.ui.MessagesFragment;
import app.ui.MessagesViewerFragment;
import app.ui.PTTFragment;
import app.ui.TabHostFragment;

import app.callbacks.DispatchCallback;
import callbacks.DrawerNavigationCallback;

import app.attachment.BroadcastReceiverHelper;
import app.attachment.DialogWidthFixer;
import app.attachment.FileLogger;
import app.attachment.FirebaseLogger;
import app.attachment.IconFactory;
import app.attachment.PermissionCheckTask;
import app.attachment.PermissionsManager;

import modes.DrawerStates;
import enums.EnumOrdinals;
import status.AppStatus;

import org.greenrobot.eventbus.ThreadMode;

import s8.f_2;
import s8.g_2;
import s8.i_2;

import wb.j_2;

public class PTTActivity extends PttBaseActivityWrapper
{
	public boolean mReady;

	public DrawerHeaderUpdater mDrawerController;
	// Contain last checked MODE (2 = login, 3 = main, 4 = messages)
	public int mMode = 1;

	public boolean mShowMessagesPending = false;
	public Bundle mPendingExtras = null;
	public boolean mCanResolveLocation = true;
	public boolean mCanShowLocationDialog = true;
	public MainTabsFragment mMainFragment = null;
	public Fragment mCurrentFragment = null;

	public static final String DATE_TIME_FORMAT = DornefenPushToTalk.getStringById(R.string.fmt_month_day_year) + " " + DornefenPushToTalk.getStringById(R.string.fmt_hour_24_minute_second);

	public boolean mPermissionsGranted = false;

	/**
	 * Runs when the service is ready, again from onResume while pttService is set, and from the
	 * permissions callback. It does nothing while a conversation is open. That early return also
	 * leaves mShowMessagesPending as it was.
	 */
	@Override
	public void onReady2()
	{
		FileLogger.debug("PttActivity", this + "onReady()");

		FileLogger.debug("PTTBaseActivity", "Service ready");

		PttpLib ptt = PttpLib.companion.getInstance(getApplicationContext());
		FileLogger.debug("PttActivity", "PTTActivity onReady(): ptt is: " + ptt);

		if (mCurrentFragment instanceof MessagesViewerFragment)
		{
			return;
		}

		if (ptt.isSipConnected())
		{
			PttpXdmService xdm = ptt.getXdmService();
			// A missing XDM service is treated as state 0 and passed to the same success test.
			if (PttpModuleJNI.PttpXdmState_isSuccess(xdm == null ? 0 : PttpModuleJNI.PttpXdmService_getState(xdm.cPtr, xdm)))
			{
				setMode(3);

				// The conversation from a MESSAGES intent is pushed over the main screen. Extras
				// are cleared only once used. If the extras are null, nothing opens and the flag
				// is still cleared below.
				if (mShowMessagesPending && mPendingExtras != null)
				{
					String sender = mPendingExtras.getString("EXTRA_SENDER_NAME");
					String groupURI = mPendingExtras.getString("EXTRA_GROUP_URI");
					String remoteUri = mPendingExtras.getString("EXTRA_REMOTE_URI");

					getSupportFragmentManager().Z();

					MessagesViewerFragment messagesFragment = new MessagesViewerFragment();
					messagesFragment.remoteUri = remoteUri;
					messagesFragment.sender = sender;
					messagesFragment.groupUri = groupURI;
					// A null or empty group URI selects a contact conversation.
					if (groupURI != null && !groupURI.isEmpty())
					{
						messagesFragment.peerType = MessagesViewerFragment.PeerType.GROUP;
					}
					else
					{
						messagesFragment.peerType = MessagesViewerFragment.PeerType.CONTACT;
					}
					addFragment(messagesFragment);

					mPendingExtras = null;
				}
				mShowMessagesPending = false;
				return;
			}
		}

		// Reached when SIP is not connected or XDM has not succeeded. A pending message request
		// then opens the messages list instead of a conversation.
		if (mShowMessagesPending)
		{
			setMode(4);
		}
		else
		{
			// For any other license status the mode is left unchanged.
			if (PttLicense.status == 1)
			{
				setMode(2);
			}
		}

		mShowMessagesPending = false;
	}

	/**
	 * Does nothing until the drawer exists or while it is disabled on the login screen.
	 * drawerState becomes 2 here and 3 in unlockDrawer.
	 */
	public final void lockDrawer()
	{
		DrawerHeaderUpdater controller = mDrawerController;
		if (controller.drawer != null && !controller.drawerDisabled)
		{
			d.a_2 actionBar = controller.activity.getSupportActionBar();
			controller.drawer.a.o.f(false);
			if (actionBar != null)
			{
				actionBar.n(true);
			}
			controller.drawer.a.g.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			controller.drawerState = 2;
		}
	}

	public final void unlockDrawer()
	{
		DrawerHeaderUpdater controller = mDrawerController;
		if (controller.drawer != null && !controller.drawerDisabled)
		{
			d.a_2 actionBar = controller.activity.getSupportActionBar();
			d.c_2 toggle = controller.drawer.a.o;
			if (actionBar != null)
			{
				actionBar.n(false);
			}
			toggle.f(true);
			controller.drawer.a.g.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			controller.drawerState = 3;
		}
	}

	/**
	 * Append a new fragment ot the activity stack
	 * 
	 * @param newFragment
	 *            Fragment to be added
	 * @return True if added
	 */
	public boolean addFragment(Fragment newFragment)
	{
		// Only fragments still in the INITIALIZED state are committed. Anything else returns false
		// without touching the fragment manager.
		try
		{
			// Before attempting to something on fragment manager, we have to
			// ensure activity hasn't yet destroyed
			if (newFragment.R.b == Lifecycle.State.INITIALIZED)
			{
				// Now you can do whatever transaction you want to do
				FragmentManager fragmentManager = getSupportFragmentManager();
				BackStackRecord ft = new BackStackRecord(fragmentManager);
				ft.b = R.anim.enter;
				ft.c = R.anim.exit;
				ft.d = R.anim.pop_enter;
				ft.e = R.anim.pop_exit;

				ft.d(R.id.fragment_container, newFragment, null, 1);
				// Add the transaction to the back stack
				if (!ft.h)
				{
					// This is caught below, so the method returns false and mCurrentFragment keeps
					// its previous value.
					throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
				}
				ft.g = true;
				ft.i = null;
				ft.g();

				// Make sure new options menu items are displayed
				invalidateOptionsMenu();
				// mCurrentFragment changes only after the commit call returned without throwing.
				mCurrentFragment = newFragment;
				return true;
			}
		}
		catch (Exception e)
		{
			FileLogger.log(Log.ERROR, "PttActivity", "addFragment:e:", e);
		}
		return false;
	}

	/**
	 * RemoveFragment fragment from the fragmnet stack
	 * 
	 * @param curFragment
	 *            Fragment to be removed and finished
	 * @param stopPttService
	 *            When true, the removal is animated
	 */
	public void finishFragment(PTTFragment curFragment, boolean stopPttService)
	{
		FileLogger.debug("PttActivity", "Finishing: " + curFragment);

		try
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			BackStackRecord ft = new BackStackRecord(fragmentManager);
			if (stopPttService)
			{
				ft.b = R.anim.enter;
				ft.c = R.anim.pop_exit;
				ft.d = 0;
				ft.e = 0;
			}

			ft.o(curFragment);
			ft.g();
		}
		catch (IllegalStateException ise)
		{
			FileLogger.error("PttActivity", "PTTActivity.finish() remove fragment error");
		}

		// This is read back from the fragment manager whether or not the removal threw, so it
		// reflects what actually remains.
		mCurrentFragment = getSupportFragmentManager().u;
		FileLogger.debug("PttActivity", "PTTActivity.finish() end");
	}

	/**
	 * Returns "" rather than null when settings or value 5 are missing.
	 */
	public String getStringSetting()
	{
		PttpLib ptt = PttpLib.companion.getInstance(getApplicationContext());

		PttpSettings settings = ptt.getSettings();
		if (settings != null)
		{
			String named = settings.getString(5);
			if (named != null)
			{
				return named;
			}
		}
		return "";
	}

	/**
	 * The drawer is built once per controller. Later calls return at once while controller.drawer
	 * is set, so setting changes are not picked up afterwards.
	 */
	public void setupDrawer()
	{
		PttpLib ptt = PttpLib.companion.getInstance(getApplicationContext());

		PttpSettings settings = ptt.getSettings();
		// A missing settings object enables presence but leaves settings 73 and 100 off.
		boolean enabledPresence = settings == null ? true : settings.getBool(72);
		boolean enablePresence = enabledPresence && ptt.isPresenceSupported();
		PttpSettings settings1 = ptt.getSettings();
		boolean setting73Enabled = settings1 == null ? false : settings1.getBool(73);
		boolean setting82Enabled = ptt.isSetting82Enabled();
		PttpSettings settings2 = ptt.getSettings();
		boolean setting100Enabled = settings2 == null ? false : settings2.getBool(100);
		DrawerHeaderUpdater controller = mDrawerController;
		Toolbar toolbar = mToolbar;
		if (controller.drawer == null)
		{
			s8.h_2 settingsItem = new s8.h_2();
			// Item identifiers 0 to 10 are spread over the items below and each is distinct. A new
			// item needs an unused value.
			settingsItem.a = 2L;
			settingsItem.y(R.string.Menu_Settings);
			settingsItem.x(IconFactory.getIconDrawable(CommunityMaterial.a_2.I));
			s8.h_2 aboutItem = new s8.h_2();
			aboutItem.a = 3L;
			aboutItem.y(R.string.Menu_About);
			aboutItem.x(IconFactory.getIconDrawable(CommunityMaterial.a_2.i));
			s8.h_2 reportItem = new s8.h_2();
			reportItem.a = 4L;
			reportItem.y(R.string.Menu_ReportIssue);
			reportItem.x(IconFactory.getIconDrawable(CommunityMaterial.a_2.s));
			s8.h_2 logoutItem = new s8.h_2();
			logoutItem.a = 5L;
			logoutItem.y(R.string.Menu_Logout);
			logoutItem.x(IconFactory.getIconDrawable(CommunityMaterial.a_2.u));
			s8.h_2 exitItem = new s8.h_2();
			exitItem.a = 6L;
			exitItem.y(R.string.Menu_Exit);
			exitItem.x(IconFactory.getIconDrawable(CommunityMaterial.a_2.q));
			p8.h_2 builder = new p8.h_2();
			l_2 activity = controller.activity;
			builder.d = (ViewGroup) activity.findViewById(android.R.id.content);
			builder.b = activity;
			builder.c = new LinearLayoutManager(1, false);
			builder.f = toolbar;
			Activity builderActivity = builder.b;
			if (builderActivity == null)
			{
				throw new RuntimeException("please pass an activity first to use this call");
			}
			builder.p = builderActivity.getLayoutInflater().inflate(R.layout.drawer_header, null, false);
			builder.n = true;
			builder.m = true;
			builder.K = new DrawerNavigationCallback(controller);
			builder.G = true;
			builder.x = -1L;
			// Setting 82 adds both the exit item to the sticky footer and the logout item to the
			// main list.
			if (setting82Enabled)
			{
				t8.a_2[] exitItems = {exitItem};
				if (builder.F == null)
				{
					builder.F = new ArrayList<>();
				}
				Collections.addAll(builder.F, exitItems);
			}
			s8.h_2 logItem = new s8.h_2();
			logItem.a = 0L;
			logItem.y(R.string.Menu_Log);
			logItem.x(IconFactory.getIconDrawable(CommunityMaterial.a_2.H));
			if (enablePresence)
			{
				// Order within the status group is emergency (setting 100), online,
				// do-not-disturb, then invisible (setting 73) appended last.
				ArrayList<t8.a_2> presenceItems = new ArrayList<>();
				if (setting100Enabled)
				{
					i_2 emergencyItem = new i_2();
					emergencyItem.y(R.string.Presence_Emergency);
					emergencyItem.a = 10L;
					emergencyItem.w(R.drawable.notification_status_emergency_red);
					presenceItems.add(emergencyItem);
				}
				i_2 onlineItem = new i_2();
				onlineItem.y(R.string.Presence_Online);
				onlineItem.a = 7L;
				onlineItem.w(R.drawable.drawer_status_online);
				presenceItems.add(onlineItem);
				i_2 dndItem = new i_2();
				dndItem.y(R.string.Presence_DnD);
				dndItem.a = 8L;
				dndItem.w(R.drawable.drawer_status_do_not_disturb);
				presenceItems.add(dndItem);
				g_2 statusItem = new g_2();
				statusItem.a = 1L;
				statusItem.y(R.string.Menu_Status);
				statusItem.x(IconFactory.getIconDrawable(CommunityMaterial.a_2.f));
				statusItem.c = presenceItems;
				if (setting73Enabled)
				{
					t8.a_2[] invisibleItems = new t8.a_2[1];
					i_2 invisibleItem = new i_2();
					invisibleItem.y(R.string.Presence_Invisible);
					invisibleItem.a = 9L;
					invisibleItem.w(R.drawable.drawer_status_invisible);
					invisibleItems[0] = invisibleItem;
					if (statusItem.c == null)
					{
						statusItem.c = new ArrayList<>();
					}
					Collections.addAll(statusItem.c, invisibleItems);
				}
				// The status group is added before the fixed items, so it appears above Log.
				t8.a_2[] statusItems = {statusItem};
				builder.B.h(statusItems);
			}
			t8.a_2[] menuItems = {logItem, settingsItem, aboutItem, reportItem};
			builder.B.h(menuItems);
			if (setting82Enabled)
			{
				t8.a_2[] logoutItems = {logoutItem};
				builder.B.h(logoutItems);
			}
			// The builder is marked used before any layout work, so a second build attempt fails.
			if (builder.a)
			{
				throw new RuntimeException("you must not reuse a DrawerBuilder builder");
			}
			Activity buildActivity = builder.b;
			if (buildActivity == null)
			{
				throw new RuntimeException("please pass an activity");
			}
			builder.a = true;
			if (builder.g == null)
			{
				if (Build.VERSION.SDK_INT < 21)
				{
					builder.g = (DrawerLayout) buildActivity.getLayoutInflater().inflate(R.layout.material_drawer_fits_not, builder.d, false);
				}
				else
				{
					builder.g = (DrawerLayout) buildActivity.getLayoutInflater().inflate(R.layout.material_drawer, builder.d, false);
				}
			}
			Activity rootActivity = builder.b;
			ViewGroup contentView = (ViewGroup) rootActivity.findViewById(android.R.id.content);
			ViewGroup rootView = builder.d;
			boolean translucentStatusBar = builder.e;
			ViewGroup drawerLayout = builder.g;
			if (drawerLayout == null)
			{
				throw new RuntimeException("please pass a container");
			}
			// Move the current content into the drawer layout
			View childAt = rootView.getChildAt(0);
			rootView.removeView(childAt);
			int selectedPosition = -1;
			drawerLayout.addView(childAt, new FrameLayout.LayoutParams(-1, -1));
			rootView.addView(drawerLayout, new ViewGroup.LayoutParams(-1, -1));
			if (translucentStatusBar && Build.VERSION.SDK_INT >= 21)
			{
				rootActivity.getWindow().addFlags(Integer.MIN_VALUE);
			}
			if (translucentStatusBar)
			{
				int sdk = Build.VERSION.SDK_INT;
				if (sdk >= 21)
				{
					if (sdk >= 19)
					{
						x8.a_2.d(rootActivity, 67108864, false);
					}
					rootActivity.getWindow().setStatusBarColor(0);
				}
			}
			Activity toggleActivity = builder.b;
			p8.b_2 navigationListener = new p8.b_2(builder);
			if (builder.n && builder.o == null)
			{
				Toolbar builderToolbar = builder.f;
				if (builderToolbar != null)
				{
					d.c_2 toggle = new p8.c_2(builder, toggleActivity, builder.g, builderToolbar, R.string.material_drawer_open,
							R.string.material_drawer_close);
					builder.o = toggle;
					if (toggle.b.o(8388611))
					{
						toggle.g(1.0F);
					}
					else
					{
						toggle.g(0.0F);
					}
					if (toggle.f)
					{
						toggle.e(toggle.c, toggle.b.o(8388611) ? toggle.h : toggle.g);
					}
				}
			}
			Toolbar builderToolbar = builder.f;
			if (builderToolbar != null)
			{
				builderToolbar.setNavigationOnClickListener(navigationListener);
			}
			d.c_2 drawerToggle = builder.o;
			if (drawerToggle != null)
			{
				drawerToggle.i = navigationListener;
				builder.g.a(drawerToggle);
			}
			else
			{
				builder.g.a(new p8.d_2(builder));
			}
			(builder.h = (ScrimInsetsRelativeLayout) builder.b.getLayoutInflater()
					.inflate(R.layout.material_drawer_slider, builder.g, false))
					.setBackgroundColor(x8.a_2.c(builder.b, R.attr.material_drawer_background,
					R.color.material_drawer_background));
			DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) builder.h.getLayoutParams();
			if (layoutParams != null)
			{
				layoutParams.gravity = builder.l;
				Integer gravity = builder.l;
				// 5 and 8388613 are Gravity.RIGHT and Gravity.END. For a drawer on that side the
				// right margin is cleared and the drawer margin is applied on the left.
				if (gravity != null && (gravity.intValue() == 5 || builder.l.intValue() == 8388613))
				{
					layoutParams.rightMargin = 0;
					int sdk = Build.VERSION.SDK_INT;
					if (sdk >= 17)
					{
						layoutParams.setMarginEnd(0);
					}
					layoutParams.leftMargin = builder.b.getResources().getDimensionPixelSize(R.dimen.material_drawer_margin);
					if (sdk >= 17)
					{
						layoutParams.setMarginEnd(builder.b.getResources().getDimensionPixelSize(R.dimen.material_drawer_margin));
					}
				}
				// An explicit width wins. Otherwise the width is min(screen width - action bar
				// height, drawer width dimen). Example: 1080 px screen, 168 px action bar and a
				// 960 px dimen give min(912, 960) = 912. An action bar size of 0 falls back to the
				// default height dimen.
				int width = builder.k;
				if (width > -1)
				{
					layoutParams.width = width;
				}
				else
				{
					Context widthContext = builder.b;
					int widthPixels = widthContext.getResources().getDisplayMetrics().widthPixels;
					TypedArray array = null;
					int actionBarSize;
					try
					{
						array = widthContext.getTheme().obtainStyledAttributes(new int[] { R.attr.actionBarSize });
						actionBarSize = array.getDimensionPixelSize(0, 0);
					}
					finally
					{
						// The styled attributes are recycled even if reading the size throws.
						if (array != null)
						{
							array.recycle();
						}
					}
					layoutParams.width = Math.min(widthPixels - (actionBarSize == 0
							? widthContext.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material)
							: actionBarSize),
							widthContext.getResources().getDimensionPixelSize(R.dimen.material_drawer_width));
				}
				builder.h.setLayoutParams(layoutParams);
			}
			if (Build.VERSION.SDK_INT < 21 && builder.g != null)
			{
				int layoutDirection = b0_2.q(builder.d);
				int shadowLeft = R.drawable.material_drawer_shadow_left;
				if (layoutDirection == 0)
				{
					builder.g.y(builder.l.intValue() == 8388611 ? R.drawable.material_drawer_shadow_right : shadowLeft, builder.l);
				}
				else
				{
					builder.g.y(builder.l.intValue() != 8388611 ? R.drawable.material_drawer_shadow_right : shadowLeft, builder.l);
				}
			}
			View recyclerContainer = builder.y;
			if (recyclerContainer == null)
			{
				recyclerContainer = LayoutInflater.from(builder.b).inflate(R.layout.material_drawer_recycler_view, builder.h, false);
				(builder.y = (RecyclerView) recyclerContainer.findViewById(R.id.material_drawer_recycler_view)).setItemAnimator(builder.E);
				builder.y.setFadingEdgeLength(0);
				builder.y.setClipToPadding(false);
				builder.y.setLayoutManager(builder.c);
				int topPadding = x8.a_2.b(builder.b);
				int orientation = builder.b.getResources().getConfiguration().orientation;
				builder.y.setPadding(0, topPadding, 0, 0);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
			params.weight = 1.0F;
			builder.h.addView(recyclerContainer, params);
			int sliderColorRes = builder.i;
			if (sliderColorRes != -1)
			{
				builder.h.setBackgroundColor(z.a_2.b(builder.b, sliderColorRes));
			}
			else
			{
				int sliderBackgroundRes = builder.j;
				if (sliderBackgroundRes != -1)
				{
					View slider = builder.h;
					b0_2.R(slider, z.a_2.c(slider.getContext(), sliderBackgroundRes));
				}
			}
			View header = builder.p;
			if (header != null)
			{
				if (builder.y == null)
				{
					throw new RuntimeException("can't use a headerView without a recyclerView");
				}
				if (builder.r)
				{
					h8.c_2<t8.a_2, t8.a_2> headerAdapter = builder.A;
					t8.a_2[] headerItems = new t8.a_2[1];
					f_2 headerItem = new f_2();
					headerItem.f = header;
					headerItem.e = null;
					headerItem.h = builder.q;
					headerItem.g = 1;
					headerItems[0] = headerItem;
					headerAdapter.h(headerItems);
				}
				else
				{
					h8.c_2<t8.a_2, t8.a_2> headerAdapter = builder.A;
					t8.a_2[] headerItems = new t8.a_2[1];
					f_2 headerItem = new f_2();
					headerItem.f = header;
					headerItem.e = null;
					headerItem.h = builder.q;
					headerItem.g = 3;
					headerItems[0] = headerItem;
					headerAdapter.h(headerItems);
				}
				ViewGroup recycler = builder.y;
				recycler.setPadding(recycler.getPaddingLeft(), 0, builder.y.getPaddingRight(), builder.y.getPaddingBottom());
			}
			p8.e_2 stickyClickListener = new p8.e_2(builder);
			Context context = builder.h.getContext();
			List<t8.a_2> stickyItems = builder.F;
			// The sticky footer is built only when there are sticky items, which here means the
			// exit item when setting 82 is on. Each view is tagged with its item, and only enabled
			// items get the click listener.
			if (stickyItems != null && stickyItems.size() > 0)
			{
				LinearLayout layout = new LinearLayout(context);
				layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				layout.setOrientation(1);
				layout.setBackgroundColor(x8.a_2.c(context, R.attr.material_drawer_background,
						R.color.material_drawer_background));
				for (t8.a_2 stickyItem : builder.F)
				{
					View view = stickyItem.n(layout.getContext(), layout);
					view.setTag(stickyItem);
					if (stickyItem.isEnabled())
					{
						view.setOnClickListener(stickyClickListener);
					}
					layout.addView(view);
					int padding = view.getContext().getResources().getDimensionPixelSize(R.dimen.material_drawer_vertical_padding);
					view.setPadding(padding, 0, padding, 0);
				}
				layout.setPadding(0, 0, 0, 0);
				builder.t = layout;
			}
			if (builder.t != null)
			{
				// Rules 12 and 2 are RelativeLayout.ALIGN_PARENT_BOTTOM and ABOVE. The footer is
				// pinned to the bottom, and the list and its shadow stay above it.
				RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(-1, -2);
				footerParams.addRule(12, 1);
				builder.t.setId(R.id.material_drawer_sticky_footer);
				builder.h.addView(builder.t, footerParams);
				RelativeLayout.LayoutParams recyclerParams = (RelativeLayout.LayoutParams) builder.y.getLayoutParams();
				recyclerParams.addRule(2, R.id.material_drawer_sticky_footer);
				builder.y.setLayoutParams(recyclerParams);
				if (builder.v)
				{
					(builder.u = new View(context)).setBackgroundResource(R.drawable.material_drawer_shadow_top);
					builder.h.addView(builder.u, -1,
							context.getResources().getDimensionPixelSize(R.dimen.material_drawer_sticky_footer_elevation));
					RelativeLayout.LayoutParams shadowParams = (RelativeLayout.LayoutParams) builder.u.getLayoutParams();
					shadowParams.addRule(2, R.id.material_drawer_sticky_footer);
					builder.u.setLayoutParams(shadowParams);
				}
				ViewGroup recycler = builder.y;
				recycler.setPadding(recycler.getPaddingLeft(), builder.y.getPaddingTop(), builder.y.getPaddingRight(),
						context.getResources().getDimensionPixelSize(R.dimen.material_drawer_padding));
			}
			g8.b_2 adapter = builder.z;
			adapter.i.b = false;
			builder.y.setAdapter(adapter);
			// Resolve the initially selected position from the selected identifier
			if (builder.w == 0)
			{
				long selectedIdentifier = builder.x;
				if (selectedIdentifier != 0L)
				{
					if (selectedIdentifier != -1L)
					{
						for (int position = 0; position < builder.b().f; position++)
						{
							if (((t8.a_2) builder.b().v(position)).g() == selectedIdentifier)
							{
								selectedPosition = position;
								break;
							}
						}
					}
					builder.w = selectedPosition;
				}
			}
			if (builder.p != null && builder.w == 0)
			{
				builder.w = 1;
			}
			builder.z.r();
			g8.b_2 selectionAdapter = builder.z;
			int selection = builder.w;
			selectionAdapter.i.m(selection, false, false);
			g8.b_2 listenerAdapter = builder.z;
			listenerAdapter.k = new p8.f_2(builder);
			listenerAdapter.l = new p8.g_2(builder);
			RecyclerView recyclerView = builder.y;
			if (recyclerView != null)
			{
				recyclerView.e0(0);
			}
			p8.a_2 drawer = new p8.a_2(builder);
			Activity prefsActivity = builder.b;
			if (prefsActivity != null && builder.g != null)
			{
				PreferenceManager.getDefaultSharedPreferences(prefsActivity);
			}
			// The builder drops its activity reference here. From this point the method reads the
			// activity through controller.activity.
			builder.b = null;
			builder.h.setId(R.id.material_drawer_slider_layout);
			// The slider goes in at index 1, after the moved content at index 0, because
			// DrawerLayout expects the content view first and drawers after it.
			builder.g.addView(builder.h, 1);
			controller.drawer = drawer;
			builder.y.setVerticalScrollBarEnabled(true);
			controller.drawer.a.y.setScrollbarFadingEnabled(true);
			// 33554432 is View.SCROLLBARS_OUTSIDE_OVERLAY. The scrollbar fades after 10000 ms, on
			// API 16 and later only.
			controller.drawer.a.y.setScrollBarStyle(33554432);
			if (Build.VERSION.SDK_INT >= 16)
			{
				controller.drawer.a.y.setScrollBarDefaultDelayBeforeFade(10000);
			}
			View drawerHeader = controller.drawer.a.p;
			controller.statusIcon = (ImageView) drawerHeader.findViewById(R.id.status_icon);
			TextView userName = (TextView) drawerHeader.findViewById(R.id.user_name);
			l_2 headerActivity = controller.activity;
			PttpSettings headerSettings = PttpLib.companion.getInstance(headerActivity.getApplicationContext()).getSettings();
			String name;
			// The name comes from setting 22, with "" when settings or the value are missing.
			if (headerSettings == null || (name = headerSettings.getString(22)) == null)
			{
				name = "";
			}
			userName.setText(name);
			controller.nickName = (TextView) drawerHeader.findViewById(R.id.nick_name);
			builder.I = new DrawerItemClickCallback(controller);
			p8.a_2 builtDrawer = controller.drawer;
			DispatchCallback dispatchCallback = new DispatchCallback(controller, 2);
			builtDrawer.a.J = dispatchCallback;
			controller.updateHeaderIcon();
		}
	}

	public void resetFragmentStack()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.A(fragmentManager.new n_2(null, -1, 0), false);
		mCurrentFragment = getSupportFragmentManager().u;
	}

	/**
	 * Same INITIALIZED rule as addFragment, but no back stack entry and no animations. The
	 * replaced screen cannot be reached with Back.
	 */
	public boolean replaceFragment(PTTFragment newFragment)
	{
		try
		{
			if (newFragment.R.b == Lifecycle.State.INITIALIZED)
			{
				FragmentManager fragmentManager = getSupportFragmentManager();
				BackStackRecord ft = new BackStackRecord(fragmentManager);
				ft.d(R.id.fragment_container, newFragment, null, 2);
				ft.g();

				// Make sure new options menu items are displayed
				invalidateOptionsMenu();
				mCurrentFragment = newFragment;
				return true;
			}
		}
		catch (Exception e)
		{
			FileLogger.log(Log.ERROR, "PttActivity", "replaceFragment:e:", e);
		}
		return false;
	}

	public void setMode(int mode)
	{
		int prevMode = mMode;
		FileLogger.debug("PttActivity", "PTTActivity.setMode(): Switch mode from " + android.support.v4.media.a_2.e(prevMode) + " to " + android.support.v4.media.a_2.e(mode));

		d.a_2 ab = this.getSupportActionBar();
		boolean isSet = false;
		// drawerDisabled is set for login and cleared for every other mode before unlockDrawer
		// runs. lockDrawer and unlockDrawer do nothing while it is true, so the clearing at 833
		// must stay ahead of the mode 3 branch.
		if (mode == 2 && mMode != 2) // Go to Login form
		{
			FileLogger.debug("PttActivity", "PTTActivity.setMode(): Starting LoginFragment");
			isSet = this.replaceFragment(new LoginFragment());
			if (ab != null)
			{
				ab.f();
			}
			mDrawerController.drawerState = 1;
			if (mDrawerController.drawer != null)
			{
				mDrawerController.drawerDisabled = true;
				// Disable drawer in login screen
				mDrawerController.drawer.a.g.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
		}
		if (mode != 2)
		{
			if (mDrawerController.drawer != null)
			{
				mDrawerController.drawerDisabled = false;
				// enable drawer in main and other screens
				mDrawerController.drawer.a.g.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
			if (ab != null)
			{
				ab.s();
			}
		}
		if (mode == 3 && mMode != 3) // Go to main screen
		{
			FileLogger.debug("PttActivity", "PTTActivity.setMode(): Starting MainFragment");
			if (mMainFragment == null)
			{
				mMainFragment = new MainTabsFragment();
			}

			try
			{
				// Clear the backstack - we don't what the back button to work
				FragmentManager fragmentManager = getSupportFragmentManager();
				// The count is read once before popping, so the loop runs a fixed number of times
				// even as the stack shrinks. Any failure is swallowed so the main fragment is
				// still placed.
				int count = fragmentManager.J();
				for (int i = 0; i < count; ++i)
				{
					fragmentManager.Z();
				}
			}
			catch (Exception e)
			{
				// Ignore
			}

			isSet = this.replaceFragment(mMainFragment);
			// The drawer is built only after the main fragment is placed. It must exist before
			// unlockDrawer, which does nothing while controller.drawer is null.
			setupDrawer();
			unlockDrawer();
		}
		if (mode == 4 && mMode != 4)
		{
			FileLogger.debug("PttActivity", "PTTActivity.setMode(): Starting MessagesFragment");
			isSet = this.addFragment(new MessagesFragment());
		}

		// Remember current mMode only if it has been really set
		if (isSet)
		{
			mMode = mode;
		}

		PttpLib ptt = PttpLib.companion.getInstance(getApplicationContext());
		// prevMode is 1 only until the first successful switch, so the update check runs once per
		// activity instance. It runs when that switch lands on login or main. A failed first
		// switch leaves mMode at 1 and does not consume the check.
		if ((mMode == 2 || mMode == 3) && prevMode == 1)
		{
			ptt.checkForUpdates(false);
		}
	}

	/**
	 * Does nothing until the main fragment has been created by setMode(3).
	 */
	public void showCallScreen()
	{
		if (mMainFragment == null)
		{
			FileLogger.warn("PttActivity", "PTTActivity.showCallScreen: mMainFragment is NULL");
			return;
		}

		mMainFragment.setCurrentTab(1);
	}

	/**
	 * Shows exit dialog
	 */
	public void showExitDialog()
	{
		MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(this);
		mBuilder.b(R.string.messagebox_ask_exit_text).g(android.R.string.ok).f(android.R.string.cancel).v = new MultiCallback(this, 1);
		mBuilder.h();
	}

	/**
	 * Shows logout dialog
	 */
	public void showLogoutDialog()
	{
		MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(this);
		mBuilder.b(R.string.messagebox_ask_logout_text).g(android.R.string.ok).f(android.R.string.cancel).v = new LogoutCallback(this, 0);
		mBuilder.h();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		FileLogger.debug("PttActivity", "onActivityResult (requestCode=" + requestCode + " resultCode=" + resultCode + ")");
		// Codes 6, 7 and 8 are not handled here. They are posted as an ActivityResultEvent
		// instead.
		if (requestCode == 6 || requestCode == 7 || requestCode == 8)
		{
			wb.b_2.b().i(new ActivityResultEvent(requestCode, resultCode, data));
		}
		else
		{
			switch (requestCode)
			{
				case 6969:
					permissionsManager.onRequestResult(6969);
					break;
				case 6970:
					permissionsManager.onRequestResult(6970);
					break;
				case 6732:
					permissionsManager.onRequestResult(6732);
					break;
				case 6733:
					permissionsManager.onRequestResult(6733);
					break;
				// Codes 6734 to 6736 reach permissionsManager as 6937 to 6939. The other
				// permission codes pass through unchanged.
				case 6734:
					permissionsManager.onRequestResult(6937);
					break;
				case 6735:
					permissionsManager.onRequestResult(6938);
					break;
				case 6736:
					permissionsManager.onRequestResult(6939);
					break;
				// 65534 is the request code used in the location resolution event handler. Any
				// result re-enables the next resolution attempt, and locationState becomes 3 only
				// on RESULT_OK.
				case 65534:
					mCanResolveLocation = true;
					if (resultCode == RESULT_OK)
					{
						FileLogger.info("PttActivity", "Location settings resolved successfully");
						AppStatus.locationState = 3;
					}
					else
					{
						FileLogger.warn("PttActivity", "Failed to resolve location settings: resultCode=" + resultCode);
					}
					break;
				case 65535:
					if (resultCode == RESULT_OK)
					{
						FileLogger.info("PttActivity", "Google API connection error resolved successfully");
					}
					else
					{
						FileLogger.warn("PttActivity", "Failed resolve Google API connection error: resultCode=" + resultCode);
					}
					break;
				// Unhandled codes go to the current fragment, or to the superclass when there is
				// none.
				default:
					// Otherwise pass it to the current fragment
					Fragment current = getCurrentFragment();
					FileLogger.debug("PttActivity", "onActivityResult, current fragment: " + current);
					if (current != null)
					{
						current.onActivityResult(requestCode, resultCode, data);
					}
					else
					{
						super.onActivityResult(requestCode, resultCode, data);
					}

			}
		}
	}

	public static class ActivityResultEvent
	{
		public int requestCode;
		public int resultCode;
		public Intent data;

		public ActivityResultEvent(int requestCode, int resultCode, Intent data)
		{
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}

		@Override
		public String toString()
		{
			return "ActivityResultEvent { requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data + " }";
		}
	}

	/**
	 * Checked in order. On the login screen with an empty back stack the activity finishes. An
	 * open drawer is closed. A non-empty back stack is handed to backHandler. Otherwise Back does
	 * nothing.
	 */
	@Override
	public void onBackPressed()
	{
		if (mMode == 2 && getSupportFragmentManager().J() == 0)
		{
			PTTActivity.this.finish();
		}
		else if (mDrawerController.isDrawerOpen())
		{
			p8.h_2 builder = mDrawerController.drawer.a;
			DrawerLayout drawerLayout = builder.g;
			if (drawerLayout != null)
			{
				drawerLayout.c(builder.l);
			}
		}
		else if (getSupportFragmentManager().J() > 0)
		{
			backHandler.handleBack();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		FileLogger.debug("PttActivity", "onConfigurationChanged: newConfig=" + newConfig);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		FileLogger.debug("PttActivity", this + ".onCreate()");
		super.onCreate(savedInstanceState);

		// When already finishing, no layout, drawer controller or permission callback is set up.
		if (isFinishing())
		{
			return;
		}

		this.setContentView(R.layout.ptt_activity);

		FragmentManager fragmentManager = this.getSupportFragmentManager();
		BackStackListener backStackListener = new BackStackListener(this);
		if (fragmentManager.l == null)
		{
			fragmentManager.l = new ArrayList<>();
		}
		fragmentManager.l.add(backStackListener);

		if (AppStatus.isReportingEnabled())
		{
			FileLogger.listener = FirebaseLogger.instance;
		}

		BroadcastReceiverHelper powerSaveReceiver = mPowerSaveReceiver;
		if (!powerSaveReceiver.registered)
		{
			registerReceiver(powerSaveReceiver.broadcastReceiver, powerSaveReceiver.filter);
			powerSaveReceiver.registered = true;
			powerSaveReceiver.tag = "PttActivity";
		}
		// Handle any events included in the Intent
		Intent intent = getIntent();

		// The launch intent goes through onNewIntent, so a MESSAGES request is recorded before the
		// first onReady2.
		if (intent != null)
		{
			onNewIntent(intent);
		}

		checkPowerSaveMode();

		// Only SCREENLAYOUT_SIZE_LARGE is exempt. Every other size class, xlarge included, gets
		// its orientation locked.
		boolean tabletSize = (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;

		if (!tabletSize)
		{
			DisplayMetrics displayMetrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int height, width;
			// At rotation 0 the metrics match the natural orientation. Otherwise width and height
			// are swapped. Example: 1080x2340 at rotation 0 gives width < height, so portrait.
			if (this.getWindowManager().getDefaultDisplay().getOrientation() == 0)
			{
				height = displayMetrics.heightPixels;
				width = displayMetrics.widthPixels;
			}
			else
			{
				height = displayMetrics.widthPixels;
				width = displayMetrics.heightPixels;
			}

			FileLogger.debug("PttActivity", String.format("PTTActivity: Small screen detected. Size: %dx%d , density:%f", displayMetrics.widthPixels, displayMetrics.heightPixels, displayMetrics.density));

			if (width < height)
			{
				FileLogger.debug("PttActivity", "PTTActivity: Activity portrait mode");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else
			{
				FileLogger.debug("PttActivity", "PTTActivity: Activity landscape mode");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

		mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
		// Sets the Toolbar to act as the ActionBar for this Activity window.
		getDelegate().setSupportActionBar(mToolbar);
		// Created after the toolbar becomes the action bar, since lockDrawer and unlockDrawer read
		// the support action bar through the controller's activity.
		mDrawerController = new DrawerHeaderUpdater(this);

		mReady = true;

		permissionsManager.callback = new PermissionsManager.PermissionsCallback()
		{
			@Override
			public void onGranted()
			{
				mPermissionsGranted = true;
				FileLogger.init(PTTActivity.this.getApplicationContext());

				pttService = PTTService.instance;

				if (pttService != null)
				{
					onReady2();
				}
				else
				{
					startPttService();
				}
			}

			@Override
			public void onDenied()
			{
			}
		};

		mCanShowLocationDialog = true;
		mCanResolveLocation = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Remove options menu items
		menu.clear();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		FileLogger.debug("PttActivity", this + ".onDestroy()");
		BroadcastReceiverHelper powerSaveReceiver = mPowerSaveReceiver;
		if (powerSaveReceiver.registered)
		{
			unregisterReceiver(powerSaveReceiver.broadcastReceiver);
			powerSaveReceiver.registered = false;
		}

		// mReady is set only at the end of onCreate.
		if (!mReady)
		{
			return;
		}
		mReady = false;
	}

	@j_2(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(LocationTracker.FlagHolder event)
	{
		if (event.enabled)
		{
			if (mMainFragment == null)
			{
				return;
			}

			if (mMainFragment.K())
			{
				mMainFragment.addMapTab();
			}
		}

	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		FileLogger.debug("PttActivity", "PTTActivity.onNewIntent()");

		FileLogger.debug("PttActivity", "Action:  " + intent.getAction());
		String action = intent.getAction();
		if (action != null)
		{
			switch (action)
			{
				// CALLBACK places the call at once. MESSAGES only records the extras, and onReady2
				// consumes them later.
				case "CALLBACK":
					// Close the notification bar
					sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
					Bundle callbackExtras = intent.getExtras();
					if (callbackExtras != null)
					{
						PttpLib ptt = PttpLib.companion.getInstance(getApplicationContext());
						ptt.callUser(new PttpUser(callbackExtras.getString("EXTRA_REMOTE_URI"), callbackExtras.getString("EXTRA_SENDER_NAME")));
					}
					break;
				case "MESSAGES":
					sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

					mPendingExtras = intent.getExtras();

					FileLogger.debug("PttActivity", "Showing Messages Fragment");
					mShowMessagesPending = true;

					break;
			}
		}
		else
		{
			FileLogger.debug("PttActivity", "No Fragment");
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		FileLogger.debug("PttActivity", this + ".onPause()");

		// When finishing, SIP is disconnected and the service stopped. Errors are logged so the
		// receiver below is still unregistered.
		if (isFinishing())
		{
			// Disconnect from SIP server when we should close the activity and kill the service
			try
			{
				FileLogger.debug("PttActivity", "Activity is finishing");

				PttpLib ptt = PttpLib.companion.getInstance(getApplicationContext());
				if (ptt.isSipConnected())
				{
					ptt.disconnect();
				}

				stopService(new Intent(this, PTTService.class));
			}
			catch (Exception e)
			{
				FileLogger.warn("PttActivity", "onFinish error: " + e);
			}
		}

		// This receiver is registered in onResume and unregistered here. The flag keeps both sides
		// from acting twice.
		BroadcastReceiverHelper mainReceiver = mMainReceiver;
		if (mainReceiver.localRegistered)
		{
			unregisterAppReceiver(mainReceiver.broadcastReceiver);
			mainReceiver.localRegistered = false;
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			setTitle(savedInstanceState.getString("Title"));
			// The key and the ordinal encoding must match onSaveInstanceState. The drawer is
			// rebuilt and its lock state reapplied before the superclass restores views.
			int mDrawerMode = savedInstanceState.getInt("DrawerState");
			switch (EnumOrdinals.ordinal(DrawerStates.values()[mDrawerMode]))
			{
				case 1:
					setupDrawer();
					lockDrawer();
					break;
				case 2:
					setupDrawer();
					unlockDrawer();
					break;
				default:
			}
			try
			{
				mCurrentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "currentFragment");
			}
			catch (IllegalStateException ex)
			{
				// Ignore
			}
			// Always call the superclass so it can restore the view hierarchy
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results)
	{
		super.onRequestPermissionsResult(requestCode, permissions, results);
		permissionsManager.onRequestResult(requestCode);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		FileLogger.debug("PttActivity", this + ".onResume()");

		BroadcastReceiverHelper mainReceiver = mMainReceiver;
		if (!mainReceiver.localRegistered)
		{
			registerAppReceiver(mainReceiver.broadcastReceiver, mainReceiver.filter);
			mainReceiver.localRegistered = true;
			mainReceiver.tag = "PttActivity";
		}
		refreshState();

		if (pttService != null)
		{
			onReady2();
		}

		if (!permissionsManager.permissionsDialogShowing)
		{
			permissionsManager.permissionsDialogShowing = true;

			PermissionCheckTask checkTask = new PermissionCheckTask(permissionsManager);

			boolean termsAndConditionsRead = permissionsManager.settingsStore.prefs.getInt("PrivacyPolicy", 0) >= 1;
			if (termsAndConditionsRead || permissionsManager.installChecker.isPolicyExempt() || permissionsManager.isPolicyDialogSuppressed())
			{
				// If the privacy policy does not have to be shown, check all permissions
				checkTask.execute();
			}
			else if (permissionsManager.dialogShowing)
			{
				// If dialog showing, do nothing
			}
			else
			{
				permissionsManager.dialogShowing = true;

				DialogButtonCallback listener = new DialogButtonCallback(permissionsManager, checkTask, 1);

				MaterialDialog.Builder builder = new MaterialDialog.Builder(permissionsManager.activity);
				builder.L = IconFactory.getResourceDrawable(R.mipmap.ic_launcher);
				builder.i(R.string.privacy_policy_title);
				builder.b(R.string.privacy_policy_content);
				builder.D = false;
				builder.E = false;
				builder.g(R.string.agree);
				builder.I = false;
				builder.v = listener;

				MaterialDialog dialog = new MaterialDialog(builder);
				dialog.show();
				MDButton positiveButton = dialog.d(DialogAction.POSITIVE);
				positiveButton.setBackgroundColor(z.a_2.b(permissionsManager.activity, R.color.action_button));
				dialog.setOnShowListener(new DialogWidthFixer(dialog, positiveButton));
			}
		}

		if (mPermissionsGranted && permissionsManager.callback != null)
		{
			permissionsManager.callback.onGranted();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null)
		{
			savedInstanceState.putString("Title", getTitle().toString());
			// Drawer state is stored as its ordinal and read back through DrawerStates.values() on
			// restore.
			savedInstanceState.putInt("DrawerState", EnumOrdinals.ordinal(mDrawerController.drawerState));
			try
			{
				if (mCurrentFragment != null)
				{
					getSupportFragmentManager().putFragment(savedInstanceState, "currentFragment", mCurrentFragment);
				}
			}
			catch (Exception ex)
			{
				if (mCurrentFragment != null)
				{
					mCurrentFragment.toString();
				}
			}
		}

	}

	@Override
	public void onStart()
	{
		super.onStart();

		FileLogger.debug("PttActivity", this + ".onStart()");
		wb.b_2.b().k(this);
	}

	@Override
	public void onStop()
	{
		// Always call the superclass method first
		super.onStop();
		FileLogger.debug("PttActivity", "PTTActivity onStop()");

		wb.b_2.b().m(this);
	}

	@j_2(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(LocationTracker.ClientHolder event)
	{
		// Only one resolution runs at a time. The flag is cleared before trying and set again only
		// when result 65534 arrives in onActivityResult.
		if (mCanResolveLocation)
		{
			mCanResolveLocation = false;
			final q4.b_2 apiException = event.client;
			try
			{
				final Status status = apiException.d;
				if (status.d())
				{
					final PendingIntent pendingIntent = status.g;
					s4.n_2.h(pendingIntent);
					startIntentSenderForResult(pendingIntent.getIntentSender(), 65534, null, 0, 0, 0);
				}

			}
			catch (final IntentSender.SendIntentException ex)
			{
				FileLogger.log(Log.WARN, "PttActivity", "Could not start resolution for location settings", ex);
			}
		}
	}

	@j_2(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(LocationMonitor.LocationDisabledEvent event)
	{
		// Within this class only onCreate sets this back to true, so the dialog appears once per
		// activity instance unless the callbacks reset it.
		if (mCanShowLocationDialog)
		{
			mCanShowLocationDialog = false;
			int theme = d.i_2.c(this, 0);
			AlertController.AlertParams params = new AlertController.AlertParams(new ContextThemeWrapper(this, d.i_2.c(this, theme)));
			params.c = android.R.drawable.ic_dialog_alert;
			params.e = params.a.getText(R.string.location_ask_title);
			params.g = params.a.getText(R.string.location_ask_message);
			String yesText = getString(android.R.string.yes);
			PositiveCallback positiveCallback = new PositiveCallback(this);
			params.h = yesText;
			params.i = positiveCallback;
			String noText = getString(android.R.string.no);
			NegativeCallback negativeCallback = new NegativeCallback(this);
			params.j = noText;
			params.k = negativeCallback;
			d.i_2 alertDialog = new d.i_2(params.a, theme);
			params.a(alertDialog.f);
			alertDialog.setCancelable(true);
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.setOnCancelListener(null);
			alertDialog.setOnDismissListener(null);
			DialogInterface.OnKeyListener keyListener = params.l;
			if (keyListener != null)
			{
				alertDialog.setOnKeyListener(keyListener);
			}
			alertDialog.show();
		}
	}

	@j_2(threadMode = ThreadMode.POSTING)
	public void onPttSosButtonEvent(PttSosButtonReceiver.SosPressEvent event)
	{
		if (mDrawerController.isDrawerOpen())
		{
			// If drawer opened try to update icons
			mDrawerController.updateHeaderIcon();
		}
	}

	@j_2(threadMode = ThreadMode.POSTING)
	public void onBluetoothStatusChanged(ConnectionState connectionState)
	{
		Fragment fragment = getCurrentFragment();
		// State is stored only when the current fragment is a PTTFragment. The menu is invalidated
		// so its items are rebuilt from the new static value.
		if (fragment instanceof PTTFragment)
		{
			PTTFragment pttFragment = (PTTFragment)fragment;
			PTTFragment.connectionState = connectionState;
			l_2 activity = pttFragment.getAppCompatActivity();
			if (activity != null)
			{
				activity.invalidateOptionsMenu();
			}
		}
	}

	@j_2(threadMode = ThreadMode.POSTING)
	public void onBluetoothAudioStateChanged(ScoAudioReceiver.ScoState scoState)
	{
		Fragment fragment = getCurrentFragment();
		if (fragment instanceof PTTFragment)
		{
			PTTFragment pttFragment = (PTTFragment)fragment;
			PTTFragment.scoState = scoState;
			l_2 activity = pttFragment.getAppCompatActivity();
			if (activity != null)
			{
				activity.invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Needs API 21 for isPowerSaveMode. It runs from onCreate and on every power save change
	 * broadcast, and shows a dialog only while power save is on.
	 */
	public final void checkPowerSaveMode()
	{
		if (android.os.Build.VERSION.SDK_INT < 21)
		{
			FileLogger.debug("PttActivity", "PowerMode: SDK is too old");
		}
		else
		{
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			if (pm != null)
			{
				if (pm.isPowerSaveMode())
				{
					permissionsManager.showDialog(R.string.PowerSavingDialogTitle, R.string.PowerSavingDialogMessage, null);
				}
			}
		}
	}

	public final BroadcastReceiverHelper mMainReceiver = new BroadcastReceiverHelper()
	{
		{
			filter.setPriority(1);
			filter.addAction("BEARER_WAITING");
			filter.addAction("UPDATE_UI");
			filter.addAction("com.dornefen.ptt.intent.action.SIP_SERVICE_STATE_CHANGED");
			filter.addAction("com.dornefen.ptt.intent.action.MESSAGE_STATE_CHANGED");
		}

		@Override
		public void onReceive2(final Intent intent)
		{
			String action = intent.getAction();

			FileLogger.debug("PttActivity", PTTActivity.this + ".handleBroadcast(): received action " + action);

			// Falls back to PTTService.instance and caches it. Broadcasts are dropped while no
			// service exists.
			PTTService ptt = pttService;
			if (ptt == null)
			{
				ptt = PTTService.instance;
				pttService = ptt;
			}
			if (ptt == null)
			{
				FileLogger.debug("PttActivity", PTTActivity.this + ".handleBroadcast(): service is null, doing nothing");
				return;
			}

			// The floor is released before returning to the login screen.
			if ("BEARER_WAITING".equals(action))
			{
				ptt.releaseFloor();

				setMode(2);
			}
			else if ("UPDATE_UI".equals(action))
			{
				// Nothing to update here
			}
			else if ("com.dornefen.ptt.intent.action.SIP_SERVICE_STATE_CHANGED".equals(action))
			{
				// A missing state extra reads as 0. Only terminal states that are not success
				// return to login.
				final int sipState = intent.getIntExtra("com.dornefen.ptt.intent.extra.SERVICE_STATE", 0);
				if (PttpModuleJNI.PttpSipState_isTerminal(sipState))
				{
					// A terminal state that is not a success returns to the login screen
					if (!PttpModuleJNI.PttpSipState_isSuccess(sipState))
					{
						PTTActivity.this.setMode(2);
					}
				}
			}
			else if ("com.dornefen.ptt.intent.action.MESSAGE_STATE_CHANGED".equals(action))
			{
				final boolean isOutgoing = intent.getBooleanExtra("com.dornefen.ptt.intent.extra.EXTRA_MESSAGE_OUTGOING", false);
				final int messageType = intent.getIntExtra("com.dornefen.ptt.intent.extra.MESSAGE_TYPE", -1);
				// Outgoing messages and type 6 are ignored. A missing type reads as -1 and counts
				// as incoming. Tab 2 gets the unread mark.
				if (messageType != 6 && !isOutgoing)
				{
					// Update the unread indicator (incoming Message)
					TabHostFragment tabHost = mMainFragment;
					if (tabHost == null)
					{
						FileLogger.warn("PttActivity", "PTTActivity.setUnreadIndicatorVisibilityOnTab: mMainFragment is NULL");
					}
					else
					{
						tabHost.setUnreadIndicatorVisibility(2, true);
					}
				}
			}
		}
	};

	public final BroadcastReceiverHelper mPowerSaveReceiver = new BroadcastReceiverHelper()
	{
		{
			filter.setPriority(1);
			filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
		}

		@Override
		public void onReceive2(final Intent intent)
		{
			checkPowerSaveMode();
		}
	};
}
