/*
 * Stores and reads the lines of a process-log part, each with its part id, priority and message;
 * loadLinesForPart returns the lines of one part in id order. Writes go through the base class's
 * CREATE with bindFields, and reads go through the shared positional read.
 */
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
		ID_TABLE = "ABSLOGPROCESSJOBLINE";
		CREATE = "insert into ABSLOGPROCESSJOBLINE (" + FIELDS + ") values (" + getParams(6) + ")";
		REMOVE = "delete from ABSLOGPROCESSJOBLINE where ABSLOGPROCESSJOBLINE_ID = ?";
		LOAD = "select " + FIELDS + " from ABSLOGPROCESSJOBLINE where ABSLOGPROCESSJOBLINE_ID = ?";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, AbsLogProcessJobLine po, long sysUserID, int index) throws SQLException {
		// The line must have a part; a null part makes getID fail with a NullPointerException.
		stmt.setLong(index++, po.getAbsLogProcessJobPart().getID());
		stmt.setInt(index++, po.getPriority());
		stmt.setString(index++, po.getMessage());
		// A positive system user on the line wins over the caller's sysUserID.
		stmt.setLong(index++, po.getSystemUserID() > 0 ? po.getSystemUserID() : sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, AbsLogProcessJobLine po, int startIndex) throws SQLException {
		read(rs, po);
		return rs.getMetaData().getColumnCount() + 1;
	}

	private static void read(ResultSet rs, AbsLogProcessJobLine po) throws SQLException {
		po.setID(rs.getLong(1));
		// The part is set as an id-only stub; its other fields stay unloaded.
		po.setAbsLogProcessJobPart(new AbsLogProcessJobPart(rs.getLong(2)));
		po.setPriority(rs.getInt(3));
		po.setMessage(rs.getString(4));
		po.setSystemUserID(rs.getLong(5));
		po.setTimestamp(rs.getTimestamp(6));
	}

	@Override
	public ArrayList<AbsLogProcessJobLine> loadLinesForPart(long absLogProcessJobPartID) throws ServerArchipelException {
		// One query filtered by part id, with the lines ordered by ABSLOGPROCESSJOBLINE_ID.
		ArrayList<AbsLogProcessJobLine> result = rows("select " + FIELDS
				+ " from ABSLOGPROCESSJOBLINE where ABSLOGPROCESSJOBPART_ID = ? order by ABSLOGPROCESSJOBLINE_ID", rs -> {
			AbsLogProcessJobLine line = new AbsLogProcessJobLine();
			read(rs, line);
			return line;
		}, absLogProcessJobPartID);
		return result;
	}
}
