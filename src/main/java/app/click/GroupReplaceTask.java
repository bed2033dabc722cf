/*
 * Callable that asks the native PTT library to replace one group with another in the client
 * session, and always returns null.
 */
package app.click;

import com.dornefen.ptt.PttpGroup;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.pttp;

import java.util.concurrent.Callable;

public class GroupReplaceTask implements Callable {
   public final pttp client;
   public final PttpGroup groupData;
   public final PttpGroup newGroupData;

   public GroupReplaceTask(pttp client, PttpGroup groupData, PttpGroup newGroupData) {
      super();
      this.client = client;
      this.groupData = groupData;
      this.newGroupData = newGroupData;
   }

   @Override
   public Object call() {
      PttpGroup group = this.groupData;
      pttp session = client;
      // The handle pointer is read when call() runs, not at construction, so it reflects the
      // client's handle at that moment.
      long handlePtr = NativeHandle.getCPtr(session.handle);
      PttpGroup newGroup = this.newGroupData;
      // Arguments are the old group's pointer and object, then the handle pointer, then the new
      // group's pointer from getGroupPtr followed by the new group object.
      PttpModuleJNI.PttpGroup_replace(group.cPtr, group, handlePtr, PttpGroup.getGroupPtr(newGroup), newGroup);

      return null;
   }
}
