/*
 * Static bridges to the native module: one reads a string through a byte array handle, where null
 * becomes pointer 0, and one installs a log handler.
 */
package app.click;

import com.dornefen.ptt.PttpLogHandler;
import com.dornefen.ptt.PttpModuleJNI;

public class PttpHelper
{
	public static String getNativeString(SWIGTYPE_p_QByteArray ref)
	{
		return PttpModuleJNI.pttp_get_string(SWIGTYPE_p_QByteArray.getCPtr(ref));
	}

	public static void setLogHandler(PttpLogHandler handler)
	{
		PttpModuleJNI.pttp_set_log_handler(PttpLogHandler.getCPtr(handler), handler);
	}
}
