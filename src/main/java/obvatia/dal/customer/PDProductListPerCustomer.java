package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.billing.bm6.FactorsBM6;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for PRODUCTLISTPERCUSTOMER rows: the products (size, finishing method) a
 * customer rents or has washed, each active from DATEACTIVE until DATEINACTIVE, with its billing
 * settings. A line is active at a date when DATEACTIVE is on or before it and DATEINACTIVE is empty
 * or after it.
 */
@Repository
@Scope("prototype")
public class PDProductListPerCustomer extends PersistenceDelegate<ProductListPerCustomer> implements IPDProductListPerCustomer {

	/**
	 * Read by position in readDataIntoObject, 27 columns in all: P.CODE and P.TYPEOFMERCHANDISE
	 * are the 25th and 26th and ALLOWRETURNTOSTOCK the 27th. A column added or moved here must
	 * move the matching read too.
	 */
	private static final String COLUMNS = "PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.CUSTOMER_ID, PLPC.PRODUCT_ID, PLPC.SIZEDEFINITION_ID, PLPC.FINISHINGMETHOD_ID,"
			+ " PLPC.DATEACTIVE, PLPC.DATEINACTIVE, PLPC.CUSTOMCODE, PLPC.CUSTOMDESCRIPTION, PLPC.SEASONTYPE_ID, PLPC.CHANGESPERWEEK, PLPC.BILLINGMETHOD,"
			+ " PLPC.QTYFREEOFCHARGE, PLPC.CUSTOMBUNDLESIZE, PLPC.WEARERGARMENTSBUDGETVALUE, PLPC.RENTBUSINESSUNIT_ID, PLPC.PROCESSBU_ID, PLPC.INVENTORYBILLINGTYPE,"
			+ " PLPC.SOILCOUNTMETHOD, PLPC.CODEUNIQUELY, PLPC.RESIDUALVALUESCHEME_ID, PLPC.DEPRECIATIONLOSSSCHEME_ID, PLPC.SYSTEMUSER_ID, PLPC.TIMESTAMP,"
			+ " P.CODE, P.TYPEOFMERCHANDISE, PLPC.ALLOWRETURNTOSTOCK";

	/**
	 * A left join, so a line whose PRODUCT row is missing still loads; its product code then reads
	 * null and its type of merchandise 0.
	 */
	private static final String FROM = " from PRODUCTLISTPERCUSTOMER PLPC left join PRODUCT P on P.PRODUCT_ID = PLPC.PRODUCT_ID";

	/** Active at the date; a null date (no date given) sets no condition. */
	private static final String ACTIVE_ON = " and (PLPC.DATEACTIVE is null or PLPC.DATEACTIVE <= coalesce(?, PLPC.DATEACTIVE))"
			+ " and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE > coalesce(?, DATE '0001-01-01'))";

	/**
	 * Same order as the setters in bindFields, behind PRODUCTLISTPERCUSTOMER_ID, the one column
	 * bindFields does not bind: 25 in all.
	 */
	private static final String INSERT_COLUMNS = "PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, DATEINACTIVE,"
			+ " CUSTOMCODE, CUSTOMDESCRIPTION, SEASONTYPE_ID, CHANGESPERWEEK, BILLINGMETHOD, QTYFREEOFCHARGE, CUSTOMBUNDLESIZE, WEARERGARMENTSBUDGETVALUE,"
			+ " RENTBUSINESSUNIT_ID, PROCESSBU_ID, INVENTORYBILLINGTYPE, SOILCOUNTMETHOD, CODEUNIQUELY, RESIDUALVALUESCHEME_ID, DEPRECIATIONLOSSSCHEME_ID,"
			+ " SYSTEMUSER_ID, TIMESTAMP, ALLOWRETURNTOSTOCK";

	public PDProductListPerCustomer() {
		ID_TABLE = "PRODUCTLISTPERCUSTOMER";
		// One placeholder per INSERT_COLUMNS entry; adding a column means raising the 25.
		CREATE = "insert into PRODUCTLISTPERCUSTOMER (" + INSERT_COLUMNS + ") values (" + getParams(25) + ")";
		// The 24 fields in bindFields order, with the id as the 25th placeholder in the where
		// clause.
		STORE = "update PRODUCTLISTPERCUSTOMER set CUSTOMER_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, DATEACTIVE = ?, DATEINACTIVE = ?,"
				+ " CUSTOMCODE = ?, CUSTOMDESCRIPTION = ?, SEASONTYPE_ID = ?, CHANGESPERWEEK = ?, BILLINGMETHOD = ?, QTYFREEOFCHARGE = ?, CUSTOMBUNDLESIZE = ?,"
				+ " WEARERGARMENTSBUDGETVALUE = ?, RENTBUSINESSUNIT_ID = ?, PROCESSBU_ID = ?, INVENTORYBILLINGTYPE = ?, SOILCOUNTMETHOD = ?, CODEUNIQUELY = ?,"
				+ " RESIDUALVALUESCHEME_ID = ?, DEPRECIATIONLOSSSCHEME_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, ALLOWRETURNTOSTOCK = ? where PRODUCTLISTPERCUSTOMER_ID = ?";
		REMOVE = "delete from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ?";
		LOAD = "select " + COLUMNS + FROM + " where PLPC.PRODUCTLISTPERCUSTOMER_ID = ?";
		// The row lock is held until the transaction ends; SYSTEMUSER_ID and TIMESTAMP are the two
		// values bindFields rewrites on every insert and update.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, ProductListPerCustomer po, int i) throws SQLException {
		// Reads strictly in COLUMNS order; the returned index points past ALLOWRETURNTOSTOCK (28
		// when started at 1), so a caller can read further columns of its own select list.
		po.setID(rs.getLong(i++));
		long customerID = rs.getLong(i++);
		po.setCustomerID(customerID);
		// Customer, and below it product, size and finishing method, are built from their id only;
		// no other fields are loaded.
		po.setCustomer(new Customer(customerID));
		Product product = new Product(rs.getLong(i++));
		po.setProduct(product);
		po.setSizeDefinition(new SizeDefinition(rs.getLong(i++)));
		po.setFinishingMethod(new FinishingMethod(rs.getLong(i++)));
		po.setDateActive(rs.getDate(i++));
		po.setDateInactive(rs.getDate(i++));
		po.setCustomCode(rs.getString(i++));
		po.setCustomDescription(rs.getString(i++));
		long seasonTypeID = rs.getLong(i++);
		// wasNull must follow its getLong directly: a null SEASONTYPE_ID reads as 0, and only
		// wasNull tells it apart, giving a null season type instead of one of id 0.
		po.setSeasonType(rs.wasNull() ? null : new SeasonType(seasonTypeID));
		// Stored as 1 or 0; any value but 1 reads false.
		po.setChangesPerWeek(rs.getInt(i++) == 1);
		po.setBillingMethod(rs.getInt(i++));
		po.setQtyFreeOfCharge(rs.getInt(i++));
		po.setCustomBundleSize(rs.getInt(i++));
		po.setWearerGarmentsBudgetValue(rs.getInt(i++));
		long rentBU = rs.getLong(i++);
		po.setRentBusinessUnit(rs.wasNull() ? null : new BusinessUnit(rentBU));
		long processBU = rs.getLong(i++);
		// processBU_ID keeps 0 for a null column, while the BusinessUnit object below is null.
		po.setProcessBU_ID(processBU);
		po.setProcessingBU(rs.wasNull() ? null : new BusinessUnit(processBU));
		po.setInventoryBillingType(rs.getInt(i++));
		po.setSoilCountMethod(rs.getInt(i++));
		po.setCodeUniquely(rs.getInt(i++) == 1);
		long rvs = rs.getLong(i++);
		po.setResidualValueScheme(rs.wasNull() ? null : new ResidualValueScheme(rvs));
		long dls = rs.getLong(i++);
		po.setDepreciationLossScheme(rs.wasNull() ? null : new ResidualValueScheme(dls));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		// Columns of the left-joined PRODUCT, set on the product object created above.
		product.setCode(rs.getString(i++));
		product.setTypeOfMerchandise(rs.getInt(i++));
		po.setAllowReturnToStock(rs.getLong(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, ProductListPerCustomer po, long sysUserID, int i) throws SQLException {
		// A Customer object, when set, wins over the plain customerID.
		long customerID = po.getCustomer() != null ? po.getCustomer().getID() : po.getCustomerID();
		stmt.setLong(i++, customerID);
		setRef(stmt, i++, po.getProduct());
		setRef(stmt, i++, po.getSizeDefinition());
		setRef(stmt, i++, po.getFinishingMethod());
		stmt.setDate(i++, po.getDateActive());
		stmt.setDate(i++, po.getDateInactive());
		stmt.setString(i++, po.getCustomCode());
		stmt.setString(i++, po.getCustomDescription());
		setRef(stmt, i++, po.getSeasonType());
		stmt.setInt(i++, po.isChangesPerWeek() ? 1 : 0);
		stmt.setInt(i++, po.getBillingMethod());
		stmt.setInt(i++, po.getQtyFreeOfCharge());
		stmt.setInt(i++, po.getCustomBundleSize());
		stmt.setInt(i++, po.getWearerGarmentsBudgetValue());
		setRef(stmt, i++, po.getRentBusinessUnit());
		setRef(stmt, i++, po.getProcessingBU());
		stmt.setInt(i++, po.getInventoryBillingType());
		stmt.setInt(i++, po.getSoilCountMethod());
		stmt.setInt(i++, po.isCodeUniquely() ? 1 : 0);
		setRef(stmt, i++, po.getResidualValueScheme());
		setRef(stmt, i++, po.getDepreciationLossScheme());
		stmt.setLong(i++, sysUserID);
		// The write time, not the timestamp held by po.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(i++, po.getAllowReturnToStock());
		return i;
	}

	@Override
	public ArrayList<ProductListPerCustomer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Null criteria add no condition; "where 0=0" lets the optional condition join with "and".
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + COLUMNS + FROM + " where 0=0" + (where != null ? " and " + where : "")
				+ " order by PLPC.CUSTOMER_ID, P.CODE, PLPC.PRODUCTLISTPERCUSTOMER_ID", sc, rs -> {
			ProductListPerCustomer po = new ProductListPerCustomer();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Both PLPC and P are in FROM, so these properties need the table alias.
		if ("customer".equals(property)) {
			return "PLPC.CUSTOMER_ID";
		}
		if ("product".equals(property)) {
			return "PLPC.PRODUCT_ID";
		}
		return super.getDBColumnByProperty(property);
	}

	/** The lines matching the condition (over PLPC and P), with its parameters bound in order. */
	protected ArrayList<ProductListPerCustomer> select(String where, Object... params) throws ServerArchipelException {
		// Newest DATEACTIVE first within product and size, so first() returns the line started
		// last. Example: lines of one product and size starting on day 10 and on day 20 both
		// match; the day 20 line comes first.
		return rows("select " + COLUMNS + FROM + " where " + where
					+ " order by P.CODE, PLPC.SIZEDEFINITION_ID, PLPC.DATEACTIVE desc, PLPC.PRODUCTLISTPERCUSTOMER_ID", rs -> {
			ProductListPerCustomer po = new ProductListPerCustomer();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}

	/**
	 * Null when nothing matches.
	 */
	private ProductListPerCustomer first(String where, Object... params) throws ServerArchipelException {
		ArrayList<ProductListPerCustomer> al = select(where, params);
		return al.isEmpty() ? null : al.get(0);
	}

	private static Date today() {
		return new Date(System.currentTimeMillis());
	}

	// ------------------------------------------------------------------ one line

	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID) throws ServerArchipelException {
		// The date is bound twice, once for each coalesce of ACTIVE_ON. Example: DATEACTIVE day 10
		// and DATEINACTIVE day 20 match dates day 10 to day 19; day 20 no longer matches. A null
		// date matches every line of the customer and product.
		return first("PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ?" + ACTIVE_ON, customerID, productID, date, date);
	}

	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException {
		// Several matching lines are possible; first() takes the one started last.
		return first("PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ? and PLPC.FINISHINGMETHOD_ID = ?" + ACTIVE_ON, customerID,
				productID, sizeID, finishingMethodID, date, date);
	}

	/**
	 * The line of the product, size and finishing method (a negative id leaves it open); onlyActive:
	 * active at date, else the newest line started on or before date; garmentsOnly: products of type
	 * of merchandise 2 (garments). activity is not kept per line here and does not narrow the search.
	 */
	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeID, long finishingMethodID, int activity,
			boolean onlyActive, boolean garmentsOnly) throws ServerArchipelException {
		StringBuilder where = new StringBuilder("PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ?");
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(customerID);
		params.add(productID);
		// Only a negative id leaves the size open; 0 still filters on SIZEDEFINITION_ID = 0. The
		// same holds for the finishing method below.
		if (sizeID >= 0) {
			where.append(" and PLPC.SIZEDEFINITION_ID = ?");
			params.add(sizeID);
		}
		if (finishingMethodID >= 0) {
			where.append(" and PLPC.FINISHINGMETHOD_ID = ?");
			params.add(finishingMethodID);
		}
		// Without onlyActive only the start is tested, so ended lines still match; with select's
		// newest-first order this yields the latest line started on or before date. A null date
		// then sets no condition.
		if (onlyActive) {
			where.append(ACTIVE_ON);
			params.add(date);
			params.add(date);
		} else {
			where.append(" and (PLPC.DATEACTIVE is null or PLPC.DATEACTIVE <= coalesce(?, PLPC.DATEACTIVE))");
			params.add(date);
		}
		if (garmentsOnly) {
			where.append(" and P.TYPEOFMERCHANDISE = 2");
		}
		// params must stay in the order their placeholders appear in where.
		return first(where.toString(), params.toArray());
	}

	/** As the 8-argument form; withPrices also loads the prices in force at date. */
	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeID, long finishingMethodID, int activity,
			boolean onlyActive, boolean garmentsOnly, boolean withPrices, boolean anyFinishingMethod) throws ServerArchipelException {
		// anyFinishingMethod passes -1, which leaves the finishing method open.
		ProductListPerCustomer plpc = getProductListPerCustomer(date, customerID, productID, sizeID, anyFinishingMethod ? -1 : finishingMethodID, activity,
				onlyActive, garmentsOnly);
		if (plpc != null && withPrices) {
			getAllPricesForPlpc(plpc, date, -1);
		}
		return plpc;
	}

	/** As the 10-argument form; loadDetails also loads the line's prices (as withPrices does). */
	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeID, long finishingMethodID, int activity,
			boolean onlyActive, boolean garmentsOnly, boolean withPrices, boolean anyFinishingMethod, boolean loadDetails) throws ServerArchipelException {
		return getProductListPerCustomer(date, customerID, productID, sizeID, finishingMethodID, activity, onlyActive, garmentsOnly, withPrices || loadDetails,
				anyFinishingMethod);
	}

	public ProductListPerCustomer getProductListPerCustomerLoadInfo(Date date, long customerID, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException {
		return getProductListPerCustomer(date, customerID, productID, sizeID, finishingMethodID);
	}

	public ProductListPerCustomer getProductListPerCustomerForIssue(Date date, long customerID, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException {
		// For an issue the line of another finishing method of the same size will do.
		ProductListPerCustomer plpc = getProductListPerCustomer(date, customerID, productID, sizeID, finishingMethodID);
		// With the finishing method open, the line with the newest DATEACTIVE among that size's
		// finishing methods is taken.
		return plpc != null ? plpc : getProductListPerCustomer(date, customerID, productID, sizeID, -1, 0, true, false);
	}

	public ProductListPerCustomer getOldProductListPerCustomer(Date date, long customerID, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException {
		// The newest line started on or before date, active or not (for losses of garments no longer in the list).
		return getProductListPerCustomer(date, customerID, productID, sizeID, finishingMethodID, 0, false, false);
	}

	public ProductListPerCustomer getAdditionalInfoForSoilTicket(long productID, long sizeID, long finishingMethodID, long customerID)
			throws ServerArchipelException {
		return getProductListPerCustomer(today(), customerID, productID, sizeID, finishingMethodID);
	}

	public long getPlpcId(long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		return getActiveProductListPerCustomerID(customerID, productID, sizeID, finishingMethodID);
	}

	public long getActiveProductListPerCustomerID(long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException {
		ProductListPerCustomer plpc = getProductListPerCustomer(today(), customerID, productID, sizeID, fmID);
		return plpc == null ? -1 : plpc.getID();
	}

	public long getFinishingMethodForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		// The finishing method itself when the customer has a line with it, else that of the customer's active line of the size.
		ProductListPerCustomer plpc = getProductListPerCustomer(today(), customerID, productID, sizeID, finishingMethodID, 0, true, false);
		if (plpc == null) {
			plpc = getProductListPerCustomer(today(), customerID, productID, sizeID, -1, 0, true, false);
		}
		// readDataIntoObject always sets a FinishingMethod, so this reads 0 when the line's
		// FINISHINGMETHOD_ID is null.
		return plpc == null ? -1 : plpc.getFinishingMethod().getID();
	}

	public long getStandardFinishingMethodForClient(long clientID, long productID) throws ServerArchipelException {
		// The finishing method of the active line of the product at the client's customer.
		ProductListPerCustomer plpc = first("PLPC.CUSTOMER_ID = (select CUSTOMER_ID from CLIENT where CLIENT_ID = ?) and PLPC.PRODUCT_ID = ?" + ACTIVE_ON,
				clientID, productID, today(), today());
		// Also -1 when there is no CLIENT row: the sub-select is then null and matches no line.
		return plpc == null ? -1 : plpc.getFinishingMethod().getID();
	}

	public long getExistingStandardProduct(long customerID, long productID) throws ServerArchipelException {
		// Size and finishing method are open: by select's order, the newest-started line of the
		// lowest size id.
		ProductListPerCustomer plpc = getProductListPerCustomer(today(), customerID, productID);
		return plpc == null ? -1 : plpc.getID();
	}

	/** The line active on the date; without a date (as the rent business unit look-up asks), today. */
	public ProductListPerCustomer getPLPCRentBU(long customerID, long productID, long sizeID, long finishingmethodID, Date date) throws ServerArchipelException {
		return getProductListPerCustomer(date == null ? new Date(System.currentTimeMillis()) : date, customerID, productID, sizeID, finishingmethodID);
	}

	public void updateRentBUFromPLPC(long customerID, long fromBusinessUnitID, long toBusinessUnitID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Touches every line of the customer on the old unit, ended ones included; lines with
			// a null RENTBUSINESSUNIT_ID never match "= ?".
			stmt = Transaction.getConnection().prepareStatement("update PRODUCTLISTPERCUSTOMER set RENTBUSINESSUNIT_ID = ? where CUSTOMER_ID = ?"
					+ " and RENTBUSINESSUNIT_ID = ?");
			stmt.setLong(1, toBusinessUnitID);
			stmt.setLong(2, customerID);
			stmt.setLong(3, fromBusinessUnitID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Closed in finally, so a failed update also releases the statement; the transaction's
			// connection stays open.
			DbUtils.close(stmt);
		}
	}

	public ProductListPerCustomer getPLPCbelongingToRAT(long id) throws ServerArchipelException {
		// The line of the route assistant transaction's customer, product, size and finishing method.
		return first("exists (select 1 from ROUTEASSISTANTTRANSACTION RAT where RAT.ROUTEASSISTANTTRANSACTION_ID = ? and RAT.CUSTOMER_ID = PLPC.CUSTOMER_ID"
				+ " and RAT.PRODUCT_ID = PLPC.PRODUCT_ID and RAT.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID and RAT.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID)"
				+ ACTIVE_ON, id, today(), today());
	}

	public ProductListPerCustomer getProductListPerCustomerForLA(long customerID, ProductListPerDistributionPoint plpd) throws ServerArchipelException {
		// plpd must carry product, size and finishing method; a null one throws before the query.
		return getProductListPerCustomer(today(), customerID, plpd.getProduct().getID(), plpd.getSizeDefinition().getID(), plpd.getFinishingMethod().getID());
	}

	public ProductListPerCustomer getProductListPerCustomerForResValue(Date date, long customerID, long productId, long sizeId, long fmId,
			ProductListPerCustomer plpcForUnqOrPackProd) throws ServerArchipelException {
		// Falls back to the given line, which may itself be null.
		ProductListPerCustomer plpc = getOldProductListPerCustomer(date, customerID, productId, sizeId, fmId);
		return plpc != null ? plpc : plpcForUnqOrPackProd;
	}

	public int checkImpProductAssignPLPC(long custID, long prodID, long finID, Date date) throws ServerArchipelException {
		// -1: no line of the customer for product and finishing method; 0: only inactive ones; 1: an active one.
		if (id("select count(*) from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ? and FINISHINGMETHOD_ID = ?", custID, prodID, finID) == 0) {
			return -1;
		}
		// Size is not compared in either count. With a null date ACTIVE_ON sets no condition, so
		// any existing line gives 1.
		return id("select count(*) from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and PLPC.FINISHINGMETHOD_ID = ?"
				+ ACTIVE_ON, custID, prodID, finID, date, date) > 0 ? 1 : 0;
	}

	public long getSpecialSizeID() throws ServerArchipelException {
		// The size definition that stands for "special size" (setting SPECIALSIZECODE, default "SPEC").
		String code = AppServer.getStringSettingValue("SPECIALSIZECODE");
		// A null or empty setting falls back to "SPEC"; min picks one id when several sizes share
		// the code, and the result is never below 0.
		return Math.max(0, id("select min(SIZEDEFINITION_ID) from SIZEDEFINITION where CODE = ?", code == null || code.isEmpty() ? "SPEC" : code));
	}

	// ------------------------------------------------------------------ prices and inventory

	public ProductListPerCustomer getAllPricesForPlpc(ProductListPerCustomer plpc, Date currentDate, int deliveryFrequency) throws ServerArchipelException {
		PricesPDHelper prices = new PricesPDHelper();
		// All four types are looked up at currentDate and stored on the line, whatever findPrice
		// answers.
		for (int type : new int[] { PricesPDHelper.WASH, PricesPDHelper.RENT, PricesPDHelper.REPLACEMENT, PricesPDHelper.SALES }) {
			GenericPrice p = prices.findPrice(type, plpc, currentDate);
			plpc.setCurrentPrice(type, p);
		}
		return plpc;
	}

	/**
	 * The customer's rental quantity of product, size and finishing method at date (the sum of the
	 * rental quantity adjustments of its product lines per distribution point up to that date); a
	 * positive distribution point limits it to that point.
	 */
	public int getCirculatingInventory(long customerID, long distributionPointID, Date date, long productID, long sizeID, long finishingMethodID,
			boolean onlyCOG) throws ServerArchipelException {
		// The net of all adjustments dated up to date, with undated ones always counted. A zero or
		// negative distributionPointID (bound twice) takes every point of the customer, and a
		// negative net is returned as 0. Example: +20, -5 and +3 give 18; +2 and -6 give 0.
		return (int) Math.max(0, id("select coalesce(sum(RQA.QUANTITY), 0) from RENTALQTYADJUSTMENT RQA, PRODUCTLISTPERDISTRIBPOINT PLPDP, DISTRIBUTIONPOINT DIP,"
				+ " DEPARTMENT DEP where RQA.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and DIP.DISTRIBUTIONPOINT_ID = PLPDP.DISTRIBUTIONPOINT_ID"
				+ " and DEP.DEPARTMENT_ID = DIP.DEPARTMENT_ID and DEP.CUSTOMER_ID = ? and (? <= 0 or DIP.DISTRIBUTIONPOINT_ID = ?) and PLPDP.PRODUCT_ID = ?"
				+ " and PLPDP.SIZEDEFINITION_ID = ? and PLPDP.FINISHINGMETHOD_ID = ? and (RQA.ADJUSTMENTDATE is null or RQA.ADJUSTMENTDATE <= ?)",
				customerID, distributionPointID, distributionPointID, productID, sizeID, finishingMethodID, date));
	}

	public boolean isProductBM6(long productID, long sizeID, long finishingMethodID, long customerID) throws ServerArchipelException {
		// Billing method 6 of the customer's active line.
		return id("select count(*) from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ?"
				+ " and PLPC.FINISHINGMETHOD_ID = ? and PLPC.BILLINGMETHOD = 6" + ACTIVE_ON, customerID, productID, sizeID, finishingMethodID, today(), today()) > 0;
	}

	public FactorsBM6 getBM6CurrentFactors(long id) throws ServerArchipelException {
		// The BM6 level of the line's contract product, when it has one.
		FactorsBM6 factors = new FactorsBM6();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The latest start on or before today, with undated rows included.
			stmt = Transaction.getConnection().prepareStatement("select LEVELBM6 from CONTRACTPRODUCTBM6 where PRODUCTLISTPERCUSTOMER_ID = ?"
					+ " and (STARTDATE is null or STARTDATE <= ?) order by STARTDATE desc");
			stmt.setLong(1, id);
			stmt.setDate(2, today());
			rs = stmt.executeQuery();
			// Only the first row, the latest start, is read.
			if (rs.next()) {
				factors.setLevelBM6(rs.getString(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// With no row the factors keep their default level.
		return factors;
	}

	// ------------------------------------------------------------------ lists of lines

	public ArrayList getAllProductsForASCIIOrderForm(long customerID, long languageID) throws ServerArchipelException {
		// The order forms print the products of the customer's lines active today (code, descriptions in all languages).
		ArrayList<Product> al = rows("select distinct P.PRODUCT_ID, P.CODE from PRODUCTLISTPERCUSTOMER PLPC, PRODUCT P where P.PRODUCT_ID = PLPC.PRODUCT_ID"
				+ " and PLPC.CUSTOMER_ID = ?" + ACTIVE_ON + " order by P.CODE", rs -> {
					// Rows are distinct per product, since a product has one line per size and
					// finishing method.
					Product p = new Product(rs.getLong(1));
					p.setCode(rs.getString(2));
					return p;
				}, customerID, today(), today());
		DescriptionObjectPDHelper descriptions = new DescriptionObjectPDHelper();
		descriptions.initialize("PRODUCT_DESC");
		try {
			for (Product p : al) {
				// One description query per product.
				p.setAllDescriptions(descriptions.loadDescriptions(p.getID()));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		return al;
	}

	/**
	 * A null invoiceDate takes every soil-count line of the customer.
	 */
	public ArrayList getSoilPLPC(Customer customer, Date invoiceDate) throws ServerArchipelException {
		// The lines billed on soil counts (soil count method set) active at the invoice date.
		return select("PLPC.CUSTOMER_ID = ? and PLPC.SOILCOUNTMETHOD > 0" + ACTIVE_ON, customer.getID(), invoiceDate, invoiceDate);
	}

	/**
	 * businessUnitID is bound twice, once for the "< 0" test and once for the comparison.
	 */
	public ArrayList getPLPCForLossChargesToInvoice(Customer customer, Date date, long businessUnitID) throws ServerArchipelException {
		// Lines of the customer rented from the business unit (a negative id: any) active at date.
		return select("PLPC.CUSTOMER_ID = ? and (? < 0 or PLPC.RENTBUSINESSUNIT_ID = ?)" + ACTIVE_ON, customer.getID(), businessUnitID, businessUnitID, date, date);
	}

	public ArrayList getPLPCToInvoice(Customer customer, Date fromDate, Date toDate, long languageID, long billingMethod, boolean onlyGarments)
			throws ServerArchipelException {
		return getPLPCToInvoice(customer, fromDate, toDate, languageID, billingMethod, onlyGarments, false);
	}

	/**
	 * The lines of the customer active in fromDate..toDate, of the billing method (negative: any);
	 * onlyGarments: garments only; withPrices: with the prices in force at toDate. The invoice
	 * generators pass the plant's language (languageID) for the lines' texts.
	 */
	public ArrayList getPLPCToInvoice(Customer customer, Date fromDate, Date toDate, long languageID, long billingMethod, boolean onlyGarments,
			boolean withPrices) throws ServerArchipelException {
		// A line counts when its period overlaps fromDate..toDate: started on or before toDate and
		// not ended on or before fromDate; toDate is bound before fromDate. Example: for the
		// period day 10 to day 20, a line from day 5 with DATEINACTIVE day 12 is included, and one
		// with DATEINACTIVE day 10 is not.
		ArrayList<ProductListPerCustomer> lines = select("PLPC.CUSTOMER_ID = ? and (? < 0 or PLPC.BILLINGMETHOD = ?)"
				+ (onlyGarments ? " and P.TYPEOFMERCHANDISE = 2" : "") + " and (PLPC.DATEACTIVE is null or PLPC.DATEACTIVE <= ?)"
				+ " and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE > ?)", customer.getID(), billingMethod, billingMethod,
				toDate, fromDate);
		// the invoice runs read each line's size code (size "*": all sizes of the standard deliveries)
		for (ProductListPerCustomer plpc : lines) {
			// One query per line; readDataIntoObject always sets a SizeDefinition, so
			// getSizeDefinition is not null.
			plpc.getSizeDefinition().setCode(firstRow("select CODE from SIZEDEFINITION where SIZEDEFINITION_ID = ?", rs -> rs.getString(1),
					plpc.getSizeDefinition().getID()));
		}
		if (withPrices) {
			for (ProductListPerCustomer plpc : lines) {
				// Prices in force at the end of the period.
				getAllPricesForPlpc(plpc, toDate, -1);
			}
		}
		return lines;
	}

	/** The lines of the customer to invoice on the invoice date, with the prices in force that day (the direct invoices bill them). */
	public ArrayList<ProductListPerCustomer> getPLPCToInvoice(Customer customer, Date invoiceDate, long languageID) throws ServerArchipelException {
		// The same date as both ends: the lines active that day, for every billing method and
		// merchandise type.
		return getPLPCToInvoice(customer, invoiceDate, invoiceDate, languageID, -1, false, true);
	}

	// ------------------------------------------------------------------ garment dispensers

	public void markPLPCsGDImportRelevant(ArrayList<ProductListPerCustomer> listPLPC) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// One update per line; an empty list changes nothing, and the flag is never cleared
			// here.
			stmt = Transaction.getConnection().prepareStatement("update PRODUCTLISTPERCUSTOMER set GDIMPORTRELEVANT = 1 where PRODUCTLISTPERCUSTOMER_ID = ?");
			for (ProductListPerCustomer plpc : listPLPC) {
				stmt.setLong(1, plpc.getID());
				stmt.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public ArrayList<ProductListPerCustomer> getActivePLPCGarmentsForGDImportRelevant(long customerID) throws ServerArchipelException {
		return select("PLPC.CUSTOMER_ID = ? and P.TYPEOFMERCHANDISE = 2 and PLPC.GDIMPORTRELEVANT = 1" + ACTIVE_ON, customerID, today(), today());
	}

	/**
	 * The line's own id is excluded. Finishing method is not compared, so an active line of the
	 * same size with another finishing method counts as another row.
	 */
	public boolean isPLPCTheOnlyRowActive(Connection connection, ProductListPerCustomer next, boolean garmentsOnly) throws ServerArchipelException {
		// No other active line of the customer for the same product and size.
		return id("select count(*) from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ?"
				+ " and PLPC.PRODUCTLISTPERCUSTOMER_ID <> ?" + ACTIVE_ON, next.getCustomer() != null ? next.getCustomer().getID() : next.getCustomerID(),
				next.getProduct().getID(), next.getSizeDefinition().getID(), next.getID(), today(), today()) == 0;
	}
}
