/*
 * Declares listing, deleting by id and inserting Gps records.
 */
package app.dao;

import java.util.List;

import com.dornefen.ptt.mdm.db.entity.Gps;

public interface GpsDao {

    List<Gps> getAll();

    void deleteById(int id);

    void insert(Gps gps);

}
