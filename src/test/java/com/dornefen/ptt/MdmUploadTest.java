package com.dornefen.ptt;

import static com.dornefen.ptt.MdmCaptureTest.read;

import app.bluetooth.ConnectOrSyncTask;
import app.mdm.MdmController;

import com.dornefen.ptt.mdm.db.MDMDataBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stored MDM rows are sent to the server and deleted when it acknowledges them. */
@RunWith(RobolectricTestRunner.class)
public class MdmUploadTest {
    private final Session session = new Session();

    @After
    public void end() {
        session.end();
    }

    private int rows(MDMDataBase db) throws Exception {
        return read(() -> db.getConnectivityDao().getAll().size() + db.getBatteryDao().getAll().size() + db.getGpsDao().getAll().size());
    }

    @Test
    public void storedRowsAreUploadedAndDeletedOnAcknowledgement() throws Exception {
        session.signIn("alice", "secret");
        MdmController controller = session.lib().mdmController;
        MDMDataBase db = controller.database;
        MdmCaptureTest.deviceEvents(session.app);
        Session.waitUntil(() -> {
            try { return rows(db) == 3; } catch (Exception e) { throw new AssertionError(e); }
        });

        // One pass of the controller thread's upload loop (it starts two minutes after the engine).
        read(() -> { db.runInTransaction(new ConnectOrSyncTask(controller, controller.ptt, 2)); return null; });
        Session.waitUntil(() -> {
            try { return rows(db) == 0; } catch (Exception e) { throw new AssertionError(e); }
        });
    }
}
