/*
 * Holds a raw native pointer value, with no null-safe accessor.
 */
package app.click;

public class NativeRef
{
	public transient long handle;
	
	public NativeRef(long handle)
	{
		this.handle = handle;
	}
}
