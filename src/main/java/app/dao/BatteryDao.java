package app.dao;

import java.util.List;

import app.entity.Battery;

/**
 * getAll imposes no order, and deleting an id with no row changes nothing.
 */
public interface BatteryDao {

    List<Battery> getAll();

    void deleteById(int id);

    void insert(Battery battery);

}
