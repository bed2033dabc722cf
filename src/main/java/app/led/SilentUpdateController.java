/*
 * Reports both flags true in its settings but returns false from isAutoDownload, and replaces the
 * install thread with a check that a context is attached.
 */
package app.led;

public final class SilentUpdateController extends PttpUpdateController {
    public final UpdateSettings settings7 = new UpdateSettings(true, true);

    @Override
    public UpdateSettings getSettings() {
        return this.settings7;
    }

    @Override
    public boolean isAutoDownload() {
        return false;
    }

    @Override
    public void startUpdate(String updateFilePath) {
        requireContext();
    }
}
