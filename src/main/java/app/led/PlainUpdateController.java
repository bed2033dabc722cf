/*
 * Base update controller with both settings flags false, whose startUpdate only checks that a
 * context is attached instead of launching the install thread.
 */
package app.led;

public final class PlainUpdateController extends UpdateController {
    public final UpdateController.UpdateSettings settings3 = new UpdateController.UpdateSettings(false, false);

    @Override
    public UpdateController.UpdateSettings getSettings() {
        return this.settings3;
    }

    @Override
    public void startUpdate(String updateFilePath) {
        requireContext();
    }
}
