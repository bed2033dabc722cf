package app.contacts;

import androidx.core.content.ContextCompat;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpPresencePoc;
import com.dornefen.ptt.PttpUser;
import com.tigoptt.ptt.R;

/** Row colours of contacts, users and calls, chosen by presence or call state. */
public final class ContactHelper {
	private ContactHelper() { }

	/** Groups get the group colour; users the colour of their presence (hidden users count as offline). */
	public static int getContactColor(PttpContact contact) {
		if (contact.getType() == 1) {
			return color(R.color.contact_group);
		}
		return getUserColor(PttpUser.fromContact(contact));
	}

	public static int getUserColor(PttpUser user) {
		if (user.isHidden()) {
			return color(R.color.contact_offline);
		}
		PttpPresencePoc presence = user.getPresencePoc();
		if (presence.isEmergency()) {
			return color(R.color.contact_emergency);
		} else if (presence.isDoNotDisturb()) {
			return color(R.color.contact_do_not_disturb);
		} else if (presence.isOnline()) {
			return color(R.color.contact_online);
		}
		return color(R.color.contact_offline);
	}

	public static int getStatusColor(PttpContact contact) {
		return getContactColor(contact);
	}

	/** Title colour of a call row: talking (6) and denied/revoked (9, 10) stand out, every other state is plain. */
	public static int getTextColor(PttpCall call) {
		switch (call.getState()) {
		case 6: return color(R.color.call_text_talking);
		case 9:
		case 10: return color(R.color.call_text_denied);
		default: return color(R.color.call_text);
		}
	}

	private static int color(int id) {
		return ContextCompat.getColor(DornefenPushToTalk.instance.getApplicationContext(), id);
	}
}
