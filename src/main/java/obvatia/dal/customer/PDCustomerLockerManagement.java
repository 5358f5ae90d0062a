package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerLockerManagement;

import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;


/**
 * Persistence delegate for CUSTOMERLOCKERMANAGEMENT rows (customer locker management): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDCustomerLockerManagement extends PersistenceDelegate<CustomerLockerManagement> implements IPDCustomerLockerManagement {

	private static final String COLUMNS = "T.CUSTOMERLOCKERMANAGEMENT_ID, T.CHARGERENT, T.CHARGESERVICE, T.FIXEDNUMBERBANK, T.USELOCKEROBLIGATED, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDCustomerLockerManagement() {
		CREATE = "insert into CUSTOMERLOCKERMANAGEMENT (CUSTOMERLOCKERMANAGEMENT_ID, CHARGERENT, CHARGESERVICE, FIXEDNUMBERBANK, USELOCKEROBLIGATED, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")";
		STORE = "update CUSTOMERLOCKERMANAGEMENT set CHARGERENT = ?, CHARGESERVICE = ?, FIXEDNUMBERBANK = ?, USELOCKEROBLIGATED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERLOCKERMANAGEMENT_ID = ?";
		REMOVE = "delete from CUSTOMERLOCKERMANAGEMENT where CUSTOMERLOCKERMANAGEMENT_ID = ?";
		LOAD = "select " + COLUMNS + " from CUSTOMERLOCKERMANAGEMENT T where T.CUSTOMERLOCKERMANAGEMENT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERLOCKERMANAGEMENT where CUSTOMERLOCKERMANAGEMENT_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	static void read(ResultSet rs, CustomerLockerManagement po) throws SQLException {
		int i = 1;
		po.setID(rs.getLong(i++));
		po.setChargeRent(rs.getLong(i++));
		po.setChargeService(rs.getLong(i++));
		po.setFixedNumberBank(rs.getInt(i++));
		po.setUseLockerObligated(rs.getInt(i++) == 1);
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
	}

	private static int bind(PreparedStatement stmt, CustomerLockerManagement po, long sysUserID, int i) throws SQLException {
		stmt.setLong(i++, po.getChargeRent());
		stmt.setLong(i++, po.getChargeService());
		stmt.setInt(i++, po.getFixedNumberBank());
		stmt.setInt(i++, po.isUseLockerObligated() ? 1 : 0);
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, CustomerLockerManagement po, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERLOCKERMANAGEMENT");
		po.setID(id);
		stmt.setLong(1, id);
		bind(stmt, po, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CustomerLockerManagement po, long sysUserID) throws Exception {
		int next = bind(stmt, po, sysUserID, 1);
		stmt.setLong(next, po.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerLockerManagement po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<CustomerLockerManagement> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc == null ? null : getSQLWhere(sc);
		ArrayList<CustomerLockerManagement> al = new ArrayList<CustomerLockerManagement>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from CUSTOMERLOCKERMANAGEMENT T where 0=0"
					+ (where != null ? " and " + where : "") + " order by T.CUSTOMERLOCKERMANAGEMENT_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerLockerManagement po = new CustomerLockerManagement();
				read(rs, po);
				al.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<CustomerLockerManagement> select(String where, Object... params) throws ServerArchipelException {
		return rows("select " + COLUMNS + " from CUSTOMERLOCKERMANAGEMENT T where " + where + " order by T.CUSTOMERLOCKERMANAGEMENT_ID", rs -> {
			CustomerLockerManagement po = new CustomerLockerManagement();
			read(rs, po);
			return po;
		}, params);
	}
}
