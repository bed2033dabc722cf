package app.di;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the threads of the MDM database's query and transaction executor.
 */
public final class DatabaseThreadFactory implements ThreadFactory {
    public static final DatabaseThreadFactory INSTANCE = new DatabaseThreadFactory();

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r);
    }
}
