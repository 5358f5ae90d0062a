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

	private IPDAbsLogProcessJobLine pdAbsLogProcessJobLine;

	public PDAbsLogProcessJobPart() {
		CREATE = "insert into ABSLOGPROCESSJOBPART (" + FIELDS + ") values (" + getParams(5) + ")";
		REMOVE = "delete from ABSLOGPROCESSJOBPART where ABSLOGPROCESSJOBPART_ID = ?";
		LOAD = "select " + FIELDS + " from ABSLOGPROCESSJOBPART where ABSLOGPROCESSJOBPART_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, AbsLogProcessJobPart po, long sysUserID) throws Exception {
		long id = getTableNextID("ABSLOGPROCESSJOBPART");
		stmt.setLong(1, id);
		stmt.setLong(2, po.getAbsLogProcessJob().getID());
		String name = po.getProcessName();
		stmt.setString(3, name != null && name.length() > 100 ? name.substring(0, 100) : name);
		stmt.setLong(4, po.getSystemUserID() > 0 ? po.getSystemUserID() : sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AbsLogProcessJobPart po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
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
		for (AbsLogProcessJobPart part : result)
			loadDetails(part);
		return result;
	}
}
