/*
 * Maps client delivery note lines between CLIENTDELIVERYNOTELINE rows and ClientDeliveryNoteLine
 * objects on top of PersistenceDelegate. The base class runs the statements set in the
 * constructor, and its row helpers (rows, firstRow, id, execute) run the queries written here.
 * readDataIntoObject and bindFields both follow the column order of FIELDS, so a column added
 * there must also be added to both of them and to STORE. The lines of one note are read, filtered,
 * written by their db flag and deleted as a group. A single line is found by note, product, size
 * and finishing method, and its outbound quantities are set, or lowered by one when an item leaves
 * its outscan note.
 */
package obvatia.dal.pwb;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of ClientDeliveryNoteLine (table CLIENTDELIVERYNOTELINE, its note in
 * CLIENTDELIVERINOTE_ID): the quantities of one product, size and finishing method on a client
 * delivery note, scanned and counted, in and out.
 */
@Repository
@Scope("prototype")
public class PDClientDeliveryNoteLine extends PersistenceDelegate<ClientDeliveryNoteLine> implements IPDClientDeliveryNoteLine {

	/**
	 * Column order for every select, insert and reader in this class: readDataIntoObject reads by
	 * position from it, and CREATE gets one placeholder for each of its 11 columns.
	 */
	private static final String FIELDS = "CLIENTDELIVERYNOTELINE_ID, CLIENTDELIVERINOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
			+ "QTYSCANNEDIN, QTYSCANNEDOUT, QTYCOUNTEDIN, QTYCOUNTEDOUT, SYSTEMUSER_ID, TIMESTAMP";

	public PDClientDeliveryNoteLine() {
		TABLE_FIELDS = FIELDS;
		ID_TABLE = "CLIENTDELIVERYNOTELINE";
		// The first placeholder is for the id, in FIELDS order, and bindFields fills the remaining
		// ten.
		CREATE = "insert into CLIENTDELIVERYNOTELINE (" + FIELDS + ") values (" + getParams(11) + ")";
		// The ten set values come in the same order that bindFields binds them, so the id is the
		// last placeholder.
		STORE = "update CLIENTDELIVERYNOTELINE set CLIENTDELIVERINOTE_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, "
				+ "QTYSCANNEDIN = ?, QTYSCANNEDOUT = ?, QTYCOUNTEDIN = ?, QTYCOUNTEDOUT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where CLIENTDELIVERYNOTELINE_ID = ?";
		REMOVE = "delete from CLIENTDELIVERYNOTELINE where CLIENTDELIVERYNOTELINE_ID = ?";
		LOAD = "select " + FIELDS + " from CLIENTDELIVERYNOTELINE where CLIENTDELIVERYNOTELINE_ID = ?";
		// Locks the row with 'for update' while reading its last writer and timestamp.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CLIENTDELIVERYNOTELINE where CLIENTDELIVERYNOTELINE_ID = ? for update";
	}

	/**
	 * Builds a line from the current row, whose first eleven columns are in FIELDS order;
	 * readDataIntoObject sets again the id that was passed to the constructor.
	 */
	private ClientDeliveryNoteLine readRow(ResultSet rs) throws SQLException {
		ClientDeliveryNoteLine l = new ClientDeliveryNoteLine(rs.getLong(1));
		readDataIntoObject(rs, l, 1);
		return l;
	}

	/**
	 * Fills l from eleven columns starting at o, in FIELDS order, and returns o + 11 so that a
	 * caller can go on reading the columns of a wider row; for example, o = 1 reads columns 1 to
	 * 11 and returns 12.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, ClientDeliveryNoteLine l, int o) throws SQLException {
		l.setID(rs.getLong(o));
		// A negative value from optLong is taken as no reference, so the note, product, size or
		// finishing method stays null instead of pointing at an id.
		long id = optLong(rs, o + 1);
		l.setClientDeliveryNote(id < 0 ? null : new ClientDeliveryNote(id));
		id = optLong(rs, o + 2);
		l.setProduct(id < 0 ? null : new Product(id));
		id = optLong(rs, o + 3);
		l.setSizeDefinition(id < 0 ? null : new SizeDefinition(id));
		id = optLong(rs, o + 4);
		l.setFinishingMethod(id < 0 ? null : new FinishingMethod(id));
		// The quantities are read with getInt, so a SQL null comes back as 0.
		l.setQtyScannedIn(rs.getInt(o + 5));
		l.setQtyScannedOut(rs.getInt(o + 6));
		l.setQtyCountedIn(rs.getInt(o + 7));
		l.setQtyCountedOut(rs.getInt(o + 8));
		l.setSystemUserID(rs.getLong(o + 9));
		l.setTimestamp(rs.getTimestamp(o + 10));
		return o + 11;
	}

	/**
	 * Binds the ten columns after the id, in FIELDS order, starting at i, and returns the next
	 * free index. The user id is the caller's sysUserID and TIMESTAMP is the current time, not the
	 * values that l holds.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, ClientDeliveryNoteLine l, long sysUserID, int i) throws SQLException {
		setRef(stmt, i++, l.getClientDeliveryNote());
		setRef(stmt, i++, l.getProduct());
		setRef(stmt, i++, l.getSizeDefinition());
		setRef(stmt, i++, l.getFinishingMethod());
		stmt.setInt(i++, l.getQtyScannedIn());
		stmt.setInt(i++, l.getQtyScannedOut());
		stmt.setInt(i++, l.getQtyCountedIn());
		stmt.setInt(i++, l.getQtyCountedOut());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<ClientDeliveryNoteLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// 'where 0=0' lets the criteria's clause be appended with ' AND ' whether or not there is
		// one; a null clause returns all lines, ordered by id.
		return rows("select " + FIELDS + " from CLIENTDELIVERYNOTELINE where 0=0" + (where != null ? " AND " + where : "") + " order by CLIENTDELIVERYNOTELINE_ID", sc, this::readRow);
	}

	// ------------------------------------------------------------------ children of a note

	@Override
	public ArrayList<ClientDeliveryNoteLine> loadAll(long clientDelNoteId) throws ServerArchipelException {
		// All lines of the note, in id order, with no filter on quantities.
		return rows("select " + FIELDS + " from CLIENTDELIVERYNOTELINE where CLIENTDELIVERINOTE_ID = ? order by CLIENTDELIVERYNOTELINE_ID",
				this::readRow, clientDelNoteId);
	}

	/** The lines of the note; without showDelayedItems only the lines with something scanned or counted. */
	@Override
	public ArrayList<ClientDeliveryNoteLine> loadAll(long clientDelNoteId, boolean showDelayedItems) throws ServerArchipelException {
		ArrayList<ClientDeliveryNoteLine> all = loadAll(clientDelNoteId);
		if (!showDelayedItems) {
			// Drops a line whose four quantities add up to 0: quantities 0, 0, 0, 0 are dropped,
			// while 0, 2, 0, 0 stay.
			all.removeIf(l -> l.getQtyScannedIn() + l.getQtyScannedOut() + l.getQtyCountedIn() + l.getQtyCountedOut() == 0);
		}
		return all;
	}

	/** Writes the lines of the note by their db flag ('I' insert, 'U' update, 'D' delete). */
	@Override
	public void storeAll(long parentID, List<ClientDeliveryNoteLine> objectList) throws ServerArchipelException {
		storeAll(parentID, objectList, false);
	}

	@Override
	public void storeAll(long parentID, List<ClientDeliveryNoteLine> objectList, boolean onlyInfo) throws ServerArchipelException {
		// A null list writes nothing.
		if (objectList == null) {
			return;
		}
		for (ClientDeliveryNoteLine l : objectList) {
			switch (l.getDbFlag()) {
			case 'I':
				// A new line is attached to parentID before create, whatever note it carried
				// before.
				l.setClientDeliveryNote(new ClientDeliveryNote(parentID));
				create(l);
				break;
			case 'U':
				store(l);
				break;
			case 'D':
				remove(l.getID());
				break;
			// Lines with any other flag are left as they are.
			default:
				break;
			}
		}
	}

	@Override
	public void removeAll(long parentID) throws ServerArchipelException {
		removeAll(parentID, false);
	}

	@Override
	public void removeAll(long parentID, boolean throwNoDataFound) throws ServerArchipelException {
		// Deletes every line of the note in one statement; the returned row count tells whether
		// there were any.
		int rows = execute("delete from CLIENTDELIVERYNOTELINE where CLIENTDELIVERINOTE_ID = ?", parentID);
		// Deleting zero lines is an error only when throwNoDataFound is set; removeAll(parentID)
		// passes false.
		if (rows == 0 && throwNoDataFound) {
			throw new obvatia.exceptions.NoDataFoundException("No lines for client delivery note " + parentID);
		}
	}

	// ------------------------------------------------------------------ look-ups

	@Override
	public ClientDeliveryNoteLine getClientDeliveryNoteLine(long clientDeliveryNoteId, long productId, long sizeId, long finishingMethodId)
			throws ServerArchipelException {
		// coalesce maps a null size or finishing method to -1, so callers pass -1 to match a line
		// that has none. When several lines match, firstRow gives the first row returned.
		return firstRow("select " + FIELDS + " from CLIENTDELIVERYNOTELINE where CLIENTDELIVERINOTE_ID = ? and PRODUCT_ID = ?"
				+ " and coalesce(SIZEDEFINITION_ID, -1) = ? and coalesce(FINISHINGMETHOD_ID, -1) = ?", this::readRow,
				clientDeliveryNoteId, productId, sizeId, finishingMethodId);
	}

	/** The line of the product, size and finishing method (-1: none) on the note; -1 when it has none. */
	@Override
	public long getUniqueClientDeliveryNoteLine(long clientDeliveryNoteId, long productId, long sizeId, long finishingMethodId)
			throws ServerArchipelException {
		ClientDeliveryNoteLine l = getClientDeliveryNoteLine(clientDeliveryNoteId, productId, sizeId, finishingMethodId);
		return l == null ? -1 : l.getID();
	}

	/**
	 * Sets the counted and scanned quantities of the line of the product, size and finishing method
	 * on the note (created when missing); its id.
	 */
	@Override
	public long updateLine(long clientDeliveryNoteId, long productId, long sizeId, long finishingMethodId, int countedQty, int scannedQty,
			int selected, int checked) throws ServerArchipelException {
		// The lookup uses the same ids, so -1 finds a line without a size or finishing method.
		ClientDeliveryNoteLine l = getClientDeliveryNoteLine(clientDeliveryNoteId, productId, sizeId, finishingMethodId);
		if (l == null) {
			l = new ClientDeliveryNoteLine();
			l.setClientDeliveryNote(new ClientDeliveryNote(clientDeliveryNoteId));
			l.setProduct(new Product(productId));
			// Only ids above 0 become references; any other value leaves the size or finishing
			// method null.
			l.setSizeDefinition(sizeId > 0 ? new SizeDefinition(sizeId) : null);
			l.setFinishingMethod(finishingMethodId > 0 ? new FinishingMethod(finishingMethodId) : null);
			// A new line gets only the outbound quantities; the inbound ones are not set here.
			l.setQtyCountedOut(countedQty);
			l.setQtyScannedOut(scannedQty);
			// The result of create is returned as the new line's id.
			return create(l);
		}
		// The quantities are overwritten, not added: a line scanned out 5 that is called with
		// scannedQty 3 ends up with 3.
		l.setQtyCountedOut(countedQty);
		l.setQtyScannedOut(scannedQty);
		store(l);
		return l.getID();
	}

	/**
	 * An item sent back for rewash or repair leaves its outscan note: the line of its product on
	 * the item's last outscan note counts one item less, and the item's line scan of that note
	 * loses its outscan. The line (null when the item has no such line).
	 */
	@Override
	public ClientDeliveryNoteLine updateCDNLineAndLineScan(UniqueResidentialItem uri) throws ServerArchipelException {
		// Uses the note already on the item when there is one; otherwise reads
		// LASTOUTSCANDELNOTE_ID from the item's row.
		long noteID = uri.getLastOutscanDelNote() != null ? uri.getLastOutscanDelNote().getID()
				: id("select LASTOUTSCANDELNOTE_ID from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = ?", uri.getID());
		// Columns named in both tables, such as PRODUCT_ID and SIZEDEFINITION_ID, are prefixed
		// with CDL, so the select still returns the line's columns in FIELDS order for readRow.
		// The join matches the item's product and size (null equals null) but not its finishing
		// method, and the line with the lowest id comes first.
		ClientDeliveryNoteLine l = firstRow("select " + FIELDS.replace("CLIENTDELIVERYNOTELINE_ID", "CDL.CLIENTDELIVERYNOTELINE_ID")
				.replace(", CLIENTDELIVERINOTE_ID", ", CDL.CLIENTDELIVERINOTE_ID").replace(", PRODUCT_ID", ", CDL.PRODUCT_ID")
				.replace(", SIZEDEFINITION_ID", ", CDL.SIZEDEFINITION_ID").replace(", FINISHINGMETHOD_ID", ", CDL.FINISHINGMETHOD_ID")
				.replace(", SYSTEMUSER_ID", ", CDL.SYSTEMUSER_ID").replace(", TIMESTAMP", ", CDL.TIMESTAMP")
				+ " from CLIENTDELIVERYNOTELINE CDL join UNIQUERESIDENTIALITEMPRODUCT URIP on URIP.PRODUCT_ID = CDL.PRODUCT_ID"
				+ " and coalesce(URIP.SIZEDEFINITION_ID, -1) = coalesce(CDL.SIZEDEFINITION_ID, -1)"
				+ " where CDL.CLIENTDELIVERINOTE_ID = ? and URIP.UNIQUERESIDENTIALITEM_ID = ? order by CDL.CLIENTDELIVERYNOTELINE_ID",
				this::readRow, noteID, uri.getID());
		// No matching line: nothing is changed.
		if (l == null) {
			return null;
		}
		// The decrement runs only above 0, so the count never goes below 0: 1 becomes 0 and is
		// stored, while 0 stays 0 with no write.
		if (l.getQtyScannedOut() > 0) {
			l.setQtyScannedOut(l.getQtyScannedOut() - 1);
			store(l);
		}
		// Clears the item's outscan on this line even when the quantity was already 0; a scan of
		// the item on another line is not touched.
		execute("update CLIENTDELNOTELINESCAN set OUTSCANCLIENTDELNOTELINE_ID = null, OUTSCANTIMESTAMP = null"
				+ " where UNIQUERESIDENTIALITEM_LINK_ID = ? and OUTSCANCLIENTDELNOTELINE_ID = ?", uri.getID(), l.getID());
		return l;
	}

	/** The lines of the batch's notes that were scanned out but not counted out (mode 1: not counted in). */
	@Override
	public int countDeliveryNoteLineNotCountedOut(long batchId, int mode) throws ServerArchipelException {
		// Mode 1 picks QTYCOUNTEDIN and any other mode picks QTYCOUNTEDOUT; the column name is
		// always one of these two constants.
		String column = mode == 1 ? "QTYCOUNTEDIN" : "QTYCOUNTEDOUT";
		// Counts the lines of the batch's notes that have a positive scanned-out quantity and a
		// null or zero value in that column. For example, scanned out 3 and counted 0 is counted,
		// while scanned out 0 is not. The count is narrowed to int.
		return (int) id("select count(*) from CLIENTDELIVERYNOTELINE CDL join CLIENTDELIVERYNOTE CDN"
				+ " on CDN.CLIENTDELIVERYNOTE_ID = CDL.CLIENTDELIVERINOTE_ID where CDN.BATCH_ID = ? and coalesce(CDL.QTYSCANNEDOUT, 0) > 0"
				+ " and coalesce(CDL." + column + ", 0) = 0", batchId);
	}

	@Override
	public int countDeliveryNoteLineNotCountedOut(long batchId) throws ServerArchipelException {
		// Mode 0, so the counted-out column.
		return countDeliveryNoteLineNotCountedOut(batchId, 0);
	}

	// ------------------------------------------------------------------ not written yet

	@Override
	public ArrayList getDelayedProducts(long plantProcessId , boolean allowDelayedItems) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNoteLine.getDelayedProducts not written yet");
	}

	@Override
	public ArrayList getMissingProducts(long clientId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNoteLine.getMissingProducts not written yet");
	}

	@Override
	public ArrayList getIncompleteDeliveryNotes(long clientId, int type) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNoteLine.getIncompleteDeliveryNotes not written yet");
	}

	@Override
	public ArrayList<ClientDeliveryNoteLine> addClientDeliveryNoteLinesForCounting(long plantId, long clientId, long batchId, Date deliveryDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNoteLine.addClientDeliveryNoteLinesForCounting not written yet");
	}

	@Override
	public ArrayList getNotInvoicedLines(long plantId, long businessUnitId, long clientId, Date fromDate, Date toDate, boolean excludeDelayedItems, int mode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNoteLine.getNotInvoicedLines not written yet");
	}

	@Override
	public void setLinesToInvoiced(List linesToInvoice) throws ServerArchipelException {
		// the lines have no flag of their own: the note of each line (lines or their ids) is invoiced
		for (Object o : linesToInvoice) {
			// Each element is either a line or a Number holding a line id; any other type fails
			// the cast.
			long id = o instanceof ClientDeliveryNoteLine ? ((ClientDeliveryNoteLine) o).getID() : ((Number) o).longValue();
			// Runs one update per element, going through the line's note id, so two lines of one
			// note set the same flag twice.
			execute("update CLIENTDELIVERYNOTE set INVOICED = 'Y' where CLIENTDELIVERYNOTE_ID ="
					+ " (select CLIENTDELIVERINOTE_ID from CLIENTDELIVERYNOTELINE where CLIENTDELIVERYNOTELINE_ID = ?)", id);
		}
	}

	@Override
	public ArrayList getNotInvoicedLinesDirect(ArrayList ids, boolean excludeDelayedItems) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNoteLine.getNotInvoicedLinesDirect not written yet");
	}

	@Override
	public ArrayList getNotInvoicedLinesForCappedClient(long plantId, long businessUnitId, long clientId, Date fromDate, Date toDate, boolean excludeDelayedItems, int capped) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNoteLine.getNotInvoicedLinesForCappedClient not written yet");
	}

	@Override
	public ArrayList getMissingProducts(long packingNoteId, long type, int rowCount) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNoteLine.getMissingProducts not written yet");
	}
}
