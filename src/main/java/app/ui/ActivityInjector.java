/*
 * Declares one method that receives a CallListFragment instance to fill in.
 */
package app.ui;

public interface ActivityInjector {
    void injectFragment(CallListFragment callListFragment);
}
