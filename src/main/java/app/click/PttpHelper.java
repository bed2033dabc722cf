package app.click;

import com.dornefen.ptt.PttpLogHandler;
import com.dornefen.ptt.PttpModuleJNI;

/**
 * getNativeString passes handle 0 when ref is null.
 */
public class PttpHelper
{
	public static String getNativeString(NativeRef2 ref)
	{
		return PttpModuleJNI.pttp_get_string(NativeRef2.getCPtr(ref));
	}

	public static void setLogHandler(PttpLogHandler handler)
	{
		PttpModuleJNI.pttp_set_log_handler(PttpLogHandler.getCPtr(handler), handler);
	}
}
