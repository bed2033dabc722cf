/*
 * Keeps one LocationService reference, fixed at construction.
 */
package app.provider;

import app.location.LocationService;

public class ServiceHolder {
    public final LocationService service;

    public ServiceHolder(LocationService service) {
        this.service = service;
    }
}
