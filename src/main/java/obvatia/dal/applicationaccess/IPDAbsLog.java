/*
 * Declares the persistence contract for AbsLog on top of the generic delegate: reads of ERP and
 * EDI log messages and of message statistics driven by SelectionCriteria, a cleanup by date and
 * plant process, per-transfer marking and procedure calls keyed by a table name and transfer ID,
 * and lookups keyed by a constraint name. Only signatures are given here, so results and side
 * effects are set by the implementing class.
 */
package obvatia.dal.applicationaccess;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.regex.Pattern;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLog;
import obvatia.bl.applicationaccess.EDILogMessage;
import obvatia.bl.applicationaccess.ERPLogMessage;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for AbsLog.
 */
public interface IPDAbsLog extends IPersistenceDelegate<AbsLog> {
	/**
	 * Returns a raw ArrayList, so callers get untyped elements and must cast them themselves.
	 */
	ArrayList getAllERPLogMessages(SelectionCriteria sc) throws ServerArchipelException;
	ArrayList getDynamicCollection(SelectionCriteria sc) throws ServerArchipelException;
	int deleteAbsLog(Date cleanUpDateForAbsLog, PlantProcess plantProcess) throws ServerArchipelException;
	void markToDeleteERPLogMessage(String erpTableName, long tranferID) throws ServerArchipelException;
	ArrayList getAbsLogMessagesStatistics(SelectionCriteria sc, long noOfMessages) throws ServerArchipelException;
	boolean callErpProcedure(String erpTableName, long transferID) throws ServerArchipelException;
	void reprocess_ERP_O_tables(String erpTableName, long transferID) throws ServerArchipelException;
	/**
	 * This and the next three constraint lookups throw SQLException rather than
	 * ServerArchipelException, so their callers must handle database errors directly.
	 */
	String getTableNameFromUserIndexes(String constraintName) throws SQLException;
	String getColumnNameFromUserIndexes(String constraintName) throws SQLException;
	ArrayList<String> getDetailsForConstraintDescriptionLogging(String constraintName) throws SQLException;
	String getReferencedTableNameForLogging(String constraintName) throws SQLException;
	boolean callEdiProcedure(String ediTableName, long transferID) throws ServerArchipelException;
	void markToDeleteEDILogMessage(String ediTableName, long tranferID) throws ServerArchipelException;
	ArrayList getAllEDILogMessages(SelectionCriteria sc) throws ServerArchipelException;
	String getLatestLogForSysUserAndLogSource(String logSource) throws ServerArchipelException;
}
