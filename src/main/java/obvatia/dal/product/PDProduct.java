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

	private static final String TABLE_FIELDS = "PRODUCT_ID, CODE, TYPEOFMERCHANDISE, PRODUCTGROUP_ID, SUPPLIER_ID, COLOR_ID, FABRIC_ID, "
			+ "SIZETYPE_ID, WEIGHINGCATEGORY_ID, WASHINGPROCESS_ID, TREATMENTCHECKSCHEME_ID, TAXGROUP_ID, PARENTPRODUCT_ID, ACTIVE, "
			+ "PACKINGAMOUNT, PACKINGSEQUENCE, BULKPACKINGACTIVESTOCKTYPE, THEORETICALWEIGHT, RECORDPASSIVESTOCK, FULFILLMENTGROUP, "
			+ "PUTUPTYPE, MATERIALMAINTENANCEPROTECTION, MAXWASHES, LEGACYPRODUCTCODE, UNIQUEPOOLITEM, VOLUMEUNITS, PACKTYPE, "
			+ "AUTOREPLACEMENT, ALTERNATIVESIZERESERVATION, SYSTEMUSER_ID, TIMESTAMP";
	private static final int FIELD_COUNT = 31;

	@Autowired
	public PDProduct(DescriptionObjectPDHelper pdDescriptionObject) {
		super(pdDescriptionObject, "PRODUCT_DESC");
		ID_TABLE = "PRODUCT";
		CREATE = "insert into PRODUCT (" + TABLE_FIELDS + ") values (" + getParams(FIELD_COUNT) + ")";
		STORE = "update PRODUCT set CODE = ?, TYPEOFMERCHANDISE = ?, PRODUCTGROUP_ID = ?, SUPPLIER_ID = ?, COLOR_ID = ?, FABRIC_ID = ?, "
				+ "SIZETYPE_ID = ?, WEIGHINGCATEGORY_ID = ?, WASHINGPROCESS_ID = ?, TREATMENTCHECKSCHEME_ID = ?, TAXGROUP_ID = ?, "
				+ "PARENTPRODUCT_ID = ?, ACTIVE = ?, PACKINGAMOUNT = ?, PACKINGSEQUENCE = ?, BULKPACKINGACTIVESTOCKTYPE = ?, "
				+ "THEORETICALWEIGHT = ?, RECORDPASSIVESTOCK = ?, FULFILLMENTGROUP = ?, PUTUPTYPE = ?, MATERIALMAINTENANCEPROTECTION = ?, "
				+ "MAXWASHES = ?, LEGACYPRODUCTCODE = ?, UNIQUEPOOLITEM = ?, VOLUMEUNITS = ?, PACKTYPE = ?, AUTOREPLACEMENT = ?, "
				+ "ALTERNATIVESIZERESERVATION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCT_ID = ?";
		REMOVE = "delete from PRODUCT where PRODUCT_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from PRODUCT where PRODUCT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRODUCT where PRODUCT_ID = ? for update";
	}

	private static long idOf(obvatia.bl.PersistentObject po) {
		return po == null ? 0 : po.getID();
	}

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
		stmt.setDouble(col++, p.getPackingAmount());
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
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	/** Reads the columns of TABLE_FIELDS from index start into p; returns the next index. */
	@Override
	public int readDataIntoObject(ResultSet rs, Product p, int col) throws SQLException {
		p.setID(rs.getLong(col++));
		p.setCode(rs.getString(col++));
		p.setTypeOfMerchandise(rs.getInt(col++));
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
		return getDescription(getSession() == null ? 1 : getSession().getCurrentLanguage().getID(), productID);
	}

	@Override
	public long getParentProductId(long productId) throws ServerArchipelException {
		return Math.max(0, id("select PARENTPRODUCT_ID from PRODUCT where PRODUCT_ID = ?", productId));
	}

	@Override
	public int getTypeOfMerchandise(long productID) throws ServerArchipelException {
		return (int) Math.max(0, id("select TYPEOFMERCHANDISE from PRODUCT where PRODUCT_ID = ?", productID));
	}

	@Override
	public int getFulfillmentGroup(long productID) throws ServerArchipelException {
		return (int) Math.max(0, id("select FULFILLMENTGROUP from PRODUCT where PRODUCT_ID = ?", productID));
	}

	@Override
	public int getPackingAmount(long productID) throws ServerArchipelException {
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
		return !column("select 1 from PRODUCT where PRODUCT_ID = ? and RECORDPASSIVESTOCK = 'Y'", productID).isEmpty();
	}

	@Override
	public boolean isUniquePoolItem(long serialProductID) throws ServerArchipelException {
		return !column("select 1 from PRODUCT where PRODUCT_ID = ? and UNIQUEPOOLITEM = 'Y'", serialProductID).isEmpty();
	}

	@Override
	public boolean isAlternativeSizeReservation(long productID) throws ServerArchipelException {
		return !column("select 1 from PRODUCT where PRODUCT_ID = ? and ALTERNATIVESIZERESERVATION = 'Y'", productID).isEmpty();
	}

	@Override
	public double getAutoReplacementPercentage(long ID) throws ServerArchipelException {
		Double percentage = firstRow("select AUTOREPLACEMENT from PRODUCT where PRODUCT_ID = ?", rs -> rs.getDouble(1), ID);
		return percentage == null ? 0 : percentage;
	}

	@Override
	public long getSupplierID(long productID) throws ServerArchipelException {
		return Math.max(0, id("select SUPPLIER_ID from PRODUCT where PRODUCT_ID = ?", productID));
	}

	/** The product's own supplier, loaded; null when the product has none. */
	@Override
	public Supplier getSupplierInfo(long productID) throws ServerArchipelException {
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
		return Math.max(0, id("select PRODUCT_ID from PRODUCT where CODE = ?", ArticleCode));
	}

	@Override
	public long getMaxLegacyProductCode() throws ServerArchipelException {
		return Math.max(0, id("select max(cast(LEGACYPRODUCTCODE as NUMBER(19))) from PRODUCT where LEGACYPRODUCTCODE is not null"));
	}

	/** Id, code, description in the session's language, product group and type of merchandise. */
	@Override
	public Product getProductMinimalInfo(long ID) throws ServerArchipelException {
		Product p = new Product(ID);
		loadProductDefined(p, ID);
		return p;
	}

	@Override
	public void loadProductDefined(Product product, long productID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE, SIZETYPE_ID from PRODUCT where PRODUCT_ID = ?");
			stmt.setLong(1, productID);
			rs = stmt.executeQuery();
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
			product.setAllDescriptions(pdDescr.loadDescriptions(productID));
			product.setStrDescription(getProductDescriptionForProduct(productID));
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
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
		product.setCode(firstRow("select CODE from PRODUCT where PRODUCT_ID = ?", rs -> rs.getString(1), product.getID()));
		String descr = getDescription(language == null ? 1 : language.getID(), product.getID());
		product.setStrDescription(descr);
		if (language != null) {
			product.setAllDescriptions(language, descr);
		}
	}

	/** The product with its sizes and finishing methods loaded. */
	@Override
	public Product loadProdSizesAndProdFM(Product product) throws ServerArchipelException {
		product.setAllProductSizes(new ArrayList(((IPDProductSize) getPersistenceDelegateByPO(ProductSize.class)).loadAll(product.getID())));
		product.setAllProductFinishingMethods(new ArrayList(((IPDProductFinishingMethod) getPersistenceDelegateByPO(ProductFinishingMethod.class)).loadAll(product.getID())));
		return product;
	}

	@Override
	public boolean existsFinMethodSize(long productID, long custID) throws ServerArchipelException {
		return !column("select 1 from PRODUCTFINISHINGMETHOD where PRODUCT_ID = ?", productID).isEmpty();
	}

	@Override
	public boolean hasModels(long productID) throws ServerArchipelException {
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
		Product p = new Product(parentID > 0 ? parentID : child.getID());
		p.setCode(firstRow("select CODE from PRODUCT where PRODUCT_ID = ?", rs -> rs.getString(1), p.getID()));
		p.setStrDescription(getDescription(languageID, p.getID()));
		child.setParentProduct(p);
		return p;
	}

	private static final String CUSTOMER_ACTIVITY_OF_PRODUCT = " from CUSTOMERACTIVITIES CA join PRODUCTGROUP PG on PG.ACTIVITY_ID = CA.ACTIVITY_ID "
			+ "join PRODUCT P on P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID where CA.CUSTOMER_ID = ? and P.PRODUCT_ID = ?";

	/** The business unit with that id, loaded; null for 0. */
	private BusinessUnit loadBusinessUnit(long businessUnitID) throws ServerArchipelException {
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
		return loadBusinessUnit(Math.max(0, id("select max(CA.INTERNALPROCESSINGBU_ID)" + CUSTOMER_ACTIVITY_OF_PRODUCT,
				customerID > 0 ? customerID : branchID, productID)));
	}

	/** The processing business unit of the customer's activity the product's group belongs to; null when none. */
	@Override
	public BusinessUnit getProcessingBUByProductGroup(long productID, long customerID) throws ServerArchipelException {
		return loadBusinessUnit(Math.max(0, id("select max(CA.PROCESSBUSINESSUNIT_ID)" + CUSTOMER_ACTIVITY_OF_PRODUCT, customerID, productID)));
	}

	/**
	 * Id, code and description of each product of the list, as the item-dispense service asks it:
	 * (product ids, language id). Ids without a product are left out.
	 */
	@Override
	public List<ItemDispenseProductDTO> getAllProducts(List<Long> productIDs, long languageID) throws ServerArchipelException {
		List<ItemDispenseProductDTO> result = new ArrayList<ItemDispenseProductDTO>();
		if (productIDs == null) {
			return result;
		}
		for (Long id : productIDs) {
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
		product.setPackType((int) Math.max(0, id("select PACKTYPE from PRODUCT where PRODUCT_ID = ?", product.getID())));
		return product;
	}

	/** The product's fabric, as an id list (empty when the product has none). */
	@Override
	public long[] getFabricIDsForProduct(long productId) throws ServerArchipelException {
		long fabricID = Math.max(0, id("select FABRIC_ID from PRODUCT where PRODUCT_ID = ?", productId));
		return fabricID > 0 ? new long[] { fabricID } : new long[0];
	}

	/** The product with its fabric loaded (code, descriptions); the finishing method changes nothing here. */
	@Override
	public Product getProductFabricInfo(long productID, long defaultFinishingMethodID) throws ServerArchipelException {
		Product p = new Product(productID);
		loadInfo(p);
		if (p.getFabric() != null) {
			genericLoad(p.getFabric());
		}
		return p;
	}

	@Override
	public ArrayList getProductListPerCustomer(DTOProductSearchCriteria dto) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductListPerCustomer not written yet");
	}

	@Override
	public ArrayList getProductListPerCustomer(long plpcID, long branchID, boolean showInactiveLines, boolean showOnlyGarments, ArrayList tmpCIDs) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductListPerCustomer not written yet");
	}

	@Override
	public ArrayList getProductListPerCustomer(long branchID, long customerID, Boolean isGarments, ArrayList plpcIDs, ArrayList tmpCIDs, boolean showOnlyGarments) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductListPerCustomer not written yet");
	}

	@Override
	public ArrayList getProductListPerCustomer(long branchID, long customerID, Boolean isGarments, ArrayList plpcIDs, ArrayList tmpCIDs, String productFilter) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductListPerCustomer not written yet");
	}

	@Override
	public ArrayList getProductListPerCustomer(long branchID, long customerID, Boolean isGarments, ArrayList plpcIDs, boolean excludeInactiveLines, boolean showOnlyGarments, long SRID, long factoryScheduleID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductListPerCustomer not written yet");
	}

	@Override
	public ArrayList getProductListPerCustomer(long branchID, long customerID, long productID, boolean excludeInactiveLines, boolean excludeInactiveCustProd, java.sql.Date newOrRevCalc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductListPerCustomer not written yet");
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

	@Override
	public ArrayList<ProductModificationGroup> loadAllModificationGroups(long ID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.loadAllModificationGroups not written yet");
	}

	@Override
	public ArrayList<ProductModificationGroup> loadAllModificationGroups(long ID, boolean loadAllStructure) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.loadAllModificationGroups not written yet");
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
	public List getGarmentsForWEB(long branchID, long customerID, long productID, boolean orParts) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getGarmentsForWEB not written yet");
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

	@Override
	public BusinessUnit getProcessBusinessUnit(long plantID, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProcessBusinessUnit not written yet");
	}

	@Override
	public ArrayList getAllStockRoomProducts(long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllStockRoomProducts not written yet");
	}

	@Override
	public ArrayList getCollectionToExportForLeanLift(SelectionCriteria selCrit) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getCollectionToExportForLeanLift not written yet");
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
	public ArrayList<Product> getGarmentsForSearchOnWeb(long plantID, long branchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getGarmentsForSearchOnWeb not written yet");
	}

	@Override
	public ArrayList<Product> getResidentialItemsForWeb(long plantID, long branchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getResidentialItemsForWeb not written yet");
	}

	@Override
	public Product loadProdForSearchField(String toSearch, boolean loadDetail) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.loadProdForSearchField not written yet");
	}

	@Override
	public ArrayList getProductListPerCustomer(long plpcID, long branchID, Boolean showInactiveLines, ArrayList plpcIDs, boolean showOnlyGarments) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductListPerCustomer not written yet");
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
	public ArrayList<Product> getAllProductsFromDeliveryHistory(ArrayList<Long> customerIDs, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllProductsFromDeliveryHistory not written yet");
	}

	@Override
	public void updateTurnOverGroupsForProduct(Product product) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.updateTurnOverGroupsForProduct not written yet");
	}

	@Override
	public ArrayList<LAProductDTO> getProductDataForLA(long plantID, long productGroupID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductDataForLA not written yet");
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
	public ArrayList<Product> getAllProductsForWebReport(ArrayList<Long> plantIDs, long internal) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllProductsForWebReport not written yet");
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
	public List<DeliveryDay> getLinenDeliveryDays(long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getLinenDeliveryDays not written yet");
	}

	@Override
	public ArrayList getMerchandiseGarmentsPerCustomer(long customerID, int uniformRights, boolean forPackListManagement) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getMerchandiseGarmentsPerCustomer not written yet");
	}

	@Override
	public long determineLanguageTranslateDescriptionLA(long customerID, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.determineLanguageTranslateDescriptionLA not written yet");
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

	@Override
	public List<BPAReturnProductDTO> getProductsForReturn(String parentCode, String code) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductsForReturn not written yet");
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
		throw new UnsupportedOperationException("PDProduct.existsVertexTaxOnlyProductForProductID not written yet");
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
