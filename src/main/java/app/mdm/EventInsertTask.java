/*
 * Runnable that runs an EventDeleteTask for the same controller, type and eventId inside the
 * database's runInTransaction, so the delete, flag change and signal all happen within one
 * database transaction.
 */
package app.mdm;

public final class EventInsertTask implements Runnable {
    public final MdmController controller;
    public final int type;
    public final int eventId;

    @Override
    public final void run() {
        MdmController mdmController = controller;
        int type = this.type;
        int eventId = this.eventId;

        mdmController.database.runInTransaction(new EventDeleteTask(type, mdmController, eventId));
    }

    public EventInsertTask(MdmController controller, int type, int eventId) {
        this.controller = controller;
        this.type = type;
        this.eventId = eventId;
    }
}
