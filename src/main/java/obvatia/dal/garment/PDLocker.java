/*
 * Persists lockers in LOCKER: the connected wearer employment text, a status, a delivery point, a
 * bank and a locker code. Beyond the base operations, it finds a locker by locker code, bank and
 * delivery point. Through WEAREREMPLOYMENT it also finds the employments tied to a locker or to a
 * wearer, and the locker a wearer holds. bindFields and read share one column order, and row
 * builds a Locker from a result row starting at column 1.
 */
package obvatia.dal.garment;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.WearerEmployment;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.ga.GALockerDTO;
import obvatia.dto.ra.LockerDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persists Locker rows in LOCKER.
 */
@Repository
@Scope("prototype")
public class PDLocker extends PersistenceDelegate<Locker> implements IPDLocker {

	static final String TABLE = "LOCKER";
	/**
	 * This is the read order and the CREATE value order; the constructor's getParams(8) must match
	 * the column count.
	 */
	static final String TABLE_COLUMNS = "LOCKER_ID, CONNECTEDWEAREREMP, LOCKERSTATUS, DELIVERYPOINT_ID, BANK, LOCKER, SYSTEMUSER_ID, TIMESTAMP";

	public PDLocker() {
		ID_TABLE = TABLE;
		TABLE_FIELDS = TABLE_COLUMNS;
		CREATE = "insert into LOCKER (" + TABLE_COLUMNS + ") values (" + getParams(8) + ")";
		LOAD = "select " + TABLE_COLUMNS + " from LOCKER where LOCKER_ID = ?";
		STORE = "update LOCKER set CONNECTEDWEAREREMP = ?, LOCKERSTATUS = ?, DELIVERYPOINT_ID = ?, BANK = ?, LOCKER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LOCKER_ID = ?";
		REMOVE = "delete from LOCKER where LOCKER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LOCKER where LOCKER_ID = ? for update";
	}


	/**
	 * Binds from CONNECTEDWEAREREMP through to the time; from col 1 it returns 8, where LOCKER_ID
	 * sits in STORE. The status goes in as a short, and the employment text and both codes go
	 * through setObject.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, Locker po, long sysUserID, int col) throws SQLException {
		stmt.setObject(col++, po.getConnectedWearerEmp());
		stmt.setShort(col++, po.getLockerStatus());
		setRef(stmt, col++, po.getDeliveryPoint());
		stmt.setObject(col++, po.getBank());
		stmt.setObject(col++, po.getLocker());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Locker po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * From col 1 this reads columns 1 to 8 and returns 9.
	 */
	static int read(ResultSet rs, Locker po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setConnectedWearerEmp(rs.getString(col++));
		po.setLockerStatus(rs.getShort(col++));
		{ long id = rs.getLong(col++); po.setDeliveryPoint(id > 0 ? new DeliveryPoint(id) : null); }
		po.setBank(rs.getString(col++));
		po.setLocker(rs.getString(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	public ArrayList<Locker> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// Selects from TABLE ordered by LOCKER_ID, with no where clause when the criteria give
		// none.
		return rows("select " + TABLE_COLUMNS + " from " + TABLE + (where != null ? " where " + where : "") + " order by LOCKER_ID", sc, PDLocker::row);
	}

	/** Property names map to the columns of the same name in upper case (ids and objects to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Both "id" and "ID" map to LOCKER_ID. Unlisted names are not rejected but fall back to
		// their upper-case form, e.g. "timestamp" becomes "TIMESTAMP", so a name with no matching
		// column is only caught by the database. A null name throws NullPointerException from the
		// switch.
		switch (property) {
		case "connectedWearerEmp":
			return "CONNECTEDWEAREREMP";
		case "lockerStatus":
			return "LOCKERSTATUS";
		case "deliveryPoint":
			return "DELIVERYPOINT_ID";
		case "bank":
			return "BANK";
		case "locker":
			return "LOCKER";
		case "id":
		case "ID":
			return "LOCKER_ID";
		default:
			return property.toUpperCase();
		}
	}

	/** The row that rs stands on, read into a new Locker. */
	static Locker row(ResultSet rs) throws SQLException {
		Locker po = new Locker();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollectionForCombo is not written yet");
	}

	@Override
	public ArrayList getAllLockersForBankAndCustomer(long mainCustId, String bankCode, boolean includeIdleLockers, long delPointKey) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllLockersForBankAndCustomer is not written yet");
	}

	@Override
	public ArrayList getAllBanksForCustomer(long customerKey) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllBanksForCustomer is not written yet");
	}

	@Override
	public ArrayList getAllBanksForCustomer(long customerKey, long delPointKey, boolean includeIdleLockers, long alwBankKey) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllBanksForCustomer is not written yet");
	}

	@Override
	public ArrayList getAllBanksForCustomer(long customerKey, long delPointKey, boolean includeIdleLockers, long alwBankKey, boolean includeSystemLocker) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllBanksForCustomer is not written yet");
	}

	@Override
	public ArrayList getAllBanksForCustomer(long customerKey, boolean includeIdleLockers, long delPointKey) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllBanksForCustomer is not written yet");
	}

	@Override
	public ArrayList getAllLockersForBankAndCustomer(long customerKey, String bankCode, long delPointKey, boolean includeIdleLockers, long defaultKey) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllLockersForBankAndCustomer is not written yet");
	}

	@Override
	public ArrayList getAllLockersForBankAndCustomer(long customerKey, String bankCode, long delPointKey, boolean includeIdleLockers, long defaultKey, boolean includeSystemLocker) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllLockersForBankAndCustomer is not written yet");
	}

	/**
	 * The locker code, bank code and delivery point bind to the three ? marks in that order, and
	 * the first matching row is built through row.
	 */
	@Override
	public PersistentObject getLocker(String lockerCode, String bankCode, long customerKey, long delPointKey) throws ServerArchipelException {
		// The delivery point belongs to the customer, so it selects the locker banks of that customer.
		return firstRow("select " + TABLE_COLUMNS + " from LOCKER where LOCKER = ? and BANK = ? and DELIVERYPOINT_ID = ?", PDLocker::row, lockerCode, bankCode, delPointKey);
	}

	@Override
	public long getBankDeliveryPoint(String bankCode, long customerKey) throws ServerArchipelException {
		throw new UnsupportedOperationException("getBankDeliveryPoint is not written yet");
	}

	@Override
	public boolean hasLockersInUseForMainCustomerDeliveryPoint(long delPointKey, long mainCustKey, long bankKey) throws ServerArchipelException {
		throw new UnsupportedOperationException("hasLockersInUseForMainCustomerDeliveryPoint is not written yet");
	}

	@Override
	public WearerEmployment getConnectedWearerEmp(long selectKey) throws ServerArchipelException {
		// Ordering by WEAREREMPLOYMENT_ID puts the lowest employment first when several share the
		// locker; an ID of zero or less yields null, otherwise a WearerEmployment built from that
		// ID.
		long id = id("select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where LOCKER_ID = ? order by WEAREREMPLOYMENT_ID", selectKey);
		return id > 0 ? new WearerEmployment(id) : null;
	}

	/**
	 * The count is the size of the ID list the query returns.
	 */
	@Override
	public int getNoOfConnectedEmployments(long wearerId) throws ServerArchipelException {
		// Callers pass the locker: the count of employments that the locker is connected to.
		return ids("select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where LOCKER_ID = ?", wearerId).size();
	}

	@Override
	public ArrayList getAllLockers(long lockerKey, long plantKey) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllLockers is not written yet");
	}

	@Override
	public ArrayList getAllLockersForDeliveryPointAndCustomer(long customerKey, long deliveryPointKey) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllLockersForDeliveryPointAndCustomer is not written yet");
	}

	@Override
	public ArrayList getAllLockersForDeliveryPointAndCustomer(long customerKey, long deliveryPointKey, int internDeposito) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllLockersForDeliveryPointAndCustomer is not written yet");
	}

	@Override
	public ArrayList getAllEmploymentID(long wearerKey) throws ServerArchipelException {
		// IDs come back in the SEQUENCENUMBER order of the wearer's employments.
		return ids("select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ? order by SEQUENCENUMBER", wearerKey);
	}

	@Override
	public void releaseLockerForWS(long lockerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("releaseLockerForWS is not written yet");
	}

	@Override
	public void updateLockerSortGroup(long bankID, String sortgroupId, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateLockerSortGroup is not written yet");
	}

	@Override
	public ArrayList getAllLockersForCustomer(long customerKey) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllLockersForCustomer is not written yet");
	}

	@Override
	public ArrayList getAllExternalLockersForDeliveryPointAndCustomer(long customerKey, long deliveryPointKey, int internDeposito) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllExternalLockersForDeliveryPointAndCustomer is not written yet");
	}

	@Override
	public void resetExternalLocker(long externalDepositoKey) throws ServerArchipelException {
		throw new UnsupportedOperationException("resetExternalLocker is not written yet");
	}

	@Override
	public ArrayList<Long> getAllLockersForExternalLocker(long eLockerKey) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllLockersForExternalLocker is not written yet");
	}

	@Override
	public long getLockerForCustomerDelPointBanckLocker(long customerKey, String lockerCode, String bankCode, long delPointsKey) throws ServerArchipelException {
		throw new UnsupportedOperationException("getLockerForCustomerDelPointBanckLocker is not written yet");
	}

	@Override
	public ArrayList getWearersFromIds(String wearerIds, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWearersFromIds is not written yet");
	}

	@Override
	public ArrayList<Locker> getAllExternalLockersForDeliveryPointAndCustomer(long customerKey, long deliveryPointKey, long excludeBankKey, int duration, long wearerKey) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllExternalLockersForDeliveryPointAndCustomer is not written yet");
	}

	@Override
	public List<LockerDTO> getAllLockersForRA(List<Long> bankIdsLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllLockersForRA is not written yet");
	}

	@Override
	public long getLockerToReleaseForWearer(long wearerID) throws ServerArchipelException {
		// Employments without a locker are filtered out before ordering. For example, sequence 1
		// with no locker and sequence 2 with locker 7 leave only locker 7 in the result.
		return id("select LOCKER_ID from WEAREREMPLOYMENT where WEARER_ID = ? and LOCKER_ID is not null order by SEQUENCENUMBER", wearerID);
	}

	@Override
	public void releaseLockerOnWearerEmployment(long wearerEmpID, long employmentID) throws ServerArchipelException {
		throw new UnsupportedOperationException("releaseLockerOnWearerEmployment is not written yet");
	}

	@Override
	public List<GALockerDTO> getLockerDataForGA(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getLockerDataForGA is not written yet");
	}

}
