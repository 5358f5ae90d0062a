/*
 * Persists ContractPriceList rows, each linking a contract to a general price list for a period.
 * The constructor sets the statements the inherited methods run. bindFields and readDataIntoObject
 * convert between objects and the columns of TABLE_FIELDS, and getDBColumnByProperty turns
 * property names into qualified columns for selection criteria.
 * getActiveContractCustomerForContractID first selects the matching ids and then loads each one
 * separately.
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
import obvatia.bl.customer.GeneralPriceList;
import obvatia.util.ABSDateUtils;
import obvatia.bl.contract.ContractPriceList;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of ContractPriceList (table CONTRACTPRICELIST: the general price lists of a contract, each from STARTDATE to ENDDATE). All statements keep the column order of TABLE_FIELDS.
 */
@Repository
@Scope("prototype")
public class PDContractPriceList extends PersistenceDelegate<ContractPriceList> implements IPDContractPriceList {

	private static final String TABLE_FIELDS = "CONTRACTPRICELIST_ID, CONTRACT_ID, GENERALPRICELIST_ID, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP";

	@Autowired
	public PDContractPriceList() {
		ID_TABLE = "CONTRACTPRICELIST";
		CREATE = "insert into CONTRACTPRICELIST (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update CONTRACTPRICELIST set CONTRACT_ID = ?, GENERALPRICELIST_ID = ?, STARTDATE = ?, ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTPRICELIST_ID = ?";
		REMOVE = "delete from CONTRACTPRICELIST where CONTRACTPRICELIST_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from CONTRACTPRICELIST where CONTRACTPRICELIST_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTPRICELIST where CONTRACTPRICELIST_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, ContractPriceList o, long sysUserID, int col) throws SQLException {
		// A missing contract or price list is written as a NUMERIC NULL. The id itself is not
		// bound here, and the timestamp written is the current time.
		if (o.getContract() == null) { stmt.setNull(col++, Types.NUMERIC); } else { stmt.setLong(col++, o.getContract().getID()); }
		if (o.getGeneralPriceList() == null) { stmt.setNull(col++, Types.NUMERIC); } else { stmt.setLong(col++, o.getGeneralPriceList().getID()); }
		stmt.setDate(col++, o.getStartDate());
		stmt.setDate(col++, o.getEndDate());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ContractPriceList o, int col) throws SQLException {
		o.setID(rs.getLong(col++));
		{ long id = rs.getLong(col++); o.setContract(id > 0 ? new Contract(id) : null); }
		{ long id = rs.getLong(col++); o.setGeneralPriceList(id > 0 ? new GeneralPriceList(id) : null); }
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
		// Only these four properties map to columns; any other name, including one for the id or
		// the audit columns, throws IllegalArgumentException.
		switch (property) {
		case "contract":
			return "CONTRACTPRICELIST.CONTRACT_ID";
		case "generalPriceList":
			return "CONTRACTPRICELIST.GENERALPRICELIST_ID";
		case "startDate":
			return "CONTRACTPRICELIST.STARTDATE";
		case "endDate":
			return "CONTRACTPRICELIST.ENDDATE";
		default:
			throw new IllegalArgumentException("Wrong column property " + property);
		}
	}

	@Override
	public ArrayList<ContractPriceList> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// Rows are ordered by contract only, so the rows of one contract have no fixed order among
		// themselves.
		return rows("select " + TABLE_FIELDS + " from CONTRACTPRICELIST " + (where != null ? "where " + where : "") + " order by CONTRACTPRICELIST.CONTRACT_ID", sc, rs -> {
			ContractPriceList o = new ContractPriceList();
			readDataIntoObject(rs, o, 1);
			return o;
		});
	}

	/** The contract's price lists still running after the date (epoch millis): no end date or one after it. */
	@Override
	public ArrayList<ContractPriceList> getActiveContractCustomerForContractID(long contractID, long endDateLong) throws ServerArchipelException {
		ArrayList<ContractPriceList> al = new ArrayList<ContractPriceList>();
		// ENDDATE must be strictly after the given date. A list ending on that same day is left
		// out, one ending a day later is kept, and a NULL end date counts as open-ended.
		for (Long id : ids("select CONTRACTPRICELIST_ID from CONTRACTPRICELIST where CONTRACT_ID = ? and (ENDDATE is null or ENDDATE > ?) "
				+ "order by CONTRACTPRICELIST_ID", contractID, ABSDateUtils.fromLongToDate(endDateLong))) {
			ContractPriceList cpl = new ContractPriceList(id);
			// Each id costs one more load query, so the result holds fully read objects in id
			// order.
			load(cpl);
			al.add(cpl);
		}
		return al;
	}

}
