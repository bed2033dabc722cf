package app.dao;

import java.util.List;

import app.entity.Gps;

/**
 * getAll imposes no order, and deleting an id with no row changes nothing.
 */
public interface GpsDao {

    List<Gps> getAll();

    void deleteById(int id);

    void insert(Gps gps);

}
