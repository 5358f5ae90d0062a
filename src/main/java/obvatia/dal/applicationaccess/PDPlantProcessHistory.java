/*
 * Records each run of a plant process in PLANTPROCESSHISTORY, with its start and end times and
 * final status. Rows are written through bindFields and read back by position with read.
 * updatePlantProcessHistoryEndTimestamp closes a run by copying the plant process's current
 * status, and getHistoryForPlantProcess lists a process's runs newest first.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessHistory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * The runs of plant processes (PLANTPROCESSHISTORY): start, end and final status of each run.
 */
@Repository
@Scope("prototype")
public class PDPlantProcessHistory extends PersistenceDelegate<PlantProcessHistory> implements IPDPlantProcessHistory {

	/**
	 * Seven columns, matched by getParams(7); read depends on this order, with the id first.
	 */
	private static final String FIELDS = "PLANTPROCESSHISTORY_ID, PLANTPROCESS_ID, STARTTIMESTAMP, ENDTIMESTAMP, STATUS, SYSTEMUSER_ID, TIMESTAMP";

	public PDPlantProcessHistory() {
		ID_TABLE = "PLANTPROCESSHISTORY";
		CREATE = "insert into PLANTPROCESSHISTORY (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update PLANTPROCESSHISTORY set PLANTPROCESS_ID = ?, STARTTIMESTAMP = ?, ENDTIMESTAMP = ?, STATUS = ?, SYSTEMUSER_ID = ?,"
				+ " TIMESTAMP = ? where PLANTPROCESSHISTORY_ID = ?";
		REMOVE = "delete from PLANTPROCESSHISTORY where PLANTPROCESSHISTORY_ID = ?";
		LOAD = "select " + FIELDS + " from PLANTPROCESSHISTORY where PLANTPROCESSHISTORY_ID = ?";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, PlantProcessHistory po, long sysUserID, int index) throws SQLException {
		// The plant process is required: unlike optional references elsewhere, it is bound without
		// a null check.
		stmt.setLong(index++, po.getPlantProcess().getID());
		stmt.setTimestamp(index++, po.getStartTimestamp());
		stmt.setTimestamp(index++, po.getEndTimestamp());
		// The status is a primitive int, so a value is always stored. The end timestamp is bound
		// as given and may be null.
		stmt.setInt(index++, po.getStatus());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, PlantProcessHistory po, int startIndex) throws SQLException {
		// startIndex is ignored because read starts at column 1. The return value is one past the
		// last column: 8 for FIELDS.
		read(rs, po);
		return rs.getMetaData().getColumnCount() + 1;
	}

	private static void read(ResultSet rs, PlantProcessHistory po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setPlantProcess(new PlantProcess(rs.getLong(2)));
		po.setStartTimestamp(rs.getTimestamp(3));
		po.setEndTimestamp(rs.getTimestamp(4));
		po.setStatus(rs.getInt(5));
		po.setSystemUserID(rs.getLong(6));
		po.setTimestamp(rs.getTimestamp(7));
	}

	/** The run ended now, with the status that its plant process ended with. */
	@Override
	public void updatePlantProcessHistoryEndTimestamp(long plantProcessHistoryID) throws ServerArchipelException {
		// The status comes from the linked PLANTPROCESS row at the moment of the update, so the
		// process status must be set before this is called. If that row no longer exists, the
		// subquery gives NULL.
		execute("update PLANTPROCESSHISTORY set ENDTIMESTAMP = ?, STATUS = (select PP.STATUS_ID from PLANTPROCESS PP"
				+ " where PP.PLANTPROCESS_ID = PLANTPROCESSHISTORY.PLANTPROCESS_ID) where PLANTPROCESSHISTORY_ID = ?",
				new Timestamp(System.currentTimeMillis()), plantProcessHistoryID);
	}

	@Override
	public ArrayList<PlantProcessHistory> getHistoryForPlantProcess(long plantProcessID) throws ServerArchipelException {
		// Newest start first; runs with the same start are ordered by descending id.
		ArrayList<PlantProcessHistory> result = rows("select " + FIELDS
				+ " from PLANTPROCESSHISTORY where PLANTPROCESS_ID = ? order by STARTTIMESTAMP desc, PLANTPROCESSHISTORY_ID desc", rs -> {
			PlantProcessHistory h = new PlantProcessHistory();
			read(rs, h);
			return h;
		}, plantProcessID);
		return result;
	}
}
