/*
 * Button target that only holds the PTTService it is given and adds no behaviour of its own.
 */
package app.click;

import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttButtonController;

public final class PttServiceHolder implements PttButtonController.ButtonTarget {
   public final PTTService service;

   public PttServiceHolder(PTTService service) {
      super();
      this.service = service;
   }
}
