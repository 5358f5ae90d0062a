package obvatia.dal.database;

import obvatia.bl.database.DatabaseScriptExecution;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of the runs of database scripts (DATABASESCRIPTEXECUTION).
 */
public interface IPDDatabaseScriptExecution extends IPersistenceDelegate<DatabaseScriptExecution> {
}
