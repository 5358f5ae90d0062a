/*
 * Persists products in PRODUCT, with descriptions in PRODUCT_DESC, and answers look-ups about a
 * product and the customer data around it. The inherited create, store, remove, load and lock
 * operations run the templates set in the constructor. bindFields and readDataIntoObject keep the
 * 31-column TABLE_FIELDS order, which several queries reuse by reading a product row and then
 * extra columns after it. Single values come through id, column or firstRow. Product lines per
 * customer are built by productListPerCustomer, web product lists by productsForWeb, and business
 * units from the customer activity that the product's group belongs to.
 */
package obvatia.dal.product;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;


import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.billing.TaxGroup;
import obvatia.bl.product.Color;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeType;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.bl.PersistentObject;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.bl.customer.DeliveryDay;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.Day;
import obvatia.bl.Main;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.ors.ProductORPack;
import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.BundleProduct;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductModificationGroup;
import obvatia.bl.product.Supplier;
import obvatia.dto.DTOCode;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.bpa.response.BPAReturnProductDTO;
import obvatia.dto.customer.DTOPlpcEmblemTemplateInfo;
import obvatia.dto.ga.GAProductDTO;
import obvatia.dto.id.ItemDispenseProductDTO;
import obvatia.dto.la.LAProductDTO;
import obvatia.dto.product.DTOProductSearchCriteria;
import obvatia.dto.ra.ProductDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ITableRowHelper;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

/**
 * Persistence delegate of Product (table PRODUCT, descriptions in PRODUCT_DESC). All statements keep
 * the column order of TABLE_FIELDS, and the readers read the columns by position. Look-ups of other
 * screens that are not written yet say so.
 */
@Repository
@Scope("prototype")
public class PDProduct extends PDWithDescriptions<Product> implements IPDProduct {

	/**
	 * Column order of every product row. readDataIntoObject reads exactly these 31 columns and
	 * returns the next index, which callers use to read columns appended after them.
	 */
	private static final String TABLE_FIELDS = "PRODUCT_ID, CODE, TYPEOFMERCHANDISE, PRODUCTGROUP_ID, SUPPLIER_ID, COLOR_ID, FABRIC_ID, "
			+ "SIZETYPE_ID, WEIGHINGCATEGORY_ID, WASHINGPROCESS_ID, TREATMENTCHECKSCHEME_ID, TAXGROUP_ID, PARENTPRODUCT_ID, ACTIVE, "
			+ "PACKINGAMOUNT, PACKINGSEQUENCE, BULKPACKINGACTIVESTOCKTYPE, THEORETICALWEIGHT, RECORDPASSIVESTOCK, FULFILLMENTGROUP, "
			+ "PUTUPTYPE, MATERIALMAINTENANCEPROTECTION, MAXWASHES, LEGACYPRODUCTCODE, UNIQUEPOOLITEM, VOLUMEUNITS, PACKTYPE, "
			+ "AUTOREPLACEMENT, ALTERNATIVESIZERESERVATION, SYSTEMUSER_ID, TIMESTAMP";
	/**
	 * Must equal the number of names in TABLE_FIELDS. It sizes the marker list of CREATE and is
	 * what getTableFieldsCount reports.
	 */
	private static final int FIELD_COUNT = 31;

	@Autowired
	public PDProduct(DescriptionObjectPDHelper pdDescriptionObject) {
		super(pdDescriptionObject, "PRODUCT_DESC");
		ID_TABLE = "PRODUCT";
		CREATE = "insert into PRODUCT (" + TABLE_FIELDS + ") values (" + getParams(FIELD_COUNT) + ")";
		// Thirty set markers, for every column but the id, in the order bindFields binds them; the
		// id is the 31st marker, in the where clause.
		STORE = "update PRODUCT set CODE = ?, TYPEOFMERCHANDISE = ?, PRODUCTGROUP_ID = ?, SUPPLIER_ID = ?, COLOR_ID = ?, FABRIC_ID = ?, "
				+ "SIZETYPE_ID = ?, WEIGHINGCATEGORY_ID = ?, WASHINGPROCESS_ID = ?, TREATMENTCHECKSCHEME_ID = ?, TAXGROUP_ID = ?, "
				+ "PARENTPRODUCT_ID = ?, ACTIVE = ?, PACKINGAMOUNT = ?, PACKINGSEQUENCE = ?, BULKPACKINGACTIVESTOCKTYPE = ?, "
				+ "THEORETICALWEIGHT = ?, RECORDPASSIVESTOCK = ?, FULFILLMENTGROUP = ?, PUTUPTYPE = ?, MATERIALMAINTENANCEPROTECTION = ?, "
				+ "MAXWASHES = ?, LEGACYPRODUCTCODE = ?, UNIQUEPOOLITEM = ?, VOLUMEUNITS = ?, PACKTYPE = ?, AUTOREPLACEMENT = ?, "
				+ "ALTERNATIVESIZERESERVATION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCT_ID = ?";
		REMOVE = "delete from PRODUCT where PRODUCT_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from PRODUCT where PRODUCT_ID = ?";
		// Selects the row for update, so the row stays locked for the rest of the transaction
		// while its last user and timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRODUCT where PRODUCT_ID = ? for update";
	}

	private static long idOf(obvatia.bl.PersistentObject po) {
		return po == null ? 0 : po.getID();
	}

	/**
	 * A missing reference, or one whose id is 0 or less, is written as SQL NULL.
	 * readDataIntoObject turns NULL or 0 back into no reference.
	 */
	private static void setNullableID(PreparedStatement stmt, int col, obvatia.bl.PersistentObject po) throws SQLException {
		if (po == null || po.getID() <= 0) {
			stmt.setNull(col, Types.NUMERIC);
		} else {
			stmt.setLong(col, po.getID());
		}
	}

	/** Binds every column but the id, from col on, in the order of TABLE_FIELDS; returns the next index. */
	@Override
	protected int bindFields(PreparedStatement stmt, Product p, long sysUserID, int col) throws SQLException {
		stmt.setString(col++, p.getCode());
		stmt.setInt(col++, p.getTypeOfMerchandise());
		setNullableID(stmt, col++, p.getProductGroup());
		setNullableID(stmt, col++, p.getSupplier());
		setNullableID(stmt, col++, p.getColor());
		setNullableID(stmt, col++, p.getFabric());
		setNullableID(stmt, col++, p.getSizeType());
		setNullableID(stmt, col++, p.getWeighingCategory());
		setNullableID(stmt, col++, p.getWashingProcess());
		setNullableID(stmt, col++, p.getTreatmentCheckScheme());
		setNullableID(stmt, col++, p.getTaxGroup());
		setNullableID(stmt, col++, p.getParentProduct());
		stmt.setString(col++, p.isActive() ? "Y" : "N");
		// The packing amount is always bound as a number here, unlike the optional packing
		// sequence below.
		stmt.setDouble(col++, p.getPackingAmount());
		// The packing sequence is optional: null is written as SQL NULL, and readDataIntoObject
		// restores it as null.
		if (p.getPackingSequence() == null) {
			stmt.setNull(col++, Types.NUMERIC);
		} else {
			stmt.setInt(col++, p.getPackingSequence());
		}
		stmt.setInt(col++, p.getBulkPackingActiveStockType());
		stmt.setDouble(col++, p.getTheoreticalWeight());
		stmt.setString(col++, p.isRecordPassiveStock() ? "Y" : "N");
		stmt.setInt(col++, p.getFulFillmentGroup());
		stmt.setInt(col++, p.getPutUpType());
		stmt.setInt(col++, p.getMaterialMaintenanceProtection());
		stmt.setInt(col++, p.getMaxWashes());
		stmt.setString(col++, p.getLegacyProductCode());
		stmt.setString(col++, p.isUniquePoolItem() ? "Y" : "N");
		stmt.setDouble(col++, p.getVolumeUnits());
		stmt.setInt(col++, p.getPackType());
		stmt.setDouble(col++, p.getAutoReplacement());
		stmt.setString(col++, p.isAlternativeSizeReservation() ? "Y" : "N");
		stmt.setLong(col++, sysUserID);
		// The stored timestamp is the time of binding, not a value held by the product.
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	/** Reads the columns of TABLE_FIELDS from index start into p; returns the next index. */
	@Override
	public int readDataIntoObject(ResultSet rs, Product p, int col) throws SQLException {
		p.setID(rs.getLong(col++));
		p.setCode(rs.getString(col++));
		p.setTypeOfMerchandise(rs.getInt(col++));
		// Each reference column is read as a long; getLong gives 0 for NULL. Any id of 0 or less
		// becomes no reference, and any other id becomes an object that holds only the id.
		long id = rs.getLong(col++);
		p.setProductGroup(id > 0 ? new ProductGroup(id) : null);
		id = rs.getLong(col++);
		p.setSupplier(id > 0 ? new Supplier(id) : null);
		id = rs.getLong(col++);
		p.setColor(id > 0 ? new Color(id) : null);
		id = rs.getLong(col++);
		p.setFabric(id > 0 ? new Fabric(id) : null);
		id = rs.getLong(col++);
		p.setSizeType(id > 0 ? new SizeType(id) : null);
		id = rs.getLong(col++);
		p.setWeighingCategory(id > 0 ? new WeighingCategory(id) : null);
		id = rs.getLong(col++);
		p.setWashingProcess(id > 0 ? new WashingProcess(id) : null);
		id = rs.getLong(col++);
		p.setTreatmentCheckScheme(id > 0 ? new TreatmentCheckScheme(id) : null);
		id = rs.getLong(col++);
		p.setTaxGroup(id > 0 ? new TaxGroup(id) : null);
		id = rs.getLong(col++);
		p.setParentProduct(id > 0 ? new Product(id) : null);
		p.setActive("Y".equals(rs.getString(col++)));
		p.setPackingAmount(rs.getDouble(col++));
		// wasNull tells a NULL sequence apart from a stored 0.
		int seq = rs.getInt(col++);
		p.setPackingSequence(rs.wasNull() ? null : seq);
		p.setBulkPackingActiveStockType(rs.getInt(col++));
		p.setTheoreticalWeight(rs.getDouble(col++));
		p.setRecordPassiveStock("Y".equals(rs.getString(col++)));
		p.setFulFillmentGroup(rs.getInt(col++));
		p.setPutUpType(rs.getInt(col++));
		p.setMaterialMaintenanceProtection(rs.getInt(col++));
		p.setMaxWashes(rs.getInt(col++));
		p.setLegacyProductCode(rs.getString(col++));
		p.setUniquePoolItem("Y".equals(rs.getString(col++)));
		p.setVolumeUnits(rs.getFloat(col++));
		p.setPackType(rs.getInt(col++));
		p.setAutoReplacement(rs.getDouble(col++));
		p.setAlternativeSizeReservation("Y".equals(rs.getString(col++)));
		p.setSystemUserID(rs.getLong(col++));
		p.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// Removes the product's description rows so they do not outlive the product row.
		removeRecords("PRODUCT_DESC", "PRODUCT_ID", id);
	}

	@Override
	public String getTableFields() {
		return TABLE_FIELDS;
	}

	@Override
	public int getTableFieldsCount() {
		return FIELD_COUNT;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps the property names of selection criteria to qualified PRODUCT columns. Both the
		// object and the id property name map to the foreign-key column, and both 'ID' and 'id'
		// give the key. Any other property throws, so criteria on an unlisted field fail instead
		// of being ignored.
		switch (property) {
		case "code":
			return "PRODUCT.CODE";
		case "typeOfMerchandise":
			return "PRODUCT.TYPEOFMERCHANDISE";
		case "productGroup":
		case "productGroupID":
			return "PRODUCT.PRODUCTGROUP_ID";
		case "supplier":
		case "supplierID":
			return "PRODUCT.SUPPLIER_ID";
		case "active":
			return "PRODUCT.ACTIVE";
		case "parentProduct":
			return "PRODUCT.PARENTPRODUCT_ID";
		case "recordPassiveStock":
			return "PRODUCT.RECORDPASSIVESTOCK";
		case "volumeUnits":
			return "PRODUCT.VOLUMEUNITS";
		case "ID":
		case "id":
			return "PRODUCT.PRODUCT_ID";
		default:
			throw new IllegalArgumentException("Wrong column property " + property);
		}
	}

	/** Every product the criteria select, ordered by code, with its descriptions. */
	@Override
	public ArrayList<Product> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// Without a where clause every product is selected. Each row costs one more query to load
		// its descriptions.
		return rows("select " + TABLE_FIELDS + " from PRODUCT " + (where != null ? "where " + where : "") + " order by PRODUCT.CODE", sc, rs -> {
			Product p = new Product();
			readDataIntoObject(rs, p, 1);
			p.setAllDescriptions(pdDescr.loadDescriptions(p.getID()));
			return p;
		});
	}

	/** The collection as for getCollection(sc); the user rights and the row helper shape nothing more here. */
	@Override
	public ArrayList getCollection(SelectionCriteria selCrit, long userRights) throws ServerArchipelException {
		return getCollection(selCrit);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria selCrit, long userRights, ITableRowHelper tableRowHelper) throws ServerArchipelException {
		return getCollection(selCrit);
	}

	@Override
	public String getDescription(long languageID, long productID) throws ServerArchipelException {
		return DescriptionObjectPDHelper.getDescription("PRODUCT", productID, languageID);
	}

	@Override
	public String getProductDescriptionForProduct(long productID) throws ServerArchipelException {
		// The description is taken in the session's language, or in language 1 when there is no
		// session.
		return getDescription(getSession() == null ? 1 : getSession().getCurrentLanguage().getID(), productID);
	}

	@Override
	public long getParentProductId(long productId) throws ServerArchipelException {
		// Math.max turns any negative result of id into 0, so 0 stands for no parent.
		return Math.max(0, id("select PARENTPRODUCT_ID from PRODUCT where PRODUCT_ID = ?", productId));
	}

	@Override
	public int getTypeOfMerchandise(long productID) throws ServerArchipelException {
		// The value is read through id, clamped to 0 and cast to int; the getters below follow the
		// same pattern.
		return (int) Math.max(0, id("select TYPEOFMERCHANDISE from PRODUCT where PRODUCT_ID = ?", productID));
	}

	@Override
	public int getFulfillmentGroup(long productID) throws ServerArchipelException {
		return (int) Math.max(0, id("select FULFILLMENTGROUP from PRODUCT where PRODUCT_ID = ?", productID));
	}

	@Override
	public int getPackingAmount(long productID) throws ServerArchipelException {
		// readDataIntoObject reads the packing amount as a double, while this look-up returns it
		// as an int.
		return (int) Math.max(0, id("select PACKINGAMOUNT from PRODUCT where PRODUCT_ID = ?", productID));
	}

	@Override
	public int getPackingSequence(long productID) throws ServerArchipelException {
		return (int) Math.max(0, id("select PACKINGSEQUENCE from PRODUCT where PRODUCT_ID = ?", productID));
	}

	/** The bulk-packing active-stock type of the product (the argument is the product id). */
	@Override
	public int getBulkPackingActiveStockType(long orPackId) throws ServerArchipelException {
		return (int) Math.max(0, id("select BULKPACKINGACTIVESTOCKTYPE from PRODUCT where PRODUCT_ID = ?", orPackId));
	}

	@Override
	public boolean isRecordPassiveStock(long productID) throws ServerArchipelException {
		// True only when the row exists and its flag is 'Y'; a missing product gives false.
		return !column("select 1 from PRODUCT where PRODUCT_ID = ? and RECORDPASSIVESTOCK = 'Y'", productID).isEmpty();
	}

	@Override
	public boolean isUniquePoolItem(long serialProductID) throws ServerArchipelException {
		// Same test as isRecordPassiveStock, applied to UNIQUEPOOLITEM.
		return !column("select 1 from PRODUCT where PRODUCT_ID = ? and UNIQUEPOOLITEM = 'Y'", serialProductID).isEmpty();
	}

	@Override
	public boolean isAlternativeSizeReservation(long productID) throws ServerArchipelException {
		return !column("select 1 from PRODUCT where PRODUCT_ID = ? and ALTERNATIVESIZERESERVATION = 'Y'", productID).isEmpty();
	}

	@Override
	public double getAutoReplacementPercentage(long ID) throws ServerArchipelException {
		// getDouble reads a NULL column as 0, and a null result from firstRow is also returned as
		// 0.
		Double percentage = firstRow("select AUTOREPLACEMENT from PRODUCT where PRODUCT_ID = ?", rs -> rs.getDouble(1), ID);
		return percentage == null ? 0 : percentage;
	}

	@Override
	public long getSupplierID(long productID) throws ServerArchipelException {
		// Clamped to 0, so callers test for a positive id, as getSupplierInfo does.
		return Math.max(0, id("select SUPPLIER_ID from PRODUCT where PRODUCT_ID = ?", productID));
	}

	/** The product's own supplier, loaded; null when the product has none. */
	@Override
	public Supplier getSupplierInfo(long productID) throws ServerArchipelException {
		// Without a positive supplier id no load is attempted and null is returned.
		long supplierID = getSupplierID(productID);
		if (supplierID <= 0) {
			return null;
		}
		Supplier supplier = new Supplier(supplierID);
		genericLoadInfo(supplier);
		return supplier;
	}

	/** The id of the product with that code; 0 when none. */
	@Override
	public long getProductByCode(String ArticleCode) throws ServerArchipelException {
		// CODE is matched exactly against the argument.
		return Math.max(0, id("select PRODUCT_ID from PRODUCT where CODE = ?", ArticleCode));
	}

	@Override
	public long getMaxLegacyProductCode() throws ServerArchipelException {
		// Each legacy code is cast to a 19-digit number before the maximum is taken, so '100'
		// ranks above '99'. A code that is not numeric makes the cast fail in the database.
		return Math.max(0, id("select max(cast(LEGACYPRODUCTCODE as NUMBER(19))) from PRODUCT where LEGACYPRODUCTCODE is not null"));
	}

	/** Id, code, description in the session's language, product group and type of merchandise. */
	@Override
	public Product getProductMinimalInfo(long ID) throws ServerArchipelException {
		Product p = new Product(ID);
		// Fills only the few columns that loadProductDefined reads, not the full row.
		loadProductDefined(p, ID);
		return p;
	}

	@Override
	public void loadProductDefined(Product product, long productID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Reads only what the minimal view needs: code, product group, type of merchandise and
			// size type.
			stmt = con.prepareStatement("select CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE, SIZETYPE_ID from PRODUCT where PRODUCT_ID = ?");
			stmt.setLong(1, productID);
			rs = stmt.executeQuery();
			// A missing product raises an SQLException that carries the no-data code; the catch
			// below hands it to the exception handler.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			product.setID(productID);
			product.setCode(rs.getString(1));
			long groupID = rs.getLong(2);
			product.setProductGroup(groupID > 0 ? new ProductGroup(groupID) : null);
			product.setTypeOfMerchandise(rs.getInt(3));
			long sizeTypeID = rs.getLong(4);
			product.setSizeType(sizeTypeID > 0 ? new SizeType(sizeTypeID) : null);
			// Sets both the full set of descriptions and the description in the session's
			// language; the second costs another query.
			product.setAllDescriptions(pdDescr.loadDescriptions(productID));
			product.setStrDescription(getProductDescriptionForProduct(productID));
		} catch (Exception ex) {
			// Every exception, the no-data case included, is passed to
			// ExceptionHandlerServer.handle.
			ExceptionHandlerServer.handle(ex);
		} finally {
			// The result set and the statement are closed in every case; the connection comes from
			// the transaction and is not closed here.
			DbUtils.close(rs, stmt);
		}
	}

	/** The whole product row with its descriptions. */
	@Override
	public Product getInfoProduct(long productID) throws ServerArchipelException {
		Product p = new Product(productID);
		load(p);
		return p;
	}

	/** Code and description (in the language given) of the product, for label printing. */
	@Override
	public void loadInfoForPrintQueue(Product product, Language language) throws ServerArchipelException {
		// The code becomes whatever firstRow returns when the row is missing, null included,
		// instead of failing here.
		product.setCode(firstRow("select CODE from PRODUCT where PRODUCT_ID = ?", rs -> rs.getString(1), product.getID()));
		// Without a language, language 1 is used for the description, and the per-language
		// descriptions are left unchanged.
		String descr = getDescription(language == null ? 1 : language.getID(), product.getID());
		product.setStrDescription(descr);
		if (language != null) {
			product.setAllDescriptions(language, descr);
		}
		// the label prints the product's fabric (code, description)
		long[] fabric = getFabricIDsForProduct(product.getID());
		// Only the first fabric id is used; getFabricIDsForProduct returns at most one.
		product.setFabric(fabric.length > 0 ? new Fabric(fabric[0]) : null);
		if (product.getFabric() != null) {
			genericLoad(product.getFabric());
		}
	}

	/** The product with its sizes and finishing methods loaded. */
	@Override
	public Product loadProdSizesAndProdFM(Product product) throws ServerArchipelException {
		// Sizes and finishing methods come from their own delegates, looked up by object class,
		// and are wrapped in new lists.
		product.setAllProductSizes(new ArrayList(((IPDProductSize) getPersistenceDelegateByPO(ProductSize.class)).loadAll(product.getID())));
		product.setAllProductFinishingMethods(new ArrayList(((IPDProductFinishingMethod) getPersistenceDelegateByPO(ProductFinishingMethod.class)).loadAll(product.getID())));
		return product;
	}

	@Override
	public boolean existsFinMethodSize(long productID, long custID) throws ServerArchipelException {
		// True when PRODUCTFINISHINGMETHOD holds at least one row for the product.
		return !column("select 1 from PRODUCTFINISHINGMETHOD where PRODUCT_ID = ?", productID).isEmpty();
	}

	@Override
	public boolean hasModels(long productID) throws ServerArchipelException {
		// A product has models when at least one other product names it as its parent.
		return !column("select 1 from PRODUCT where PARENTPRODUCT_ID = ?", productID).isEmpty();
	}

	/**
	 * Gives the child its parent product (the child itself when it has none) with code and
	 * description, as the web shows it; the second argument is the language of the description, as
	 * the web portal passes it. Returns that parent.
	 */
	@Override
	public Product loadParentWithCodeAndDescriptionForWeb(Product child, long languageID) throws ServerArchipelException {
		long parentID = getParentProductId(child.getID());
		// A product without a parent becomes its own parent here. For example, child 7 with parent
		// 3 gets Product 3, while child 7 without a parent gets a new Product 7.
		Product p = new Product(parentID > 0 ? parentID : child.getID());
		p.setCode(firstRow("select CODE from PRODUCT where PRODUCT_ID = ?", rs -> rs.getString(1), p.getID()));
		p.setStrDescription(getDescription(languageID, p.getID()));
		// The child's parent reference is replaced by this copy, which holds only an id, a code
		// and a description.
		child.setParentProduct(p);
		return p;
	}

	/**
	 * Shared join from customer activities to the product groups of the same activity, then to the
	 * product. Callers prepend their select list and bind the customer first, then the product.
	 */
	private static final String CUSTOMER_ACTIVITY_OF_PRODUCT = " from CUSTOMERACTIVITIES CA join PRODUCTGROUP PG on PG.ACTIVITY_ID = CA.ACTIVITY_ID "
			+ "join PRODUCT P on P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID where CA.CUSTOMER_ID = ? and P.PRODUCT_ID = ?";

	/** The product of the product line PLPC is a garment (type of merchandise 2). */
	private static final String GARMENT = "exists (select 1 from PRODUCT G where G.PRODUCT_ID = PLPC.PRODUCT_ID and G.TYPEOFMERCHANDISE = 2)";

	/** The product line PLPC is active on a day (bound twice). */
	private static final String LINE_ACTIVE = " and (PLPC.DATEACTIVE is null or PLPC.DATEACTIVE <= ?) and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE >= ?)";

	/**
	 * The products P that meet condition (with params), by code, each with its description in the
	 * language.
	 */
	private ArrayList<Product> productsForWeb(String condition, long languageID, Object... params) throws ServerArchipelException {
		// The description sub-select comes before the condition in the SQL, so the language is
		// bound first and the condition's params follow in their order.
		Object[] all = new Object[params.length + 1];
		all[0] = languageID;
		System.arraycopy(params, 0, all, 1, params.length);
		return rows("select " + TABLE_FIELDS + ", " + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT") + " from PRODUCT P where " + condition
				+ " order by P.CODE", rs -> {
					Product p = new Product();
					// readDataIntoObject returns the index after the 31 product columns, which is
					// the description column, number 32.
					p.setStrDescription(rs.getString(readDataIntoObject(rs, p, 1)));
					return p;
				}, all);
	}

	/**
	 * The product lines (loaded) of the customer (all customers for -1): of garments (garments
	 * true) or of other products (false) or of both (null), of the lines plpcIDs and of the
	 * product when given, active on the date (today when none) with activeOnly, of the products
	 * whose code starts with codePrefix when given; by product code.
	 */
	private ArrayList<ProductListPerCustomer> productListPerCustomer(long customerID, Boolean garments, List<?> plpcIDs, boolean activeOnly, long productID,
			Date date, String codePrefix) throws ServerArchipelException {
		// A null date means today.
		Date day = date != null ? date : new Date(System.currentTimeMillis());
		List<Object> params = new ArrayList<Object>();
		// Each filter below appends its clause and its params in the same order, which keeps
		// markers and values aligned.
		StringBuilder sql = new StringBuilder("select PLPC.PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER PLPC, PRODUCT P where P.PRODUCT_ID = PLPC.PRODUCT_ID");
		// A customer id of 0 or less drops the customer filter, so lines of all customers are
		// listed.
		if (customerID > 0) {
			sql.append(" and PLPC.CUSTOMER_ID = ?");
			params.add(customerID);
		}
		if (garments != null) {
			// null keeps both garments and other products; false negates the garment test.
			sql.append(garments ? " and " : " and not ").append(GARMENT);
		}
		// A null or empty id list means no filter on line ids.
		if (plpcIDs != null && !plpcIDs.isEmpty()) {
			sql.append(" and PLPC.PRODUCTLISTPERCUSTOMER_ID in ").append(addMarksInSQLStatement(plpcIDs.size()));
			params.addAll(plpcIDs);
		}
		if (productID > 0) {
			sql.append(" and PLPC.PRODUCT_ID = ?");
			params.add(productID);
		}
		if (activeOnly) {
			// Both LINE_ACTIVE markers get the same day. A line counts as active when it started
			// on or before that day and ends on or after it; an open start or end counts as
			// active.
			sql.append(LINE_ACTIVE);
			params.add(day);
			params.add(day);
		}
		if (codePrefix != null && !codePrefix.isEmpty()) {
			sql.append(" and P.CODE like ?");
			// The prefix gets a trailing %; any % or _ inside the prefix also acts as a LIKE
			// wildcard.
			params.add(codePrefix + "%");
		}
		// The line delegate is fetched from the application context on each call.
		IPDProductListPerCustomer pdProductListPerCustomer = Main.getBean(IPDProductListPerCustomer.class);
		ArrayList<ProductListPerCustomer> lines = new ArrayList<ProductListPerCustomer>();
		// Ordered by product code, then by line id. Each line is then loaded with a query of its
		// own.
		for (Long id : ids(sql.append(" order by P.CODE, PLPC.PRODUCTLISTPERCUSTOMER_ID").toString(), params.toArray())) {
			ProductListPerCustomer plpc = new ProductListPerCustomer(id);
			pdProductListPerCustomer.loadInfo(plpc);
			lines.add(plpc);
		}
		return lines;
	}

	/** The business unit with that id, loaded; null for 0. */
	private BusinessUnit loadBusinessUnit(long businessUnitID) throws ServerArchipelException {
		// An id of 0 or less gives null without a query.
		if (businessUnitID <= 0) {
			return null;
		}
		BusinessUnit bu = new BusinessUnit(businessUnitID);
		genericLoadInfo(bu);
		return bu;
	}

	/**
	 * The business unit that invoices the product to the customer (branchID): the invoice business unit
	 * of the customer's activity (CUSTOMERACTIVITIES) that the product's group belongs to; null when the
	 * customer has no such activity.
	 */
	@Override
	public BusinessUnit getInvoiceBusinessUnit(long branchID, long productID) throws ServerArchipelException {
		// max reduces several matching customer activities to one business unit id; clamping makes
		// any negative result 0, which loadBusinessUnit turns into null.
		return loadBusinessUnit(Math.max(0, id("select max(CA.INVOICEBUSINESSUNIT_ID)" + CUSTOMER_ACTIVITY_OF_PRODUCT, branchID, productID)));
	}

	/** As getInvoiceBusinessUnit(branchID, productID); loadSCC loads nothing more here. */
	@Override
	public BusinessUnit getInvoiceBusinessUnit(long branchID, long productID, boolean loadSCC) throws ServerArchipelException {
		return getInvoiceBusinessUnit(branchID, productID);
	}

	/**
	 * As getInvoiceBusinessUnit(branchID, productID); with determineIndautINMByProcessingBU a customer
	 * activity without invoice business unit is invoiced by its processing business unit.
	 */
	@Override
	public BusinessUnit getInvoiceBusinessUnit(long branchID, long productID, boolean loadSCC, boolean determineIndautINMByProcessingBU) throws ServerArchipelException {
		BusinessUnit bu = getInvoiceBusinessUnit(branchID, productID);
		// The processing business unit is tried only when no invoice unit was found and the flag
		// is set.
		if (bu == null && determineIndautINMByProcessingBU) {
			bu = loadBusinessUnit(Math.max(0, id("select max(CA.PROCESSBUSINESSUNIT_ID)" + CUSTOMER_ACTIVITY_OF_PRODUCT, branchID, productID)));
		}
		return bu;
	}

	@Override
	public BusinessUnit getInvoiceBusinessUnit(long branchID, long productID, boolean loadSCC, boolean determineIndautINMByProcessingBU, boolean useStarters) throws ServerArchipelException {
		return getInvoiceBusinessUnit(branchID, productID, loadSCC, determineIndautINMByProcessingBU);
	}

	/** The internal processing business unit of the customer's activity the product's group belongs to; null when none. */
	@Override
	public BusinessUnit getInternalProcessingBusinessUnitForProduct(long branchID, long productID, long customerID) throws ServerArchipelException {
		// The customer id is bound when it is positive; otherwise the branch id takes the customer
		// position in the activity join.
		return loadBusinessUnit(Math.max(0, id("select max(CA.INTERNALPROCESSINGBU_ID)" + CUSTOMER_ACTIVITY_OF_PRODUCT,
				customerID > 0 ? customerID : branchID, productID)));
	}

	/** The processing business unit of the customer's activity the product's group belongs to; null when none. */
	@Override
	public BusinessUnit getProcessingBUByProductGroup(long productID, long customerID) throws ServerArchipelException {
		// Binds the customer, then the product, in the order the shared join expects.
		return loadBusinessUnit(Math.max(0, id("select max(CA.PROCESSBUSINESSUNIT_ID)" + CUSTOMER_ACTIVITY_OF_PRODUCT, customerID, productID)));
	}

	/**
	 * Id, code and description of each product of the list, as the item-dispense service asks it:
	 * (product ids, language id). Ids without a product are left out.
	 */
	@Override
	public List<ItemDispenseProductDTO> getAllProducts(List<Long> productIDs, long languageID) throws ServerArchipelException {
		List<ItemDispenseProductDTO> result = new ArrayList<ItemDispenseProductDTO>();
		// A null list gives an empty result rather than an error.
		if (productIDs == null) {
			return result;
		}
		for (Long id : productIDs) {
			// Each id costs one query for the code and, when found, another for the description.
			String code = firstRow("select CODE from PRODUCT where PRODUCT_ID = ?", rs -> rs.getString(1), id);
			if (code == null) {
				continue;
			}
			ItemDispenseProductDTO dto = new ItemDispenseProductDTO();
			dto.setId(id);
			dto.setCode(code);
			dto.setDescription(getDescription(languageID, id));
			result.add(dto);
		}
		return result;
	}

	@Override
	public int getTypeOfMerchandiseForPLPC(long plpcID) throws ServerArchipelException {
		// Resolves the product through the product line; the result is clamped to 0 like the other
		// look-ups.
		return (int) Math.max(0, id("select P.TYPEOFMERCHANDISE from PRODUCTLISTPERCUSTOMER PLPC join PRODUCT P on P.PRODUCT_ID = PLPC.PRODUCT_ID "
				+ "where PLPC.PRODUCTLISTPERCUSTOMER_ID = ?", plpcID));
	}

	@Override
	public int getTypeOfMerchandiseForContractProduct(long contractProductId) throws ServerArchipelException {
		return (int) Math.max(0, id("select P.TYPEOFMERCHANDISE from CONTRACTPRODUCT CP join PRODUCT P on P.PRODUCT_ID = CP.PRODUCT_ID "
				+ "where CP.CONTRACTPRODUCT_ID = ?", contractProductId));
	}

	@Override
	public boolean existStandardLocations(long productID) throws ServerArchipelException {
		// True when at least one standard location is defined for the product.
		return !column("select 1 from STANDARDLOCATIONPERPRODUCT where PRODUCT_ID = ?", productID).isEmpty();
	}

	/** The product's treatment check scheme (id only); null when it has none. */
	@Override
	public TreatmentCheckScheme getTreatmentCheckScheme(long productID) throws ServerArchipelException {
		long id = Math.max(0, id("select TREATMENTCHECKSCHEME_ID from PRODUCT where PRODUCT_ID = ?", productID));
		return id > 0 ? new TreatmentCheckScheme(id) : null;
	}

	@Override
	public Product loadPackType(Product product) throws ServerArchipelException {
		// Only the pack type is set; the rest of the product is left as it was.
		product.setPackType((int) Math.max(0, id("select PACKTYPE from PRODUCT where PRODUCT_ID = ?", product.getID())));
		return product;
	}

	/** The product's fabric, as an id list (empty when the product has none). */
	@Override
	public long[] getFabricIDsForProduct(long productId) throws ServerArchipelException {
		long fabricID = Math.max(0, id("select FABRIC_ID from PRODUCT where PRODUCT_ID = ?", productId));
		// PRODUCT holds a single fabric column, so the array has zero or one element.
		return fabricID > 0 ? new long[] { fabricID } : new long[0];
	}

	/** The product with its fabric loaded (code, descriptions); the finishing method changes nothing here. */
	@Override
	public Product getProductFabricInfo(long productID, long defaultFinishingMethodID) throws ServerArchipelException {
		Product p = new Product(productID);
		// The fabric is loaded separately, after the product row, and only when the product has
		// one.
		loadInfo(p);
		if (p.getFabric() != null) {
			genericLoad(p.getFabric());
		}
		return p;
	}

	/**
	 * Passing -1 for customer and product and null for the other filters turns those filters off;
	 * only the active-today filter remains.
	 */
	@Override
	public ArrayList getProductListPerCustomer(DTOProductSearchCriteria dto) throws ServerArchipelException {
		// The search carries no criteria of its own: the product lines of all customers active today.
		return productListPerCustomer(-1, null, null, true, -1, null, null);
	}

	/**
	 * A positive plpcID selects that one line through a one-element list. showOnlyGarments false
	 * means no garment filter at all, not other products only.
	 */
	@Override
	public ArrayList getProductListPerCustomer(long plpcID, long branchID, boolean showInactiveLines, boolean showOnlyGarments, ArrayList tmpCIDs) throws ServerArchipelException {
		// The product lines of the customer (branch): of the lines plpcID (one line) when given, of
		// garments only with showOnlyGarments, inactive lines too with showInactiveLines.
		return productListPerCustomer(branchID, showOnlyGarments ? Boolean.TRUE : null, plpcID > 0 ? List.of(plpcID) : null, !showInactiveLines, -1, null, null);
	}

	/**
	 * showOnlyGarments true forces garments; otherwise isGarments decides, and null keeps both
	 * kinds.
	 */
	@Override
	public ArrayList getProductListPerCustomer(long branchID, long customerID, Boolean isGarments, ArrayList plpcIDs, ArrayList tmpCIDs, boolean showOnlyGarments) throws ServerArchipelException {
		// The product lines of the customer active today: of garments (isGarments true, or
		// showOnlyGarments) or of other products (isGarments false), of the lines plpcIDs when given.
		return productListPerCustomer(customerID, showOnlyGarments ? Boolean.TRUE : isGarments, plpcIDs, true, -1, null, null);
	}

	/**
	 * Here isGarments passes straight through; a null or empty productFilter keeps every product
	 * code.
	 */
	@Override
	public ArrayList getProductListPerCustomer(long branchID, long customerID, Boolean isGarments, ArrayList plpcIDs, ArrayList tmpCIDs, String productFilter) throws ServerArchipelException {
		// As the overload with showOnlyGarments, of the products whose code starts with productFilter.
		return productListPerCustomer(customerID, isGarments, plpcIDs, true, -1, null, productFilter);
	}

	/**
	 * excludeInactiveLines maps straight to the active-only filter, which is dated today.
	 */
	@Override
	public ArrayList getProductListPerCustomer(long branchID, long customerID, Boolean isGarments, ArrayList plpcIDs, boolean excludeInactiveLines, boolean showOnlyGarments, long SRID, long factoryScheduleID) throws ServerArchipelException {
		// The product lines of the customer: of garments (isGarments true, or showOnlyGarments) or of
		// other products (false), of the lines plpcIDs when given, without the inactive lines with
		// excludeInactiveLines.
		return productListPerCustomer(customerID, showOnlyGarments ? Boolean.TRUE : isGarments, plpcIDs, excludeInactiveLines, -1, null, null);
	}

	/**
	 * Either exclusion flag turns the date filter on. For example, excludeInactiveCustProd alone
	 * with a null date keeps the lines active today.
	 */
	@Override
	public ArrayList getProductListPerCustomer(long branchID, long customerID, long productID, boolean excludeInactiveLines, boolean excludeInactiveCustProd, java.sql.Date newOrRevCalc) throws ServerArchipelException {
		// The customer's product lines of the product (all products when none is given), active on
		// newOrRevCalc (today when none) with excludeInactiveLines or excludeInactiveCustProd.
		return productListPerCustomer(customerID, null, null, excludeInactiveLines || excludeInactiveCustProd, productID, newOrRevCalc, null);
	}

	@Override
	public ArrayList getAllProductsTurnoverGroups(SelectionCriteria selCrit) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllProductsTurnoverGroups not written yet");
	}

	@Override
	public boolean checkForActiveLines(String lineName, long productID, long oRID, long status) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.checkForActiveLines not written yet");
	}

	@Override
	public ArrayList getMerchandiseGarmentsPerCustomer(long customerID, boolean showOnlyNonGarments) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getMerchandiseGarmentsPerCustomer not written yet");
	}

	@Override
	public ArrayList getMerchandiseGarmentsPerCustomerMinimalInfo(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getMerchandiseGarmentsPerCustomerMinimalInfo not written yet");
	}

	@Override
	public ArrayList getMerchandiseGarmentsPerCustomerMinimalInfo(long customerID, boolean showOnlyNonGarments) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getMerchandiseGarmentsPerCustomerMinimalInfo not written yet");
	}

	@Override
	public ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerID, boolean isHPARAXCustomer, boolean showOnlyGarments, boolean isBlackList, int isUniform) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getGarmentsAndNonGarmentsPerCustomer not written yet");
	}

	@Override
	public ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerID, boolean isHPARAXCustomer, boolean showOnlyGarments, long branchID, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getGarmentsAndNonGarmentsPerCustomer not written yet");
	}

	@Override
	public ArrayList getMerchandiseGarmentsPerCustomer(long customerID, int uniformRights) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getMerchandiseGarmentsPerCustomer not written yet");
	}

	@Override
	public ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerID, boolean isHpaxCustomer, boolean excludeInactiveCSProducts, boolean excludeProductsNotInUse, boolean excludeSubstituteProduct, int isUniform) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getGarmentsAndNonGarmentsPerCustomer not written yet");
	}

	@Override
	public ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerID, boolean isHPARAXCustomer, boolean showOnlyGarments, long branchID, long productID, long plantID, Date dateFor) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getGarmentsAndNonGarmentsPerCustomer not written yet");
	}

	@Override
	public void storeAllModificationGroups(long productID, ArrayList modGroups) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.storeAllModificationGroups not written yet");
	}

	/**
	 * Each group is built from the MODIFICATIONGROUP id and code alone, ordered by code.
	 */
	@Override
	public ArrayList<ProductModificationGroup> loadAllModificationGroups(long ID) throws ServerArchipelException {
		// the modification groups of the product (PRODUCTMODIFICATIONGROUP), with their code
		return rows("select MG.MODIFICATIONGROUP_ID, MG.CODE from PRODUCTMODIFICATIONGROUP PMG, MODIFICATIONGROUP MG "
				+ "where MG.MODIFICATIONGROUP_ID = PMG.MODIFICATIONGROUP_ID and PMG.PRODUCT_ID = ? order by MG.CODE", rs -> {
					ProductModificationGroup group = new ProductModificationGroup(rs.getLong(1));
					group.setCode(rs.getString(2));
					return group;
				}, ID);
	}

	@Override
	public ArrayList<ProductModificationGroup> loadAllModificationGroups(long ID, boolean loadAllStructure) throws ServerArchipelException {
		// A modification group holds its code only, so the whole structure is the groups themselves.
		return loadAllModificationGroups(ID);
	}

	@Override
	public boolean existItemsInStock(long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.existItemsInStock not written yet");
	}

	@Override
	public boolean isEANNumberUnique(long serProductID, long prodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.isEANNumberUnique not written yet");
	}

	@Override
	public ArrayList getAllProductsPerCustomerForStock(long plpcID, long branchID, boolean linesOnly) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllProductsPerCustomerForStock not written yet");
	}

	@Override
	public List getGarmentsForWEB(long customerID, long wearerFunctionID, long languageID, boolean showParentProduct) throws ServerArchipelException {
		// The garments of the function's standard inventory (of the customer's garment lines active
		// today when no function is given), with code and description in the language; the portal
		// loads the parent products itself.
		Date today = new Date(System.currentTimeMillis());
		// With a function the sub-select has one marker; without one it has three, the customer
		// and then the day twice for LINE_ACTIVE. The parameter array is chosen to match, and
		// productsForWeb puts the language before it.
		return productsForWeb("P.PRODUCT_ID in (" + (wearerFunctionID > 0 ? "select SI.PRODUCT_ID from STANDARDINVENTORY SI where SI.WEARERFUNCTION_ID = ?"
				: "select PLPC.PRODUCT_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ? and " + GARMENT + LINE_ACTIVE) + ")",
				languageID, wearerFunctionID > 0 ? new Object[] { wearerFunctionID } : new Object[] { customerID, today, today });
	}

	@Override
	public ArrayList<BundleProduct> getAllBundleProducts(long plantID, long customerID, String servicePartsFilter, boolean showServicePartsWithDefaultMaster) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllBundleProducts not written yet");
	}

	@Override
	public ArrayList getAllSubstituteProducts(long plantID, long branchID, boolean showInactive) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllSubstituteProducts not written yet");
	}

	@Override
	public ArrayList getAllSubstituteSizes(long plantID, long branchID, boolean showInactive) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllSubstituteSizes not written yet");
	}

	@Override
	public void loadProductDetails(Product product, boolean tempSupplProd) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.loadProductDetails not written yet");
	}

	@Override
	public void loadProductDetails(Product product, boolean tempSupplProd, boolean showStdSupplProductIfNoTempSupplProduct) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.loadProductDetails not written yet");
	}

	@Override
	public List<Product> getAllProductsPerDistributionPoint(long plpcID, long branchID, long productID, Date dateFor, boolean showLinesOnly, boolean filterSubstituteLines, boolean excludeMerchandiseProducts) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllProductsPerDistributionPoint not written yet");
	}

	@Override
	public long getNoOfCustGDefTaxChangedForProduct(long plantID, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getNoOfCustGDefTaxChangedForProduct not written yet");
	}

	@Override
	public String getLinkDescription(long param1, long param2) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getLinkDescription not written yet");
	}

	@Override
	public ArrayList getGarmentsAndNonGarmentsForWorkOrder(long branchID, long customerID, int showAll) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getGarmentsAndNonGarmentsForWorkOrder not written yet");
	}

	@Override
	public ArrayList getGarmentsAndNonGarmentsForWorkOrder(long branchID, long customerID, boolean isHPARAXCustomer, int showAll) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getGarmentsAndNonGarmentsForWorkOrder not written yet");
	}

	/**
	 * The plant id is passed in the customer position of the activity look-up.
	 */
	@Override
	public BusinessUnit getProcessBusinessUnit(long plantID, long productID) throws ServerArchipelException {
		// As the other look-ups of this delegate by customer (branch) and product: the processing
		// business unit of the customer's activity that the product's group belongs to; null when
		// none.
		return getProcessingBUByProductGroup(productID, plantID);
	}

	@Override
	public ArrayList getAllStockRoomProducts(long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllStockRoomProducts not written yet");
	}

	/**
	 * The sizes (PRODUCTSIZE) of the products the criteria select, ordered by product and size code:
	 * each a ProductSize with its code and legacy size code, and its product with the description
	 * in the session's language (strDescription).
	 */
	@Override
	public ArrayList getCollectionToExportForLeanLift(SelectionCriteria selCrit) throws ServerArchipelException {
		// Prefixing every name after a comma with PRODUCT. and writing the first prefix in the
		// literal qualifies all columns. For example, 'PRODUCT_ID, CODE' becomes
		// 'PRODUCT.PRODUCT_ID, PRODUCT.CODE', which keeps them unambiguous in the join.
		String where = getSQLWhere(selCrit);
		// Language 1 is used when there is no session.
		long languageID = getSession() == null ? 1 : getSession().getCurrentLanguage().getID();
		// The language marker of the description sub-select comes before the criteria markers in
		// the SQL, so the language is passed as the leading parameter.
		return rowsParamsFirst("select PRODUCT." + TABLE_FIELDS.replace(", ", ", PRODUCT.") + ", SD.SIZEDEFINITION_ID, SD.CODE, SD.LEGACYSIZECODE, "
				+ "(select D.DESCRIPTION from PRODUCT_DESC D where D.PRODUCT_ID = PRODUCT.PRODUCT_ID and D.LANGUAGE_ID = ?) "
				+ "from PRODUCT, PRODUCTSIZE PS, SIZEDEFINITION SD where PS.PRODUCT_ID = PRODUCT.PRODUCT_ID "
				+ "and SD.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID" + (where != null ? " and " + where : "") + " order by PRODUCT.CODE, SD.CODE",
				selCrit, rs -> {
					Product p = new Product();
					int col = readDataIntoObject(rs, p, 1);
					// After the 31 product columns come the size definition id, size code, legacy
					// size code and description, read in that order. The ProductSize is built with
					// the size definition's id.
					ProductSize ps = new ProductSize(rs.getLong(col++));
					ps.setCode(rs.getString(col++));
					ps.setLegacySizeCode(rs.getString(col++));
					p.setStrDescription(rs.getString(col++));
					ps.setProduct(p);
					return ps;
				}, languageID);
	}

	@Override
	public long writeExportWeekly(OutputStreamWriter osw, ProxyCallbackProgressListener pcpl, Date changedDateStart, Date changedDateEnd, String birth, String death, boolean exportAll, String plantIdCommaSeparated, String productGroupIdCommaSeparated, boolean forExportGOUvalFromProduct, long countryID, String gouLabelPriceColumnName, String avgCostPricePerUnitSubSelect) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.writeExportWeekly not written yet");
	}

	@Override
	public ArrayList getProductsForProteusExport(String plantCode, String productLibrary, int allowNullForTurnoverGroupID, boolean excludeWebarticles) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductsForProteusExport not written yet");
	}

	@Override
	public ArrayList getPricesPerProduct(PreparedStatement updatePriceStmt, PreparedStatement saveLotPriceStmt, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getPricesPerProduct not written yet");
	}

	@Override
	public void updateExportDate(long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.updateExportDate not written yet");
	}

	@Override
	public ArrayList getProductsForExportToIndaut(long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductsForExportToIndaut not written yet");
	}

	@Override
	public ArrayList getAllProductsMinimalInfo(SelectionCriteria selCrit) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllProductsMinimalInfo not written yet");
	}

	@Override
	public ArrayList getAllProductsPerProductGroupAndActivePLPC(long productGroupID, long branchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllProductsPerProductGroupAndActivePLPC not written yet");
	}

	@Override
	public ArrayList getAllProductsPerTreatmentCheckScheme(long treatmentCheckSchemeID, SelectionCriteria selCrit) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllProductsPerTreatmentCheckScheme not written yet");
	}

	@Override
	public ArrayList refreshProductsForConversion(long plpcID, int readOnly, Date dateFor, int conversionCaller) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.refreshProductsForConversion not written yet");
	}

	@Override
	public List<DTOPlpcEmblemTemplateInfo> getAllEmblemTemplatesFromPlpcForProductConversion(long plpcID, long productID, int readOnly) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllEmblemTemplatesFromPlpcForProductConversion not written yet");
	}

	@Override
	public ArrayList<Product> getAllResidentialProductsForPwbWeb(long plantID, long brID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllResidentialProductsForPwbWeb not written yet");
	}

	@Override
	public ArrayList getCollectionForProductLotNumber(long branchID, String lotNumber, boolean srLotNumber, long selectedProductID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getCollectionForProductLotNumber not written yet");
	}

	@Override
	public ArrayList getCollectionForProductLotNumberDetails(long branchID, long lotID, String lotNumber, long selectedProductID, int sequenceNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getCollectionForProductLotNumberDetails not written yet");
	}

	@Override
	public ArrayList<Product> getGarmentsForSearchOnWeb(long customerID, long languageID) throws ServerArchipelException {
		// The garments on the customer's product lines
		// active today, with code and description in the language.
		Date today = new Date(System.currentTimeMillis());
		// After the language that productsForWeb adds first, binds the customer, then the day
		// twice for LINE_ACTIVE.
		return productsForWeb("P.PRODUCT_ID in (select PLPC.PRODUCT_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ? and " + GARMENT + LINE_ACTIVE + ")",
				languageID, customerID, today, today);
	}

	/**
	 * The only marker in the condition is the customer; the language is bound before it.
	 */
	@Override
	public ArrayList<Product> getResidentialItemsForWeb(long customerID, long languageID) throws ServerArchipelException {
		// The products of the residential items of the
		// customer's clients, with code and description in the language.
		return productsForWeb("P.PRODUCT_ID in (select URIP.PRODUCT_ID from UNIQUERESIDENTIALITEMPRODUCT URIP, UNIQUERESIDENTIALITEM URI, CLIENT CL"
				+ " where URI.UNIQUERESIDENTIALITEM_ID = URIP.UNIQUERESIDENTIALITEM_ID and CL.CLIENT_ID = URI.CLIENT_ID and CL.CUSTOMER_ID = ?)",
				languageID, customerID);
	}

	@Override
	public Product loadProdForSearchField(String toSearch, boolean loadDetail) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.loadProdForSearchField not written yet");
	}

	/**
	 * A null showInactiveLines counts as false, so only active lines are listed.
	 */
	@Override
	public ArrayList getProductListPerCustomer(long plpcID, long branchID, Boolean showInactiveLines, ArrayList plpcIDs, boolean showOnlyGarments) throws ServerArchipelException {
		// The product lines of the customer (branch), of the lines plpcIDs when given, of garments
		// only with showOnlyGarments, inactive lines too when showInactiveLines is set.
		return productListPerCustomer(branchID, showOnlyGarments ? Boolean.TRUE : null, plpcIDs, !Boolean.TRUE.equals(showInactiveLines), -1, null, null);
	}

	@Override
	public ArrayList getAllProductsForTouchScreenSearch(SelectionCriteria selCrit) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllProductsForTouchScreenSearch not written yet");
	}

	@Override
	public BusinessUnit getProcessingBUByProductGroup(long productID, long customerID, long BusinessUnitID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProcessingBUByProductGroup not written yet");
	}

	@Override
	public QualityGrade getGetDefaultSalesGrade(long prodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getGetDefaultSalesGrade not written yet");
	}

	@Override
	public ArrayList<Product> getAllProductsFromDeliveryHistory(ArrayList<Long> customerIDs, long languageID) throws ServerArchipelException {
		// The products delivered to the customers (on
		// their packing notes), with code and description in the language.
		if (customerIDs == null || customerIDs.isEmpty()) {
			// An empty customer list gives no products, without a query.
			return new ArrayList<Product>();
		}
		// One marker per customer id, bound in list order after the language.
		return productsForWeb("P.PRODUCT_ID in (select PNL.PRODUCT_ID from PACKINGNOTELINE PNL, PACKINGNOTE PN where PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID"
				+ " and PN.CUSTOMER_ID in " + addMarksInSQLStatement(customerIDs.size()) + ")", languageID, customerIDs.toArray());
	}

	@Override
	public void updateTurnOverGroupsForProduct(Product product) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.updateTurnOverGroupsForProduct not written yet");
	}

	@Override
	public ArrayList<LAProductDTO> getProductDataForLA(long webUserID, long customerID) throws ServerArchipelException {
		// The customer's product lines active today, each with its product, the custom code and
		// description of the line (else the product's code and its description in the language of
		// the web user, else of the customer) and its bundle size.
		long languageID = determineLanguageTranslateDescriptionLA(webUserID, customerID);
		Date today = new Date(System.currentTimeMillis());
		// NVL prefers the line's custom code, custom description and custom bundle size; a missing
		// bundle size becomes 0. order by 2 sorts by the code actually returned. The binds are the
		// language for the description sub-select, then the customer, then the day twice.
		return rows("select PLPC.PRODUCT_ID, NVL(PLPC.CUSTOMCODE, P.CODE), NVL(PLPC.CUSTOMDESCRIPTION, " + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT") + "),"
				+ " PLPC.PRODUCTLISTPERCUSTOMER_ID, NVL(PLPC.CUSTOMBUNDLESIZE, 0) from PRODUCTLISTPERCUSTOMER PLPC, PRODUCT P"
				+ " where P.PRODUCT_ID = PLPC.PRODUCT_ID and PLPC.CUSTOMER_ID = ?" + LINE_ACTIVE + " order by 2", rs -> {
					LAProductDTO dto = new LAProductDTO();
					dto.setId(rs.getLong(1));
					dto.setCode(rs.getString(2));
					dto.setDescription(rs.getString(3));
					dto.setCustomerProductID(rs.getLong(4));
					dto.setBundleSize(rs.getInt(5));
					return dto;
				}, languageID, customerID, today, today);
	}

	@Override
	public ArrayList<GAProductDTO> getProductDataForGA(long plantID, long productGroupID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductDataForGA not written yet");
	}

	@Override
	public List<ProductDTO> getAllProductsForRA(List<Long> plantIDs, List<Long> excpetionIDs, List<Long> productIDs) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllProductsForRA not written yet");
	}

	@Override
	public ArrayList<Product> getAllProductsForWebReport(ArrayList<Long> customerIDs, long languageID) throws ServerArchipelException {
		// The products on the customers' product
		// lines, with code and description in the language.
		if (customerIDs == null || customerIDs.isEmpty()) {
			return new ArrayList<Product>();
		}
		return productsForWeb("P.PRODUCT_ID in (select PLPC.PRODUCT_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID in "
				+ addMarksInSQLStatement(customerIDs.size()) + ")", languageID, customerIDs.toArray());
	}

	@Override
	public LAProductDTO getProductForLACustomerProduct(long customerProductID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductForLACustomerProduct not written yet");
	}

	@Override
	public ArrayList<Product> getAllActiveProducts(long branchID, long plpcID, Date forDate, ArrayList<Long> productGroupIDs) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllActiveProducts not written yet");
	}

	@Override
	public List<Product> getAllProductsForProdSizeAggSupplProduct(long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllProductsForProdSizeAggSupplProduct not written yet");
	}

	@Override
	public int getPackingSequenceForDeliveryVariations(long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getPackingSequenceForDeliveryVariations not written yet");
	}

	@Override
	public String convertProduct(long productID, long productGroupID, long fulfillmentGroupID, long bePricingCategoryID, long turnoverGroupID, boolean allowCloneOfResidential, boolean createTags, long businessUnitID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.convertProduct not written yet");
	}

	@Override
	public int getORPackContentsAllowed(long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getORPackContentsAllowed not written yet");
	}

	@Override
	public List<Product> getAllProductsForProdSizeAggSupplModel(long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllProductsForProdSizeAggSupplModel not written yet");
	}

	@Override
	public List<Product> getAllProductsForProdSizeAggSupplProductSize(long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllProductsForProdSizeAggSupplProductSize not written yet");
	}

	@Override
	public List<DTOCode> findAllProductsForProcessBuffer(long plantID, long plpcID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.findAllProductsForProcessBuffer not written yet");
	}

	@Override
	public int getProductPackingGroup(long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductPackingGroup not written yet");
	}

	@Override
	public List<BundleProduct> getBundleProductsCollection(long plantID, String filter, boolean leaseInventoryFilter) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getBundleProductsCollection not written yet");
	}

	@Override
	public List<BundleProduct> getBundleProductsCollectionForCustomer(long plpcID, String filter, boolean leaseInventoryFilter) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getBundleProductsCollectionForCustomer not written yet");
	}

	@Override
	public boolean isProductScanCleanroomPair(long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.isProductScanCleanroomPair not written yet");
	}

	@Override
	public boolean hasRecordsToPrintingOrderFormReport(long uPosID, long archipelPoID, long supplID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.hasRecordsToPrintingOrderFormReport not written yet");
	}

	@Override
	public ArrayList getAllProductsPerCustomerForResidentialItems(long plpcID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllProductsPerCustomerForResidentialItems not written yet");
	}

	@Override
	public void loadProductORPackCode(ProductORPack nproductORPack) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.loadProductORPackCode not written yet");
	}

	@Override
	public DTOCodeDesc[] getFabricsForProduct(long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getFabricsForProduct not written yet");
	}

	@Override
	public List<DeliveryDay> getLinenDeliveryDays(long customerID) throws ServerArchipelException {
		// The linen delivery days (type of merchandise 1) of the customer, as the invoice runs show
		// them, by day number.
		return rows("select D.DAY_ID, D.DAYNUMBER from CUSTOMERDELIVERYDAY CDD, DAY D where CDD.CUSTOMER_ID = ? and CDD.TYPEOFMERCHADISE = 1"
				+ " and D.DAY_ID = CDD.DAY_ID order by D.DAYNUMBER", rs -> {
					// The day number is read as a byte.
					Day day = new Day(rs.getLong(1));
					day.setDayNumber(rs.getByte(2));
					return new DeliveryDay(day);
				}, customerID);
	}

	@Override
	public ArrayList getMerchandiseGarmentsPerCustomer(long customerID, int uniformRights, boolean forPackListManagement) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getMerchandiseGarmentsPerCustomer not written yet");
	}

	@Override
	public long determineLanguageTranslateDescriptionLA(long webUserID, long customerID) throws ServerArchipelException {
		// The language of the web user, else of the customer, else of the session.
		long languageID = id("select NVL((select W.LANGUAGE_ID from WEBUSER W where W.WEBUSER_ID = ?), (select C.LANGUAGE_ID from CUSTOMER C where C.CUSTOMER_ID = ?))"
				+ " from DUAL", webUserID, customerID);
		// A result of 0 or less falls back to the session's language, or to 1 without a session.
		return languageID > 0 ? languageID : getSession() == null ? 1 : getSession().getCurrentLanguage().getID();
	}

	@Override
	public ArrayList dynamicGetBundleProductsCollection(SelectionCriteria selCrit, long plantID, String dynPredicate, boolean leaseInventoryFilter) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.dynamicGetBundleProductsCollection not written yet");
	}

	@Override
	public ArrayList dynamicGetBundleProductsCollectionForCustomer(SelectionCriteria selCrit, long plpcID, String dynPredicate, boolean leaseInventoryFilter) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.dynamicGetBundleProductsCollectionForCustomer not written yet");
	}

	@Override
	public ArrayList<Product> getAvailableMerchandiseGarmentsForContract(long plantID, int isUniform) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAvailableMerchandiseGarmentsForContract not written yet");
	}

	@Override
	public boolean existsProductForSearchField(long plantID, long productID, List ids) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.existsProductForSearchField not written yet");
	}

	@Override
	public ArrayList getMerchandiseGarmentsPerCustomerForReplacement(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getMerchandiseGarmentsPerCustomerForReplacement not written yet");
	}

	/**
	 * The quantity adds up the unique, unique-with-modifications and non-unique stock of the
	 * product on the location, with NVL making missing values 0; it is limited to the size when
	 * the location is defined per size. A location defined per product only yields one row without
	 * a size, whose size id reads as 0. A NULL active flag counts as active. The binds are the
	 * language, then parentCode as the location's unique id, then code as the plant code.
	 */
	@Override
	public List<BPAReturnProductDTO> getProductsForReturn(String parentCode, String code) throws ServerArchipelException {
		// The bulk packing assistant passes the scanned location code and the plant code: per
		// product (and size, when the location is defined per size) whose active standard location
		// is that location of the plant, its code, description and the stock on the location.
		return rows("select P.PRODUCT_ID, P.CODE, " + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT") + ", SD.SIZEDEFINITION_ID, SD.CODE,"
				+ " NVL((select sum(NVL(SQ.QTYUNIQUE, 0) + NVL(SQ.QTYUNIQUEWITHMODIFICATIONS, 0) + NVL(SQ.QTYNONUNIQUE, 0))"
				+ " from STOCKQUANTITY SQ, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI where SQ.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID"
				+ " and SRG.STOCKRESERVATIONPERGRADE_ID = SQ.STOCKRESERVATIONPERGRADE_ID and SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID"
				+ " and SDI.PRODUCT_ID = P.PRODUCT_ID and (SD.SIZEDEFINITION_ID is null or SDI.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID)), 0)"
				+ " from STOCKROOMLOCATION SRL join STOCKROOM S on S.STOCKROOM_ID = SRL.STOCKROOM_ID join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = S.MANAGEDBYBU_ID"
				+ " join PLANT PL on PL.PLANT_ID = BU.PLANT_ID join STANDARDLOCATIONPERPRODUCT SLP on SLP.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID"
				+ " join PRODUCT P on P.PRODUCT_ID = SLP.PRODUCT_ID left join STANDARDLOCATIONPERSIZE SLPZ on SLPZ.STANDARDLOCATIONPERPRODUCT_ID = SLP.STANDARDLOCATIONPERPRODUCT_ID"
				+ " left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = SLPZ.SIZEDEFINITION_ID"
				+ " where SRL.UNIQUEID = ? and PL.CODE = ? and NVL(SLP.ACTIVE, 'Y') = 'Y' order by P.CODE, SD.CODE", rs -> {
					BPAReturnProductDTO dto = new BPAReturnProductDTO();
					dto.setProductID(rs.getLong(1));
					dto.setProductCode(rs.getString(2));
					dto.setProductDescription(rs.getString(3));
					dto.setSizeDefinitionID(rs.getLong(4));
					dto.setSizeCode(rs.getString(5));
					// The summed quantity is returned as an int.
					dto.setQuantity(rs.getInt(6));
					return dto;
				}, getSession() == null ? 1 : getSession().getCurrentLanguage().getID(), parentCode, code);
	}

	@Override
	public List<Product> getActivePLPCProducts(long plantID, List<Integer> plpcIDs, Date dateFor, SelectionCriteria selCrit) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getActivePLPCProducts not written yet");
	}

	@Override
	public List<Product> getAllProductContentForCabinetService(long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllProductContentForCabinetService not written yet");
	}

	@Override
	public boolean existsVertexTaxOnlyProductForProductID(long customerId) throws ServerArchipelException {
		// VertexCalculateTaxService passes the product of an extended invoice line: whether it is a
		// product that only Vertex taxes.
		return id("select PRODUCT_ID from PRODUCT where PRODUCT_ID = ? and VERTEXTAXONLY = 'Y'", customerId) > 0;
	}

	@Override
	public void loadUniqueItemServiceInfo(Product product) {
		throw new UnsupportedOperationException("PDProduct.loadUniqueItemServiceInfo not written yet");
	}

	@Override
	public void loadMaterialBudgetProtectionInfo(Product product) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.loadMaterialBudgetProtectionInfo not written yet");
	}

	@Override
	public void loadBillingMethod6Info(Product product) {
		throw new UnsupportedOperationException("PDProduct.loadBillingMethod6Info not written yet");
	}
}
