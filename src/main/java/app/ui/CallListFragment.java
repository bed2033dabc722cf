/*
 * Shows the current push-to-talk calls in a searchable list with an on-screen talk button, and
 * keeps both in step with the call library. populateCalls reads the calls from PttpLib and decides
 * whether the talk button is shown and marked failed. It then either attaches a CallListAdapter or
 * hands the existing one a list filtered by the current search text. Broadcasts, EventBus events
 * and onPttReady all lead back to it. The search menu item is rebuilt in onCreateOptionsMenu and
 * carries its previous query across rebuilds; onCreateView must have run before populateCalls,
 * which touches callList and callsLayout without null checks.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttChannelKnobReceiverDown;
import com.dornefen.ptt.PttChannelKnobReceiverUp;
import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpCallUrgencyChangeEvent;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.widget.FailableButton;
import com.tigoptt.ptt.R;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.attachment.BroadcastReceiverHelper;
import app.attachment.FileLogger;
import app.click.AudioRoute;
import app.click.RefreshCallListEvent;
import app.click.ResourceHolder;

public class CallListFragment extends Hilt_CallListFragment {
    
    /**
     * Bound in onCreateView; its adapter is attached by the first populateCalls after the view
     * exists.
     */
    public ListView callList;
    /**
     * Created once by populateCalls and reused when the view is recreated; onDestroy also
     * unregisters it from the EventBus.
     */
    public CallListAdapter adapter;
    
    public FailableButton pttButton;
    public RelativeLayout callsLayout;
    public MenuItem searchMenuItem;
    public SearchView searchView;

    /**
     * Only handed to the CallListAdapter constructor.
     */
    public ResourceHolder callActions;

    /**
     * Unfiltered call list from the last populateCalls, replaced by an empty list rather than left
     * empty-from-library when there are no calls; findPriorityCallIndex and updateMenuVisibility
     * read it.
     */
    public List<PttpCall> calls;
    
    @Override
    public String getSubtitle() {
        return DornefenPushToTalk.getStringById(R.string.MainCall_Calls);
    }
    
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        
    	// DPAD left posts a ChannelUpEvent and DPAD right a ChannelDownEvent, and both are
    	// consumed; any other key is passed to the base handler but still reported as not
    	// consumed.
    	if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
    		EventBus.getDefault().post(new PttChannelKnobReceiverUp.ChannelUpEvent());
            return true;
    	}
    	
    	if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
    		EventBus.getDefault().post(new PttChannelKnobReceiverDown.ChannelDownEvent());
            return true;
    	}
    	
    	super.handleKeyDown(keyCode, event);
    	return false;
    }
    
    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
    	
    	// Back collapses the search view so the filter UI closes, but returns false so the
    	// activity still performs its own back handling.
    	if (KeyEvent.KEYCODE_BACK == keyCode) {
    		if (null != searchView) {
    			searchView.setIconified(true);
    			searchView.onActionViewCollapsed();
    		}
    		
    		return false; /* Don't consume the event pressing the main back button */
    	}
    	
        super.handleKeyUp(keyCode, event);
        return false;
    }
    
    @Override
    public void onPttReady() {
        super.onPttReady();
        FileLogger.debug("CallListFragment", this + "onReady()");
        
        // handleBroadcast2 ignores broadcasts while pttService is null, so this is where the list
        // is first filled once the service is ready.
        populateCalls();
    }
    
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        FileLogger.debug("CallListFragment", this + ".onCreate()");
        // Needed for onCreateOptionsMenu to be called; layoutId is read later by onCreateView, and
        // the EventBus registration is undone in onDestroy.
        setHasOptionsMenu(true);
        layoutId = R.layout.calls;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        FileLogger.debug("CallListFragment", "onCreateOptionsMenu");
        // Closing and clearing before inflating keeps repeated calls from stacking duplicate menu
        // items.
        menu.close();
        menu.clear();
        inflater.inflate(R.menu.menu_calllist, menu);

        // The old SearchView's query is read before searchView is replaced by the newly inflated
        // one, and restored by setSearchQuery below.
        CharSequence lastSearchString = null;
        if (null != searchView) {
        	lastSearchString = searchView.getQuery();
        }
        searchMenuItem = menu.findItem(R.id.option_search);
        searchView = (SearchView) searchMenuItem.getActionView();

        if (null == searchView) {
            FileLogger.error("CallListFragment", "ActionView is null!");
            return;
        }

        // Tabs are hidden while the search field has focus and shown again when focus leaves.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setTabsVisibility(View.GONE);
                } else {
                    setTabsVisibility(View.VISIBLE);
                }   
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String text) {
                        // Returning false leaves submit to SearchView's default handling;
                        // filtering happens on every text change instead.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String text) {
                        // The adapter's CallFilter is created on the first keystroke and reused.
                        // An empty query shows the no-active-calls texts, any other query the
                        // no-results text.
                        if (null == adapter.callFilter) {
                            adapter.callFilter = adapter.new CallFilter();
                        }
                        adapter.callFilter.filter(text);
                        showNoResults(text.isEmpty());
                        return false;
                    }
                });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                setTabsVisibility(View.VISIBLE);
                return false;
            }
        });
        
        // The Bluetooth item is only updated on API 18 and later, from PTTFragment's static
        // connection and PTT state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            updateBluetoothMenuItem(menu.findItem(R.id.option_bluetooth), PTTFragment.connectionState,
                    PTTFragment.pttState);            
        }

        setSearchQuery(searchView, lastSearchString);

        // Hides the search item when there are no calls.
        updateMenuVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FileLogger.debug("CallListFragment", this + ".onCreateView()");
        // Uses the layoutId set in onCreate, so onCreate must run first.
        View ret = inflater.inflate(layoutId, container, false);
        if (null == ret) {
            return null;
        }
        
        callList = (ListView) ret.findViewById(R.id.callListLayout);
        // Lets focusable views inside the rows take focus, for example under DPAD navigation.
        callList.setItemsCanFocus(true);
        
        pttButton = (FailableButton) ret.findViewById(R.id.ptt_button);
        
        callsLayout = (RelativeLayout) ret.findViewById(R.id.calls_layout);
        
        View emptyView = ret.findViewById(R.id.empty_view);
        // The ListView shows emptyView whenever its adapter is empty; hidePttButton starts the
        // list at full height until populateCalls decides otherwise.
        callList.setEmptyView(emptyView);
        hidePttButton();
        
        // Tapping the empty view switches the main tabs fragment to tab index 2 when both the
        // activity and its main fragment exist, and only logs a warning otherwise.
        emptyView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                PTTActivity pttAct = getPttActivity();
                if (pttAct != null) {
                    MainTabsFragment mainFragment = pttAct.mMainFragment;
                    if (mainFragment == null) {
                        FileLogger.warn("PttActivity", "PTTActivity.showContactScreen: mMainFragment is NULL");
                    } else {
                        mainFragment.setCurrentTab(2);
                    }
                }
            }
        });
        
        /*
         * Status modes adapter; it is not attached to any view here.
         */
        ArrayAdapter<CharSequence> statusModeAdapter = ArrayAdapter
                .<CharSequence>createFromResource(getAppContext(), R.array.SettingsPresence_StatusModesArray,
                        android.R.layout.simple_spinner_item);
        
        statusModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        PttButtonTouchListener pttButtonTouchlistener = new PttButtonTouchListener();
        // Floor requests and releases are driven entirely by this touch listener.
        pttButton.setOnTouchListener(pttButtonTouchlistener);

        // Register the calls state receiver
        callStateReceiver.register(this, "CallListFragment");

        return ret;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileLogger.debug("CallListFragment", this + ".onDestroy()");
        callStateReceiver.unregister(this);
        EventBus.getDefault().unregister(this);
        // The bus holds its subscribers strongly, so the adapter's finalize would never run.
        if (adapter != null) {
            EventBus.getDefault().unregister(adapter);
        }
    }

    /**
     * Maps touches on the on-screen button to floor control: press requests the floor unless
     * already held, lift, cancel or outside releases it and clears the failed look, and a drag
     * leaving the button releases it early. onTouch returns false in every path, so the button
     * still receives the events.
     */
    public class PttButtonTouchListener implements View.OnTouchListener {
        public final boolean isPttActive() {
            return pttService.floorHeld;
        }
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumeEvent = false;
            FailableButton button = (FailableButton) v;
            int action = event.getAction();

            // Every touch event also reports a click on the view.
            v.performClick();
            
            // The rectangle is in the view's own coordinates, matching getX and getY; for a
            // 200x100 button a move to (250, 40) lies outside, so the floor is released and the
            // audio route and press logic below are skipped.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                Rect r = new Rect();
                r.set(0, 0, pttButton.getWidth(), pttButton.getHeight());
                // only process if it's within our bounds
                if (!r.contains((int) event.getX(), (int) event.getY())) {
                    if (isPttActive()) {
                        pttService.releaseFloor();
                    }
                    return consumeEvent;
                }
            }
            
            // Runs for every event that was not a move out of bounds, before the floor logic.
            AudioRoute.setBluetooth(false);
            
            if (action == MotionEvent.ACTION_DOWN) {
                // The isPttActive checks keep the floor from being requested twice or released
                // when not held.
                if (!isPttActive()) {
                    pttService.requestFloor();
                }
            } else if (action == MotionEvent.ACTION_OUTSIDE 
                    || action == MotionEvent.ACTION_UP 
                    || action == MotionEvent.ACTION_CANCEL) {
                if (isPttActive()) {
                    pttService.releaseFloor();
                }
                button.setFailed(false);
            }
            return consumeEvent;
        }
    }

    /**
     * Returns the position of the first call in state 8, otherwise of the first call in state 6.
     * @return the priority call's position, or -1 if there is none
     */
    public final int findPriorityCallIndex() {
        PttpCall priorityCall = null;

        // Two passes make a state 8 call anywhere win over an earlier state 6 call: states [6, 3,
        // 8] give 2, [6, 3, 1] give 0, an empty list gives -1.
        for (int i = 0; i < calls.size(); i++) {
            priorityCall = calls.get(i);
            if (priorityCall.getState() == 8) {
                return i;
            }
        }

        for (int i = 0; i < calls.size(); i++) {
            priorityCall = calls.get(i);
            if (priorityCall.getState() == 6) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Undoes the space reserved in populateCalls: the button is hidden and callsLayout goes back
     * to filling its parent with no bottom margin.
     */
    public final void hidePttButton() {
        pttButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.bottomMargin = 0;
        callsLayout.setLayoutParams(params);
    }

    /**
     * Every action in this filter, including the string from pttp_event_to_str(32), leads to a
     * full populateCalls through handleBroadcast2.
     */
    public final BroadcastReceiverHelper callStateReceiver = new BroadcastReceiverHelper() {
        {
            filter.setPriority(1);
            filter.addAction("com.dornefen.ptt.intent.action.CALL_STATE_CHANGED");
            filter.addAction("com.dornefen.ptt.intent.action.MESSAGE_STATE_CHANGED");
            filter.addAction("UPDATE_UI");
            filter.addAction(PttpModuleJNI.pttp_event_to_str(32));
        }

        @Override
        public void onReceive2(Intent i) {
            handleBroadcast2(CallListFragment.this, i);
        }
    };

    /**
     * Only redraws rows without reloading calls; registered in onResume and unregistered in
     * onPause, so it is active only while the fragment is resumed.
     */
    public final BroadcastReceiverHelper idleRefreshReceiver = new BroadcastReceiverHelper() {
        {
            filter.setPriority(1);
            filter.addAction("com.dornefen.ptt.intent.action.ACTION_REFRESH_CALL_IDLE");
        }

        @Override
        public void onReceive2(Intent i) {
            handleBroadcast2(CallListFragment.this, i);
        }
    };

    /**
     * Static, so it takes the fragment explicitly. While pttService is null it only logs. The
     * reload actions re-read the calls and then notify the adapter; the idle action only notifies,
     * so rows redraw from the same data.
     */
    public static void handleBroadcast2(CallListFragment callListF, Intent i) {
        String action = i.getAction();
        FileLogger.debug("CallListFragment", callListF + ".handleBroadcast(): received action " + action);
        if (callListF.pttService != null) {
            if ("com.dornefen.ptt.intent.action.CALL_STATE_CHANGED".equals(action) ||
                    "com.dornefen.ptt.intent.action.MESSAGE_STATE_CHANGED".equals(action) ||
                    PttpModuleJNI.pttp_event_to_str(32).equals(action) ||
                    "UPDATE_UI".equals(action)) {
                callListF.populateCalls();
                callListF.adapter.notifyDataSetChanged();
            } else if ("com.dornefen.ptt.intent.action.ACTION_REFRESH_CALL_IDLE".equals(action)) {
                callListF.adapter.notifyDataSetChanged();
            }
        } else {
            FileLogger.debug("CallListFragment", callListF + ".handleBroadcast(): ptt is null, doing nothing");
        }
    }


    public final void populateCalls() {
        FileLogger.debug("CallListFragment", "CallListFragment.populateCalls()");
        PttpLib pttpLib = PttpLib.Companion.getInstance(getAppContext());
        calls = pttpLib.getCalls();
        if (calls.size() > 0) {
            // PttButtonOnScreen defaults to true; when it is off the button stays hidden even
            // during an active call.
            if (pttPreferences.preferences.getBoolean("PttButtonOnScreen", true)) {
                // With calls present but none active, the button is hidden.
                if (pttpLib.hasActiveCall()) {

                    pttButton.setVisibility(View.VISIBLE);
                    
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    ViewGroup.MarginLayoutParams paramsButton = (ViewGroup.MarginLayoutParams) pttButton.getLayoutParams();

                    // Reserves the button's height plus its top and bottom margins below the list,
                    // e.g. height 120 with margins 10 and 20 leaves 150 pixels so the list stops
                    // above the button.
                    params.bottomMargin = paramsButton.height + paramsButton.bottomMargin + paramsButton.topMargin;
                    callsLayout.setLayoutParams(params);

                    PttpCall pttpCurrentCall = pttpLib.getActiveCall();
                    if (pttpCurrentCall != null ) {
                        // Only an active call in state 6 shows the button as not failed; any other
                        // state marks it failed, and a null active call leaves the flag unchanged.
                        if (pttpCurrentCall.getState() == 6) {
                            pttButton.setFailed(false);
                        } else {
                            pttButton.setFailed(true);
                        }
                    }
                } else {
                    hidePttButton();
                }
            } else {
                hidePttButton();
            }
        } else {
            FileLogger.debug("CallListFragment", "CallListFragment.populateCalls()3");
            // Normalises to an empty list so later size checks and the adapter always get a
            // non-null list.
            calls = Collections.emptyList();
            hidePttButton();
        }

        FileLogger.debug("CallListFragment", "With " + calls.size() + " calls");

        // With no adapter on the ListView (first fill, or a recreated view) the adapter gets the
        // unfiltered list; once attached, every refresh re-applies the current search text so the
        // filter survives the reload.
        if (null == callList.getAdapter()) {

            if (null == this.adapter ) {
                this.adapter = new CallListAdapter(getActivity(), 
                        this,
                        this.calls, 
                        this.pttService, 
                        pttpLib, 
                        this.callActions);
            } else {
                adapter.calls = this.calls;
                adapter.visibleCalls = this.calls;
            }

            callList.setAdapter(adapter);
        } else {
            String searchString = "";
            if(null != searchView) {
                searchString = searchView.getQuery().toString();
            }

            List<PttpCall> filteredCalls = CallListAdapter.filterCalls(calls, searchString);
            adapter.calls = filteredCalls;
            adapter.visibleCalls = filteredCalls;

            // The priority call is found in the full list, then mapped into the filtered one: a
            // call at full index 3 that is second after filtering selects row 1, and one filtered
            // out gives -1 so the selection is left as it was.
            int priorityIndex = findPriorityCallIndex();
            if (priorityIndex != -1) {
                priorityIndex = filteredCalls.indexOf(calls.get(priorityIndex));
            }
            if (priorityIndex != -1) {
                callList.setSelection(priorityIndex);
            }
        }
        updateMenuVisibility();
    }

    public final void showNoResults(boolean noCalls) {
        // findChildView may return null for any of these views, so each is checked separately.
        View noResults = findChildView(R.id.no_results);
        View noActiveCalls = findChildView(R.id.no_active_calls);
        View noActiveCallsDescription = findChildView(R.id.no_active_calls_description);
        
        // noCalls true shows the no-active-calls title and description and hides no-results; false
        // does the reverse.
        if (noCalls) {
            if (noResults != null) {
                noResults.setVisibility(View.GONE);
            }
            if (noActiveCalls != null) {
                noActiveCalls.setVisibility(View.VISIBLE);
            }
            if (noActiveCallsDescription != null) {
                noActiveCallsDescription.setVisibility(View.VISIBLE);
            }
        } else {
            if (noResults != null) {
                noResults.setVisibility(View.VISIBLE);
            }
            if (noActiveCalls != null) {
                noActiveCalls.setVisibility(View.GONE);
            }
            if (noActiveCallsDescription != null) {
                noActiveCallsDescription.setVisibility(View.GONE);
            }
        }
    }

    public final void updateMenuVisibility() {
        // The search item is visible only when there are calls; with none the no-active-calls
        // texts are forced on, but nothing here switches them off when calls return.
        boolean hasCalls = calls.size() > 0;
        if (null != searchMenuItem) {
            searchMenuItem.setVisible(hasCalls);
        }
        if (!hasCalls) {
            showNoResults(true);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();

        FileLogger.debug("CallListFragment", this + "onPause()");
        // Paired with the registration in onResume.
        idleRefreshReceiver.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FileLogger.debug("CallListFragment", this + "onResume()");
        idleRefreshReceiver.register(this, "CallListFragment");
    }

    /**
     * MAIN thread mode delivers both events on the UI thread, as they touch the adapter and views;
     * a RefreshCallListEvent only redraws, while an urgency change also reloads the calls.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshCallListEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PttpCallUrgencyChangeEvent event) {
        populateCalls();
        adapter.notifyDataSetChanged();
    }
    
}
