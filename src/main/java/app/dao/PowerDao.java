/*
 * Declares listing, deleting by id and inserting Power records.
 */
package app.dao;

import java.util.List;

import com.dornefen.ptt.mdm.db.entity.Power;

public interface PowerDao {

    List<Power> getAll();

    void deleteById(int id);

    void insert(Power power);

}
