package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpCallUrgencyChangeEvent;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpGroup;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSettings;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.view.IconicsImageButton;
import com.tigoptt.ptt.R;

import app.attachment.IconFactory;
import app.call.IncomingCallNotifier;
import app.click.SWIGTYPE_p_QByteArray;
import app.click.PttAudioManager;
import app.click.PttAudioPlayer;
import app.click.PttpHelper;
import app.click.RefreshCallListEvent;
import app.click.ResourceHolder;
import app.click.UpdateEvent;
import app.contacts.ContactHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * This class is responsible for managing the UI of each item of the list of calls.
 * Filtering is also done in this class.
 */
public class CallListAdapter extends BaseAdapter implements Filterable {

	public Context context;
	public PTTService service;
	public PTTFragment fragment;
	public List<PttpCall> calls;
	public List<PttpCall> visibleCalls; // This list holds all visible calls depending on the status of filtering
	public CallFilter callFilter;
	public final ResourceHolder stateFormatter;
	public PttpLib session;
	public PttAudioManager audioPlayer;
	public IconicsImageButton playButton;
	public int talkingColor, idleColor;

	/**
	 * Constructor of the CallListAdapter class. Assigning the objects and setting up the adapter
	 */
	public CallListAdapter(Context context, PTTFragment fragment, List<PttpCall> calls, PTTService service, PttpLib session,
			ResourceHolder stateFormatter) {

		this.context = context;
		this.fragment = fragment;
		this.calls = calls;
		// Both fields start as the same list object, so every call is shown and changes to calls
		// appear directly until a filter publishes its results.
		this.visibleCalls = calls;
		this.service = service;
		this.session = session;
		this.stateFormatter = stateFormatter;
		this.audioPlayer = session.getAudioControl();
		this.talkingColor = context.getResources().getColor(R.color.call_icon_talking);
		this.idleColor = Color.WHITE;

		// Paired with the unregister in CallListFragment.onDestroy; the bus keeps this adapter
		// reachable until then, so finalize alone would never run.
		org.greenrobot.eventbus.EventBus.getDefault().register(this);
	}

	/**
	 * Unregisters the adapter from the event bus.
	 */
	@Override
	public void finalize() throws Throwable {
		super.finalize();

		org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
	}

	/**
	 * The number of currently visible calls.
	 */
	@Override
	public int getCount() {
		// Positions handed to getItem and getView index this filtered list, not calls.
		return visibleCalls.size();
	}

	/**
	 * Called when the adapter needs the filter for a list
	 */
	@Override
	public Filter getFilter() {
		// The filter is created on first use and the same instance is returned afterwards.
		if (callFilter == null) {
			callFilter = new CallFilter();
		}

		return callFilter;
	}

	/**
	 * Retrieve the item associated with the specified position in the list
	 */
	@Override
	public Object getItem(int position) {
		return visibleCalls.get(position);
	}

	/**
	 * The position of an item is used as its id.
	 */
	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id changes whenever filtering or the list changes the order.
		return position;
	}

	/**
	 * Filters out the calls to determine (to retrieve) the items to be visible on the current list.
	 *
	 * @param calls Original list of items in the list
	 * @param text  Reference key (text) used for filtering
	 * @return Filtered list, where all items have their UI name that contains the text
	 */
	public static List<PttpCall> filterCalls(List<PttpCall> calls, String text) {
		// A null or empty text returns the given list object itself, not a copy.
		if (text != null && !text.isEmpty()) {
			text = text.toLowerCase();

			List<PttpCall> filteredCalls = new ArrayList<PttpCall>();
			for (PttpCall call : calls) {
				// Matching is a case-insensitive substring test, so "ops" matches "Ops Team".
				// Every call must have a non-null UI name here.
				if (call.getUiName().toLowerCase().contains(text)) {
					filteredCalls.add(call);
				}
			}

			calls = filteredCalls;
		}

		return calls;
	}

	/**
	 * Creating the reference for the current UI context. Identify the objects within the layout and assign actions to the buttons.
	 * These all depends on the current circumstances, such as the type of the current call, the state of the call, etc...
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every visual property below is set on each bind, including the
		// default cases.
		final PttpCall item = visibleCalls.get(position);
		final PttpContact contact = item.getPeerContact();

		ViewGroup view;
		if (convertView == null) {
			view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.call_list_item, parent, false);
		} else {
			view = (ViewGroup) convertView;
		}

		TextView title = (TextView) view.findViewById(R.id.title);
		View endCallButton = view.findViewById(R.id.endcall_button);
		final View answerAudioButton = view.findViewById(R.id.answer_audio_button);

		title.setText(item.getUiName());

		// Only types 2 and 3 count as audio for the hang-up rule below.
		boolean isAudio = item.getType() == 3 || item.getType() == 2;

		/*
		 * The hang-up button is hidden for calls on groups having flag 4, and for calls of type 2 or 3 unless setting 94 allows
		 * ending them
		 */
		PttpGroup group = session.findGroup(contact.getUri());
		if (session.hasGroup(contact.getUri()) && group != null && group.hasFlag(4)) {
			endCallButton.setVisibility(View.INVISIBLE);
		} else {
			PttpSettings settings = session.getSettings();
			// A missing settings object counts as allowing the hang-up button.
			if (!(settings == null ? true : settings.getBool(94)) && isAudio) {
				endCallButton.setVisibility(View.INVISIBLE);
			} else {
				endCallButton.setVisibility(View.VISIBLE);
			}
		}

		/*
		 * Set the visibility of the "answer call" button
		 */

		if (item.getState() == 4) {
			answerAudioButton.setVisibility(View.VISIBLE);
		} else {
			// GONE removes the answer button from the layout, while the other buttons use
			// INVISIBLE and keep their space.
			answerAudioButton.setVisibility(View.GONE);
		}

		// This is the same view as title.
		TextView title_box = (TextView) view.findViewById(R.id.title);
		TextView subtitle_box = (TextView) view.findViewById(R.id.subtitle);
		ImageView icon_box = (ImageView) view.findViewById(R.id.icon);
		// The field is overwritten on every bind, so it holds only the button of the most recently
		// bound row.
		playButton = (IconicsImageButton) view.findViewById(R.id.play_audio_button);

		PttpCall call = item;

		String subtitle = "";

		// Group contacts get the group icon, other contacts a contact icon
		Context ctx = DornefenPushToTalk.instance.getApplicationContext();
		int color = androidx.core.content.ContextCompat.getColor(DornefenPushToTalk.instance.getApplicationContext(), R.color.contact_icon_online);
		Drawable img = null;
		if (contact.getContactType() == 1) {
			Drawable tmp_img = androidx.core.content.ContextCompat.getDrawable(ctx, R.drawable.notification_group);
			if (null != tmp_img) {
				Drawable.ConstantState cs = tmp_img.getConstantState();
				if (null != cs) {
					// A mutated copy of the constant state lets this row be tinted without tinting
					// other drawables built from the same resource. If the drawable or its
					// constant state is null, img stays null.
					img = cs.newDrawable().mutate();
				}
			}
		} else {
			int size = 24;
			int strokeSize = 2;

			com.mikepenz.iconics.IconicsDrawable iconBuilder = new com.mikepenz.iconics.IconicsDrawable(ctx);
			iconBuilder.icon(CommunityMaterial.Icon.cmd_account);
			iconBuilder.sizeDp(size);
			iconBuilder.paddingDp(strokeSize);
			iconBuilder.color(color);

			img = iconBuilder;
		}

		// The drawable is set as the background because the urgency tint below reads it back with
		// getBackground.
		icon_box.setBackgroundDrawable(img);

		// The subtitle text depends on the state of the call
		int state = call.getState();
		switch (state) {
		case 7: {
			PttpContact talker = call.getLastTalker();
			long elapsed = PttpModuleJNI.PttpCall_getElapsedSinceLastActivity(call.nativePtr, call);
			// A type 0 call with no participants gets only the no-participants text, and only when
			// the participant list is enabled. Otherwise the subtitle stays empty and the talker
			// checks are skipped.
			if (call.getParticipants().isEmpty() && call.getType() == 0) {
				if (session.isSetting93Enabled()) {
					subtitle = stateFormatter.resources.getString(R.string.Calls_NoParticipants);
				}
				break;
			}
			// A negative elapsed value or an unknown talker falls back to the generic state text.
			if (!talker.isUnknown() && elapsed > -1L) {
				if (elapsed < 60L) {
					subtitle = String.format(stateFormatter.resources.getString(R.string.CallState_LastTalkedSeconds),
							talker.getDisplayName(), Long.valueOf(elapsed));
					break;
				}
				// Whole minutes come from integer division, so 125 seconds shows as 2.
				subtitle = String.format(stateFormatter.resources.getString(R.string.CallState_LastTalkedMinutes),
						talker.getDisplayName(), Long.valueOf(elapsed / 60L));
				break;
			}
			subtitle = stateFormatter.config.getTypedFormattedString(R.array.PttpCallState, state, subtitle);
			break;
		}

		case 8: {
			PttpContact talker = call.getLastTalker();
			String talkerName = talker.isUnknown() ? stateFormatter.resources.getString(R.string.CallTalker_Unknown)
					: talker.getDisplayName();
			subtitle = stateFormatter.config.getTypedFormattedString(R.array.PttpCallState, state, talkerName);
			break;
		}

		case 9:
		// States 9 and 10 share the same reason lookup and formatting.
		case 10: {
			int reason = PttpModuleJNI.PttpCall_getStateReason(call.nativePtr, call);
			String reasonText = stateFormatter.config.getTypedString(R.array.PttpCallStateReason, reason);
			subtitle = stateFormatter.config.getTypedFormattedString(R.array.PttpCallState, state, reasonText);
			break;
		}

		default:
			subtitle = stateFormatter.config.getTypedFormattedString(R.array.PttpCallState, state, (Object) null);
			break;
		}

		// The call's last state is put under the peer contact name
		subtitle_box.setText(subtitle);

		// Setting the color of the call item
		Drawable shape = null;
		switch (call.getState()) {
		case 7:
			if (call.isActive()) {
				shape = IconFactory.getResourceDrawable(R.drawable.list_item_active_background_shape);
			} else {
				shape = IconFactory.getResourceDrawable(R.drawable.list_item_background);
			}
			break;

		case 8:
			// Priority is checked before activity, so a prioritary call keeps the talking
			// background even when it is active.
			if (PttpModuleJNI.PttpCall_isPrioritary(call.nativePtr, call)) {
				shape = IconFactory.getResourceDrawable(R.drawable.list_item_talking_background_shape);
			} else {
				if (call.isActive()) {
					shape = IconFactory.getResourceDrawable(R.drawable.list_item_active_background_shape);
				} else {
					shape = IconFactory.getResourceDrawable(R.drawable.list_item_background);
				}
			}
			break;

		case 6:
			shape = IconFactory.getResourceDrawable(R.drawable.list_item_talk_background_shape);
			break;

		case 9:
		case 10:
			shape = IconFactory.getResourceDrawable(R.drawable.list_item_denied_background_shape);
			break;

		default:
			shape = IconFactory.getResourceDrawable(R.drawable.list_item_background);
			break;
		}

		view.setBackgroundDrawable(shape);
		
		
		// Setting the color of the call item titles; PttpCall state
		title_box.setTextColor(ContactHelper.getTextColor(item));
		subtitle_box.setTextColor(ContactHelper.getTextColor(item));
		

		// Tint the icon by the urgency level of the call
		int urgency = PttpModuleJNI.PttpCall_currentUrgencyLevel(item.nativePtr, item);
		Drawable icon = icon_box.getBackground();
		int imgColor = Color.WHITE;
		// Levels other than 2 and 3 use white, which MULTIPLY leaves unchanged. This reset matters
		// because recycled rows keep their previous filter.
		switch (urgency) {
		case 3:
			imgColor = Color.RED;
			break;

		case 2:
			imgColor = Color.YELLOW;
			break;
		}

		icon.setColorFilter(imgColor, PorterDuff.Mode.MULTIPLY);

		// Configure the play button for unheard audio
		PttAudioManager audioManager = audioPlayer;
		if (!call.getListOfUnheardAudios().isEmpty()) {
			playButton.setVisibility(View.VISIBLE);

			PttAudioPlayer player = audioManager.audioRecord;
			// Only the call whose id matches the player's currentAudioId while the player state is 2 gets
			// the talking icon.
			Object playing = player.playbackState == 2 ? player.currentAudioId : Integer.valueOf(0);
			if (playing.equals(call.getId())) {
				playButton.setImageResource(R.drawable.ic_phone_in_talk);
				playButton.setColorFilter(talkingColor);
				playButton.refreshDrawableState();
			} else {
				playButton.setImageResource(R.drawable.ic_phone_paused);
				playButton.setColorFilter(idleColor);
				playButton.refreshDrawableState();
			}

			playButton.setOnClickListener(new CallItemClickListener(this, call));
		} else {
			// INVISIBLE keeps the button's space so row layouts line up.
			playButton.setVisibility(View.INVISIBLE);
		}

		// Click handler
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the floor is held, this handler, the hang-up handler and the answer
				// handler all ignore clicks.
				if (service.floorHeld) {
					return;
				}

				PttpModuleJNI.PttpCall_setActive(item.nativePtr, item);
			}
		});

		// Long click handler
		view.setOnLongClickListener(new android.view.View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				ListItemActionCallback actionCallback = new ListItemActionCallback(CallListAdapter.this, item, 0);

				MaterialSimpleListAdapter itemAdapter = new MaterialSimpleListAdapter(actionCallback);

				// Playing the last audio is offered only when there is a last received audio
				String lastAudioPath = PttpHelper.getNativeString(
						new SWIGTYPE_p_QByteArray(PttpModuleJNI.PttpCall_getLastReceivedAudio(item.nativePtr, item)));
				// The options are added in this order: play last audio, participants, then chat.
				// Each one appears only when its condition holds.
				if (!lastAudioPath.isEmpty()) {
					MaterialSimpleListItem.Builder option1 = new MaterialSimpleListItem.Builder(context);
					option1.content(context.getString(R.string.PlayLastAudio_Label));
					com.mikepenz.iconics.IconicsDrawable icon1 = new com.mikepenz.iconics.IconicsDrawable(context);
					icon1.icon(CommunityMaterial.Icon2.cmd_replay);
					icon1.colorRes(R.color.white);
					option1.icon(icon1);
					option1.iconPaddingDp(10);
					option1.backgroundColorRes(R.color.material_grey);
					option1.id(2L);

					itemAdapter.add(option1.build());
				}

				if (session.isSetting93Enabled()) {
					MaterialSimpleListItem.Builder option2 = new MaterialSimpleListItem.Builder(context);
					option2.content(context.getString(R.string.Calls_ShowParticipants));
					com.mikepenz.iconics.IconicsDrawable icon2 = new com.mikepenz.iconics.IconicsDrawable(context);
					icon2.icon(CommunityMaterial.Icon2.cmd_phone_log);
					icon2.colorRes(R.color.white);
					option2.icon(icon2);
					option2.iconPaddingDp(10);
					option2.backgroundColorRes(R.color.material_grey);
					option2.id(0L);

					itemAdapter.add(option2.build());
				}

				if (session.isSetting96Enabled()) {
					MaterialSimpleListItem.Builder option3 = new MaterialSimpleListItem.Builder(context);
					option3.content(context.getString(R.string.Calls_OpenChat));
					com.mikepenz.iconics.IconicsDrawable icon3 = new com.mikepenz.iconics.IconicsDrawable(context);
					icon3.icon(CommunityMaterial.Icon.cmd_email);
					icon3.colorRes(R.color.white);
					option3.icon(icon3);
					option3.iconPaddingDp(10);
					option3.backgroundColorRes(R.color.material_grey);
					option3.id(1L);

					itemAdapter.add(option3.build());
				}

				MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);

				dialog.title(item.getUiName());
				dialog.adapter(itemAdapter, null);
				dialog.show();

				// Returning false leaves the long press unconsumed, so releasing the touch can
				// also run the click handler above.
				return false;
			}

		});

		/* Hang up the call manually */
		endCallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (service.floorHeld) {
					return;
				}

				PttpModuleJNI.PttpCall_end(item.nativePtr, item);
			}
		});

		/* Answering the call */
		answerAudioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (service.floorHeld) {
					return;
				}

				IncomingCallNotifier notifier = new IncomingCallNotifier(context, item);
				boolean handled = notifier.handleAction(IncomingCallNotifier.CallAction.ACCEPT, session.getAudioControl());
				// The answer button stays visible if accepting was not handled, so the user can
				// try again.
				if (handled) {
					answerAudioButton.setVisibility(View.GONE);
				}
			}
		});

		return view;
	}

	/**
	 * All three events only redraw the rows. MAIN thread mode keeps notifyDataSetChanged on the UI
	 * thread.
	 */
	@org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(PttpCallUrgencyChangeEvent e) {
		notifyDataSetChanged();
	}

	@org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(RefreshCallListEvent e) {
		notifyDataSetChanged();
	}

	@org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(UpdateEvent e) {
		notifyDataSetChanged();
	}

	/**
	 * This class is responsible for filtering out the items and publishing the results.
	 */
	public class CallFilter extends Filter {
		@Override
		public FilterResults performFiltering(CharSequence prefix) {
			// Filter runs this off the UI thread and reads calls without copying it.
			FilterResults results = new FilterResults();

			// Assign the filtered items to a list of calls
			List<PttpCall> filteredCalls = CallListAdapter.filterCalls(calls, prefix == null ? null : prefix.toString());
			results.count = filteredCalls.size();
			results.values = filteredCalls;

			return results;
		}

		@Override
		public void publishResults(CharSequence constraint, FilterResults results) {
			// This runs on the UI thread. With no filter text, visibleCalls becomes the calls
			// object itself again. An empty result invalidates the list instead of reporting a
			// change.
			visibleCalls = (List<PttpCall>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
