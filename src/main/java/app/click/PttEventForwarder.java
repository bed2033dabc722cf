/*
 * Carries native PTT events over to the thread that built the forwarder. onEvent queues each event
 * on a Handler, which hands it to the visitor through the native accept call. close drops queued
 * messages and sets a flag, so a message already taken for dispatch is ignored.
 */
package app.click;

import android.os.Handler;
import android.os.Message;

import com.dornefen.ptt.PttpEvent;
import com.dornefen.ptt.PttpEventHandler;
import com.dornefen.ptt.PttpEventVisitor;
import com.dornefen.ptt.PttpModuleJNI;

import java.io.Closeable;

public class PttEventForwarder extends PttpEventHandler implements Closeable {

    public final PttpEventVisitor eventVisitor;
    public final Handler handler;
    public boolean closed = false;

    public PttEventForwarder(PttpEventVisitor eventVisitor) {
        this.eventVisitor = eventVisitor;
        // The no-argument Handler binds to the current thread's Looper, so construction needs a
        // thread that has one.
        handler = new EventDispatchHandler();
    }

    @Override
    public void close() {
        handler.removeMessages(0);
        closed = true;
    }

    /**
     * Queues the event on the handler.
     * @param event The original event.
     */
    @Override
    public void onEvent(PttpEvent event) {
        Message m = handler.obtainMessage(0, event);
        handler.sendMessage(m);
    }

    public class EventDispatchHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (closed) return;
            PttpEvent event = (PttpEvent) msg.obj;
            PttpModuleJNI.PttpEvent_accept(event.cPtr, event, PttpEventVisitor.getCPtr(eventVisitor), eventVisitor);
        }
    }
}
