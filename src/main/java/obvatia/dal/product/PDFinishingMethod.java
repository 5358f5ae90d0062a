/*
 * Maps FinishingMethod objects to FINISHINGMETHOD rows, with descriptions kept through
 * PDWithDescriptions in FINISHINGMETHOD_DESC. bindFields and readDataIntoObject carry the seven
 * non-key columns, storing the two flags as Y or N. getCollection reads matching methods sorted by
 * code with all their descriptions, while the per-product and per-product-list finders first
 * select ids and then fetch each method's code and description through queryMethods. Two lookups
 * return the id of the '*' method and the lowest id of the others, clamped to 0.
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

import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.dto.ra.FinishingMethodDTO;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;

/**
 * Persistence delegate of FinishingMethod (table FINISHINGMETHOD, descriptions in FINISHINGMETHOD_DESC). All statements keep the column order of TABLE_FIELDS; the "*" finishing method (code '*') stands for every method.
 */
@Repository
@Scope("prototype")
public class PDFinishingMethod extends PDWithDescriptions<FinishingMethod> implements IPDFinishingMethod {

	/**
	 * Eight columns; CREATE, LOAD and the reader follow this order.
	 */
	private static final String TABLE_FIELDS = "FINISHINGMETHOD_ID, CODE, CREDITFOAPALCODE, DEFACTIVE, PRICEFACTOR, ACTIVE, SYSTEMUSER_ID, TIMESTAMP";

	@Autowired
	public PDFinishingMethod(DescriptionObjectPDHelper pdDescriptionObject) {
		super(pdDescriptionObject, "FINISHINGMETHOD_DESC");
		ID_TABLE = "FINISHINGMETHOD";
		// Eight placeholders: the id, then the seven values bindFields writes from position 2.
		CREATE = "insert into FINISHINGMETHOD (" + TABLE_FIELDS + ") values (" + getParams(8) + ")";
		// Seven set values then the id, so bindFields from 1 returns 8, the where placeholder.
		STORE = "update FINISHINGMETHOD set CODE = ?, CREDITFOAPALCODE = ?, DEFACTIVE = ?, PRICEFACTOR = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FINISHINGMETHOD_ID = ?";
		REMOVE = "delete from FINISHINGMETHOD where FINISHINGMETHOD_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from FINISHINGMETHOD where FINISHINGMETHOD_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from FINISHINGMETHOD where FINISHINGMETHOD_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, FinishingMethod o, long sysUserID, int col) throws SQLException {
		stmt.setString(col++, o.getCode());
		stmt.setString(col++, o.getCreditFoapalCode());
		// Flags are stored as the strings Y and N.
		stmt.setString(col++, o.isDefActive() ? "Y" : "N");
		// The price factor is an int both ways, so fractions cannot be stored.
		stmt.setInt(col++, o.getPriceFactor());
		stmt.setString(col++, o.isActive() ? "Y" : "N");
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, FinishingMethod o, int col) throws SQLException {
		o.setID(rs.getLong(col++));
		o.setCode(rs.getString(col++));
		o.setCreditFoapalCode(rs.getString(col++));
		// Only an exact Y reads as true; N, null or a lowercase y read as false.
		o.setDefActive("Y".equals(rs.getString(col++)));
		o.setPriceFactor(rs.getInt(col++));
		o.setActive("Y".equals(rs.getString(col++)));
		o.setSystemUserID(rs.getLong(col++));
		o.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// Deletes the FINISHINGMETHOD_DESC rows keyed by this id, so removing a method also clears
		// its descriptions.
		removeRecords("FINISHINGMETHOD_DESC", "FINISHINGMETHOD_ID", id);
	}

	@Override
	public String getTableFields() {
		// Exposes the same column list to callers outside the class.
		return TABLE_FIELDS;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Translates a property name to its table-qualified column, which stays unambiguous if a
		// query joins other tables; only these five names are known, so id, user, timestamp or any
		// other name throws IllegalArgumentException.
		switch (property) {
		case "code":
			return "FINISHINGMETHOD.CODE";
		case "creditFoapalCode":
			return "FINISHINGMETHOD.CREDITFOAPALCODE";
		case "defActive":
			return "FINISHINGMETHOD.DEFACTIVE";
		case "priceFactor":
			return "FINISHINGMETHOD.PRICEFACTOR";
		case "active":
			return "FINISHINGMETHOD.ACTIVE";
		default:
			throw new IllegalArgumentException("Wrong column property " + property);
		}
	}

	@Override
	public ArrayList<FinishingMethod> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// With no criteria or no clause the where keyword is left out entirely; results are always
		// ordered by code.
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + TABLE_FIELDS + " from FINISHINGMETHOD " + (where != null ? "where " + where : "") + " order by FINISHINGMETHOD.CODE", sc, rs -> {
			FinishingMethod o = new FinishingMethod();
			readDataIntoObject(rs, o, 1);
			// Each row triggers its own description load, so N methods mean N extra lookups.
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
			return o;
		});
	}

	/**
	 * Runs the id query, then for each id one query for the code and one description lookup: 3 ids
	 * cost 1 + 3 + 3 calls. The list keeps the id query's order and is empty when no id matches.
	 */
	private ArrayList<FinishingMethod> queryMethods(String sql, long languageID, Object... params) throws ServerArchipelException {
		ArrayList<FinishingMethod> al = new ArrayList<FinishingMethod>();
		for (Long id : ids(sql, params)) {
			FinishingMethod fm = new FinishingMethod(id);
			fm.setCode(firstRow("select CODE from FINISHINGMETHOD where FINISHINGMETHOD_ID = ?", rs -> rs.getString(1), id));
			fm.setDescription(getDescription(languageID, id));
			al.add(fm);
		}
		return al;
	}

	@Override
	public String getDescription(long languageID, long finishingMethodID) throws ServerArchipelException {
		// The helper takes the table name, then the method id, then the language, the reverse of
		// this method's parameter order.
		return DescriptionObjectPDHelper.getDescription("FINISHINGMETHOD", finishingMethodID, languageID);
	}

	/** The id of the "*" finishing method; 0 when it is not defined. */
	@Override
	public long getFinishingMethodStarID() throws ServerArchipelException {
		// Math.max turns any negative result of id into 0.
		return Math.max(0, id("select FINISHINGMETHOD_ID from FINISHINGMETHOD where CODE = '*'"));
	}

	@Override
	public long getFinishingMethodMinID() throws ServerArchipelException {
		// Excludes the '*' row, so it never counts as the lowest id; negatives are clamped to 0 as
		// above.
		return Math.max(0, id("select min(FINISHINGMETHOD_ID) from FINISHINGMETHOD where CODE <> '*'"));
	}

	@Override
	public void loadFinishingMethodCodeAndDesc(PersistentObject po) throws ServerArchipelException {
		// Any other PersistentObject type fails here with ClassCastException.
		FinishingMethod fm = (FinishingMethod) po;
		// The code is read fresh from the table before loadDetails runs on the same object.
		fm.setCode(firstRow("select CODE from FINISHINGMETHOD where FINISHINGMETHOD_ID = ?", rs -> rs.getString(1), fm.getID()));
		loadDetails(fm);
	}

	/**
	 * The finishing methods the product is offered with (PRODUCTFINISHINGMETHOD), with descriptions in
	 * the language given. As ProductService calls it: (customerID, productID, languageID); the
	 * customer narrows nothing, every customer may order the product's methods.
	 */
	@Override
	public List<FinishingMethod> getFinishingMethodsPerProduct(long customerID, long productID, long languageID) throws ServerArchipelException {
		// FINISHINGMETHOD is joined only so the methods come back ordered by code.
		return queryMethods("select PFM.FINISHINGMETHOD_ID from PRODUCTFINISHINGMETHOD PFM join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = PFM.FINISHINGMETHOD_ID "
				+ "where PFM.PRODUCT_ID = ? order by FM.CODE", languageID, productID);
	}

	/**
	 * The finishing methods of the product of a product-list line (PRODUCTLISTPERCUSTOMER), with
	 * descriptions in the language given: (plpcID, languageID) as ProductService calls it.
	 */
	@Override
	public List<FinishingMethod> getFinishingMethodsForPLPC(long plpcID, long languageID) throws ServerArchipelException {
		// Goes from the product-list line to its product, then to the product's methods; an
		// unknown line id yields an empty list.
		return queryMethods("select PFM.FINISHINGMETHOD_ID from PRODUCTLISTPERCUSTOMER PLPC join PRODUCTFINISHINGMETHOD PFM on PFM.PRODUCT_ID = PLPC.PRODUCT_ID "
				+ "join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = PFM.FINISHINGMETHOD_ID where PLPC.PRODUCTLISTPERCUSTOMER_ID = ? order by FM.CODE",
				languageID, plpcID);
	}

	@Override
	public void loadSortAddress(PersistentObject po) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDFinishingMethod.loadSortAddress not written yet");
	}

	@Override
	public void loadProductSizeFMDefined(FinishingMethod finishingMethod, long productSizeID, long plantID, long branchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDFinishingMethod.loadProductSizeFMDefined not written yet");
	}

	@Override
	public ArrayList<FinishingMethod> getAllFinishingMethodsForPwbWeb(long plantID, long branchID, long beBUID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDFinishingMethod.getAllFinishingMethodsForPwbWeb not written yet");
	}

	@Override
	public ArrayList<FinishingMethodDTO> getAllFinishingMethodsForRA() throws ServerArchipelException {
		throw new UnsupportedOperationException("PDFinishingMethod.getAllFinishingMethodsForRA not written yet");
	}

	@Override
	public ArrayList getAllFinishingMethodsForConversion(long plpcID, String filter, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDFinishingMethod.getAllFinishingMethodsForConversion not written yet");
	}

	@Override
	public ArrayList<FinishingMethod> getAllFMsForProduct(long planID, long brID, long prodID, long custID, Date dateFor) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDFinishingMethod.getAllFMsForProduct not written yet");
	}

	@Override
	public ArrayList<FinishingMethod> getFinishingMethodsFromCPL(long cpl, long custID, long plantID, long branchID, Date appDate, long lang) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDFinishingMethod.getFinishingMethodsFromCPL not written yet");
	}

	@Override
	public String getFMColor(long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDFinishingMethod.getFMColor not written yet");
	}

	@Override
	public long getFinishingMethodIDForStockReplenishment() throws ServerArchipelException {
		throw new UnsupportedOperationException("PDFinishingMethod.getFinishingMethodIDForStockReplenishment not written yet");
	}

	@Override
	public long getFinishingMethodIDForPOLProduct(long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDFinishingMethod.getFinishingMethodIDForPOLProduct not written yet");
	}

	@Override
	public ArrayList<FinishingMethod> getAvailableFinishingMethodsForContractProduct(long contractProductId, long contractProductSizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDFinishingMethod.getAvailableFinishingMethodsForContractProduct not written yet");
	}
}
