/*
 * Turns push-to-talk button presses and releases into floor requests and floor releases on a PTT
 * service. handlePress and handleRelease share the isOn, isToggled and isPressedOnce flags. In
 * single-press mode a press latches talking on or off; otherwise isOn, flipped through toggle(),
 * decides the action. Both targets passed in must be PttServiceHolder instances at run time: the
 * first is used to request the floor and the second to release it.
 */
package com.dornefen.ptt;

import app.click.PttServiceHolder;

public final class PttButtonController {
    public int code;
    public boolean isOn;
    public boolean isPressedOnce;
    public boolean singlePressMode;
    /**
     * Latch flipped by each press in single-press mode. It is separate from isPressedOnce, which
     * only a release flips.
     */
    public boolean isToggled;

    public final boolean isOn() {
        return this.isOn;
    }

    public final void toggle() {
        this.isOn = !this.isOn;
    }

    public final boolean isSinglePressMode() {
        return this.singlePressMode;
    }

    public static final class ButtonState {
    }

    public interface ButtonTarget {
    }

    public static final class ControllerHolder {
        public final PttButtonController controller;

        public ControllerHolder(PttButtonController pttButtonController) {
            this.controller = pttButtonController;
        }

        public final PttButtonController getController() {
            return this.controller;
        }
    }

    public static final class ControllerRef {
        public final PttButtonController controller;

        public ControllerRef(PttButtonController pttButtonController) {
            this.controller = pttButtonController;
        }

        public final PttButtonController getController() {
            return this.controller;
        }
    }

    public static final class ControllerWrapper {
        public final PttButtonController controller;

        public ControllerWrapper(PttButtonController pttButtonController) {
            this.controller = pttButtonController;
        }

        public final PttButtonController getController() {
            return this.controller;
        }
    }

    /**
     * Example in single-press mode, starting with all flags false. The first press sets isToggled
     * true, calls requestFloor and sets isOn true. The second press sets isToggled false, calls
     * releaseFloor and sets isOn false.
     */
    public final void handlePress(ButtonTarget buttonTarget, ButtonTarget buttonTarget2) {
        if (this.singlePressMode) {
            this.isToggled = !this.isToggled;
            if (this.isToggled) {
                ((PttServiceHolder) buttonTarget).service.requestFloor();
                this.isOn = true;
            } else {
                ((PttServiceHolder) buttonTarget2).service.releaseFloor();
                this.isOn = false;
            }
        } else if (this.isOn) {
            ((PttServiceHolder) buttonTarget).service.requestFloor();
        } else {
            ((PttServiceHolder) buttonTarget2).service.releaseFloor();
        }
    }

    /**
     * In single-press mode after a latching press (isOn true), a release flips isPressedOnce and
     * requests the floor again only when the flag becomes true. After an unlatching press, a
     * release frees the floor unless isPressedOnce is still true. So from all flags false, press,
     * release, press, release gives request, request, release, nothing. Outside single-press mode
     * a release repeats the press's decision based on isOn.
     */
    public final void handleRelease(ButtonTarget buttonTarget, ButtonTarget buttonTarget2) {
        if (this.singlePressMode) {
            if (!this.isOn) {
                if (!this.isPressedOnce) {
                    ((PttServiceHolder) buttonTarget2).service.releaseFloor();
                }
            } else {
                this.isPressedOnce = !this.isPressedOnce;
                if (this.isPressedOnce) {
                    ((PttServiceHolder) buttonTarget).service.requestFloor();
                }
            }
        } else if (this.isOn) {
            ((PttServiceHolder) buttonTarget).service.requestFloor();
        } else {
            ((PttServiceHolder) buttonTarget2).service.releaseFloor();
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("PttButtonCtrl{");
        builder.append("isOn=").append(this.isOn).append(", ");
        builder.append("isSinglePressMode=").append(this.singlePressMode).append(", ");
        builder.append("isPressedOnce=").append(this.isPressedOnce).append(", ");
        builder.append("action=").append("").append(", ");
        builder.append("code=").append(this.code);
        builder.append('}');
        return builder.toString();
    }
}
