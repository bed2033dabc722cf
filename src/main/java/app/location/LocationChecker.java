package app.location;

/**
 * Location state checks.
 */
public interface LocationChecker {

    /**
     * SettingsLocationChecker answers b from its mode check and a from its provider check.
     */
    boolean b();

    boolean a();
}
