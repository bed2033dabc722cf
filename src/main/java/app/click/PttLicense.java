/*
 * Loads the bundled license.dat asset into one shared native license and checks it against a
 * license code and MCC/MNC read from settings. loadLicense must succeed first, loadLicenseSettings
 * supplies the values the lookup uses, and validateLicense folds the native result codes into the
 * three LicenseStatus values, leaving display text in errorMessage and errorDetail on failure.
 */
package app.click;

import android.content.Context;

import app.attachment.FileLogger;
import app.attachment.TelephonyHelper;

import com.dornefen.ptt.PttpLicense;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSettings;
import com.tigoptt.ptt.R;

import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;
import parcel.compat.MdmComponentProvider;

public final class PttLicense extends PttpLicense
{
	public static PttLicense instance;
	public static String errorMessage = "";
	public static String errorDetail = "";
	public static int status;
	public static String licenseCode = "";
	public static String licenseMccMnc = "";

	/**
	 * Sizes the buffer from available() and reads once; if available() fails the buffer is empty,
	 * and read errors are only logged, so this method never throws.
	 */
	private static byte[] readLicenseBytes(InputStream asset)
	{
		int l;
		try
		{
			l = asset.available();
		}
		catch (IOException e)
		{
			FileLogger.error("License", "Failed to open license file");
			l = 0;
		}

		byte[] bytes = new byte[l];
		try
		{
			asset.read(bytes);
		}
		catch (IOException e)
		{
			FileLogger.error("License", "Failed to read license file");
		}

		return bytes;
	}

	public PttLicense(InputStream asset) throws IOException
	{
		super(readLicenseBytes(asset));
	}

	@SneakyThrows
	public synchronized static boolean loadLicense(Context context)
	{
		// The instance is static, so the asset is read at most once per process and later calls
		// return true at once.
		if (instance != null)
			return true;

		InputStream asset;
		try
		{
			asset = context.getResources().getAssets().open("license.dat");
		}
		catch (IOException e)
		{
			FileLogger.error("License", "Failed to get license file asset");
			errorMessage = context.getString(R.string.LicenseInvalid);
			errorDetail = context.getString(R.string.LicenseInvalid);
			return false;
		}

		// An IOException from the constructor escapes undeclared through SneakyThrows instead of
		// returning false.
		instance = new PttLicense(asset);
		return true;
	}

	public synchronized static PttLicense getInstance()
	{
		return instance;
	}

	public static void loadLicenseSettings(PttpSettings settings, TelephonyHelper helper)
	{
		licenseCode = settings.getString(19);
		licenseMccMnc = settings.getString(20);

		// Only when both values are empty does a present SIM operator become the MCC/MNC, and it
		// is stored back as setting 20 so later loads read it directly.
		if (licenseCode.isEmpty() && licenseMccMnc.isEmpty())
			if (MdmComponentProvider.hasSimOperator(helper))
			{
				licenseMccMnc = helper.getSimOperator();
				PttpModuleJNI.PttpSettings_setString(settings.swigCPtr, settings, 20, licenseMccMnc);
			}
	}

	public PartnerInfo getPartner()
	{
		synchronized (PttLicense.class)
		{
			String partnerName = PttpModuleJNI.PttpLicense_getPartnerName(swigCPtr, this);

			// A null partner name and a name missing from PartnerInfo.partners both give
			// DEFAULT_PARTNER; only the unknown name is logged.
			PartnerInfo partner = PartnerInfo.DEFAULT_PARTNER;

			if (partnerName != null)
			{
				partner = PartnerInfo.partners.get(partnerName);

				if (partner == null)
				{
					FileLogger.warn("License", "Partner " + partnerName + " not found, loading default");
					partner = PartnerInfo.DEFAULT_PARTNER;
				}
			}

			return partner;
		}
	}

	private static int findLicenseStatus()
	{
		int status;

		// The code default uses the default lookup; any other code is searched with the MCC/MNC
		// when one is set and alone otherwise, while an empty code starts at status 3.
		if (licenseCode != null && !licenseCode.isEmpty())
		{
			if (licenseCode.equals("default"))
			{
				PttpLicense license = getInstance();
				status = PttpModuleJNI.PttpLicense_findDefault(license.swigCPtr, license);
			}
			else if (!licenseMccMnc.isEmpty())
			{
				PttpLicense license = getInstance();
				status = PttpModuleJNI.PttpLicense_findByCode__SWIG_0(license.swigCPtr, license, licenseCode, licenseMccMnc);
			}
			else
			{
				PttpLicense license = getInstance();
				status = PttpModuleJNI.PttpLicense_findByCode__SWIG_1(license.swigCPtr, license, licenseCode);
			}
		}
		else
			status = 3;

		// Fall back to a lookup by MCC/MNC when no usable license was found by code
		if ((status == 3 || status == 2) && !licenseMccMnc.isEmpty())
		{
			PttpLicense license = getInstance();
			status = PttpModuleJNI.PttpLicense_findByMccMnc__SWIG_1(license.swigCPtr, license, licenseMccMnc);
		}

		return status;
	}

	public synchronized static int validateLicense(Context context)
	{
		// Without a loaded license no lookup runs and the error texts stay as they were.
		if (instance == null)
			return LicenseStatus.NOT_FOUND;

		switch (PttLicense.findLicenseStatus())
		{
			// Status 1 gives INVALID with the expired text, 4 gives INVALID, 2 and 3 give
			// NOT_FOUND without setting any text, and every other value, 0 included, gives VALID.
			case 1:
				FileLogger.warn("License", "Expired license");
				errorMessage = context.getString(R.string.LicenseExpired);
				errorDetail = context.getString(R.string.LicenseInvalid);
				return LicenseStatus.INVALID;

			case 2:
			case 3:
				FileLogger.warn("License", "License not found");
				return LicenseStatus.NOT_FOUND;

			case 4:
				FileLogger.warn("License", "Problem with license file");
				errorMessage = context.getString(R.string.LicenseInvalid);
				errorDetail = context.getString(R.string.LicenseInvalid);
				return LicenseStatus.INVALID;

			default:
				return LicenseStatus.VALID;
		}
	}

	public static class LicenseStatus
	{
		public final static int VALID = 1;
		public final static int INVALID = 2;
		public final static int NOT_FOUND = 3;
	}
}
