/*
 * Stores and reads the parts of a process-log job. loadAbsLogProcessJobParts reads all parts of
 * one job in id order and then calls loadDetails on each part. loadDetails asks the line delegate
 * for that part's lines, so a job's parts come back with their lines attached.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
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
 * Parts of a process-log job (ABSLOGPROCESSJOBPART): one per log file a run writes, holding its
 * lines.
 */
@Repository
@Scope("prototype")
public class PDAbsLogProcessJobPart extends PersistenceDelegate<AbsLogProcessJobPart> implements IPDAbsLogProcessJobPart {

	private static final String FIELDS = "ABSLOGPROCESSJOBPART_ID, ABSLOGPROCESSJOB_ID, PROCESSNAME, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Line delegate used by loadDetails; it must be set before any part is loaded, or loadDetails
	 * fails on null.
	 */
	private IPDAbsLogProcessJobLine pdAbsLogProcessJobLine;

	public PDAbsLogProcessJobPart() {
		ID_TABLE = "ABSLOGPROCESSJOBPART";
		CREATE = "insert into ABSLOGPROCESSJOBPART (" + FIELDS + ") values (" + getParams(5) + ")";
		REMOVE = "delete from ABSLOGPROCESSJOBPART where ABSLOGPROCESSJOBPART_ID = ?";
		LOAD = "select " + FIELDS + " from ABSLOGPROCESSJOBPART where ABSLOGPROCESSJOBPART_ID = ?";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, AbsLogProcessJobPart po, long sysUserID, int index) throws SQLException {
		// The part must reference its job; a null job makes getID throw a NullPointerException.
		stmt.setLong(index++, po.getAbsLogProcessJob().getID());
		String name = po.getProcessName();
		// Names over 100 characters are cut to their first 100; for example, a 130-character name
		// is stored as characters 0 to 99, and null is written as NULL.
		stmt.setString(index++, name != null && name.length() > 100 ? name.substring(0, 100) : name);
		stmt.setLong(index++, po.getSystemUserID() > 0 ? po.getSystemUserID() : sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, AbsLogProcessJobPart po, int startIndex) throws SQLException {
		read(rs, po);
		return rs.getMetaData().getColumnCount() + 1;
	}

	private static void read(ResultSet rs, AbsLogProcessJobPart po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setAbsLogProcessJob(new AbsLogProcessJob(rs.getLong(2)));
		po.setProcessName(rs.getString(3));
		po.setSystemUserID(rs.getLong(4));
		po.setTimestamp(rs.getTimestamp(5));
	}

	/** The lines of the part. */
	@Override
	public void loadDetails(AbsLogProcessJobPart po) throws ServerArchipelException {
		po.setAllAbsLogProcessJobLines(pdAbsLogProcessJobLine.loadLinesForPart(po.getID()));
	}

	@Override
	public ArrayList<AbsLogProcessJobPart> loadAbsLogProcessJobParts(long absLogProcessJobID) throws ServerArchipelException {
		ArrayList<AbsLogProcessJobPart> result = rows("select " + FIELDS
				+ " from ABSLOGPROCESSJOBPART where ABSLOGPROCESSJOB_ID = ? order by ABSLOGPROCESSJOBPART_ID", rs -> {
			AbsLogProcessJobPart part = new AbsLogProcessJobPart();
			read(rs, part);
			return part;
		}, absLogProcessJobID);
		// Costs one extra query per part, so a job with 3 parts costs 4 queries in all.
		for (AbsLogProcessJobPart part : result)
			loadDetails(part);
		return result;
	}
}
