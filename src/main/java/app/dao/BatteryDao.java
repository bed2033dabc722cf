/*
 * Declares listing, deleting by id and inserting Battery records.
 */
package app.dao;

import java.util.List;

import com.dornefen.ptt.mdm.db.entity.Battery;

public interface BatteryDao {

    List<Battery> getAll();

    void deleteById(int id);

    void insert(Battery battery);

}
