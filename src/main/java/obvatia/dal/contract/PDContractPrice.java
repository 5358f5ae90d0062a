/*
 * Reads and writes CONTRACTPRICE rows as ContractPrice objects through the statements that the
 * constructor sets for the inherited persistence methods. bindFields and readDataIntoObject both
 * follow the column order of COLUMNS. getCollection filters by the selection criteria and reads
 * every row with readDataIntoObject.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPrice;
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
 * CONTRACTPRICE rows: the prices of a contract per price type and category, by start date. The
 * selection criteria name the columns (CONTRACT_ID, PRICETYPE, CATEGORY).
 */
@Repository
@Scope("prototype")
public class PDContractPrice extends PersistenceDelegate<ContractPrice> implements IPDContractPrice {

	private static final String COLUMNS = "CONTRACTPRICE_ID, CONTRACT_ID, PRICETYPE, CATEGORY, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP";

	public PDContractPrice() {
		TABLE_FIELDS = COLUMNS;
		ID_TABLE = "CONTRACTPRICE";
		// CREATE takes all eight columns. STORE lists the same columns without the id and puts the
		// id last, matching the order bindFields fills.
		CREATE = "insert into CONTRACTPRICE (" + COLUMNS + ") values (" + getParams(8) + ")";
		STORE = "update CONTRACTPRICE set CONTRACT_ID = ?, PRICETYPE = ?, CATEGORY = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTPRICE_ID = ?";
		REMOVE = "delete from CONTRACTPRICE where CONTRACTPRICE_ID = ?";
		LOAD = "select " + COLUMNS + " from CONTRACTPRICE where CONTRACTPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTPRICE where CONTRACTPRICE_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, ContractPrice po, long sysUserID, int i) throws SQLException {
		setRef(stmt, i++, po.getContract());
		stmt.setInt(i++, po.getPriceType());
		stmt.setInt(i++, po.getCategory());
		stmt.setDouble(i++, po.getPrice());
		stmt.setDate(i++, po.getStartDate());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ContractPrice po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setContract(new Contract(rs.getLong(i++)));
		po.setPriceType(rs.getInt(i++));
		po.setCategory(rs.getInt(i++));
		po.setPrice(rs.getDouble(i++));
		po.setStartDate(rs.getDate(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	public ArrayList<ContractPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// A null where gives an unfiltered query. Sorting by id after start date keeps two prices
		// with the same start date, say ids 7 and 9, in the order 7 then 9.
		return rows("select " + COLUMNS + " from CONTRACTPRICE " + (where == null ? "" : "where " + where) + " order by STARTDATE, CONTRACTPRICE_ID", sc, rs -> {
			ContractPrice po = new ContractPrice();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}
}
