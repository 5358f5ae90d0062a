/*
 * Maps PHASEOUTWEARERINVENTORY rows to PhaseOutWearerInventory objects, of which only the ID, last
 * user and timestamp are read or written. The constructor's statements and the bindFields/read
 * pair cover those three columns for the base class's create, load and store. getCollection and
 * getAllForProductConversion build their lists through row. The other methods filter or delete by
 * PRODUCTCONVERSION_ID, PRODUCTMOVEWEARER_ID and WEARER_ID, columns that are never loaded into the
 * object, and read a conversion's start date.
 */
package obvatia.dal.garment;

import java.sql.Date;
import obvatia.bl.garment.PhaseOutWearerInventory;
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
 * Wearer inventories being phased out by a product conversion (or a product move of a wearer), kept until the conversion is done or undone.
 */
@Repository
@Scope("prototype")
public class PDPhaseOutWearerInventory extends PersistenceDelegate<PhaseOutWearerInventory> implements IPDPhaseOutWearerInventory {

	/**
	 * Only three columns are mapped; read, bindFields, CREATE's getParams(3) and this list must
	 * change together if one is added.
	 */
	static final String TABLE_FIELDS_PHASEOUTWEARERINVENTORY = "PHASEOUTWEARERINVENTORY_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDPhaseOutWearerInventory() {
		ID_TABLE = "PHASEOUTWEARERINVENTORY";
		TABLE_FIELDS = TABLE_FIELDS_PHASEOUTWEARERINVENTORY;
		CREATE = "insert into PHASEOUTWEARERINVENTORY (" + TABLE_FIELDS_PHASEOUTWEARERINVENTORY + ") values (" + getParams(3) + ")";
		LOAD = "select " + TABLE_FIELDS_PHASEOUTWEARERINVENTORY + " from PHASEOUTWEARERINVENTORY where PHASEOUTWEARERINVENTORY_ID = ?";
		STORE = "update PHASEOUTWEARERINVENTORY set SYSTEMUSER_ID = ?, TIMESTAMP = ? where PHASEOUTWEARERINVENTORY_ID = ?";
		REMOVE = "delete from PHASEOUTWEARERINVENTORY where PHASEOUTWEARERINVENTORY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PHASEOUTWEARERINVENTORY where PHASEOUTWEARERINVENTORY_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, PhaseOutWearerInventory po, long sysUserID, int col) throws SQLException {
		
		// Binds only the user and the current time; no other column is set on insert or update.
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, PhaseOutWearerInventory po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Reads the three columns from col onward and returns the index after them, so a caller can go
	 * on reading a wider row.
	 */
	static int read(ResultSet rs, PhaseOutWearerInventory po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	/**
	 * Builds an object from a row whose mapped columns start at position 1.
	 */
	static PhaseOutWearerInventory row(ResultSet rs) throws SQLException {
		PhaseOutWearerInventory po = new PhaseOutWearerInventory();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<PhaseOutWearerInventory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_FIELDS_PHASEOUTWEARERINVENTORY + " from PHASEOUTWEARERINVENTORY" + (where != null ? " where " + where : "") + " order by PHASEOUTWEARERINVENTORY_ID", sc, PDPhaseOutWearerInventory::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only "ID" is known; any other property name throws IllegalArgumentException.
		switch (property) {
		case "ID":
			return "PHASEOUTWEARERINVENTORY_ID";

		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	@Override
	public ArrayList<PhaseOutWearerInventory> getAllForProductConversion(long productConversionId) throws ServerArchipelException {
		// Returns the conversion's rows ordered by ID, or an empty list when it has none.
		return rows("select " + TABLE_FIELDS_PHASEOUTWEARERINVENTORY + " from PHASEOUTWEARERINVENTORY where PRODUCTCONVERSION_ID = ? "
				+ "order by PHASEOUTWEARERINVENTORY_ID", PDPhaseOutWearerInventory::row, productConversionId);
	}

	/** The start date of the conversion that phases the product out, null when none. */
	@Override
	public Date getStartDateFromProductConversion(long phaseOutProductId) throws ServerArchipelException {
		// When the source product has several conversions, the latest STARTDATE sorts first and is
		// the one returned.
		return firstRow("select STARTDATE from PRODUCTCONVERSION where SOURCEPRODUCT_ID = ? order by STARTDATE desc", rs -> rs.getDate(1),
				phaseOutProductId);
	}

	@Override
	public void deleteWIforPhaseOutProductMoveWearer(long productMoveWearerId, long wearerId) throws ServerArchipelException {
		// Removes only this wearer's rows of the product move; rows of other wearers of the same
		// move stay.
		execute("delete from PHASEOUTWEARERINVENTORY where PRODUCTMOVEWEARER_ID = ? and WEARER_ID = ?", productMoveWearerId, wearerId);
	}

	@Override
	public void deleteAfterUndoConversion(long conversionId, long wearerId) throws ServerArchipelException {
		// Removes the wearer's rows for the conversion being undone and leaves other wearers' rows
		// in place.
		execute("delete from PHASEOUTWEARERINVENTORY where PRODUCTCONVERSION_ID = ? and WEARER_ID = ?", conversionId, wearerId);
	}
}
