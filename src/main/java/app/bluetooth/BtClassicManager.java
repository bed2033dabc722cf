/*
 * Reads button commands from a classic Bluetooth serial headset stream and turns them into
 * push-to-talk, channel-change and SOS actions. readLoop pulls up to 32 bytes at a time while
 * `reading` is set and passes each chunk to parseCommands, along with any unrecognised text left
 * from the last chunk. parseCommands splits the chunk at control bytes or '+' markers and matches
 * each piece by prefix. While commandsEnabled is true, it calls the PTTService behind callback or
 * posts an SOS event. disconnect clears `reading`, closes the socket and stops the handler
 * thread's looper.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothSocket;
import android.os.HandlerThread;
import android.os.Looper;

import app.attachment.FileLogger;

import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttSosButtonReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.UUID;

import kotlin.text.StringsKt;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("MissingPermission")
public final class BtClassicManager {
    /**
     * The standard Bluetooth Serial Port Profile service UUID.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    // Actions parsed from the headset's command stream
    private static final int PTT_UP = 1;
    private static final int PTT_DOWN = 2;
    /**
     * GROUP_UP steps to the previous channel and GROUP_DOWN to the next, as the dispatch switch in
     * parseCommands shows.
     */
    private static final int GROUP_UP = 3;
    private static final int GROUP_DOWN = 4;
    private static final int SOS_DOWN = 5;
    /**
     * BUTTON_UP has no case in the dispatch switch, so releasing a group, SOS or emergency key has
     * no effect.
     */
    private static final int BUTTON_UP = 6;
    /**
     * UNKNOWN makes parseCommands return the text, so it becomes the prefix of the next read.
     */
    private static final int UNKNOWN = 7;

    /**
     * disconnect only sets these two values; STATE_DISCONNECTED decides whether the owner is
     * notified on failure.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_DISCONNECTING = 3;

    /**
     * Receives onDisconnected only from the failure path of disconnect.
     */
    public final BtStateListener owner;
    /**
     * Cast to PTTService at every dispatch, so it must be that type for commands to work.
     */
    public final PttState.Callback callback;
    public HandlerThread handlerThread;
    public BluetoothSocket socket;
    public boolean reading;
    /**
     * When false, commands are still parsed and logged but not acted on; CommandRunnable also
     * checks this flag for the LE path.
     */
    public boolean commandsEnabled = true;
    /**
     * Stops repeated requestFloor calls while the PTT key stays down; any PTT release clears it.
     */
    public volatile boolean pttActive;
    public volatile int state;

    public BtClassicManager(BtStateListener owner, PttState.Callback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * A negative count (end of stream) makes the loop sleep 100 ms and retry instead of exiting.
     * Only clearing `reading` or an exception from read ends the loop.
     */
    public final void readLoop(InputStream io) throws IOException, InterruptedException {
        byte[] buff = new byte[32];
        String cmd = "";
        while (reading) {
            int count = io.read(buff);
            if (count >= 0) {
                FileLogger.debug("BtClassicManager", "read " + count + " bytes");
                // Carries leftover unknown text forward, so a command split across reads still
                // matches. For example, "+PT" is returned as unknown, then "T=P" is read and
                // parsed as "+PTT=P".
                cmd = parseCommands(buff, 0, count, cmd);
            } else {
                Thread.sleep(100L);
            }
        }
    }

    /**
     * Parses one command from the buffer, dispatches it and recurses into the rest.
     * Returns the unknown command text so it can be prefixed to the next read.
     */
    public final String parseCommands(byte[] buff, int start, int end, String prefix) {
        // If no separator is found, the piece runs to the end of the chunk.
        int length = end - start;
        for (int i = start; i < end; i++) {
            // A byte from 0x00 to 0x1F, such as CR or LF, ends the piece and is kept inside it.
            // Bytes of 0x80 and above are negative in Java and pass this test.
            if (buff[i] < 0x20 && buff[i] >= 0) {
                length = i + 1 - start;
                break;
            } else if (buff[i] == '+') {
                if (i == start) {
                    prefix = "";
                } else if (i > start) {
                    length = i - start;
                    break;
                }
            }
        }
        String cmd = prefix + new String(buff, start, length, Charset.forName("US-ASCII"));
        FileLogger.info("BtClassicManager", "action: " + cmd);
        int action;
        // Matching is by case-insensitive prefix, so a trailing terminator or extra text after the
        // matched part is ignored.
        if (StringsKt.startsWith(cmd, "+PTT=R", true) | StringsKt.startsWith(cmd, "+PTTS=R", true)) {
            action = PTT_UP;
        } else if (StringsKt.startsWith(cmd, "+PTT=P", true) | StringsKt.startsWith(cmd, "+PTTS=P", true)) {
            action = PTT_DOWN;
        } else if (StringsKt.startsWith(cmd, "+PTTB1=P", true)) {
            action = GROUP_UP;
        } else if (StringsKt.startsWith(cmd, "+PTTB1=R", true)) {
            action = BUTTON_UP;
        } else if (StringsKt.startsWith(cmd, "+PTTB2=P", true)) {
            action = GROUP_DOWN;
        } else if (StringsKt.startsWith(cmd, "+PTTB2=R", true)) {
            action = BUTTON_UP;
        } else if (StringsKt.startsWith(cmd, "+PTTE=P", true)) {
            action = SOS_DOWN;
        } else if (StringsKt.startsWith(cmd, "+PTTE=R", true)) {
            action = BUTTON_UP;
        } else if (cmd.equalsIgnoreCase("0")) {
            action = PTT_UP;
        } else if (cmd.equalsIgnoreCase("1")) {
            action = PTT_DOWN;
        } else if (StringsKt.startsWith(cmd, "C:SOS*", true)) {
            action = SOS_DOWN;
        } else if (StringsKt.startsWith(cmd, "C:VM*", true)) {
            action = GROUP_UP;
        } else if (StringsKt.startsWith(cmd, "C:VP*", true)) {
            action = GROUP_DOWN;
        } else if (StringsKt.startsWith(cmd, "+EMER=P", true)) {
            action = SOS_DOWN;
        } else if (StringsKt.startsWith(cmd, "+EMER=R", true)) {
            action = BUTTON_UP;
        } else if (StringsKt.startsWith(cmd, "+GRPPREV=P", true)) {
            action = GROUP_UP;
        } else if (StringsKt.startsWith(cmd, "+GRPPREV=R", true)) {
            action = BUTTON_UP;
        } else if (StringsKt.startsWith(cmd, "+GRPNEXT=P", true)) {
            action = GROUP_DOWN;
        } else if (StringsKt.startsWith(cmd, "+GRPNEXT=R", true)) {
            action = BUTTON_UP;
        } else {
            FileLogger.warn("BtClassicManager", "unknown command: " + cmd);
            action = UNKNOWN;
        }
        if (commandsEnabled) {
            switch (action) {
                case PTT_DOWN:
                    // Only the first press of a held key requests the floor.
                    if (!pttActive) {
                        pttActive = true;
                        ((PTTService) callback).requestFloor();
                    }
                    break;
                case PTT_UP:
                    // The floor is released even if no press was seen first.
                    pttActive = false;
                    ((PTTService) callback).releaseFloor();
                    break;
                case GROUP_UP: {
                    PTTService service = (PTTService) callback;
                    // The channel step size is read from the service each time.
                    service.previousChannel(service.knobStep);
                    break;
                }
                case GROUP_DOWN: {
                    PTTService service = (PTTService) callback;
                    service.nextChannel(service.knobStep);
                    break;
                }
                case SOS_DOWN:
                    // SOS is raised through the default EventBus, not through callback.
                    EventBus.getDefault().post(new PttSosButtonReceiver.SosEvent());
                    break;
            }
        }
        // Turns length into the absolute index after this piece. For example, with "+PTT=P+PTT=R",
        // start 0 and end 12, the '+' at index 6 gives 6, and the recursion parses "+PTT=R" from
        // 6.
        length += start;
        // Only the last piece's unknown text is returned; unknown text from earlier pieces in the
        // chunk is dropped.
        return length < end ? parseCommands(buff, length, end, "") : (action == UNKNOWN ? cmd : "");
    }

    /**
     * The normal path leaves state at DISCONNECTING. owner.onDisconnected runs only when a
     * teardown step throws, state was not already disconnected, and reconnect is true.
     */
    public final void disconnect(boolean reconnect) {
        ScoAudioReceiver.audioProfile = "";
        try {
            FileLogger.info("BtClassicManager", "disconnecting...");
            if (state != STATE_DISCONNECTED) {
                state = STATE_DISCONNECTING;
            }
            // Cleared first, so readLoop stops at its next check.
            reading = false;
            if (socket != null) {
                socket.close();
            }
            socket = null;
            if (handlerThread != null) {
                // Interrupts the looper's thread to wake it from any sleep or wait before the
                // looper is quit.
                Looper looper = handlerThread.getLooper();
                if (looper != null) {
                    Thread thread = looper.getThread();
                    if (thread != null) {
                        thread.interrupt();
                    }
                }
            }
            if (handlerThread != null) {
                Looper looper = handlerThread.getLooper();
                if (looper != null) {
                    looper.quit();
                }
            }
            if (handlerThread != null) {
                handlerThread.quit();
            }
        } catch (Exception e) {
            FileLogger.log(6, "BtClassicManager", "disconnect error", e);
            if (state != STATE_DISCONNECTED) {
                state = STATE_DISCONNECTED;
                if (reconnect) {
                    owner.onDisconnected();
                }
            }
        }
    }
}
