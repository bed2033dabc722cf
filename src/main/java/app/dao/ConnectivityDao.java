/*
 * Declares listing, deleting by id and inserting Connectivity records.
 */
package app.dao;

import java.util.List;

import com.dornefen.ptt.mdm.db.entity.Connectivity;

public interface ConnectivityDao {

    List<Connectivity> getAll();

    void deleteById(int id);

    void insert(Connectivity connectivity);

}
