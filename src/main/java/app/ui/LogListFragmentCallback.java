/*
 * Single-method callback that receives a LogListFragment through onAttached.
 */
package app.ui;

public interface LogListFragmentCallback {

    void onAttached(LogListFragment f);
}
