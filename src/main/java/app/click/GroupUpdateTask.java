/*
 * Callable that sends a group's current state to the native library's contact update call with the
 * client's handle pointer, and returns null.
 */
package app.click;

import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpGroup;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.pttp;

import java.util.concurrent.Callable;

public class GroupUpdateTask implements Callable {
   public final pttp client;
   public final PttpGroup data;

   public GroupUpdateTask(pttp client, PttpGroup data) {
      super();
      this.client = client;
      this.data = data;
   }

   @Override
   public Object call() {
      // Typed as PttpContact because the update call is a PttpContact entry point shared with
      // other contact kinds.
      PttpContact contact = data;
      PttpModuleJNI.PttpContact_update(contact.cPtr, contact, NativeHandle.getCPtr(client.handle));
      return null;
   }
}
