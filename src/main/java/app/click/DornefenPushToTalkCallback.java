package app.click;

import com.dornefen.ptt.DornefenPushToTalk;

public interface DornefenPushToTalkCallback {
   /**
    * Invoked with the DornefenPushToTalk instance once it is ready.
    */
   void onPushToTalkReady(DornefenPushToTalk pushToTalk);
}
