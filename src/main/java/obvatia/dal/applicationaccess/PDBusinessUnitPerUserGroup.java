/*
 * Maps rows of BUSINESSUNITSPERUSERGROUP, which link a user group to a business unit, to and from
 * BusinessUnitPerUserGroup objects. The constructor fills the insert, update, delete and load
 * statements that the inherited PDTableRows code runs. bindFields and read both follow the column
 * order of FIELDS after the leading ID, so the three must change together. Two count queries
 * answer whether a group has a unit with a given code, and whether a user reaches a unit through
 * their group.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.applicationaccess.BusinessUnitPerUserGroup;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * BusinessUnitPerUserGroup rows (BUSINESSUNITSPERUSERGROUP).
 */
@Repository
@Scope("prototype")
public class PDBusinessUnitPerUserGroup extends PDTableRows<BusinessUnitPerUserGroup> implements IPDBusinessUnitPerUserGroup {

	/**
	 * Column order shared by the insert, load and list statements; read picks columns by their
	 * position in this list.
	 */
	private static final String FIELDS = "BUSINESSUNITSPERUSERGROUP_ID, USERGROUP_ID, BUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDBusinessUnitPerUserGroup() {
		super("BUSINESSUNITSPERUSERGROUP");
		// Five placeholders, one for each FIELDS column, the ID included.
		CREATE = "insert into BUSINESSUNITSPERUSERGROUP (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update BUSINESSUNITSPERUSERGROUP set USERGROUP_ID = ?, BUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BUSINESSUNITSPERUSERGROUP_ID = ?";
		REMOVE = "delete from BUSINESSUNITSPERUSERGROUP where BUSINESSUNITSPERUSERGROUP_ID = ?";
		LOAD = "select " + FIELDS + " from BUSINESSUNITSPERUSERGROUP where BUSINESSUNITSPERUSERGROUP_ID = ?";
	}

	/**
	 * Binds group, unit, acting user and the current time from index on, in the same order as the
	 * set list of STORE, and returns the next free parameter index. A missing group or unit is
	 * handed to setId as 0.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, BusinessUnitPerUserGroup po, long sysUserID, int index) throws SQLException {
		PDAbsLogProcessJob.setId(stmt, index++, po.getUserGroup() != null ? po.getUserGroup().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getBusinessUnit() != null ? po.getBusinessUnit().getID() : 0);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	/**
	 * JDBC getLong yields 0 for SQL NULL, so wasNull, checked right after each read, decides
	 * whether a reference object is built or the field is left null.
	 */
	static void read(ResultSet rs, BusinessUnitPerUserGroup po) throws SQLException {
		po.setID(rs.getLong(1));
		int index = 2;
		long id;
		id = rs.getLong(index++);
		po.setUserGroup(rs.wasNull() ? null : new UserGroup(id));
		id = rs.getLong(index++);
		po.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	protected BusinessUnitPerUserGroup newRow() {
		return new BusinessUnitPerUserGroup();
	}

	@Override
	protected void readRow(ResultSet rs, BusinessUnitPerUserGroup po) throws SQLException {
		read(rs, po);
	}

	@Override
	public ArrayList<BusinessUnitPerUserGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		return list("select " + FIELDS + " from BUSINESSUNITSPERUSERGROUP" + (where != null ? " where " + where : "") + " order by BUSINESSUNITSPERUSERGROUP_ID", sc, where != null);
	}

	/**
	 * Counts the link rows whose unit has the given code. The result is true only when the count
	 * comes back as a Number above zero, so a null or any other kind of result reads as false.
	 */
	@Override
	public boolean existsBusinessUnitDefinedForUserGroup(long userGroupID, String businessUnitCode) throws ServerArchipelException {
		Object n = value("select count(*) from BUSINESSUNITSPERUSERGROUP BUG join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = BUG.BUSINESSUNIT_ID"
				+ " where BUG.USERGROUP_ID = ? and BU.CODE = ?", userGroupID, businessUnitCode);
		return n instanceof Number && ((Number) n).longValue() > 0;
	}

	/**
	 * The match goes through the user's group in SYSTEMUSER: a user in group 4 passes for unit 9
	 * only if a row links group 4 to unit 9.
	 */
	@Override
	public boolean isBusinessUnitDefinedForUser(long systemUserID, long businessUnitID) throws ServerArchipelException {
		Object n = value("select count(*) from BUSINESSUNITSPERUSERGROUP BUG join SYSTEMUSER SU on SU.USERGROUP_ID = BUG.USERGROUP_ID"
				+ " where SU.SYSTEMUSER_ID = ? and BUG.BUSINESSUNIT_ID = ?", systemUserID, businessUnitID);
		return n instanceof Number && ((Number) n).longValue() > 0;
	}
}
