/*
 * Implemented by the generated component; MdmReceiverBase calls attach once per receiver instance.
 */
package app.mdm;

import com.dornefen.ptt.mdm.MDMReceiver;

public interface MdmReceiverCallback {
    void attach(MDMReceiver receiver);
}
