/*
 * Maps WearerTempAssignment objects to and from WEARERTEMPASSIGNMENT rows for the
 * PersistenceDelegate base class, and adds the lookups that the issue, soil and return scans need.
 * The constructor fills the base SQL templates. bindFields writes the nine non-key columns in
 * STORE order, and read fills an object from a row in TABLE_FIELDS order, so those two orders and
 * TABLE_FIELDS must stay aligned. Each finder builds a select over TABLE_FIELDS and sends it
 * through query, which maps rows with read. Single-record finders keep only the first row through
 * first. updateReturnFromWearerDate is the one method that prepares and runs its own statement on
 * the transaction's connection.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerTempAssignment;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

@Repository
@Scope("prototype")
public class PDWearerTempAssignment extends PersistenceDelegate<WearerTempAssignment> implements IPDWearerTempAssignment {

	/**
	 * Column order is the contract for read, which takes values by position starting with the key.
	 * A column added here also needs a matching step in read and in bindFields.
	 */
	private static final String TABLE_FIELDS = "WEARERTEMPASSIGNMENT_ID, UNIQUEITEM_LINK_ID, WEAREREMPLOYMENT_LINK_ID, DISTRIBUTIONPOINT_ID, "
			+ "ISSUETOWEARERDATE, RETURNFROMWEARERDATE, ORIGIN, RFWTRANSACTIONTYPE, SYSTEMUSER_ID, TIMESTAMP";

	public PDWearerTempAssignment() {
		ID_TABLE = "WEARERTEMPASSIGNMENT";
		// The key is the first of the ten columns. bindFields starts at the column the caller
		// passes, so the caller binds WEARERTEMPASSIGNMENT_ID at position 1. The 10 given to
		// getParams must change together with TABLE_FIELDS.
		CREATE = "insert into WEARERTEMPASSIGNMENT (" + TABLE_FIELDS + ") values (" + getParams(10) + ")";
		LOAD = "select " + TABLE_FIELDS + " from WEARERTEMPASSIGNMENT where WEARERTEMPASSIGNMENT_ID = ?";
		// The nine non-key columns come first, in bindFields order, and the key is the last
		// marker. bindFields therefore returns 10, the column where the id is bound.
		STORE = "update WEARERTEMPASSIGNMENT set UNIQUEITEM_LINK_ID = ?, WEAREREMPLOYMENT_LINK_ID = ?, DISTRIBUTIONPOINT_ID = ?, "
				+ "ISSUETOWEARERDATE = ?, RETURNFROMWEARERDATE = ?, ORIGIN = ?, RFWTRANSACTIONTYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where WEARERTEMPASSIGNMENT_ID = ?";
		REMOVE = "delete from WEARERTEMPASSIGNMENT where WEARERTEMPASSIGNMENT_ID = ?";
		// The for update clause keeps the row locked for the rest of the transaction while the
		// user and timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEARERTEMPASSIGNMENT where WEARERTEMPASSIGNMENT_ID = ? for update";
	}

	/**
	 * Any id of zero or below is written as SQL NULL instead of a number. Callers pass -1 for a
	 * missing link. read reverses this, because getLong returns 0 for a NULL column.
	 */
	private static void setId(PreparedStatement stmt, int col, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(col, id);
		} else {
			stmt.setNull(col, Types.NUMERIC);
		}
	}

	@Override
	protected int bindFields(PreparedStatement stmt, WearerTempAssignment wta, long sysUserID, int col) throws SQLException {
		// A missing link becomes -1 here, so setId stores NULL rather than raising a
		// NullPointerException on getID().
		setId(stmt, col++, wta.getUniqueItemLink() != null ? wta.getUniqueItemLink().getID() : -1);
		setId(stmt, col++, wta.getWearerEmployment() != null ? wta.getWearerEmployment().getID() : -1);
		setId(stmt, col++, wta.getDistributionPoint() != null ? wta.getDistributionPoint().getID() : -1);
		stmt.setTimestamp(col++, wta.getIssueToWearerDate());
		stmt.setTimestamp(col++, wta.getReturnFromWearerDate());
		stmt.setInt(col++, wta.getOrigin());
		// The transaction type is a nullable Integer. Passing null straight to setInt would fail
		// on unboxing, so null is written as SQL NULL instead.
		if (wta.getRfwTransactionType() != null) {
			stmt.setInt(col++, wta.getRfwTransactionType());
		} else {
			stmt.setNull(col++, Types.NUMERIC);
		}
		// Each create or store overwrites the audit columns with the given user and the current
		// time.
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		// The result is the next free marker: starting at col 2 on create gives 11, and starting
		// at 1 on store gives 10, the key's marker.
		return col;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WearerTempAssignment po) throws Exception {
		// The only marker of LOAD is the key, taken from the object that is then filled in place.
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// A missing row is reported as a SQLException that carries NO_DATA_FOUND as its vendor
			// code, so the exception handler can tell it apart from other SQL errors.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			// The result set is closed even when read throws. The statement belongs to the caller
			// and is left open.
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the ten TABLE_FIELDS columns by position from 1, so any select passed here must list
	 * exactly those columns first.
	 */
	private static void read(ResultSet rs, WearerTempAssignment wta) throws SQLException {
		int col = 1;
		wta.setID(rs.getLong(col++));
		// getLong gives 0 for NULL, so an id of 0 or below yields no link. A positive id yields a
		// reference object holding only that id.
		long ui = rs.getLong(col++);
		wta.setUniqueItemLink(ui > 0 ? new UniqueItemLink(ui) : null);
		long we = rs.getLong(col++);
		wta.setWearerEmployment(we > 0 ? new WearerEmployment(we) : null);
		long dp = rs.getLong(col++);
		wta.setDistributionPoint(dp > 0 ? new DistributionPoint(dp) : null);
		wta.setIssueToWearerDate(rs.getTimestamp(col++));
		wta.setReturnFromWearerDate(rs.getTimestamp(col++));
		wta.setOrigin(rs.getInt(col++));
		// getInt also gives 0 for NULL, so wasNull separates a stored NULL from a real 0. Only the
		// NULL case maps to null.
		int rfw = rs.getInt(col++);
		wta.setRfwTransactionType(rs.wasNull() ? null : rfw);
		wta.setSystemUserID(rs.getLong(col++));
		wta.setTimestamp(rs.getTimestamp(col++));
	}

	@Override
	public List getAllWearerTempAssignment(List<Long> wearerEmploymentIDs) throws ServerArchipelException {
		List<WearerTempAssignment> result = new ArrayList<>();
		if (wearerEmploymentIDs == null || wearerEmploymentIDs.isEmpty()) {
			return result;
		}
		StringBuilder in = new StringBuilder();
		// One marker per id: three ids build "?, ?, ?", and the ids are bound in list order.
		for (int i = 0; i < wearerEmploymentIDs.size(); i++) {
			in.append(i == 0 ? "?" : ", ?");
		}
		return query("select " + TABLE_FIELDS + " from WEARERTEMPASSIGNMENT where WEAREREMPLOYMENT_LINK_ID in (" + in
				+ ") order by ISSUETOWEARERDATE", wearerEmploymentIDs.toArray());
	}

	@Override
	public boolean isCleanIssueAlreadyDone(long uniqueItemID, long wearerEmploymentID, Timestamp cleanIssueDate) throws ServerArchipelException {
		// True only when a record exists whose item, employment and issue timestamp all match
		// exactly. A timestamp that differs by even a millisecond does not match.
		return getCleanIssueRecordForCertainDate(uniqueItemID, wearerEmploymentID, cleanIssueDate) != null;
	}

	@Override
	public WearerTempAssignment getLowestReturnedSoiledGreatherThanClean(long uniqueItemID, Timestamp cleanIssueDate) throws ServerArchipelException {
		// Finds soil-return records (no issue date) of the item returned after the clean issue.
		// They are sorted ascending, so first picks the earliest such return.
		return first(query("select " + TABLE_FIELDS + " from WEARERTEMPASSIGNMENT where UNIQUEITEM_LINK_ID = ? "
				+ "and RETURNFROMWEARERDATE > ? and ISSUETOWEARERDATE is null order by RETURNFROMWEARERDATE", uniqueItemID, cleanIssueDate));
	}

	@Override
	public WearerTempAssignment getHighestCleanedLowerThanSoiled(long uniqueItemID, Timestamp soiledDate) throws ServerArchipelException {
		// Finds clean-issue records of the item that have no return yet and were issued before the
		// soiled date. They are sorted descending, so first picks the latest one.
		return first(query("select " + TABLE_FIELDS + " from WEARERTEMPASSIGNMENT where UNIQUEITEM_LINK_ID = ? "
				+ "and ISSUETOWEARERDATE < ? and RETURNFROMWEARERDATE is null order by ISSUETOWEARERDATE desc", uniqueItemID, soiledDate));
	}

	@Override
	public WearerTempAssignment getCleanIssueRecordForCertainDate(long uniqueItemID, long wearerEmploymentID, Timestamp cleanIssueDate)
			throws ServerArchipelException {
		return first(query("select " + TABLE_FIELDS + " from WEARERTEMPASSIGNMENT where UNIQUEITEM_LINK_ID = ? "
				+ "and WEAREREMPLOYMENT_LINK_ID = ? and ISSUETOWEARERDATE = ?", uniqueItemID, wearerEmploymentID, cleanIssueDate));
	}

	@Override
	public long getWearerTempAssignmentForSoilScan(long uniqueItemID) throws ServerArchipelException {
		// The item's newest assignment that still has no return date. -1 when the item has none
		// open.
		WearerTempAssignment open = first(query("select " + TABLE_FIELDS + " from WEARERTEMPASSIGNMENT where UNIQUEITEM_LINK_ID = ? "
				+ "and RETURNFROMWEARERDATE is null order by ISSUETOWEARERDATE desc", uniqueItemID));
		return open != null ? open.getID() : -1;
	}

	@Override
	public void updateReturnFromWearerDate(long wearerTempAssignmentID) throws ServerArchipelException {
		// The connection comes from the running Transaction and is not closed here. Only the
		// statement is closed.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("update WEARERTEMPASSIGNMENT set RETURNFROMWEARERDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
					+ "where WEARERTEMPASSIGNMENT_ID = ?");
			// One instant serves as both the return date and the audit timestamp, so the two
			// columns always agree.
			Timestamp now = new Timestamp(System.currentTimeMillis());
			stmt.setTimestamp(1, now);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, now);
			stmt.setLong(4, wearerTempAssignmentID);
			stmt.executeUpdate();
		} catch (Exception e) {
			// Any failure, SQL or otherwise, is passed to ExceptionHandlerServer.handle and not
			// rethrown here.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Null for an empty list, otherwise the element at index 0, which is the first row in the
	 * query's order.
	 */
	private static WearerTempAssignment first(List<WearerTempAssignment> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Every finder goes through here. Each row becomes a new object filled by read, so each select
	 * must start with TABLE_FIELDS.
	 */
	private List<WearerTempAssignment> query(String sql, Object... params) throws ServerArchipelException {
		return rows(sql, rs -> {
			WearerTempAssignment wta = new WearerTempAssignment();
			read(rs, wta);
			return wta;
		}, params);
	}
}
