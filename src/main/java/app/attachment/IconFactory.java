/*
 * Builds icon drawables from the application-wide instance's context: call-log direction glyphs,
 * play and pause buttons, contact presence icons, drawer and delivery glyphs, plus notification
 * resource ids. Most are IconicsDrawable glyphs sized in dp and tinted from color resources, while
 * getContactIcon mixes packaged drawables with a glyph in the contact's own color and tints them
 * all with a multiply filter.
 */
package app.attachment;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpPresencePoc;
import com.dornefen.ptt.PttpUser;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.tigoptt.ptt.R;

import app.contacts.ContactHelper;

public class IconFactory {
	/**
	 * 0, 1 and 2 give outgoing, incoming and missed phone glyphs; any other value keeps the
	 * generic phone-log glyph.
	 */
	public static Drawable getStatusIcon(int statusLevel) {
		Context context = DornefenPushToTalk.instance.getApplicationContext();
		IIcon icon = CommunityMaterial.Icon2.cmd_phone_log;

		switch (statusLevel) {
		case 0: icon = CommunityMaterial.Icon2.cmd_phone_outgoing; break;
		case 1: icon = CommunityMaterial.Icon2.cmd_phone_incoming; break;
		case 2: icon = CommunityMaterial.Icon2.cmd_phone_missed; break;
		}

		IconicsDrawable icn = new IconicsDrawable(context);
		icn.icon(icon);
		icn.sizeDp(16);
		icn.colorRes(R.color.activity_log_icon);
		return icn;
	}

	/**
	 * Shows the action available: true, meaning audio is playing, yields a pause glyph and false a
	 * play glyph, both padded by 8 dp.
	 */
	public static IconicsDrawable getAudioPlayIcon(boolean play) {
		Context context = DornefenPushToTalk.instance.getApplicationContext();
		IconicsDrawable icn;
		if (play) {
			icn = new IconicsDrawable(context);
			icn.icon(CommunityMaterial.Icon2.cmd_pause);
			icn.colorRes(R.color.audio_message_play_button_icon);
			icn.paddingDp(8);
			return icn;
		} else {
			icn = new IconicsDrawable(context);
			icn.icon(CommunityMaterial.Icon2.cmd_play);
			icn.colorRes(R.color.audio_message_play_button_icon);
			icn.paddingDp(8);
			return icn;
		}
	}

	/**
	 * Groups (type 1) get the group drawable without tint. Other contacts return null when hidden;
	 * otherwise presence picks the icon in priority order online, emergency, do-not-disturb, and
	 * offline or any other state gets an account glyph in the contact color.
	 */
	public static Drawable getContactIcon(PttpContact contact) {
		Context context = DornefenPushToTalk.instance.getApplicationContext();
		int color = ContactHelper.getContactColor(contact);
		Drawable contactIcon = null;

		if (contact.getType() == 1) {
			contactIcon = ContextCompat.getDrawable(context, R.drawable.notification_group);
		} else {
			PttpUser mu = PttpUser.fromContact(contact);
            if (mu.isHidden()) {
				return null;
            }
			PttpPresencePoc presencePoc = mu.getPresencePoc();
			if (presencePoc.isOnline()) {
				contactIcon = ContextCompat.getDrawable(context, R.drawable.contact_online);
			} else if (presencePoc.isEmergency()) {
				contactIcon = ContextCompat.getDrawable(context, R.drawable.contact_emergency);
			} else if (presencePoc.isDoNotDisturb()) {
				contactIcon = ContextCompat.getDrawable(context, R.drawable.contact_do_not_disturb);
			} else if (presencePoc.isOffline()) {
				IconicsDrawable icon = new IconicsDrawable(context);
				icon.icon(CommunityMaterial.Icon.cmd_account);
				icon.sizeDp(20);
				icon.paddingDp(2);
				icon.color(color);
				contactIcon = icon;
			} else {
				IconicsDrawable icon = new IconicsDrawable(context);
				icon.icon(CommunityMaterial.Icon.cmd_account);
				icon.sizeDp(20);
				icon.paddingDp(2);
				icon.color(color);
				contactIcon = icon;
			}
			// ContextCompat.getDrawable may return null; the multiply filter tints even the
			// packaged presence drawables with the contact color.
			if (contactIcon != null)
				contactIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		}
		return contactIcon;
	}

	public static Drawable getDrawerIcon(IIcon icon) {
		Context context = DornefenPushToTalk.instance.getApplicationContext();
		IconicsDrawable icn = new IconicsDrawable(context);
		icn.icon(icon);
		icn.sizeDp(16);
		icn.colorRes(R.color.drawer_icon);
		return icn;
	}

	/**
	 * Delivered messages show a check and pending ones a clock, each in its own indicator color.
	 */
	public static IconicsDrawable getDeliveryIcon(boolean delivered) {
		Context context = DornefenPushToTalk.instance.getApplicationContext();
		if (delivered) {
			IconicsDrawable icn = new IconicsDrawable(context);
			icn.icon(CommunityMaterial.Icon.cmd_check);
			icn.colorRes(R.color.message_delivered_indicator);
			return icn;
		} else {
			IconicsDrawable icn = new IconicsDrawable(context);
			icn.icon(CommunityMaterial.Icon.cmd_clock);
			icn.colorRes(R.color.message_undelivered_indicator);
			return icn;
		}
	}

	public static Drawable getResourceDrawable(int resId) {
		Context context = DornefenPushToTalk.instance.getApplicationContext();
		return ContextCompat.getDrawable(context, resId);
	}

	/**
	 * 2, 3 and 5 map to callback, group and image notification icons; every other type falls back
	 * to the text icon.
	 */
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
