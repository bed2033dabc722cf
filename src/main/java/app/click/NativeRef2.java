package app.click;

/**
 * The no-argument constructor gives handle 0, the same value getCPtr returns for null.
 */
public class NativeRef2
{
	public transient long handle;
	
	public NativeRef2(long handle)
	{
		this.handle = handle;
	}
	
	public static long getCPtr(NativeRef2 ref)
	{
		return (ref == null) ? 0 : ref.handle;
	}

	public NativeRef2()
	{
		this.handle = 0;
	}
}
