/*
 * Reads and writes process-log jobs through the base PersistenceDelegate. The constructor fills
 * its CREATE, STORE, REMOVE and LOAD statements, bindFields supplies column values for create and
 * store, and read maps a row back with optional references as id-only stubs. loadDetails then
 * fills those stubs one by one. updateAbsLogProcessJobForEndTimestamp stamps a run's end, and
 * deleteAbsProcessLog later picks jobs by that end time and removes them with their parts and
 * lines, at most DELETE_BATCH jobs per call.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Plant;

import java.sql.Date;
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
 * Process-log jobs (ABSLOGPROCESSJOB): one row per logged run of a process or dialog, with its
 * start and end time; its parts and lines hang below it.
 */
@Repository
@Scope("prototype")
public class PDAbsLogProcessJob extends PersistenceDelegate<AbsLogProcessJob> implements IPDAbsLogProcessJob {

	/**
	 * This column order is the order read() expects by position, 1 to 11, and the order of
	 * CREATE's placeholders.
	 */
	private static final String FIELDS = "ABSLOGPROCESSJOB_ID, DIALOG_ID, MOBILEDEVICE_ID, PLANT_ID, PLANTPROCESS_ID, WORKSTATION_ID,"
			+ " STARTTIMESTAMP, ENDTIMESTAMP, WRITEALSOINFILE, SYSTEMUSER_ID, TIMESTAMP";
	/** Jobs deleted per call of deleteAbsProcessLog; the caller repeats until nothing is left. */
	private static final int DELETE_BATCH = 1000;
	/**
	 * ROWNUM caps one call at DELETE_BATCH ids. A job whose ENDTIMESTAMP is NULL never satisfies
	 * the < test, so runs not yet ended are never picked.
	 */
	private static final String OLD_JOBS = "select ABSLOGPROCESSJOB_ID from ABSLOGPROCESSJOB where ENDTIMESTAMP < ? and ROWNUM <= " + DELETE_BATCH;

	public PDAbsLogProcessJob() {
		ID_TABLE = "ABSLOGPROCESSJOB";
		CREATE = "insert into ABSLOGPROCESSJOB (" + FIELDS + ") values (" + getParams(11) + ")";
		// STORE lists the same ten columns that bindFields binds, with the id last in the where
		// clause.
		STORE = "update ABSLOGPROCESSJOB set DIALOG_ID = ?, MOBILEDEVICE_ID = ?, PLANT_ID = ?, PLANTPROCESS_ID = ?, WORKSTATION_ID = ?,"
				+ " STARTTIMESTAMP = ?, ENDTIMESTAMP = ?, WRITEALSOINFILE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ABSLOGPROCESSJOB_ID = ?";
		REMOVE = "delete from ABSLOGPROCESSJOB where ABSLOGPROCESSJOB_ID = ?";
		LOAD = "select " + FIELDS + " from ABSLOGPROCESSJOB where ABSLOGPROCESSJOB_ID = ?";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, AbsLogProcessJob po, long sysUserID, int index) throws SQLException {
		// A missing reference becomes 0, which setId writes as NULL.
		setId(stmt, index++, po.getDialog() != null ? po.getDialog().getID() : 0);
		setId(stmt, index++, po.getMobileDevice() != null ? po.getMobileDevice().getID() : 0);
		setId(stmt, index++, po.getPlant() != null ? po.getPlant().getID() : 0);
		setId(stmt, index++, po.getPlantProcess() != null ? po.getPlantProcess().getID() : 0);
		setId(stmt, index++, po.getWorkstation() != null ? po.getWorkstation().getID() : 0);
		stmt.setTimestamp(index++, po.getStartTimestamp());
		stmt.setTimestamp(index++, po.getEndTimestamp());
		stmt.setString(index++, po.isWriteAlsoInFile() ? "Y" : "N");
		// The job's own system user wins when it is positive; otherwise the caller's sysUserID is
		// written.
		stmt.setLong(index++, po.getSystemUserID() > 0 ? po.getSystemUserID() : sysUserID);
		// TIMESTAMP is always the moment of this write, not the value held by the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	/**
	 * Package-visible so that PDAppServerClusterContent reuses it. Ids of 0 or less become SQL
	 * NULL; for example, no workstation gives 0 and is stored as NULL, which read turns back into
	 * null through wasNull.
	 */
	static void setId(PreparedStatement stmt, int index, long id) throws SQLException {
		if (id > 0)
			stmt.setLong(index, id);
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	public int readDataIntoObject(ResultSet rs, AbsLogProcessJob po, int startIndex) throws SQLException {
		read(rs, po);
		return rs.getMetaData().getColumnCount() + 1;
	}

	private static void read(ResultSet rs, AbsLogProcessJob po) throws SQLException {
		po.setID(rs.getLong(1));
		long id = rs.getLong(2);
		// wasNull must follow the getLong of the same column, since getLong gives 0 for NULL.
		po.setDialog(rs.wasNull() ? null : new Dialogs(id));
		id = rs.getLong(3);
		po.setMobileDevice(rs.wasNull() ? null : new MobileDevice(id));
		id = rs.getLong(4);
		po.setPlant(rs.wasNull() ? null : new Plant(id));
		id = rs.getLong(5);
		po.setPlantProcess(rs.wasNull() ? null : new PlantProcess(id));
		id = rs.getLong(6);
		po.setWorkstation(rs.wasNull() ? null : new Workstation(id));
		po.setStartTimestamp(rs.getTimestamp(7));
		po.setEndTimestamp(rs.getTimestamp(8));
		// Only 'Y' gives true; 'N', any other value and NULL give false.
		po.setWriteAlsoInFile("Y".equals(rs.getString(9)));
		po.setSystemUserID(rs.getLong(10));
		po.setTimestamp(rs.getTimestamp(11));
	}

	/** Loads the plant, dialog, workstation, mobile device and plant process of the job, as the log viewer shows them. */
	@Override
	public void loadDetails(AbsLogProcessJob po) throws ServerArchipelException {
		// Each reference that read left as an id-only stub is filled in turn; a reference stored
		// as NULL is null here and is skipped.
		if (po.getPlant() != null)
			genericLoadInfo(po.getPlant());
		if (po.getDialog() != null)
			genericLoadInfo(po.getDialog());
		if (po.getWorkstation() != null)
			genericLoadInfo(po.getWorkstation());
		if (po.getMobileDevice() != null)
			genericLoadInfo(po.getMobileDevice());
		if (po.getPlantProcess() != null)
			genericLoadInfo(po.getPlantProcess());
	}

	@Override
	public ArrayList<AbsLogProcessJob> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null where clause selects every job, ordered by id.
		String where = getSQLWhere(sc);
		return rows("select " + FIELDS + " from ABSLOGPROCESSJOB"
				+ (where != null ? " where " + where : "") + " order by ABSLOGPROCESSJOB_ID", sc, rs -> {
					AbsLogProcessJob job = new AbsLogProcessJob();
					read(rs, job);
					return job;
				});
	}

	@Override
	public void updateAbsLogProcessJobForEndTimestamp(long absLogProcessJobID) throws ServerArchipelException {
		// Sets ENDTIMESTAMP to the current time; this is the value that deleteAbsProcessLog
		// compares with the clean-up date.
		updateColumn("ABSLOGPROCESSJOB", "ENDTIMESTAMP", absLogProcessJobID, new Timestamp(System.currentTimeMillis()));
	}

	/**
	 * Deletes a batch of jobs that ended before the date, with their parts and lines; returns the
	 * number of rows deleted (0 when nothing older is left).
	 */
	@Override
	public int deleteAbsProcessLog(Date cleanUpDate, PlantProcess plantProcess) throws ServerArchipelException {
		// The date's millisecond value becomes the Timestamp bound to OLD_JOBS, so at most
		// DELETE_BATCH ids come back.
		ArrayList<Long> jobs = rows(OLD_JOBS, rs -> rs.getLong(1), new Timestamp(cleanUpDate.getTime()));
		if (jobs.isEmpty())
			return 0;
		int deleted = 0;
		try {
			// delete binds every id in list order from parameter 1, so this condition must carry
			// one placeholder per id; it is reused by all three statements.
			String in = getEquivalentINStatement("ABSLOGPROCESSJOB_ID", jobs, true, false);
			// Lines go first because they are found through their parts' job ids; if the parts
			// were deleted first, this subquery would find nothing.
			deleted += delete("delete from ABSLOGPROCESSJOBLINE where ABSLOGPROCESSJOBPART_ID in"
					+ " (select ABSLOGPROCESSJOBPART_ID from ABSLOGPROCESSJOBPART where " + in + ")", jobs);
			deleted += delete("delete from ABSLOGPROCESSJOBPART where " + in, jobs);
			// deleted sums all three tables; for example, 2 jobs with 3 parts and 10 lines give
			// 15.
			deleted += delete("delete from ABSLOGPROCESSJOB where " + in, jobs);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return deleted;
	}

	/**
	 * Runs one update on the transaction's connection with the ids bound as parameters 1 to n; the
	 * statement is closed in finally, even on failure.
	 */
	private static int delete(String sql, ArrayList<Long> ids) throws SQLException, ServerArchipelException {
		PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql);
		try {
			int i = 1;
			for (Long id : ids)
				stmt.setLong(i++, id);
			return stmt.executeUpdate();
		} finally {
			DbUtils.close(stmt);
		}
	}
}
