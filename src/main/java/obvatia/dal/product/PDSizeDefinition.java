/*
 * Maps SizeDefinition objects to SIZEDEFINITION rows and keeps their descriptions through the
 * helper handed to the base class with the table SIZEDEFINITION_DESC. The constructor sets the
 * base class's statements. bindFields writes the ten updatable values and readDataIntoObject reads
 * all twelve TABLE_FIELDS columns by position, so the column lists and both methods must change
 * together. Lookups by code, by id and for the "*" size go through the base class's id and
 * firstRow helpers, clamping negative id results to 0. The size billing group of a definition is
 * described by PDProductSize's loader.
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
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.SelectionCriteria;

import obvatia.exceptions.NoDataFoundException;
import obvatia.bl.product.SizeType;
import obvatia.bl.customer.ProductConvWrInventory;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.DTOCode;
import obvatia.dto.id.ItemDispenseSizeDefinitionDTO;
import obvatia.dto.ra.SizeDTO;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;
import java.util.Collection;
import java.util.List;

/**
 * Persistence delegate of SizeDefinition (table SIZEDEFINITION, descriptions in SIZEDEFINITION_DESC). All statements keep the column order of TABLE_FIELDS; the "*" size (code '*') stands for every size.
 */
@Repository
@Scope("prototype")
public class PDSizeDefinition extends PDWithDescriptions<SizeDefinition> implements IPDSizeDefinition {

	/**
	 * Twelve columns in the order readDataIntoObject walks them. This includes
	 * SIZEBILLINGGROUP_ID, which that method steps over.
	 */
	private static final String TABLE_FIELDS = "SIZEDEFINITION_ID, CODE, LEGACYSIZECODE, SIZETYPE_ID, UNFINISHEDSIZEDEFINITION_ID, "
			+ "LENGTH, WIDTH, UNFINISHEDLENGTH, USEDFOREMBLEM, SIZEBILLINGGROUP_ID, SYSTEMUSER_ID, TIMESTAMP";

	/** Code of the size that stands for every size. */
	static final String SIZE_STAR_CODE = "*";

	@Autowired
	public PDSizeDefinition(DescriptionObjectPDHelper pdDescriptionObject) {
		// Passes the description helper and the SIZEDEFINITION_DESC table name to the base class.
		super(pdDescriptionObject, "SIZEDEFINITION_DESC");
		ID_TABLE = "SIZEDEFINITION";
		// SIZEBILLINGGROUP_ID is not written here: a new size has none (loadSizeBillingGroupForSpecificSize reads it).
		CREATE = "insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, LEGACYSIZECODE, SIZETYPE_ID, UNFINISHEDSIZEDEFINITION_ID, "
				+ "LENGTH, WIDTH, UNFINISHEDLENGTH, USEDFOREMBLEM, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(11) + ")";
		// Ten set values, then the id as the eleventh parameter; bindFields fills the first ten.
		STORE = "update SIZEDEFINITION set CODE = ?, LEGACYSIZECODE = ?, SIZETYPE_ID = ?, UNFINISHEDSIZEDEFINITION_ID = ?, LENGTH = ?, "
				+ "WIDTH = ?, UNFINISHEDLENGTH = ?, USEDFOREMBLEM = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where SIZEDEFINITION_ID = ?";
		REMOVE = "delete from SIZEDEFINITION where SIZEDEFINITION_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from SIZEDEFINITION where SIZEDEFINITION_ID = ?";
		// Locks the row (for update) and returns who changed it last and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SIZEDEFINITION where SIZEDEFINITION_ID = ? for update";
	}

	/**
	 * Binds the ten values of STORE's set list from col on and returns the next free index.
	 * Started at 1 it returns 11, the place of the where id in STORE; started at 2 behind an id it
	 * returns 12, one past CREATE's eleven parameters.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, SizeDefinition sd, long sysUserID, int col) throws SQLException {
		stmt.setString(col++, sd.getCode());
		stmt.setString(col++, sd.getLegacySizeCode());
		// A missing size type or unfinished size is bound as SQL NULL typed NUMERIC.
		if (sd.getSizeType() == null) {
			stmt.setNull(col++, Types.NUMERIC);
		} else {
			stmt.setLong(col++, sd.getSizeType().getID());
		}
		if (sd.getUnfinishedSizeDefinition() == null) {
			stmt.setNull(col++, Types.NUMERIC);
		} else {
			stmt.setLong(col++, sd.getUnfinishedSizeDefinition().getID());
		}
		// Length and width are stored as strings, and the two flags as Y or N.
		stmt.setString(col++, sd.getLength());
		stmt.setString(col++, sd.getWidth());
		stmt.setString(col++, sd.isUnfinishedLength() ? "Y" : "N");
		stmt.setString(col++, sd.isUsedForEmblem() ? "Y" : "N");
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	/**
	 * Reads the TABLE_FIELDS columns from col on and returns the next index, so 1 in gives 13 out.
	 * SIZEBILLINGGROUP_ID is passed over along the way.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, SizeDefinition sd, int col) throws SQLException {
		sd.setID(rs.getLong(col++));
		sd.setCode(rs.getString(col++));
		sd.setLegacySizeCode(rs.getString(col++));
		long id = rs.getLong(col++);
		// An id of 0, which getLong gives for SQL NULL, means no reference. The unfinished size is
		// a SizeDefinition holding only its id.
		sd.setSizeType(id > 0 ? new SizeType(id) : null);
		id = rs.getLong(col++);
		sd.setUnfinishedSizeDefinition(id > 0 ? new SizeDefinition(id) : null);
		sd.setLength(rs.getString(col++));
		sd.setWidth(rs.getString(col++));
		sd.setUnfinishedLength("Y".equals(rs.getString(col++)));
		sd.setUsedForEmblem("Y".equals(rs.getString(col++)));
		col++; // SIZEBILLINGGROUP_ID: read by loadSizeBillingGroupForSpecificSize
		sd.setSystemUserID(rs.getLong(col++));
		sd.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// Deletes every SIZEDEFINITION_DESC row of this size id, so no description rows remain for
		// it.
		removeRecords("SIZEDEFINITION_DESC", "SIZEDEFINITION_ID", id);
	}

	@Override
	public String getTableFields() {
		return TABLE_FIELDS;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Columns are qualified with the bare table name because getCollection selects from
		// SIZEDEFINITION without an alias. An unknown property throws IllegalArgumentException.
		switch (property) {
		case "code":
			return "SIZEDEFINITION.CODE";
		case "legacySizeCode":
			return "SIZEDEFINITION.LEGACYSIZECODE";
		case "sizeType":
			return "SIZEDEFINITION.SIZETYPE_ID";
		case "usedForEmblem":
			return "SIZEDEFINITION.USEDFOREMBLEM";
		default:
			throw new IllegalArgumentException("Wrong column property " + property);
		}
	}

	@Override
	public ArrayList<SizeDefinition> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// Rows come back ordered by code, and each row costs one more query to load its
		// descriptions through pdDescr.
		return rows("select " + TABLE_FIELDS + " from SIZEDEFINITION " + (where != null ? "where " + where : "") + " order by SIZEDEFINITION.CODE", sc, rs -> {
			SizeDefinition sd = new SizeDefinition();
			readDataIntoObject(rs, sd, 1);
			sd.setAllDescriptions(pdDescr.loadDescriptions(sd.getID()));
			return sd;
		});
	}

	@Override
	public String getDescription(long sizeDefinitionID, long languageID) throws ServerArchipelException {
		// Delegates to the helper's static lookup, keyed by table name, id and language.
		return DescriptionObjectPDHelper.getDescription("SIZEDEFINITION", sizeDefinitionID, languageID);
	}

	/** The id of the "*" size; 0 when it is not defined. */
	@Override
	public long getSizeStarID() throws ServerArchipelException {
		// Matches the size whose code is SIZE_STAR_CODE, and a negative lookup result is clamped
		// to 0.
		return Math.max(0, id("select SIZEDEFINITION_ID from SIZEDEFINITION where CODE = ?", SIZE_STAR_CODE));
	}

	/**
	 * The id of the special size (the "*" size, which a product line uses when its size is made to
	 * measure); 0 when it is not defined. Declares no checked exception, so a failure reads as 0.
	 */
	@Override
	public long getSpecialSizeID() {
		try {
			return getSizeStarID();
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "PDSizeDefinition.getSpecialSizeID");
			return 0;
		}
	}

	@Override
	public long getSizeDefinitionByCode(String code) throws ServerArchipelException {
		// Results below 0 become 0, so callers test for 0 as "not found".
		return Math.max(0, id("select SIZEDEFINITION_ID from SIZEDEFINITION where CODE = ?", code));
	}

	@Override
	public String getSizeDefinitionCode(long systemCompanyID) throws ServerArchipelException {
		// The argument is used as a SIZEDEFINITION_ID.
		return firstRow("select CODE from SIZEDEFINITION where SIZEDEFINITION_ID = ?", rs -> rs.getString(1), systemCompanyID);
	}

	/** The size billing group set on the size definition (argument: its id); null when none. */
	@Override
	public SizeBillingGroup loadSizeBillingGroupForSpecificSize(long systemCompanyID) throws ServerArchipelException {
		// A group id of 0 or below yields null without reading SIZEBILLINGGROUP.
		long groupID = Math.max(0, id("select SIZEBILLINGGROUP_ID from SIZEDEFINITION where SIZEDEFINITION_ID = ?", systemCompanyID));
		return groupID > 0 ? PDProductSize.loadSizeBillingGroup(groupID) : null;
	}

	@Override
	public Collection getAllDescriptions(long systemCompanyID) throws ServerArchipelException {
		try {
			return pdDescr.loadDescriptions(systemCompanyID);
		} catch (SQLException ex) {
			// A failed load is passed to ExceptionHandlerServer.handle; if handle returns instead
			// of throwing, the caller receives null.
			ExceptionHandlerServer.handle(ex);
			return null;
		}
	}

	@Override
	public void loadSizeDefinitionCodeAndDescription(SizeDefinition sd) throws ServerArchipelException {
		// The code is set before the descriptions are loaded, so a description failure handled
		// below leaves the code in place.
		sd.setCode(getSizeDefinitionCode(sd.getID()));
		try {
			sd.setAllDescriptions(pdDescr.loadDescriptions(sd.getID()));
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	/** Code and description (language given) of the size, when the product offers it. */
	@Override
	public void loadProductSizeDefined(SizeDefinition sd, long productID, long languageID) throws ServerArchipelException {
		if (!!column("select 1 from PRODUCTSIZE where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?", productID, sd.getID()).isEmpty()) {
			throw new NoDataFoundException("Size " + sd.getID() + " is not defined for product " + productID);
		}
		sd.setCode(getSizeDefinitionCode(sd.getID()));
		sd.setDescription(getDescription(sd.getID(), languageID));
	}

	/** The sizes (id, code and description in the language given as second argument) of the ids given. */
	@Override
	public List<ItemDispenseSizeDefinitionDTO> getAllSizeDefinition(List<Long> sizeDefinitionIDs, long languageID) throws ServerArchipelException {
		List<ItemDispenseSizeDefinitionDTO> result = new ArrayList<ItemDispenseSizeDefinitionDTO>();
		// A null id list gives an empty result rather than an exception.
		if (sizeDefinitionIDs == null) {
			return result;
		}
		for (Long id : sizeDefinitionIDs) {
			// Each id costs a code query and a description query. Ids whose code comes back null
			// are skipped, the rest keep the list's order, and duplicate ids give duplicate
			// entries.
			String code = getSizeDefinitionCode(id);
			if (code == null) {
				continue;
			}
			ItemDispenseSizeDefinitionDTO dto = new ItemDispenseSizeDefinitionDTO();
			dto.setId(id);
			dto.setCode(code);
			dto.setDescription(getDescription(id, languageID));
			result.add(dto);
		}
		return result;
	}

	@Override
	public long getUnfinishedSizeID(long productID, long stockRoomID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSizeDefinition.getUnfinishedSizeID not written yet");
	}

	@Override
	public ArrayList getAllStockRoomSize(long stockRoomID, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSizeDefinition.getAllStockRoomSize not written yet");
	}

	@Override
	public long getUnfinishedSizeID(long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSizeDefinition.getUnfinishedSizeID not written yet");
	}

	@Override
	public ArrayList getAllSizesForConversion(long productID, String sqlWhere, long languageID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSizeDefinition.getAllSizesForConversion not written yet");
	}

	@Override
	public ArrayList<ProductConvWrInventory> getAllProductConvWrInventories(long customerID, String sqlWhere, long businessUnitID, Date balanceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSizeDefinition.getAllProductConvWrInventories not written yet");
	}

	@Override
	public List<SizeDTO> getAllSizesForRA(List<Long> sizeDefinitionIDs, List<Long> sizeIDs) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSizeDefinition.getAllSizesForRA not written yet");
	}

	@Override
	public SizeDefinition getMatchingSizeDefinitionForSupplierProductSize(long supplierProductID, long sizeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSizeDefinition.getMatchingSizeDefinitionForSupplierProductSize not written yet");
	}

	@Override
	public List<SizeDefinition> getAllSizesForProdSizeAggSupplProdSize(long supplierID, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSizeDefinition.getAllSizesForProdSizeAggSupplProdSize not written yet");
	}

	@Override
	public List<SizeDefinition> getAllSizesForProdSizeAggSupplProduct(long supplierID, long supplierProductID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSizeDefinition.getAllSizesForProdSizeAggSupplProduct not written yet");
	}

	@Override
	public List<SizeDefinition> getAllSizesForProdSizeAggSupplModel(long supplierID, long supplierProductID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSizeDefinition.getAllSizesForProdSizeAggSupplModel not written yet");
	}

	@Override
	public List<DTOCode> findAllSizeDefinitionsForProcessBuffer(long processBufferID, long businessUnitID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSizeDefinition.findAllSizeDefinitionsForProcessBuffer not written yet");
	}

	@Override
	public void loadProductAllSizeDefined(ArrayList sizeDefinitionsIDs, long productID, long languageID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSizeDefinition.loadProductAllSizeDefined not written yet");
	}
}
