package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.pwb.ClientInvoiceCategoryProduct;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of ClientInvoiceCategoryProduct (table CLIENTINVOICECATEGORYPRODUCT, its category in
 * CLIENTINVOICECATEGORY_ID): a row of a client invoice category, removed with the category.
 */
@Repository
@Scope("prototype")
public class PDClientInvoiceCategoryProduct extends PersistenceDelegate<ClientInvoiceCategoryProduct> implements IPDClientInvoiceCategoryProduct {

	private static final String TABLE = "CLIENTINVOICECATEGORYPRODUCT";

	public PDClientInvoiceCategoryProduct() {
		TABLE_FIELDS = TABLE + "_ID, SYSTEMUSER_ID, TIMESTAMP";
		CREATE = "insert into " + TABLE + " (" + TABLE_FIELDS + ") values (?, ?, ?)";
		STORE = "update " + TABLE + " set SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + TABLE + "_ID = ?";
		REMOVE = "delete from " + TABLE + " where " + TABLE + "_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from " + TABLE + " where " + TABLE + "_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from " + TABLE + " where " + TABLE + "_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ClientInvoiceCategoryProduct po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setSystemUserID(rs.getLong(2));
			po.setTimestamp(rs.getTimestamp(3));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, ClientInvoiceCategoryProduct po, long sysUserID) throws Exception {
		po.setID(getTableNextID(Transaction.getConnection(), TABLE));
		stmt.setLong(1, po.getID());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return po.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ClientInvoiceCategoryProduct po, long sysUserID) throws Exception {
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(3, po.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** Removes the rows of the client invoice category; throwNoDataFound: when it had none, that is an error. */
	@Override
	public void removeAll(long clientInvoiceCategoryID, boolean throwNoDataFound) throws ServerArchipelException {
		int rows = execute("delete from " + TABLE + " where CLIENTINVOICECATEGORY_ID = ?", clientInvoiceCategoryID);
		if (rows == 0 && throwNoDataFound) {
			throw new NoDataFoundException("No rows in " + TABLE + " for client invoice category " + clientInvoiceCategoryID);
		}
	}
}
