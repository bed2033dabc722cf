/*
 * Callable that calls pttp.setSipPort with the client, its reference and the index, and returns a
 * boxed Boolean that is true only when the result is 1.
 */
package app.click;

import com.dornefen.ptt.pttp;

import java.util.concurrent.Callable;

public class PttpCheckTask implements Callable {
   public final pttp client;
   public final int index;

   public PttpCheckTask(pttp client, int index) {
      super();
      this.client = client;
      this.index = index;
   }

   @Override
   public Object call() {
      return pttp.setSipPort(client, pttp.getRef(client), index) == 1;
   }
}
