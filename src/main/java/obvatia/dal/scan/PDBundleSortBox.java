/*
 * Persists bundle sort boxes in BUNDLESORTBOX, each a numbered box at one workstation for one
 * product, size and optional customer, with the unique items placed in it kept in
 * BUNDLESORTBOXCONTENTS. A scan goes through getBundleSortBoxForScan, which finds the matching box
 * or creates one with the lowest free box number, then appends a contents row with the next
 * sequence number. Lookups by unique item, or by product, size and customer, return the box with
 * its item count and, when asked, its contents rows. Deleting an item's contents row also deletes
 * the box if that item was its only content, and updateUIWhenRemoveBundleSortBox returns a box's
 * items to an earlier stay. Every statement runs on the connection of the current Transaction, and
 * the workstation and user come from the session.
 */
package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.BundleSortBox;
import obvatia.bl.scan.BundleSortBoxContents;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.garment.IPDStay;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Each caught exception goes to ExceptionHandlerServer.handle, and if that call returns, the
 * method returns whatever it had built so far, such as null, a partial list or false.
 */
@Repository
public final class PDBundleSortBox extends PersistenceDelegate<BundleSortBox>
		implements IPDBundleSortBox {
	/**
	 * Five placeholders, bound in getBundleSortBoxForScan in this order: box id, unique item id,
	 * sequence number, session user id and current time.
	 */
	private final String CREATE_BUNDLESORTBOXCONTENTS = "insert into "
			+ "BUNDLESORTBOXCONTENTS (BUNDLESORTBOX_ID, UNIQUEITEM_ID, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)";

	/**
	 * getBundleSortBoxWithContents binds the box id and reads the columns by position.
	 */
	private final String LOAD_BUNDLESORTBOXCONTENTS = "select BUNDLESORTBOX_ID, UNIQUEITEM_ID, SEQUENCENUMBER,"
			+ " SYSTEMUSER_ID, TIMESTAMP from BUNDLESORTBOXCONTENTS where BUNDLESORTBOX_ID = ?";

	/**
	 * Replaces the bare customer in loadDetails with the full customer details.
	 */
	private IPDCustomer pdCustomer;
	/**
	 * Supplies the two stay ids that updateUIWhenRemoveBundleSortBox matches and falls back to.
	 */
	private IPDStay pdStay;

	/**
	 * Assigns the inherited statement fields from the builder methods below; CREATE holds the
	 * eight-column insert whose placeholders create(stmt, ...) binds in column order.
	 */
	public PDBundleSortBox() {
		// Fill in the SQL statements
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Builds one BundleSortBox per row from the criteria, then runs loadDetails on each, so every
	 * returned box carries product and size descriptions and, if set, customer details.
	 */
	@Override
	public ArrayList<BundleSortBox> getCollection(SelectionCriteria sc)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index;
		ArrayList<BundleSortBox> al = null;
		try {
			// The scalar subquery adds the box's item count as the ninth column, and where 0=0
			// lets the criteria be appended with a leading and.
			String sqlStatement = "select BSB.BUNDLESORTBOX_ID, BSB.WORKSTATION_ID, BSB.BOXNUMBER,"
					+ " BSB.PRODUCT_ID, BSB.SIZEDEFINITION_ID, BSB.CUSTOMER_ID, BSB.SYSTEMUSER_ID,"
					+ " BSB.TIMESTAMP, (SELECT COUNT(*) FROM BUNDLESORTBOXCONTENTS BSBC WHERE BSBC.BUNDLESORTBOX_ID = BSB.BUNDLESORTBOX_ID)"
					+ " from BUNDLESORTBOX BSB" + " where 0=0";
			String sqlWhere = getSQLWhere(sc);
			// The ordering by box number is appended together with the criteria, and the variables
			// are bound only when criteria produced a where clause.
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" and " + sqlWhere
						+ " order by BOXNUMBER asc");
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			al = new ArrayList<BundleSortBox>(rs.getFetchSize());
			while (rs.next()) {
				// Columns are read strictly by position, so the index must advance once per
				// selected column in select order.
				index = 1;
				long id = rs.getLong(index);
				index++;
				BundleSortBox bsb = new BundleSortBox(id);
				bsb.setWorkstation(new Workstation(rs.getLong(index++)));
				bsb.setBoxnumber(rs.getInt(index++));
				bsb.setProduct(new Product(rs.getLong(index++)));
				bsb.setSizedefinition(new SizeDefinition(rs.getLong(index++)));
				// CUSTOMER_ID may be NULL; getLong then returns 0, so wasNull decides whether a
				// Customer is attached or the customer is left null.
				id = rs.getLong(index++);
				if (rs.wasNull()) {
					bsb.setCustomer(null);
				} else {
					bsb.setCustomer(new Customer(id));
				}
				bsb.setSystemUserID(rs.getLong(index++));
				bsb.setTimestamp(rs.getTimestamp(index++));
				bsb.setNumberOfItems(rs.getInt(index++));
				loadDetails(bsb);
				al.add(bsb);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Binds the box id to the first placeholder and throws an SQLException carrying
	 * ExceptionHandlerServer.NO_DATA_FOUND when the query returns no row.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, BundleSortBox bsb)
			throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
			stmt.setLong(index, bsb.getID());
			index = 2;
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "",
						ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Loads product and size, then overwrites each description with the text for the session's
	 * current language, or with an empty string when no such text exists.
	 */
	@Override
	public void loadDetails(BundleSortBox po) throws ServerArchipelException {
		genericLoadInfo(po.getProduct());
		DescriptionObject dObj = po.getProduct().getDescription(
				getSession().getCurrentLanguage());
		po.getProduct().setDescription(
				(dObj == null) ? "" : dObj.getDescription());
		genericLoadInfo(po.getSizedefinition());
		dObj = po.getSizedefinition().getDescription(
				getSession().getCurrentLanguage());
		po.getSizedefinition().setDescription(
				(dObj == null) ? "" : dObj.getDescription());
		// Only a box with a customer gets the extra customer lookup, which is keyed by the
		// customer id already on the box.
		if (po.getCustomer() != null) {
			po.setCustomer(pdCustomer
					.getCustomerDetailsForUniqueItem(po.getCustomer().getID()));
		}
	}

	/**
	 * Takes the next key for BUNDLESORTBOX, stores it on the box, binds all eight insert columns
	 * and returns the key.
	 */
	@Override
	public long create(PreparedStatement stmt, BundleSortBox bsb, long sysUserID)
			throws Exception {
		long id = 0;
		int index = 1;
		try {
			id = getTableNextID(Transaction.getConnection(), "BUNDLESORTBOX");
		} catch (Exception ex) {
			// Any failure to get the key becomes an SQLException with the localized message, so no
			// row is inserted with id 0.
			throw new SQLException(getResourceBundle().getString(
					"msgFail_to_get_nextID"));
		}
		bsb.setID(id);
		stmt.setLong(index++, bsb.getID());
		stmt.setLong(index++, bsb.getWorkstation().getID());
		stmt.setInt(index++, bsb.getBoxnumber());
		stmt.setLong(index++, bsb.getProduct().getID());
		stmt.setLong(index++, bsb.getSizedefinition().getID());
		// A box without a customer stores a NUMERIC NULL, which is what the customer IS NULL
		// lookups elsewhere in this class match.
		if (bsb.getCustomer() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, bsb.getCustomer().getID());
		}
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is taken from the application clock at insert time, not from the
		// box's own timestamp.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	@Deprecated
	public void store(PreparedStatement stmt, BundleSortBox obj, long sysUserID)
			throws Exception {
	}

	private static String getSQLSelectAll() {
		return "select BUNDLESORTBOX_ID, WORKSTATION_ID, BOXNUMBER, PRODUCT_ID,"
				+ " SIZEDEFINITION_ID, CUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP from BUNDLESORTBOX";
	}

	private static String getSQLSelectOneRecord() {
		return "";
	}

	private static String getSQLInsert() {
		return "insert into BUNDLESORTBOX (BUNDLESORTBOX_ID, WORKSTATION_ID, BOXNUMBER, PRODUCT_ID,"
				+ " SIZEDEFINITION_ID, CUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?)";
	}

	private static String getSQLUpdate() {
		return " ";
	}

	private static String getSQLDelete() {
		return "delete from BUNDLESORTBOX where BUNDLESORTBOX_ID = ?  ";
	}

	private static String getLockAndGetUpdateInfo() {
		return " ";
	}

	/**
	 * Returns the box the scanned item goes into and records the item in it; a missing box is
	 * created first, so the contents insert always has a box id.
	 */
	@Override
	public BundleSortBox getBundleSortBoxForScan(UniqueItem ui,
			long specificBoxID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		PreparedStatement stmtSequenceNumber = null;
		PreparedStatement stmtBundleSortBoxContents = null;
		ResultSet rs = null;
		BundleSortBox bsb = null;
		try {
			// A positive specificBoxID is used as given: no lookup is made and the returned box
			// carries only that id.
			if (specificBoxID > 0) {
				bsb = new BundleSortBox(specificBoxID);
			} else {
				// existing box?
				String sqlStatement = "SELECT BSB.BUNDLESORTBOX_ID, BSB.BOXNUMBER"
						+ " FROM BUNDLESORTBOX BSB WHERE BSB.WORKSTATION_ID = ? AND BSB.PRODUCT_ID = ? AND BSB.SIZEDEFINITION_ID = ? "
						+ (ui.getRelatedCustomer() != null ? " AND BSB.CUSTOMER_ID = ?"
								: " AND BSB.CUSTOMER_ID is null");
				// Without a related customer the query uses IS NULL, because equality with a NULL
				// never matches, so the fourth placeholder is bound only when a customer exists.
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, getSession().getWorkstation().getID());
				stmt.setLong(2, ui.getProduct().getID());
				stmt.setLong(3, ui.getSizeDefinition().getID());
				if (ui.getRelatedCustomer() != null) {
					stmt.setLong(4, ui.getRelatedCustomer().getID());
				}
				rs = stmt.executeQuery();
				// Only the first matching box is used, and it comes back with its id and box
				// number only.
				if (rs.next()) {
					bsb = new BundleSortBox(rs.getLong(1));
					bsb.setBoxnumber(rs.getInt(2));
				} else {
					// new box
					bsb = new BundleSortBox();
					bsb.setWorkstation(getSession().getWorkstation());
					// The box number is fixed before the insert, so a new box takes the lowest
					// number still free at this workstation.
					bsb.setBoxnumber(getFirstAvailableBoxNumber());
					bsb.setProduct(ui.getProduct());
					bsb.setSizedefinition(ui.getSizeDefinition());
					bsb.setCustomer(ui.getRelatedCustomer());
					bsb.setSystemUserID(getSession().getSysUserProfile()
							.getID());
					bsb.setTimestamp(new Timestamp(System.currentTimeMillis()));
					// The inherited create returns the new key, which is stored on the box for the
					// contents row below.
					long id = this.create(bsb);
					bsb.setID(id);
				}
			}
			// Closes the lookup result before rs is reused for the sequence query; stmt stays open
			// until the finally block.
			DbUtils.close(rs);
			// add bundle sort box content
			// get next sequencenumber
			int sequenceNumber = 1;

			String sqlSequenceNumber = "SELECT MAX(BSBC.SEQUENCENUMBER) FROM BUNDLESORTBOXCONTENTS BSBC WHERE BSBC.BUNDLESORTBOX_ID = ?";
			stmtSequenceNumber = con.prepareStatement(sqlSequenceNumber);
			stmtSequenceNumber.setLong(1, bsb.getID());
			rs = stmtSequenceNumber.executeQuery();
			// MAX over no rows yields one NULL row that getInt reads as 0, so the first item in a
			// box gets 1; a box whose highest sequence is 4 gets 5.
			if (rs.next()) {
				sequenceNumber = rs.getInt(1) + 1;
			}

			String sqlBundleSortBoxContents = CREATE_BUNDLESORTBOXCONTENTS;
			int index = 1;
			stmtBundleSortBoxContents = con
					.prepareStatement(sqlBundleSortBoxContents);
			stmtBundleSortBoxContents.setLong(index++, bsb.getID());
			stmtBundleSortBoxContents.setLong(index++, ui.getID());
			stmtBundleSortBoxContents.setInt(index++, sequenceNumber);
			stmtBundleSortBoxContents.setLong(index++, getSession()
					.getSysUserProfile().getID());
			stmtBundleSortBoxContents.setTimestamp(index++,
					new Timestamp(System.currentTimeMillis()));
			stmtBundleSortBoxContents.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
				if (stmtSequenceNumber != null) {
					stmtSequenceNumber.close();
				}
				if (stmtBundleSortBoxContents != null) {
					stmtBundleSortBoxContents.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return bsb;
	}

	/**
	 * Binary search for the smallest positive integer missing from an ascending list of distinct
	 * Integers that starts at index start. A slot i that holds i + 1 means no gap up to it.
	 * Example [1, 2, 4, 5] with end 4: mid 2 holds 4, more than 3, so search (0, 2); mid 1 holds
	 * 2, so search (2, 2), which returns 3. An empty range returns end + 1, so an empty list gives
	 * 1 and [1, 2, 3] gives 4.
	 */
	public static int findFirstMissing(Object[] array, int start, int end) {
		if (start >= end) {
			return (end + 1);
		}
		if (start + 1 != ((Integer) array[start]).intValue()) {
			return (start + 1);
		}
		int mid = (start + end) / 2;
		if (((Integer) array[mid]).intValue() > mid + 1) {
			return findFirstMissing(array, start, mid);
		}
		return findFirstMissing(array, mid + 1, end);
	}

	// lowest box number not yet used at the current workstation
	public int getFirstAvailableBoxNumber() throws ServerArchipelException {
		// Reads this workstation's box numbers in ascending order and passes them to
		// findFirstMissing, so numbers 1, 2 and 4 give 3 and no boxes give 1; it also returns 1 if
		// an error is handled.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int minBoxNumber = 1;
		int boxNumber = 0;
		ArrayList<Integer> sortedArray = new ArrayList<Integer>();
		try {
			String sqlStatement = "SELECT BSB.BOXNUMBER"
					+ " FROM BUNDLESORTBOX BSB WHERE BSB.WORKSTATION_ID = ? ORDER BY BSB.BOXNUMBER ASC";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSession().getWorkstation().getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				boxNumber = rs.getInt(1);
				sortedArray.add(boxNumber);
			}
			Object[] arr = sortedArray.toArray();
			// first box number not used
			minBoxNumber = findFirstMissing(arr, 0, sortedArray.size());
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return minBoxNumber;
	}

	/**
	 * Contents are loaded exactly when a unique item id is given.
	 */
	@Override
	public BundleSortBox getBundleSortBoxWithContents(long uniqueItemID,
			long productID, long sizeID, long customerID)
			throws ServerArchipelException {
		return getBundleSortBoxWithContents(uniqueItemID, productID, sizeID,
				customerID, uniqueItemID > 0);
	}

	@Override
	public BundleSortBox getBundleSortBoxWithContents(long uniqueItemID,
			long productID, long sizeID, long customerID,
			boolean loadContents) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		BundleSortBox bsb = null;
		try {
			// The join with the contents table means a box without any contents rows is never
			// found. The subquery counts all rows of the box, not only the joined one.
			String sqlStatement = "SELECT BSB.BUNDLESORTBOX_ID, BSB.BOXNUMBER, "
					+ "(SELECT COUNT(*) FROM BUNDLESORTBOXCONTENTS BSBC1 WHERE BSBC.BUNDLESORTBOX_ID = BSBC1.BUNDLESORTBOX_ID) "
					+ "  FROM BUNDLESORTBOX BSB, BUNDLESORTBOXCONTENTS BSBC WHERE BSB.BUNDLESORTBOX_ID = BSBC.BUNDLESORTBOX_ID"
					+ (uniqueItemID > 0 ? " AND BSBC.UNIQUEITEM_ID = ?"
							: " AND BSB.WORKSTATION_ID = ? AND BSB.PRODUCT_ID = ? AND BSB.SIZEDEFINITION_ID = ?"
									+ (customerID > 0 ? " AND BSB.CUSTOMER_ID = ?"
											: " AND BSB.CUSTOMER_ID IS NULL"));
			stmt = con.prepareStatement(sqlStatement);
			if (uniqueItemID > 0) {
				stmt.setLong(1, uniqueItemID);
			} else {
				stmt.setLong(1, getSession().getWorkstation().getID());
				stmt.setLong(2, productID);
				stmt.setLong(3, sizeID);
				if (customerID > 0) {
					stmt.setLong(4, customerID);
				}
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				bsb = new BundleSortBox(rs.getLong(1));
				bsb.setBoxnumber(rs.getInt(2));
				bsb.setNumberOfItems(rs.getInt(3));
			}
			// A lookup by unique item always loads the contents; a lookup by product, size and
			// customer loads them only when loadContents is true.
			if (bsb != null && (uniqueItemID > 0 || loadContents)) {
				DbUtils.close(rs, stmt);
				ArrayList<BundleSortBoxContents> al = null;
				stmt = con.prepareStatement(LOAD_BUNDLESORTBOXCONTENTS);
				stmt.setLong(1, bsb.getID());
				rs = stmt.executeQuery();
				int index;
				al = new ArrayList<BundleSortBoxContents>();
				while (rs.next()) {
					index = 1;
					long id = rs.getLong(index);
					index++;
					BundleSortBoxContents bsbc = new BundleSortBoxContents(id);
					bsbc.setUniqueitem(new UniqueItemPool(rs.getLong(index++)));
					bsbc.setSequencenumber(rs.getInt(index++));
					// The user and time on each loaded contents row come from the session and the
					// current clock.
					bsbc.setSystemUserID(getSession().getSysUserProfile()
							.getID());
					bsbc.setTimestamp(new Timestamp(System.currentTimeMillis()));
					al.add(bsbc);
				}
				bsb.setAllBundleSortBoxContents(al);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return bsb;
	}

	/**
	 * True as soon as any contents row references the item, whichever box it is in.
	 */
	@Override
	public boolean existsBundleSortBoxContent(long uniqueItemID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean existsBSBC = false;
		try {
			String sqlStatement = "SELECT BSBC.BUNDLESORTBOX_ID "
					+ "  FROM BUNDLESORTBOXCONTENTS BSBC WHERE BSBC.UNIQUEITEM_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, uniqueItemID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				existsBSBC = true;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return existsBSBC;
	}

	/**
	 * Moves each item of the box that is at the stay given by getStayID(1, 39) back to its
	 * previous stay. Items with no previous stay get the stay given by getStayID(1, 30). Items at
	 * any other stay are left alone.
	 */
	@Override
	public void updateUIWhenRemoveBundleSortBox(long id)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		Timestamp sysDate = new Timestamp(System.currentTimeMillis());
		try {
			// STAYCHANGEDATE uses the database clock through SYSDATE, while TIMESTAMP is bound
			// from the application clock.
			String sqlStatement = "UPDATE UNIQUEITEM UI SET UI.STAY_ID = nvl(UI.PREVSTAY_ID, ?),"
					+ " UI.STAYCHANGEDATE = SYSDATE, UI.SYSTEMUSER_ID = ?, UI.TIMESTAMP = ?"
					+ " WHERE UI.STAY_ID = ? AND UI.UNIQUEITEM_ID IN"
					+ " (SELECT BSBC.UNIQUEITEM_ID FROM BUNDLESORTBOXCONTENTS BSBC"
					+ " WHERE BSBC.BUNDLESORTBOX_ID = ?)";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, pdStay.getStayID(1, 30));
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, sysDate);
			stmt.setLong(4, pdStay.getStayID(1, 39));
			stmt.setLong(5, id);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Deletes the contents row for one unique item and, if the item was the box's only content,
	 * the box itself; nothing happens if no box holds the item.
	 */
	@Override
	public void deleteBundleSortBoxContentForRag(long uniqueItemID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		// Passing -1 for product, size and customer selects the lookup by unique item, which reads
		// the box's item count before anything is deleted.
		BundleSortBox bsb = this.getBundleSortBoxWithContents(uniqueItemID, -1,
				-1, -1);
		try {
			if (bsb != null) {
				stmt = con.prepareStatement("delete from BUNDLESORTBOXCONTENTS where UNIQUEITEM_ID = ?");
				stmt.setLong(1, uniqueItemID);
				stmt.executeUpdate();
				// Closing here lets stmt be reused for the box delete; the finally block closes
				// whichever statement is still open.
				DbUtils.close(stmt);
				// remove the box only when this item is its sole content
				if (bsb.getNumberOfItems() == 1) {
					String sqlStatement = REMOVE;
					stmt = con.prepareStatement(sqlStatement);
					stmt.setLong(1, bsb.getID());
					stmt.executeUpdate();
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Maps a criteria property to its column under the BSB alias of getCollection's query;
	 * WORKSTATION_ID is the only property accepted, and any other one, including null, throws
	 * IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("WORKSTATION_ID".equals(property)) {
			return "BSB.WORKSTATION_ID";
		} else {
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * Stores the plant id as a session variable, which getPlantID reads back.
	 */
	public void setPlantID(long plantID) {
		setSessionVariable("plantID", plantID);
	}

	/**
	 * Returns -1 when no plant id has been set in the session.
	 */
	private long getPlantID() {
		return getSessionVariableLongType("plantID", -1);
	}
}
