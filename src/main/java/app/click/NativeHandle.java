/*
 * Holds a native pointer value; getCPtr turns a null holder into pointer 0.
 */
package app.click;

public class NativeHandle
{
	public transient long handle;
	
	public NativeHandle(long handle)
	{
		this.handle = handle;
	}
	
	public static long getCPtr(NativeHandle obj)
	{
	    return (obj == null) ? 0 : obj.handle;
	}
}
