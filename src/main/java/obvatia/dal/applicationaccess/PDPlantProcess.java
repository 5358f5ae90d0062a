/*
 * Persists PlantProcess objects in PLANTPROCESS, loading each one with its process definition from
 * PROCESS and, when a log job is linked, that job's write-to-file flag. Every row read goes
 * through SELECT and read by fixed column positions, and query then loads each plant's details, so
 * the column list, read and getDBColumnByProperty must change together. Besides row handling, it
 * marks running processes failed and calls the BI_REVENUEGROWTH and HTS_COLLECTFINANCIAL routines.
 * It also exports collected financial lines to a file, after which updateTimestampForHTSFinancial
 * stamps the written ids. All database calls use the connection from Transaction, and failures are
 * passed to ExceptionHandlerServer.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ProcessDefinition;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.plant.Plant;

import java.io.BufferedWriter;
import java.sql.CallableStatement;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Plant processes (PLANTPROCESS, with their process definition from PROCESS), and the database
 * routines that some processes run.
 */
@Repository
@Scope("prototype")
public class PDPlantProcess extends PersistenceDelegate<PlantProcess> implements IPDPlantProcess {

	/**
	 * Columns 1 to 21 are read by position in read. Column 22 is a subquery that gives the linked
	 * log job's WRITEALSOINFILE, or NULL when the process has no job.
	 */
	private static final String SELECT = "select PP.PLANTPROCESS_ID, PP.PLANT_ID, PP.PROCESS_ID, P.CODE, P.DESCRIPTION, P.LOGFILENAME,"
			+ " P.BUINSESSION, PP.APPSERVERCLUSTER_ID, PP.PROCESSEDBYAPPSRV_ID, PP.ABSLOGPROCESSJOB_ID, PP.PRESCRIPT_ID,"
			+ " PP.POSTSCRIPT_ID, PP.SCHEDULEDSCRIPT_ID, PP.FREQUENCY, PP.STARTTIME, PP.SCHEDULEDDATETIME, PP.LASTRUN, PP.STATUS_ID,"
			+ " PP.ACTIVE, PP.SYSTEMUSER_ID, PP.TIMESTAMP, (select J.WRITEALSOINFILE from ABSLOGPROCESSJOB J where J.ABSLOGPROCESSJOB_ID = PP.ABSLOGPROCESSJOB_ID)"
			+ " from PLANTPROCESS PP join PROCESS P on P.PROCESS_ID = PP.PROCESS_ID";

	public PDPlantProcess() {
		// Set directly, because this class extends PersistenceDelegate and not PDTableRows.
		ID_TABLE = "PLANTPROCESS";
		// Seventeen columns, id first, matched by getParams(17). bindFields binds the sixteen
		// columns after the id in this order, which is also STORE's order.
		CREATE = "insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, APPSERVERCLUSTER_ID, PROCESSEDBYAPPSRV_ID,"
				+ " ABSLOGPROCESSJOB_ID, PRESCRIPT_ID, POSTSCRIPT_ID, SCHEDULEDSCRIPT_ID, FREQUENCY, STARTTIME, SCHEDULEDDATETIME,"
				+ " LASTRUN, STATUS_ID, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(17) + ")";
		STORE = "update PLANTPROCESS set PLANT_ID = ?, PROCESS_ID = ?, APPSERVERCLUSTER_ID = ?, PROCESSEDBYAPPSRV_ID = ?,"
				+ " ABSLOGPROCESSJOB_ID = ?, PRESCRIPT_ID = ?, POSTSCRIPT_ID = ?, SCHEDULEDSCRIPT_ID = ?, FREQUENCY = ?, STARTTIME = ?,"
				+ " SCHEDULEDDATETIME = ?, LASTRUN = ?, STATUS_ID = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANTPROCESS_ID = ?";
		REMOVE = "delete from PLANTPROCESS where PLANTPROCESS_ID = ?";
		LOAD = SELECT + " where PP.PLANTPROCESS_ID = ?";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, PlantProcess po, long sysUserID, int index) throws SQLException {
		// A missing reference, here and in the next seven lines, is passed as id 0 for
		// PDAbsLogProcessJob.setId to store.
		PDAbsLogProcessJob.setId(stmt, index++, po.getPlant() != null ? po.getPlant().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getProcess() != null ? po.getProcess().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getAppServerCluster() != null ? po.getAppServerCluster().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getProcessedByAppSrv() != null ? po.getProcessedByAppSrv().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getAbsLogProcessJob() != null ? po.getAbsLogProcessJob().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getPreScript() != null ? po.getPreScript().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getPostScript() != null ? po.getPostScript().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getScheduledScript() != null ? po.getScheduledScript().getID() : 0);
		stmt.setInt(index++, po.getFrequency());
		stmt.setTime(index++, po.getStartTime());
		stmt.setTimestamp(index++, po.getScheduledDateTime());
		stmt.setTimestamp(index++, po.getLastRun());
		stmt.setInt(index++, po.getStatus());
		// ACTIVE is stored as Y or N, and read treats any value but Y as inactive.
		stmt.setString(index++, po.isActive() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, PlantProcess po, int startIndex) throws SQLException {
		// startIndex is ignored because read always starts at column 1. The return value is one
		// past the last column: 23 for SELECT's 22 columns.
		read(rs, po);
		return rs.getMetaData().getColumnCount() + 1;
	}

	private static void read(ResultSet rs, PlantProcess po) throws SQLException {
		po.setID(rs.getLong(1));
		// Plant and process are not checked for NULL, so a NULL id would give an object with id 0.
		// Process columns 4 to 7 come from the joined PROCESS row.
		po.setPlant(new Plant(rs.getLong(2)));
		ProcessDefinition process = new ProcessDefinition(rs.getLong(3));
		process.setCode(rs.getString(4));
		process.setDescription(rs.getString(5));
		process.setLogFileName(rs.getString(6));
		process.setBusinessUnitInSession("Y".equals(rs.getString(7)));
		po.setProcess(process);
		// For the six optional references, wasNull right after getLong separates NULL (left null)
		// from a stored id.
		long id = rs.getLong(8);
		po.setAppServerCluster(rs.wasNull() ? null : new AppServerCluster(id));
		id = rs.getLong(9);
		po.setProcessedByAppSrv(rs.wasNull() ? null : new ApplicationServer(id));
		id = rs.getLong(10);
		po.setAbsLogProcessJob(rs.wasNull() ? null : new AbsLogProcessJob(id));
		id = rs.getLong(11);
		po.setPreScript(rs.wasNull() ? null : new DatabaseScript(id));
		id = rs.getLong(12);
		po.setPostScript(rs.wasNull() ? null : new DatabaseScript(id));
		id = rs.getLong(13);
		po.setScheduledScript(rs.wasNull() ? null : new DatabaseScript(id));
		po.setFrequency(rs.getInt(14));
		po.setStartTime(rs.getTime(15));
		po.setScheduledDateTime(rs.getTimestamp(16));
		po.setLastRun(rs.getTimestamp(17));
		po.setStatus(rs.getInt(18));
		po.setActive("Y".equals(rs.getString(19)));
		po.setSystemUserID(rs.getLong(20));
		po.setTimestamp(rs.getTimestamp(21));
		// Only a linked job gets the flag; Y means true, and NULL or any other value means false.
		if (po.getAbsLogProcessJob() != null)
			po.getAbsLogProcessJob().setWriteAlsoInFile("Y".equals(rs.getString(22)));
	}

	/** The plant (code, name, time zone) of the process. */
	@Override
	public void loadDetails(PlantProcess po) throws ServerArchipelException {
		if (po.getPlant() != null)
			genericLoadInfo(po.getPlant());
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Turns a property name into the SQL column it filters on. The process property filters by
		// the process code, and any other name is passed through unchanged as a column name.
		switch (property) {
		case "plant": return "PP.PLANT_ID";
		case "process": return "P.CODE";
		case "appServerCluster": return "PP.APPSERVERCLUSTER_ID";
		case "status": return "PP.STATUS_ID";
		case "active": return "PP.ACTIVE";
		default: return property;
		}
	}

	@Override
	public ArrayList<PlantProcess> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		// Without criteria or where text, all plant processes are returned in id order, each with
		// its plant details.
		return query(SELECT + (where != null ? " where " + where : "") + " order by PP.PLANTPROCESS_ID", sc, where != null);
	}

	private ArrayList<PlantProcess> query(String sql, SelectionCriteria sc, boolean bind, Object... params) throws ServerArchipelException {
		// sc is passed on only when a where clause was built from it; otherwise the positional
		// params bind the placeholders.
		ArrayList<PlantProcess> result = rows(sql, bind ? sc : null, rs -> {
			PlantProcess pp = new PlantProcess();
			read(rs, pp);
			return pp;
		}, params);
		// Each row's plant is loaded after all rows are read, one load per row, so every returned
		// process costs one extra lookup.
		for (PlantProcess pp : result)
			loadDetails(pp);
		return result;
	}

	@Override
	public ArrayList<PlantProcess> getPlantProcessesForCluster(long appServerClusterID) throws ServerArchipelException {
		// Returns only the active processes of the cluster, in id order.
		return query(SELECT + " where PP.APPSERVERCLUSTER_ID = ? and PP.ACTIVE = 'Y' order by PP.PLANTPROCESS_ID", null, false, appServerClusterID);
	}

	@Override
	public PlantProcess getPlantProcessForProcessCode(long plantID, String processCode) throws ServerArchipelException {
		// Gives the first row read, or null when the plant has no process with that code.
		ArrayList<PlantProcess> list = query(SELECT + " where PP.PLANT_ID = ? and P.CODE = ?", null, false, plantID, processCode);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public int markRunningProcessesFailed() throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Sets every running process to failed in one statement and returns how many rows
			// changed. If an error occurs and the handler returns, the method gives 0, so 0 does
			// not prove that no process was running.
			stmt = Transaction.getConnection().prepareStatement("update PLANTPROCESS set STATUS_ID = ? where STATUS_ID = ?");
			stmt.setInt(1, PlantProcess.STATUS_FAILED);
			stmt.setInt(2, PlantProcess.STATUS_RUNNING);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** Runs the database routine BI_REVENUEGROWTH for the plant of the process. */
	@Override
	public void runRevenueGrowthProcess(PlantProcess plantProcess) throws ServerArchipelException {
		CallableStatement stmt = null;
		try {
			// The plant must be set; otherwise the null access is caught below and passed to the
			// handler like a database error.
			stmt = Transaction.getConnection().prepareCall("{call BI_REVENUEGROWTH(?)}");
			stmt.setLong(1, plantProcess.getPlant().getID());
			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** Runs the database routine HTS_COLLECTFINANCIAL for the plant; returns its result, 0 OK. */
	@Override
	public int runCollectProcess(PlantProcess plantProcess) throws ServerArchipelException {
		CallableStatement stmt = null;
		try {
			// Uses function-call syntax: parameter 1 is the returned integer, registered as an out
			// parameter before execute, and the plant id is parameter 2.
			stmt = Transaction.getConnection().prepareCall("{? = call HTS_COLLECTFINANCIAL(?)}");
			stmt.registerOutParameter(1, Types.INTEGER);
			stmt.setLong(2, plantProcess.getPlant().getID());
			stmt.execute();
			return stmt.getInt(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// -1 tells the caller the call failed, when the handler returns rather than throwing.
			return -1;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Writes the collected financial stock transactions of the plant that are not exported yet
	 * (HTSFINANCIALTRANS.EXPORTTIMESTAMP empty) to the file, one line each; lines the collect
	 * routine marked with an error go to the log instead. Returns the ids written, followed by
	 * the number of error lines.
	 */
	@Override
	public ArrayList<Long> exportHTSFinancial(ScheduledProcessLogFile log, BufferedWriter file, long plantID) throws ServerArchipelException {
		ArrayList<Long> ids = new ArrayList<>();
		long errors = 0;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Selects only lines of this plant with no export timestamp, in id order. Lines with
			// error text are skipped and never get their id into the result, so they keep a null
			// timestamp and come back on the next export.
			stmt = Transaction.getConnection().prepareStatement("select HTSFINANCIALTRANS_ID, EXPORTLINE, ERRORTEXT from HTSFINANCIALTRANS"
					+ " where PLANT_ID = ? and EXPORTTIMESTAMP is null order by HTSFINANCIALTRANS_ID");
			stmt.setLong(1, plantID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String error = rs.getString(3);
				if (error != null && !error.isEmpty()) {
					errors++;
					if (log != null)
						log.addMessageLinePlusNewLine(error);
					continue;
				}
				// Each written line's id is collected so that updateTimestampForHTSFinancial can
				// mark exactly these lines as exported.
				file.write(rs.getString(2));
				file.newLine();
				ids.add(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		ids.add(errors);
		return ids;
	}

	@Override
	public void updateTimestampForHTSFinancial(ArrayList<Long> lineIDs) throws ServerArchipelException {
		// With no ids there is nothing to stamp, and no statement is prepared.
		if (lineIDs == null || lineIDs.isEmpty())
			return;
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update HTSFINANCIALTRANS set EXPORTTIMESTAMP = ? where HTSFINANCIALTRANS_ID = ?");
			// One timestamp is used for the whole batch, so all lines of one export share the same
			// EXPORTTIMESTAMP.
			Timestamp now = new Timestamp(System.currentTimeMillis());
			for (Long id : lineIDs) {
				stmt.setTimestamp(1, now);
				stmt.setLong(2, id);
				stmt.addBatch();
			}
			stmt.executeBatch();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
