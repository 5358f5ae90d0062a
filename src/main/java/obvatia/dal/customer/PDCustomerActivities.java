package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Activity;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for CUSTOMERACTIVITIES rows.
 */
@Repository
@Scope("prototype")
public class PDCustomerActivities extends PersistenceDelegate<CustomerActivities> implements IPDCustomerActivities {

	/**
	 * The customer's activity row for the product's activity (PRODUCT.ACTIVITY_ID), with the
	 * business units bound after the customer and product ids.
	 */
	private static final String BY_CUSTOMER_AND_PRODUCT = " from CUSTOMERACTIVITIES CA, PRODUCT P where CA.CUSTOMER_ID = ? and P.PRODUCT_ID = ? and CA.ACTIVITY_ID = P.ACTIVITY_ID";

	public PDCustomerActivities() {
		LOAD = "select CUSTOMERACTIVITIES_ID, ACTIVITY_ID, CUTOFFDATE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERACTIVITIES where CUSTOMERACTIVITIES_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERACTIVITIES where CUSTOMERACTIVITIES_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerActivities po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long activityID = rs.getLong(2);
			po.setActivity(rs.wasNull() ? null : new Activity(activityID));
			po.setCutOffDate(rs.getDate(3));
			po.setSystemUserID(rs.getLong(4));
			po.setTimestamp(rs.getTimestamp(5));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The first row of the query as longs (0 for a null column), or null without a row. */
	private long[] firstRow(String sql, int columns, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				long[] row = new long[columns];
				for (int i = 0; i < columns; i++) {
					row[i] = rs.getLong(i + 1);
				}
				return row;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}


	@Override
	public void removeCustomerActivities(long crProductId, long productId, long activityId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: removeCustomerActivities not written yet");
	}

	@Override
	public ArrayList getAllCustomerActivities(long customerId) throws ServerArchipelException {
		// the activity rows of the customer (the invoice runs select the customer's invoices by these activities)
		return rows("select CUSTOMERACTIVITIES_ID, ACTIVITY_ID, CUTOFFDATE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERACTIVITIES"
				+ " where CUSTOMER_ID = ? order by ACTIVITY_ID", rs -> {
					CustomerActivities ca = new CustomerActivities(rs.getLong(1));
					long activityID = rs.getLong(2);
					ca.setActivity(rs.wasNull() ? null : new Activity(activityID));
					ca.setCutOffDate(rs.getDate(3));
					ca.setSystemUserID(rs.getLong(4));
					ca.setTimestamp(rs.getTimestamp(5));
					return ca;
				}, customerId);
	}

	@Override
	public ArrayList getAllCustomerActivities(long plpcId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllCustomerActivities not written yet");
	}

	@Override
	public ArrayList<Activity> getAllCustomerActivitiesForWeb(ArrayList<Long> plpcAndCombinedIds, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllCustomerActivitiesForWeb not written yet");
	}

	@Override
	public long getProcessBUForProduct(long plpcId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getProcessBUForProduct not written yet");
	}

	@Override
	public long getProcessBUForPWBProduct(long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getProcessBUForPWBProduct not written yet");
	}

	@Override
	public ArrayList getAllActivitiesInvoicedByBU(long plantId, long invoicingBUId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllActivitiesInvoicedByBU not written yet");
	}

	@Override
	public ArrayList getAllActivitiesInvoicedByBU(long plantId, long invoicingBUId, Boolean active) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllActivitiesInvoicedByBU not written yet");
	}

	@Override
	public ArrayList getAllActivitiesInvoicedByBU(long plantId, long invoicingBUId, Boolean active, long customerGroupId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllActivitiesInvoicedByBU not written yet");
	}

	@Override
	public ArrayList getAllActivitiesInvoicedByBU(long plantId, long internalBUId, Boolean active, long activityId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllActivitiesInvoicedByBU not written yet");
	}

	@Override
	public ArrayList getAllActivitiesInvoicedByBU(long plantId, long invoicingBUId, Boolean active, long activityId, long productId, boolean isWeb) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllActivitiesInvoicedByBU not written yet");
	}

	@Override
	public CustomerActivities getFirstCustomerActivities(long plpcId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getFirstCustomerActivities not written yet");
	}

	@Override
	public ArrayList<Activity> getAllActiveActivitiesPerCustomer(long plantId, long plpcId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllActiveActivitiesPerCustomer not written yet");
	}

	@Override
	public ArrayList getActivitiesNotProcessedByNewBU(long customerId, long newProcessBUId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getActivitiesNotProcessedByNewBU not written yet");
	}

	@Override
	public ArrayList getActivitiesNotInvoicedYet(long oldInvoiceBUId, long newInvoiceBUId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getActivitiesNotInvoicedYet not written yet");
	}

	@Override
	public void updateInvoiceBU(long oldInvoiceBUId, long newInvoiceBUId, long cutOffDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: updateInvoiceBU not written yet");
	}

	@Override
	public ArrayList updateProcessBU(long oldProcessBUId, long newProcessBUId, long customerFilter) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: updateProcessBU not written yet");
	}

	@Override
	public boolean updateInternalProcessBU(long oldInternalBU, long newProcessBUId, boolean isWeb) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: updateInternalProcessBU not written yet");
	}

	@Override
	public long getInvoiceBUForProduct(long plpcId, long plantId) throws ServerArchipelException {
		// Called with the customer id and the product id; 0 when the customer has no activity row.
		long[] row = firstRow("select CA.INVOICEBUSINESSUNIT_ID" + BY_CUSTOMER_AND_PRODUCT, 1, plpcId, plantId);
		return row == null ? 0 : row[0];
	}

	@Override
	public ArrayList getAllInvoiceBUForCustomer(long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllInvoiceBUForCustomer not written yet");
	}

	@Override
	public long getInvoiceBUForWeighingCategory(long plpcId, long purposeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getInvoiceBUForWeighingCategory not written yet");
	}

	@Override
	public long getInternalBUForWeighingCategory(long plpcId, long purposeId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getInternalBUForWeighingCategory not written yet");
	}

	@Override
	public long getInvoiceBUForActivity(long lpcId, long activityId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getInvoiceBUForActivity not written yet");
	}

	@Override
	public long getInvoiceBUForCustomer(long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getInvoiceBUForCustomer not written yet");
	}

	@Override
	public long getProcessBUForPLPC(long plpcId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getProcessBUForPLPC not written yet");
	}

	@Override
	public Date getLastCutOffDate(long crProductId, boolean includeInactiveCust) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getLastCutOffDate not written yet");
	}

	@Override
	public Date getMaxCutOffDate(long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getMaxCutOffDate not written yet");
	}

	@Override
	public long getInvoiceBUForCustProduct(long productId, long crAddressId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getInvoiceBUForCustProduct not written yet");
	}

	@Override
	public void updateInvoiceFrequencyForCustomer(long custAddressId, long iInvoiceFrequencyId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: updateInvoiceFrequencyForCustomer not written yet");
	}

	@Override
	public boolean isActivitiyPerCustomerCombinable(long activityId, long plantId, long hangingActivityId, long hangingProductId, long otherInvoBUId, Date cutOffDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: isActivitiyPerCustomerCombinable not written yet");
	}

	@Override
	public InvoiceFrequency getDefaultInvoiceFrequency(Connection con, long customerAddressId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getDefaultInvoiceFrequency not written yet");
	}

	@Override
	public boolean addNotDefinedCustActiv(long crCustomerId, long productId, long activityId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: addNotDefinedCustActiv not written yet");
	}

	@Override
	public boolean isDefinedCustomerActivity(long activityId, long plantId, long productId, long customerId, boolean isWeb) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: isDefinedCustomerActivity not written yet");
	}

	@Override
	public boolean isDefinedCustomerActivity(long productId, long customerId, long activityId, long cutOffDate, long invoicingBU) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: isDefinedCustomerActivity not written yet");
	}

	@Override
	public boolean isDefinedCustomerActivityPerPlant(long productId, long customerId, long activityId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: isDefinedCustomerActivityPerPlant not written yet");
	}

	@Override
	public boolean isInvoicedIntoOneInvBU(long plantId, long customerId, long activityId, long invoiceBUId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: isInvoicedIntoOneInvBU not written yet");
	}

	@Override
	public void updateCustomerActivities(ArrayList customerActivities, Date printServiceLabelCutOffDate, long plpcId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: updateCustomerActivities not written yet");
	}

	@Override
	public long getInvoicedBUForPrintQueueResidentialLabels(long customerId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getInvoicedBUForPrintQueueResidentialLabels not written yet");
	}

	@Override
	public ArrayList getProcessBUCodeForProduct(long plpcId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getProcessBUCodeForProduct not written yet");
	}

	@Override
	public long getProcessBUForWeighingCategory(long plpcId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getProcessBUForWeighingCategory not written yet");
	}

	@Override
	public boolean isInvoicedByDifferentBU(long invoicingBUId, long plpcId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: isInvoicedByDifferentBU not written yet");
	}

	@Override
	public CustomerActivities getCustomerActivityIncludeNotRelated(long customerActivitiesId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getCustomerActivityIncludeNotRelated not written yet");
	}

	@Override
	public ArrayList getAllCustomerActivitiesExtraInfo(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllCustomerActivitiesExtraInfo not written yet");
	}

	@Override
	public ArrayList getAllCustomerActivitiesExtraInfo(long plpcId, long plantId, boolean includeInactive) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllCustomerActivitiesExtraInfo not written yet");
	}

	@Override
	public boolean sameCutOffDate(long plpcId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: sameCutOffDate not written yet");
	}

	@Override
	public BusinessUnit getInternalBUForProduct(long plantId, long crProductId, long customerId) throws ServerArchipelException {
		// Called with (customer id, product id, processing business unit id): the internal
		// processing BU of the customer's activity row processed by that BU, or null.
		long[] row = firstRow("select CA.INTERNALPROCESSINGBU_ID" + BY_CUSTOMER_AND_PRODUCT + " and CA.PROCESSBUSINESSUNIT_ID = ?", 1, plantId, crProductId, customerId);
		return row == null || row[0] <= 0 ? null : new BusinessUnit(row[0]);
	}

	@Override
	public ArrayList<BusinessUnit> getInternalAndInvBUForProduct(long productId, long customerId, long cutOffDate) throws ServerArchipelException {
		// Called with (customer id, product id, processing business unit id). The result holds the
		// internal processing BU at index 0 (null when not set) and the invoice BU at index 1;
		// null when the customer has no activity row for the product processed by that BU.
		long[] row = firstRow("select CA.INTERNALPROCESSINGBU_ID, CA.INVOICEBUSINESSUNIT_ID" + BY_CUSTOMER_AND_PRODUCT + " and CA.PROCESSBUSINESSUNIT_ID = ?", 2, productId, customerId, cutOffDate);
		if (row == null || row[1] <= 0) {
			return null;
		}
		ArrayList<BusinessUnit> al = new ArrayList<BusinessUnit>();
		al.add(row[0] > 0 ? new BusinessUnit(row[0]) : null);
		al.add(new BusinessUnit(row[1]));
		return al;
	}

	@Override
	public ArrayList getCutOffDateAndInvoicingBU(long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getCutOffDateAndInvoicingBU not written yet");
	}

	@Override
	public List<BusinessUnit> getAllBUForGeneralPoolItem(long plantId, long crProductId, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllBUForGeneralPoolItem not written yet");
	}

	@Override
	public Date getMinCutOffDateForPackingNote(List packingNoteIds, long crProductId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getMinCutOffDateForPackingNote not written yet");
	}

	@Override
	public ArrayList getAllInternalRelatedBU(long plpcId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllInternalRelatedBU not written yet");
	}

	@Override
	public BusinessUnit getInternalBUForProduct(long plantId, long crProductId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getInternalBUForProduct not written yet");
	}

	@Override
	public ArrayList getAllProcessingBUForCustomerSoiledPLPC(Date cutOffDate, long plpcId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllProcessingBUForCustomerSoiledPLPC not written yet");
	}

	@Override
	public BusinessUnit getProcessingBUFOrWebLabelPrinter(long plantId, long crProductId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getProcessingBUFOrWebLabelPrinter not written yet");
	}

	@Override
	public PlantDepartment getCustProductPlantDepartForInternal(long plpcId, long plantDepartmentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getCustProductPlantDepartForInternal not written yet");
	}

	@Override
	public boolean hasCustomerActivitiesProcessedAndInternal(long plantDepartmentId, long plpcId, long activityId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: hasCustomerActivitiesProcessedAndInternal not written yet");
	}

	@Override
	public long getPlantIDForProcessingBUForPLPC(long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getPlantIDForProcessingBUForPLPC not written yet");
	}

	@Override
	public long getPlantIDForProcessingBUForCustomer(long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getPlantIDForProcessingBUForCustomer not written yet");
	}

	@Override
	public boolean doesAllBUinUsedHaveNewActivity(long processingBUId, long invoicingBUId, long internalBUId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: doesAllBUinUsedHaveNewActivity not written yet");
	}

	@Override
	public void updateRentBusinessUnit(long crRentCustomerId, long activityId, long newActivityId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: updateRentBusinessUnit not written yet");
	}

	@Override
	public long getCustActivityBURentForCustomerAndProduct(long crRentCustomerId, long productId) throws ServerArchipelException {
		// The business unit that invoices the rent of the product for the customer; 0 when none.
		long[] row = firstRow("select CA.INVOICEBUSINESSUNIT_ID" + BY_CUSTOMER_AND_PRODUCT, 1, crRentCustomerId, productId);
		return row == null ? 0 : row[0];
	}

	@Override
	public BusinessUnit getInternalProcessBUForPWBProduct(long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getInternalProcessBUForPWBProduct not written yet");
	}

	@Override
	public Date getCutOffDateForProduct(long activityId, long plpcId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getCutOffDateForProduct not written yet");
	}

	@Override
	public ArrayList<Activity> getAllActiveActivitiesPerCustomers(ArrayList<Long> plpcAndCombinedIds, long productId, long crAddressId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllActiveActivitiesPerCustomers not written yet");
	}

	@Override
	public ArrayList<BusinessUnit> getCustomerActivitiesBUsForResidential(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getCustomerActivitiesBUsForResidential not written yet");
	}

	@Override
	public void createCustomerActivitiesForDestinationPLPC(ProductListPerCustomer pplpc, long productListPerCustomerId) throws SQLException {
		throw new UnsupportedOperationException("CustomerActivities: createCustomerActivitiesForDestinationPLPC not written yet");
	}

	@Override
	public boolean areThereCustomerActivitiesNotInvoced(long oldProduct, Date cutOffDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: areThereCustomerActivitiesNotInvoced not written yet");
	}

	@Override
	public ArrayList<CustomerActivities> getCustomerActivitiesNotInvoced(long oldProduct, Date cutOffDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getCustomerActivitiesNotInvoced not written yet");
	}

	@Override
	public void updateCutOffDateForCustomerActivities(Date cutOffDate, long plpcId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: updateCutOffDateForCustomerActivities not written yet");
	}

	@Override
	public long getMinimumCutOffDateForCurrentBusinessUnit() throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getMinimumCutOffDateForCurrentBusinessUnit not written yet");
	}

	@Override
	public CustomerActivities getCustomerActivityForWeighingCategory(long plpcId, long weighingCategoryId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getCustomerActivityForWeighingCategory not written yet");
	}

	@Override
	public boolean existsCAIncludeNotActivityRelCharges(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: existsCAIncludeNotActivityRelCharges not written yet");
	}

	@Override
	public void setIncludeNotActivityRelCharges(long customerId, long businessUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: setIncludeNotActivityRelCharges not written yet");
	}

	@Override
	public boolean existsInvalidActivityForTransfer(long customerId, long activityId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: existsInvalidActivityForTransfer not written yet");
	}

	@Override
	public List<BusinessUnit> getAllProcessingBUForCustomer(long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllProcessingBUForCustomer not written yet");
	}

	@Override
	public List<CustomerActivities> getCustomerActivitiesForUniqueCurtain(String curtainUniqueCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getCustomerActivitiesForUniqueCurtain not written yet");
	}

	@Override
	public List<BusinessUnit> getProcessingBUForInternalCalcAndPlant(long internalCalculationId, long currentPlantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getProcessingBUForInternalCalcAndPlant not written yet");
	}

	@Override
	public boolean isCombinationAllowedForSameActivity(long productId, long productId3, long activityId, long productId2, long activityId2, long productId4) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: isCombinationAllowedForSameActivity not written yet");
	}

	@Override
	public boolean isMultipleInternalBUAllowed(long processingBUId, long processingBUId3, long internalBUId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: isMultipleInternalBUAllowed not written yet");
	}

	@Override
	public List<CustomerActivities> getAllCustomerActivitiesProcessedByPlantId(long plantId, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllCustomerActivitiesProcessedByPlantId not written yet");
	}

	@Override
	public BusinessUnit getProcessingBUForCustomer(long plantId, boolean isInternalBU) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getProcessingBUForCustomer not written yet");
	}

}
