/*
 * Runs a shared prepared statement once per value: the subclass binds the value in doExecute, then
 * execute runs it.
 */
package app.callbacks;

public abstract class StatementExecutor<T> extends SharedStatement {

    public StatementExecutor(final Database database) {
        super(database);
    }

    public final void execute(final T value) {
        final sqlite.Statement statement = acquire();
        try {
            doExecute(statement, value);
            statement.execute();
        } catch (final Throwable e) {
            release(statement);
            throw e;
        }
        // Only the shared cached statement is marked free after success; on failure release
        // handles it.
        if (statement == this.cachedStatement) {
            this.inUse.set(false);
        }
    }

    public abstract void doExecute(sqlite.Statement statement, T value);
}
