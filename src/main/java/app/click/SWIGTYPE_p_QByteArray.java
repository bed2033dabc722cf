/*
 * Wraps a native byte array pointer; the no-argument constructor and getCPtr on null both give 0.
 */
package app.click;

public class SWIGTYPE_p_QByteArray
{
	public transient long handle;
	
	public SWIGTYPE_p_QByteArray(long handle)
	{
		this.handle = handle;
	}
	
	public static long getCPtr(SWIGTYPE_p_QByteArray ref)
	{
		return (ref == null) ? 0 : ref.handle;
	}

	public SWIGTYPE_p_QByteArray()
	{
		this.handle = 0;
	}
}
