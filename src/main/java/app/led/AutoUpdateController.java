/*
 * Reports both auto-download and auto-install as true in its settings, and replaces the inherited
 * install thread with a check that a context is attached.
 */
package app.led;

public final class AutoUpdateController extends PttpUpdateController {
    public final UpdateController.UpdateSettings settings4 = new UpdateController.UpdateSettings(true, true);

    @Override
    public UpdateController.UpdateSettings getSettings() {
        return this.settings4;
    }

    @Override
    public void startUpdate(String updateFilePath) {
        // Starts no install; requireContext throws if attach has not run.
        requireContext();
    }
}
