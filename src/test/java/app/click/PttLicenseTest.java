/*
 * Exercises the static state of PttLicense: instance, licenseCode, licenseMccMnc and errorMessage.
 * The tests cover loading with no licence file, validating with a licence object present, and
 * filling the licence settings from a native client's settings or from the SIM operator. Tests set
 * these statics directly, and reset() clears them after each test so values cannot carry into the
 * next one.
 */
package app.click;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.attachment.TelephonyHelper;

import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSettings;
import com.dornefen.ptt.pttp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class PttLicenseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        // Clearing instance and both strings puts the class back in its not-loaded state for the
        // next test.
        PttLicense.instance = null;
        PttLicense.licenseCode = "";
        PttLicense.licenseMccMnc = "";
    }

    @Test
    public void withoutLicenseFileTheLicenseIsNotFound() {
        // The test app ships no licence file, so loading fails and leaves instance null with the
        // generic error text.
        assertFalse(PttLicense.loadLicense(context));
        assertNull(PttLicense.getInstance());
        assertEquals("Invalid license", PttLicense.errorMessage);
        assertEquals(PttLicense.LicenseStatus.NOT_FOUND, PttLicense.validateLicense(context));
    }

    @Test
    public void aPresentLicenseFileIsRefusedByEveryLookup() throws Exception {
        // Three arbitrary bytes are enough to give a non-null instance. The loop below then tries
        // each code and MCC/MNC pairing, both empty included, and each one gives NOT_FOUND.
        PttLicense.instance = new PttLicense(new ByteArrayInputStream(new byte[] {1, 2, 3}));
        for (String[] codeAndMccMnc : new String[][] {{"default", ""}, {"acme", ""}, {"acme", "21407"}, {"", "21407"}, {"", ""}}) {
            PttLicense.licenseCode = codeAndMccMnc[0];
            PttLicense.licenseMccMnc = codeAndMccMnc[1];
            assertEquals(PttLicense.LicenseStatus.NOT_FOUND, PttLicense.validateLicense(context));
        }
    }

    @Test
    public void emptyLicenseSettingsFallBackToTheSimOperator() {
        // A SIM operator is needed here because settings 19 and 20 start empty, so the fallback
        // has a value to copy.
        Shadows.shadowOf(context.getSystemService(TelephonyManager.class)).setSimOperator("21407");
        PttpSettings settings = clientSettings();

        PttLicense.loadLicenseSettings(settings, new TelephonyHelper(context));
        assertEquals("21407", PttLicense.licenseMccMnc);
        // The fallback is also written back into setting 20, not just into the static field.
        assertEquals("21407", settings.getString(20));

        // With a code in setting 19 the SIM operator is not used.
        PttpModuleJNI.PttpSettings_setString(settings.swigCPtr, settings, 19, "acme");
        // Setting 20 is cleared so the second call starts from empty again; only the presence of
        // the code in setting 19 differs.
        PttpModuleJNI.PttpSettings_setString(settings.swigCPtr, settings, 20, "");
        PttLicense.loadLicenseSettings(settings, new TelephonyHelper(context));
        assertEquals("acme", PttLicense.licenseCode);
        // With a code set, the SIM operator is ignored and setting 20 stays empty.
        assertEquals("", PttLicense.licenseMccMnc);
        assertEquals("", settings.getString(20));
    }

    /** The settings of a native client, reached as PttpLib reaches them. */
    private static PttpSettings clientSettings() {
        // The callback returns a zeroed buffer of ms * rate / 1000 shorts, so 20 and 8000 give
        // 160.
        pttp core = new pttp((ms, rate) -> new short[ms * rate / 1000]);
        // The wrapper holds the core's own native settings pointer, so writes through it change
        // that client's settings.
        return new PttpSettings(new NativeRef(PttpModuleJNI.pttp_get_settings(NativeHandle.getCPtr(core.handle))));
    }
}
