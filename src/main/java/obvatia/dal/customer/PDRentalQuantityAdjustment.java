package obvatia.dal.customer;

import java.io.FileWriter;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.DTORentAmountPLPCCustomerInput;
import obvatia.bl.customer.InterfaceAutomaticBilling;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.NonGarmentMBYO;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOTwoIntegers;
import obvatia.dto.contract.DTOProductListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for RENTALQTYADJUSTMENT rows: changes of the rented quantity of a product
 * line per distribution point from ADJUSTMENTDATE on, with their reason code and origin. The rented
 * quantity at a date is the sum of the adjustments dated on or before it.
 */
@Repository
@Scope("prototype")
public class PDRentalQuantityAdjustment extends PersistenceDelegate<RentalQuantityAdjustment> implements IPDRentalQuantityAdjustment {

	private static final String COLUMNS = "RQA.RENTALQTYADJUSTMENT_ID, RQA.PRODUCTLISTPERDISTRIBPOINT_ID, RQA.QUANTITY, RQA.ORIGIN, RQA.ADJUSTMENTDATE,"
			+ " RQA.REASONCODE_ID, RQA.REMARK, RQA.SYSTEMUSER_ID, RQA.TIMESTAMP";

	/** The adjustments of a customer's product lines per distribution point (aliases RQA, PLPDP, DIP, DEP). */
	private static final String OF_CUSTOMER = " from RENTALQTYADJUSTMENT RQA, PRODUCTLISTPERDISTRIBPOINT PLPDP, DISTRIBUTIONPOINT DIP, DEPARTMENT DEP"
			+ " where RQA.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and DIP.DISTRIBUTIONPOINT_ID = PLPDP.DISTRIBUTIONPOINT_ID"
			+ " and DEP.DEPARTMENT_ID = DIP.DEPARTMENT_ID";

	/**
	 * Leaves out (over OF_CUSTOMER) the adjustments of the sample-period reason code: the code that the setting
	 * REASONCODESAMPLEPERIOD names for the plant of the customer's default business unit.
	 */
	private static final String NOT_SAMPLE_PERIOD = " and not exists (select 1 from REASONCODE RC, SYSTEMSETTING SS, CUSTOMER C, BUSINESSUNIT BU"
			+ " where RC.REASONCODE_ID = RQA.REASONCODE_ID and SS.NAME = 'REASONCODESAMPLEPERIOD' and SS.VALUE = RC.CODE and SS.PLANT_ID = BU.PLANT_ID"
			+ " and BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID and C.CUSTOMER_ID = DEP.CUSTOMER_ID)";

	public PDRentalQuantityAdjustment() {
		ID_TABLE = "RENTALQTYADJUSTMENT";
		CREATE = "insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, QUANTITY, ORIGIN, ADJUSTMENTDATE, REASONCODE_ID, REMARK,"
				+ " SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")";
		STORE = "update RENTALQTYADJUSTMENT set PRODUCTLISTPERDISTRIBPOINT_ID = ?, QUANTITY = ?, ORIGIN = ?, ADJUSTMENTDATE = ?, REASONCODE_ID = ?, REMARK = ?,"
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where RENTALQTYADJUSTMENT_ID = ?";
		REMOVE = "delete from RENTALQTYADJUSTMENT where RENTALQTYADJUSTMENT_ID = ?";
		LOAD = "select " + COLUMNS + " from RENTALQTYADJUSTMENT RQA where RQA.RENTALQTYADJUSTMENT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from RENTALQTYADJUSTMENT where RENTALQTYADJUSTMENT_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, RentalQuantityAdjustment po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		long plpdpID = rs.getLong(i++);
		po.setProductListPerDistributionPoint(rs.wasNull() ? null : new ProductListPerDistributionPoint(plpdpID));
		po.setQuantity(rs.getInt(i++));
		po.setOrigin(rs.getInt(i++));
		po.setAdjustmentDate(rs.getDate(i++));
		long reasonCodeID = rs.getLong(i++);
		po.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
		po.setRemark(rs.getString(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, RentalQuantityAdjustment po, long sysUserID, int i) throws SQLException {
		if (po.getProductListPerDistributionPoint() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getProductListPerDistributionPoint().getID());
		}
		stmt.setInt(i++, po.getQuantity());
		stmt.setInt(i++, po.getOrigin());
		stmt.setDate(i++, po.getAdjustmentDate());
		if (po.getReasonCode() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getReasonCode().getID());
		}
		stmt.setString(i++, po.getRemark());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/** The adjustments of a product line (the web service's quantity check); its ordering flag adds no condition. */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
			case "productListPerDistributionPoint":
				return "RQA.PRODUCTLISTPERDISTRIBPOINT_ID";
			case "addOrderByQtyDesc":
				return null;
			default:
				return property;
		}
	}

	@Override
	public ArrayList<RentalQuantityAdjustment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + COLUMNS + " from RENTALQTYADJUSTMENT RQA where 0=0"
				+ (where != null ? " and " + where : "") + " order by RQA.ADJUSTMENTDATE, RQA.RENTALQTYADJUSTMENT_ID", sc, rs -> {
			RentalQuantityAdjustment po = new RentalQuantityAdjustment();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	private static Date today() {
		return new Date(System.currentTimeMillis());
	}

	// ------------------------------------------------------------------ rented quantities

	/**
	 * The customer's rented quantity of product, size and finishing method at the date (a positive
	 * distribution point narrows it to that point); checkSampleItem leaves out the adjustments of the
	 * plant's sample-period reason code.
	 */
	public int getRentAmountPerPLPCustomer(DTORentAmountPLPCCustomerInput in) throws ServerArchipelException {
		StringBuilder sql = new StringBuilder("select coalesce(sum(RQA.QUANTITY), 0)" + OF_CUSTOMER
				+ " and DEP.CUSTOMER_ID = ? and PLPDP.PRODUCT_ID = ? and PLPDP.SIZEDEFINITION_ID = ? and PLPDP.FINISHINGMETHOD_ID = ?"
				+ " and (RQA.ADJUSTMENTDATE is null or RQA.ADJUSTMENTDATE <= ?)");
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(in.getCustomerID());
		params.add(in.getProductID());
		params.add(in.getSizeDefinitionID());
		params.add(in.getFinishingMethodID());
		params.add(in.getDate() != null ? in.getDate() : today());
		if (in.getDistributionPointID() > 0) {
			sql.append(" and DIP.DISTRIBUTIONPOINT_ID = ?");
			params.add((long) in.getDistributionPointID());
		}
		if (in.getCheckSampleItem()) {
			sql.append(NOT_SAMPLE_PERIOD);
		}
		return (int) Math.max(0, id(sql.toString(), params.toArray()));
	}

	public int getSumRQAForQMGChecks(Long rqaID, DTOProductListPerCustomer dtoPlpc, Date date) throws ServerArchipelException {
		return (int) Math.max(0, id("select coalesce(sum(RQA.QUANTITY), 0)" + OF_CUSTOMER
				+ " and DEP.CUSTOMER_ID = ? and PLPDP.PRODUCT_ID = ? and PLPDP.SIZEDEFINITION_ID = ? and PLPDP.FINISHINGMETHOD_ID = ?"
				+ " and (RQA.ADJUSTMENTDATE is null or RQA.ADJUSTMENTDATE <= ?) and RQA.RENTALQTYADJUSTMENT_ID <> ?", dtoPlpc.getCustomerID(),
				dtoPlpc.getProductID(), dtoPlpc.getSizeDefinitionID(), dtoPlpc.getFinishingMethodID(), date, rqaID == null ? -1L : rqaID.longValue()));
	}

	public void updateRQAForQMG(long rqaID, int qty, String remark) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update RENTALQTYADJUSTMENT set QUANTITY = ?, REMARK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
					+ " where RENTALQTYADJUSTMENT_ID = ?");
			stmt.setInt(1, qty);
			stmt.setString(2, remark);
			stmt.setLong(3, getSysUserID());
			stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(5, rqaID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public DTOTwoIntegers getFutureRentalQuantitiesForPLPD(long plpdID) throws ServerArchipelException {
		// value1: the sum of the adjustments after today; value2: the sum of those that raise the quantity.
		Date today = today();
		int all = (int) Math.max(0, id("select coalesce(sum(QUANTITY), 0) from RENTALQTYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = ? and ADJUSTMENTDATE > ?",
				plpdID, today));
		int positive = (int) Math.max(0, id("select coalesce(sum(QUANTITY), 0) from RENTALQTYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = ? and ADJUSTMENTDATE > ?"
				+ " and QUANTITY > 0", plpdID, today));
		return new DTOTwoIntegers(all, positive);
	}

	public int getRentAmountForCancellationFee(long plpdID, long dateCancellation) throws ServerArchipelException {
		return (int) getRentalQuantitiesForDismounting(plpdID, ABSDateUtils.fromLongToDate(dateCancellation));
	}

	public long getRentalQuantitiesForDismounting(long plpdID, Date adjustmentDate) throws ServerArchipelException {
		return Math.max(0, id("select coalesce(sum(QUANTITY), 0) from RENTALQTYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = ?"
				+ " and (ADJUSTMENTDATE is null or ADJUSTMENTDATE <= ?)", plpdID, adjustmentDate));
	}

	/**
	 * Closes the rental of the bought-out quantity: an adjustment of minus that quantity on the
	 * line's product line per distribution point, dated the day the charge applies from, with the
	 * reason code.
	 */
	public RentalQuantityAdjustment createRentalQtyToClosePeriod(NonGarmentMBYO line, ProductListPerCustomer plpc, ReasonCode reasonCode, int qty)
			throws ServerArchipelException {
		long plpdpID = Math.max(0, id("select min(PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID) from PRODUCTLISTPERDISTRIBPOINT PLPDP, DISTRIBUTIONPOINT DIP, DEPARTMENT DEP"
				+ " where DIP.DISTRIBUTIONPOINT_ID = PLPDP.DISTRIBUTIONPOINT_ID and DEP.DEPARTMENT_ID = DIP.DEPARTMENT_ID and DEP.CUSTOMER_ID = ?"
				+ " and PLPDP.PRODUCT_ID = ? and PLPDP.SIZEDEFINITION_ID = ? and PLPDP.FINISHINGMETHOD_ID = ?", plpc.getCustomer().getID(),
				plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID()));
		if (plpdpID <= 0) {
			return null;
		}
		RentalQuantityAdjustment rqa = new RentalQuantityAdjustment();
		rqa.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(plpdpID));
		rqa.setQuantity(-qty);
		rqa.setAdjustmentDate(line.getChargeAfterDate() != null ? line.getChargeAfterDate() : today());
		rqa.setReasonCode(reasonCode);
		rqa.setRemark("MBYO " + line.getRentalQtyAdjustmentID());
		rqa.setID(create(rqa));
		return rqa;
	}

	// ------------------------------------------------------------------ automatic billing

	private void markBilled(long rqaID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update RENTALQTYADJUSTMENT set AUTOBILLED = 1 where RENTALQTYADJUSTMENT_ID = ?");
			stmt.setLong(1, rqaID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Bills the sample periods that have run out: each adjustment of the sample-period reason code
	 * of the plant's customers, dated today or earlier and not yet billed, gets a counterpart with
	 * the automatic-billing reason code (same line, quantity and origin, dated today) and is marked
	 * billed. Each one is written to the log.
	 */
	public void automaticBilling(long plantID, long reasonCodeSamplePeriodID, long reasonCodeForAutoBillingID, FileWriter logProcessing)
			throws ServerArchipelException {
		Date today = today();
		ArrayList<Object[]> due = rows("select RQA.RENTALQTYADJUSTMENT_ID, RQA.PRODUCTLISTPERDISTRIBPOINT_ID, RQA.QUANTITY, RQA.ORIGIN,"
				+ " C.CUSTOMERNUMBER, DEP.DEPARTMENTNUMBER, DIP.DISTRIBUTIONPOINTNUMBER, P.CODE, S.CODE" + OF_CUSTOMER.replace(" where ",
						", CUSTOMER C, BUSINESSUNIT BU, PRODUCT P, SIZEDEFINITION S where ")
				+ " and C.CUSTOMER_ID = DEP.CUSTOMER_ID and BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID and BU.PLANT_ID = ?"
				+ " and P.PRODUCT_ID = PLPDP.PRODUCT_ID and S.SIZEDEFINITION_ID = PLPDP.SIZEDEFINITION_ID"
				+ " and RQA.REASONCODE_ID = ? and RQA.ADJUSTMENTDATE <= ? and coalesce(RQA.AUTOBILLED, 0) = 0"
				+ " order by C.CUSTOMERNUMBER, DEP.DEPARTMENTNUMBER, DIP.DISTRIBUTIONPOINTNUMBER, P.CODE, RQA.RENTALQTYADJUSTMENT_ID",
				rs -> new Object[] { rs.getLong(1), rs.getLong(2), rs.getInt(3), rs.getInt(4), rs.getLong(5), rs.getLong(6), rs.getLong(7), rs.getString(8),
						rs.getString(9) }, plantID, reasonCodeSamplePeriodID, today);
		for (Object[] row : due) {
			RentalQuantityAdjustment billing = new RentalQuantityAdjustment();
			billing.setProductListPerDistributionPoint(new ProductListPerDistributionPoint((Long) row[1]));
			billing.setQuantity((Integer) row[2]);
			billing.setOrigin((Integer) row[3]);
			billing.setAdjustmentDate(today);
			billing.setReasonCode(new ReasonCode(reasonCodeForAutoBillingID));
			billing.setRemark("Automatic billing of sample period adjustment " + row[0]);
			create(billing);
			markBilled((Long) row[0]);
			InterfaceAutomaticBilling.createLogBody(logProcessing, (Long) row[4], (Long) row[5], (Long) row[6], (String) row[7], (String) row[8],
					(Integer) row[2], true);
		}
	}
	/**
	 * Per week (key year * 100 + week) from dateFrom to dateTo, the customer's rented quantity of
	 * the product, size and finishing method at the distribution point (0 or less: all points) at
	 * the end of that week (or on dateTo in its last week), as getRentAmountPerPLPCustomer counts it;
	 * origin (null: any) narrows the adjustments to one origin, skipZeroWeeks leaves out weeks
	 * without quantity.
	 */
	public java.util.HashMap<Long, Long> getRentAmountPerPLPCustomerPerYearWeek(long customerID, long productID, long sizeID, long finishingMethodID, Date dateFrom,
			Date dateTo, long distributionPointID, boolean noLoan, boolean checkSampleItem, boolean calculateMaterialLoss, Integer origin, boolean skipZeroWeeks)
			throws ServerArchipelException {
		java.util.HashMap<Long, Long> perWeek = new java.util.LinkedHashMap<Long, Long>();
		if (dateFrom == null || dateTo == null) {
			return perWeek;
		}
		java.time.LocalDate day = dateFrom.toLocalDate();
		java.time.LocalDate end = dateTo.toLocalDate();
		while (!day.isAfter(end)) {
			java.time.LocalDate weekEnd = day.with(java.time.temporal.TemporalAdjusters.nextOrSame(java.time.DayOfWeek.SUNDAY));
			java.time.LocalDate countDay = weekEnd.isAfter(end) ? end : weekEnd;
			DTORentAmountPLPCCustomerInput in = new DTORentAmountPLPCCustomerInput();
			in.setCustomerID(customerID);
			in.setProductID(productID);
			in.setSizeDefinitionID(sizeID);
			in.setFinishingMethodID(finishingMethodID);
			in.setDistributionPointID((int) distributionPointID);
			in.setDate(Date.valueOf(countDay));
			in.setNoLoan(noLoan);
			in.setCheckSampleItem(checkSampleItem);
			in.setCalculateMaterialLoss(calculateMaterialLoss);
			long qty = origin == null ? getRentAmountPerPLPCustomer(in) : Math.max(0, id("select coalesce(sum(RQA.QUANTITY), 0)" + OF_CUSTOMER
					+ " and DEP.CUSTOMER_ID = ? and PLPDP.PRODUCT_ID = ? and PLPDP.SIZEDEFINITION_ID = ? and PLPDP.FINISHINGMETHOD_ID = ? and RQA.ORIGIN = ?"
					+ " and (RQA.ADJUSTMENTDATE is null or RQA.ADJUSTMENTDATE <= ?) and (? <= 0 or DIP.DISTRIBUTIONPOINT_ID = ?)"
					+ (checkSampleItem ? NOT_SAMPLE_PERIOD : ""), customerID, productID, sizeID,
					finishingMethodID, origin, in.getDate(), distributionPointID, distributionPointID));
			if (qty != 0 || !skipZeroWeeks) {
				int year = countDay.get(java.time.temporal.IsoFields.WEEK_BASED_YEAR);
				int week = countDay.get(java.time.temporal.IsoFields.WEEK_OF_WEEK_BASED_YEAR);
				perWeek.put(year * 100L + week, qty);
			}
			day = weekEnd.plusDays(1);
		}
		return perWeek;
	}
}
