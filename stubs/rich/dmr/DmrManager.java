package rich.dmr;

/**
 * STAND-IN for the vendor DMR radio manager behind the "dmrservice" system service of Telo radios,
 * which no registry serves. It only keeps the mode: 0 DMR, 1 PoC (push-to-talk over cellular).
 */
public class DmrManager {
    private int mode = 1;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
