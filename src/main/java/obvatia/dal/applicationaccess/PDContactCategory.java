/*
 * Maps CONTACTCATEGORY rows, holding a code and a description for each category, to and from
 * ContactCategory objects. The statements are set in the constructor and run by the inherited
 * PDTableRows code.
 */
package obvatia.dal.applicationaccess;


import obvatia.bl.applicationaccess.ContactCategory;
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
 * ContactCategory rows (CONTACTCATEGORY).
 */
@Repository
@Scope("prototype")
public class PDContactCategory extends PDTableRows<ContactCategory> implements IPDContactCategory {

	private static final String FIELDS = "CONTACTCATEGORY_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP";

	public PDContactCategory() {
		super("CONTACTCATEGORY");
		CREATE = "insert into CONTACTCATEGORY (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update CONTACTCATEGORY set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTACTCATEGORY_ID = ?";
		REMOVE = "delete from CONTACTCATEGORY where CONTACTCATEGORY_ID = ?";
		LOAD = "select " + FIELDS + " from CONTACTCATEGORY where CONTACTCATEGORY_ID = ?";
	}

	/**
	 * Binds code, description, acting user and the current time in the order of the set list of
	 * STORE, then returns the next free parameter index.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, ContactCategory po, long sysUserID, int index) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getDescription());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	/**
	 * Columns are read by position: 1 is the ID and 2 to 5 follow FIELDS, so reordering FIELDS
	 * breaks this reader.
	 */
	static void read(ResultSet rs, ContactCategory po) throws SQLException {
		po.setID(rs.getLong(1));
		int index = 2;
		long id;
		po.setCode(rs.getString(index++));
		po.setDescription(rs.getString(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	protected ContactCategory newRow() {
		return new ContactCategory();
	}

	@Override
	protected void readRow(ResultSet rs, ContactCategory po) throws SQLException {
		read(rs, po);
	}

	/**
	 * Appends a where clause only when the criteria yield one, and always orders by ID, so
	 * repeated calls list the rows in the same order.
	 */
	@Override
	public ArrayList<ContactCategory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		return list("select " + FIELDS + " from CONTACTCATEGORY" + (where != null ? " where " + where : "") + " order by CONTACTCATEGORY_ID", sc, where != null);
	}
}
