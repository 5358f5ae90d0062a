/*
 * Persists ContractPurchaseOrder rows, each holding a purchase order text for a contract over a
 * period. The constructor sets the statements run by the inherited methods. bindFields and
 * readDataIntoObject keep the column order of TABLE_FIELDS, and getDBColumnByProperty names the
 * columns that selection criteria may use. getAllCPOForContractIDAndEndDate selects the ids of the
 * still-running orders before loading each in turn.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;


import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.dal.PersistenceDelegate;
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
		ID_TABLE = "CONTRACTPURCHASEORDER";
		CREATE = "insert into CONTRACTPURCHASEORDER (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		// STORE binds the six non-id columns first and the id last, the same order bindFields
		// fills from its starting index.
		STORE = "update CONTRACTPURCHASEORDER set CONTRACT_ID = ?, PURCHASEORDER = ?, STARTDATE = ?, ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTPURCHASEORDER_ID = ?";
		REMOVE = "delete from CONTRACTPURCHASEORDER where CONTRACTPURCHASEORDER_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from CONTRACTPURCHASEORDER where CONTRACTPURCHASEORDER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTPURCHASEORDER where CONTRACTPURCHASEORDER_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, ContractPurchaseOrder o, long sysUserID, int col) throws SQLException {
		// A missing contract is bound as a NUMERIC NULL. The purchase order text is passed as is,
		// and the timestamp is always the current time.
		if (o.getContract() == null) { stmt.setNull(col++, Types.NUMERIC); } else { stmt.setLong(col++, o.getContract().getID()); }
		stmt.setString(col++, o.getPurchaseOrder());
		stmt.setDate(col++, o.getStartDate());
		stmt.setDate(col++, o.getEndDate());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ContractPurchaseOrder o, int col) throws SQLException {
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
	public String getTableFields() {
		return TABLE_FIELDS;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only contract, purchaseOrder, startDate and endDate map to columns; any other property
		// throws IllegalArgumentException.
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
		String where = getSQLWhere(sc);
		// A null where reads the whole table. Orders of one contract come back in no set order
		// among themselves.
		return rows("select " + TABLE_FIELDS + " from CONTRACTPURCHASEORDER " + (where != null ? "where " + where : "") + " order by CONTRACTPURCHASEORDER.CONTRACT_ID", sc, rs -> {
			ContractPurchaseOrder o = new ContractPurchaseOrder();
			readDataIntoObject(rs, o, 1);
			return o;
		});
	}

	/** The contract's purchase orders still running after the date (epoch millis): no end date or one after it. */
	@Override
	public ArrayList<ContractPurchaseOrder> getAllCPOForContractIDAndEndDate(long contractID, long endDateLong) throws ServerArchipelException {
		ArrayList<ContractPurchaseOrder> al = new ArrayList<ContractPurchaseOrder>();
		// An order whose ENDDATE equals the date is left out, since the test is strictly greater;
		// a NULL ENDDATE counts as open-ended and is kept.
		for (Long id : ids("select CONTRACTPURCHASEORDER_ID from CONTRACTPURCHASEORDER where CONTRACT_ID = ? and (ENDDATE is null or ENDDATE > ?) "
				+ "order by CONTRACTPURCHASEORDER_ID", contractID, ABSDateUtils.fromLongToDate(endDateLong))) {
			ContractPurchaseOrder cpo = new ContractPurchaseOrder(id);
			// Each id is loaded with its own query through load, so the list holds complete
			// objects in id order.
			load(cpo);
			al.add(cpo);
		}
		return al;
	}

}
