/*
 * Maps wearer inventory credits to and from the WEARERINVENTORYCREDIT table, following the same
 * pattern as the other delegates. The constructor sets the SQL the inherited persistence code
 * runs, and bindFields and read handle the columns in TABLE_FIELDS order. getCollection and
 * getNotCreditedWearerInventoryCredits select through the inherited rows helper. The static read
 * takes a start column, so the customer query can put the wearer number ahead of the credit's
 * columns.
 */
package obvatia.dal.garment;

import java.sql.Date;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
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
 * Credits for garments of wearer inventories returned: amount, quantity, return date and cost center, credited once invoiced.
 */
@Repository
@Scope("prototype")
public class PDWearerInventoryCredit extends PersistenceDelegate<WearerInventoryCredit> implements IPDWearerInventoryCredit {

	/**
	 * Order shared by the insert, read and the customer query. CREDITED is not listed, so this
	 * class only tests it in that query and never writes it.
	 */
	static final String TABLE_FIELDS_WEARERINVENTORYCREDIT = "WEARERINVENTORYCREDIT_ID, AMOUNT, QUANTITY, RETURNDATE, COSTCENTER_ID, WEARERINVENTORY_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDWearerInventoryCredit() {
		ID_TABLE = "WEARERINVENTORYCREDIT";
		TABLE_FIELDS = TABLE_FIELDS_WEARERINVENTORYCREDIT;
		// Eight placeholders: the ID plus the seven columns bindFields binds.
		CREATE = "insert into WEARERINVENTORYCREDIT (" + TABLE_FIELDS_WEARERINVENTORYCREDIT + ") values (" + getParams(8) + ")";
		LOAD = "select " + TABLE_FIELDS_WEARERINVENTORYCREDIT + " from WEARERINVENTORYCREDIT where WEARERINVENTORYCREDIT_ID = ?";
		// The ID is bound last, at the index bindFields returns.
		STORE = "update WEARERINVENTORYCREDIT set AMOUNT = ?, QUANTITY = ?, RETURNDATE = ?, COSTCENTER_ID = ?, WEARERINVENTORY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORYCREDIT_ID = ?";
		REMOVE = "delete from WEARERINVENTORYCREDIT where WEARERINVENTORYCREDIT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEARERINVENTORYCREDIT where WEARERINVENTORYCREDIT_ID = ? for update";
	}

	/**
	 * Binds amount, quantity, return date, cost center and inventory, then the calling user and
	 * the current time, and returns the next free index.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, WearerInventoryCredit po, long sysUserID, int col) throws SQLException {
		stmt.setDouble(col++, po.getAmount());
		stmt.setInt(col++, po.getQuantity());
		stmt.setDate(col++, po.getReturnDate());
		bindValue(stmt, col++, po.getCostCenter());
		bindValue(stmt, col++, po.getWearerInventory());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, WearerInventoryCredit po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	static int read(ResultSet rs, WearerInventoryCredit po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setAmount(rs.getDouble(col++));
		po.setQuantity(rs.getInt(col++));
		po.setReturnDate(rs.getDate(col++));
		// A NULL cost center reads as 0 and leaves no reference; the wearer inventory below works
		// the same way.
		long costCenterID = rs.getLong(col++);
		po.setCostCenter(costCenterID > 0 ? new CostCenter(costCenterID) : null);
		long wearerInventoryID = rs.getLong(col++);
		po.setWearerInventory(wearerInventoryID > 0 ? new WearerInventory(wearerInventoryID) : null);
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	/**
	 * Mapper for selects that return exactly the credit columns starting at column 1.
	 */
	static WearerInventoryCredit row(ResultSet rs) throws SQLException {
		WearerInventoryCredit po = new WearerInventoryCredit();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<WearerInventoryCredit> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// With no criteria every credit is returned, in ID order.
		return rows("select " + TABLE_FIELDS_WEARERINVENTORYCREDIT + " from WEARERINVENTORYCREDIT" + (where != null ? " where " + where : "") + " order by WEARERINVENTORYCREDIT_ID", sc, PDWearerInventoryCredit::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "ID":
			return "WEARERINVENTORYCREDIT_ID";
		case "amount":
			return "AMOUNT";
		case "quantity":
			return "QUANTITY";
		case "returnDate":
			return "RETURNDATE";
		case "costCenter":
			return "COSTCENTER_ID";
		case "wearerInventory":
			return "WEARERINVENTORY_ID";
		default:
			// An unknown property fails here instead of producing SQL on a column that does not
			// exist.
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * The customer's credits not credited yet (through its wearers' inventories), oldest first: each a
	 * two-item list of the wearer number (Long) and the credit.
	 */
	@Override
	public ArrayList getNotCreditedWearerInventoryCredits(long customerID) throws ServerArchipelException {
		// NVL makes a credit whose CREDITED is NULL count as not credited as well. The joins walk
		// from credit to inventory to employment to wearer to reach the customer. Sorting by
		// return date, then by ID, keeps credits returned on the same day in a fixed order.
		return rows("select W.WEARERNUMBER, " + getTableFields("WIC") + " from WEARERINVENTORYCREDIT WIC, WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W "
				+ "where NVL(WIC.CREDITED, 'N') = 'N' and WI.WEARERINVENTORY_ID = WIC.WEARERINVENTORY_ID and WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID "
				+ "and W.WEARER_ID = WE.WEARER_ID and W.CUSTOMER_ID = ? order by WIC.RETURNDATE, WIC.WEARERINVENTORYCREDIT_ID", rs -> {
					ArrayList<Object> element = new ArrayList<>();
					// The wearer number is column 1, so the credit is read from column 2; its
					// eight columns fill columns 2 through 9.
					element.add(Long.valueOf(rs.getLong(1)));
					WearerInventoryCredit wic = new WearerInventoryCredit();
					read(rs, wic, 2);
					element.add(wic);
					return element;
				}, customerID);
	}
}
