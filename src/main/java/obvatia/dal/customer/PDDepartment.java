/*
 * Maps department rows to Department objects, each with a customer, a number, a code, flags, a
 * cost center, an occupancy and a transfer id. The static read method turns the DE-qualified
 * COLUMNS into an object and returns the next column. readDataIntoObject and the private select
 * helper both go through it. select sorts by department number and then id, so the "first"
 * department in the callers means the lowest number. The remaining methods run their own SQL
 * through the inherited rows, firstRow, id and execute helpers. updateOccupancy instead prepares a
 * statement on the connection returned by Transaction.getConnection.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DepartmentStockForWeb;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ra.DepartmentDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for DEPARTMENT rows.
 */
@Repository
@Scope("prototype")
public class PDDepartment extends PersistenceDelegate<Department> implements IPDDepartment {

	/**
	 * This field has package access and uses the DE alias, so any query using it must name the
	 * table DE. The fourteen columns must stay in the order read consumes them.
	 */
	static final String COLUMNS = "DE.DEPARTMENT_ID, DE.CUSTOMER_ID, DE.DEPARTMENTNUMBER, DE.CODE, DE.DESCRIPTION, DE.ACTIVE, DE.COSTCENTER_ID, DE.CONSIGNMENTNOTETOEMAIL, DE.DELNOTETOEMAIL, DE.LEGACYDEPARTMENTCODE, DE.OCCUPANCY, DE.TRANSFER_ID, DE.SYSTEMUSER_ID, DE.TIMESTAMP";

	public PDDepartment() {
		ID_TABLE = "DEPARTMENT";
		// Fourteen placeholders. The id is first and the thirteen values bound by bindFields
		// follow in the same order.
		CREATE = "insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, CODE, DESCRIPTION, ACTIVE, COSTCENTER_ID, CONSIGNMENTNOTETOEMAIL, DELNOTETOEMAIL, LEGACYDEPARTMENTCODE, OCCUPANCY, TRANSFER_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(14) + ")";
		// Thirteen set values, then the id as the fourteenth parameter in the where clause.
		STORE = "update DEPARTMENT set CUSTOMER_ID = ?, DEPARTMENTNUMBER = ?, CODE = ?, DESCRIPTION = ?, ACTIVE = ?, COSTCENTER_ID = ?, CONSIGNMENTNOTETOEMAIL = ?, DELNOTETOEMAIL = ?, LEGACYDEPARTMENTCODE = ?, OCCUPANCY = ?, TRANSFER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DEPARTMENT_ID = ?";
		REMOVE = "delete from DEPARTMENT where DEPARTMENT_ID = ?";
		// LOAD aliases the table as DE because COLUMNS is qualified with that alias.
		LOAD = "select " + COLUMNS + " from DEPARTMENT DE where DE.DEPARTMENT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DEPARTMENT where DEPARTMENT_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, Department po, int i) throws SQLException {
		// Delegates to the static read so that one mapping serves both this instance method and
		// static callers.
		return read(rs, po, i);
	}

	/** Reads the COLUMNS of the current row, from column i on, into the department; returns the next column. */
	static int read(ResultSet rs, Department po, int i) throws SQLException {
		// Reads fourteen columns starting at i and returns the index after them. Starting at 1, it
		// returns 15.
		po.setID(rs.getLong(i++));
		long customerID = rs.getLong(i++);
		// getLong gives 0 for NULL, so wasNull decides whether the customer becomes a null
		// reference rather than Customer(0).
		po.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		po.setNumber(rs.getLong(i++));
		po.setCode(rs.getString(i++));
		po.setDescription(rs.getString(i++));
		// Only the value 1 means active. A value of 0, any other number, or NULL (which getInt
		// reads as 0) gives false.
		po.setActive(rs.getInt(i++) == 1);
		long costCenterID = rs.getLong(i++);
		// A NULL cost center becomes a null reference, checked the same way as the customer.
		po.setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
		po.setConsignmentnoteToEmail(rs.getInt(i++) == 1);
		po.setDelNoteToEmail(rs.getInt(i++) == 1);
		po.setLegacyDepartmentCode(rs.getString(i++));
		// A NULL occupancy reads as 0 through getShort.
		po.setOccupancy(rs.getShort(i++));
		// The transfer id has no NULL check, so a NULL column arrives as 0.
		po.setTransferId(rs.getLong(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	/**
	 * Binds the thirteen non-id values in the column order of CREATE and STORE. Starting at i = 2,
	 * it returns 15.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, Department po, long sysUserID, int i) throws SQLException {
		// Without a customer the column is written as NUMERIC NULL, which read turns back into a
		// null customer.
		if (po.getCustomer() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getCustomer().getID());
		}
		stmt.setLong(i++, po.getNumber());
		stmt.setString(i++, po.getCode());
		stmt.setString(i++, po.getDescription());
		// The boolean flags are written as 1 or 0, matching the == 1 test in read.
		stmt.setInt(i++, po.isActive() ? 1 : 0);
		if (po.getCostCenter() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getCostCenter().getID());
		}
		stmt.setInt(i++, po.isConsignmentnoteToEmail() ? 1 : 0);
		stmt.setInt(i++, po.isDelNoteToEmail() ? 1 : 0);
		stmt.setString(i++, po.getLegacyDepartmentCode());
		stmt.setShort(i++, po.getOccupancy());
		// The transfer id is always written as a number. There is no NULL branch as there is for
		// the customer and the cost center, so 0 is written as 0.
		stmt.setLong(i++, po.getTransferId());
		stmt.setLong(i++, sysUserID);
		// The editor is the sysUserID passed in, and the timestamp is the clock at bind time.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/** The departments matching the condition (over alias DE) by number, parameters bound in order. */
	private ArrayList<Department> select(String where, Object... params) throws ServerArchipelException {
		// The condition is concatenated as given, and values go through the params placeholders in
		// order. Sorting by number and then id puts the lowest department number first, with ties
		// settled by the lowest id.
		return rows("select " + COLUMNS + " from DEPARTMENT DE where " + where + " order by DE.DEPARTMENTNUMBER, DE.DEPARTMENT_ID", rs -> {
			Department po = new Department();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}

	@Override
	public long getFirstDepartmentOfCustomer(long customerId) throws ServerArchipelException {
		// Without the flag, inactive departments count too.
		return getFirstDepartmentOfCustomer(customerId, false);
	}

	@Override
	public long getFirstDepartmentOfCustomer(long customerId, boolean onlyActive) throws ServerArchipelException {
		// the customer's first department by number; -1 when it has none
		ArrayList<Department> al = select("DE.CUSTOMER_ID = ?" + (onlyActive ? " and DE.ACTIVE = 1" : ""), customerId);
		return al.isEmpty() ? -1 : al.get(0).getID();
	}

	@Override
	public long getBulkDepartmentOfCustomer(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getBulkDepartmentOfCustomer not written yet");
	}

	@Override
	public ArrayList getCollectionPerPlantDep(long plantId, boolean isActive, long plantSupervisorId) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getCollectionPerPlantDep not written yet");
	}

	/**
	 * Only the customer id is bound. The number-then-id order comes from select.
	 */
	@Override
	public ArrayList<Department> getInfoCollection(long customerId, boolean tillDate) throws ServerArchipelException {
		// tillDate keeps only the departments active now; false gives all of the customer's.
		return select("DE.CUSTOMER_ID = ?" + (tillDate ? " and DE.ACTIVE = 1" : ""), customerId);
	}

	@Override
	public ArrayList<Department> getInfoCollection(long customerId, boolean tillDate, long chainID) throws ServerArchipelException {
		// with a chain (> 0): the departments of every customer of the customer's chain
		if (chainID <= 0) {
			return getInfoCollection(customerId, tillDate);
		}
		// Only the chain id is bound here. customerId plays no part in this branch, and the active
		// filter is the same as for a single customer.
		return select("DE.CUSTOMER_ID in (select C.CUSTOMER_ID from CUSTOMER C where C.CHAIN_ID = ?)" + (tillDate ? " and DE.ACTIVE = 1" : ""), chainID);
	}

	@Override
	public ArrayList getAllActiveDepartmentsForCustomer(long customerId, Date deliveryDate, boolean tillDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getAllActiveDepartmentsForCustomer not written yet");
	}

	@Override
	public ArrayList getAllDepartmentLinksForCustomer(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getAllDepartmentLinksForCustomer not written yet");
	}

	@Override
	public void storeDeliveryDays(long departmentId, ArrayList deliveryDays) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: storeDeliveryDays not written yet");
	}

	/**
	 * Changes only OCCUPANCY. SYSTEMUSER_ID and TIMESTAMP stay as they were, and the row is not
	 * locked first.
	 */
	@Override
	public void updateOccupancy(long departmentId, short occupancy) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Runs on the connection returned by Transaction.getConnection; nothing here commits.
			stmt = Transaction.getConnection().prepareStatement("update DEPARTMENT set OCCUPANCY = ? where DEPARTMENT_ID = ?");
			stmt.setShort(1, occupancy);
			stmt.setLong(2, departmentId);
			// The count of updated rows is ignored, so an unknown department id changes nothing
			// and gives no error.
			stmt.executeUpdate();
		} catch (Exception e) {
			// Any exception, from SQL or otherwise, is passed to ExceptionHandlerServer.handle.
			ExceptionHandlerServer.handle(e);
		} finally {
			// The statement is closed whether or not the update threw.
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList<Day> loadDeliveryDays(long departmentId) throws ServerArchipelException {
		// the days that the department's stops deliver it, by day number
		return rows("select distinct D.DAY_ID, D.DAYNUMBER from DELIVERYSCHEMESPERSTOP DSS join DAY D on D.DAY_ID = DSS.DAY_ID"
				+ " where DSS.DEPARTMENT_ID = ? order by D.DAYNUMBER", rs -> {
					// Each Day carries only its id and its day number.
					Day day = new Day(rs.getLong(1));
					day.setDayNumber(rs.getByte(2));
					return day;
				}, departmentId);
	}

	@Override
	public ArrayList loadDeliveryDaysWithMerchandise(long departmentId, int postGoodsReceipt) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: loadDeliveryDaysWithMerchandise not written yet");
	}

	/**
	 * The exists subquery makes a department with several matching distribution points still
	 * appear once. The sort order comes from select.
	 */
	@Override
	public ArrayList getAllDepartmentsForASCIIOrderForm(long customerId, long webUserId) throws ServerArchipelException {
		// Called with the stop's customer and delivery point: the customer's active departments that
		// have an active distribution point at that delivery point.
		return select("DE.CUSTOMER_ID = ? and DE.ACTIVE = 1 and exists (select 1 from DISTRIBUTIONPOINT D where D.DEPARTMENT_ID = DE.DEPARTMENT_ID"
				+ " and D.DELIVERYPOINT_ID = ? and D.ACTIVE = 1)", customerId, webUserId);
	}

	@Override
	public long getFirstDepartmentIdForCustomer(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getFirstDepartmentIdForCustomer not written yet");
	}

	@Override
	public long getFirstDistribPointIdForDepartment(long departmentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getFirstDistribPointIdForDepartment not written yet");
	}

	@Override
	public boolean isBarcodeUniquePerCustomer(long customerId, String barcodeForDep, long depId) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: isBarcodeUniquePerCustomer not written yet");
	}

	@Override
	public ArrayList getDepartmentOverview(long customerId, int year) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getDepartmentOverview not written yet");
	}

	@Override
	public boolean existsDepartmentOverview(long customerId, int year) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: existsDepartmentOverview not written yet");
	}

	@Override
	public String getLastVisitInformation(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getLastVisitInformation not written yet");
	}

	@Override
	public Department getDepartmentByNumber(long customerId, String departmentNo) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getDepartmentByNumber not written yet");
	}

	@Override
	public ArrayList exportDepartmentsToProteus(long customerId, long responsibleUserId, int noOfTimesInvEndingInNineForCst) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: exportDepartmentsToProteus not written yet");
	}

	@Override
	public void updateDeptForProteusExport(long departmentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: updateDeptForProteusExport not written yet");
	}

	@Override
	public ArrayList getDepartmentsForExportToIndaut(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getDepartmentsForExportToIndaut not written yet");
	}

	@Override
	public boolean existsDeliveryDayForDepartment(int dayId, long departmentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: existsDeliveryDayForDepartment not written yet");
	}

	@Override
	public ArrayList<DepartmentStockForWeb> getDepartmentsForWebStockCount(long customerId, long userId, long roleId, Date allocationDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getDepartmentsForWebStockCount not written yet");
	}

	@Override
	public ArrayList getInfoCollectionConsiderAllocationMethod(long customerId, boolean tillDate, long departmentId, boolean canConfirmAssortment, int allocationMethodId) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getInfoCollectionConsiderAllocationMethod not written yet");
	}

	@Override
	public String existsDepartmentsForWebUsers(long customerId, long webUserId) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: existsDepartmentsForWebUsers not written yet");
	}

	@Override
	public ArrayList getDepartmentsWithRooms(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getDepartmentsWithRooms not written yet");
	}

	@Override
	public ArrayList<Department> getDepartmentsWithActiveRooms(long customerId, boolean isActive) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getDepartmentsWithActiveRooms not written yet");
	}

	@Override
	public ArrayList<Department> getAllDepartmentsForPwbWeb(long customerId, long roleId) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getAllDepartmentsForPwbWeb not written yet");
	}

	@Override
	public ArrayList<Department> getDepartmentsByCostCenter(long customerId, long costCenterId, long deliveryPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getDepartmentsByCostCenter not written yet");
	}

	@Override
	public ArrayList<Department> getDepartmentsByCostCenterForWeb(long customerId, long costCenterId, long webUserId) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getDepartmentsByCostCenterForWeb not written yet");
	}

	@Override
	public ArrayList<DepartmentStockForWeb> getDepartmentsForWebOrderByDate(long customerId, long customerForWebId, long userId, int selectedIndex) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getDepartmentsForWebOrderByDate not written yet");
	}

	@Override
	public ArrayList getInfoCollectionConsiderAllocationMethod(long customerId, boolean tillDate, long departmentId, boolean canConfirmAssortment, int allocationMethodId, boolean forTheDay) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getInfoCollectionConsiderAllocationMethod not written yet");
	}

	@Override
	public ArrayList getInfoCollectionConsiderAllocationMethod(long customerId, boolean tillDate, long departmentId, boolean canConfirmAssortment, int allocationMethodId, boolean forTheDay, boolean isPLPCUsage) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getInfoCollectionConsiderAllocationMethod not written yet");
	}

	@Override
	public ArrayList getInfoCollectionConsiderAllocationMethod(long customerId, boolean tillDate, long departmentId, boolean canConfirmAssortment, int allocationMethodId, boolean forTheDay, boolean isPLPCUsage, boolean areaIconsCall) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getInfoCollectionConsiderAllocationMethod not written yet");
	}

	@Override
	public Department getDepartmentByNumberForGD(long customerId, String departmentNo) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getDepartmentByNumberForGD not written yet");
	}

	@Override
	public boolean isDeliveryNoteEmail(long departmentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: isDeliveryNoteEmail not written yet");
	}

	@Override
	public String findNotDeliveredDepartmentsOnDay(long webCustomerId, long departmentId, long operationDaTaID) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: findNotDeliveredDepartmentsOnDay not written yet");
	}

	@Override
	public DepartmentLink existsDepartmentForCustomer(long departmentId, long customerId) throws ServerArchipelException {
		// Called with the department number and the customer: the customer's department of that
		// number, null when it has none.
		return firstRow("select DEPARTMENT_ID, DEPARTMENTNUMBER, DESCRIPTION from DEPARTMENT where CUSTOMER_ID = ? and DEPARTMENTNUMBER = ?"
				+ " order by DEPARTMENT_ID", rs -> {
					// The link carries only the id, the number and the description.
					DepartmentLink link = new DepartmentLink(rs.getLong(1));
					link.setDepartmentNumber(rs.getLong(2));
					link.setDescription(rs.getString(3));
					return link;
				}, customerId, departmentId);
	}

	@Override
	public int countDepartmentsForWebMoveEmployment(long personId, long customerIdFrom) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: countDepartmentsForWebMoveEmployment not written yet");
	}

	@Override
	public Department getDepartmentForCustomerDistributionPoint(long customerId, long userid, boolean isLabelJob) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getDepartmentForCustomerDistributionPoint not written yet");
	}

	@Override
	public List<DepartmentDTO> getAllDepartmentsForRA(List<Long> customerIds, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getAllDepartmentsForRA not written yet");
	}

	@Override
	public void updateDepartmentsForReplacedPerson(long oldPersonId, long newPersonId) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: updateDepartmentsForReplacedPerson not written yet");
	}

	@Override
	public ArrayList<Department> getAllDepartmentsForWEBBudgetRelevant(long customerId)throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getAllDepartmentsForWEBBudgetRelevant not written yet");
	}

	@Override
	public long getDepartmentNumberById(long departmentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getDepartmentNumberById not written yet");
	}

	@Override
	public long getDepartmentIDForWearerEmployment(long employmentID) throws ServerArchipelException {
		// the employment's department, else that of its distribution point; -1 when neither
		return id("select coalesce(WE.DEPARTMENT_ID, (select DP.DEPARTMENT_ID from DISTRIBUTIONPOINT DP where DP.DISTRIBUTIONPOINT_ID ="
				+ " coalesce(WE.DISTRIBUTIONPOINT_ID, WE.DISTRIBUTIONPOINT_LINK_ID))) from WEAREREMPLOYMENT WE where WE.WEAREREMPLOYMENT_ID = ?", employmentID);
	}

	@Override
	public boolean isDepartmentDeliveredOnDate(long departmentId, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: isDepartmentDeliveredOnDate not written yet");
	}

	@Override
	public long getDepartmentIdByNumber(long customerId, long departmentNoID) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getDepartmentIdByNumber not written yet");
	}

	@Override
	public void updatePlantDepartmensForCustomerDepartments(long customerID, long plantDepartmentID) throws ServerArchipelException {
		// the customer's departments with a plant department of another plant (the old one) get the new one
		execute("update DEPARTMENT DE set PLANTDEPARTMENT_ID = ? where DE.CUSTOMER_ID = ? and DE.PLANTDEPARTMENT_ID in (select PD.PLANTDEPARTMENT_ID"
				+ " from PLANTDEPARTMENT PD, PLANTDEPARTMENT NPD where NPD.PLANTDEPARTMENT_ID = ? and PD.PLANT_ID <> NPD.PLANT_ID)", plantDepartmentID, customerID,
				plantDepartmentID);
	}

	@Override
	public long getNumberOfActiveDepartmentsForCustomerID(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getNumberOfActiveDepartmentsForCustomerID not written yet");
	}

	@Override
	public Department getDepartmentForDistributionPointId(long distributionPointId) throws ServerArchipelException {
		// When the distribution point does not exist, the subquery yields NULL, the comparison
		// matches no row, and the list is empty.
		ArrayList<Department> al = select("DE.DEPARTMENT_ID = (select D.DEPARTMENT_ID from DISTRIBUTIONPOINT D where D.DISTRIBUTIONPOINT_ID = ?)", distributionPointId);
		// Returns null when nothing matches; otherwise the first department in number order.
		return al.isEmpty() ? null : al.get(0);
	}

	@Override
	public List<Department> getDepartmentsForInternalCalcAndBatchJob(long userId) throws ServerArchipelException {
		throw new UnsupportedOperationException("Department: getDepartmentsForInternalCalcAndBatchJob not written yet");
	}

}
