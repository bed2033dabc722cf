package app.filter;

/**
 * Names of the message filter modes of MessagesViewerFragment, for the log.
 */
public final class FilterModes {

    private FilterModes() {
    }

    public static String name(int mode) {
        switch (mode) {
            case 1: return "all";
            case 2: return "chats";
            case 3: return "audio";
            case 4: return "images";
            default: return "null";
        }
    }
}
