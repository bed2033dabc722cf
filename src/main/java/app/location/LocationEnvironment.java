/*
 * Pairs an Android Context with a LocationChecker; LocationModeOnSubscribe registers its receiver
 * on the context and queries the checker.
 */
package app.location;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(19)
public class LocationEnvironment {

    public final Context context;
    public final LocationChecker checker;

    public LocationEnvironment(Context context, LocationChecker checker) {
        this.context = context;
        this.checker = checker;
    }
}
