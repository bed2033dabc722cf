/*
 * Contract for a location source that can be started, stopped and asked for its last location.
 */
package app.click;

import android.location.Location;

public interface LocationProvider
{
	Location getLastLocation();

	void start();

	void stop();
}
