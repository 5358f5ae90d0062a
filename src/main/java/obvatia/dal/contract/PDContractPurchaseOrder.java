package obvatia.dal.contract;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;


import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.SelectionCriteria;
import obvatia.bl.contract.Contract;
import obvatia.util.ABSDateUtils;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of ContractPurchaseOrder (table CONTRACTPURCHASEORDER: the purchase orders of a contract, each from STARTDATE to ENDDATE). All statements keep the column order of TABLE_FIELDS.
 */
@Repository
@Scope("prototype")
public class PDContractPurchaseOrder extends PersistenceDelegate<ContractPurchaseOrder> implements IPDContractPurchaseOrder {

	private static final String TABLE_FIELDS = "CONTRACTPURCHASEORDER_ID, CONTRACT_ID, PURCHASEORDER, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP";

	@Autowired
	public PDContractPurchaseOrder() {
		CREATE = "insert into CONTRACTPURCHASEORDER (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update CONTRACTPURCHASEORDER set CONTRACT_ID = ?, PURCHASEORDER = ?, STARTDATE = ?, ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTPURCHASEORDER_ID = ?";
		REMOVE = "delete from CONTRACTPURCHASEORDER where CONTRACTPURCHASEORDER_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from CONTRACTPURCHASEORDER where CONTRACTPURCHASEORDER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTPURCHASEORDER where CONTRACTPURCHASEORDER_ID = ? for update";
	}

	private static int bindValues(PreparedStatement stmt, ContractPurchaseOrder o, long sysUserID, int col) throws SQLException {
		if (o.getContract() == null) { stmt.setNull(col++, Types.NUMERIC); } else { stmt.setLong(col++, o.getContract().getID()); }
		stmt.setString(col++, o.getPurchaseOrder());
		stmt.setDate(col++, o.getStartDate());
		stmt.setDate(col++, o.getEndDate());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	private static int read(ResultSet rs, ContractPurchaseOrder o, int col) throws SQLException {
		o.setID(rs.getLong(col++));
		{ long id = rs.getLong(col++); o.setContract(id > 0 ? new Contract(id) : null); }
		o.setPurchaseOrder(rs.getString(col++));
		o.setStartDate(rs.getDate(col++));
		o.setEndDate(rs.getDate(col++));
		o.setSystemUserID(rs.getLong(col++));
		o.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	public long create(PreparedStatement stmt, ContractPurchaseOrder o, long sysUserID) throws Exception {
		long id = o.getID() > 0 ? o.getID() : getTableNextID(Transaction.getConnection(), "CONTRACTPURCHASEORDER");
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, o, sysUserID, 2);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ContractPurchaseOrder o, long sysUserID) throws Exception {
		int col = bindValues(stmt, o, sysUserID, 1);
		stmt.setLong(col, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractPurchaseOrder o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public String getTableFields() {
		return TABLE_FIELDS;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ContractPurchaseOrder o, int startIndex) throws SQLException {
		return read(rs, o, startIndex);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "contract":
			return "CONTRACTPURCHASEORDER.CONTRACT_ID";
		case "purchaseOrder":
			return "CONTRACTPURCHASEORDER.PURCHASEORDER";
		case "startDate":
			return "CONTRACTPURCHASEORDER.STARTDATE";
		case "endDate":
			return "CONTRACTPURCHASEORDER.ENDDATE";
		default:
			throw new IllegalArgumentException("Wrong column property " + property);
		}
	}

	@Override
	public ArrayList<ContractPurchaseOrder> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractPurchaseOrder> al = new ArrayList<ContractPurchaseOrder>();
		try {
			String sql = "select " + TABLE_FIELDS + " from CONTRACTPURCHASEORDER ";
			String where = sc == null ? null : getSQLWhere(sc);
			if (where != null) {
				sql += "where " + where;
			}
			stmt = con.prepareStatement(sql + " order by CONTRACTPURCHASEORDER.CONTRACT_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractPurchaseOrder o = new ContractPurchaseOrder();
				read(rs, o, 1);
				al.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The contract's purchase orders still running after the date (epoch millis): no end date or one after it. */
	@Override
	public ArrayList<ContractPurchaseOrder> getAllCPOForContractIDAndEndDate(long contractID, long endDateLong) throws ServerArchipelException {
		ArrayList<ContractPurchaseOrder> al = new ArrayList<ContractPurchaseOrder>();
		for (Long id : ids("select CONTRACTPURCHASEORDER_ID from CONTRACTPURCHASEORDER where CONTRACT_ID = ? and (ENDDATE is null or ENDDATE > ?) "
				+ "order by CONTRACTPURCHASEORDER_ID", contractID, ABSDateUtils.fromLongToDate(endDateLong))) {
			ContractPurchaseOrder cpo = new ContractPurchaseOrder(id);
			load(cpo);
			al.add(cpo);
		}
		return al;
	}

}
