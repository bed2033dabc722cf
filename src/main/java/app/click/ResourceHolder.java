/*
 * Pairs the context's Resources, fetched once at construction, with a ResourceHelper so both
 * travel together.
 */
package app.click;

import android.content.Context;
import android.content.res.Resources;

import app.attachment.ResourceHelper;

public class ResourceHolder
{
	public final Resources resources;
	public final ResourceHelper config;

	public ResourceHolder(Context context, ResourceHelper config)
	{
		this.resources = context.getResources();
		this.config = config;
	}
}
