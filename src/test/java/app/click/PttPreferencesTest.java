/*
 * Checks the migration that the PttPreferences constructor runs on the "DornefenPTT" store. A
 * fresh install gets defaults and version 18, an older version is upgraded step by step, version
 * 18 is left alone, and a proxy other than the old default is kept. Constructing PttPreferences is
 * what triggers the work, so each test seeds the raw SharedPreferences, builds the object, and
 * then reads the raw values back.
 */
package app.click;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.attachment.DeviceQuirks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PttPreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Same store name and mode as the app, so these reads see exactly what the constructor wrote.
     */
    private final SharedPreferences stored = context.getSharedPreferences("DornefenPTT", Context.MODE_PRIVATE);

    /**
     * commit() rather than apply() makes the clear finish before the constructor reads the store.
     */
    @Before
    public void clear() {
        // The Application has already run the migration on its own preferences.
        stored.edit().clear().commit();
    }

    @Test
    public void aFreshInstallIsSeededAndMarkedCurrent() {
        // With no PREFERENCES_VERSION stored, the constructor treats the store as a fresh install
        // and seeds the defaults.
        PttPreferences preferences = new PttPreferences(context, new DeviceQuirks());
        // 18 is the version the migration ends on; aCurrentVersionIsLeftAsItIs relies on the same
        // number.
        assertEquals(18, stored.getInt("PREFERENCES_VERSION", 0));
        assertEquals(1000, preferences.getT10());
        assertEquals(1000, preferences.getT11());
        assertEquals(500, preferences.getJitter());
        assertTrue(stored.getBoolean("AUTOSTART", false));
        // A fresh install ends with the same WHF_KeyMode as a migrated store, namely 1.
        assertEquals(1, stored.getInt("WHF_KeyMode", 0));
    }

    @Test
    public void anOldVersionIsMigratedStepByStep() {
        // Version 3 store: user timings, the old proxy host, the WHF booleans and an
        // install_shortcut entry that later steps remove.
        stored.edit().putInt("PREFERENCES_VERSION", 3).putInt("t10", 2500).putInt("jitter", 300)
                .putString("proxy_uri", "sip:192.168.123.5:5060").putBoolean("WHF", true)
                .putBoolean("WHF_PressOnce", true).putString("install_shortcut", "x").commit();

        // The instance is discarded; only the migration's writes to the store are checked.
        new PttPreferences(context, new DeviceQuirks());

        assertEquals(18, stored.getInt("PREFERENCES_VERSION", 0));
        // Steps for versions 2 and 3 are already behind it.
        assertEquals(2500, stored.getInt("t10", 0));
        // Values the user had set survive the migration unchanged.
        assertEquals(300, stored.getInt("jitter", 0));
        // The old proxy host is replaced, and xdms_url is built from the new host as an http URL
        // on port 8080.
        assertEquals("sip:203.0.113.5:5060", stored.getString("proxy_uri", ""));
        assertEquals("http://203.0.113.5:8080/", stored.getString("xdms_url", ""));
        // bearer_type is absent in the seeded store, so migration adds it with the value 2.
        assertEquals(2, stored.getInt("bearer_type", 0));
        assertFalse(stored.contains("WHF"));
        assertFalse(stored.contains("WHF_PressOnce"));
        assertFalse(stored.contains("install_shortcut"));
        // The two WHF booleans are gone and WHF_KeyMode holds 1 instead.
        assertEquals(1, stored.getInt("WHF_KeyMode", 0));
    }

    @Test
    public void aCurrentVersionIsLeftAsItIs() {
        // Stored at version 18 with old-style values, so no step should run.
        stored.edit().putInt("PREFERENCES_VERSION", 18).putString("proxy_uri", "sip:192.168.123.5:5060").putBoolean("WHF", true).commit();
        new PttPreferences(context, new DeviceQuirks());
        assertEquals("sip:192.168.123.5:5060", stored.getString("proxy_uri", ""));
        assertTrue(stored.contains("WHF"));
        // No t10 appears, so defaults are seeded only when a migration or fresh install runs.
        assertFalse(stored.contains("t10"));
    }

    @Test
    public void anotherStoredProxyIsKept() {
        // A proxy other than the old default host is left as it is, and no xdms_url is derived
        // from it.
        stored.edit().putInt("PREFERENCES_VERSION", 3).putString("proxy_uri", "sip:ptt.example.org").commit();
        new PttPreferences(context, new DeviceQuirks());
        assertEquals("sip:ptt.example.org", stored.getString("proxy_uri", ""));
        assertFalse(stored.contains("xdms_url"));
    }
}
