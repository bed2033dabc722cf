/*
 * STAND-IN for the libraries that com.dornefen.ptt.pttp loads before libpttp (gnustl_shared,
 * ortp, osipparser2, osip2, Qt5Core, Qt5Sql, qsqlite): the build compiles this empty file under
 * each of those names, so that pttp's load sequence reaches libpttp.
 */
typedef int pttp_stand_in_empty_library;
