/*
 * Holds the settings a database is built with, as public final fields set once by the constructor.
 * Most arguments are stored as given. The invalidation intent is reduced to a presence flag. Null
 * type-converter or auto-migration lists become empty lists, so readers can iterate without a null
 * check. isMigrationAllowed derives its answer only from the stored flags allowDowngrade and
 * isLegacy plus the version pair passed in.
 */
package app.callbacks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Configuration class for the database.
 *
 */
public class DatabaseConfig  {
    /**
     * Stored under this name from the sqliteOpenHelperFactory argument.
     */
    public final sqlite.OpenHelper.Factory callback;
    public final Context context;
    public final String name;
    public final Database.MigrationContainer migrationContainer;
    public final List<Database.Migration> migrations;
    public final boolean allowMainThread;
    public final int version;
    public final Executor queryExecutor;
    public final Executor transactionExecutor;
    /**
     * True when a multi-instance invalidation intent was supplied; the intent itself is not kept,
     * so only its presence can be checked here.
     */
    public final boolean hasIntent;
    public final boolean isLegacy;
    public final boolean allowDowngrade;

    /**
     * When the argument was null this holds Collections.emptyList(), on which add throws
     * UnsupportedOperationException; a non-null list is stored as given.
     */
    @SuppressWarnings("unused")
    public final List<Object> typeConverters;

    @SuppressWarnings("unused")
    public final List<automigration.AutoMigrationRule> autoMigrations;

    /**
     * Creates a database configuration with the given values.
     */
    @SuppressLint("LambdaLast")
    public DatabaseConfig(final Context context,
                          @SuppressWarnings("SameParameterValue") final String name,
                          final sqlite.OpenHelper.Factory sqliteOpenHelperFactory,
                          final Database.MigrationContainer migrationContainer,
                          @SuppressWarnings("SameParameterValue") final List<Database.Migration> migrations,
                          final boolean allowMainThreadQueries,
                          final int version,
                          final Executor queryExecutor,
                          final Executor transactionExecutor,
                          @SuppressWarnings("SameParameterValue")
                          final Intent multiInstanceInvalidation,
                          final boolean isLegacy,
                          final boolean allowDowngrade,
                          @SuppressWarnings("SameParameterValue")
                          final Set migrationNotRequiredFrom,
                          final String copyFromAssetPath,
                          final File copyFromFile,
                          @SuppressWarnings("SameParameterValue")
                          final Callable copyFromInputStream,
                          @SuppressWarnings("SameParameterValue")
                          final List<Object> typeConverters,
                          @SuppressWarnings("SameParameterValue")
                          final List<automigration.AutoMigrationRule> autoMigrationsSpecs) {
        this.callback = sqliteOpenHelperFactory;
        this.context = context;
        this.name = name;
        this.migrationContainer = migrationContainer;
        this.migrations = migrations;
        this.allowMainThread = allowMainThreadQueries;
        this.version = version;
        this.queryExecutor = queryExecutor;
        this.transactionExecutor = transactionExecutor;
        this.hasIntent = multiInstanceInvalidation != null;
        this.isLegacy = isLegacy;
        this.allowDowngrade = allowDowngrade;
        this.typeConverters = typeConverters == null ? Collections.emptyList() : typeConverters;
        this.autoMigrations = autoMigrationsSpecs == null ? Collections.emptyList() : autoMigrationsSpecs;
    }

    /**
     * Returns false on a downgrade when downgrades are allowed, otherwise the legacy flag.
     *
     * @param fromVersion The currently installed schema version of the database.
     * @param toVersion The new version schema version the database will be upgraded to.
     */
    public boolean isMigrationAllowed(final int fromVersion, final int toVersion) {
        // Worked cases: from 3 to 2 with allowDowngrade true gives false whatever isLegacy is.
        // From 3 to 2 with allowDowngrade false gives isLegacy, and so does any equal or rising
        // pair such as 2 to 3.
        return !(fromVersion > toVersion && this.allowDowngrade) && this.isLegacy;
    }
}
