package app.attachment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpPresencePoc;
import com.dornefen.ptt.PttpUser;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.tigoptt.ptt.R;

import app.contacts.ContactHelper;

public class IconFactory {
	public static Drawable getStatusIcon(int statusLevel) {
		Context context = DornefenPushToTalk.instance.getApplicationContext();
		CommunityMaterial.a_2 icon = CommunityMaterial.a_2.B;

		switch (statusLevel) {
		case 0: icon = CommunityMaterial.a_2.D; break;
		case 1: icon = CommunityMaterial.a_2.A; break;
		case 2: icon = CommunityMaterial.a_2.C; break;
		}

		m8.b_2 icn = new m8.b_2(context);
		icn.j(icon);
		icn.o(16);
		icn.e(R.color.activity_log_icon);
		return icn;
	}

	public static m8.b_2 getAudioPlayIcon(boolean play) {
		Context context = DornefenPushToTalk.instance.getApplicationContext();
		m8.b_2 icn;
		if (play) {
			icn = new m8.b_2(context);
			icn.j(CommunityMaterial.a_2.w);
			icn.e(R.color.audio_message_play_button_icon);
			icn.l(8);
			return icn;
		} else {
			icn = new m8.b_2(context);
			icn.j(CommunityMaterial.a_2.E);
			icn.e(R.color.audio_message_play_button_icon);
			icn.l(8);
			return icn;
		}
	}

	public static Drawable getContactIcon(PttpContact contact) {
		Context context = DornefenPushToTalk.instance.getApplicationContext();
		int color = ContactHelper.getContactColor(contact);
		Drawable contactIcon = null;

		if (contact.getType() == 1) {
			contactIcon = z.a_2.c(context, R.drawable.notification_group);
		} else {
			PttpUser mu = PttpUser.fromContact(contact);
            if (mu.isHidden()) {
				return null;
            }
			PttpPresencePoc presencePoc = mu.getPresencePoc();
			if (presencePoc.isOnline()) {
				contactIcon = z.a_2.c(context, R.drawable.contact_online);
			} else if (presencePoc.isEmergency()) {
				contactIcon = z.a_2.c(context, R.drawable.contact_emergency);
			} else if (presencePoc.isDoNotDisturb()) {
				contactIcon = z.a_2.c(context, R.drawable.contact_do_not_disturb);
			} else if (presencePoc.isOffline()) {
				m8.b_2 icon = new m8.b_2(context);
				icon.j(CommunityMaterial.a_2.e);
				icon.o(20);
				icon.l(2);
				icon.d(color);
				contactIcon = icon;
			} else {
				m8.b_2 icon = new m8.b_2(context);
				icon.j(CommunityMaterial.a_2.e);
				icon.o(20);
				icon.l(2);
				icon.d(color);
				contactIcon = icon;
			}
			if (contactIcon != null)
				contactIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		}
		return contactIcon;
	}

	public static Drawable getDrawerIcon(o8.a_2 icon) {
		Context context = DornefenPushToTalk.instance.getApplicationContext();
		m8.b_2 icn = new m8.b_2(context);
		icn.j(icon);
		icn.o(16);
		icn.e(R.color.drawer_icon);
		return icn;
	}

	public static m8.b_2 getDeliveryIcon(boolean delivered) {
		Context context = DornefenPushToTalk.instance.getApplicationContext();
		if (delivered) {
			m8.b_2 icn = new m8.b_2(context);
			icn.j(CommunityMaterial.a_2.j);
			icn.e(R.color.message_delivered_indicator);
			return icn;
		} else {
			m8.b_2 icn = new m8.b_2(context);
			icn.j(CommunityMaterial.a_2.m);
			icn.e(R.color.message_undelivered_indicator);
			return icn;
		}
	}

	public static Drawable getResourceDrawable(int resId) {
		Context context = DornefenPushToTalk.instance.getApplicationContext();
		return z.a_2.c(context, resId);
	}

	public static int getNotificationIconRes(int type) {
		switch (type) {
		case 2: return R.drawable.notification_callback;
		case 3: return R.drawable.notification_group;
		case 5: return R.drawable.notification_image;
		default: break;
		}
		return R.drawable.notification_text;
	}
}
