/*
 * Maps CART rows onto Cart objects. Each cart holds its last workstation and its status as
 * references carrying only an ID, and NULL in either column means no reference. The constructor
 * builds the SQL from one column list. select appends the criteria clause and reads each row
 * through readDataIntoObject. storeInfo replaces the inherited store path with a direct update
 * through the same STORE statement and bindFields.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.Cart;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.delivery.Status;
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
 * Persistence delegate of Cart (table CART). All statements keep the column order of TABLE_FIELDS,
 * and the readers read the columns by position.
 */
@Repository
@Scope("prototype")
public class PDCart extends PersistenceDelegate<Cart> implements IPDCart {

	/**
	 * CREATE and LOAD are built from this constant, so its order must match readDataIntoObject and
	 * the ID-then-bindFields order of the insert.
	 */
	private static final String TABLE_FIELDS = "CART_ID, LASTWORKSTATION_ID, STATUS_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDCart() {
		ID_TABLE = "CART";
		CREATE = "insert into CART (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		// The four set columns follow bindFields order, and the key is the fifth placeholder.
		// bindFields started at 1 returns 5.
		STORE = "update CART set LASTWORKSTATION_ID = ?, STATUS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CART_ID = ?";
		REMOVE = "delete from CART where CART_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from CART where CART_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CART where CART_ID = ? for update";
	}

	@Override
	public ArrayList<Cart> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// "0=0" gives select a where clause that it can always extend with " AND ".
		return select("select " + TABLE_FIELDS + " from CART where 0=0", sc);
	}

	/** The rows of the select (whose where clause the criteria extend), in TABLE_FIELDS order. */
	protected ArrayList<Cart> select(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		// A null clause leaves the statement unchanged, which selects every cart.
		String sqlWhere = getSQLWhere(sc);
		if (sqlWhere != null) {
			sql = sql + " AND " + sqlWhere;
		}
		return rowsParamsFirst(sql, sc, rs -> {
			// The ID passed to the constructor is set again from the same column 1 by
			// readDataIntoObject.
			Cart cart = new Cart(rs.getLong(1));
			readDataIntoObject(rs, cart, 1);
			return cart;
		}, params);
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Cart cart, int i) throws SQLException {
		cart.setID(rs.getLong(i++));
		long lastWorkstationID = rs.getLong(i++);
		cart.setLastWorkstation(rs.wasNull() ? null : new Workstation(lastWorkstationID));
		long statusID = rs.getLong(i++);
		cart.setStatus(rs.wasNull() ? null : new Status(statusID));
		cart.setSystemUserID(rs.getLong(i++));
		cart.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, Cart cart, long sysUserID, int i) throws SQLException {
		// Only a null reference becomes SQL NULL; a reference with ID 0 is written as 0.
		if (cart.getLastWorkstation() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, cart.getLastWorkstation().getID());
		}
		if (cart.getStatus() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, cart.getStatus().getID());
		}
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/**
	 * Stores the cart as given, without the check against a later change: the sterilisation
	 * steps set the cart's timestamp themselves before they store it.
	 */
	@Override
	public void storeInfo(Cart po) throws ServerArchipelException {
		// Declared outside the try so that finally can close it whether preparing or storing
		// fails.
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(STORE);
			store(stmt, po, getSysUserID());
		} catch (Exception ex) {
			// Every exception, checked or not, is handed to ExceptionHandlerServer.handle instead
			// of propagating directly from here.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
