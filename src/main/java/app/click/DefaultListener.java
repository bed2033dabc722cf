/*
 * Shared listener for Bluetooth scans that adds no overrides of its own, reached through INSTANCE.
 */
package app.click;

import app.bluetooth.BtManager;

public final class DefaultListener implements BtManager.ScanListener {
   public static final DefaultListener INSTANCE = new DefaultListener();
}
