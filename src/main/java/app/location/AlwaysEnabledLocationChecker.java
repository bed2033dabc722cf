/*
 * Reports true from both checks, whatever the device state.
 */
package app.location;

public class AlwaysEnabledLocationChecker implements LocationChecker {
    @Override
    public boolean b() {
        return true;
    }

    @Override
    public boolean a() {
        return true;
    }
}
