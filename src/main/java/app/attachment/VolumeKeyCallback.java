/*
 * Turns volume key presses on a remote-playback media session into push-to-talk: a press in the
 * configured direction requests the floor, and an adjustment of 0 releases it.
 */
package app.attachment;

import androidx.media.VolumeProviderCompat;

import com.dornefen.ptt.PTTService;

public final class VolumeKeyCallback extends VolumeProviderCompat {
    public final BackgroundMediaButton owner;

    public VolumeKeyCallback(BackgroundMediaButton bh) {
        // Relative control with maximum 100 and current 50, so only key directions arrive, never
        // absolute levels.
        super(VOLUME_CONTROL_RELATIVE, 100, 50);
        this.owner = bh;
    }

    @Override
    public void onAdjustVolume(int i) {
        BackgroundMediaButton bh;
        boolean active;
        // With buttonMode 2, direction -1 sets mediaActive and calls requestFloor once; a later 0
        // clears it and calls releaseFloor; +1 is ignored.
        if (i == 0 || direction(this.owner.buttonMode) == i) {
            bh = this.owner;
            boolean wasActive = bh.mediaActive;
            if (i != 0) {
                active = true;
            } else {
                active = false;
            }
            bh.mediaActive = active;
            if (wasActive != active) {
                if (active) {
                    ((PTTService) bh.listener).requestFloor();
                } else {
                    ((PTTService) bh.listener).releaseFloor();
                }
            }
        }
    }

    /** Button mode 1 (volume up) raises, 2 (volume down) lowers, anything else is no direction. */
    static int direction(int buttonMode) {
        return buttonMode == 1 ? 1 : buttonMode == 2 ? -1 : 0;
    }
}
