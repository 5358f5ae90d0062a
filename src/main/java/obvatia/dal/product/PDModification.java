/*
 * Maps Modification objects to rows of MODIFICATION and back. The constructor sets the statement
 * templates that the inherited create, store, remove, load and lock operations run. bindFields and
 * readDataIntoObject turn an object into statement parameters, and a row back into an object, in
 * the column order of TABLE_FIELDS. Descriptions live in MODIFICATION_DESC: getCollection loads
 * them for each row, and removal deletes them. getDBColumnByProperty turns the property names of
 * selection criteria into qualified columns for getSQLWhere, and a membership check reads
 * MODIFICATIONGROUPLINE.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;


import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.util.SelectionCriteria;

import obvatia.bl.product.Modification;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of Modification (table MODIFICATION, descriptions in MODIFICATION_DESC); the modifications of a modification group are listed in MODIFICATIONGROUPLINE.
 */
@Repository
@Scope("prototype")
public class PDModification extends PDWithDescriptions<Modification> implements IPDModification {

	/**
	 * Column order shared by CREATE, LOAD, getCollection and readDataIntoObject. The id comes
	 * first, so a reader that starts at column 1 ends after TIMESTAMP at column 8.
	 */
	private static final String TABLE_FIELDS = "MODIFICATION_ID, CODE, DATEINACTIVE, STOCKWITHSTANDARDSIZE, USEINWEBAPPLICATION, SYSTEMUSER_ID, TIMESTAMP";

	@Autowired
	public PDModification(DescriptionObjectPDHelper pdDescriptionObject) {
		super(pdDescriptionObject, "MODIFICATION_DESC");
		ID_TABLE = "MODIFICATION";
		// Seven markers, one per TABLE_FIELDS column. Adding a column means changing this count,
		// TABLE_FIELDS, bindFields and readDataIntoObject together.
		CREATE = "insert into MODIFICATION (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		// The six markers that bindFields fills come first, in its binding order; the id is the
		// last marker, for the where clause.
		STORE = "update MODIFICATION set CODE = ?, DATEINACTIVE = ?, STOCKWITHSTANDARDSIZE = ?, USEINWEBAPPLICATION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MODIFICATION_ID = ?";
		REMOVE = "delete from MODIFICATION where MODIFICATION_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from MODIFICATION where MODIFICATION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MODIFICATION where MODIFICATION_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, Modification o, long sysUserID, int col) throws SQLException {
		stmt.setString(col++, o.getCode());
		stmt.setDate(col++, o.getDateInactive());
		// Booleans are stored as 'Y' or 'N'. readDataIntoObject treats anything but 'Y', null
		// included, as false.
		stmt.setString(col++, o.isStockWithStandardSize() ? "Y" : "N");
		stmt.setString(col++, o.isUseInWebApplication() ? "Y" : "N");
		stmt.setLong(col++, sysUserID);
		// The stored timestamp is the time of binding, not a value carried by the object.
		// LOCK_AND_GET_UPD_INFO reads it back together with SYSTEMUSER_ID.
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Modification o, int col) throws SQLException {
		o.setID(rs.getLong(col++));
		o.setCode(rs.getString(col++));
		o.setDateInactive(rs.getDate(col++));
		o.setStockWithStandardSize("Y".equals(rs.getString(col++)));
		o.setUseInWebApplication("Y".equals(rs.getString(col++)));
		o.setSystemUserID(rs.getLong(col++));
		o.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// Deletes every MODIFICATION_DESC row of the id, so no description outlives its
		// modification.
		removeRecords("MODIFICATION_DESC", "MODIFICATION_ID", id);
	}

	@Override
	public String getTableFields() {
		return TABLE_FIELDS;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "code":
			return "MODIFICATION.CODE";
		case "dateInactive":
			return "MODIFICATION.DATEINACTIVE";
		case "stockWithStandardSize":
			return "MODIFICATION.STOCKWITHSTANDARDSIZE";
		case "useInWebApplication":
			return "MODIFICATION.USEINWEBAPPLICATION";
		default:
			// Properties not listed here cannot be used in selection criteria; using one fails
			// with the property named in the message.
			throw new IllegalArgumentException("Wrong column property " + property);
		}
	}

	@Override
	public ArrayList<Modification> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// Without a where clause every modification is selected. Rows come ordered by code, and
		// each row costs one more query to load its descriptions.
		return rows("select " + TABLE_FIELDS + " from MODIFICATION " + (where != null ? "where " + where : "") + " order by MODIFICATION.CODE", sc, rs -> {
			Modification o = new Modification();
			readDataIntoObject(rs, o, 1);
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
			return o;
		});
	}

	@Override
	public boolean existsModificationCodeInModificationGroup(long modificationGroupID, long modificationID) throws ServerArchipelException {
		// True when at least one line links the group and the modification. Duplicate lines change
		// nothing, since only emptiness is tested.
		return !column("select 1 from MODIFICATIONGROUPLINE where MODIFICATIONGROUP_ID = ? and MODIFICATION_ID = ?", modificationGroupID, modificationID).isEmpty();
	}
}
