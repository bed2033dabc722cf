/*
 * Displays the message history with one peer (a contact, a group or the server) as a list, or as a
 * grid when the media filter is chosen. onCreateView finds the views and registers the broadcast
 * receiver. onPttReady then sets the static permission flags, loads messages through loadMessages,
 * puts one MessageAdapter on both the list and the grid, and wires the send, attach, save-contact
 * and group-connect controls. MessageAdapter keeps the full list and a filtered visibleMessages
 * list, picks a row layout per message type and has a MessageRowVisitor fill each row. Broadcasts
 * and EventBus events either refresh controls through updateControls or rebind rows by call id.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import javax.inject.Inject;

import app.attachment.AttachmentController;
import app.attachment.BroadcastReceiverHelper;
import app.attachment.FileLogger;
import app.attachment.IconFactory;
import app.attachment.PermissionsManager;
import app.attachment.ResourceHelper;
import app.bluetooth.ConnectOrSyncTask;
import app.click.GroupStore;
import app.click.PttAudioManager;
import app.filter.FilterModes;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpAudioMessage;
import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpCallbackRequest;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpGroupAdvert;
import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpMediaMessage;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpMessageVisitor;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSettings;
import com.dornefen.ptt.PttpTextMessage;
import com.dornefen.ptt.PttpUser;
import com.dornefen.widget.GlideView;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageButton;
import com.mikepenz.iconics.view.IconicsImageView;
import com.tigoptt.ptt.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the messages exchanged with a contact, a group or the server.
 */
public class MessagesViewerFragment extends Hilt_MessagesViewerFragment {

	private static final String TAG = "MessagesViewerFragment";
	
	/**
	 * Selects which list loadMessages fetches and which controls updateControls shows.
	 * SAVEDCONTACT loads and titles like CONTACT, but updateControls leaves its controls as they
	 * are.
	 */
	public enum PeerType { CONTACT, SAVEDCONTACT, GROUP, SERVER }

    /**
     * These flags are static, so every instance shares them. onPttReady writes them, and
     * updateControls and the visibility code read them.
     */
    public static boolean sendEnabled;
	public static boolean imageAllowed;
    public static boolean videoAllowed;
    /**
     * Static so that a view recreated in onCreateView can restore the progress bar state last set
     * by the ProgressEvent handler.
     */
    public static boolean progressVisible = false;


    @Inject
    public PttAudioManager userStore;
    @Inject
    public GroupStore groupStore;
	
	@Inject
	public PermissionsManager attachmentHost;
	
	/**
	 * Stays null until onPttReady runs. updateRow and onOptionsItemSelected dereference it, so
	 * both depend on onPttReady having run first.
	 */
	public MessageAdapter messageAdapter = null;
	public ListView messagesList;
	public GridView mediaGrid;
	public View sendControls;
	public View groupConnectLayout;
	public View saveContactLayout;
	public EditText sendText;
	public View sendButton;
	public View attachButton;
	public Button saveContactButton;
    public Button connectGroupButton;

	/**
	 * The peer fields are set by newForUser or by onViewStateRestored, and onSaveInstanceState
	 * writes them out under matching keys.
	 */
	public PeerType peerType;
	public String remoteUri = null;
	public String groupUri = null;
	public String groupName = "";
	public String sender = null;
	public AttachmentController attachmentHelper = null;
	public ProgressBar progressBar = null;
	/**
	 * Changed only in onOptionsItemSelected. getView reads it to switch to grid cells when it is
	 * 4, and MessageFilter reads it to choose which message types to keep.
	 */
	public int filterMode = 1; // 1 = all, 2 = chats, 3 = audio, 4 = images
	
	public MessagesViewerFragment() {
		super();
	}
	
	@Override
	public String getSubtitle() {
		PttpLib ptt = PttpLib.Companion.getInstance(getAppContext());
		if (peerType == PeerType.CONTACT || peerType == PeerType.SAVEDCONTACT) {
			if (ptt.hasContact(remoteUri)) {
				PttpContact user = ptt.findUser(remoteUri);
				return user == null ? "" : user.getName();
			} else {
				return remoteUri;
			}
		} if (peerType == PeerType.GROUP) {
			return groupName;
		} if (peerType == PeerType.SERVER) {
			return "WebAdmin";
		} else {
			return "";
		}
	}
	
	@Override
	public void onPttReady() {
		FileLogger.debug(TAG, this + "onReady()");

		super.onPttReady();

		PttpLib ptt = PttpLib.Companion.getInstance(getAppContext());
		sendEnabled = ptt.isSetting79Enabled();
		
		// Missing settings count as allowed for 80/81 and as denied for 74/61
		PttpSettings settings = ptt.getSettings();
		// Images need RCS configured and both settings true. For example, with no settings object
		// and RCS configured, the first test passes, but current is null, so imageAllowed ends
		// false.
		if ((settings == null || settings.getBool(80)) && ptt.isRcsConfigured()) {
			PttpSettings current = ptt.getSettings();
			imageAllowed = current != null && current.getBool(74);
		} else {
			imageAllowed = false;
		}
		settings = ptt.getSettings();
		// Video follows the same two-step check as images, using setting 81 as the gate and
		// setting 61 as the permission.
		if ((settings == null || settings.getBool(81)) && ptt.isRcsConfigured()) {
			PttpSettings current = ptt.getSettings();
			videoAllowed = current != null && current.getBool(61);
		} else {
			videoAllowed = false;
		}

		// The local variable and the field receive the same new adapter. Because the list and the
		// grid share it, one filter pass updates whichever of the two is visible.
		final List<PttpMessage> messages = loadMessages();
		final MessageAdapter messageAdapter = this.messageAdapter = new MessageAdapter(getActivity(), messages);
		messagesList.setAdapter(messageAdapter);
        mediaGrid.setAdapter(messageAdapter);

		final PttpLib ptt2 = PttpLib.Companion.getInstance(getAppContext());

		// Allow contact to be saved
		if (peerType == PeerType.CONTACT) {
			// Only CONTACT wires the save button. A SAVEDCONTACT peer leaves it without a
			// listener.
			saveContactButton.setOnClickListener(new SettingClickListener(this, 1));
		}
		
        sendButton.setOnClickListener(new ClickListener(this, ptt2, 0));
        
		// The controller is built once. A later onPttReady, for example from onViewStateRestored,
		// keeps it together with the imageAllowed and videoAllowed values it was given at
		// construction.
		if (attachmentHelper == null) {
			attachmentHelper = new AttachmentController(
					attachmentHost,
					getActivity(),
					attachButton,
					imageAllowed,
					videoAllowed,
					new MessageActionCallback(this, ptt2));
		}
		
		// The connect button appears only when groupStore knows groupUri.
		if (groupStore.hasGroup(getAppContext(), groupUri)) {
			connectGroupButton.setVisibility(View.VISIBLE);
			connectGroupButton.setOnClickListener(new GroupClickListener(this, ptt2));
		} else {
			connectGroupButton.setVisibility(View.GONE);
		}
		
		// updateControls also sets sendControls for each peer type, so whichever of the two runs
		// last decides its visibility.
		if (sendEnabled) {
			sendControls.setVisibility(View.VISIBLE);
		} else {
			sendControls.setVisibility(View.GONE);
		}
		
		// show attach button
		if (sendEnabled
				&& (imageAllowed
				|| videoAllowed)
				) {
			attachButton.setVisibility(View.VISIBLE);
		} else {
			attachButton.setVisibility(View.GONE);
		}

		// The text field and the send button follow sendEnabled alone. The attach button above
		// also needs at least one of the media flags.
		sendText.setVisibility(sendEnabled ? View.VISIBLE : View.GONE);
		sendButton.setVisibility(sendEnabled ? View.VISIBLE : View.GONE);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		FileLogger.debug(TAG, "onActivityResult " + "(requestCode=" + requestCode + " resultCode=" + resultCode + ")");
		super.onActivityResult(requestCode, resultCode, data);
		if (attachmentHelper != null) {
			attachmentHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// layoutId must be set here, before onCreateView inflates it. groupName is looked up from
		// groupStore only when the caller did not supply one.
		super.onCreate(savedInstanceState);
		FileLogger.debug(TAG, this + ".onCreate()");
		
		setHasOptionsMenu(true);
		this.layoutId = R.layout.messages_viewer;
        if (groupName.isEmpty()) {
            PttpContact group = groupStore.findGroup(getAppContext(), groupUri);
            groupName = group == null ? "" : group.getName();
        }
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		FileLogger.debug(TAG, "onCreateOptionsMenu " + FilterModes.name(filterMode));
		menu.close();
		menu.clear();
		inflater.inflate(R.menu.menu_messages_filter, menu);

		MenuItem item = menu.findItem(R.id.option_filter);

		IconicsDrawable icon = new IconicsDrawable(getAppContext());
		icon.icon(CommunityMaterial.Icon.cmd_filter);
		icon.color(Color.WHITE);
		icon.sizeDp(24);
		item.setIcon(icon);

		menu.findItem(R.id.filter_all).setChecked(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Finds every view the other methods use and registers broadcastReceiver; the matching
		// unregister happens in onDestroy.
		View v = inflater.inflate(layoutId, container, false);
		if (v == null) return null;

		// Views
		this.messagesList = (ListView) v.findViewById(R.id.messagesLayout);
		this.mediaGrid = (GridView) v.findViewById(R.id.media_messages_grid);
		this.sendControls = v.findViewById(R.id.send_controls);
        this.groupConnectLayout = v.findViewById(R.id.layout_conect_group);
        this.saveContactLayout = v.findViewById(R.id.layout_save_contact);
		this.sendText = (EditText) v.findViewById(R.id.send_text);
		this.sendButton = v.findViewById(R.id.send_button);
		this.attachButton = v.findViewById(R.id.send_attachment_button);
        this.connectGroupButton = (Button) v.findViewById(R.id.connect_group_button);
		this.saveContactButton = (Button) v.findViewById(R.id.saveContact);

		// Lets focusable children inside rows, such as the play, call and add-group buttons,
		// receive focus and clicks.
		this.messagesList.setItemsCanFocus(true);
		
		broadcastReceiver.register(this, TAG);
		
		progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
		// Restores the bar from the static flag, which the ProgressEvent handler keeps current.
		if (progressVisible) {
		    progressBar.setVisibility(View.VISIBLE);
        }

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FileLogger.debug(TAG, this + ".onDestroy()");
		
		this.broadcastReceiver.unregister(this);

	}

	/**
	 * UPDATE_UI and event 32 only refresh the controls. Any other action is expected to carry the
	 * call id extra. Messages are then reloaded, and each one whose call id matches is passed to
	 * updateRow.
	 */
	private void handleBroadcast(Intent intent) {
		String action = intent.getAction();
		FileLogger.debug(TAG, this + ".handleBroadcast(): received action " + action);
		// With no service, loadMessages would return an empty list, so returning here skips the
		// reload.
		if (this.pttService == null) {
			FileLogger.debug(TAG, this + ".handleBroadcast(): ptt is null, doing nothing");
			return;
		}
		if ("UPDATE_UI".equals(action) || PttpModuleJNI.pttp_event_to_str(32).equals(action)) {
			updateControls();
			return;
		}
		String callId = intent.getStringExtra("com.dornefen.ptt.intent.extra.CALL_ID");
		for (PttpMessage message : loadMessages()) {
			if (callId.equals(message.getCallId())) {
				updateRow(callId, message);
			}
		}
	}

	/**
	 * Scans visibleMessages for rows with the given call id. On-screen matches are replaced and
	 * rebound in place; their child index is i minus the first visible position, so with first 10
	 * and last 15 a match at 12 is child 2. Off-screen matches only set found. When nothing
	 * matches, the message is added.
	 */
	private void updateRow(String callId, PttpMessage message) {
		int firstIndex = messagesList.getFirstVisiblePosition();
		int lastIndex = messagesList.getLastVisiblePosition();
		FileLogger.debug(TAG, this + ".updateRow(): callId=" + callId);
		FileLogger.debug(TAG, this + ".updateRow(): firstIndex=" + firstIndex);
		FileLogger.debug(TAG, this + ".updateRow(): lastIndex=" + lastIndex);
		boolean found = false;
		for (int i = 0; i < messageAdapter.getCount(); i++) {
			PttpMessage row = messageAdapter.getMessageAt(i);
			// A null entry also counts as a match, and when it is on screen it is replaced with
			// message.
			if (row == null || callId.equals(row.getCallId())) {
				// Only rows on screen have a view to refresh
				if (i >= firstIndex && i <= lastIndex) {
					ViewGroup rowView = (ViewGroup) messagesList.getChildAt(i - firstIndex);
					if (rowView != null) {
						messageAdapter.visibleMessages.set(i, message);
						messageAdapter.bindMessage(rowView, message);
					}
				}
				found = true;
			}
		}
		if (!found) {
			// ArrayAdapter.add appends to the list handed to its constructor, which is messages.
			// The new row shows only while visibleMessages is that same list, as under the all
			// filter.
			messageAdapter.add(message);
		}
	}
	
	/**
	 * Returns an empty list when the service is missing, and a new empty list when getIm gives
	 * null. CONTACT and SAVEDCONTACT both read by remoteUri.
	 */
	public final List<PttpMessage> loadMessages() {
		final PttpLib ptt = PttpLib.Companion.getInstance(getAppContext());
		if (this.pttService == null) return Collections.emptyList();

		List<PttpMessage> messages = new ArrayList<PttpMessage>();
		PttpIm im = ptt.getIm();
		if (im != null) {
			if (peerType == PeerType.GROUP) {
				messages = im.getGroupMessages(groupUri);
			} else if (peerType == PeerType.SERVER) {
				messages = im.getServerMessages();
			} else {
				messages = im.getUserMessages(remoteUri);
			}
			// Drop the notification once everything is read
			if (!im.hasUnreadMessages()) {
				if (ptt.getStatusNotifier() != null) {
					ptt.getStatusNotifier().notificationManager.cancel(1000);
				}
			}
		}

		return messages;
	}

	/**
	 * getCount, getItem, getView and getItemViewType all read visibleMessages. The list given to
	 * ArrayAdapter matters only to add.
	 */
	public class MessageAdapter extends ArrayAdapter {

		public final Context context;
		public final MessagesViewerFragment fragment = MessagesViewerFragment.this;
		public List<PttpMessage> messages; 
		public List<PttpMessage> visibleMessages;
		public MessageFilter filter;
        
		/**
		 * Matches by call id and removes only the first hit from messages. If messages has no hit,
		 * the method returns without touching visibleMessages or notifying. Otherwise it removes
		 * the first hit in visibleMessages and invalidates the view.
		 */
		public void removeMessage(final PttpMessage msg) {
			boolean removed = false;
			
			for (int i = 0; i < messages.size(); i++) {
				PttpMessage msg2 = messages.get(i);
				if (msg2.getCallId().equals(msg.getCallId())) {
					messages.remove(i);
					removed = true;
					break;
				}
			}

			if (!removed) {
				return;
			}

			for (int i = 0; i < visibleMessages.size(); i++) {
				PttpMessage msg2 = visibleMessages.get(i);
				if (msg2.getCallId().equals(msg.getCallId())) {
					visibleMessages.remove(i);
					break;
				}
			}
			notifyDataSetInvalidated();
		}
		
		public MessagesViewerFragment getFragment() {
			return fragment;
		}

		/**
		 * Positions index the filtered list, not messages, so they match the positions the list or
		 * grid shows.
		 */
		public PttpMessage getMessageAt(int position) {
			return visibleMessages.get(position);
		}
		
		
		/**
		 * This visitor is responsible for displaying the message on the UI
		 */
		public class MessageRowVisitor extends PttpMessageVisitor {


			/**
			 * Each visit method looks up child ids in this row and expects the layout that getView
			 * chose for that message type.
			 */
			public final View rowView;
			public final MessageAdapter adapter = MessageAdapter.this;

			public MessageRowVisitor(View rowView) {
				this.rowView = rowView;
			}

			public MessageAdapter getAdapter() {
				return adapter;
			}
			
			/**
			 * Deletes the message from the store, drops it from the adapter, shows a snackbar,
			 * then posts a MessageEvent to other EventBus subscribers. removeMissingMedia follows
			 * the same sequence.
			 */
			public final void removeMissingAudio(PttpAudioMessage message) {
				PttpLib ptt = PttpLib.Companion.getInstance(getAppContext());
				PttpIm im = ptt.getIm();
				if (im != null) {
					im.deleteSingleMessage(message);
				}
				messageAdapter.removeMessage(message);
				showSnackBarResource(R.string.MessagesAudioViewer_noExist);
				EventBus.getDefault().post(new MessagesFragment.MessageEvent());
			}
			
			public final void removeMissingMedia(PttpMediaMessage message) {
				PttpLib ptt = PttpLib.Companion.getInstance(getAppContext());
				PttpIm im = ptt.getIm();
				if (im != null) {
					im.deleteSingleMessage(message);
				}
				messageAdapter.removeMessage(message);
				showSnackBarResource(R.string.MessagesMediaViewer_noExist);
				EventBus.getDefault().post(new MessagesFragment.MessageEvent());
				
			}
			
			/**
			 * Three cases apply. With a local file, the view opens it. With an image, or a
			 * transfer under way, there is no listener. Anything else, for example a video with no
			 * local URI that is not transferring, gets a fetch listener.
			 */
			public final void bindMediaClick(GlideView imageView, final PttpMediaMessage mediaMessage)
			{
				// Set message listeners

				if (!mediaMessage.getLocalUri().isEmpty()) {
					imageView.setOnClickListener(new MessageClickListener2(this, mediaMessage, 1));
				} else if (mediaMessage.getMimeType().startsWith("image/")
						|| mediaMessage.isTransfering()
					) {
					// Do nothing
				} else {
					imageView.setOnClickListener(new MediaFetchClickListener(this, mediaMessage));
				}
			}
			
			
			/**
			 * Only incoming messages in a group show the sender's name; every other row hides the
			 * view. Layouts without a user_name view are skipped.
			 */
			public final void bindSenderName(final PttpMessage message)
			{
				final TextView user_view = (TextView) rowView.findViewById(R.id.user_name);
				if (user_view == null)
					return;
				
				
				if (peerType == PeerType.GROUP && message.isIncoming()) {
					user_view.setText(message.getSender().getName());
				} else {
					user_view.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void visitPttpAudioMessage(final PttpAudioMessage message) {
				final TextView duration_view = (TextView) rowView.findViewById(R.id.duration);
				final ImageView play_button = (IconicsImageView) rowView.findViewById(R.id.play_button);
				final SeekBar seek_bar = (SeekBar) rowView.findViewById(R.id.seek_bar);

				bindSenderName(message);
                seek_bar.setOnTouchListener(NoOpTouchListener.INSTANCE);

				
				// Get and set duration
				final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
				try {
					mediaMetadataRetriever.setDataSource(message.getLocalMediaUrl());
					String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					
					duration_view.setText(ResourceHelper.formatDuration(Integer.parseInt(duration)));
					
					FileLogger.debug("MessageViewVisitor", "duration: " + duration);
				} catch (Exception ex) {
					// The audio file could not be read
					message.getLocalMediaUrl();
					new Handler().post(new ConnectOrSyncTask(this, message, 1));
				} finally {
					try {
						mediaMetadataRetriever.release();
					} catch (Exception ignored) {
					}
				}

				
				// Set message listeners
				play_button.setOnClickListener(new ClickListener(this, message, 1));
			}
			
			@Override
			public void visitPttpCallbackRequest(PttpCallbackRequest message) {
				final TextView text_view = (TextView) rowView.findViewById(R.id.text);
				final TextView title_view = (TextView) rowView.findViewById(R.id.title);
				final ImageView call_button = (IconicsImageButton) rowView.findViewById(R.id.call_button);
				final ImageView add_group_button = (IconicsImageButton) rowView.findViewById(R.id.add_group_button);
				
				title_view.setVisibility(View.INVISIBLE);
                add_group_button.setVisibility(View.GONE);

                text_view.setText(R.string.MessagesViewer_CallbackRequest);
                
                final PttpLib ptt = PttpLib.Companion.getInstance(getAppContext());
				PttpSettings callSettings = ptt.getSettings();
				if (message.isOutgoing() || !(callSettings == null || callSettings.getBool(94))) {
					call_button.setVisibility(View.GONE);
                } else {
					call_button.setOnClickListener(new MessageClickListener(this, ptt, message, 1));
                }
                
			}


			@Override
			public void visitPttpGroupAdvert(PttpGroupAdvert message) {
				final TextView text_view = (TextView) rowView.findViewById(R.id.text);
				final TextView title_view = (TextView) rowView.findViewById(R.id.title);
				final ImageView call_button = (IconicsImageButton) rowView.findViewById(R.id.call_button);
				final ImageView add_group_button = (IconicsImageButton) rowView.findViewById(R.id.add_group_button);

				
				title_view.setText(R.string.MessagesViewer_GroupAdvertisement);
				text_view.setText(message.getAdvertised().getName());
				
				// Outgoing adverts show no actions. Incoming ones can be called, and can be added
				// only when setting 77 allows it.
				if (message.isOutgoing()) {
					call_button.setVisibility(View.GONE);
					add_group_button.setVisibility(View.GONE);
				} else {
					final PttpLib ptt = PttpLib.Companion.getInstance(getAppContext());
					call_button.setOnClickListener(new GroupAdvertClickListener(this, ptt, message));
					
					if (ptt.isSetting77Enabled()) {
						add_group_button.setOnClickListener(new ClickListener(this, message, 2));
					} else {
						add_group_button.setVisibility(View.GONE);
					}
				}
						
			}
			
			@Override
			public void visitPttpMediaMessage(final PttpMediaMessage message) {
				final GlideView image_view = (GlideView) rowView.findViewById(R.id.image);
				
				FileLogger.debug("MessageViewVisitor", "Message uri remote: " + message.getRemoteUri());
				FileLogger.debug("MessageViewVisitor", "Message uri local: " + message.getLocalUri());
				
				//
				// Initial status
				//
				image_view.setState(GlideView.LoadState.INITIAL);				
				if (message.getMimeType().startsWith("image/")) {
					image_view.setState(GlideView.LoadState.IMAGE_DOWNLOADING);
				} else if (!message.getLocalUri().isEmpty() && !message.getRemoteUri().isEmpty()) {
					image_view.setState(GlideView.LoadState.VIDEO_DOWNLOADED);	
				} else if (message.isTransfering() || message.isEncoding()) {
					image_view.setProgress(message.progress());
					image_view.setState(GlideView.LoadState.VIDEO_DOWNLOADING);
				} else if (message.isTransferFailed() || message.isEncodeFailed()) {
					image_view.setState(GlideView.LoadState.ERROR);
				} else {
					image_view.setState(GlideView.LoadState.VIDEO_PENDING);				
				}

				//
				// Default image
				//
				boolean image = message.getMimeType().startsWith("image/");
				// A placeholder drawable is set first, so the cell shows something until the real
				// image or thumbnail loads.
				image_view.setImage(image ? R.drawable.notification_image : R.drawable.ic_menu_play_clip);

				//
				// Image URI
				//
				String thumbnailUri = message.getLocalUri();
				if (!image && !message.localThumbnailUrl().isEmpty()) {
					thumbnailUri = message.localThumbnailUrl();
				}
				
				String remoteUri = image ? message.getRemoteUri() : message.remoteThumbnailUrl(); 
				
				if (thumbnailUri.isEmpty()) {
					// Nothing local yet, load from the remote URL
					if (!remoteUri.isEmpty()) {
						image_view.loadUrl(remoteUri, new MediaLoadCallback(this, message, image_view));
					}
				} else {
					// Load image from file; a missing file is handled later
					File f = new File(thumbnailUri);
					// A recorded local path whose file is gone is removed through a posted task,
					// so the adapter list changes after this getView call returns, not during it.
					if (!f.exists()) {
						new Handler().post(() -> removeMissingMedia(message));
					} else {					
					image_view.setImageUrl(thumbnailUri);
				}
				}
										

				bindMediaClick(image_view, message);
				bindSenderName(message);
				
			}
			
			@Override
			public void visitPttpTextMessage(final PttpTextMessage message) {
				final TextView text_view = (TextView) rowView.findViewById(R.id.text);
				text_view.setText(message.text());
				bindSenderName(message);
			}
		}

		/**
		 * messages, visibleMessages and the ArrayAdapter's own list all start as the same list
		 * object.
		 */
		public MessageAdapter(final Context context, final List<PttpMessage> messages) {
			super(context, R.layout.message_view_item, messages);
			this.context = context;
			this.messages = messages;
			this.visibleMessages = messages;
		}
		
		@Override
		public Filter getFilter() {
		     if (filter == null) {
		         filter = new MessageFilter();
		        }
		        return filter;
		      }

		@Override
		public Object getItem(final int position) {
			return visibleMessages.get(position);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		
				
		@Override
		public int getItemViewType(final int position) {
			PttpMessage message = visibleMessages.get(position);
			
			if (message == null) {
				FileLogger.error("MessageViewRowAdapter", "getItemViewType:e: message == null");
				return 0;
			}
			
			return message.isOutgoing() ? 0 : 1;
		}

        @Override
		public View getView(final int position, final View convertView, final ViewGroup parent) 
		{
			ViewGroup rowView;
			final PttpMessage message = visibleMessages.get(position);
			int item_layout = R.layout.message_view_text_item;

			//
			// Get the layout file
			//
			if (message != null) {
				// Types 2 and 3 use the call layout, 6 the audio layout and 5 the media layout.
				// Anything else, including a null message, keeps the text layout.
				switch (message.getType()) {
				case 2:
				case 3:
					item_layout = R.layout.message_view_call_item;
					break;

				case 6:
					item_layout = R.layout.message_view_audio_item;
					break;

				case 5:
					item_layout = R.layout.message_view_media_item;
					break;

				case 0:
				default:
					item_layout = R.layout.message_view_text_item;
					break;

				}
			}
			
			// Grid cells bind only type 5 messages. Filter mode 4 keeps only type 5, so the other
			// branch leaves a blank cell.
			if (filterMode == 4) {
			     rowView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.message_view_media_grid_item, parent, false);
			     
			     if (message != null && message.getType() == 5) {
			          final MessageRowVisitor visitor = new MessageRowVisitor(rowView);
			          message.accept(visitor);
			     }

			     return rowView;
			}

			//
			// Create the row view
			//
			rowView = (ViewGroup) LayoutInflater.from(context).inflate(item_layout, parent, false);

			//
			// Adjust the message layout, based on the message type and origin (sent or
			// received)
			//
			final RelativeLayout background_view = (RelativeLayout) rowView.findViewById(R.id.backgroundLayout);
			final LinearLayout date_view = (LinearLayout) rowView.findViewById(R.id.dateLayout);
			final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)background_view.getLayoutParams();
			
			final LinearLayout mediaMessageLayout = (LinearLayout) rowView.findViewById(R.id.media_message_content_layout);

			int paddingTop = background_view.getPaddingTop();
			int paddingLeft = background_view.getPaddingLeft();
			int paddingRight = background_view.getPaddingRight();
			int paddingBottom = background_view.getPaddingBottom();
			// The value holds the display density multiplier. The default of 160 is used only if
			// getResources throws. At density 2.0, lmargin is 110 px, rmargin 14 px and vmargin 4
			// px.
			float dpi = 160;
			try {
				dpi = MessagesViewerFragment.this.getResources()
						.getDisplayMetrics().density;
			} catch (Exception ex) {
				FileLogger.log(6, "MessageViewRowAdapter", "initListItemLayout:density:e:", ex);
			}
			
			// Leave some borders
			float lmargin = 55 * dpi;
			float rmargin = 7 * dpi;
			float vmargin = 2 * dpi;
			
			
			// Outgoing bubbles go to the end with a left margin, and received ones go to the start
			// with a right margin. Media rows get no margin. At density 2.0, outgoing media
			// padding is 4, 4, 18, 4 for left, top, right and bottom.
			if (message != null && message.isOutgoing()) { // Sent message
				
				if (message.getType() != 5) {
					params.setMargins((int) lmargin, 0, 0, 0);
				}
				
				params.gravity = Gravity.END;
				paddingRight = (int) rmargin;
				if (message.getType() == 5) { // Sent media
					paddingLeft = (int) vmargin;
					paddingTop = (int) vmargin;
					paddingRight = (int) (vmargin + rmargin);
					paddingBottom = (int) vmargin;
				} else if (message.getType() == 6) {
					paddingLeft = 0;
					paddingBottom = 0;
				}
				background_view.setBackgroundResource(R.drawable.message_baloon_sent);
			} else { // Received message
				
				if (message != null && message.getType() != 5) {
					params.setMargins(0, 0, (int) lmargin, 0);
				}
				
				params.gravity = Gravity.START;
				paddingLeft = (int) rmargin;
				if (message != null && message.getType() == 5) { // Received media
					paddingRight = (int) vmargin;
					paddingTop = (int) vmargin;
					paddingLeft = (int) (rmargin + vmargin);
					paddingBottom = (int) vmargin;
				} else if (message != null && message.getType() == 6) {
					paddingRight = 0;
					paddingBottom = 0;
				}
				background_view.setBackgroundResource(R.drawable.message_baloon_received);
			}
			
			// The mutated layout params go to the media content layout when the row has one, and
			// otherwise to the date layout.
			if (mediaMessageLayout != null) {
				mediaMessageLayout.setLayoutParams(params);
			} else {
				date_view.setLayoutParams(params);
			}
			
			background_view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

			//
			// Now show data
			//
			bindMessage(rowView, message);

			// Compute date
			final PttpMessage prevMessage = position > 0 ? getMessageAt(position - 1) : null;
			final String prevMsgTimestamp = 
					prevMessage != null ? (prevMessage.getTimestamp().isEmpty() ?
							prevMessage.getDate() : 
							MessagesViewerFragment.formatDateLabel(MessagesViewerFragment.this, prevMessage.getTimestamp())) : "";
							
			final String msgTimestamp = message != null ? 
					(message.getTimestamp().isEmpty() ? message.getDate() : MessagesViewerFragment.formatDateLabel(MessagesViewerFragment.this, message.getTimestamp())) : "";
			
			if (!msgTimestamp.equals(prevMsgTimestamp)) {
				// Assign visibility in the date_separator_sublayout
				View date_sub_view = rowView.findViewById(R.id.dateLineSeparator);
				date_sub_view.setVisibility(View.VISIBLE);
										
				//Assign values to the textview of date_separator_sublayout
				TextView dateLineValue = (TextView) rowView.findViewById(R.id.dateLineSeparatorValue);
				dateLineValue.setText(msgTimestamp);
			}
			return rowView;
		} // getView
		
		@Override
		public int getCount() {
			return visibleMessages.size();
		}

		/**
		 * Shared by getView and updateRow. The time text is whatever follows the first space, so a
		 * timestamp "day time" shows "time". Without a space, or with a space as the last
		 * character, the whole string is shown.
		 */
		public void bindMessage(final ViewGroup rowView, final PttpMessage message) {
			if (message == null)
				return;

			// Update timestamp
			final TextView date_view = (TextView) rowView.findViewById(R.id.date);
			final String ts = message.getTimestamp();
			final int pos = ts.indexOf(' ');
			date_view.setText(pos >= 0 && pos < ts.length() - 1 
					? ts.substring(pos + 1)
					: ts);

			//
			// Is outgoing - update delivered/sending status
			//
			if (message.isOutgoing()) {

				final TextView date = (TextView) rowView.findViewById(R.id.date);
				final IconicsImageView delivered = (IconicsImageView) rowView.findViewById(R.id.delivered);

                // Unsent rows say sending and cannot be clicked. Failed rows show the undelivered
                // icon and resend when tapped. Any other outgoing row shows the delivered icon.
                if (message.isUnsent()) {
					date.setText(R.string.MessagesViewer_Sending);
					delivered.setVisibility(View.GONE);
					rowView.setClickable(false);
				} else if (message.isFailed()) {
					date.setText(R.string.MessagesViewer_TapToResend);
					delivered.setVisibility(View.VISIBLE);
					delivered.setImageDrawable(IconFactory.getDeliveryIcon(false));
					rowView.setOnClickListener(new MessageClickListener2(this, message, 0));
				} else {
					delivered.setVisibility(View.VISIBLE);
					delivered.setImageDrawable(IconFactory.getDeliveryIcon(true));
					
					rowView.setClickable(false);
				}
			}

			// Update message according to type
			final MessageRowVisitor visitor = new MessageRowVisitor(rowView); 
			message.accept(visitor);
		}

		/**
		 * Filter runs performFiltering off the UI thread and publishResults on it. Mode 1 hands
		 * back messages itself, so visibleMessages is again the same list as messages.
		 */
		public class MessageFilter extends Filter {

			@Override
			public FilterResults performFiltering(CharSequence constraint) {
				FileLogger.debug("MessageViewRowAdapter", "MessageFilter.performFiltering " + FilterModes.name(filterMode));
				FilterResults res = new FilterResults();
				int messageType;

				if (filterMode == 1) {
					res.count = messages.size();
					res.values = messages;

				} else {

					final ArrayList<PttpMessage> result = new ArrayList<>();
					// Mode 3 keeps type 6 and mode 4 keeps type 5. Mode 2 keeps type 0 plus every
					// type other than 5 and 6, so from types 0, 2, 5 and 6 it keeps 0 and 2.
					switch (filterMode) {
					case 3:
						messageType = 6;
						break;
					case 4:
						messageType = 5;
						break;
					default:
						messageType = 0; // chats: everything that is neither audio nor media
						break;
					}

					for (final PttpMessage m : messages) {
						if(m.getType() == messageType) {
							result.add(m);
						} else if (messageType == 0 && m.getType() != 6
								&& m.getType() != 5) {
							result.add(m);
							}
					}
					res.count = result.size();
					res.values = result;
				}

				return res;
			}

			@Override
			public void publishResults(CharSequence constraint, FilterResults results) {
				FileLogger.debug("MessageViewRowAdapter", "MessageFilter.publishResults " + results.count);
				visibleMessages = (List<PttpMessage>) results.values;

				// An empty result invalidates the view rather than just notifying a change.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

		}
	} // MessageAdapter
	
	@Override
	public void onPause() {
		super.onPause();
		FileLogger.debug(TAG, this + ".onPause()");
	}

	@Override
	public void onResume() {
		super.onResume();
		FileLogger.debug(TAG, this + ".onResume()");
 
		// updateControls switches on peerType, so peerType must be set before the fragment
		// resumes.
		updateControls();
	}	
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		outState.putSerializable("mPeer", peerType);
		outState.putString("mRemoteUri", remoteUri);
		outState.putString("mGroupUri", groupUri);
		outState.putString("mGroupName", groupName);
		outState.putString("mSender", sender);
		attachmentHelper.onSaveInstanceState(outState);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// EventBus delivers pending sticky events on registration, so a ProgressEvent or
		// ActivityResultEvent posted while the fragment was stopped is handled here.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onViewStateRestored(final Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey("mPeer")) {
			this.peerType = (PeerType) savedInstanceState.getSerializable("mPeer");
			this.remoteUri = savedInstanceState.getString("mRemoteUri");
			this.groupUri = savedInstanceState.getString("mGroupUri");
			this.groupName = savedInstanceState.getString("mGroupName");
			this.sender = savedInstanceState.getString("mSender");
			attachmentHelper.onRestoreInstanceState(savedInstanceState);
			updateControls();
			onPttReady();
		}
		super.onViewStateRestored(savedInstanceState);
	}
	
	/**
	 * For CONTACT, the save layout shows only when the URI is not a stored contact, and send
	 * controls stay unless all three flags are false. For GROUP, send controls need a live call;
	 * the connect layout needs no live call and a stored group. SERVER hides all three.
	 * SAVEDCONTACT changes nothing.
	 */
	public final void updateControls() {

		PttpLib ptt = PttpLib.Companion.getInstance(getAppContext());
		switch (peerType) {
		case CONTACT:
			if (ptt.hasContact(remoteUri)) {
				saveContactLayout.setVisibility(View.GONE);
				sendControls.setVisibility(View.VISIBLE);
                groupConnectLayout.setVisibility(View.GONE);
            } else {
				saveContactLayout.setVisibility(View.VISIBLE);
				sendControls.setVisibility(View.VISIBLE);
                groupConnectLayout.setVisibility(View.GONE);
            }
			if (!sendEnabled && !imageAllowed && !videoAllowed) {
				sendControls.setVisibility(View.GONE);
			}
			break;
		case SAVEDCONTACT:
			break;
		case GROUP:
			saveContactLayout.setVisibility(View.GONE);
            PttpCall call = ptt.getCallForContact(groupUri);
			if (call == null || call.isDisconnected()) {
				sendControls.setVisibility(View.GONE);
                groupConnectLayout.setVisibility(View.VISIBLE);
            } else {
				sendControls.setVisibility(View.VISIBLE);
                groupConnectLayout.setVisibility(View.GONE);
            }
            if (!groupStore.hasGroup(getAppContext(), groupUri)) {
                groupConnectLayout.setVisibility(View.GONE);
            }
			break;
		case SERVER:
			saveContactLayout.setVisibility(View.GONE);
			sendControls.setVisibility(View.GONE);
			groupConnectLayout.setVisibility(View.GONE);
			break;
		default:
			break;

		}		
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int previous = filterMode;
		switch (item.getItemId()) {
		case R.id.filter_chats:
			filterMode = 2;
			break;
		case R.id.filter_audio:
			filterMode = 3;
			break;
		case R.id.filter_images:
			filterMode = 4;
			break;
		case R.id.filter_all:
			filterMode = 1;
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		FileLogger.debug(TAG, "onOptionsItemSelected " + FilterModes.name(filterMode));
		if(previous == filterMode)
			return false;
		if(messageAdapter.filter == null)
			messageAdapter.filter = messageAdapter.new MessageFilter();
		messageAdapter.filter.filter("");
		item.setChecked(true);

		if (filterMode == 4) {
		     messagesList.setVisibility(View.INVISIBLE);
		     mediaGrid.setVisibility(View.VISIBLE);
		} else {
		     messagesList.setVisibility(View.VISIBLE);
		     mediaGrid.setVisibility(View.INVISIBLE);
		}

		return true;
	}


    /**
     * Only remoteUri and a CONTACT peer type are set here; the other peer fields keep their
     * defaults.
     */
    public static MessagesViewerFragment newForUser(final PttpUser user) {
        MessagesViewerFragment fragment = new MessagesViewerFragment();
        fragment.remoteUri = user.getUri();
        fragment.peerType = PeerType.CONTACT;
        return fragment;
	}

    @Subscribe(sticky=true, threadMode = ThreadMode.MAIN)
    public void onActivityResultEvent(final AttachmentController.ProgressEvent event) {
        if (event.done) {
            progressBar.setVisibility(View.GONE);
            progressVisible = false;
		} else {
            progressBar.setVisibility(View.VISIBLE);
            progressVisible = true;
		}
    }

    @Subscribe(sticky=true, threadMode = ThreadMode.MAIN)
    public void onActivityResultEvent(final PTTActivity.ActivityResultEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        onActivityResult(event.requestCode, event.resultCode, event.data);
    }

    /**
     * The instance initializer fills the helper's filter as the field is constructed. It sets
     * priority 1 and three actions, and every receipt goes to handleBroadcast.
     */
    public final BroadcastReceiverHelper broadcastReceiver =
			new BroadcastReceiverHelper() {
				{
					filter.setPriority(1);
					filter.addAction("com.dornefen.ptt.intent.action.MESSAGE_STATE_CHANGED");
					filter.addAction(PttpModuleJNI.pttp_event_to_str(32));
					filter.addAction("UPDATE_UI");
				}

				@Override
				public void onReceive2(Intent intent) {
					handleBroadcast(intent);
				}
			};



	/**
	 * Parses the part before the first space as yyyy-MM-dd. A parse failure falls back to the
	 * current time, which then labels as today. Today and yesterday compare YEAR and DAY_OF_YEAR.
	 * When today is day 1 and the message is on the last day of the previous year, the label is
	 * yesterday. Other days, and any call without an activity, get the default locale date format.
	 */
	public static String formatDateLabel(MessagesViewerFragment fragment, String timestamp) {
		int pos = timestamp.indexOf(' ');
		String day;
		if (pos > 0) {
			day = timestamp.substring(0, pos);
		} else {
			day = timestamp;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date stamp = null;

		try {
			stamp = sdf.parse(day);
		} catch (ParseException ex) {
			FileLogger.error(TAG, "getDateObject: Error parsing date: " + timestamp + ", " + day);
			stamp = new Date();
		}

		Calendar todayDate = Calendar.getInstance();
		Calendar messageDate = Calendar.getInstance();
		messageDate.setTime(stamp);

		String formattedDate;
		final Context context = fragment.getActivity();
		if (context != null) {
			if (todayDate.get(Calendar.YEAR) == messageDate.get(Calendar.YEAR) &&
					todayDate.get(Calendar.DAY_OF_YEAR) == messageDate.get(Calendar.DAY_OF_YEAR)) {
				formattedDate = context.getString(R.string.today);
			} else if (todayDate.get(Calendar.YEAR) == messageDate.get(Calendar.YEAR) &&
					todayDate.get(Calendar.DAY_OF_YEAR) - messageDate.get(Calendar.DAY_OF_YEAR)
							== 1) {
				formattedDate = context.getString(R.string.yesterday);
			} else if (todayDate.get(Calendar.YEAR) - messageDate.get(Calendar.YEAR) == 1
					&& todayDate.get(Calendar.DAY_OF_YEAR) == 1
					&& messageDate.get(Calendar.DATE) == 31
					&& messageDate.get(Calendar.MONTH) == 11) {
				formattedDate = context.getString(R.string.yesterday);
			} else {
				formattedDate = SimpleDateFormat.getDateInstance().format(stamp);
			}
		} else {
			formattedDate = SimpleDateFormat.getDateInstance().format(stamp);
		}
		return formattedDate;
	}

	
}
