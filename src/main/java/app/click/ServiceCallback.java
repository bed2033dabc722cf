/*
 * Single-method callback that receives a PTTService instance.
 */
package app.click;

import com.dornefen.ptt.PTTService;

public interface ServiceCallback {
   void onServiceReady(PTTService service);
}
