package app.attachment;

import androidx.appcompat.widget.t0_2;

import com.dornefen.ptt.PTTService;

/**
 * Volume-key handler for the remote-playback session. A matching press requests the floor and a
 * release gives it up.
 */
public final class VolumeKeyCallback extends z0.f_2 {
    public final BackgroundMediaButton owner;

    public VolumeKeyCallback(BackgroundMediaButton bh) {
        super(1, 100, 50);
        this.owner = bh;
    }

    @Override
    public void a(int i) {
        BackgroundMediaButton bh;
        boolean active;
        // A value of 0 always passes. A nonzero value passes only when it matches the value mapped
        // from buttonMode. The floor changes only when the active state flips.
        if (i == 0 || t0_2.c(this.owner.buttonMode) == i) {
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
}
