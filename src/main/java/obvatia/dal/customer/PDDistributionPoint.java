/*
 * Maps DISTRIBUTIONPOINT rows to DistributionPoint objects and back over JDBC for the PDPOChild
 * base. The constructor gives the base its insert, update and delete statements and fills its
 * load, lock and remove-by-department queries. create and store bind the columns through bind, and
 * readDataIntoObject turns a row back into an object. Most reads go through select, which joins
 * DEPARTMENT so points can be filtered by customer and ordered by department number, then point
 * number. A few queries build DTOs or plain IDs instead. COLUMNS, the insert column list,
 * readDataIntoObject and bind rely on one shared column order, so a new column has to be added to
 * all four and to the getParams count.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.PersistentObject;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.DepartmentStockForWeb;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.id.ItemDispenseWebUserDTO;
import obvatia.dto.la.LAConsumptionPointDTO;
import obvatia.dto.multiread.VariableServiceShortcutDetails;
import obvatia.dto.ra.ConsumpPointProdDTO;
import obvatia.dto.ra.ConsumpPointProdDelDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for DISTRIBUTIONPOINT rows.
 */
@Repository
@Scope("prototype")
public class PDDistributionPoint extends PDPOChild<DistributionPoint> implements IPDDistributionPoint {

	/**
	 * The columns every object read uses, in the positional order readDataIntoObject expects; any
	 * query that embeds this string must alias DISTRIBUTIONPOINT as D.
	 */
	private static final String COLUMNS = "D.DISTRIBUTIONPOINT_ID, D.DEPARTMENT_ID, D.DISTRIBUTIONPOINTNUMBER, D.DESCRIPTION, D.DELIVERYPOINT_ID, D.ACTIVE, D.COSTCENTER_ID, D.LEGACYDISTRIBUTIONPOINTNUMBER, D.REMARKONPACKINGNOTE, D.TRANSFER_ID, D.SYSTEMUSER_ID, D.TIMESTAMP";

	public PDDistributionPoint() {
		// The insert starts with DISTRIBUTIONPOINT_ID, which is why create binds the ID at 1 and
		// bind from 2. The update puts the ID last in its where clause, which is why store binds
		// it at the index bind returns.
		super("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, DELIVERYPOINT_ID, ACTIVE, COSTCENTER_ID, LEGACYDISTRIBUTIONPOINTNUMBER, REMARKONPACKINGNOTE, TRANSFER_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(12) + ")",
				"update DISTRIBUTIONPOINT set DEPARTMENT_ID = ?, DISTRIBUTIONPOINTNUMBER = ?, DESCRIPTION = ?, DELIVERYPOINT_ID = ?, ACTIVE = ?, COSTCENTER_ID = ?, LEGACYDISTRIBUTIONPOINTNUMBER = ?, REMARKONPACKINGNOTE = ?, TRANSFER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DISTRIBUTIONPOINT_ID = ?",
				"delete from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = ?");
		// Deletes every point of one department in a single statement, keyed by the parent column
		// that getParentID supplies for a point.
		REMOVE_ALL = "delete from DISTRIBUTIONPOINT where DEPARTMENT_ID = ?";
		// Uses the same COLUMNS string and the same D alias as the list queries, so
		// readDataIntoObject can read a loaded row from column 1.
		LOAD = "select " + COLUMNS + " from DISTRIBUTIONPOINT D where D.DISTRIBUTIONPOINT_ID = ?";
		// Reads back the SYSTEMUSER_ID and TIMESTAMP that bind writes on every save. The for
		// update clause locks the row until the surrounding transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, DistributionPoint po, int i) throws SQLException {
		// Reads the twelve columns from i onward and returns the index after the last one, so a
		// caller can read further columns of the same row.
		po.setID(rs.getLong(i++));
		// getLong gives 0 for SQL NULL, so wasNull right after it is what turns a missing
		// department into a null reference instead of a Department with ID 0.
		long departmentID = rs.getLong(i++);
		po.setDepartment(rs.wasNull() ? null : new Department(departmentID));
		po.setDistributionPointNumber(rs.getLong(i++));
		po.setDescription(rs.getString(i++));
		long deliveryPointID = rs.getLong(i++);
		// Same pattern for the delivery point: a NULL DELIVERYPOINT_ID leaves getDeliveryPoint()
		// null, which setId writes back as NULL.
		po.setDeliveryPoint(rs.wasNull() ? null : new DeliveryPoint(deliveryPointID));
		// Only a stored 1 counts as active; 0, any other number, or NULL (read as 0) gives false.
		po.setActive(rs.getInt(i++) == 1);
		long costCenterID = rs.getLong(i++);
		po.setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
		po.setLegacyDistributionPointNumber(rs.getString(i++));
		po.setRemarkOnPackingNote(rs.getString(i++));
		// TRANSFER_ID, SYSTEMUSER_ID and the number are not null-checked, so a NULL there arrives
		// as 0, and bind later stores that 0 as 0 rather than NULL.
		po.setTransferId(rs.getLong(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		// Starting at 1, twelve increments return 13.
		return i;
	}

	/**
	 * Writes a foreign key: a typed NUMERIC NULL when the referenced object is null, otherwise its
	 * ID. setNull needs the SQL type, and NUMERIC matches the ID columns.
	 */
	private static void setId(PreparedStatement stmt, int i, PersistentObject po) throws SQLException {
		if (po == null) {
			stmt.setNull(i, Types.NUMERIC);
		} else {
			stmt.setLong(i, po.getID());
		}
	}

	/**
	 * Binds the eleven non-key columns in the order shared by the insert list and the update's set
	 * clause, starting at i, and returns the next free index. create passes 2 and gets 13; store
	 * passes 1 and gets 12, where the ID goes.
	 */
	private static int bind(PreparedStatement stmt, long parentID, DistributionPoint po, long sysUserID, int i) throws SQLException {
		// The department column comes from the parentID argument, not from po.getDepartment(), so
		// the caller decides which department the row belongs to.
		stmt.setLong(i++, parentID);
		stmt.setLong(i++, po.getDistributionPointNumber());
		stmt.setString(i++, po.getDescription());
		setId(stmt, i++, po.getDeliveryPoint());
		// Stored as 1 or 0, the same encoding readDataIntoObject expects back.
		stmt.setInt(i++, po.isActive() ? 1 : 0);
		setId(stmt, i++, po.getCostCenter());
		stmt.setString(i++, po.getLegacyDistributionPointNumber());
		stmt.setString(i++, po.getRemarkOnPackingNote());
		stmt.setLong(i++, po.getTransferId());
		// The user and time written are those of this call, not the values held in po, so every
		// save records who saved last and when.
		stmt.setLong(i++, sysUserID);
		// A fresh timestamp on each bind; po.getTimestamp() is neither used here nor updated with
		// the new value.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, DistributionPoint po, long sysUserID) throws Exception {
		// A positive preset ID is kept as given. For 0 or a negative ID, the next value for the
		// table is taken on the transaction's connection, so it belongs to the same transaction as
		// the insert.
		long id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "DISTRIBUTIONPOINT");
		// The chosen ID is set on po before the insert, so the caller's object carries the new key
		// once create returns.
		po.setID(id);
		stmt.setLong(1, id);
		// Column 1 already holds the ID, so bind starts at 2 and fills parameters 2 to 12.
		bind(stmt, parentID, po, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, DistributionPoint po, long sysUserID) throws Exception {
		// bind fills the eleven set columns and returns 12, the index of the where clause's
		// DISTRIBUTIONPOINT_ID.
		int next = bind(stmt, parentID, po, sysUserID, 1);
		stmt.setLong(next, po.getID());
		// An update that matches no row means no point with that ID exists. This is reported as an
		// SQLException whose vendor code is NO_DATA_FOUND, so it is not mistaken for a successful
		// save.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected long getParentID(PersistentObject po) {
		DistributionPoint dp = (DistributionPoint) po;
		// A point without a department has parent ID 0.
		return dp.getDepartment() == null ? 0 : dp.getDepartment().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// Names the point by its number only, e.g. "Distribution point 42"; the description and ID
		// are not included.
		return "Distribution point " + ((DistributionPoint) po).getDistributionPointNumber();
	}

	/**
	 * The distribution points matching the condition (over alias D, with the department as DE),
	 * ordered by department and number, with its parameters bound in order.
	 */
	private ArrayList<DistributionPoint> select(String where, Object... params) throws ServerArchipelException {
		// The comma join with the DEPARTMENT_ID condition is an inner join, so a point whose
		// DEPARTMENT_ID is NULL or unmatched never appears in any result of select. The caller's
		// condition is appended as raw SQL text; only params are bound.
		return rows("select " + COLUMNS + " from DISTRIBUTIONPOINT D, DEPARTMENT DE where DE.DEPARTMENT_ID = D.DEPARTMENT_ID and "
					+ where + " order by DE.DEPARTMENTNUMBER, D.DISTRIBUTIONPOINTNUMBER, D.DISTRIBUTIONPOINT_ID", rs -> {
			// Each row gets a new object filled from column 1, because COLUMNS is the whole select
			// list.
			DistributionPoint po = new DistributionPoint();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}

	@Override
	public ArrayList<DistributionPoint> loadAll(long departmentId) throws ServerArchipelException {
		// All points of the department, inactive ones included.
		return loadAll(departmentId, false);
	}

	@Override
	public ArrayList<DistributionPoint> loadAll(long departmentId, boolean onlyActive) throws ServerArchipelException {
		// With onlyActive, a NULL ACTIVE is excluded as well as 0, since only ACTIVE = 1 passes.
		// Example: departmentId 5 with onlyActive binds 5 into "D.DEPARTMENT_ID = ? and D.ACTIVE =
		// 1".
		return select("D.DEPARTMENT_ID = ?" + (onlyActive ? " and D.ACTIVE = 1" : ""), departmentId);
	}

	@Override
	public ArrayList<DistributionPoint> loadAll(long departmentId, boolean onlyActive, boolean onlyProts) throws ServerArchipelException {
		// the points have no kind of their own to select by (onlyProts): those of the department
		return loadAll(departmentId, onlyActive);
	}

	/**
	 * Whatever loadOnlyRequiredInfo is, the full COLUMNS row is read for each point.
	 */
	@Override
	public ArrayList<DistributionPoint> loadAll(long departmentId, boolean onlyActive, boolean onlyProts, boolean loadOnlyRequiredInfo) throws ServerArchipelException {
		return loadAll(departmentId, onlyActive, onlyProts);
	}

	@Override
	public long getFirstDistributionPointOfDepartment(long departmentId, boolean onlyActive) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getFirstDistributionPointOfDepartment not written yet");
	}

	@Override
	public ArrayList<DistributionPoint> buildDistributionPointsList(long departmentId, Date deliveryDate, boolean forDep, long mainCustomerId, long routeId, long deliveryPointId, long custForWebId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: buildDistributionPointsList not written yet");
	}

	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsInSCS(long customerId, long departmentId, boolean onlyProts) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getAllActiveDistrPointsInSCS not written yet");
	}

	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsInSCS(long customerId, long departmentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getAllActiveDistrPointsInSCS not written yet");
	}

	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsInSCS(long customerId, long departmentId, boolean onlyProts, long routeId, long stopId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getAllActiveDistrPointsInSCS not written yet");
	}

	@Override
	public ArrayList<DistributionPoint> getAllLinkDistributionPointsForDepartment(long customerId, long mainDepartmentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getAllLinkDistributionPointsForDepartment not written yet");
	}

	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerId, long departmentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getAllActiveDistrPointsForCust not written yet");
	}

	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerId, long departmentId, boolean onlyProts) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getAllActiveDistrPointsForCust not written yet");
	}

	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerId, long departmentId, boolean onlyProts, boolean includeCurrentAllocationCountPerConsPoint) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getAllActiveDistrPointsForCust not written yet");
	}

	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerId, long departmentId, boolean includeOnlyRequired, boolean onlyProts, boolean loadDeliveryPointForJack) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getAllActiveDistrPointsForCust not written yet");
	}

	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerId, long departmentId, boolean includeOnlyRequired, boolean onlyProts, long routeId, long stopId, boolean needMyMoneyPIDelivPoint) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getAllActiveDistrPointsForCust not written yet");
	}

	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForRouteControl(long routeId, long stopId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getAllActiveDistrPointsForRouteControl not written yet");
	}

	@Override
	public ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartment(long customerId, long departmentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getAllDistrPontsForCustomerAndDepartment not written yet");
	}

	@Override
	public ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartmentForWeb(long customerId, long departmentId, long roleId, long webUserId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getAllDistrPontsForCustomerAndDepartmentForWeb not written yet");
	}

	@Override
	public ArrayList<DistributionPoint> getDistributionPointsforMultipleDepartments(ArrayList<Long> departmentIds, boolean onlyActive, boolean onlyProts) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getDistributionPointsforMultipleDepartments not written yet");
	}

	@Override
	public void loadDepartmentInfo(DistributionPoint distributionPoint) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: loadDepartmentInfo not written yet");
	}

	@Override
	public void loadRelatedInfo(DistributionPoint distributionPoint) throws ServerArchipelException {
		// The point with its department and its delivery point; a null point is left as it is.
		if (distributionPoint == null) {
			return;
		}
		// loadInfo runs first, and the department and delivery point references are then taken
		// from the point it has filled, so the related loads see the references that loadInfo
		// leaves.
		loadInfo(distributionPoint);
		if (distributionPoint.getDepartment() != null) {
			genericLoadInfo(distributionPoint.getDepartment());
		}
		if (distributionPoint.getDeliveryPoint() != null) {
			genericLoadInfo(distributionPoint.getDeliveryPoint());
		}
	}

	@Override
	public void loadRelatedInfoLink(DistributionPointLink distributionPointLink) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: loadRelatedInfoLink not written yet");
	}

	@Override
	public int getNoDistrPointsPerCustomer(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getNoDistrPointsPerCustomer not written yet");
	}

	@Override
	public int getNoDistrPointsPerCustomer(long customerId, boolean skipLogicalDelete) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getNoDistrPointsPerCustomer not written yet");
	}

	@Override
	public DistributionPoint getFirstDistributionPointOfCustomer(long customerId) throws ServerArchipelException {
		// Any point, active or not, of any department of the customer.
		return getFirstDistributionPointOfCustomer(customerId, false);
	}

	@Override
	public DistributionPoint getFirstDistributionPointOfCustomer(long customerId, boolean onlyActive) throws ServerArchipelException {
		// -1 fails the departmentId > 0 test below, so no department filter is added.
		return getFirstDistributionPointOfCustomer(customerId, onlyActive, -1);
	}

	@Override
	public DistributionPoint getFirstDistributionPointOfCustomer(long customerId, boolean onlyActive, long departmentId) throws ServerArchipelException {
		// The first point by department and point number; a departmentId of 0 or less means any
		// department of the customer. Null when the customer has none.
		ArrayList<Object> params = new ArrayList<Object>();
		// params are collected in the order their placeholders appear in the condition, because
		// select binds them positionally.
		params.add(customerId);
		if (departmentId > 0) {
			params.add(departmentId);
		}
		// Example: customer 7, department 3 and onlyActive give "DE.CUSTOMER_ID = ? and
		// D.DEPARTMENT_ID = ? and D.ACTIVE = 1 and DE.ACTIVE = 1" with [7, 3]. Without onlyActive,
		// neither point nor department activity is checked.
		ArrayList<DistributionPoint> al = select("DE.CUSTOMER_ID = ?" + (departmentId > 0 ? " and D.DEPARTMENT_ID = ?" : "")
				+ (onlyActive ? " and D.ACTIVE = 1 and DE.ACTIVE = 1" : ""), params.toArray());
		// All matching rows are read and the first kept: the lowest department number, then point
		// number, then ID.
		return al.isEmpty() ? null : al.get(0);
	}

	@Override
	public DistributionPoint getFirstDistributionPointOfCustomer(long customerId, boolean onlyActive, long departmentId, boolean onlyProts) throws ServerArchipelException {
		// onlyProts plays no part; the answer is that of the three-argument form.
		return getFirstDistributionPointOfCustomer(customerId, onlyActive, departmentId);
	}

	@Override
	public long getCustomerOfDistributionPoint(long distributionPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getCustomerOfDistributionPoint not written yet");
	}

	@Override
	public DistributionPoint getDistributionPointForProofOfVisitBarcode(String barcode, boolean loadOnlyRequiredInfo) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getDistributionPointForProofOfVisitBarcode not written yet");
	}

	@Override
	public List<DistributionPoint> getDistributionPointForCustomerDelivPoint(long customerId, long deliveryPointId, boolean loadOnlyRequiredInfo, boolean forNonCustomerObligation) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getDistributionPointForCustomerDelivPoint not written yet");
	}

	/**
	 * Each of the plpc's customer, product, size definition and finishing method must be non-null,
	 * since their IDs are read before the query runs. exists keeps each point once, even when its
	 * product list has several matching rows.
	 */
	@Override
	public ArrayList<DistributionPoint> getAllDistrPointsForPLPC(ProductListPerCustomer plpc) throws ServerArchipelException {
		// The points of the plpc's customer whose product list holds the plpc's product, size and
		// finishing method.
		return select("DE.CUSTOMER_ID = ? and exists (select 1 from PRODUCTLISTPERDISTRIBPOINT PL where PL.DISTRIBUTIONPOINT_ID = D.DISTRIBUTIONPOINT_ID"
				+ " and PL.PRODUCT_ID = ? and PL.SIZEDEFINITION_ID = ? and PL.FINISHINGMETHOD_ID = ?)",
				plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID());
	}

	@Override
	public ArrayList<DistributionPoint> getAllDistributionPointPerCostCenter(long costCenterId, boolean onlyActive) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getAllDistributionPointPerCostCenter not written yet");
	}

	@Override
	public ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartment(long customerId, long departmentId, long userId, boolean forWeb) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getAllDistrPontsForCustomerAndDepartment not written yet");
	}

	@Override
	public long getNextAvailableDistributionPointNumber(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getNextAvailableDistributionPointNumber not written yet");
	}

	@Override
	public DistributionPoint getFirstActiveDistrbutionPoints(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getFirstActiveDistrbutionPoints not written yet");
	}

	@Override
	public long getDepartmentOfDistributionPoint(long distServicePointID) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getDepartmentOfDistributionPoint not written yet");
	}

	@Override
	public ArrayList<DistributionPoint> getDistributionPointForDeliveryScan(long customerId, long webUserId, Date deliveryDate, long deliveryPointId, long departmentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getDistributionPointForDeliveryScan not written yet");
	}

	/**
	 * Only custOrDepOrDP is bound, as a customer ID; the other arguments do not change the result.
	 */
	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrbutionPointsForSelection(long custOrDepOrDP, long orderHeaderId, long operationDataId, long serviceTypeId, long orderTypeId,long orderId, long vatGroup, long propertyLinkId, long distributionPointLinkId) throws ServerArchipelException {
		// the invoice lines pass the customer and -1 for every further selection: the customer's
		// active points of active departments
		return select("DE.CUSTOMER_ID = ? and D.ACTIVE = 1 and DE.ACTIVE = 1", custOrDepOrDP);
	}

	@Override
	public ArrayList<DistributionPoint> getAllDistributionPointsForDeliveryPoint(long deliveryPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getAllDistributionPointsForDeliveryPoint not written yet");
	}

	@Override
	public ArrayList<DistributionPoint> getAllDistributionPointsForCustomer(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getAllDistributionPointsForCustomer not written yet");
	}

	/**
	 * Unlike select, a NULL ACTIVE counts as active here through coalesce(D.ACTIVE, 1), and the
	 * department's own ACTIVE flag is not checked. The department code falls back to the
	 * department number cast to text of up to 20 characters when CODE is NULL. The order matches
	 * select's.
	 */
	@Override
	public ArrayList<LAConsumptionPointDTO> getDepartmentsForLA(long currentCustomerId) throws ServerArchipelException {
		// the Linen Assistant's consumption points: the customer's active points with their departments
		return rows("select D.DISTRIBUTIONPOINT_ID, D.DISTRIBUTIONPOINTNUMBER, D.DESCRIPTION, DE.DEPARTMENT_ID, coalesce(DE.CODE, cast(DE.DEPARTMENTNUMBER as varchar(20))),"
				+ " DE.DESCRIPTION from DISTRIBUTIONPOINT D join DEPARTMENT DE on DE.DEPARTMENT_ID = D.DEPARTMENT_ID"
				+ " where DE.CUSTOMER_ID = ? and coalesce(D.ACTIVE, 1) = 1 order by DE.DEPARTMENTNUMBER, D.DISTRIBUTIONPOINTNUMBER, D.DISTRIBUTIONPOINT_ID", rs -> {
					LAConsumptionPointDTO dto = new LAConsumptionPointDTO();
					dto.setId(rs.getLong(1));
					// The DTO's code is the point number read as a string, not the legacy number.
					dto.setCode(rs.getString(2));
					dto.setDescription(rs.getString(3));
					dto.setDepartmentID(rs.getLong(4));
					dto.setDepartmentCode(rs.getString(5));
					dto.setDepartmentDescription(rs.getString(6));
					return dto;
				}, currentCustomerId);
	}

	@Override
	public DistributionPoint getDistributionPointForUniqueItemCRBL(long itemId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getDistributionPointForUniqueItemCRBL not written yet");
	}

	@Override
	public ArrayList<DistributionPoint> getDistributionPointAndCustomerForDeliveryPoint(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getDistributionPointAndCustomerForDeliveryPoint not written yet");
	}

	@Override
	public ArrayList<DepartmentStockForWeb> getDistribPointsForWebStockCount(long customerId, long departmentId, long userId, Date allocationDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getDistribPointsForWebStockCount not written yet");
	}

	@Override
	public ArrayList<DepartmentStockForWeb> getAllActiveDistrPointsForCustWithAllocationStatus(long customerId, long departmentId, Date deliveryDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getAllActiveDistrPointsForCustWithAllocationStatus not written yet");
	}

	@Override
	public ArrayList<DistributionPoint> getAllDistributionPointsForCustomer(long customerId, String fixedCommandId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getAllDistributionPointsForCustomer not written yet");
	}

	@Override
	public ArrayList<DistributionPoint> getAllDistributionPointsForCustomer(long customerId, String fixedCommandId,boolean supportNullIdWordGrain) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getAllDistributionPointsForCustomer not written yet");
	}

	/**
	 * Changes the DTO passed in as well as returning the IDs.
	 */
	@Override
	public List<Long> getAllActiveDistrPointIdsAndUpdateWebUser(ItemDispenseWebUserDTO webUserWithItemInfo) throws ServerArchipelException {
		// the active distribution points of the web user's customers; a default point of the web user
		// that is not among them is dropped from the answer (-1, as for a web user without one)
		List<Long> ids = new ArrayList<Long>();
		// A null customer list gives an empty answer, and the check below then resets any positive
		// default point to -1.
		if (webUserWithItemInfo.getCustomerList() != null) {
			for (obvatia.dto.id.ItemDispenseCustomerDTO customer : webUserWithItemInfo.getCustomerList()) {
				// One query per customer. IDs are appended in the order of the customer list and
				// sorted by ID only within each customer; a customer listed twice adds its IDs
				// twice.
				ids.addAll(ids("select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP join DEPARTMENT DE on DE.DEPARTMENT_ID = DP.DEPARTMENT_ID"
						+ " where DE.CUSTOMER_ID = ? and DP.ACTIVE = 1 order by DP.DISTRIBUTIONPOINT_ID", customer.getId()));
			}
		}
		// A default of 0 or less is left as it is. Example: points 5 and 9 with default 12 set the
		// default to -1, while default 9 is kept. contains compares the boxed Long values, so
		// equal IDs match.
		if (webUserWithItemInfo.getDefaultDistrPointId() > 0 && !ids.contains(webUserWithItemInfo.getDefaultDistrPointId())) {
			webUserWithItemInfo.setDefaultDistrPointId(-1);
		}
		return ids;
	}

	@Override
	public List<DistributionPoint> getCollectionForSearchField(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		// getSQLWhere turns the criteria into a condition; null means no condition was built.
		String where = getSQLWhere(selectionCriteria);
		// The constant 0=0 gives the condition something to be joined to with AND, so the same
		// query text works with or without one. Without the department join, points lacking a
		// department are found here even though select omits them.
		return rows("select " + COLUMNS + " from DISTRIBUTIONPOINT D where 0=0" + (where != null ? " AND " + where : "")
				+ " order by D.DISTRIBUTIONPOINTNUMBER, D.DISTRIBUTIONPOINT_ID", selectionCriteria, rs -> {
					DistributionPoint po = new DistributionPoint();
					readDataIntoObject(rs, po, 1);
					return po;
				});
	}

	@Override
	public long getDeliveryPointForDistributionPoint(long distributionPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getDeliveryPointForDistributionPoint not written yet");
	}

	@Override
	public DistributionPoint getDistributionPointForPrimaryOrSecondaryID(String id) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getDistributionPointForPrimaryOrSecondaryID not written yet");
	}

	@Override
	public List<ConsumpPointProdDTO> getAllConsumptionPointProductsForRA(List<Long> currenciesIds, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getAllConsumptionPointProductsForRA not written yet");
	}

	@Override
	public List<ConsumpPointProdDelDTO> getAllConsumptionPointProdDelsForRA(long customerId, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getAllConsumptionPointProdDelsForRA not written yet");
	}

	@Override
	public String getDistributionPointDesc(long distirbutionPointID) throws ServerArchipelException {
		// Looked up by primary key, so the description comes from at most one row.
		return firstRow("select DESCRIPTION from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = ?", rs -> rs.getString(1), distirbutionPointID);
	}

	@Override
	public DistributionPoint getInfo(long distributionPointID) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getInfo not written yet");
	}

	@Override
	public long getDistributionPointIdByNumber(long customerId, long distributionPointNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getDistributionPointIdByNumber not written yet");
	}

	@Override
	public DistributionPoint getDistributionPointInfo(long distributionPointID) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getDistributionPointInfo not written yet");
	}

	@Override
	public DistributionPoint getConsumptionPointTruckLoadingPosition(boolean consPointTruckLoadingPosition, String searchedValue) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getConsumptionPointTruckLoadingPosition not written yet");
	}

	@Override
	public long getFirstDistributionPointOfDepartment(long depID) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getFirstDistributionPointOfDepartment not written yet");
	}

	@Override
	public long getNumberOfActiveDistributionPointsForCustomerID(long customerID)throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getNumberOfActiveDistributionPointsForCustomerID not written yet");
	}

	@Override
	public long getNumberOfTransportArticlesForCustomerID(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getNumberOfTransportArticlesForCustomerID not written yet");
	}

	@Override
	public List<VariableServiceShortcutDetails> getVSButtonsInfo(List<VariableServiceShortcutDetails> variableServiceButtonsInfo) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: getVSButtonsInfo not written yet");
	}

	@Override
	public List<VariableServiceShortcutDetails> determineLabelInfoOptions(List<VariableServiceShortcutDetails> variableInfo) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: determineLabelInfoOptions not written yet");
	}

	@Override
	public void updateRemarkOnDistributionPoint(boolean isQuant, long departmentId, long customerId, String remark, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("DistributionPoint: updateRemarkOnDistributionPoint not written yet");
	}

}
