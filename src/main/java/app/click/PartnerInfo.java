package app.click;

import android.graphics.Color;

import com.tigoptt.ptt.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;

public final class PartnerInfo {
    /**
     * Mutable and unsynchronized; it is filled during class initialization, and a later build()
     * with an existing name replaces that entry.
     */
    public static Map<String, PartnerInfo> partners = new HashMap<>();
    /**
     * Every int field here uses 0 to mean unset, which build() rejects.
     */
    public int backgroundColor;
    public int infoText;
    public int linkText;
    public int logo;
    public int copyright;
    public int mainLogo;
    /**
     * Holds a colour value such as Color.BLACK, not a resource id; Color.BLACK is non-zero and
     * passes build()'s check, whereas a fully transparent colour, which is 0, would be rejected.
     */
    public int textColor;
    /**
     * Set to the dornefen entry in the static block; the same object is also stored in partners
     * under that name.
     */
    public static final PartnerInfo DEFAULT_PARTNER;

    /**
     * Starts every field at 0, the unset marker that build() tests for.
     */
    public PartnerInfo() {
        backgroundColor = 0;
        logo = 0;
        infoText = 0;
        textColor = 0;
        linkText = 0;
        mainLogo = 0;
        copyright = 0;
    }

    /**
     * Each builder owns one PartnerInfo that callers fill through the public info field before
     * calling build; calling build again registers the same object under a second name.
     */
    public static class PartnerInfoBuilder {
        public final PartnerInfo info = new PartnerInfo();

        public PartnerInfo build(String partnerName) {
            // A null name throws NullPointerException here instead of the
            // IllegalArgumentException.
            if (partnerName.equals("")) {
                throw new IllegalArgumentException("PartnerInfo must have a name");
            }
            if (info.backgroundColor == 0) {
                throw new IllegalArgumentException(Intrinsics.stringPlus("Missing background resource for PartnerInfo ", partnerName));
            }
            if (info.logo == 0) {
                throw new IllegalArgumentException(Intrinsics.stringPlus("Missing logo resource for PartnerInfo ", partnerName));
            }
            if (info.infoText == 0) {
                throw new IllegalArgumentException(Intrinsics.stringPlus("Missing text resource for PartnerInfo ", partnerName));
            }
            if (info.textColor == 0) {
                throw new IllegalArgumentException(Intrinsics.stringPlus("Missing color resource for PartnerInfo ", partnerName));
            }
            if (info.linkText == 0) {
                throw new IllegalArgumentException(Intrinsics.stringPlus("Missing link resource for PartnerInfo ", partnerName));
            }
            if (info.mainLogo == 0) {
                throw new IllegalArgumentException(Intrinsics.stringPlus("Missing main logo resource for PartnerInfo ", partnerName));
            }
            if (info.copyright == 0) {
                throw new IllegalArgumentException(Intrinsics.stringPlus("Missing copyright resource for PartnerInfo ", partnerName));
            }
            // The same instance is stored and returned, so later changes made through the
            // builder's info field also show in the registry.
            partners.put(partnerName, info);
            return info;
        }
    }

    static {
        // A fresh builder per partner keeps each entry a separate object; reusing one builder
        // would make every name share a single PartnerInfo.
        PartnerInfoBuilder builder;
        builder = new PartnerInfoBuilder();
        builder.info.backgroundColor = R.color.white;
        builder.info.logo = R.drawable.dornefen;
        builder.info.infoText = R.string.Partner_Dornefen_Info;
        // A colour value, not a resource id, goes in textColor.
        builder.info.textColor = Color.BLACK;
        builder.info.linkText = R.string.Partner_Dornefen_Web;
        builder.info.mainLogo = R.drawable.dornefen;
        builder.info.copyright = R.string.Partner_Dornefen_Copyright;
        // Built first so DEFAULT_PARTNER is set; if any check failed here, class initialization
        // would throw and PartnerInfo would be unusable for the rest of the process.
        DEFAULT_PARTNER = builder.build("dornefen");

        builder = new PartnerInfoBuilder();
        builder.info.backgroundColor = R.color.white;
        builder.info.logo = R.drawable.goptt;
        builder.info.infoText = R.string.Partner_Goptt_Info;
        builder.info.textColor = Color.BLACK;
        builder.info.linkText = R.string.Partner_Goptt_Web;
        builder.info.mainLogo = R.drawable.goptt;
        builder.info.copyright = R.string.Partner_Goptt_Copyright;
        // The return value is dropped; this entry is reachable only through partners.
        builder.build("goptt");

        builder = new PartnerInfoBuilder();
        // The only dark entry: a black background paired with white text.
        builder.info.backgroundColor = R.color.black;
        builder.info.logo = R.drawable.tigoptt;
        builder.info.infoText = R.string.Partner_Tigoguatemala_Info;
        builder.info.textColor = Color.WHITE;
        builder.info.linkText = R.string.Partner_Tigoguatemala_Web;
        builder.info.mainLogo = R.drawable.tigoptt;
        builder.info.copyright = R.string.Partner_Tigoguatemala_Copyright;
        builder.build("tigoguatemala");

        builder = new PartnerInfoBuilder();
        builder.info.backgroundColor = R.color.white;
        builder.info.logo = R.drawable.tigo_honduras;
        builder.info.infoText = R.string.Partner_Tigohonduras_Info;
        builder.info.textColor = Color.BLACK;
        builder.info.linkText = R.string.Partner_Tigohonduras_Web;
        builder.info.mainLogo = R.drawable.tigo_honduras;
        builder.info.copyright = R.string.Partner_Tigohonduras_Copyright;
        builder.build("tigohonduras");

        builder = new PartnerInfoBuilder();
        builder.info.backgroundColor = R.color.white;
        builder.info.logo = R.drawable.tigoune_white;
        builder.info.infoText = R.string.Partner_Tigoune_Info;
        builder.info.textColor = Color.BLACK;
        builder.info.linkText = R.string.Partner_Tigoune_Web;
        builder.info.mainLogo = R.drawable.tigoune_white;
        builder.info.copyright = R.string.Partner_Tigoune_Copyright;
        builder.build("tigoune");

        builder = new PartnerInfoBuilder();
        builder.info.backgroundColor = R.color.white;
        builder.info.logo = R.drawable.fdf_white;
        builder.info.infoText = R.string.Partner_FDF_Info;
        builder.info.textColor = Color.BLACK;
        builder.info.linkText = R.string.Partner_FDF_Web;
        builder.info.mainLogo = R.drawable.fdf_white;
        builder.info.copyright = R.string.Partner_FDF_Copyright;
        builder.build("fdf");

        builder = new PartnerInfoBuilder();
        builder.info.backgroundColor = R.color.white;
        builder.info.logo = R.drawable.metsa;
        builder.info.infoText = R.string.Partner_Metsa_Info;
        builder.info.textColor = Color.BLACK;
        builder.info.linkText = R.string.Partner_Metsa_Web;
        builder.info.mainLogo = R.drawable.metsa;
        builder.info.copyright = R.string.Partner_Metsa_Copyright;
        builder.build("metsa");

        builder = new PartnerInfoBuilder();
        builder.info.backgroundColor = R.color.white;
        builder.info.logo = R.drawable.blueptt;
        builder.info.infoText = R.string.Partner_Blueptt_Info;
        builder.info.textColor = Color.BLACK;
        builder.info.linkText = R.string.Partner_Blueptt_Web;
        builder.info.mainLogo = R.drawable.blueptt;
        builder.info.copyright = R.string.Partner_Blueptt_Copyright;
        builder.build("blueptt");

        builder = new PartnerInfoBuilder();
        builder.info.backgroundColor = R.color.white;
        builder.info.logo = R.drawable.rta_logo;
        builder.info.infoText = R.string.Partner_Dbay_Info;
        builder.info.textColor = Color.BLACK;
        builder.info.linkText = R.string.Partner_Dbay_Web;
        builder.info.mainLogo = R.drawable.rta_logo;
        builder.info.copyright = R.string.Partner_Dbay_Copyright;
        // Last of the nine registrations; a new partner needs its own builder block with all seven
        // fields set, or build() throws while the class loads.
        builder.build("dbay");
    }
}
