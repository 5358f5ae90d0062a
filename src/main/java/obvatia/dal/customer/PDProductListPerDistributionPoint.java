/*
 * Loads, stores and queries product lines of distribution points, each tying a point to a product,
 * size and finishing method with rental quantities and contract periods. The inherited statements
 * set in the constructor run through bindFields and readDataIntoObject, whose order must match
 * COLUMNS and the statements' column lists; the other queries reuse COLUMNS and readDataIntoObject
 * so their rows map the same way. Standard-delivery amounts for a day come from one shared join
 * whose day-number placeholder is bound before the where clause's values. Count sequences are
 * moved by update passes that selectWithLockCountSequenceForDistribPoint can lock first, and
 * transferSoil writes soil count headers and lines directly.
 */
package obvatia.dal.customer;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Product;
import obvatia.bl.customer.DistributionPoint;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
import obvatia.dto.la.LAProductsPerDistributionPointDTO;
import obvatia.dto.product.DTOProductForConsNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for PRODUCTLISTPERDISTRIBUTIONPOINT rows.
 */
@Repository
@Scope("prototype")
public class PDProductListPerDistributionPoint extends PersistenceDelegate<ProductListPerDistributionPoint> implements IPDProductListPerDistributionPoint {

	/**
	 * Thirteen columns, in the order readDataIntoObject reads them; bindFields writes the twelve
	 * after the id in the same order. getAllProductSequencesForWeb counts the commas in this
	 * string to find the column after the product texts, so a column added here must be a plain
	 * name with no comma inside it.
	 */
	private static final String COLUMNS = "PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID, PLPDP.DISTRIBUTIONPOINT_ID, PLPDP.PRODUCT_ID, PLPDP.SIZEDEFINITION_ID, PLPDP.FINISHINGMETHOD_ID, PLPDP.RENTALQUANTITY, PLPDP.FUTURERENTALQUANTITY, PLPDP.FUTUREPOSITIVERENTALQUANTITY, PLPDP.CONTRACTPERIOD, PLPDP.PROLONGATIONPERIOD, PLPDP.CANCELADVANCEPERIOD, PLPDP.SYSTEMUSER_ID, PLPDP.TIMESTAMP";

	/** The standard-delivery amounts of a point's product line on the day number bound first (lines not ended). */
	private static final String STANDARD_DELIVERY_OF_DAY = " left join STANDARDDELIVERYLINE SDL on SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID"
			+ " and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE > CURRENT_DATE)"
			+ " left join STANDARDDELIVERYAMOUNT SDA on SDA.STANDARDDELIVERYLINE_ID = SDL.STANDARDDELIVERYLINE_ID and SDA.DAY_ID in (select DAY_ID from DAY where DAYNUMBER = ?)";

	/** Status of a soil count still open, and of a completed one (SettlementAndSoilCountProcessing). */
	private static final int SOIL_COUNT_OPEN = 1;
	/**
	 * transferSoil's look-up skips only soil counts with this status; coalesce turns a missing
	 * status into 0, so a soil count without a status is treated as open.
	 */
	private static final int SOIL_COUNT_COMPLETED = 2;
	/** transferSoil's answer for a line transferred. */
	private static final int TRANSFER_SOIL_OK = 0;

	public PDProductListPerDistributionPoint() {
		ID_TABLE = "PRODUCTLISTPERDISTRIBPOINT";
		// getParams(13) gives one placeholder per insert column, with the id first; STORE sets the
		// twelve other columns and takes the id last in its where clause. LOCK_AND_GET_UPD_INFO
		// reads the last user and timestamp of the row with a for update lock, which holds until
		// the transaction ends.
		CREATE = "insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, RENTALQUANTITY, FUTURERENTALQUANTITY, FUTUREPOSITIVERENTALQUANTITY, CONTRACTPERIOD, PROLONGATIONPERIOD, CANCELADVANCEPERIOD, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(13) + ")";
		STORE = "update PRODUCTLISTPERDISTRIBPOINT set DISTRIBUTIONPOINT_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, RENTALQUANTITY = ?, FUTURERENTALQUANTITY = ?, FUTUREPOSITIVERENTALQUANTITY = ?, CONTRACTPERIOD = ?, PROLONGATIONPERIOD = ?, CANCELADVANCEPERIOD = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTLISTPERDISTRIBPOINT_ID = ?";
		REMOVE = "delete from PRODUCTLISTPERDISTRIBPOINT where PRODUCTLISTPERDISTRIBPOINT_ID = ?";
		LOAD = "select " + COLUMNS + " from PRODUCTLISTPERDISTRIBPOINT PLPDP where PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRODUCTLISTPERDISTRIBPOINT where PRODUCTLISTPERDISTRIBPOINT_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, ProductListPerDistributionPoint po, int i) throws SQLException {
		// Each foreign key is read with getLong and then checked with wasNull, because getLong
		// returns 0 for SQL NULL; a missing key so becomes a null reference rather than an object
		// with id 0. The quantity and period columns have no such check, so NULL in them reads as
		// 0. The index returned is the one after the thirteenth column, which lets callers read
		// columns appended after COLUMNS.
		po.setID(rs.getLong(i++));
		long dpID = rs.getLong(i++);
		po.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(dpID));
		long productID = rs.getLong(i++);
		po.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeID = rs.getLong(i++);
		po.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeID));
		long fmID = rs.getLong(i++);
		po.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(fmID));
		po.setRentalQuantity(rs.getInt(i++));
		po.setFutureRentalQuantity(rs.getInt(i++));
		po.setFuturePositiveRentalQuantity(rs.getInt(i++));
		po.setContractPeriod(rs.getInt(i++));
		po.setProlongationPeriod(rs.getInt(i++));
		po.setCancelAdvancePeriod(rs.getLong(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	/**
	 * Binds the reference's id, or SQL NULL typed NUMERIC when the reference is absent, so a line
	 * saved without a point, product, size or finishing method keeps NULL in that column and
	 * readDataIntoObject reads it back as a null reference.
	 */
	private static void setId(PreparedStatement stmt, int i, PersistentObject po) throws SQLException {
		if (po == null) {
			stmt.setNull(i, Types.NUMERIC);
		} else {
			stmt.setLong(i, po.getID());
		}
	}

	/**
	 * Binds twelve values in the order of STORE's set list and of CREATE's columns after the id.
	 * The timestamp is always the current time rather than the object's, and the user is the
	 * sysUserID passed in. It returns the next free index, which a caller needs in order to bind
	 * STORE's trailing id.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, ProductListPerDistributionPoint po, long sysUserID, int i) throws SQLException {
		setId(stmt, i++, po.getDistributionPoint());
		setId(stmt, i++, po.getProduct());
		setId(stmt, i++, po.getSizeDefinition());
		setId(stmt, i++, po.getFinishingMethod());
		stmt.setInt(i++, po.getRentalQuantity());
		stmt.setInt(i++, po.getFutureRentalQuantity());
		stmt.setInt(i++, po.getFuturePositiveRentalQuantity());
		stmt.setInt(i++, po.getContractPeriod());
		stmt.setInt(i++, po.getProlongationPeriod());
		stmt.setLong(i++, po.getCancelAdvancePeriod());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/** A row of COLUMNS followed by the product's code and description, into a line with its product's texts. */
	private ProductListPerDistributionPoint readWithProductTexts(ResultSet rs) throws SQLException {
		// The two text columns are read at the index readDataIntoObject returns, so a query using
		// this must select them directly after COLUMNS. getProduct() is dereferenced without a
		// check; the queries that use this inner-join PRODUCT on the line's product id, so each of
		// their rows has a product.
		ProductListPerDistributionPoint po = new ProductListPerDistributionPoint();
		int i = readDataIntoObject(rs, po, 1);
		po.getProduct().setCode(rs.getString(i));
		po.getProduct().setStrDescription(rs.getString(i + 1));
		return po;
	}

	/** Adds "and column in (...)" with the values of a selection that is not empty. */
	private static void inList(StringBuilder sql, ArrayList<Object> params, String column, List<Long> values) {
		// A null or empty list adds no condition and so selects all. Otherwise the values go into
		// params in list order right after the condition's text is appended, so calls must come in
		// the order their placeholders appear in the statement.
		if (values != null && !values.isEmpty()) {
			sql.append(" and ").append(prepareConditionsForSqlInSplitted(column, values.size()));
			params.addAll(values);
		}
	}

	/** The lines of the point for the product, size and finishing method, newest first. */
	private ArrayList<ProductListPerDistributionPoint> selectForKey(long distributionPointId, long productId, long sizeId, long finishingMethodId) throws ServerArchipelException {
		// Ordering by descending id puts the highest id first: getLastPLPDP and getPLPD take that
		// element, while getUnique takes the last one, the lowest id. When a point has a single
		// line for the key, both give the same line.
		return rows("select " + COLUMNS + " from PRODUCTLISTPERDISTRIBPOINT PLPDP where PLPDP.DISTRIBUTIONPOINT_ID = ?"
				+ " and PLPDP.PRODUCT_ID = ? and PLPDP.SIZEDEFINITION_ID = ? and PLPDP.FINISHINGMETHOD_ID = ? order by PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID desc", rs -> {
			ProductListPerDistributionPoint po = new ProductListPerDistributionPoint();
			readDataIntoObject(rs, po, 1);
			return po;
		}, distributionPointId, productId, sizeId, finishingMethodId);
	}

	@Override
	public ArrayList getAllProductListPerDistributionPoint(long distributionPointId, boolean thisAll) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: getAllProductListPerDistributionPoint not written yet");
	}

	@Override
	public int getMaxSequenceForDistributionPoint(long distributionPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: getMaxSequenceForDistributionPoint not written yet");
	}

	@Override
	public int getTotalAmountForDay(PersistentObject po, long dayNumber) throws ServerArchipelException {
		ProductListPerDistributionPoint plpdp = (ProductListPerDistributionPoint) po;
		// dayNumber is bound first because STANDARD_DELIVERY_OF_DAY's placeholder sits in the
		// join, before the where clause's point and product. The sum spans every size and
		// finishing method of the product at the point, e.g. amounts 4 and 6 for two sizes on that
		// day give 10; Math.max keeps the result from falling below zero.
		return (int) Math.max(0, id("select sum(SDA.AMOUNT) from PRODUCTLISTPERDISTRIBPOINT PLPDP" + STANDARD_DELIVERY_OF_DAY
				+ " where PLPDP.DISTRIBUTIONPOINT_ID = ? and PLPDP.PRODUCT_ID = ?", dayNumber, plpdp.getDistributionPoint().getID(), plpdp.getProduct().getID()));
	}

	@Override
	public PersistentObject getNormStockForDipAndProduct(long distributionPointId, long productId) throws ServerArchipelException {
		// Returns the point's line for the product with the lowest id, whatever its size and
		// finishing method, or whatever firstRow yields when the point has none; no
		// standard-delivery amount is read here, the result is the line itself.
		return firstRow("select " + COLUMNS + " from PRODUCTLISTPERDISTRIBPOINT PLPDP where PLPDP.DISTRIBUTIONPOINT_ID = ? and PLPDP.PRODUCT_ID = ?"
				+ " order by PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID", rs -> {
					ProductListPerDistributionPoint po = new ProductListPerDistributionPoint();
					readDataIntoObject(rs, po, 1);
					return po;
				}, distributionPointId, productId);
	}

	@Override
	public ProductListPerDistributionPoint getLastPLPDP(long distributionPointId, long productId, long productSizeId, long finishingMethodId) throws ServerArchipelException {
		// The latest line for the key; null when the point has none.
		ArrayList<ProductListPerDistributionPoint> al = selectForKey(distributionPointId, productId, productSizeId, finishingMethodId);
		return al.isEmpty() ? null : al.get(0);
	}

	@Override
	public long getPLPDPID(long distributionPointId, long productId, long productSizeId, long finishingMethodId) throws ServerArchipelException {
		// The id of the latest
		// line for that key, -1 when there is none.
		ArrayList<ProductListPerDistributionPoint> al = selectForKey(distributionPointId, productId, productSizeId, finishingMethodId);
		return al.isEmpty() ? -1 : al.get(0).getID();
	}

	@Override
	public POUpdateInfo swapRows(long poForModificationIdLong, long poForModificationForDeleteIdLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: swapRows not written yet");
	}

	@Override
	public POUpdateInfo swapRows(long poForModificationIdLong, long poForModificationForDeleteIdLong, long poForModificationForDeleteId2Long) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: swapRows not written yet");
	}

	@Override
	public ArrayList<ProductListPerDistributionPoint> getAllPLPDP(long productSizeId, long finishingMethodId, long sizeDefId, long wearerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: getAllPLPDP not written yet");
	}

	@Override
	public ArrayList<ProductListPerDistributionPoint> getAllPLPDPForInternetOrder(long distributionPointId, long customerId, Date date, boolean isMove, boolean fullInfo, int[] availableDateIndex) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: getAllPLPDPForInternetOrder not written yet");
	}

	@Override
	public ArrayList<ProductListPerDistributionPoint> getAllPLPDPForInternetOrder(long distributionPointId, long customerId, Date date, boolean isMove, boolean fullInfo, int[] availableDateIndex, boolean canBeOrdered) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: getAllPLPDPForInternetOrder not written yet");
	}

	@Override
	public ArrayList<ProductListPerDistributionPoint> getAllPLPDPForInternetOrder(long distributionPointId, long customerId, Date date, boolean isMove, boolean fullInfo, int[] availableDateIndex, boolean canBeOrdered, long productId, long sizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: getAllPLPDPForInternetOrder not written yet");
	}

	/**
	 * The five values fill the placeholders in order: constantFullStockDay the join's day number,
	 * then productSizeId, finishingMethodId, sizeDefId and wearerId the point, product, size and
	 * finishing method of the where clause. Math.max keeps the result at zero or above.
	 */
	@Override
	public int getNormStockAmount(long productSizeId, long finishingMethodId, long sizeDefId, long wearerId, int constantFullStockDay) throws ServerArchipelException {
		// Taken as (distribution point, product, size, finishing method, day number), the key of
		// getPLPDPID: the norm stock of the point's line is the standard-delivery amount of its
		// lines not ended on the day given (as getTotalAmountForDay sums it per product).
		return (int) Math.max(0, id("select sum(SDA.AMOUNT) from PRODUCTLISTPERDISTRIBPOINT PLPDP" + STANDARD_DELIVERY_OF_DAY
				+ " where PLPDP.DISTRIBUTIONPOINT_ID = ? and PLPDP.PRODUCT_ID = ? and PLPDP.SIZEDEFINITION_ID = ? and PLPDP.FINISHINGMETHOD_ID = ?",
				constantFullStockDay, productSizeId, finishingMethodId, sizeDefId, wearerId));
	}

	@Override
	public int getNoOfDependentSDL(long distributionPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: getNoOfDependentSDL not written yet");
	}

	@Override
	public ArrayList getAllProductsForExportToEasyMobiDik(long distributionPointId, int dayNumber) throws ServerArchipelException {
		// One row per product of the point: legacy code, code, description in the session's
		// current language, and the standard-delivery amount of the day, 0 through coalesce when
		// there is none. Grouping by product merges its sizes and finishing methods. Values are
		// bound in the order language, day number, point, following the select list, the join and
		// the where clause.
		return rows("select P.LEGACYPRODUCTCODE, P.CODE, " + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT") + ", coalesce(sum(SDA.AMOUNT), 0)"
				+ " from PRODUCTLISTPERDISTRIBPOINT PLPDP join PRODUCT P on P.PRODUCT_ID = PLPDP.PRODUCT_ID" + STANDARD_DELIVERY_OF_DAY
				+ " where PLPDP.DISTRIBUTIONPOINT_ID = ? group by P.PRODUCT_ID, P.LEGACYPRODUCTCODE, P.CODE order by P.CODE",
				rs -> new ArrayList<Object>(java.util.Arrays.asList(rs.getString(1), rs.getString(2), rs.getString(3), Integer.valueOf(rs.getInt(4)))),
				getSession().getCurrentLanguage().getID(), dayNumber, distributionPointId);
	}

	@Override
	public ArrayList changeFinishingMethod(long transactionDate, long productId, long sizeId, long finishingMethodId, long wearerId, String productCode, long countSequence, long country, long closedOrder, long closedUser) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: changeFinishingMethod not written yet");
	}

	@Override
	public ArrayList getLinesToRecordLostCustomer(long distributionPointId, Date bookDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: getLinesToRecordLostCustomer not written yet");
	}

	@Override
	public boolean existsProductListPerDistributionPoint(long distributionPointId, long productSizeId, long finishingMethodId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: existsProductListPerDistributionPoint not written yet");
	}

	@Override
	public short getMaxCountSequence(long distributionPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: getMaxCountSequence not written yet");
	}

	@Override
	public long getFirstFinishingMethod(long distributionPointId, long productId, long productSizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: getFirstFinishingMethod not written yet");
	}

	@Override
	public ProductListPerDistributionPoint getProductListPerDistributionPointForImportOrdersTVNO(Date date, long plplProductIdLong, long plplProductSizeIdLong, long plplDistributionPointIdLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: getProductListPerDistributionPointForImportOrdersTVNO not written yet");
	}

	@Override
	public int getSeqPLPDP_PDA(long distributionPointId, long plantId, long orderId, long productSizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: getSeqPLPDP_PDA not written yet");
	}

	/**
	 * Shifts by newCountSequence minus oldCountSequence each line of the point at or after
	 * oldCountSequence, keeping their relative order: old 3 and new 5 move positions 3, 4 and 7 to
	 * 5, 6 and 9, while lines below 3 stay. A negative difference moves them down. When the point
	 * does not belong to customerIdInt, no row changes.
	 */
	@Override
	public void changeCountSequenceForDistribPoint(long distributionPointId, int newCountSequence, int oldCountSequence, int customerIdInt) throws Exception {
		// the lines of the point counted from position oldCountSequence on move to newCountSequence
		// on (the customer's point: the customer is checked by the point)
		execute("update PRODUCTLISTPERDISTRIBPOINT set COUNTSEQUENCE = COUNTSEQUENCE + ? where DISTRIBUTIONPOINT_ID = ? and COUNTSEQUENCE >= ?"
				+ " and DISTRIBUTIONPOINT_ID in (select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP join DEPARTMENT DE on DE.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " where DE.CUSTOMER_ID = ?)", newCountSequence - oldCountSequence, distributionPointId, oldCountSequence, customerIdInt);
	}

	@Override
	public ArrayList getProdsForSoilCount(long customerId, long distributionPointId, long languageId, Date countDate) throws ServerArchipelException {
		// the lines of the customer's point (every point of the customer without one) whose product line
		// per customer is active on the count date (any date without one), with the product's code
		// and its description in the language.
		ArrayList<Object> params = new ArrayList<>();
		// Values follow the placeholders: the language for the description join, the customer,
		// then the optional point and then the count date twice. A distributionPointId of 0 or
		// less leaves the point open. A line with no description in that language still comes
		// back, with a null description, because of the left join.
		params.add(languageId);
		params.add(customerId);
		String sql = "select " + COLUMNS + ", P.CODE, PD.DESCRIPTION from PRODUCTLISTPERDISTRIBPOINT PLPDP"
				+ " join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PLPDP.DISTRIBUTIONPOINT_ID join DEPARTMENT DE on DE.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " join PRODUCT P on P.PRODUCT_ID = PLPDP.PRODUCT_ID left join PRODUCT_DESC PD on PD.PRODUCT_ID = P.PRODUCT_ID and PD.LANGUAGE_ID = ?"
				+ " where DE.CUSTOMER_ID = ?";
		if (distributionPointId > 0) {
			sql += " and PLPDP.DISTRIBUTIONPOINT_ID = ?";
			params.add(distributionPointId);
		}
		if (countDate != null) {
			sql += " and exists (select 1 from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = DE.CUSTOMER_ID and PLPC.PRODUCT_ID = PLPDP.PRODUCT_ID"
					+ " and PLPC.SIZEDEFINITION_ID = PLPDP.SIZEDEFINITION_ID and PLPC.FINISHINGMETHOD_ID = PLPDP.FINISHINGMETHOD_ID"
					+ " and (PLPC.DATEACTIVE is null or PLPC.DATEACTIVE <= ?) and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE > ?))";
			// The date fills both ends of the active test: a line per customer active from the 1st
			// and inactive from the 10th qualifies on the 9th but not on the 10th, and NULL at
			// either end leaves that end open.
			params.add(new Date(countDate.getTime()));
			params.add(new Date(countDate.getTime()));
		}
		return rows(sql + " order by PLPDP.DISTRIBUTIONPOINT_ID, P.CODE, PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID", this::readWithProductTexts, params.toArray());
	}

	@Override
	public int transferSoil(long customerId, long productId, long sizeDefId, long finishingMethodId, long distributionPointId, long deliveryPointId, long plpcId, long plpdId, int delayedEvenExchange, long deliverySchemeId, int typeOfMerchandise, int lightFrameCount, int keyPadCount, int abUsedCount, long userId, long countDateMillis, String countTime) throws ServerArchipelException {
		// the counts become the line of the PLPD in the customer's open soil count of that day (a new
		// soil count when the customer has none); a line transferred again gets the new counts.
		Date countDate = ABSDateUtils.truncate(new java.util.Date(countDateMillis));
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// Finds the smallest soil count id among the customer's soil count lines of that count
		// date whose soil count is not completed; a soil count is reached only through its lines,
		// so one with no line yet is not found.
		long soilCountId = id("select min(SCL.SOILCOUNT_ID) from SOILCOUNTLINE SCL join SOILCOUNT SC on SC.SOILCOUNT_ID = SCL.SOILCOUNT_ID"
				+ " where SCL.CUSTOMER_ID = ? and SCL.COUNTDATE = ? and coalesce(SC.STATUS, 0) <> ?", customerId, countDate, SOIL_COUNT_COMPLETED);
		if (soilCountId <= 0) {
			// With no open soil count found, a new one is inserted as open; the line inserted
			// below then makes it findable for later transfers of the same customer and day.
			soilCountId = getTableNextID("SOILCOUNT");
			execute("insert into SOILCOUNT (SOILCOUNT_ID, STATUS, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)", soilCountId, SOIL_COUNT_OPEN, userId, now);
		}
		// The eight values shared by both writes: the six counts, then user and time. The update
		// binds them in this order followed by the line id; the insert takes the first six by
		// index and appends user and time itself.
		Object[] counts = { delayedEvenExchange, deliverySchemeId, typeOfMerchandise, lightFrameCount, keyPadCount, abUsedCount,
				userId, now };
		long lineId = id("select SOILCOUNTLINE_ID from SOILCOUNTLINE where SOILCOUNT_ID = ? and PRODUCTLISTPERDISTRIBPOINT_ID = ?", soilCountId, plpdId);
		// A line already in the soil count for this product line per distribution point gets the
		// new counts and keeps its keys, count date and count time; otherwise a new line is
		// inserted with the full key.
		if (lineId > 0) {
			Object[] params = java.util.Arrays.copyOf(counts, counts.length + 1);
			params[counts.length] = lineId;
			execute("update SOILCOUNTLINE set DELAYEDEVENEXCHANGE = ?, DELIVERYSCHEME_ID = ?, TYPEOFMERCHANDISE = ?, COUNTLIGHTFRAME = ?,"
					+ " COUNTKEYPAD = ?, COUNTABUSED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SOILCOUNTLINE_ID = ?", params);
			return TRANSFER_SOIL_OK;
		}
		// Twenty placeholders: line id, soil count, customer, product, size, finishing method,
		// point, delivery point, the two product line ids, count date and time, the six counts,
		// user and time.
		execute("insert into SOILCOUNTLINE (SOILCOUNTLINE_ID, SOILCOUNT_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
				+ " DISTRIBUTIONPOINT_ID, DELIVERYPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID, COUNTDATE, COUNTTIME,"
				+ " DELAYEDEVENEXCHANGE, DELIVERYSCHEME_ID, TYPEOFMERCHANDISE, COUNTLIGHTFRAME, COUNTKEYPAD, COUNTABUSED, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (" + getParams(20) + ")", getTableNextID("SOILCOUNTLINE"), soilCountId, customerId, productId, sizeDefId, finishingMethodId,
				distributionPointId, deliveryPointId, plpcId, plpdId, countDate, countTime, counts[0], counts[1], counts[2],
				counts[3], counts[4], counts[5], userId, now);
		return TRANSFER_SOIL_OK;
	}

	@Override
	public void changeCountSequenceForDistribPoint(long distributionPointId, int offset, int firstFreePosition) throws ServerArchipelException {
		// the lines of the point that the change did
		// not place (their sequence still below the offset) follow the placed ones from firstFreePosition
		// on, in their old order.
		int next = firstFreePosition;
		// Lines at or above offset stay where they are. The rest are renumbered one by one from
		// firstFreePosition in their old order: with firstFreePosition 5 and unplaced lines at 2
		// and 7, they become 5 and 6. A NULL sequence counts as 0 for the filter, so such lines
		// are renumbered too.
		for (Long id : ids("select PRODUCTLISTPERDISTRIBPOINT_ID from PRODUCTLISTPERDISTRIBPOINT where DISTRIBUTIONPOINT_ID = ?"
				+ " and coalesce(COUNTSEQUENCE, 0) < ? order by COUNTSEQUENCE, PRODUCTLISTPERDISTRIBPOINT_ID", distributionPointId, offset)) {
			execute("update PRODUCTLISTPERDISTRIBPOINT set COUNTSEQUENCE = ? where PRODUCTLISTPERDISTRIBPOINT_ID = ?", next++, id);
		}
	}

	@Override
	public void selectWithLockCountSequenceForDistribPoint(long oldPLPDP_distributionPointId) throws ServerArchipelException {
		// Selects the point's count sequences with for update only to lock its rows; the values
		// are discarded. Called first in a transaction, it makes other transactions that lock or
		// change those rows wait until this one ends, so the renumbering passes see a stable set.
		column("select COUNTSEQUENCE from PRODUCTLISTPERDISTRIBPOINT where DISTRIBUTIONPOINT_ID = ? for update", oldPLPDP_distributionPointId);
	}

	@Override
	public ArrayList<ProductListPerDistributionPoint> getAllProductSequencesForWeb(long distributionPointId, long languageId) throws ServerArchipelException {
		// The point's lines in count order, with the product's code and its description in the
		// language.
		return rows("select " + COLUMNS + ", P.CODE, PD.DESCRIPTION, PLPDP.COUNTSEQUENCE from PRODUCTLISTPERDISTRIBPOINT PLPDP"
				+ " join PRODUCT P on P.PRODUCT_ID = PLPDP.PRODUCT_ID left join PRODUCT_DESC PD on PD.PRODUCT_ID = P.PRODUCT_ID and PD.LANGUAGE_ID = ?"
				+ " where PLPDP.DISTRIBUTIONPOINT_ID = ? order by PLPDP.COUNTSEQUENCE, P.CODE, PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID", rs -> {
					ProductListPerDistributionPoint po = readWithProductTexts(rs);
					// COLUMNS holds thirteen names, so the index is 16: after the thirteen line
					// columns come P.CODE at 14, PD.DESCRIPTION at 15 and COUNTSEQUENCE at 16.
					po.setCountSequence(rs.getInt(COLUMNS.split(",").length + 3));
					return po;
				}, languageId, distributionPointId);
	}

	@Override
	public long getDepartmentFromPLPD(long distributionPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: getDepartmentFromPLPD not written yet");
	}

	@Override
	public ProductListPerDistributionPoint getPLPD(long distributionPointId, long productId, long sizeDefId, long finishingMethodId) throws ServerArchipelException {
		// the line of the point for the product, size and finishing method; null when there is none
		return getLastPLPDP(distributionPointId, productId, sizeDefId, finishingMethodId);
	}

	@Override
	public ArrayList<LAProductsPerDistributionPointDTO> getProductsPerDistributionPointLA(long customerId) throws ServerArchipelException {
		// the Linen Assistant downloads the product lines of all distribution points of the customer
		return rows("select PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID, PLPDP.DISTRIBUTIONPOINT_ID, PLPDP.PRODUCT_ID, PLPDP.SIZEDEFINITION_ID, PLPDP.FINISHINGMETHOD_ID"
				+ " from PRODUCTLISTPERDISTRIBPOINT PLPDP join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PLPDP.DISTRIBUTIONPOINT_ID"
				+ " join DEPARTMENT DE on DE.DEPARTMENT_ID = DP.DEPARTMENT_ID where DE.CUSTOMER_ID = ? order by PLPDP.DISTRIBUTIONPOINT_ID, PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID",
				rs -> {
					// Only the five ids are mapped, with rows ordered by point and then line id;
					// no quantities or texts go into the DTO.
					LAProductsPerDistributionPointDTO dto = new LAProductsPerDistributionPointDTO();
					dto.setId(rs.getLong(1));
					dto.setDistributionPointID(rs.getLong(2));
					dto.setProductID(rs.getLong(3));
					dto.setSizeDefinitionID(rs.getLong(4));
					dto.setFinishingMethodID(rs.getLong(5));
					return dto;
				}, customerId);
	}

	@Override
	public void loadSumOfOnSiteQty(LACountTransactionDTO laCountTransactionDTO) throws ServerArchipelException {
		// The on-site quantity of the line is the sum of its on-site inventory adjustments, without
		// the Linen Assistant's own count of that day (origin 7, which this count replaces): the
		// count's difference to it (mDiff) is the quantity of that day's adjustment.
		Date countDate = ABSDateUtils.truncate(new java.util.Date(laCountTransactionDTO.getTransactionTimestamp()));
		// The count date is truncated so it can match INVENTORYDATE; excluding that day's origin-7
		// adjustments means the same count sent again is compared with the same base.
		long onSite = firstRow("select coalesce(sum(QUANTITY), 0) from ONSITEINVENTORYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = ?"
				+ " and not (ORIGIN = 7 and INVENTORYDATE = ?)", rs -> rs.getLong(1), laCountTransactionDTO.getProductListPerDistributionPointID(), countDate);
		// For example entered 10 plus scanned 5 against an on-site sum of 12 gives 3; when the sum
		// already exceeds the count the difference is negative.
		laCountTransactionDTO.setMDiff(laCountTransactionDTO.getEnteredQuantity() + laCountTransactionDTO.getScannedQuantity() - onSite);
	}

	@Override
	public ArrayList getPLPDCollectionForInventoryTab(SelectionCriteria selectionCriteria, long distributionPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: getPLPDCollectionForInventoryTab not written yet");
	}

	@Override
	public ProductListPerDistributionPoint getProductListPerDistributionPointForInventory(long distributionPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: getProductListPerDistributionPointForInventory not written yet");
	}

	@Override
	public void changeCountSequenceForDistribPoint(ArrayList<LAProductSeqChangesTransactionDTO> sequenceChanges, int countSequenceOrOffset, boolean wholePoints) throws ServerArchipelException {
		// The lines of the changes, in the order given,
		// take the positions from the value on; with whole points every line of the changes' points
		// is moved by the value (the Linen Assistant's three passes: the changed lines above an
		// offset, the rest after them, all back below the offset).
		if (sequenceChanges == null || sequenceChanges.isEmpty()) {
			return;
		}
		if (wholePoints) {
			java.util.HashSet<Long> points = new java.util.HashSet<>();
			for (LAProductSeqChangesTransactionDTO change : sequenceChanges) {
				// The set makes each point shift once even when several changes name it; without
				// it a point with three changed lines would move by three times the value.
				if (points.add(change.getConsumptionPointID())) {
					execute("update PRODUCTLISTPERDISTRIBPOINT set COUNTSEQUENCE = COUNTSEQUENCE + ? where DISTRIBUTIONPOINT_ID = ?", countSequenceOrOffset,
							change.getConsumptionPointID());
				}
			}
			return;
		}
		// Positions run upward from the value in list order, e.g. value 1 with three changes gives
		// 1, 2 and 3. The point condition means a change whose line is not on the named point
		// updates nothing, yet still uses up a position.
		int position = countSequenceOrOffset;
		for (LAProductSeqChangesTransactionDTO change : sequenceChanges) {
			execute("update PRODUCTLISTPERDISTRIBPOINT set COUNTSEQUENCE = ? where PRODUCTLISTPERDISTRIBPOINT_ID = ? and DISTRIBUTIONPOINT_ID = ?",
					position++, change.getProductListPerDistributionPointID(), change.getConsumptionPointID());
		}
	}

	@Override
	public int getNormStockQtyForPLPD(long wearerId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: getNormStockQtyForPLPD not written yet");
	}

	@Override
	public void updatePLPDForPlannedData(long distributionPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: updatePLPDForPlannedData not written yet");
	}

	@Override
	public void updatePLPDForPlannedDataByCustomer(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: updatePLPDForPlannedDataByCustomer not written yet");
	}

	@Override
	public ArrayList<ProductListPerDistributionPoint> getPLPDForReportWebPlannedData(long customerId, ArrayList<Long> emptyCustomerId, Date distributionPointId, Date emptyDistributionPointId, ArrayList<Long> emptyDistributionPointId1, ArrayList<Long> productCustomerProduct, ArrayList<Long> productSizeLabel2, ArrayList<Long> ofProductId, ArrayList<Long> employmentIds, ArrayList<Long> errorMessageBuilder) throws ServerArchipelException {
		// Called by the web portal with (web user, customers, from, to, cost centers, departments,
		// points, product groups, products, activities): the lines of the customers' points within the
		// selections given (an empty selection selects all); the lines carry no dates of their own.
		ArrayList<Object> params = new ArrayList<>();
		// where 0 = 0 lets every inList call start its condition with "and".
		StringBuilder sql = new StringBuilder("select " + COLUMNS + " from PRODUCTLISTPERDISTRIBPOINT PLPDP"
				+ " join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PLPDP.DISTRIBUTIONPOINT_ID join DEPARTMENT DE on DE.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " join PRODUCT P on P.PRODUCT_ID = PLPDP.PRODUCT_ID where 0 = 0");
		// Each list filters one column, as named: emptyCustomerId customers,
		// emptyDistributionPointId1 cost centers (the point's, else its department's),
		// productCustomerProduct departments, productSizeLabel2 points, ofProductId product
		// groups, employmentIds products and errorMessageBuilder the product group's activity.
		inList(sql, params, "DE.CUSTOMER_ID", emptyCustomerId);
		inList(sql, params, "coalesce(DP.COSTCENTER_ID, DE.COSTCENTER_ID)", emptyDistributionPointId1);
		inList(sql, params, "DE.DEPARTMENT_ID", productCustomerProduct);
		inList(sql, params, "DP.DISTRIBUTIONPOINT_ID", productSizeLabel2);
		inList(sql, params, "P.PRODUCTGROUP_ID", ofProductId);
		inList(sql, params, "P.PRODUCT_ID", employmentIds);
		inList(sql, params, "(select PG.ACTIVITY_ID from PRODUCTGROUP PG where PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID)", errorMessageBuilder);
		return rows(sql + " order by DE.CUSTOMER_ID, DP.DISTRIBUTIONPOINT_ID, P.CODE, PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID", rs -> {
			ProductListPerDistributionPoint po = new ProductListPerDistributionPoint();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params.toArray());
	}

	@Override
	public ArrayList<ProductListPerDistributionPoint> loadAllForProductConversion(long productId, long arrayList, long wearerId, long productSizeId, long forceReloadProduct) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: loadAllForProductConversion not written yet");
	}

	@Override
	public ProductListPerDistributionPoint getUnique(long distributionPointId, long productId, long sizeDefId, long finishingMethodId) throws ServerArchipelException {
		// the one line of the point for (product, size, finishing method); null when there is none
		ArrayList<ProductListPerDistributionPoint> al = selectForKey(distributionPointId, productId, sizeDefId, finishingMethodId);
		// Takes the last element of the descending list, the lowest id, so with several lines for
		// the key it differs from getPLPD, which takes the highest.
		return al.isEmpty() ? null : al.get(al.size() - 1);
	}

	/**
	 * Counts the point's lines with no delivery variation for their product and size on that
	 * delivery date; the finishing method is not compared, so lines differing only in finishing
	 * method are all covered by one variation.
	 */
	@Override
	public int getNoOfProductsNotAllocated(Date date, long distributionPointId, long stockCountScheduleId) throws ServerArchipelException {
		// The lines of the point
		// without a delivery variation (the quantity allocated) for that delivery date.
		return (int) firstRow("select count(*) from PRODUCTLISTPERDISTRIBPOINT PLPDP where PLPDP.DISTRIBUTIONPOINT_ID = ?"
				+ " and not exists (select 1 from DELIVERYVARIATIONS DV where DV.DISTRIBUTIONPOINT_ID = PLPDP.DISTRIBUTIONPOINT_ID"
				+ " and DV.PRODUCT_ID = PLPDP.PRODUCT_ID and DV.SIZEDEFINITION_ID = PLPDP.SIZEDEFINITION_ID and DV.DELIVERYDATE = ?)",
				rs -> rs.getLong(1), distributionPointId, date).longValue();
	}

	@Override
	public void updatePLPDForBillingAndDeliveryPercentage(long plpdId, int billingPercentage, int deliveryPercentage) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: updatePLPDForBillingAndDeliveryPercentage not written yet");
	}

	@Override
	public ProductListPerDistributionPoint loadOrderingMethodForPLPD(long notToDeleteCabinet) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: loadOrderingMethodForPLPD not written yet");
	}

	@Override
	public boolean isFreeOfChargePeriodFrequency(long employeeId, long productId, long sizeId, long distributionPointId, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: isFreeOfChargePeriodFrequency not written yet");
	}

	@Override
	public Map<Long, Long> getProductAllSizesListPerDistributionPoint(long distributionPointId, long PLPDP1_employeeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: getProductAllSizesListPerDistributionPoint not written yet");
	}

	@Override
	public boolean existsProductListPerDistributionPoint(long distributionPointId, long productId, long sizeId, long finishingMethodId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: existsProductListPerDistributionPoint not written yet");
	}

	@Override
	public ProductListPerDistributionPoint loadProductSizeFMForPLPD(long plpdp2_productSizeIdLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: loadProductSizeFMForPLPD not written yet");
	}

	@Override
	public List<DTOProductForConsNote> getProductsForConsignmentNote(long distributionPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: getProductsForConsignmentNote not written yet");
	}

	@Override
	public ProductListPerDistributionPoint getExistingPLPDForInventoryTriggerWithoutAdjustment(long productBarcodeId, long productId, long productSizeId, long productSizeDefId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductListPerDistributionPoint: getExistingPLPDForInventoryTriggerWithoutAdjustment not written yet");
	}

}
