/*
 * Static tables of device model names, built once in the static initializer. 77 Entry pairs of
 * model name and int value are folded into modelKeyCodes, a HashMap looked up by exact model name.
 * isModelListed instead checks whether the running device's Build.MODEL contains any of the
 * shorter strings in modelNames. The two lists are independent: "CM17" is an Entry key, while
 * "CM17XA" is in modelNames. A device whose model is "CM17XA" is therefore listed by isModelListed
 * but has no modelKeyCodes entry under its own model name.
 */
package app.attachment;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public final class DeviceQuirks {

    /**
     * Uses substring matching, case-sensitive, in array order, and returns at the first hit. For
     * example, "E980" would match a model string "XE980Z". Although this is an instance method, it
     * reads only static data.
     */
    public boolean isModelListed() {
        String[] names = modelNames;
        int count = names.length;

        for(int i = 0; i < count; ++i) {
            String model = names[i];
            if (Build.MODEL.contains(model)) {
                return true;
            }
        }

        return false;
    }
    /**
     * Pairs a model name with an int value. The value is copied into modelKeyCodes.
     */
    public static class Entry {
        /**
         * Becomes a modelKeyCodes key, so lookups need the exact string, not a substring.
         */
        public String name;
        public int flags;

        public Entry(String name, int flags) {
            super();
            this.name = name;
            this.flags = flags;
        }
    }

    /**
     * Filled once, during class initialisation. Reassigning entries later does not change this
     * map.
     */
    public static final HashMap<String, Integer> modelKeyCodes;
    public static DeviceQuirks.Entry[] entries;
    public static String[] modelNames;
    public static String[] manufacturers;

    static {
        // The array holds exactly 77 slots and indices 0 to 76 are all filled. Adding an entry
        // without growing the size throws ArrayIndexOutOfBoundsException during class
        // initialisation.
        Entry[] entries1 = new Entry[77];
        Entry entry = new Entry("SA-SM14", 27);
        entries1[0] = entry;
        entry = new Entry("SA-TB14", 27);
        entries1[1] = entry;
        entry = new Entry("Bittium Tough Mobile", 0);
        entries1[2] = entry;
        entry = new Entry("Bittium Tough Mobile C", 0);
        entries1[3] = entry;
        entry = new Entry("S30", 27);
        entries1[4] = entry;
        entry = new Entry("S40", 27);
        entries1[5] = entry;
        entry = new Entry("S31", 0);
        entries1[6] = entry;
        entry = new Entry("S41", 0);
        entries1[7] = entry;
        entry = new Entry("S61", 0);
        entries1[8] = entry;
        entry = new Entry("CM17", 280);
        entries1[9] = entry;
        entry = new Entry("CS22", 280);
        entries1[10] = entry;
        entry = new Entry("JIANXUN JX-600", 0);
        entries1[11] = entry;
        entry = new Entry("Rock_X8+", 27);
        entries1[12] = entry;
        entry = new Entry("TM-7Plus", 230);
        entries1[13] = entry;
        entry = new Entry("SOTEN_XL01A", 229);
        entries1[14] = entry;
        entry = new Entry("T520", 0);
        entries1[15] = entry;
        entry = new Entry("T620", 0);
        entries1[16] = entry;
        entry = new Entry("tvh30_39t512", 0);
        entries1[17] = entry;
        entry = new Entry("T522A", 0);
        entries1[18] = entry;
        entry = new Entry("S100", 0);
        entries1[19] = entry;
        entry = new Entry("S200", 0);
        entries1[20] = entry;
        entry = new Entry("E980", 0);
        entries1[21] = entry;
        entry = new Entry("F22", 230);
        entries1[22] = entry;
        entry = new Entry("F25", 0);
        entries1[23] = entry;
        entry = new Entry("F32", 0);
        entries1[24] = entry;
        entry = new Entry("F100", 0);
        entries1[25] = entry;
        entry = new Entry("TK1000", 0);
        entries1[26] = entry;
        entry = new Entry("KWSA80K", 228);
        entries1[27] = entry;
        entry = new Entry("AYATORI", 223);
        entries1[28] = entry;
        entry = new Entry("E6560C", 228);
        entries1[29] = entry;
        entry = new Entry("E6560L", 228);
        entries1[30] = entry;
        entry = new Entry("Torque", 220);
        entries1[31] = entry;
        entry = new Entry("KYY24", 223);
        entries1[32] = entry;
        entry = new Entry("KC-S701", 223);
        entries1[33] = entry;
        entry = new Entry("Q878", 0);
        entries1[34] = entry;
        entry = new Entry("smartphone", 225);
        entries1[35] = entry;
        entry = new Entry("dkb", 27);
        entries1[36] = entry;
        entry = new Entry("RG160", 0);
        entries1[37] = entry;
        entry = new Entry("RG170", 0);
        entries1[38] = entry;
        entry = new Entry("RG210", 1);
        entries1[39] = entry;
        entry = new Entry("RG220Ex", 181);
        entries1[40] = entry;
        entry = new Entry("RG220", 231);
        entries1[41] = entry;
        entry = new Entry("eqc77_twn_cu_jb", 220);
        entries1[42] = entry;
        entry = new Entry("simcom72_wet_jb3", 181);
        entries1[43] = entry;
        entry = new Entry("RG310", 181);
        entries1[44] = entry;
        entry = new Entry("RG360", 0);
        entries1[45] = entry;
        entry = new Entry("RG500", 181);
        entries1[46] = entry;
        entry = new Entry("RG720", 0);
        entries1[47] = entry;
        entry = new Entry("RG725", 0);
        entries1[48] = entry;
        entry = new Entry("PSM01E", 0);
        entries1[49] = entry;
        entry = new Entry("RG730", 181);
        entries1[50] = entry;
        entry = new Entry("RugGear RG730", 0);
        entries1[51] = entry;
        entry = new Entry("TSST-R-HS", 0);
        entries1[52] = entry;
        entry = new Entry("M8_LTE", 34);
        entries1[53] = entry;
        entry = new Entry("RT-RoIP2", 22);
        entries1[54] = entry;
        entry = new Entry("RT-RoIP3", 0);
        entries1[55] = entry;
        entry = new Entry("RT-RoIP4", 0);
        entries1[56] = entry;
        entry = new Entry("RT-RoIP5", 0);
        entries1[57] = entry;
        entry = new Entry("XP5700", 223);
        entries1[58] = entry;
        entry = new Entry("XP6700", 223);
        entries1[59] = entry;
        entry = new Entry("XP7700", 228);
        entries1[60] = entry;
        entry = new Entry("Sure 7S", 230);
        entries1[61] = entry;
        entry = new Entry("TELO_TE390", 266);
        entries1[62] = entry;
        entry = new Entry("TELO_TE390_G", 266);
        entries1[63] = entry;
        entry = new Entry("TELO_TE580", 266);
        entries1[64] = entry;
        entry = new Entry("TELO_TE590", 266);
        entries1[65] = entry;
        entry = new Entry("TELO_M5", 280);
        entries1[66] = entry;
        entry = new Entry("TELO_TE6", 0);
        entries1[67] = entry;
        entry = new Entry("x603", 0);
        entries1[68] = entry;
        entry = new Entry("VT T3", 0);
        entries1[69] = entry;
        entry = new Entry("E430M2", 99);
        entries1[70] = entry;
        entry = new Entry("SDJW-F2", 0);
        entries1[71] = entry;
        entry = new Entry("N50A", 0);
        entries1[72] = entry;
        entry = new Entry("N55A", 0);
        entries1[73] = entry;
        entry = new Entry("N57A", 0);
        entries1[74] = entry;
        entry = new Entry("N58A", 0);
        entries1[75] = entry;
        entry = new Entry("N59A", 0);
        entries1[76] = entry;
        // Assigned only after every slot is filled, so entries never exposes a partly built array.
        entries = entries1;
        modelNames = new String[]{"CM17XA", "CS22XA", "CS45XA", "E980", "T780", "sd7"};
        manufacturers = new String[]{"Pepperl+Fuchs"};
        modelKeyCodes = new HashMap<>();
        DeviceQuirks.Entry[] allEntries = entries;
        int count = allEntries.length;

        // Copies each pair into the map in array order, autoboxing each int. If two entries ever
        // shared a name, the later index would win, because put overwrites.
        for(int index = 0; index < count; ++index) {
            Entry e = allEntries[index];
            // This local shadows the static field's name but refers to the same map.
            Map<String, Integer> modelKeyCodes = DeviceQuirks.modelKeyCodes;
            String key = e.name;
            Integer value = e.flags;
            modelKeyCodes.put(key, value);
        }

    }
}
