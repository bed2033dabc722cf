/*
 * Shows one call's duration, its participant count, and a searchable participant list.
 * onCreateView inflates the layout, finds the list and count views, registers the UPDATE_UI
 * receiver, and sets callId from saved state, or to "" when there is none. onPttReady resolves the
 * call from PttpLib by that id and falls back to a new native call when no id matches. It then
 * starts a DurationTimer that refreshes the duration every minute and fills a UserListAdapter with
 * the participants. onCreateView must run before onPttReady, because onPttReady uses membersList,
 * participantsView and callId. The options menu installs a SearchView whose text filters the
 * adapter, and the back key collapses that search.
 */
package app.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.attachment.BroadcastReceiverHelper;
import app.attachment.FileLogger;
import app.click.MultiCallback;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpUser;
import com.tigoptt.ptt.R;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public class CallDetailFragment extends PTTFragment
{
	public static final int ZERO_INDEX = 0;
	private static final String TAG = "CallDetailFragment";
	/**
	 * Bundle key under which onSaveInstanceState stores the call id and onCreateView reads it
	 * back.
	 */
	private static final String CALL_ID = "CallDetailFragmentCallId";

	public ListView membersList;
	public TextView participantsView;
	public UserListAdapter adapter;
	public CountDownTimer durationTimer;
	/**
	 * Null until onPttReady resolves it; getSubtitle and updateDuration dereference it, so they
	 * depend on onPttReady having run.
	 */
	public PttpCall call;
	public String callId;
	/**
	 * The same list object is handed to the adapter. The UPDATE_UI receiver replaces it in both
	 * places.
	 */
	public List<PttpUser> participants;
	public SearchView searchView;

	public CallDetailFragment()
	{
		super();
		FileLogger.debug(TAG, "CallDetailFragment created without call, let's hope onCreate restore the call");
	}

	@Override
	public String getSubtitle()
	{
		// The localized pattern receives the call's UI name as its single format argument.
		return String.format(DornefenPushToTalk.getStringById(R.string.Calls_Participants), call.getUiName());
	}

	@Override
	public boolean handleKeyUp(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// Back is consumed (true) only when it collapses an expanded search. An already
			// iconified search, or no search view, returns false so back is handled elsewhere.
			case KeyEvent.KEYCODE_BACK:
				if (searchView != null)
				{
					if (!searchView.isIconified())
					{
						searchView.setIconified(true);
						searchView.onActionViewCollapsed();
					}
					else
					{
						return false;
					}

					return true;
				}
				return false;
			default:
				// Other keys go to super, but super's result is ignored and false is always
				// returned.
				super.handleKeyUp(keyCode, event);
				return false;
		}
	}


	@Override
	public void onPttReady()
	{
		FileLogger.debug(TAG, this + ".onReady()");

		super.onPttReady();
		// Resolved only once; if a call is already set from an earlier onPttReady, it is kept.
		if (call == null)
		{
			PttpLib ptt = PttpLib.Companion.getInstance(getAppContext());

			// find the call for the id, or use an empty call if there is none
			String id = callId;
			// Throws if callId is null.
			Intrinsics.checkNotNullParameter(id, "id");
			PttpCall foundCall = null;
			// Linear scan; the first call whose id equals callId wins.
			for (PttpCall candidate : ptt.getCalls())
			{
				if (Intrinsics.areEqual(candidate.getId(), id))
				{
					foundCall = candidate;
					break;
				}
			}
			if (foundCall == null)
			{
				// A fresh native call stands in when no id matches, so the code below always has a
				// non-null call to test with isNull.
				foundCall = new PttpCall(PttpModuleJNI.new_PttpCall(), true);
			}
			call = foundCall;
		}
		if (call.isNull())
		{
			FileLogger.debug(TAG, "No call to show yet");
			finishHost();
		}
		// Called once directly so the text is set before the timer's first tick.
		updateDuration();
		// Long.MAX_VALUE milliseconds means the countdown practically never ends; it ticks every
		// 60000 ms, once a minute, until onPause cancels it.
		durationTimer = new DurationTimer(this, Long.MAX_VALUE, 60000L).start();

		participants = call.getParticipants();
		updateParticipantCount();

		adapter = new UserListAdapter(getActivity(), participants, this, PttpLib.Companion.getInstance(getAppContext()), pttService);
		membersList.setAdapter(adapter);

		// Reapplies a query that was typed into the search view before the adapter existed.
		if (searchView != null)
		{
			adapter.getFilter().filter(searchView.getQuery());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FileLogger.debug(TAG, this + ".onCreate()");
		layoutId = R.layout.call_detail;
		setHasOptionsMenu(true);
	}

	/**
	 * Called with View.VISIBLE when the participant search closes (MultiCallback), like the call
	 * list's own close listener: the main tabs come back.
	 */
	public final void updateList(int visibility)
	{
		setTabsVisibility(visibility);
	}

	public final void updateDuration()
	{
		// The native duration is in seconds. For example, 3725 s gives hours = 1 and minutes =
		// (3725 % 3600) / 60 = 2, shown as "1h 2m"; leftover seconds are dropped.
		long totalSeconds = PttpModuleJNI.PttpCall_getDuration(call.nativePtr, call);
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		TextView durationView = (TextView) findChildView(R.id.duration);
		// The view can be missing, and then the update is skipped.
		if (durationView != null)
		{
			durationView.setText(getString(R.string.CallDetail_CallDuration, String.valueOf(hours) + "h " + String.valueOf(minutes) + "m"));
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		FileLogger.debug(TAG, "onCreateOptionsMenu");
		// Closed and cleared before inflating, so repeated calls do not stack duplicate menu
		// items.
		menu.close();
		menu.clear();
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.menu_calllist, menu);

		// The old search view's query is captured before searchView is replaced, then restored
		// into the new one by setSearchQuery at the end.
		CharSequence query = (searchView != null) ? searchView.getQuery() : null;
		MenuItem searchViewMenuItem = menu.findItem(R.id.option_search);

		searchView = (SearchView) searchViewMenuItem.getActionView();

		if (searchView == null)
		{
			// Returns early with no listeners set and the bluetooth item left as inflated.
			FileLogger.error(TAG, "ActionView is null!");
			return;
		}

		searchView.setOnQueryTextFocusChangeListener(new FieldFocusListener(this, 0));

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextChange(String newText)
			{
				// The adapter is null until onPttReady, so text typed earlier is applied there
				// instead.
				if (adapter != null)
				{
					adapter.getFilter().filter(newText);
				}
				// Returning false leaves SearchView's default handling in place.
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query)
			{
				return false;
			}
		});

		searchView.setOnCloseListener(new MultiCallback(this, 2));

		// The bluetooth menu item is refreshed only on API level 18 or higher.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			MenuItem item = menu.findItem(R.id.option_bluetooth);
			updateBluetoothMenuItem(item, PTTFragment.connectionState, PTTFragment.pttState);
		}
		setSearchQuery(searchView, query);
	}

	public final void updateParticipantCount()
	{
		// Exactly one participant picks the singular resource; zero or two or more pick the plural
		// one.
		int stringId = (participants.size() == 1) ? R.string.CallDetail_Participant : R.string.CallDetail_Participants;
		// Formats the count followed by the chosen word, for example "3 " plus the plural string.
		participantsView.setText(String.format("%d %s",
				participants.size(),
				getString(stringId)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(layoutId, container, false);

		if (rootView == null)
			return null;

		TextView emptyView = new TextView(getActivity());

		membersList = (ListView) rootView.findViewById(R.id.membersListLayout);
		membersList.setHeaderDividersEnabled(true);
		membersList.setItemsCanFocus(true);
		membersList.setEmptyView(emptyView);
		participantsView = (TextView) rootView.findViewById(R.id.participants);

		// Registered here on each view creation and unregistered in onDestroy.
		updateReceiver.register(this, TAG);

		if (savedInstanceState != null)
		{
			// getString returns null when the key is absent, which onPttReady's null check
			// rejects.
			callId = savedInstanceState.getString(CALL_ID);
		} else
		{
			callId = "";
		}

		return rootView;
	}

	/**
	 * Listens only for UPDATE_UI, at filter priority 1.
	 */
	public final BroadcastReceiverHelper updateReceiver = new BroadcastReceiverHelper()
	{
		{
			filter.setPriority(1);
			filter.addAction("UPDATE_UI");
		}

		@Override
		public void onReceive2(Intent intent)
		{
			String action = intent.getAction();

			FileLogger.debug(TAG, CallDetailFragment.this + ".handleBroadcast(): received action: " + action);
			// Both guards skip updates that arrive before the service is connected or before
			// onPttReady has resolved the call.
			if (pttService == null)
			{
				FileLogger.debug(TAG, CallDetailFragment.this + ".handleBroadcast(): mPtt is null, doing nothing");
				return;
			}
			if (call == null)
			{
				FileLogger.debug(TAG, CallDetailFragment.this + ".handleBroadcast(): call is null, doing nothing");
				return;
			}

			if ("UPDATE_UI".equals(action))
			{
				participants = call.getParticipants();
				updateParticipantCount();
				// users and filteredUsers both get the new unfiltered list, so an active search
				// filter no longer applies until the query changes again.
				adapter.users = participants;
				adapter.filteredUsers = participants;
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		FileLogger.debug(TAG, this + ".onDestroy()");

		updateReceiver.unregister(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		FileLogger.debug(TAG, this + ".onPause()");

		if (durationTimer != null)
		{
			// The timer is only cancelled here; a new one is created only in onPttReady.
			durationTimer.cancel();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		FileLogger.debug(TAG, this + ".onResume()");
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Falls back to callId while call is null. The saved id is read back in onCreateView.
		outState.putString(CALL_ID, (call != null) ? call.getId() : callId);
	}

}
