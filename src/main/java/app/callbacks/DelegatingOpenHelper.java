package app.callbacks;

/**
 * Name and write-ahead logging calls go straight to delegate, so delegate must be set before they
 * are used or they throw NullPointerException.
 */
public final class DelegatingOpenHelper implements sqlite.OpenHelper, DelegateHolder {
    public static final class DelegatingDatabase implements sqlite.SupportDatabase {
    }

    public sqlite.OpenHelper delegate;

    public DelegatingDatabase database;

    /**
     * Returns the underlying delegate to which all calls are delegated.
     *
     * @return The underlying open helper in this delegating OpenHelper
     */
    @Override
    public sqlite.OpenHelper getDelegate() {
        return this.delegate;
    }

    @Override
    public void close() {
        // always ends in a NullPointerException
        this.database.getClass();
        throw null;
    }

    @Override
    public String getDatabaseName() {
        return this.delegate.getDatabaseName();
    }

    @Override
    public sqlite.SupportDatabase getWritableDatabase() {
        // always ends in a NullPointerException
        this.database.getClass();
        throw null;
    }

    @Override
    public void setWriteAheadLoggingEnabled(final boolean enabled) {
        this.delegate.setWriteAheadLoggingEnabled(enabled);
    }
}
