/*
 * Persists a customer's delivery points as DELIVERYPOINT rows, treating each as a child of the
 * customer whose id serves as the parent id. The insert, update and delete statements go to the
 * parent-child base class. create and store, its overrides here, share bind, so both write the
 * nine non-id columns in the same order. Reads go through select, which fills objects with
 * readDataIntoObject in COLUMNS order and sorts them by code; loadAll, getInfoCollection and
 * getOnlyUniqueDeliveryPoint are conditions over it.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.PersistentObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.ra.DeliveryPointDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for DELIVERYPOINT rows.
 */
@Repository
@Scope("prototype")
public class PDDeliveryPoint extends PDPOChild<DeliveryPoint> implements IPDDeliveryPoint {

	/**
	 * The order must match readDataIntoObject's reads; DLP is the alias that conditions passed to
	 * select refer to.
	 */
	private static final String COLUMNS = "DLP.DELIVERYPOINT_ID, DLP.CUSTOMER_ID, DLP.CODE, DLP.DESCRIPTION, DLP.ACTIVE, DLP.CONSIGNMENTNOTETOEMAIL, DLP.DELIVERYADDRESS_ID, DLP.TRANSFER_ID, DLP.SYSTEMUSER_ID, DLP.TIMESTAMP";

	public PDDeliveryPoint() {
		// The insert takes ten values: the id, bound by create, and nine from bind. The update
		// binds the same nine and then the id.
		super("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, DESCRIPTION, ACTIVE, CONSIGNMENTNOTETOEMAIL, DELIVERYADDRESS_ID, TRANSFER_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(10) + ")",
				"update DELIVERYPOINT set CUSTOMER_ID = ?, CODE = ?, DESCRIPTION = ?, ACTIVE = ?, CONSIGNMENTNOTETOEMAIL = ?, DELIVERYADDRESS_ID = ?, TRANSFER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DELIVERYPOINT_ID = ?",
				"delete from DELIVERYPOINT where DELIVERYPOINT_ID = ?");
		// Removes every delivery point of one customer at once, keyed by the customer id.
		REMOVE_ALL = "delete from DELIVERYPOINT where CUSTOMER_ID = ?";
		LOAD = "select " + COLUMNS + " from DELIVERYPOINT DLP where DLP.DELIVERYPOINT_ID = ?";
		// for update holds a lock on the row until the transaction ends while the last changing
		// user and time are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYPOINT where DELIVERYPOINT_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, DeliveryPoint po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		long customerID = rs.getLong(i++);
		// A NULL customer or address id becomes a null reference through wasNull. TRANSFER_ID is
		// read plainly, so it comes back as 0 when NULL.
		po.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		po.setCode(rs.getString(i++));
		po.setDescription(rs.getString(i++));
		// Flags are stored as integers and only 1 counts as true; 0 or any other value reads as
		// false.
		po.setActive(rs.getInt(i++) == 1);
		po.setConsignmentnoteToEmail(rs.getInt(i++) == 1);
		long addressID = rs.getLong(i++);
		po.setDeliveryAddress(rs.wasNull() ? null : new Address(addressID));
		po.setTransferId(rs.getLong(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	/**
	 * Shared by create and store so both statements get the same nine values in the same order
	 * from index i on. It returns the next free index: 2 in gives 11, and 1 in gives 10.
	 */
	private static int bind(PreparedStatement stmt, long parentID, DeliveryPoint po, long sysUserID, int i) throws SQLException {
		// The customer column takes parentID, not po's customer, so the parent passed by the
		// caller decides which customer the row belongs to.
		stmt.setLong(i++, parentID);
		stmt.setString(i++, po.getCode());
		stmt.setString(i++, po.getDescription());
		stmt.setInt(i++, po.isActive() ? 1 : 0);
		stmt.setInt(i++, po.isConsignmentnoteToEmail() ? 1 : 0);
		// A missing address is written as SQL NULL, which readDataIntoObject turns back into a
		// null address.
		if (po.getDeliveryAddress() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getDeliveryAddress().getID());
		}
		// The transfer id is always written as a number, never NULL, so a transfer id of 0 is
		// stored as 0.
		stmt.setLong(i++, po.getTransferId());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, DeliveryPoint po, long sysUserID) throws Exception {
		// An id already set on po is kept, so a caller can insert under a chosen id. Otherwise the
		// next id for DELIVERYPOINT is fetched on the current transaction's connection.
		long id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "DELIVERYPOINT");
		// po gets the id before the insert runs, so it holds that id even when executeUpdate
		// fails.
		po.setID(id);
		stmt.setLong(1, id);
		bind(stmt, parentID, po, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, DeliveryPoint po, long sysUserID) throws Exception {
		// bind fills positions 1 to 9 and returns 10, where the id of the where clause goes.
		int next = bind(stmt, parentID, po, sysUserID, 1);
		stmt.setLong(next, po.getID());
		// No row updated means no row has this id. That is reported as an SQLException carrying
		// the NO_DATA_FOUND code with an empty reason and state.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected long getParentID(PersistentObject po) {
		DeliveryPoint dp = (DeliveryPoint) po;
		// A point without a customer reports parent id 0.
		return dp.getCustomer() == null ? 0 : dp.getCustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// Labels the point by its code; for example, code A12 gives Delivery point A12.
		return "Delivery point " + ((DeliveryPoint) po).getCode();
	}

	/** The delivery points matching the condition (over alias DLP) by code, parameters bound in order. */
	private ArrayList<DeliveryPoint> select(String where, Object... params) throws ServerArchipelException {
		// Sorting by id after code keeps the order fixed when two points share a code.
		return rows("select " + COLUMNS + " from DELIVERYPOINT DLP where " + where + " order by DLP.CODE, DLP.DELIVERYPOINT_ID", rs -> {
			DeliveryPoint po = new DeliveryPoint();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}

	@Override
	public ArrayList<DeliveryPoint> loadAll(long customerId) throws ServerArchipelException {
		// Every point of the customer, active or not.
		return select("DLP.CUSTOMER_ID = ?", customerId);
	}

	@Override
	public ArrayList getInfoCollection(long customerId, String name) throws ServerArchipelException {
		// Same search as the three-argument form, with hasRights true.
		return getInfoCollection(customerId, name, true);
	}

	@Override
	public ArrayList<DeliveryPoint> getInfoCollection(long customerId, String name, boolean hasRights) throws ServerArchipelException {
		// the customer's delivery points whose code or description starts with name (all without a
		// name); what the caller's rights allow of them is the caller's to decide
		String where = "DLP.CUSTOMER_ID = ?";
		// A whitespace-only name counts as blank because it is trimmed before the test.
		if (name == null || name.trim().isEmpty()) {
			return select(where, customerId);
		}
		// Matching ignores case by uppercasing both sides. For example, the name " ab " becomes
		// AB%, which finds code AB7 and description abbey. A % or _ typed in the name also acts as
		// a LIKE wildcard.
		String like = name.trim().toUpperCase() + "%";
		// The pattern is bound twice, once for code and once for description, after the customer
		// id.
		return select(where + " and (upper(DLP.CODE) like ? or upper(DLP.DESCRIPTION) like ?)", customerId, like, like);
	}

	@Override
	public void loadMainCustomerInfo(DeliveryPoint deliveryPoint) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryPoint: loadMainCustomerInfo not written yet");
	}

	@Override
	public ArrayList<DeliveryPoint> getCollectionForMainCustomerDeliveryPoints(long customerId, SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryPoint: getCollectionForMainCustomerDeliveryPoints not written yet");
	}

	@Override
	public ArrayList getDeliveryPointsForContainerStickerInAdvance(long customerId, long departmentId, long distributionPointId, long deliveryPointId, long loadingPosition, boolean taken) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryPoint: getDeliveryPointsForContainerStickerInAdvance not written yet");
	}

	@Override
	public ArrayList getDeliveryPointOverview(long customerId, int year) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryPoint: getDeliveryPointOverview not written yet");
	}

	@Override
	public boolean existsDeliveryPointOverview(long customerId, int year) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryPoint: existsDeliveryPointOverview not written yet");
	}

	@Override
	public long existsDeliveryPoint(long customerId, String idNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryPoint: existsDeliveryPoint not written yet");
	}

	@Override
	public DeliveryPoint getDeliveryPointForRoutePlanningInfoExport(long deliveryPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryPoint: getDeliveryPointForRoutePlanningInfoExport not written yet");
	}

	@Override
	public DeliveryPoint getFirstDEliveryPoint(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryPoint: getFirstDEliveryPoint not written yet");
	}

	@Override
	public ArrayList getMainCustDelPointForDelPoint(long customerId, String isActive) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryPoint: getMainCustDelPointForDelPoint not written yet");
	}

	@Override
	public ArrayList getDeliveryPointForWebCustomer(long customerId, long webuserId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryPoint: getDeliveryPointForWebCustomer not written yet");
	}

	@Override
	public DeliveryPoint getDeliveryPointForDistribPoint(long distributionPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryPoint: getDeliveryPointForDistribPoint not written yet");
	}

	@Override
	public void updateDeliveryPointForReplacedPerson(long oldPersonId, long newPersonId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryPoint: updateDeliveryPointForReplacedPerson not written yet");
	}

	@Override
	public void updateGPSCoordinates(long addressID, long idAddress, RouteTransaction routeTransaction) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryPoint: updateGPSCoordinates not written yet");
	}

	@Override
	public List<DeliveryPointDTO> getAllDeliveryPointsForRA(List<Long> customerIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryPoint: getAllDeliveryPointsForRA not written yet");
	}

	@Override
	public void inactivateAllContainerUsageReportsByEmail(long addressID) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryPoint: inactivateAllContainerUsageReportsByEmail not written yet");
	}

	@Override
	public DeliveryPoint getDeliveryPointWithDeliveryAddressDetails(long deliveryPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryPoint: getDeliveryPointWithDeliveryAddressDetails not written yet");
	}

	@Override
	public DeliveryPoint getOnlyUniqueDeliveryPoint(long deliveryPointId) throws ServerArchipelException {
		// Called with a customer id: the customer's active delivery point when it has exactly one,
		// otherwise null.
		ArrayList<DeliveryPoint> al = select("DLP.CUSTOMER_ID = ? and DLP.ACTIVE = 1", deliveryPointId);
		// Only active points count, so one active point among several inactive ones is still
		// returned. No active point, or two or more, gives null.
		return al.size() == 1 ? al.get(0) : null;
	}

	@Override
	public Address getDeliveryPointAddressCoordinates(long deliveryPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryPoint: getDeliveryPointAddressCoordinates not written yet");
	}

	@Override
	public boolean existsDeliveryPointForDistributionPoints(long customerId, long departmentId, long routeId, long distribPntDelScan, long deliveryDate, long deliveryPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryPoint: existsDeliveryPointForDistributionPoints not written yet");
	}

	@Override
	public void updateLockerFeedScanDeliveryPoint(long deliveryPointId, boolean alreadyScanned) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryPoint: updateLockerFeedScanDeliveryPoint not written yet");
	}

	@Override
	public List<Long> getDeliveryPointsInRange(long customerId, long startingDeliveryPoint, long endingDeliveryPoint, long catId, long ICId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryPoint: getDeliveryPointsInRange not written yet");
	}

	@Override
	public DeliveryPoint getDeliveryPointForWearerEmployment(long employmentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryPoint: getDeliveryPointForWearerEmployment not written yet");
	}

	@Override
	public List<DeliveryPoint> getActiveDeliveryPointForDepartment(long departmentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryPoint: getActiveDeliveryPointForDepartment not written yet");
	}

	@Override
	public void loadGPSInfo(DeliveryPoint newDeliveryPoint) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryPoint: loadGPSInfo not written yet");
	}

}
