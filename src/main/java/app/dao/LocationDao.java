/*
 * Declares listing, deleting by id and inserting LocationEntry records.
 */
package app.dao;

import java.util.List;

import com.dornefen.ptt.mdm.db.entity.LocationEntry;

public interface LocationDao {

    List<LocationEntry> getAll();

    void deleteById(int id);

    void insert(LocationEntry location);

}
