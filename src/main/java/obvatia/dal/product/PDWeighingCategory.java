/*
 * Persists WeighingCategory rows and their per-language descriptions through the
 * PDWithDescriptions base. bindFields and readDataIntoObject walk the columns in TABLE_FIELDS
 * order, storing flags as 'Y'/'N' and a missing turnover group as NULL. getCollection reads each
 * row and then its descriptions, and getCollectionForCombo filters that list to active categories
 * in memory. Removing a category deletes its description rows first.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;


import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.util.SelectionCriteria;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.WeighingCategory;
import obvatia.exceptions.ServerArchipelException;
import java.util.List;

/**
 * Persistence delegate of WeighingCategory (table WEIGHINGCATEGORY, descriptions in WEIGHINGCATEGORY_DESC). All statements keep the column order of TABLE_FIELDS.
 */
@Repository
@Scope("prototype")
public class PDWeighingCategory extends PDWithDescriptions<WeighingCategory> implements IPDWeighingCategory {

	/**
	 * Eight columns. getParams(8), bindFields plus the id, and readDataIntoObject all follow this
	 * count and order.
	 */
	private static final String TABLE_FIELDS = "WEIGHINGCATEGORY_ID, CODE, RESIDENTIALLAUNDRY, LEGACYWEIGHINGCATEGORYCODE, TURNOVERGROUP_ID, ACTIVE, SYSTEMUSER_ID, TIMESTAMP";

	@Autowired
	public PDWeighingCategory(DescriptionObjectPDHelper pdDescriptionObject) {
		// Passes the description table name; the base hands it to the description helper in
		// initialize after construction.
		super(pdDescriptionObject, "WEIGHINGCATEGORY_DESC");
		ID_TABLE = "WEIGHINGCATEGORY";
		CREATE = "insert into WEIGHINGCATEGORY (" + TABLE_FIELDS + ") values (" + getParams(8) + ")";
		// The seven non-id columns come in bindFields's order, with the id placeholder last.
		STORE = "update WEIGHINGCATEGORY set CODE = ?, RESIDENTIALLAUNDRY = ?, LEGACYWEIGHINGCATEGORYCODE = ?, TURNOVERGROUP_ID = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEIGHINGCATEGORY_ID = ?";
		REMOVE = "delete from WEIGHINGCATEGORY where WEIGHINGCATEGORY_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from WEIGHINGCATEGORY where WEIGHINGCATEGORY_ID = ?";
		// Locks the row while its last user and timestamp are read, until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEIGHINGCATEGORY where WEIGHINGCATEGORY_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, WeighingCategory o, long sysUserID, int col) throws SQLException {
		stmt.setString(col++, o.getCode());
		// Booleans are written as "Y"/"N". On reading, anything but "Y", NULL included, becomes
		// false.
		stmt.setString(col++, o.isResidentialLaundry() ? "Y" : "N");
		stmt.setString(col++, o.getLegacyWeighingCategoryCode());
		// A missing turnover group is written as NULL typed NUMERIC.
		if (o.getTurnoverGroup() == null) { stmt.setNull(col++, Types.NUMERIC); } else { stmt.setLong(col++, o.getTurnoverGroup().getID()); }
		stmt.setString(col++, o.isActive() ? "Y" : "N");
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, WeighingCategory o, int col) throws SQLException {
		// Reads the eight TABLE_FIELDS columns from col and returns col+8. A turnover group id of
		// 0, which is also what a NULL column reads as, gives no TurnoverGroup.
		o.setID(rs.getLong(col++));
		o.setCode(rs.getString(col++));
		o.setResidentialLaundry("Y".equals(rs.getString(col++)));
		o.setLegacyWeighingCategoryCode(rs.getString(col++));
		{ long id = rs.getLong(col++); o.setTurnoverGroup(id > 0 ? new TurnoverGroup(id) : null); }
		o.setActive("Y".equals(rs.getString(col++)));
		o.setSystemUserID(rs.getLong(col++));
		o.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		removeRecords("WEIGHINGCATEGORY_DESC", "WEIGHINGCATEGORY_ID", id);
	}

	@Override
	public String getTableFields() {
		return TABLE_FIELDS;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Column names are qualified by the table name WEIGHINGCATEGORY, which matches the
		// unaliased from clause in getCollection. Any other property, "ID" included, throws
		// IllegalArgumentException.
		switch (property) {
		case "code":
			return "WEIGHINGCATEGORY.CODE";
		case "residentialLaundry":
			return "WEIGHINGCATEGORY.RESIDENTIALLAUNDRY";
		case "legacyWeighingCategoryCode":
			return "WEIGHINGCATEGORY.LEGACYWEIGHINGCATEGORYCODE";
		case "turnoverGroup":
			return "WEIGHINGCATEGORY.TURNOVERGROUP_ID";
		case "active":
			return "WEIGHINGCATEGORY.ACTIVE";
		default:
			throw new IllegalArgumentException("Wrong column property " + property);
		}
	}

	@Override
	public ArrayList<WeighingCategory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// Rows come sorted by code, and a null where leaves the query unfiltered.
		return rows("select " + TABLE_FIELDS + " from WEIGHINGCATEGORY " + (where != null ? "where " + where : "") + " order by WEIGHINGCATEGORY.CODE", sc, rs -> {
			WeighingCategory o = new WeighingCategory();
			readDataIntoObject(rs, o, 1);
			// Runs one description query per row, so 20 categories cost 21 queries.
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
			return o;
		});
	}

	/** Code and descriptions of the weighing category. */
	@Override
	public void loadWeighingCategoryMinimalInfo(PersistentObject obj) throws ServerArchipelException {
		// Any object that is not a WeighingCategory fails here with ClassCastException.
		WeighingCategory wc = (WeighingCategory) obj;
		wc.setCode(firstRow("select CODE from WEIGHINGCATEGORY where WEIGHINGCATEGORY_ID = ?", rs -> rs.getString(1), wc.getID()));
		// Sets only the code and the descriptions; the other fields of the object keep their
		// current values.
		loadDetails(wc);
	}

	/** The active weighing categories, as for getCollection. */
	@Override
	public ArrayList<WeighingCategory> getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
		// Filters in memory after all matches, descriptions included, are loaded: 10 matches with
		// 3 inactive return 7.
		ArrayList<WeighingCategory> all = getCollection(sc);
		all.removeIf(wc -> !wc.isActive());
		return all;
	}

	@Override
	public ArrayList getAllLinkWeighingCategorys(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWeighingCategory.getAllLinkWeighingCategorys not written yet");
	}

	@Override
	public void loadAdditionalInfoForManualInvoice(WeighingCategory weighingCategory, long customerID, long creditorID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWeighingCategory.loadAdditionalInfoForManualInvoice not written yet");
	}

	@Override
	public boolean isEANNumberUnique(long productGroupNumber, long eANNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWeighingCategory.isEANNumberUnique not written yet");
	}

	@Override
	public long getNoOfCustGDefTaxChangedForWeighingCategory(long customergroupID, long weighingCategoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWeighingCategory.getNoOfCustGDefTaxChangedForWeighingCategory not written yet");
	}

	@Override
	public ArrayList getWeighingCategoryForProteusExport(String from, String to, int search, boolean exportByDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWeighingCategory.getWeighingCategoryForProteusExport not written yet");
	}

	@Override
	public void updateExportDate(long weighingCategoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWeighingCategory.updateExportDate not written yet");
	}

	@Override
	public void loadActivityDetails(PersistentObject pObj) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWeighingCategory.loadActivityDetails not written yet");
	}

	@Override
	public List<WeighingCategory> getWeighingCategoriesForCurtains(long divisionID, long languageID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWeighingCategory.getWeighingCategoriesForCurtains not written yet");
	}

	@Override
	public WeighingCategory loadWeighingCategoryForWeighingCategoryDialog(long weighingCategoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWeighingCategory.loadWeighingCategoryForWeighingCategoryDialog not written yet");
	}
}
