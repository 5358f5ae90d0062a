/*
 * Reads and writes SHIPMENTLISTMATLINEDETAIL rows. Each row is identified by a shipment list
 * material line id together with a unique item link id. The constructor hands the insert, update
 * and delete SQL to PDPOChild. The create, store and remove hooks bind parameters onto a statement
 * they are given, so each bind order must match those texts. loadAll fetches every detail of one
 * line, and load refreshes the user id and timestamp of one detail whose two keys are already set;
 * the detail's own ID holds the line id, not a generated key.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.ShipmentListMatLineDetail;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDShipmentListMatLineDetail extends PDPOChild<ShipmentListMatLineDetail> implements IPDShipmentListMatLineDetail {

	/**
	 * Deletes one detail by its composite key; remove binds the parent id first and the unique
	 * item link id second to match this order.
	 */
	private static final String SQL_DELETE = " delete from SHIPMENTLISTMATLINEDETAIL"
			+ " where SHIPMENTLISTMATLINE_ID = ? and UNIQUEITEM_LINK_ID = ? ";

	public PDShipmentListMatLineDetail() {
		super(getSQLInsert(), getSQLUpdate(), SQL_DELETE);
	}

	@Override
	public ArrayList<ShipmentListMatLineDetail> loadAll(final long parentId) throws ServerArchipelException {
		// The connection comes from Transaction and is not closed here; only the result set and
		// statement are released in the finally block.
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<ShipmentListMatLineDetail> al = new ArrayList<ShipmentListMatLineDetail>();
		try {
			stmtLoadAll = con.prepareStatement(getSQLSelectAll());
			stmtLoadAll.setLong(1, parentId);

			rs = stmtLoadAll.executeQuery();

			while (rs.next()) {

				// Columns are read in select order: the line id goes into ID, the link id is
				// wrapped in a UniqueItemLink, then come user id and timestamp.
				int index = 1;
				ShipmentListMatLineDetail shipmentListMatLineDetail = new ShipmentListMatLineDetail();
				shipmentListMatLineDetail.setID(rs.getLong(index++));
				shipmentListMatLineDetail.setUniqueItemLink(new UniqueItemLink(rs.getLong(index++)));
				shipmentListMatLineDetail.setSystemUserID(rs.getLong(index++));
				shipmentListMatLineDetail.setTimestamp(rs.getTimestamp(index));
				al.add(shipmentListMatLineDetail);
			}
		} catch (Exception e) {
			// Any failure goes to ExceptionHandlerServer.handle; since the list is created before
			// the try, if handle returns, a possibly partly filled list is returned rather than
			// null.
			ExceptionHandlerServer.handle(e);

		} finally {
			DbUtils.close(rs, stmtLoadAll);

		}
		return al;
	}

	@Override
	public void load(ShipmentListMatLineDetail shipmentMatLineDetail) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1;
		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(getSQLSelectOneRecord());
			// Both keys must already be set on the passed object, and its unique item link must
			// not be null.
			stmt.setLong(index++, shipmentMatLineDetail.getID());
			stmt.setLong(index++, shipmentMatLineDetail.getUniqueItemLink().getID());
			rs = stmt.executeQuery();
			// A missing row is raised as an SQLException carrying NO_DATA_FOUND, which the catch
			// below passes to the handler like any other error.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			index = 1;

			shipmentMatLineDetail.setID(shipmentMatLineDetail.getID());
			shipmentMatLineDetail.setUniqueItemLink(shipmentMatLineDetail.getUniqueItemLink());
			// Reading restarts at column 1 with SYSTEMUSER_ID, because the one-record select
			// returns only user id and timestamp.
			shipmentMatLineDetail.setSystemUserID(rs.getLong(index++));
			shipmentMatLineDetail.setTimestamp(rs.getTimestamp(index));
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);

		}
	}

	/**
	 * Shared binder for insert and update. Insert order is 1 line id, 2 link id, 3 user, 4 now.
	 * Update order is 1 user, 2 now, 3 line id, 4 link id. The timestamp is always the current
	 * time, never the object's own value.
	 */
	public long createOrStore(PreparedStatement stmt, ShipmentListMatLineDetail shipmentListMatLineDetail, long sysUserID,
			boolean createOperation) throws SQLException {
		int index = 1;

		// insert binds the key columns first, update binds them last in the where clause
		if (createOperation) {

			stmt.setLong(index++, shipmentListMatLineDetail.getID());
			stmt.setLong(index++, shipmentListMatLineDetail.getUniqueItemLink().getID());
		}
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		if (!createOperation) {
			stmt.setLong(index++, shipmentListMatLineDetail.getID());
			stmt.setLong(index, shipmentListMatLineDetail.getUniqueItemLink().getID());
		}

		// For an update, zero affected rows means the keyed detail does not exist and is reported
		// as NO_DATA_FOUND; an insert does not check the count.
		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// No key is generated here: the returned id is the line id already on the object.
		return shipmentListMatLineDetail.getID();
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ShipmentListMatLineDetail shipmentListMatLineDetail,
			long sysUserID) throws Exception {
		return createOrStore(stmt, shipmentListMatLineDetail, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ShipmentListMatLineDetail shipmentListMatLineDetail,
			long sysUserID) throws Exception {
		createOrStore(stmt, shipmentListMatLineDetail, sysUserID, false);
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, ShipmentListMatLineDetail shipmentListMatLineDetail) throws SQLException {
		// The parentID argument, not the detail's own ID, fills the line-id slot of the delete.
		stmt.setLong(1, parentID);
		stmt.setLong(2, shipmentListMatLineDetail.getUniqueItemLink().getID());
		stmt.execute();

	}

	@Override
	protected long getParentID(PersistentObject po) {
		ShipmentListMatLineDetail shipmentListMatLineDetail = (ShipmentListMatLineDetail) po;
		// The detail's ID holds the line id, so it doubles as the parent id.
		return shipmentListMatLineDetail.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		ShipmentListMatLineDetail shipmentListMatLineDetail = (ShipmentListMatLineDetail) po;
		String errorMsg = getResourceBundle().getString("shipmentListMatLine_detail"); //$NON-NLS-1$
		// Example: ID -5 with link 12 yields the label followed by -5/12, while ID 7 with link 12
		// yields the label followed by 12 alone.
		if (shipmentListMatLineDetail.getID() < 0) {
			errorMsg += shipmentListMatLineDetail.getID() + "/"; //$NON-NLS-1$
		}
		if (shipmentListMatLineDetail.getUniqueItemLink() != null) {
			errorMsg += shipmentListMatLineDetail.getUniqueItemLink().getID();
		}
		return errorMsg;
	}

	private static String getSQLSelectAll() {
		return " select SHIPMENTLISTMATLINE_ID, UNIQUEITEM_LINK_ID, SYSTEMUSER_ID, TIMESTAMP "
				+ "   from SHIPMENTLISTMATLINEDETAIL " + "  where SHIPMENTLISTMATLINE_ID = ? ";
	}

	private static String getSQLSelectOneRecord() {
		return " select SYSTEMUSER_ID, TIMESTAMP " + "  from SHIPMENTLISTMATLINEDETAIL "
				+ "  where SHIPMENTLISTMATLINE_ID = ? " + "\t\t and UNIQUEITEM_LINK_ID = ? ";
	}

	private static String getSQLInsert() {
		return " insert into SHIPMENTLISTMATLINEDETAIL (SHIPMENTLISTMATLINE_ID, UNIQUEITEM_LINK_ID, SYSTEMUSER_ID, TIMESTAMP) "
				+ " values (" + getParams(4) + ")";
	}

	private static String getSQLUpdate() {
		return "update SHIPMENTLISTMATLINEDETAIL " + " \tset SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ " where SHIPMENTLISTMATLINE_ID = ? and UNIQUEITEM_LINK_ID = ?";
	}

}
