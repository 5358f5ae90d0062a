/*
 * Maps the rows of a client invoice category to ClientInvoiceCategoryProduct objects through
 * PersistenceDelegate, with every statement built in the constructor from the TABLE constant. The
 * statements carry only the id, writer and timestamp, and removeAll clears all rows of one
 * category at once.
 */
package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.pwb.ClientInvoiceCategoryProduct;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of ClientInvoiceCategoryProduct (table CLIENTINVOICECATEGORYPRODUCT, its category in
 * CLIENTINVOICECATEGORY_ID): a row of a client invoice category, removed with the category.
 */
@Repository
@Scope("prototype")
public class PDClientInvoiceCategoryProduct extends PersistenceDelegate<ClientInvoiceCategoryProduct> implements IPDClientInvoiceCategoryProduct {

	/**
	 * The table name; the id column is this name with '_ID' appended.
	 */
	private static final String TABLE = "CLIENTINVOICECATEGORYPRODUCT";

	public PDClientInvoiceCategoryProduct() {
		// The category column is not listed, so neither CREATE nor STORE sets
		// CLIENTINVOICECATEGORY_ID.
		TABLE_FIELDS = TABLE + "_ID, SYSTEMUSER_ID, TIMESTAMP";
		ID_TABLE = TABLE;
		CREATE = "insert into " + TABLE + " (" + TABLE_FIELDS + ") values (?, ?, ?)";
		STORE = "update " + TABLE + " set SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + TABLE + "_ID = ?";
		REMOVE = "delete from " + TABLE + " where " + TABLE + "_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from " + TABLE + " where " + TABLE + "_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from " + TABLE + " where " + TABLE + "_ID = ? for update";
	}

	/**
	 * Reads three columns from i, in TABLE_FIELDS order, and returns the next index, i + 3.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, ClientInvoiceCategoryProduct po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	/**
	 * Binds the caller's sysUserID and the current time from i; STORE places the id after them.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, ClientInvoiceCategoryProduct po, long sysUserID, int i) throws SQLException {
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/** Removes the rows of the client invoice category; throwNoDataFound: when it had none, that is an error. */
	@Override
	public void removeAll(long clientInvoiceCategoryID, boolean throwNoDataFound) throws ServerArchipelException {
		// The row count decides the outcome: 2 deleted rows return normally, while 0 rows throw
		// only if throwNoDataFound is true.
		int rows = execute("delete from " + TABLE + " where CLIENTINVOICECATEGORY_ID = ?", clientInvoiceCategoryID);
		if (rows == 0 && throwNoDataFound) {
			throw new NoDataFoundException("No rows in " + TABLE + " for client invoice category " + clientInvoiceCategoryID);
		}
	}
}
