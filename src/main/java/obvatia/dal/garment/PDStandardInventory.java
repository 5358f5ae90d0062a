/*
 * Stores standard inventory lines, each a wearer function, product and quantity, through the
 * shared persistence base class, which runs the constructor's SQL and calls back bindFields and
 * read. After each create or store, storeDetails writes what the main statements leave out: the
 * emblem template of a contract line and the line's default prices, which go to the default price
 * delegate. Removing a line deletes its prices first.
 */
package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.garment.DefaultWearerInvPrice;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.product.Product;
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
 * Standard inventory lines of a wearer function: a product and its quantity, with default prices (stored with the line when flagged).
 */
@Repository
@Scope("prototype")
public class PDStandardInventory extends PersistenceDelegate<StandardInventory> implements IPDStandardInventory {

	/**
	 * Column order shared by CREATE, LOAD, the collection query and read.
	 */
	static final String TABLE_FIELDS_STANDARDINVENTORY = "STANDARDINVENTORY_ID, WEARERFUNCTION_ID, PRODUCT_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP";

	public PDStandardInventory() {
		ID_TABLE = "STANDARDINVENTORY";
		NEXT_ID_ON_CREATE = true;
		TABLE_FIELDS = TABLE_FIELDS_STANDARDINVENTORY;
		CREATE = "insert into STANDARDINVENTORY (" + TABLE_FIELDS_STANDARDINVENTORY + ") values (" + getParams(6) + ")";
		LOAD = "select " + TABLE_FIELDS_STANDARDINVENTORY + " from STANDARDINVENTORY where STANDARDINVENTORY_ID = ?";
		STORE = "update STANDARDINVENTORY set WEARERFUNCTION_ID = ?, PRODUCT_ID = ?, QUANTITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STANDARDINVENTORY_ID = ?";
		REMOVE = "delete from STANDARDINVENTORY where STANDARDINVENTORY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STANDARDINVENTORY where STANDARDINVENTORY_ID = ? for update";
	}

	/**
	 * Binds the five non-ID values in STORE column order; the ID, one more CREATE parameter, is
	 * not set here.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, StandardInventory po, long sysUserID, int col) throws SQLException {
		bindValue(stmt, col++, po.getWearerFunction());
		bindValue(stmt, col++, po.getProduct());
		stmt.setInt(col++, po.getQuantity());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, StandardInventory po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * A SQL NULL foreign key comes back from getLong as 0, so IDs of 0 or less become null
	 * references instead of objects with ID 0. Returns the next unread index, for example 7 when
	 * starting at 1.
	 */
	static int read(ResultSet rs, StandardInventory po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		long wearerFunctionID = rs.getLong(col++);
		po.setWearerFunction(wearerFunctionID > 0 ? new WearerFunction(wearerFunctionID) : null);
		long productID = rs.getLong(col++);
		po.setProduct(productID > 0 ? new Product(productID) : null);
		po.setQuantity(rs.getInt(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static StandardInventory row(ResultSet rs) throws SQLException {
		StandardInventory po = new StandardInventory();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<StandardInventory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Without criteria the where clause is null and all lines are returned, ordered by ID.
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_FIELDS_STANDARDINVENTORY + " from STANDARDINVENTORY" + (where != null ? " where " + where : "") + " order by STANDARDINVENTORY_ID", sc, PDStandardInventory::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Names not listed here throw IllegalArgumentException, so criteria may only use these
		// four properties.
		switch (property) {
		case "ID":
			return "STANDARDINVENTORY_ID";
		case "wearerFunction":
			return "WEARERFUNCTION_ID";
		case "product":
			return "PRODUCT_ID";
		case "quantity":
			return "QUANTITY";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/** The default prices flagged on the line are stored with it (an emblem template of a contract line too). */
	@Override
	protected void actionsAfterCreatePO(StandardInventory po) throws ServerArchipelException {
		storeDetails(po);
	}

	@Override
	protected void actionsAfterStorePO(StandardInventory po) throws ServerArchipelException {
		storeDetails(po);
	}

	/**
	 * Runs after both create and store, so the two paths persist the same extras.
	 * EMBLEMTEMPLATE_ID is set by its own update because CREATE and STORE do not include it, and
	 * only for ContractStdInventory instances.
	 */
	private void storeDetails(StandardInventory po) throws ServerArchipelException {
		if (po instanceof obvatia.bl.contract.ContractStdInventory) {
			obvatia.bl.garment.EmblemTemplate et = ((obvatia.bl.contract.ContractStdInventory) po).getEmblemTemplate();
			execute("update STANDARDINVENTORY set EMBLEMTEMPLATE_ID = ? where STANDARDINVENTORY_ID = ?",
					et, po.getID());
		}
		if (po.getDefaultPrices() != null) {
			// Each price is pointed back at this line before the whole set goes with the line ID
			// to storeAll. A null price list skips this, while the emblem update above still runs.
			for (DefaultWearerInvPrice p : po.getDefaultPrices()) {
				p.setStandardInventory(po);
			}
			Main.getBean(IPDDefaultWearerInvPrice.class).storeAll(po.getID(), po.getDefaultPrices());
		}
	}

	/** The line goes with its prices. */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// Prices are deleted by line ID before the line itself goes, so none is left referring to
		// a removed line.
		execute("delete from DEFAULTWEARERINVPRICE where STANDARDINVENTORY_ID = ?", id);
	}
}
