/*
 * Maps rows of CLEANROOMBATCHCUSTOMER to CleanroomBatchCustomer objects and back, and supplies the
 * SQL texts that the base delegate runs to create, store, remove, load and lock a row.
 * readDataIntoObject and bindFields both follow the column order of FIELDS: the read takes six
 * columns from an offset, and the bind writes the five non-key columns from a parameter index.
 * CREATE lists the key first and STORE puts it last, so the bound columns sit at places 2 to 6 in
 * the insert and 1 to 5 in the update. Further queries check whether content rows still point at a
 * customer part, find the part that owns a content row, and look up the part for a batch,
 * customer, staff inventory and receiving date.
 */
package obvatia.dal.ors;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.scan.UniqueItem;
import obvatia.dto.ors.DTOCleanroomBatchContent;
import obvatia.dto.ors.DTOPackingNoteForCleanroomBatch;
import java.sql.Date;
import java.util.List;
import java.util.Map;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of CleanroomBatchCustomer (table CLEANROOMBATCHCUSTOMER): the part of a
 * clean-room batch for one customer, with its status and delivery date.
 */
@Repository
@Scope("prototype")
public class PDCleanroomBatchCustomer extends PersistenceDelegate<CleanroomBatchCustomer> implements IPDCleanroomBatchCustomer {

	/**
	 * The order here is what readDataIntoObject relies on for its offsets and what CREATE relies
	 * on for its six placeholders, so all three must change together.
	 */
	private static final String FIELDS = "CLEANROOMBATCHCUSTOMER_ID, CLEANROOMBATCH_ID, CRBCUSTOMERSTATUS, DELIVERYDATE, SYSTEMUSER_ID, TIMESTAMP";

	public PDCleanroomBatchCustomer() {
		TABLE_FIELDS = FIELDS;
		ID_TABLE = "CLEANROOMBATCHCUSTOMER";
		CREATE = "insert into CLEANROOMBATCHCUSTOMER (" + FIELDS + ") values (?, ?, ?, ?, ?, ?)";
		STORE = "update CLEANROOMBATCHCUSTOMER set CLEANROOMBATCH_ID = ?, CRBCUSTOMERSTATUS = ?, DELIVERYDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where CLEANROOMBATCHCUSTOMER_ID = ?";
		REMOVE = "delete from CLEANROOMBATCHCUSTOMER where CLEANROOMBATCHCUSTOMER_ID = ?";
		LOAD = "select " + FIELDS + " from CLEANROOMBATCHCUSTOMER where CLEANROOMBATCHCUSTOMER_ID = ?";
		// The for update clause locks the row until the transaction ends while its user and
		// timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CLEANROOMBATCHCUSTOMER where CLEANROOMBATCHCUSTOMER_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CleanroomBatchCustomer po, int o) throws SQLException {
		// Reads six columns starting at o; with o = 1 it reads columns 1 to 6 and returns 7, so a
		// caller reading a wider row can go on at the next column.
		po.setID(rs.getLong(o));
		long id = optLong(rs, o + 1);
		// A negative value from optLong leaves the part without a batch; any other value becomes a
		// CleanroomBatch that carries only its id.
		po.setCleanroomBatch(id < 0 ? null : new CleanroomBatch(id));
		po.setCrbCustomerStatus(rs.getInt(o + 2));
		po.setDeliveryDate(rs.getDate(o + 3));
		po.setSystemUserID(rs.getLong(o + 4));
		po.setTimestamp(rs.getTimestamp(o + 5));
		return o + 6;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, CleanroomBatchCustomer c, long sysUserID, int i) throws SQLException {
		// A missing batch, or one whose id is zero or below, is bound as null rather than as an
		// id, which the read side turns back into a null batch.
		stmt.setObject(i++, (c.getCleanroomBatch() == null || c.getCleanroomBatch().getID() <= 0 ? null : Long.valueOf(c.getCleanroomBatch().getID())));
		stmt.setInt(i++, c.getCrbCustomerStatus());
		stmt.setDate(i++, c.getDeliveryDate());
		stmt.setLong(i++, sysUserID);
		// The timestamp is always the current time of this write, never the one held on the
		// object.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public boolean existsCustomerInBatch(long cleanroombatchID, long priceScheduleCustomerID) {
		try {
			// Selecting the constant 1 only tests for a match, so any matching row makes the list
			// non-empty and the result true.
			return !column("select 1 from CLEANROOMBATCHCUSTOMER where CLEANROOMBATCH_ID = ? and PRICESCHEDULECUSTOMER_ID = ?",
					cleanroombatchID, priceScheduleCustomerID).isEmpty();
		} catch (ServerArchipelException e) {
			// A failed query is only logged, and false is returned, so a caller cannot tell a
			// failure from a customer that is not in the batch.
			ExceptionHandlerServer.handleWithLogOnly(e, "existsCustomerInBatch");
			return false;
		}
	}

	@Override
	public boolean existCleanRoomBatchContentLinkedToCleanroombatchCustomer(long cleanroomBatchCustomerID) throws ServerArchipelException {
		// True when at least one content row still references this customer part.
		return !column("select 1 from CLEANROOMBATCHCONTENT where CLEANROOMBATCHCUSTOMER_ID = ?", cleanroomBatchCustomerID).isEmpty();
	}

	@Override
	public boolean existCleanRoomBatchCountContentLinkedToCleanroombatchCustomer(long cleanroomBatchCustomerID) throws ServerArchipelException {
		return !column("select 1 from CLEANROOMBATCHCOUNTCONTENT where CLEANROOMBATCHCUSTOMER_ID = ?", cleanroomBatchCustomerID).isEmpty();
	}

	@Override
	public long getCleanroomBatchCustomerIdForCBContent(long cbCustomerContentID) throws ServerArchipelException {
		// Finds the part that owns a content row through the content row's own key.
		return id("select CLEANROOMBATCHCUSTOMER_ID from CLEANROOMBATCHCONTENT where CLEANROOMBATCHCONTENT_ID = ?",
				cbCustomerContentID);
	}

	@Override
	public long getCleanroomBatchCustomerIdForCBCountContent(long cbCustomerCountContentID) throws ServerArchipelException {
		return id("select CLEANROOMBATCHCUSTOMER_ID from CLEANROOMBATCHCOUNTCONTENT where CLEANROOMBATCHCOUNTCONTENT_ID = ?",
				cbCustomerCountContentID);
	}

	// ------------------------------------------------------------------ not written yet

	@Override
	public CleanroomBatchCustomer getCleanroomBatchCustomer(long cleanroombatchID, long priceScheduleCustomerID,long priceSchedulestaffInventoryID, Date receivingDate) throws ServerArchipelException {
		// the part of the batch for the customer, its staff inventory (none: -1) and receiving day;
		// null when the batch has none
		java.util.ArrayList<Object> params = new java.util.ArrayList<>(java.util.Arrays.asList(cleanroombatchID, priceScheduleCustomerID,
				priceSchedulestaffInventoryID <= 0 ? -1L : priceSchedulestaffInventoryID));
		// coalesce turns a null staff inventory into -1; since any id of zero or below is passed
		// as -1, for example 0 becomes -1, such a call matches the rows with no staff inventory.
		String sql = "select " + FIELDS + " from CLEANROOMBATCHCUSTOMER where CLEANROOMBATCH_ID = ? and PRICESCHEDULECUSTOMER_ID = ?"
				+ " and coalesce(PRICESCHEDULESTAFFINVENTORY_ID, -1) = ? and RECEIVINGDATE ";
		// A comparison with = null never matches in SQL, so a null date needs is null, and the
		// parameter list then keeps only its three values.
		if (receivingDate == null) {
			sql += "is null";
		} else {
			sql += "= ?";
			params.add(receivingDate);
		}
		// Sorting by key makes the choice among several matching rows repeatable, with the lowest
		// id coming first.
		return firstRow(sql + " order by CLEANROOMBATCHCUSTOMER_ID", rs -> {
			CleanroomBatchCustomer c = new CleanroomBatchCustomer();
			// The select lists only FIELDS, so reading starts at column 1.
			readDataIntoObject(rs, c, 1);
			return c;
		}, params.toArray());
	}

	@Override
	public List<DTOPackingNoteForCleanroomBatch> getDeliveryDateAndRouteForCleanroomBatch(long batchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatchCustomer.getDeliveryDateAndRouteForCleanroomBatch not written yet");
	}

	@Override
	public DTOPackingNoteForCleanroomBatch fillDataForDateRouteAndCleanroomBatch( long cleanroombatchID, DTOPackingNoteForCleanroomBatch dtoPackingNote) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatchCustomer.fillDataForDateRouteAndCleanroomBatch not written yet");
	}

	@Override
	public Map<Date, Long> getRouteAndDateForUniqueItem(long cleanroombatchID,UniqueItem uniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatchCustomer.getRouteAndDateForUniqueItem not written yet");
	}

	@Override
	public List<DistributionPoint> getDistributionPointsForBatch(long cleanroombatchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatchCustomer.getDistributionPointsForBatch not written yet");
	}

	@Override
	public DTOCleanroomBatchContent getBatchInfoForBoxNumber(long cleanroombatchID, int boxCount) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatchCustomer.getBatchInfoForBoxNumber not written yet");
	}

	@Override
	public Date getSterilizationDateIfRequired(long cleanroombatchID,long cleanroombatchCustomerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatchCustomer.getSterilizationDateIfRequired not written yet");
	}

	@Override
	public CleanroomBatchCustomer getCleanroombatchCustomerForPoolItem( long cleanroombatchID,long cleanroombatchCount,long uniqueItemID,long raggedItemID,long priceSchedulePartNumberID, String receivingNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatchCustomer.getCleanroombatchCustomerForPoolItem not written yet");
	}

	@Override
	public List<DTOPackingNoteForCleanroomBatch> getDeliveryDateAndRouteForCleanroomBatchList(long cleanroombatchID, Date deliveryDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatchCustomer.getDeliveryDateAndRouteForCleanroomBatchList not written yet");
	}
}
