/*
 * Maps DEPARTMENTROOM rows to DepartmentRoom objects through PersistenceDelegate, with the
 * constructor setting the statements that the base class runs. getCollection goes through select,
 * which adds the criteria's where clause and builds each room with readDataIntoObject. The
 * department and the distribution point are nullable references: they are written as SQL null and
 * read back as null.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.DepartmentRoom;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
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

	/**
	 * Its order fixes which column readDataIntoObject reads at each position and which placeholder
	 * of CREATE each value fills.
	 */
	private static final String TABLE_FIELDS = "DEPARTMENTROOM_ID, ROOMNUMBER, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDDepartmentRoom() {
		ID_TABLE = "DEPARTMENTROOM";
		// One placeholder per column of TABLE_FIELDS, with the id first.
		CREATE = "insert into DEPARTMENTROOM (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		// The five set values in the order bindFields binds them, followed by the id.
		STORE = "update DEPARTMENTROOM set ROOMNUMBER = ?, DEPARTMENT_ID = ?, DISTRIBUTIONPOINT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DEPARTMENTROOM_ID = ?";
		REMOVE = "delete from DEPARTMENTROOM where DEPARTMENTROOM_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from DEPARTMENTROOM where DEPARTMENTROOM_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DEPARTMENTROOM where DEPARTMENTROOM_ID = ? for update";
	}

	@Override
	public ArrayList<DepartmentRoom> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// 'where 0=0' lets select append the criteria with ' AND '.
		return select("select " + TABLE_FIELDS + " from DEPARTMENTROOM where 0=0", sc);
	}

	/** The rows of the select (whose where clause the criteria extend), in TABLE_FIELDS order. */
	protected ArrayList<DepartmentRoom> select(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		// A null clause leaves sql unchanged; params are passed on with the criteria to fill the
		// placeholders of sql.
		String sqlWhere = getSQLWhere(sc);
		if (sqlWhere != null) {
			sql = sql + " AND " + sqlWhere;
		}
		return rowsParamsFirst(sql, sc, rs -> {
			// readDataIntoObject reads the id passed to the constructor again, at column 1.
			DepartmentRoom departmentroom = new DepartmentRoom(rs.getLong(1));
			readDataIntoObject(rs, departmentroom, 1);
			return departmentroom;
		}, params);
	}

	@Override
	public int readDataIntoObject(ResultSet rs, DepartmentRoom departmentroom, int i) throws SQLException {
		departmentroom.setID(rs.getLong(i++));
		departmentroom.setRoomNumber(rs.getString(i++));
		// getLong gives 0 for a SQL null, so wasNull decides: a null DEPARTMENT_ID leaves the room
		// without a department, while a stored 0 still becomes Department(0).
		long departmentID = rs.getLong(i++);
		departmentroom.setDepartment(rs.wasNull() ? null : new Department(departmentID));
		long distributionPointID = rs.getLong(i++);
		departmentroom.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
		departmentroom.setSystemUserID(rs.getLong(i++));
		departmentroom.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, DepartmentRoom departmentroom, long sysUserID, int i) throws SQLException {
		stmt.setString(i++, departmentroom.getRoomNumber());
		// A missing reference is bound as a NUMERIC null, which readDataIntoObject reads back as
		// null.
		if (departmentroom.getDepartment() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, departmentroom.getDepartment().getID());
		}
		if (departmentroom.getDistributionPoint() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, departmentroom.getDistributionPoint().getID());
		}
		// The writer is the caller's sysUserID and the timestamp is the current time.
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

}
