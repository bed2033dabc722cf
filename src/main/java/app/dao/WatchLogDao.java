package app.dao;

import java.util.List;

import app.entity.EventDao;

public interface WatchLogDao {
    void insert(EventDao event);

    List<EventDao> getAll();

    /**
     * Returns null when no row has the given id.
     */
    EventDao getById(int logId);
}
