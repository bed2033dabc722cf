/*
 * Hosts the push-to-talk app's single activity: it swaps fragments in one container to show login,
 * main tabs or messages. It builds and locks the navigation drawer, and reacts to broadcasts,
 * EventBus events and activity results. onCreate wires the receivers and the permission callback.
 * onResume registers the main receiver, runs the privacy and permission flow and, once a service
 * exists, calls onServiceReady, which picks the screen with setMode from the SIP and XDM state.
 * mMode, mCurrentFragment, the pending-message fields and the drawer controller are the state
 * these paths share. onPause undoes the resume-time registration and, when the activity is
 * finishing, disconnects and stops the service.
 */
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.google.android.gms.common.api.ResolvableApiException;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.tigoptt.ptt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import core.BackStackListener;
import core.DrawerItemClickCallback;
import core.LogoutCallback;
import app.click.MultiCallback;
import core.NegativeCallback;
import core.PositiveCallback;
import app.click.Hilt_PTTActivity;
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

import app.status.AppStatus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PTTActivity extends Hilt_PTTActivity
{
	/**
	 * Set true at the end of a full onCreate and cleared in onDestroy; it stays false when
	 * onCreate returns early because the activity is already finishing.
	 */
	public boolean mReady;

	/**
	 * Created in onCreate after the toolbar is installed. Every drawer method here reads it, so
	 * none of them may run before onCreate has completed.
	 */
	public DrawerHeaderUpdater mDrawerController;
	// Contain last checked MODE (2 = login, 3 = main, 4 = messages)
	public int mMode = 1;

	/**
	 * Set by a MESSAGES intent in onNewIntent and consumed by the next onServiceReady, which
	 * either opens the viewer or falls back to mode 4. It is cleared afterwards in every branch
	 * that runs past the viewer early return.
	 */
	public boolean mShowMessagesPending = false;
	/**
	 * Extras of the MESSAGES intent; onServiceReady reads EXTRA_SENDER_NAME, EXTRA_GROUP_URI and
	 * EXTRA_REMOTE_URI from them and nulls the field once the viewer has been added.
	 */
	public Bundle mPendingExtras = null;
	/**
	 * One-shot latch for location resolution: cleared when a resolution is started and set again
	 * only when its result with request code 65534 arrives or onCreate runs.
	 */
	public boolean mCanResolveLocation = true;
	/**
	 * Latch so the location-disabled dialog is built once; in this class only onCreate sets it
	 * back to true.
	 */
	public boolean mCanShowLocationDialog = true;
	/**
	 * Created lazily by setMode(3) and reused on later returns to the main screen, so its tabs
	 * survive a trip through login; null until mode 3 has first been requested.
	 */
	public MainTabsFragment mMainFragment = null;
	/**
	 * Fragment believed to be on top of the container; the add, replace and finish paths update
	 * it, and it is saved and restored with the instance state.
	 */
	public Fragment mCurrentFragment = null;

	/**
	 * Built once when the class loads by joining two localized format resources with a space, so
	 * it keeps the locale that was active at that moment.
	 */
	public static final String DATE_TIME_FORMAT = DornefenPushToTalk.getStringById(R.string.fmt_month_day_year) + " " + DornefenPushToTalk.getStringById(R.string.fmt_hour_24_minute_second);

	/**
	 * Set by the permission callback's onGranted; onResume uses it to rerun onGranted on each
	 * later resume.
	 */
	public boolean mPermissionsGranted = false;

	/**
	 * Routes to the right screen once the PTT service exists. A connected SIP session whose XDM
	 * state counts as success leads to the main screen, plus a message viewer if one is pending.
	 * Otherwise a pending message request opens the messages list, and a license status of 1 opens
	 * login. It is called from onResume and from the permission callback, so it must tolerate
	 * repeated calls.
	 */
	@Override
	public void onServiceReady()
	{
		FileLogger.debug("PttActivity", this + "onReady()");

		FileLogger.debug("PTTBaseActivity", "Service ready");

		PttpLib ptt = PttpLib.Companion.getInstance(getApplicationContext());
		FileLogger.debug("PttActivity", "PTTActivity onReady(): ptt is: " + ptt);

		// An open message viewer is left alone, so a resume while reading a conversation does not
		// reroute the screen.
		if (mCurrentFragment instanceof MessagesViewerFragment)
		{
			return;
		}

		if (ptt.isSipConnected())
		{
			PttpXdmService xdm = ptt.getXdmService();
			// A missing XDM service is passed on as state 0, and the result then depends only on
			// how isSuccess treats 0.
			if (PttpModuleJNI.PttpXdmState_isSuccess(xdm == null ? 0 : PttpModuleJNI.PttpXdmService_getState(xdm.swigCPtr, xdm)))
			{
				setMode(3);

				// Both the flag and the extras are needed. A MESSAGES intent without extras sets
				// the flag but opens no viewer, and because this branch returns, it also never
				// reaches mode 4.
				if (mShowMessagesPending && mPendingExtras != null)
				{
					String sender = mPendingExtras.getString("EXTRA_SENDER_NAME");
					String groupURI = mPendingExtras.getString("EXTRA_GROUP_URI");
					String remoteUri = mPendingExtras.getString("EXTRA_REMOTE_URI");

					// Drops the top back-stack entry before the viewer is pushed, so Back from the
					// viewer does not land on a stale screen beneath it.
					getSupportFragmentManager().popBackStack();

					MessagesViewerFragment messagesFragment = new MessagesViewerFragment();
					messagesFragment.remoteUri = remoteUri;
					messagesFragment.sender = sender;
					messagesFragment.groupUri = groupURI;
					// A non-empty group URI makes the viewer a group chat. A null or empty one
					// makes it a one-to-one chat with the remote URI.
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

		// Reached when SIP is down, XDM is not in a success state, or there is no XDM service. A
		// pending message request then opens the messages list on top of whatever is showing.
		if (mShowMessagesPending)
		{
			setMode(4);
		}
		else
		{
			// With no pending request the login screen is shown only for license status 1; any
			// other status leaves the current screen and mode untouched.
			if (PttLicense.status == 1)
			{
				setMode(2);
			}
		}

		mShowMessagesPending = false;
	}

	/**
	 * Shows the up arrow in place of the hamburger and keeps the drawer shut. It does nothing
	 * before setupDrawer has built the drawer or while login has disabled it.
	 */
	public final void lockDrawer()
	{
		DrawerHeaderUpdater controller = mDrawerController;
		if (controller.drawerHolder != null && !controller.drawerDisabled)
		{
			ActionBar actionBar = controller.activity.getSupportActionBar();
			controller.drawerHolder.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
			if (actionBar != null)
			{
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
			controller.drawerHolder.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			// drawerState 2 is the locked state that onSaveInstanceState writes out as 1, and that
			// restore maps back to lockDrawer.
			controller.drawerState = 2;
		}
	}

	/**
	 * Reverses lockDrawer under the same guards: the hamburger returns and the drawer can be
	 * swiped open again.
	 */
	public final void unlockDrawer()
	{
		DrawerHeaderUpdater controller = mDrawerController;
		if (controller.drawerHolder != null && !controller.drawerDisabled)
		{
			ActionBar actionBar = controller.activity.getSupportActionBar();
			ActionBarDrawerToggle toggle = controller.drawerHolder.getActionBarDrawerToggle();
			if (actionBar != null)
			{
				actionBar.setDisplayHomeAsUpEnabled(false);
			}
			toggle.setDrawerIndicatorEnabled(true);
			controller.drawerHolder.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			// State 3 is the unlocked state; it is saved as 2 and restored through unlockDrawer.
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
		// Any exception, including the one thrown below, is logged and turned into a false return,
		// so callers only see the boolean.
		try
		{
			// Before attempting to something on fragment manager, we have to
			// ensure activity hasn't yet destroyed
			if (newFragment.getLifecycle().getCurrentState() == Lifecycle.State.INITIALIZED)
			{
				// Now you can do whatever transaction you want to do
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

				// The new fragment is added over the container's current one, not replacing it, so
				// the lower screen stays alive underneath until this entry is popped.
				ft.add(R.id.fragment_container, newFragment);
				// Add the transaction to the back stack
				if (!ft.isAddToBackStackAllowed())
				{
					throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
				}
				// The unnamed back-stack entry lets Back, or popBackStack in onBackPressed and
				// onServiceReady, remove just this fragment.
				ft.addToBackStack(null);
				ft.commit();

				// Make sure new options menu items are displayed
				invalidateOptionsMenu();
				mCurrentFragment = newFragment;
				return true;
			}
		}
		catch (Exception e)
		{
			FileLogger.log(Log.ERROR, "PttActivity", "addFragment:e:", e);
		}
		// Reached when the fragment is not in the INITIALIZED state, for example an instance that
		// was already added, or when the transaction threw.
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
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// The flag only selects the enter and exit animations for the removal. No service is
			// touched here.
			if (stopPttService)
			{
				ft.setCustomAnimations(R.anim.enter, R.anim.pop_exit, 0, 0);
			}

			ft.remove(curFragment);
			ft.commit();
		}
		catch (IllegalStateException ise)
		{
			FileLogger.error("PttActivity", "PTTActivity.finish() remove fragment error");
		}

		// The tracked fragment is re-read from the container after the removal, so it follows
		// whatever the fragment manager reports as on top.
		mCurrentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		FileLogger.debug("PttActivity", "PTTActivity.finish() end");
	}

	/**
	 * Reads string setting 5 from the PTT library and falls back to an empty string when there are
	 * no settings or the value is null.
	 */
	public String getStringSetting()
	{
		PttpLib ptt = PttpLib.Companion.getInstance(getApplicationContext());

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
	 * Builds the navigation drawer once; after drawerHolder is set, later calls such as each
	 * setMode(3) do nothing. Settings 72, 73 and 100 and isSetting82Enabled decide which items
	 * appear. Item identifiers run from 0 to 10, and the click dispatcher receives them.
	 */
	public void setupDrawer()
	{
		PttpLib ptt = PttpLib.Companion.getInstance(getApplicationContext());

		PttpSettings settings = ptt.getSettings();
		// Missing settings default presence to enabled, but the library must also report presence
		// support before the Status group is added.
		boolean enabledPresence = settings == null ? true : settings.getBool(72);
		boolean enablePresence = enabledPresence && ptt.isPresenceSupported();
		PttpSettings settings1 = ptt.getSettings();
		boolean setting73Enabled = settings1 == null ? false : settings1.getBool(73);
		boolean setting82Enabled = ptt.isSetting82Enabled();
		PttpSettings settings2 = ptt.getSettings();
		boolean setting100Enabled = settings2 == null ? false : settings2.getBool(100);
		DrawerHeaderUpdater controller = mDrawerController;
		Toolbar toolbar = this.toolbar;
		// Every feature flag above is read on each call, yet they only take effect on the first
		// call, when the drawer is built.
		if (controller.drawerHolder == null)
		{
			PrimaryDrawerItem settingsItem = new PrimaryDrawerItem();
			settingsItem.withIdentifier(2L);
			settingsItem.withName(R.string.Menu_Settings);
			settingsItem.withIcon(IconFactory.getDrawerIcon(CommunityMaterial.Icon2.cmd_settings));
			PrimaryDrawerItem aboutItem = new PrimaryDrawerItem();
			aboutItem.withIdentifier(3L);
			aboutItem.withName(R.string.Menu_About);
			aboutItem.withIcon(IconFactory.getDrawerIcon(CommunityMaterial.Icon.cmd_alert_circle_outline));
			PrimaryDrawerItem reportItem = new PrimaryDrawerItem();
			reportItem.withIdentifier(4L);
			reportItem.withName(R.string.Menu_ReportIssue);
			reportItem.withIcon(IconFactory.getDrawerIcon(CommunityMaterial.Icon.cmd_flag));
			PrimaryDrawerItem logoutItem = new PrimaryDrawerItem();
			logoutItem.withIdentifier(5L);
			logoutItem.withName(R.string.Menu_Logout);
			logoutItem.withIcon(IconFactory.getDrawerIcon(CommunityMaterial.Icon2.cmd_logout));
			PrimaryDrawerItem exitItem = new PrimaryDrawerItem();
			exitItem.withIdentifier(6L);
			exitItem.withName(R.string.Menu_Exit);
			exitItem.withIcon(IconFactory.getDrawerIcon(CommunityMaterial.Icon.cmd_exit_to_app));
			DrawerBuilder builder = new DrawerBuilder();
			AppCompatActivity activity = controller.activity;
			builder.withActivity(activity);
			builder.withToolbar(toolbar);
			builder.withHeader(R.layout.drawer_header);
			builder.withActionBarDrawerToggle(true);
			builder.withActionBarDrawerToggleAnimated(true);
			builder.withOnDrawerNavigationListener(new DrawerNavigationCallback(controller));
			builder.withCloseOnClick(true);
			builder.withSelectedItem(-1L);
			// Exit (id 6) is pinned as a sticky footer item and Logout (id 5) is added to the list
			// further down, both only when setting 82 is on.
			if (setting82Enabled)
			{
				builder.addStickyDrawerItems(exitItem);
			}
			PrimaryDrawerItem logItem = new PrimaryDrawerItem();
			logItem.withIdentifier(0L);
			logItem.withName(R.string.Menu_Log);
			logItem.withIcon(IconFactory.getDrawerIcon(CommunityMaterial.Icon2.cmd_receipt));
			// Status (id 1) is an expandable group. With every flag on, its children are Emergency
			// (10), Online (7), Do not disturb (8) and Invisible (9). With the flags off, only
			// Online and Do not disturb remain.
			if (enablePresence)
			{
				ArrayList<IDrawerItem> presenceItems = new ArrayList<>();
				if (setting100Enabled)
				{
					SecondaryDrawerItem emergencyItem = new SecondaryDrawerItem();
					emergencyItem.withName(R.string.Presence_Emergency);
					emergencyItem.withIdentifier(10L);
					emergencyItem.withIcon(R.drawable.notification_status_emergency_red);
					presenceItems.add(emergencyItem);
				}
				SecondaryDrawerItem onlineItem = new SecondaryDrawerItem();
				onlineItem.withName(R.string.Presence_Online);
				onlineItem.withIdentifier(7L);
				onlineItem.withIcon(R.drawable.drawer_status_online);
				presenceItems.add(onlineItem);
				SecondaryDrawerItem dndItem = new SecondaryDrawerItem();
				dndItem.withName(R.string.Presence_DnD);
				dndItem.withIdentifier(8L);
				dndItem.withIcon(R.drawable.drawer_status_do_not_disturb);
				presenceItems.add(dndItem);
				ExpandableDrawerItem statusItem = new ExpandableDrawerItem();
				statusItem.withIdentifier(1L);
				statusItem.withName(R.string.Menu_Status);
				statusItem.withIcon(IconFactory.getDrawerIcon(CommunityMaterial.Icon.cmd_account_circle));
				// The invisible entry joins the list after the group item is created but before
				// withSubItems, so it is still included.
				if (setting73Enabled)
				{
					SecondaryDrawerItem invisibleItem = new SecondaryDrawerItem();
					invisibleItem.withName(R.string.Presence_Invisible);
					invisibleItem.withIdentifier(9L);
					invisibleItem.withIcon(R.drawable.drawer_status_invisible);
					presenceItems.add(invisibleItem);
				}
				// The Status group is added before the others, so it sits at the top above Log,
				// Settings, About and Report issue.
				statusItem.withSubItems(presenceItems);
				builder.addDrawerItems(statusItem);
			}
			builder.addDrawerItems(logItem, settingsItem, aboutItem, reportItem);
			if (setting82Enabled)
			{
				builder.addDrawerItems(logoutItem);
			}
			// This is the drawer open and close listener. Item clicks go through the
			// DispatchCallback set after build.
			builder.withOnDrawerListener(new DrawerItemClickCallback(controller));
			Drawer drawer = builder.build();
			controller.drawerHolder = drawer;
			drawer.getRecyclerView().setVerticalScrollBarEnabled(true);
			controller.drawerHolder.getRecyclerView().setScrollbarFadingEnabled(true);
			controller.drawerHolder.getRecyclerView().setScrollBarStyle(33554432);
			if (Build.VERSION.SDK_INT >= 16)
			{
				controller.drawerHolder.getRecyclerView().setScrollBarDefaultDelayBeforeFade(10000);
			}
			View drawerHeader = controller.drawerHolder.getHeader();
			controller.headerIcon = (ImageView) drawerHeader.findViewById(R.id.status_icon);
			TextView userName = (TextView) drawerHeader.findViewById(R.id.user_name);
			AppCompatActivity headerActivity = controller.activity;
			PttpSettings headerSettings = PttpLib.Companion.getInstance(headerActivity.getApplicationContext()).getSettings();
			String name;
			// The header shows string setting 22 as the user name, or an empty string when
			// settings or that value are missing.
			if (headerSettings == null || (name = headerSettings.getString(22)) == null)
			{
				name = "";
			}
			userName.setText(name);
			controller.headerTitle = (TextView) drawerHeader.findViewById(R.id.nick_name);
			Drawer builtDrawer = controller.drawerHolder;
			// Installed after build, so this click listener is the one the built drawer uses for
			// item selections; updateHeaderIcon then paints the current presence into the header
			// views found above.
			DispatchCallback dispatchCallback = new DispatchCallback(controller, 2);
			builtDrawer.setOnDrawerItemClickListener(dispatchCallback);
			controller.updateHeaderIcon();
		}
	}

	/**
	 * Pops only the topmost back-stack entry, not the whole stack, then re-reads the tracked
	 * fragment from the container.
	 */
	public void resetFragmentStack()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.popBackStack();
		mCurrentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/**
	 * Swaps the container's content without a back-stack entry, so Back cannot return to the
	 * replaced screen. It returns false for a fragment already past INITIALIZED, or when the
	 * transaction throws.
	 */
	public boolean replaceFragment(PTTFragment newFragment)
	{
		try
		{
			// This guard lets setMode(3) pass the cached mMainFragment. If that instance has
			// already been added, it fails, and setMode then keeps the old mode.
			if (newFragment.getLifecycle().getCurrentState() == Lifecycle.State.INITIALIZED)
			{
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				// Replacement removes everything currently in the container, including fragments
				// added on top by addFragment.
				ft.replace(R.id.fragment_container, newFragment);
				ft.commit();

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

	/**
	 * Moves between screens: 2 shows login, 3 shows the main tabs, 4 pushes the messages list. A
	 * mode already current is not rebuilt. For example, calling setMode(3) while mMode is 3 only
	 * re-enables the drawer and shows the action bar.
	 */
	public void setMode(int mode)
	{
		int prevMode = mMode;
		FileLogger.debug("PttActivity", "PTTActivity.setMode(): Switch mode from " + PTTFragment.modeName(prevMode) + " to " + PTTFragment.modeName(mode));

		ActionBar ab = this.getSupportActionBar();
		boolean isSet = false;
		// Entering login hides the action bar, marks drawerState 1 and locks the drawer.
		// drawerDisabled then makes lockDrawer and unlockDrawer ignore calls until another mode
		// clears it.
		if (mode == 2 && mMode != 2) // Go to Login form
		{
			FileLogger.debug("PttActivity", "PTTActivity.setMode(): Starting LoginFragment");
			isSet = this.replaceFragment(new LoginFragment());
			if (ab != null)
			{
				ab.hide();
			}
			mDrawerController.drawerState = 1;
			if (mDrawerController.drawerHolder != null)
			{
				mDrawerController.drawerDisabled = true;
				// Disable drawer in login screen
				mDrawerController.drawerHolder.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
		}
		// Every non-login mode, even a repeat of the current one, clears drawerDisabled, unlocks
		// the drawer and shows the action bar again.
		if (mode != 2)
		{
			if (mDrawerController.drawerHolder != null)
			{
				mDrawerController.drawerDisabled = false;
				// enable drawer in main and other screens
				mDrawerController.drawerHolder.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
			if (ab != null)
			{
				ab.show();
			}
		}
		// Main screen: the back stack is emptied, the single main fragment is put in the
		// container, and the drawer is built if needed and unlocked.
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
				// The count is read once, and one pop is queued per entry. For example, with three
				// entries, three pops are queued, which empties the stack.
				int count = fragmentManager.getBackStackEntryCount();
				for (int i = 0; i < count; ++i)
				{
					fragmentManager.popBackStack();
				}
			}
			catch (Exception e)
			{
				// Ignore
			}

			// If the replace fails, isSet stays false, mMode keeps its old value, and a later
			// setMode(3) will try again.
			isSet = this.replaceFragment(mMainFragment);
			setupDrawer();
			unlockDrawer();
		}
		// Messages go on the back stack above the current screen, so Back returns to it.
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

		PttpLib ptt = PttpLib.Companion.getInstance(getApplicationContext());
		// The check uses the updated mMode, so the update check runs only when the first
		// successful switch away from the initial mode 1 lands on login or main. For example, 1 to
		// 3 checks, while 1 to 4 and 3 to 2 do not.
		if ((mMode == 2 || mMode == 3) && prevMode == 1)
		{
			ptt.checkForUpdates(false);
		}
	}

	/**
	 * Switches the main tabs to tab 1; without a main fragment it only logs a warning and returns.
	 */
	public void showCallScreen()
	{
		if (mMainFragment == null)
		{
			FileLogger.warn("PttActivity", "PTTActivity.showCallScreen: mMainFragment is NULL");
			return;
		}

		// Tab index 1 is the tab this method treats as the call screen.
		mMainFragment.setCurrentTab(1);
	}

	/**
	 * Shows exit dialog
	 */
	public void showExitDialog()
	{
		MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(this);
		// Only the OK button has a handler. Cancel just closes the dialog.
		mBuilder.content(R.string.messagebox_ask_exit_text).positiveText(android.R.string.ok).negativeText(android.R.string.cancel).onPositive(new MultiCallback(this, 1));
		mBuilder.show();
	}

	/**
	 * Shows logout dialog
	 */
	public void showLogoutDialog()
	{
		MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(this);
		// Same shape as the exit dialog; only the OK button has a handler, a LogoutCallback.
		mBuilder.content(R.string.messagebox_ask_logout_text).positiveText(android.R.string.ok).negativeText(android.R.string.cancel).onPositive(new LogoutCallback(this, 0));
		mBuilder.show();
	}

	/**
	 * Dispatches activity results. Codes 6 to 8 go out as sticky events, the listed permission
	 * codes go to the permissions manager, and 65534 and 65535 belong to the location and Google
	 * API resolutions. Anything else goes to the fragment on top.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		FileLogger.debug("PttActivity", "onActivityResult (requestCode=" + requestCode + " resultCode=" + resultCode + ")");
		// Posted sticky so that a subscriber that registers only after the result comes back still
		// receives it.
		if (requestCode == 6 || requestCode == 7 || requestCode == 8)
		{
			EventBus.getDefault().postSticky(new ActivityResultEvent(requestCode, resultCode, data));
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
				case 6734:
					permissionsManager.onRequestResult(6937);
					break;
				case 6735:
					permissionsManager.onRequestResult(6938);
					break;
				case 6736:
					permissionsManager.onRequestResult(6939);
					break;
				case 65534:
					// The latch is reopened whatever the outcome, so a later location event can
					// start another resolution.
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
				// Codes not handled here go to the current fragment, which may have started the
				// request itself.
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

	/**
	 * Carries an activity result with request codes 6, 7 or 8 through EventBus; the fields are
	 * public and set once by the constructor.
	 */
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
	 * open drawer is closed. A non-empty back stack is popped. Otherwise Back does
	 * nothing.
	 */
	@Override
	public void onBackPressed()
	{
		if (mMode == 2 && getSupportFragmentManager().getBackStackEntryCount() == 0)
		{
			PTTActivity.this.finish();
		}
		else if (mDrawerController.isDrawerOpen())
		{
			mDrawerController.drawerHolder.closeDrawer();
		}
		else if (getSupportFragmentManager().getBackStackEntryCount() > 0)
		{
			getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		FileLogger.debug("PttActivity", "onConfigurationChanged: newConfig=" + newConfig);
	}

	/**
	 * Sets up the window and wiring but not the screen mode: mode changes wait for onServiceReady.
	 * The order matters here: onNewIntent runs before mDrawerController exists, and the permission
	 * callback is set last so that it can reach a fully set-up activity.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		FileLogger.debug("PttActivity", this + ".onCreate()");
		super.onCreate(savedInstanceState);

		// If the activity is already finishing, nothing below runs, so mReady and
		// mDrawerController stay unset.
		if (isFinishing())
		{
			return;
		}

		this.setContentView(R.layout.ptt_activity);

		FragmentManager fragmentManager = this.getSupportFragmentManager();
		BackStackListener backStackListener = new BackStackListener(this);
		// The back-stack listener is attached before any fragment transaction, so the first add or
		// pop is already reported.
		fragmentManager.addOnBackStackChangedListener(backStackListener);

		if (AppStatus.isReportingEnabled())
		{
			FileLogger.listener = FirebaseLogger.instance;
		}

		// The registered flag keeps the power-save receiver from being registered twice; onDestroy
		// unregisters it and clears the flag.
		BroadcastReceiverHelper powerSaveReceiver = mPowerSaveReceiver;
		if (!powerSaveReceiver.registered)
		{
			registerReceiver(powerSaveReceiver.receiver, powerSaveReceiver.filter);
			powerSaveReceiver.registered = true;
			powerSaveReceiver.owner = "PttActivity";
		}
		// Handle any events included in the Intent
		Intent intent = getIntent();

		// The launch intent gets the same handling as a later one, so a MESSAGES launch marks the
		// pending request before the first onResume routes the screen.
		if (intent != null)
		{
			onNewIntent(intent);
		}

		checkPowerSaveMode();

		// Large screens keep free rotation; every other size is locked to the orientation the
		// device has in its unrotated position.
		boolean tabletSize = (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;

		if (!tabletSize)
		{
			DisplayMetrics displayMetrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int height, width;
			// Any nonzero rotation swaps the measured sides. For example, a 1080x1920 phone
			// reports 1920x1080 when rotated by 90 degrees; the swap gives width 1080 and height
			// 1920 again, so it is locked to portrait.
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

		toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		// Sets the Toolbar to act as the ActionBar for this Activity window.
		getDelegate().setSupportActionBar(toolbar);
		// Created only after setSupportActionBar, because the drawer methods read the support
		// action bar through the controller's activity.
		mDrawerController = new DrawerHeaderUpdater(this);

		mReady = true;

		// The permissions manager calls onGranted when its check succeeds, and onResume calls it
		// again on later resumes. Denial does nothing, so the service is never started or
		// connected without the grant.
		permissionsManager.setCallback(new PermissionsManager.PermissionsCallback()
		{
			@Override
			public void onGranted()
			{
				mPermissionsGranted = true;
				FileLogger.init(PTTActivity.this.getApplicationContext());

				// An already running service is reused and the screen is routed at once; otherwise
				// connectToService is called instead.
				service = PTTService.instance;

				if (service != null)
				{
					onServiceReady();
				}
				else
				{
					connectToService();
				}
			}

			@Override
			public void onDenied()
			{
			}
		});

		// Both location latches start open for each new activity instance.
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

	/**
	 * The power-save receiver is released whether or not onCreate got far enough to set mReady.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		FileLogger.debug("PttActivity", this + ".onDestroy()");
		BroadcastReceiverHelper powerSaveReceiver = mPowerSaveReceiver;
		if (powerSaveReceiver.registered)
		{
			unregisterReceiver(powerSaveReceiver.receiver);
			powerSaveReceiver.registered = false;
		}

		// mReady is cleared so that a second destroy pass skips this point.
		if (!mReady)
		{
			return;
		}
		mReady = false;
	}

	/**
	 * The map tab is added only after location tracking reports it is enabled and the main
	 * fragment is attached. Events that arrive before the main screen exists are dropped.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(LocationTracker.FlagHolder event)
	{
		if (event.enabled)
		{
			if (mMainFragment == null)
			{
				return;
			}

			if (mMainFragment.isAdded())
			{
				mMainFragment.addMapTab();
			}
		}

	}

	/**
	 * Handles two actions. CALLBACK calls the user named in the extras at once. MESSAGES only
	 * records the request, and the screen change waits for onServiceReady. Other actions are
	 * ignored.
	 */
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
				case "CALLBACK":
					// Close the notification bar
					sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
					Bundle callbackExtras = intent.getExtras();
					if (callbackExtras != null)
					{
						PttpLib ptt = PttpLib.Companion.getInstance(getApplicationContext());
						// The call target is built from the remote URI and the sender name; with
						// no extras no call is placed.
						ptt.callUser(new PttpUser(callbackExtras.getString("EXTRA_REMOTE_URI"), callbackExtras.getString("EXTRA_SENDER_NAME")));
					}
					break;
				case "MESSAGES":
					sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

					// Stored, not acted on, because the message viewer needs a connected service;
					// the next onServiceReady opens it.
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

	/**
	 * When the activity is finishing, the SIP session is disconnected and PTTService is stopped
	 * before the activity goes away. Any exception on that path is logged and does not stop the
	 * pause.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		FileLogger.debug("PttActivity", this + ".onPause()");

		if (isFinishing())
		{
			// Disconnect from SIP server when we should close the activity and kill the service
			try
			{
				FileLogger.debug("PttActivity", "Activity is finishing");

				PttpLib ptt = PttpLib.Companion.getInstance(getApplicationContext());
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

		// The main receiver lives only between onResume and onPause, so broadcasts that arrive
		// while the activity is in the background are not handled here.
		BroadcastReceiverHelper mainReceiver = mMainReceiver;
		if (mainReceiver.enabled)
		{
			unregisterLocalReceiver(mainReceiver.receiver);
			mainReceiver.enabled = false;
		}
	}

	/**
	 * Reads back what onSaveInstanceState wrote: the title, the drawer state and the tracked
	 * fragment.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			setTitle(savedInstanceState.getString("Title"));
			int mDrawerMode = savedInstanceState.getInt("DrawerState");
			// Saved value 1 came from a locked drawer and 2 from an unlocked one; 0, from login,
			// leaves the drawer unbuilt.
			switch (mDrawerMode)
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
				// A saved fragment reference that cannot be resolved throws IllegalStateException;
				// it is ignored and mCurrentFragment keeps its earlier value.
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

	/**
	 * Every permission request result goes to the permissions manager, keyed only by its request
	 * code.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results)
	{
		super.onRequestPermissionsResult(requestCode, permissions, results);
		permissionsManager.onRequestResult(requestCode);
	}

	/**
	 * The order is: register the receiver, refresh the header and title, route the screen if the
	 * service exists, then run the privacy and permission flow. The permissions-dialog flag keeps
	 * a second resume from starting the flow again while it is running.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		FileLogger.debug("PttActivity", this + ".onResume()");

		BroadcastReceiverHelper mainReceiver = mMainReceiver;
		if (!mainReceiver.enabled)
		{
			registerLocalReceiver(mainReceiver.receiver, mainReceiver.filter);
			mainReceiver.enabled = true;
			mainReceiver.owner = "PttActivity";
		}
		refreshState();

		// A service instance left over from an earlier connection routes the screen now, before
		// the permission check below runs.
		if (service != null)
		{
			onServiceReady();
		}

		if (!permissionsManager.getPermissionsDialogShowing())
		{
			permissionsManager.setPermissionsDialogShowing(true);

			PermissionCheckTask checkTask = new PermissionCheckTask(permissionsManager);

			// The privacy dialog is skipped once the stored PrivacyPolicy counter is at least 1,
			// or for an automatic install or a supported brand. For example, a first run on
			// another brand with the counter at 0 shows the dialog.
			boolean termsAndConditionsRead = permissionsManager.getSettingsStore().preferences.getInt("PrivacyPolicy", 0) >= 1;
			if (termsAndConditionsRead || permissionsManager.getInstallChecker().isAutoInstall() || permissionsManager.isSupportedBrand())
			{
				// If the privacy policy does not have to be shown, check all permissions
				checkTask.invoke();
			}
			else if (permissionsManager.getDialogShowing())
			{
				// If dialog showing, do nothing
			}
			else
			{
				permissionsManager.setDialogShowing(true);

				// Pressing Agree hands control to this callback with the permission task, so
				// permissions are checked only after agreement.
				DialogButtonCallback listener = new DialogButtonCallback(permissionsManager, checkTask, 1);

				MaterialDialog.Builder builder = new MaterialDialog.Builder(permissionsManager.getActivity());
				builder.icon(IconFactory.getResourceDrawable(R.mipmap.ic_launcher));
				builder.title(R.string.privacy_policy_title);
				builder.content(R.string.privacy_policy_content);
				builder.cancelable(false);
				builder.canceledOnTouchOutside(false);
				builder.positiveText(R.string.agree);
				// Agree does not close the dialog by itself, and Back and outside taps cannot
				// cancel it, so agreeing is the only way forward.
				builder.autoDismiss(false);
				builder.onPositive(listener);

				MaterialDialog dialog = builder.build();
				dialog.show();
				MDButton positiveButton = dialog.getActionButton(DialogAction.POSITIVE);
				positiveButton.setBackgroundColor(ContextCompat.getColor(permissionsManager.getActivity(), R.color.action_button));
				dialog.setOnShowListener(new DialogWidthFixer(dialog, positiveButton));
			}
		}

		// After the first grant, each resume reruns onGranted, so the service is looked up and the
		// screen routed again.
		if (mPermissionsGranted && permissionsManager.getCallback() != null)
		{
			permissionsManager.getCallback().onGranted();
		}
	}

	/**
	 * Stores the title, the drawer state and the tracked fragment. putFragment throws for a
	 * fragment the manager does not hold, and that case is swallowed so the save still succeeds.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null)
		{
			savedInstanceState.putString("Title", getTitle().toString());
			// Drawer state is stored as its ordinal and read back as ordinal + 1 on
			// restore.
			savedInstanceState.putInt("DrawerState", mDrawerController.drawerState - 1);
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

	/**
	 * EventBus delivery starts in onStart and stops in onStop, so none of the subscriber methods
	 * here run while the activity is not visible.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		FileLogger.debug("PttActivity", this + ".onStart()");
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop()
	{
		// Always call the superclass method first
		super.onStop();
		FileLogger.debug("PttActivity", "PTTActivity onStop()");

		EventBus.getDefault().unregister(this);
	}

	/**
	 * Starts the system dialog for resolving location settings. The latch stops a second event
	 * from opening a second dialog before the 65534 result arrives.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(LocationTracker.ClientHolder event)
	{
		if (mCanResolveLocation)
		{
			mCanResolveLocation = false;
			final ResolvableApiException apiException = event.client;
			try
			{
				// The exception carries the resolution; it starts the settings dialog for result 65534.
				apiException.startResolutionForResult(this, 65534);
			}
			catch (final IntentSender.SendIntentException ex)
			{
				FileLogger.log(Log.WARN, "PttActivity", "Could not start resolution for location settings", ex);
			}
		}
	}

	/**
	 * Asks once per activity instance whether to turn on location; the yes and no buttons hand off
	 * to their callbacks, and the dialog can be dismissed with Back or an outside tap.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(AndroidLocationProvider.LocationDisabledEvent event)
	{
		if (mCanShowLocationDialog)
		{
			mCanShowLocationDialog = false;
			PositiveCallback positiveCallback = new PositiveCallback(this);
			NegativeCallback negativeCallback = new NegativeCallback(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.location_ask_title);
			builder.setMessage(R.string.location_ask_message);
			builder.setPositiveButton(android.R.string.yes, positiveCallback);
			builder.setNegativeButton(android.R.string.no, negativeCallback);
			builder.setCancelable(true);
			AlertDialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
		}
	}

	/**
	 * Runs on the posting thread; the header icon is refreshed only while the drawer is open to
	 * show it.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onPttSosButtonEvent(PttSosButtonReceiver.SosPressEvent event)
	{
		if (mDrawerController.isDrawerOpen())
		{
			// If drawer opened try to update icons
			mDrawerController.updateHeaderIcon();
		}
	}

	/**
	 * Stores the Bluetooth connection state in PTTFragment's static field and rebuilds the options
	 * menu. This happens only when a PTTFragment is on top; otherwise the state is not recorded.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onBluetoothStatusChanged(ConnectionState connectionState)
	{
		Fragment fragment = getCurrentFragment();
		if (fragment instanceof PTTFragment)
		{
			PTTFragment pttFragment = (PTTFragment)fragment;
			PTTFragment.connectionState = connectionState;
			Activity activity = pttFragment.getActivity();
			if (activity != null)
			{
				activity.invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Same pattern for SCO audio state: saved to PTTFragment's static field, and the menu is
	 * rebuilt only when a PTTFragment is on top.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onBluetoothAudioStateChanged(ScoAudioReceiver.ScoState scoState)
	{
		Fragment fragment = getCurrentFragment();
		if (fragment instanceof PTTFragment)
		{
			PTTFragment pttFragment = (PTTFragment)fragment;
			PTTFragment.pttState = scoState;
			Activity activity = pttFragment.getActivity();
			if (activity != null)
			{
				activity.invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Shows the power-saving warning whenever the system reports power save mode on. It is called
	 * from onCreate and on each power-save change broadcast, so turning the mode off shows
	 * nothing.
	 */
	public final void checkPowerSaveMode()
	{
		// PowerManager.isPowerSaveMode is only available from API 21, so older systems just log.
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

	/**
	 * Called from onResume before the screen is routed again: the drawer header shows the
	 * current presence and the title follows the fragment on top.
	 */
	public void refreshState()
	{
		if (mDrawerController != null)
		{
			mDrawerController.updateHeaderIcon();
		}
		syncActionBarTitle();
	}

	/**
	 * Main-screen broadcast receiver, registered in onResume and unregistered in onPause. It
	 * handles four actions; UPDATE_UI is accepted but ignored.
	 */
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

			// The service is looked up lazily and cached in the activity's field; without one,
			// every action is ignored.
			PTTService ptt = service;
			if (ptt == null)
			{
				ptt = PTTService.instance;
				service = ptt;
			}
			if (ptt == null)
			{
				FileLogger.debug("PttActivity", PTTActivity.this + ".handleBroadcast(): service is null, doing nothing");
				return;
			}

			// The floor is released before the login screen is shown.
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
				// A missing state extra defaults to 0. Only a terminal state that is not a success
				// sends the user back to login; other states change nothing here.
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
				// Outgoing messages and message type 6 are skipped; any other incoming message
				// marks tab 2, unless the main fragment has not been created yet.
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
						tabHost.updateTabIndicator(2, true);
					}
				}
			}
		}
	};

	/**
	 * Registered from onCreate to onDestroy, so power save changes are handled even while the
	 * activity is paused.
	 */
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
