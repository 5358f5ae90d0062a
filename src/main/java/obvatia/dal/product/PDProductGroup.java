/*
 * Maps PRODUCTGROUP rows to ProductGroup objects, with descriptions stored in PRODUCTGROUP_DESC
 * and read through the DescriptionObjectPDHelper passed to the superclass. The SQL texts set in
 * the constructor, bindFields and readDataIntoObject all follow the column order of TABLE_FIELDS.
 * bindFields binds the four columns after the id from a given index and returns the next free
 * index, which fits both CREATE, where the id comes first, and STORE, where the id comes last. The
 * look-ups by product first read the product's group id, then load the group or its description.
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

import java.util.List;
import obvatia.bl.DescriptionObject;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.product.ProductGroup;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of ProductGroup (table PRODUCTGROUP, descriptions in PRODUCTGROUP_DESC). All statements keep the column order of TABLE_FIELDS.
 */
@Repository
@Scope("prototype")
public class PDProductGroup extends PDWithDescriptions<ProductGroup> implements IPDProductGroup {

	/**
	 * readDataIntoObject reads these columns in this order, and getCollectionForWeb prefixes each
	 * one with PG., so a new column must be added consistently everywhere.
	 */
	private static final String TABLE_FIELDS = "PRODUCTGROUP_ID, CODE, SOILRECEIVINGPLANTDEPARTMENT_ID, SYSTEMUSER_ID, TIMESTAMP";

	@Autowired
	public PDProductGroup(DescriptionObjectPDHelper pdDescriptionObject) {
		super(pdDescriptionObject, "PRODUCTGROUP_DESC");
		ID_TABLE = "PRODUCTGROUP";
		// Five markers, one for each column of TABLE_FIELDS, with the id first.
		CREATE = "insert into PRODUCTGROUP (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		// The id is the last marker, so bindFields started at index 1 fills 1 to 4 and returns 5
		// for the id.
		STORE = "update PRODUCTGROUP set CODE = ?, SOILRECEIVINGPLANTDEPARTMENT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTGROUP_ID = ?";
		REMOVE = "delete from PRODUCTGROUP where PRODUCTGROUP_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from PRODUCTGROUP where PRODUCTGROUP_ID = ?";
		// Locks the group row until the transaction ends and reads who changed it last and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRODUCTGROUP where PRODUCTGROUP_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, ProductGroup o, long sysUserID, int col) throws SQLException {
		stmt.setString(col++, o.getCode());
		// A missing department is written as SQL NULL of numeric type, not as 0.
		if (o.getSoilReceivingPlantDepartment() == null) { stmt.setNull(col++, Types.NUMERIC); } else { stmt.setLong(col++, o.getSoilReceivingPlantDepartment().getID()); }
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ProductGroup o, int col) throws SQLException {
		o.setID(rs.getLong(col++));
		o.setCode(rs.getString(col++));
		{ long id = rs.getLong(col++); o.setSoilReceivingPlantDepartment(id > 0 ? new PlantDepartment(id) : null); }
		o.setSystemUserID(rs.getLong(col++));
		o.setTimestamp(rs.getTimestamp(col++));
		// Started at 1, this returns 6, the index of the first column after TABLE_FIELDS;
		// getCollectionForWeb reads its description there.
		return col;
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// Deletes the group's description rows before the group itself is removed, so none are
		// left behind for a deleted id.
		removeRecords("PRODUCTGROUP_DESC", "PRODUCTGROUP_ID", id);
	}

	@Override
	public String getTableFields() {
		return TABLE_FIELDS;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps a property name used in selection criteria to its qualified column; any name not
		// listed throws IllegalArgumentException instead of producing bad SQL.
		switch (property) {
		case "code":
			return "PRODUCTGROUP.CODE";
		case "soilReceivingPlantDepartment":
			return "PRODUCTGROUP.SOILRECEIVINGPLANTDEPARTMENT_ID";
		default:
			throw new IllegalArgumentException("Wrong column property " + property);
		}
	}

	@Override
	public ArrayList<ProductGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null where means no filter. Each returned group then loads its descriptions with one
		// further query per row.
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_FIELDS + " from PRODUCTGROUP " + (where != null ? "where " + where : "") + " order by PRODUCTGROUP.CODE", sc, rs -> {
			ProductGroup o = new ProductGroup();
			readDataIntoObject(rs, o, 1);
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
			return o;
		});
	}

	/** The plant whose look-ups follow (setPlantID); 0 = every plant. */
	private long plantID;

	@Override
	public void setPlantID(long plantID) throws ServerArchipelException {
		this.plantID = plantID;
	}

	@Override
	public String getDescription(long languageID, long productGroupID) throws ServerArchipelException {
		return DescriptionObjectPDHelper.getDescription("PRODUCTGROUP", productGroupID, languageID);
	}

	@Override
	public String getProductGroupCode(long productGroupID) throws ServerArchipelException {
		return firstRow("select CODE from PRODUCTGROUP where PRODUCTGROUP_ID = ?", rs -> rs.getString(1), productGroupID);
	}

	@Override
	public List<DescriptionObject> getAllDescriptions(long productGroupID) throws SQLException {
		return pdDescr.loadDescriptions(productGroupID);
	}

	/** The product's group, loaded with its descriptions; null when the product has none. */
	@Override
	public ProductGroup getProductGroupForProduct(long productID) throws ServerArchipelException {
		// The id look-up is clamped at 0, so any result of zero or less leads to null; otherwise
		// load fills the group, descriptions included.
		long groupID = Math.max(0, id("select PRODUCTGROUP_ID from PRODUCT where PRODUCT_ID = ?", productID));
		if (groupID <= 0) {
			return null;
		}
		ProductGroup group = new ProductGroup(groupID);
		load(group);
		return group;
	}

	@Override
	public ProductGroup getProductGroupInfoForProduct(long productID) throws ServerArchipelException {
		return getProductGroupForProduct(productID);
	}

	/** The description (language given) of the product's group. */
	@Override
	public String getDescriptionByProduct(long productID, long languageID) throws ServerArchipelException {
		// Same group id look-up as getProductGroupForProduct; a product without a group gives null
		// instead of a query on id 0.
		long groupID = Math.max(0, id("select PRODUCTGROUP_ID from PRODUCT where PRODUCT_ID = ?", productID));
		return groupID > 0 ? getDescription(languageID, groupID) : null;
	}

	@Override
	public ArrayList<ProductGroup> getCollectionForWeb(ArrayList<Long> customerIDs, long webUserLanguageID, long plantLanguageID) throws ServerArchipelException {
		// The groups of the products on the customers' product lines, by code, each with its
		// description in the web user's language, else in the plant's.
		if (customerIDs == null || customerIDs.isEmpty()) {
			// Returning early avoids building an in-list with no markers.
			return new ArrayList<ProductGroup>();
		}
		// Parameters follow the placeholder order of the SQL: both language ids of the description
		// sub-selects first, then the customers. For customers [7, 9] this gives
		// {webUserLanguageID, plantLanguageID, 7, 9}.
		Object[] params = new Object[customerIDs.size() + 2];
		params[0] = webUserLanguageID;
		params[1] = plantLanguageID;
		for (int i = 0; i < customerIDs.size(); i++) {
			params[i + 2] = customerIDs.get(i);
		}
		// The leading "PG." covers the first column and the replace covers the rest, giving
		// "PG.PRODUCTGROUP_ID, PG.CODE, PG.SOILRECEIVINGPLANTDEPARTMENT_ID, PG.SYSTEMUSER_ID,
		// PG.TIMESTAMP".
		return rows("select " + "PG." + TABLE_FIELDS.replace(", ", ", PG.") + ", NVL(" + getCFsDescriptionSubSelect("PG.PRODUCTGROUP_ID", "PRODUCTGROUP") + ", "
				+ getCFsDescriptionSubSelect("PG.PRODUCTGROUP_ID", "PRODUCTGROUP") + ") from PRODUCTGROUP PG where PG.PRODUCTGROUP_ID in (select P.PRODUCTGROUP_ID"
				+ " from PRODUCTLISTPERCUSTOMER PLPC, PRODUCT P where P.PRODUCT_ID = PLPC.PRODUCT_ID and PLPC.CUSTOMER_ID in " + addMarksInSQLStatement(customerIDs.size()) + ")"
				+ " order by PG.CODE", rs -> {
					ProductGroup group = new ProductGroup();
					// readDataIntoObject returns 6, so the description is read from column six,
					// the NVL result after the five table columns.
					group.setDescription(rs.getString(readDataIntoObject(rs, group, 1)));
					return group;
				}, params);
	}

	@Override
	public ArrayList getProductGroupsForExportToIndaut(long productGroupID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductGroup.getProductGroupsForExportToIndaut not written yet");
	}

	@Override
	public ArrayList getCollectionForCustomer(long plantID, long personID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductGroup.getCollectionForCustomer not written yet");
	}

	@Override
	public ArrayList<ProductGroup> getCollectionForMultipleCustomers(ArrayList<Long> customerIDs, long customerPersonID, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductGroup.getCollectionForMultipleCustomers not written yet");
	}

	@Override
	public List<DTOCode> findAllProductGroupsForProcessBuffer(long procBuffID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductGroup.findAllProductGroupsForProcessBuffer not written yet");
	}

	@Override
	public List<SpecialCharge> getSpecialChargesForProductGroup(long productGroupId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductGroup.getSpecialChargesForProductGroup not written yet");
	}
}
