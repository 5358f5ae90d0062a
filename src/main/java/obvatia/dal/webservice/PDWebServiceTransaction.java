/*
 * Deletes and updates rows of WEBSERVICETRANSACTION. The constructor sets only the inherited
 * REMOVE statement, which deletes one row by ID. The two other methods run their own statements on
 * the current transaction's connection and hand any SQLException to ExceptionHandlerServer.
 */
package obvatia.dal.webservice;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.webservice.WebServiceTransaction;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

@Repository
@Scope("prototype")
public class PDWebServiceTransaction extends PersistenceDelegate<WebServiceTransaction> implements IPDWebServiceTransaction {

	public PDWebServiceTransaction() {
		REMOVE = "delete from WEBSERVICETRANSACTION where WEBSERVICETRANSACTION_ID = ?";
	}

	@Override
	public void removeTransactionRequest(Timestamp transactionDate, boolean includeDelete) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// The date test is strict, so rows at exactly transactionDate stay. Without
			// includeDelete, the explicit is null test lets rows with no type be deleted too,
			// since NULL <> 'Delete' is not true in SQL.
			String sql = "delete from WEBSERVICETRANSACTION where TRANSACTIONDATE < ?"
					+ (includeDelete ? "" : " and (WEBSERVICETYPE is null or WEBSERVICETYPE <> 'Delete')");
			stmt = con.prepareStatement(sql);
			stmt.setTimestamp(1, transactionDate);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateScanID(long webServiceTransactionID, long scanID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("update WEBSERVICETRANSACTION set SCAN_ID = ? where WEBSERVICETRANSACTION_ID = ?");
			stmt.setLong(1, scanID);
			stmt.setLong(2, webServiceTransactionID);
			// The affected row count is not checked, so an unknown ID changes nothing and raises
			// nothing.
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
