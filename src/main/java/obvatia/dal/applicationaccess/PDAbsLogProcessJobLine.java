package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJobLine;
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
 * Lines of a process-log part (ABSLOGPROCESSJOBLINE): message (at most 1000 characters a row)
 * and priority.
 */
@Repository
@Scope("prototype")
public class PDAbsLogProcessJobLine extends PersistenceDelegate<AbsLogProcessJobLine> implements IPDAbsLogProcessJobLine {

	private static final String FIELDS = "ABSLOGPROCESSJOBLINE_ID, ABSLOGPROCESSJOBPART_ID, PRIORITY, MESSAGE, SYSTEMUSER_ID, TIMESTAMP";

	public PDAbsLogProcessJobLine() {
		CREATE = "insert into ABSLOGPROCESSJOBLINE (" + FIELDS + ") values (" + getParams(6) + ")";
		REMOVE = "delete from ABSLOGPROCESSJOBLINE where ABSLOGPROCESSJOBLINE_ID = ?";
		LOAD = "select " + FIELDS + " from ABSLOGPROCESSJOBLINE where ABSLOGPROCESSJOBLINE_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, AbsLogProcessJobLine po, long sysUserID) throws Exception {
		long id = getTableNextID("ABSLOGPROCESSJOBLINE");
		stmt.setLong(1, id);
		stmt.setLong(2, po.getAbsLogProcessJobPart().getID());
		stmt.setInt(3, po.getPriority());
		stmt.setString(4, po.getMessage());
		stmt.setLong(5, po.getSystemUserID() > 0 ? po.getSystemUserID() : sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AbsLogProcessJobLine po) throws Exception {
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

	private static void read(ResultSet rs, AbsLogProcessJobLine po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setAbsLogProcessJobPart(new AbsLogProcessJobPart(rs.getLong(2)));
		po.setPriority(rs.getInt(3));
		po.setMessage(rs.getString(4));
		po.setSystemUserID(rs.getLong(5));
		po.setTimestamp(rs.getTimestamp(6));
	}

	@Override
	public ArrayList<AbsLogProcessJobLine> loadLinesForPart(long absLogProcessJobPartID) throws ServerArchipelException {
		ArrayList<AbsLogProcessJobLine> result = rows("select " + FIELDS
				+ " from ABSLOGPROCESSJOBLINE where ABSLOGPROCESSJOBPART_ID = ? order by ABSLOGPROCESSJOBLINE_ID", rs -> {
			AbsLogProcessJobLine line = new AbsLogProcessJobLine();
			read(rs, line);
			return line;
		}, absLogProcessJobPartID);
		return result;
	}
}
