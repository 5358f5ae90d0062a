/*
 * Persists rows that hold only their ID and the last writer and time, through the base class's SQL
 * templates. bindFields and read cover just those audit columns. getCollection lists rows by ID
 * under optional criteria, and ID is the only property that criteria may name.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.DeliveredQtyPerInventory;
import obvatia.dal.PersistenceDelegate;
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
 * Quantities delivered per wearer inventory.
 */
@Repository
@Scope("prototype")
public class PDDeliveredQtyPerInventory extends PersistenceDelegate<DeliveredQtyPerInventory> implements IPDDeliveredQtyPerInventory {

	/**
	 * Three columns with the ID first; read and the getParams(3) in CREATE rely on this count and
	 * order.
	 */
	static final String TABLE_FIELDS_DELIVEREDQTYPERINVENTORY = "DELIVEREDQTYPERINVENTORY_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDDeliveredQtyPerInventory() {
		ID_TABLE = "DELIVEREDQTYPERINVENTORY";
		TABLE_FIELDS = TABLE_FIELDS_DELIVEREDQTYPERINVENTORY;
		CREATE = "insert into DELIVEREDQTYPERINVENTORY (" + TABLE_FIELDS_DELIVEREDQTYPERINVENTORY + ") values (" + getParams(3) + ")";
		LOAD = "select " + TABLE_FIELDS_DELIVEREDQTYPERINVENTORY + " from DELIVEREDQTYPERINVENTORY where DELIVEREDQTYPERINVENTORY_ID = ?";
		STORE = "update DELIVEREDQTYPERINVENTORY set SYSTEMUSER_ID = ?, TIMESTAMP = ? where DELIVEREDQTYPERINVENTORY_ID = ?";
		REMOVE = "delete from DELIVEREDQTYPERINVENTORY where DELIVEREDQTYPERINVENTORY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DELIVEREDQTYPERINVENTORY where DELIVEREDQTYPERINVENTORY_ID = ? for update";
	}

	/**
	 * Only the audit values are bound: the caller's user and the current time. The returned index
	 * is where the ID follows in STORE's where clause.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, DeliveredQtyPerInventory po, long sysUserID, int col) throws SQLException {
		
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, DeliveredQtyPerInventory po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	static int read(ResultSet rs, DeliveredQtyPerInventory po, int col) throws SQLException {
		// Columns are read in TABLE_FIELDS order starting at col, so the same method can read
		// these columns out of a wider select.
		po.setID(rs.getLong(col++));
		
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static DeliveredQtyPerInventory row(ResultSet rs) throws SQLException {
		DeliveredQtyPerInventory po = new DeliveredQtyPerInventory();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<DeliveredQtyPerInventory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// Without criteria the where clause is dropped and every row comes back, ordered by ID.
		return rows("select " + TABLE_FIELDS_DELIVEREDQTYPERINVENTORY + " from DELIVEREDQTYPERINVENTORY" + (where != null ? " where " + where : "") + " order by DELIVEREDQTYPERINVENTORY_ID", sc, PDDeliveredQtyPerInventory::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "ID":
			return "DELIVEREDQTYPERINVENTORY_ID";

		default:
			// Any name other than ID fails here, and a null name throws NullPointerException from
			// the string switch.
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}
}
