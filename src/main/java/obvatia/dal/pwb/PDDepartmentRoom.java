package obvatia.dal.pwb;

import obvatia.bl.pwb.DepartmentRoom;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate of DepartmentRoom (table DEPARTMENTROOM). All statements keep the column order of TABLE_FIELDS,
 * and the readers read the columns by position.
 */
@Repository
@Scope("prototype")
public class PDDepartmentRoom extends PersistenceDelegate<DepartmentRoom> implements IPDDepartmentRoom {

	private static final String TABLE_FIELDS = "DEPARTMENTROOM_ID, ROOMNUMBER, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDDepartmentRoom() {
		CREATE = "insert into DEPARTMENTROOM (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update DEPARTMENTROOM set ROOMNUMBER = ?, DEPARTMENT_ID = ?, DISTRIBUTIONPOINT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DEPARTMENTROOM_ID = ?";
		REMOVE = "delete from DEPARTMENTROOM where DEPARTMENTROOM_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from DEPARTMENTROOM where DEPARTMENTROOM_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DEPARTMENTROOM where DEPARTMENTROOM_ID = ? for update";
	}

	@Override
	public ArrayList<DepartmentRoom> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select("select " + TABLE_FIELDS + " from DEPARTMENTROOM where 0=0", sc);
	}

	/** The rows of the select (whose where clause the criteria extend), in TABLE_FIELDS order. */
	protected ArrayList<DepartmentRoom> select(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DepartmentRoom> al = new ArrayList<>();
		try {
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " AND " + sqlWhere;
			}
			stmt = con.prepareStatement(sql);
			int i = 1;
			for (Object p : params) {
				stmt.setObject(i++, p);
			}
			if (sqlWhere != null) {
				doBindVariables(i, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DepartmentRoom departmentroom = new DepartmentRoom(rs.getLong(1));
				read(rs, departmentroom);
				al.add(departmentroom);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** Reads columns 2.. of a TABLE_FIELDS row into the object. */
	private void read(ResultSet rs, DepartmentRoom departmentroom) throws SQLException {
		departmentroom.setRoomNumber(rs.getString(2));
		long departmentID = rs.getLong(3);
		departmentroom.setDepartment(rs.wasNull() ? null : new Department(departmentID));
		long distributionPointID = rs.getLong(4);
		departmentroom.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
		departmentroom.setSystemUserID(rs.getLong(5));
		departmentroom.setTimestamp(rs.getTimestamp(6));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DepartmentRoom po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, DepartmentRoom departmentroom, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "DEPARTMENTROOM");
			departmentroom.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, departmentroom.getRoomNumber());
		if (departmentroom.getDepartment() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, departmentroom.getDepartment().getID());
		}
		if (departmentroom.getDistributionPoint() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, departmentroom.getDistributionPoint().getID());
		}
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, departmentroom.getID());
		}
		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, DepartmentRoom po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, DepartmentRoom po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
