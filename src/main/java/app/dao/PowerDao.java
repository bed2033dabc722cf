package app.dao;

import java.util.List;

import app.entity.Power;

/**
 * getAll imposes no order, and deleting an id with no row changes nothing.
 */
public interface PowerDao {

    List<Power> getAll();

    void deleteById(int id);

    void insert(Power power);

}
