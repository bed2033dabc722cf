/*
 * Forwards native pttp log callbacks to FileLogger under the "[pttp]" tag, mapping levels 0 to 4
 * onto debug, info, warn, warn and error; other levels are dropped.
 */
package app.attachment;

import com.dornefen.ptt.PttpLogHandler;

public class PttpLogBridge extends PttpLogHandler {
	public PttpLogBridge() {
		super();
	}

	@Override
	public void onLog(int level, String message) {
		switch (level) {
			case 0: FileLogger.debug("[pttp]", message); break;

			case 1: FileLogger.info("[pttp]", message); break;

			case 2:
			case 3: FileLogger.warn("[pttp]", message); break;

			case 4: FileLogger.error("[pttp]", message); break;

			default: break;
		}
	}
}
