/*
 * Declares inserting, listing and single-id lookup of WatchLog records.
 */
package app.dao;

import java.util.List;

import com.dornefen.ptt.mdm.db.entity.WatchLog;

public interface WatchLogDao {
    void insert(WatchLog event);

    List<WatchLog> getAll();

    WatchLog getById(int logId);
}
