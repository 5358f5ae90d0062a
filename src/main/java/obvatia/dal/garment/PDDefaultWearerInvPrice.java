/*
 * Maps price rows of a standard inventory line to DefaultWearerInvPrice objects and back. The
 * constructor fills the base class's SQL templates. bindFields supplies the non-ID column values
 * for insert and update, and read turns a result row into an object for single loads,
 * getCollection and loadAll. storeAll walks a list of edited prices and sends each one to create,
 * store or remove according to its flag. updatePriceForWearerFunctionInvLineandStartDate rewrites
 * the matching prices with a single statement.
 */
package obvatia.dal.garment;

import java.sql.Date;
import obvatia.bl.garment.DefaultWearerInvPrice;
import obvatia.bl.garment.StandardInventory;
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
 * Prices of a standard inventory line, each from its start date.
 */
@Repository
@Scope("prototype")
public class PDDefaultWearerInvPrice extends PersistenceDelegate<DefaultWearerInvPrice> implements IPDDefaultWearerInvPrice {

	/**
	 * Column order shared by CREATE, LOAD, getCollection and loadAll. read takes the columns in
	 * exactly this order, so a new column has to be added here, in read and in bindFields
	 * together.
	 */
	static final String TABLE_FIELDS_DEFAULTWEARERINVPRICE = "DEFAULTWEARERINVPRICE_ID, STANDARDINVENTORY_ID, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP";

	public PDDefaultWearerInvPrice() {
		ID_TABLE = "DEFAULTWEARERINVPRICE";
		TABLE_FIELDS = TABLE_FIELDS_DEFAULTWEARERINVPRICE;
		CREATE = "insert into DEFAULTWEARERINVPRICE (" + TABLE_FIELDS_DEFAULTWEARERINVPRICE + ") values (" + getParams(6) + ")";
		LOAD = "select " + TABLE_FIELDS_DEFAULTWEARERINVPRICE + " from DEFAULTWEARERINVPRICE where DEFAULTWEARERINVPRICE_ID = ?";
		STORE = "update DEFAULTWEARERINVPRICE set STANDARDINVENTORY_ID = ?, STARTDATE = ?, PRICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DEFAULTWEARERINVPRICE_ID = ?";
		REMOVE = "delete from DEFAULTWEARERINVPRICE where DEFAULTWEARERINVPRICE_ID = ?";
		// Reads the last writer and time of one row and locks that row with for update until the
		// transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DEFAULTWEARERINVPRICE where DEFAULTWEARERINVPRICE_ID = ? for update";
	}

	/**
	 * Binds, from col onward, the five columns after the ID in the order of CREATE's column list
	 * and STORE's set clause, and returns the next parameter index, where STORE's where clause
	 * takes the ID. SYSTEMUSER_ID and TIMESTAMP get the caller's user and the current time on
	 * every call.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, DefaultWearerInvPrice po, long sysUserID, int col) throws SQLException {
		bindValue(stmt, col++, po.getStandardInventory());
		stmt.setDate(col++, po.getStartDate());
		stmt.setDouble(col++, po.getPrice());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, DefaultWearerInvPrice po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	static int read(ResultSet rs, DefaultWearerInvPrice po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		long standardInventoryID = rs.getLong(col++);
		// getLong gives 0 for SQL NULL, so both NULL and 0 leave the line unset (null) rather than
		// a reference with ID 0.
		po.setStandardInventory(standardInventoryID > 0 ? new StandardInventory(standardInventoryID) : null);
		po.setStartDate(rs.getDate(col++));
		po.setPrice(rs.getDouble(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static DefaultWearerInvPrice row(ResultSet rs) throws SQLException {
		DefaultWearerInvPrice po = new DefaultWearerInvPrice();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<DefaultWearerInvPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_FIELDS_DEFAULTWEARERINVPRICE + " from DEFAULTWEARERINVPRICE" + (where != null ? " where " + where : "") + " order by DEFAULTWEARERINVPRICE_ID", sc, PDDefaultWearerInvPrice::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "ID":
			return "DEFAULTWEARERINVPRICE_ID";
		case "standardInventory":
			return "STANDARDINVENTORY_ID";
		case "startDate":
			return "STARTDATE";
		case "price":
			return "PRICE";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/** The prices of the line, oldest start date first. */
	@Override
	public ArrayList loadAll(long siID) throws ServerArchipelException {
		return rows("select " + TABLE_FIELDS_DEFAULTWEARERINVPRICE + " from DEFAULTWEARERINVPRICE where STANDARDINVENTORY_ID = ? order by STARTDATE",
				PDDefaultWearerInvPrice::row, siID);
	}

	/** Stores the prices by their flag: 'I' inserted, 'U' updated, 'D' deleted; others stay. */
	@Override
	public void storeAll(long siID, ArrayList<DefaultWearerInvPrice> defaultPrices) throws ServerArchipelException {
		if (defaultPrices == null) {
			return;
		}
		for (DefaultWearerInvPrice p : defaultPrices) {
			// A price added for a new line may carry no line yet; it gets the line siID before it
			// is written.
			if (p.getStandardInventory() == null) {
				p.setStandardInventory(new StandardInventory(siID));
			}
			switch (p.getDbFlag()) {
			case 'I':
				// The ID is cleared to 0 before create, so an ID copied from another price is not
				// passed into the insert.
				p.setID(0);
				create(p);
				break;
			case 'U':
				store(p);
				break;
			case 'D':
				remove(p.getID());
				break;
			default:
				break;
			}
		}
	}

	/** Sets the old price of the line starting at the date to the new price. */
	@Override
	public void updatePriceForWearerFunctionInvLineandStartDate(double newPrice, double oldPrice, Date startDate, long siID) throws ServerArchipelException {
		// Rows match on line, start date and the exact old price, and only PRICE and TIMESTAMP
		// change while SYSTEMUSER_ID stays. Example: prices 10.0 and 12.5 from the same date with
		// oldPrice 12.5 and newPrice 13.0 leave 10.0 alone and turn 12.5 into 13.0. If no row has
		// the old price, nothing changes.
		execute("update DEFAULTWEARERINVPRICE set PRICE = ?, TIMESTAMP = ? where STANDARDINVENTORY_ID = ? and STARTDATE = ? and PRICE = ?",
				newPrice, new Timestamp(System.currentTimeMillis()), siID, startDate, oldPrice);
	}
}
