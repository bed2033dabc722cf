/*
 * Base fragment for the app's screens. It inflates layoutId, builds a progress dialog, caches the
 * service and copies its connection and audio state into static fields shared by all instances. It
 * also offers helpers for snackbars, key hooks and the bluetooth menu icon. applyMode records a
 * pending mode while no activity is attached, and onAttach re-applies it. setMode swaps fragments
 * on the hosting activity and stores the mode there only when a swap reports success.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.attachment.FileLogger;
import app.bluetooth.ConnectionState;
import app.bluetooth.ScoAudioReceiver;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpSettings;
import com.google.android.material.snackbar.Snackbar;
import com.tigoptt.ptt.R;

/**
 * Generic base class for fragments.
 */
public class PTTFragment extends Fragment {

	/**
	 * Static, so one spin animation is shared by all instances; each bluetooth icon update cancels
	 * the previous one before it may start a new one.
	 */
	public static Animation spinAnimation;

	/**
	 * Passed unchanged to inflate in onCreateView, so subclasses set it before the view is
	 * created.
	 */
	public int			layoutId		= -1;
	public PTTService	pttService;
	public PttpSettings	pttSettings;

	public ProgressDialog progressDialog;
	/**
	 * Static and shared by every fragment; refreshed from the service in onCreate and onResume, on
	 * API 18 and above only.
	 */
	public static ConnectionState	connectionState	= ConnectionState.DISCONNECTED;
	public static ScoAudioReceiver.ScoState	pttState		= ScoAudioReceiver.ScoState.DISCONNECTED;

	/**
	 * Pending mode for applyMode; MODE_NONE means nothing is pending.
	 */
	public int		mode			= MODE_NONE;

	/**
	 * Modes take the values 1 to 4; modeName returns the text null for any other value.
	 */
	public static final int	MODE_NONE			= 0x0001;
	public static final int	MODE_LOGIN			= 0x0002;
	public static final int	MODE_MAIN			= 0x0003;
	public static final int	MODE_MESSAGES		= 0x0004;

	/**
	 * Throws ClassCastException when getActivity() returns an activity that is not a PTTActivity.
	 */
	public PTTActivity getPttActivity() {
		return (PTTActivity) getActivity();
	}

	/**
	 * @return The subtitle of the Fragment, empty by default.
	 */
	public String getSubtitle() {
		return "";
	}

	/**
	 * Returns null while there is no view, so callers must check the result.
	 */
	public View findChildView(int viewId) {
		View view = getView();
		if (view == null) {
			return null;
		}
		return view.findViewById(viewId);
	}

	public void finishHost() {
		FileLogger.debug("PTTFragment", this + ".finish()");
		// Does nothing once the fragment is detached, because getActivity then returns null.
		PTTActivity parent = (PTTActivity) getActivity();
		if (parent != null) {
			parent.finishFragment(this, true);
		}
	}


	/**
	 * Only modes 2 to 4 switch fragments. MODE_NONE or an unknown value only closes the options
	 * menu, and parent.mMode stays unchanged because done stays false.
	 */
	public void setMode(int mode) {
		PTTActivity parent = (PTTActivity) getActivity();
		if (parent != null) {
			// The current mode is read only for the log line.
			final int oldMode = parent.mMode;
			FileLogger.debug("PttActivity", "PTTActivity.setMode(): Forcing mode to " + modeName(mode) + " (mode was " + modeName(oldMode) + ")");

			ActionBar actionBar = parent.getSupportActionBar();
			// Collects the results of the replace or add calls; the mode is recorded only if one
			// of them returned true.
			boolean done = false;

			if (mode == MODE_LOGIN) {
				FileLogger.debug("PttActivity", "PTTActivity.setMode(): Starting LoginFragment");
				done |= parent.replaceFragment(new LoginFragment());
				if (actionBar != null) {
					actionBar.invalidateOptionsMenu();
				}
			} else {
				if (actionBar != null) {
					actionBar.closeOptionsMenu();
				}
			}

			if (mode == MODE_MAIN) {
				FileLogger.debug("PttActivity", "PTTActivity.setMode(): Starting MainFragment");
				// The main fragment is created once on the activity and reused by later switches
				// to main mode.
				if (parent.mMainFragment == null) {
					parent.mMainFragment = new MainTabsFragment();
				}
				try {
					FragmentManager fragmentManager = parent.getSupportFragmentManager();
					// The count is read once, before the first pop runs. Any exception ends the
					// loop and is ignored, so the main fragment is still installed.
					for (int i = 0, n = fragmentManager.getBackStackEntryCount(); i < n; ++i) {
						fragmentManager.popBackStack();
					}
				} catch (Exception e) {
				}
				done |= parent.replaceFragment(parent.mMainFragment);
				parent.unlockDrawer();
			}

			if (mode == MODE_MESSAGES) {
				FileLogger.debug("PttActivity", "PTTActivity.setMode(): Starting MessagesFragment");
				// Messages are added on top rather than replacing the current fragment, so the
				// back stack is left as it is.
				done |= parent.addFragment(new MessagesFragment());
			}

			if (done) {
				parent.mMode = mode;
			}
		}
	}


	public static String modeName(int mode) {
		switch (mode) {
			case MODE_NONE: return "NONE";
			case MODE_LOGIN: return "LOGIN";
			case MODE_MAIN: return "MAIN";
			case MODE_MESSAGES: return "MESSAGES";
			default: return "null";
		}
	}

	public Context getAppContext() {
		Activity activity = getActivity();
		if (activity != null) {
			return activity.getApplicationContext();
		} else {
			return null;
		}
	}

	/**
	 * The base key hooks only log and return false, so none of these key events counts as handled.
	 */
	public boolean handleKeyUp(int keyCode, KeyEvent event) {
		FileLogger.debug("PTTFragment", "PTTFragment::onKeyUp");
		return false;
	}

	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		FileLogger.debug("PTTFragment", "PTTFragment::onKeyDown");
		return false;
	}

	public boolean handleKeyLongPress(int keyCode, KeyEvent event) {
		FileLogger.debug("PTTFragment", "onKeyLongPress::onKeyLongPress");
		return false;
	}

	/**
	 * Runs from onViewCreated; pttService holds whatever onCreate read from PTTService.instance
	 * and may be null here.
	 */
	public void onPttReady() {
		pttSettings = PttpLib.Companion.getInstance(getContext()).getSettings();
		FileLogger.debug("PTTFragment", String.format("PTTFragment %s.onReady(): ptt is: %s", getClass().getName(), pttService));
	}

	/**
	 * With no activity yet the mode is kept pending and re-applied from onAttach. MODE_NONE is never
	 * applied.
	 */
	public void applyMode(int appliedMode) {
		if (appliedMode != MODE_NONE) {
			PTTActivity parent = (PTTActivity) getActivity();
			if (parent != null) {
				parent.setMode(appliedMode);
				// Cleared after the hand-off so that onAttach does not apply the same mode again.
				mode = MODE_NONE;
			} else {
				mode = appliedMode;
			}
		}
	}

	public void setSearchQuery(SearchView searchView, CharSequence query) {
		// A null or empty query leaves the search view untouched. Otherwise the query is set
		// without submitting, the view is expanded, and focus is then dropped.
		if (query != null && query.length() > 0) {
			searchView.setQuery(query, false);
			searchView.setIconified(false);
			searchView.clearFocus();
		}
	}

	public void setTabsVisibility(int visibility) {
		Activity activity = getActivity();
		if (activity != null) {
			View tabsView = activity.findViewById(R.id.tabs_main);
			if (tabsView != null) {
				tabsView.setVisibility(visibility);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		FileLogger.debug("PTTFragment", "onActivityResult (requestCode=" + requestCode + " resultCode=" + resultCode + ")");
	}

	/**
	 * Does nothing while detached, since the string is looked up through the activity.
	 */
	public void showSnackBarResource(int stringId) {
		Activity activity = getActivity();
		if (activity != null) {
			showSnackBar(activity.getString(stringId));
		}
	}

	public void showSnackBar(String text) {
		try {
			View view = getView();
			if (view != null) {
				try {
					// Duration 0 is Snackbar.LENGTH_LONG.
					Snackbar.make(view, text, 0).show();
				} catch (Exception e) {
					// A failure inside make or show is logged here and never reaches the outer
					// handler, which only sees failures from getView.
					FileLogger.log(5, "CustomToast", "show:e: text=" + text, e);
				}
			}
		} catch (Exception e) {
			FileLogger.log(6, "PTTFragment", "showSnackBarNotification:e:", e);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Re-applies a mode that applyMode recorded while there was no activity.
		applyMode(mode);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false; // Not implemented in base class.
	}

	public void updateBluetoothMenuItem(MenuItem btMenuItem, ConnectionState connectionState, ScoAudioReceiver.ScoState pttState) {
		PTTService service = PTTService.instance;
		// Defaults are visible, off icon and gray; the branches below override them.
		boolean showActionButton = true;
		boolean floorGranted = service != null && service.isFloorGranted();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		boolean bluetoothEnabled = adapter != null && adapter.isEnabled();
		int backgroundResourceId = R.drawable.bluetooth_off;
		int statusColor = Color.GRAY;
		boolean startAnimation = false;

		// The button is only shown while bluetooth is enabled
		if (!bluetoothEnabled) {
			showActionButton = false;
			backgroundResourceId = R.drawable.bluetooth_connect;
		} else if (!floorGranted) {
			// Without the floor, the off icon stays and only the tint changes: red after a failed
			// retry, white otherwise.
			statusColor = connectionState == ConnectionState.RETRY_FAILED ? Color.RED : Color.WHITE;
		} else if (connectionState == null) {
			// A null state with the floor granted shows the connect icon in gray.
			backgroundResourceId = R.drawable.bluetooth_connect;
		} else {
			// Cases are positions in the declaration order of ConnectionState
			switch (connectionState.ordinal()) {
				// Example: ordinal 0 or 1 shows the white loading icon and spins it; ordinal 7
				// falls to default, which gives the connect icon in gray; ordinal 8 keeps the off
				// icon tinted red.
				case 0:
				case 1:
					backgroundResourceId = R.drawable.bluetooth_loading;
					statusColor = Color.WHITE;
					startAnimation = true;
					break;
				case 2:
				case 3:
				case 4:
					backgroundResourceId = R.drawable.bluetooth_scanning;
					statusColor = Color.WHITE;
					break;
				case 5:
					statusColor = Color.RED;
					backgroundResourceId = R.drawable.bluetooth_connect;
					break;
				case 6:
					// Ordinal 6 shows the connect icon tinted green.
					statusColor = Color.rgb(67, 160, 71);
					backgroundResourceId = R.drawable.bluetooth_connect;
					break;
				case 8:
					statusColor = Color.RED;
					break;
				default:
					backgroundResourceId = R.drawable.bluetooth_connect;
					break;
			}
		}
		btMenuItem.setVisible(showActionButton);

		AppCompatImageView ivBluetoothStatus;
		// The cast assumes the action view is an AppCompatImageView; with no action view, only the
		// visibility is updated.
		if ((ivBluetoothStatus = (AppCompatImageView) btMenuItem.getActionView()) != null) {
			ivBluetoothStatus.setPadding(0, 0, 16, 0);
			if (spinAnimation != null) {
				spinAnimation.cancel();
			}
			ivBluetoothStatus.clearAnimation();
			// The image is cleared before the new resource is set. SRC_ATOP then paints
			// statusColor only over the pixels the icon draws.
			ivBluetoothStatus.setImageResource(0);
			ivBluetoothStatus.setImageDrawable(null);
			ivBluetoothStatus.setImageResource(backgroundResourceId);
			ivBluetoothStatus.setColorFilter(statusColor, PorterDuff.Mode.SRC_ATOP);
			if (startAnimation) {
				spinAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
				// Loaded fresh each time and repeated without end until the next update cancels
				// it.
				spinAnimation.setRepeatCount(Animation.INFINITE);
				ivBluetoothStatus.startAnimation(spinAnimation);
			}

			ivBluetoothStatus.setOnClickListener(null);
			// The listener captures floorGranted as computed in this update, not as it is at click
			// time.
			ivBluetoothStatus.setOnClickListener(new BluetoothScanToggleListener(floorGranted));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileLogger.debug("PTTFragment", "PTTFragment.onCreate ()");

		// Non-cancelable and indeterminate. Cancelled in onDestroy so it does not outlive the fragment.
		progressDialog = new ProgressDialog(getPttActivity());
		progressDialog.setTitle(R.string.app_name);
		progressDialog.setIcon(0);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);

		pttService = PTTService.instance;

		// Without a service, or below API 18, the static states keep their last values or the
		// DISCONNECTED defaults.
		if (Build.VERSION.SDK_INT >= 18 && pttService != null) {
			connectionState = pttService.getConnectionState();
			pttState = pttService.getPttStatus();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without attaching it to container; the fragment manager adds it.
		return inflater.inflate(layoutId, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= 18 && pttService != null) {
			connectionState = pttService.getConnectionState();
			pttState = pttService.getPttStatus();
			// Invalidating the menu lets the activity rebuild its items with the refreshed state.
			getPttActivity().invalidateOptionsMenu();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Runs on every view creation, so the settings are read again each time the view is
		// recreated.
		onPttReady();
	}
}
