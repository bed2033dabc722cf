/*
 * Runnable that removes a sent event from the database and clears its pending flag on the
 * controller. The type picks both the DAO that deletes by eventId and the flag to clear, as paired
 * in the switch. An unknown type deletes nothing and logs an error. The notifier is signalled in
 * every case, so waiting threads recheck state.
 */
package app.mdm;

import app.attachment.FileLogger;

public final class EventDeleteTask implements Runnable {
    public final int type;
    public final MdmController controller;
    public final int eventId;

    @Override
    public final void run() {
        int type = this.type;
        MdmController mdmController = this.controller;
        int param = this.eventId;

        FileLogger.info("MDMController", "send event " + type + " success, removing from db");

        switch (type) {
            // For example, type 1 with eventId 7 deletes battery row 7 and clears providerPending.
            case 0 : {
                mdmController.database.getLocationDao().deleteById(param);
                mdmController.networkPending = false;
                break;
            }
            case 1 : {
                mdmController.database.getBatteryDao().deleteById(param);
                mdmController.providerPending = false;
                break;
            }
            case 2 : {
                mdmController.database.getPowerDao().deleteById(param);
                mdmController.gpsPending = false;
                break;
            }
            case 3 : {
                mdmController.database.getGpsDao().deleteById(param);
                mdmController.sensorPending = false;
                break;
            }
            case 4: {
                mdmController.database.getConnectivityDao().deleteById(param);
                mdmController.batteryPending = false;
                break;
            }
            default: {
                FileLogger.error("MDMController", "unknown type " + type + " event can't be delete");
            }
        }

        MdmController.notifier.signal();
    }

    public EventDeleteTask(int type, MdmController controller, int eventId) {
        this.type = type;
        this.controller = controller;
        this.eventId = eventId;
    }
}
