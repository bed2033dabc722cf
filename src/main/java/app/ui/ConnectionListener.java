/*
 * Single-method callback that receives a ContactsFragment through onConnected.
 */
package app.ui;

public interface ConnectionListener {
    void onConnected(ContactsFragment fragment);
}
