/*
 * Callable that removes a contact through the native PTT library, giving it the contact's native
 * pointer, the Java object and the client's native handle pointer.
 */
package app.click;

import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.pttp;

import java.util.concurrent.Callable;

public class ContactRemoveTask implements Callable {
   public final pttp client;
   public final PttpContact data;

   public ContactRemoveTask(pttp client, PttpContact data) {
      super();
      this.client = client;
      this.data = data;
   }

   @Override
   public Object call() {
      // A group or a user.
      PttpContact contact = data;
      PttpModuleJNI.PttpContact_remove(contact.cPtr, contact, NativeHandle.getCPtr(client.handle));

      // null is the only result; a failed removal is not reported through the returned value.
      return null;
   }
}
