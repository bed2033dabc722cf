/*
 * Sets two LEDs by writing 0 or 1 to files under a sysfs class directory: normal and warning
 * switch both off, alert lights red only and error lights green only. Each write is skipped when
 * its file is missing, and I/O errors are logged, so a device without these paths is left
 * unchanged.
 */
package app.led;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import app.attachment.FileLogger;

public final class SysfsLedController extends PttpUpdateController {
    public final UpdateController.UpdateSettings settings6 = new UpdateController.UpdateSettings(true, true);

    @Override
    public UpdateController.UpdateSettings getSettings() {
        return this.settings6;
    }

    @Override
    public void showNormal() {
        setSysfsLed(1);
    }

    @Override
    public void showWarning() {
        setSysfsLed(1);
    }

    @Override
    public void showError() {
        setSysfsLed(3);
    }

    @Override
    public void showAlert() {
        setSysfsLed(2);
    }

    /**
     * Cases 1 to 3 write both files, so the LED not lit is cleared; a nonzero mode outside 1 to 3
     * writes nothing.
     */
    public final void setSysfsLed(int displayMode) {
        // 0 stands for a missing mode
        if (displayMode == 0) {
            // throw null raises a NullPointerException, so mode 0 never reaches the switch.
            throw null;
        }
        switch (displayMode) {
            case 3: {
                this.writeLedValue("/sys/class/led/green", 1);
                this.writeLedValue("/sys/class/led/red", 0);
                break;
            }
            case 2: {
                this.writeLedValue("/sys/class/led/green", 0);
                this.writeLedValue("/sys/class/led/red", 1);
                break;
            }
            case 1: {
                this.writeLedValue("/sys/class/led/green", 0);
                this.writeLedValue("/sys/class/led/red", 0);
                break;
            }
        }
    }

    public final void writeLedValue(String path, int value) {
        try {
            File file = new File(path);
            // A missing path returns without logging anything.
            if (!file.exists()) return;
            FileWriter fw = new FileWriter(file);
            fw.write(String.valueOf(value));
            fw.flush();
            fw.close();
        } catch (IOException exception) {
            // setSysfsLed calls this separately for each path, so a failure on one file does not
            // stop the write to the other.
            FileLogger.log(6, "T522A", "writeFile:e:", exception);
        }
    }
}
