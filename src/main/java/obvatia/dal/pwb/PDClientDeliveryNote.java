/*
 * Maps rows of the CLIENTDELIVERYNOTE table to ClientDeliveryNote objects and back, and answers
 * look-ups, counts, invoicing flags and closing updates about them. One column list drives the
 * generic statements. The constructor builds the insert, update, delete, load and lock SQL from it
 * into fields inherited from PersistenceDelegate. readDataIntoObject reads the columns in that
 * order, and bindFields writes them back in the same order after the id. Queries go through the
 * inherited helpers rows, firstRow, id, column and execute with positional parameters, so each
 * parameter array must follow the order of the question marks in its SQL. Note numbers come from a
 * database sequence read over the current Transaction's connection.
 */
package obvatia.dal.pwb;

import obvatia.bl.applicationaccess.ProcessSaperionPDFArchiving;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.pwb.ResidentialDeliveryNoteLine;
import obvatia.bl.pwb.ResidentialDeliveryNoteLineWeight;
import obvatia.dto.pwb.DTOClientDeliveryNote;
import obvatia.dto.pwb.DTOClientDeliveryNoteForWeb;
import obvatia.util.SendReportsFromServer;
import java.sql.Date;
import java.util.HashMap;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ra.ProductCountsDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of ClientDeliveryNote (table CLIENTDELIVERYNOTE): the delivery note of a
 * residential client (CLIENT_LINK_ID) in a batch, numbered from the sequence
 * SEQ_CLIENTDELIVERYNOTE_NOTENUMBER. Type 1 notes count inscans, type 4 notes outscans (the
 * residential delivery scanning); a note is open until its CLOSINGDATE is set. Its lines are in
 * CLIENTDELIVERYNOTELINE (CLIENTDELIVERINOTE_ID).
 */
@Repository
@Scope("prototype")
public class PDClientDeliveryNote extends PersistenceDelegate<ClientDeliveryNote> implements IPDClientDeliveryNote {

	/** Type of the notes that the residential delivery scanning makes. */
	public static final int OUTSCAN_TYPE = 4;

	/**
	 * This column order is shared by readDataIntoObject, which reads all 16 starting with the id,
	 * and bindFields, which writes the 15 after the id. Adding, removing or moving a column means
	 * changing both methods and the placeholder count of 16 in the constructor. The CDN. alias
	 * serves the selects that join other tables; the constructor strips it for the plain insert
	 * and update.
	 */
	private static final String FIELDS = "CDN.CLIENTDELIVERYNOTE_ID, CDN.CLIENTDELIVERYNOTENUMBER, CDN.BATCH_ID, CDN.CLIENT_LINK_ID, CDN.CUSTOMER_ID, "
			+ "CDN.PROCESSBU_ID, CDN.PACKINGNOTE_ID, CDN.TYPE, CDN.DELIVERYDATE, CDN.STARTOUTSCANDATE, CDN.EXTERNALORDER, CDN.CLOSINGDATE, "
			+ "CDN.CLOSINGEMPLOYEE_ID, CDN.CLOSEDWITHOUTDELAYEDITEMS, CDN.SYSTEMUSER_ID, CDN.TIMESTAMP";

	/**
	 * Fills the inherited statement fields once per instance; with prototype scope, Spring builds
	 * a new instance, and so runs this again, for each request of the bean.
	 */
	public PDClientDeliveryNote() {
		TABLE_FIELDS = FIELDS.replace("CDN.", "");
		ID_TABLE = "CLIENTDELIVERYNOTE";
		// 16 is the number of columns in FIELDS, so the id and each of the 15 bound fields get one
		// mark, with the id first.
		CREATE = "insert into CLIENTDELIVERYNOTE (" + TABLE_FIELDS + ") values (" + getParams(16) + ")";
		// Skips the first column and its ", " (indexOf plus 2) and turns each remaining "," into "
		// = ?,". For example "CLIENTDELIVERYNOTENUMBER, BATCH_ID, ..., TIMESTAMP" becomes
		// "CLIENTDELIVERYNOTENUMBER = ?, BATCH_ID = ?, ..., TIMESTAMP = ?", which gives 15 set
		// marks in bindFields order followed by the id mark in the where clause.
		STORE = "update CLIENTDELIVERYNOTE set " + TABLE_FIELDS.substring(TABLE_FIELDS.indexOf(',') + 2).replace(",", " = ?,") + " = ?"
				+ " where CLIENTDELIVERYNOTE_ID = ?";
		REMOVE = "delete from CLIENTDELIVERYNOTE where CLIENTDELIVERYNOTE_ID = ?";
		LOAD = "select " + FIELDS + " from CLIENTDELIVERYNOTE CDN where CDN.CLIENTDELIVERYNOTE_ID = ?";
		// Returns the last changing user and time of the note and holds a row lock ("for update")
		// on it until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CLIENTDELIVERYNOTE where CLIENTDELIVERYNOTE_ID = ? for update";
	}

	/** The next note number (sequence SEQ_CLIENTDELIVERYNOTE_NOTENUMBER). */
	static long nextNoteNumber() throws ServerArchipelException {
		// Each call consumes a sequence value, so notes created in a transaction that rolls back
		// leave gaps in the numbering.
		return getSequenceNextVal(Transaction.getConnection(), "SEQ_CLIENTDELIVERYNOTE_NOTENUMBER");
	}

	/**
	 * Row mapper for the query helpers: the id is passed to the constructor, and
	 * readDataIntoObject sets it again from the same column 1.
	 */
	private ClientDeliveryNote readRow(ResultSet rs) throws SQLException {
		ClientDeliveryNote n = new ClientDeliveryNote(rs.getLong(1));
		readDataIntoObject(rs, n, 1);
		return n;
	}

	/**
	 * Reads the 16 FIELDS columns starting at index i and returns the index after them; for
	 * example i = 1 returns 17, so a caller that selected more columns after FIELDS can continue
	 * reading there. Each reference column becomes a stub object holding only its id, or null when
	 * optLong gives a negative value; nothing else of the referenced object is loaded.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, ClientDeliveryNote n, int i) throws SQLException {
		n.setID(rs.getLong(i++));
		n.setNoteNumber(rs.getLong(i++));
		long id = optLong(rs, i++);
		n.setBatch(id < 0 ? null : new Batch(id));
		id = optLong(rs, i++);
		n.setClient(id < 0 ? null : new Client(id));
		id = optLong(rs, i++);
		n.setCustomer(id < 0 ? null : new Customer(id));
		id = optLong(rs, i++);
		n.setProcessBU(id < 0 ? null : new BusinessUnit(id));
		id = optLong(rs, i++);
		n.setPackingNote(id < 0 ? null : new PackingNote(id));
		n.setType(rs.getInt(i++));
		n.setDeliveryDate(rs.getDate(i++));
		n.setStartOutscanDate(rs.getTimestamp(i++));
		n.setExternalOrder(rs.getString(i++));
		n.setClosingDate(rs.getDate(i++));
		id = optLong(rs, i++);
		n.setClosingEmployee(id < 0 ? null : new Employee(id));
		// Only "Y" reads as true; "N", null or any other value reads as false, and bindFields
		// writes the flag back as "Y" or "N".
		n.setClosedWithoutDelayedItems("Y".equals(rs.getString(i++)));
		n.setSystemUserID(rs.getLong(i++));
		n.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	/** A new note without a number gets the next one. */
	@Override
	public long create(PreparedStatement stmt, ClientDeliveryNote n, long sysUserID) throws Exception {
		// A positive number already on the note is kept as is, with no duplicate check here. Zero
		// or a negative number draws the next sequence value before the insert, so the number is
		// already known when the fields are bound.
		if (n.getNoteNumber() <= 0) {
			n.setNoteNumber(nextNoteNumber());
		}
		return super.create(stmt, n, sysUserID);
	}

	/**
	 * Binds the 15 columns after the id, in FIELDS order from index i, and returns the next free
	 * index. The id mark, which is first in CREATE and last in STORE, is not bound here.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, ClientDeliveryNote n, long sysUserID, int i) throws SQLException {
		stmt.setLong(i++, n.getNoteNumber());
		setRef(stmt, i++, n.getBatch());
		setRef(stmt, i++, n.getClient());
		setRef(stmt, i++, n.getCustomer());
		setRef(stmt, i++, n.getProcessBU());
		setRef(stmt, i++, n.getPackingNote());
		stmt.setInt(i++, n.getType());
		stmt.setDate(i++, n.getDeliveryDate());
		stmt.setTimestamp(i++, n.getStartOutscanDate());
		stmt.setString(i++, n.getExternalOrder());
		stmt.setDate(i++, n.getClosingDate());
		setRef(stmt, i++, n.getClosingEmployee());
		stmt.setString(i++, n.isClosedWithoutDelayedItems() ? "Y" : "N");
		// SYSTEMUSER_ID and TIMESTAMP come from the caller's user id and the clock at bind time,
		// not from the note object, so values set on the note for these two are not written.
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/** Removing a note removes its lines. */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// Deletes every line whose CLIENTDELIVERINOTE_ID is the note's id, so no line is left
		// pointing to the note row that is being removed.
		execute("delete from CLIENTDELIVERYNOTELINE where CLIENTDELIVERINOTE_ID = ?", id);
	}

	@Override
	public ArrayList<ClientDeliveryNote> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// getSQLWhere may return null. The "0=0" lets the criteria be appended with AND either
		// way, and with no criteria every note is read, ordered by note number.
		String where = getSQLWhere(sc);
		return rows("select " + FIELDS + " from CLIENTDELIVERYNOTE CDN where 0=0" + (where != null ? " AND " + where : "") + " order by CDN.CLIENTDELIVERYNOTENUMBER", sc, this::readRow);
	}

	/**
	 * An empty collection gives "(null)", so "in (null)" stays valid SQL and matches no row.
	 * Otherwise the result holds marks for ids.size() values, which must be bound in the same
	 * order as the ids.
	 */
	private static String marks(Collection<?> ids) {
		return ids.isEmpty() ? "(null)" : addMarksInSQLStatement(ids.size());
	}

	// ------------------------------------------------------------------ numbers and look-ups

	/** The next number of the note field (NOTENUMBER: the note number sequence). */
	@Override
	public long getNoteNumber(String fieldName) throws ServerArchipelException {
		// The upper-cased field name completes the sequence name; for example "noteNumber" gives
		// SEQ_CLIENTDELIVERYNOTE_NOTENUMBER, which is the same sequence that nextNoteNumber and
		// create use.
		return getSequenceNextVal(Transaction.getConnection(), "SEQ_CLIENTDELIVERYNOTE_" + fieldName.toUpperCase());
	}

	/**
	 * The open outscan note (type 4, not closed) of the item's client in its business unit, the
	 * latest; null when there is none.
	 */
	@Override
	public ClientDeliveryNote getClientDelNoteForResidentialItem(long uniqueResidentialItemId) throws ServerArchipelException {
		// The join matches notes of the item's client; type 4 and a null CLOSINGDATE keep only
		// open outscan notes. An item with a business unit only matches notes processed in that
		// unit, while an item with none matches the client's open outscan notes in any unit.
		// Sorting by descending id makes firstRow return the newest one. Once updateClosingDate
		// closes a note, this no longer returns it.
		return firstRow("select " + FIELDS + " from CLIENTDELIVERYNOTE CDN join UNIQUERESIDENTIALITEM URI on URI.CLIENT_ID = CDN.CLIENT_LINK_ID"
				+ " where URI.UNIQUERESIDENTIALITEM_ID = ? and CDN.TYPE = ? and CDN.CLOSINGDATE is null"
				+ " and (CDN.PROCESSBU_ID = URI.BUSINESSUNIT_ID or URI.BUSINESSUNIT_ID is null) order by CDN.CLIENTDELIVERYNOTE_ID desc",
				this::readRow, uniqueResidentialItemId, OUTSCAN_TYPE);
	}

	/** The note that the item was last scanned out on; null when none. */
	@Override
	public ClientDeliveryNote getClientDelNoteForURI(long uriId) throws ServerArchipelException {
		// The join goes through the item's LASTOUTSCANDELNOTE_ID, so the note can be closed and of
		// any type. An unknown item, or one whose column is null, gives no row.
		return firstRow("select " + FIELDS + " from CLIENTDELIVERYNOTE CDN join UNIQUERESIDENTIALITEM URI"
				+ " on URI.LASTOUTSCANDELNOTE_ID = CDN.CLIENTDELIVERYNOTE_ID where URI.UNIQUERESIDENTIALITEM_ID = ?",
				this::readRow, uriId);
	}

	/**
	 * Per note and product, the quantity scanned out on the notes, with the product's code and
	 * description in the language (the code when it has none).
	 */
	@Override
	public List<ProductCountsDTO> getProductCountsForCDNList(List<Long> ids, long languageID) throws ServerArchipelException {
		// A null or empty list returns an empty list without a query, so the "in" list is never
		// empty here.
		if (ids == null || ids.isEmpty()) {
			return new ArrayList<>();
		}
		ArrayList<Object> params = new ArrayList<>();
		// languageID goes first because its question mark sits in the description subquery of the
		// select list, ahead of the marks of the "in" list. The note ids follow in list order.
		params.add(languageID);
		params.addAll(ids);
		// Lines with a null QTYSCANNEDOUT count as 0. With no description in the language, the
		// code is used instead. Rows come one per note and product, sorted by note id and then
		// product code; for example, two lines of one note for the same product with 3 and null
		// give one row with quantity 3.
		return rows("select CDL.CLIENTDELIVERINOTE_ID, CDL.PRODUCT_ID, P.CODE, coalesce((select D.DESCRIPTION from PRODUCT_DESC D"
				+ " where D.PRODUCT_ID = P.PRODUCT_ID and D.LANGUAGE_ID = ?), P.CODE), sum(coalesce(CDL.QTYSCANNEDOUT, 0))"
				+ " from CLIENTDELIVERYNOTELINE CDL join PRODUCT P on P.PRODUCT_ID = CDL.PRODUCT_ID where CDL.CLIENTDELIVERINOTE_ID in " + marks(ids)
				+ " group by CDL.CLIENTDELIVERINOTE_ID, CDL.PRODUCT_ID, P.CODE, P.PRODUCT_ID order by CDL.CLIENTDELIVERINOTE_ID, P.CODE", rs -> {
					ProductCountsDTO dto = new ProductCountsDTO();
					dto.setCdnID(rs.getLong(1));
					dto.setProductID(rs.getLong(2));
					dto.setProductCode(rs.getString(3));
					dto.setProductDescription(rs.getString(4));
					// The sum is read as an int.
					dto.setQuantity(rs.getInt(5));
					return dto;
				}, params.toArray());
	}

	/** The items scanned in on the notes. */
	@Override
	public int getResidentialInscansForCDNList(List<Long> ids) throws ServerArchipelException {
		// A null or empty list gives 0 without a query.
		if (ids == null || ids.isEmpty()) {
			return 0;
		}
		// Sums QTYSCANNEDIN over all lines of the given notes together, not per note, with nulls
		// counted as 0. Math.max turns any negative result of id into 0, and the long is then cut
		// to an int.
		return (int) Math.max(0, id("select sum(coalesce(QTYSCANNEDIN, 0)) from CLIENTDELIVERYNOTELINE where CLIENTDELIVERINOTE_ID in "
				+ marks(ids), ids.toArray()));
	}

	/**
	 * The notes (of the ids) that the business unit invoices directly and that are not invoiced
	 * yet, ordered by customer and client.
	 */
	@Override
	public ArrayList getClientDelNotesForDirectInvoice(long businessUnitId, ArrayList batches) throws ServerArchipelException {
		// The method filters by batch, not by note: with no batches it returns an empty list at
		// once, and businessUnitId is then not used.
		if (batches == null || batches.isEmpty()) {
			return new ArrayList<>();
		}
		ArrayList<Object> params = new ArrayList<>();
		for (Object o : batches) {
			// Persistent objects are replaced by their id. Any other element, such as a boxed
			// Long, is bound as it is.
			params.add(o instanceof obvatia.bl.PersistentObject ? ((obvatia.bl.PersistentObject) o).getID() : o);
		}
		// The business unit is appended last because its question mark follows the "in" list. The
		// subList leaves it out of the mark count: two batches give params [b1, b2, bu] and marks
		// for two values.
		params.add(businessUnitId);
		// Keeps notes of the listed batches that were processed in the business unit or have no
		// processing unit. A null INVOICED counts as not invoiced.
		return rows("select " + FIELDS + " from CLIENTDELIVERYNOTE CDN where CDN.BATCH_ID in " + marks(params.subList(0,
				params.size() - 1)) + " and (CDN.PROCESSBU_ID = ? or CDN.PROCESSBU_ID is null) and coalesce(CDN.INVOICED, 'N') = 'N'"
				+ " order by CDN.CUSTOMER_ID, CDN.CLIENT_LINK_ID, CDN.CLIENTDELIVERYNOTENUMBER", this::readRow, params.toArray());
	}

	@Override
	public boolean isNoteInvoiced(long clientDelNoteId) throws ServerArchipelException {
		// True only when the note exists with INVOICED exactly "Y". A missing note, or a null or
		// other value, gives false.
		return !column("select 1 from CLIENTDELIVERYNOTE where CLIENTDELIVERYNOTE_ID = ? and INVOICED = 'Y'", clientDelNoteId).isEmpty();
	}

	@Override
	public void setNotesToInvoiced(List notes) throws ServerArchipelException {
		for (Object o : notes) {
			// Each element must be a persistent object or a Number; anything else fails with a
			// ClassCastException. Notes are updated one statement at a time, an id with no row
			// updates nothing, and no user or timestamp is stamped here.
			long id = o instanceof obvatia.bl.PersistentObject ? ((obvatia.bl.PersistentObject) o).getID() : ((Number) o).longValue();
			execute("update CLIENTDELIVERYNOTE set INVOICED = 'Y' where CLIENTDELIVERYNOTE_ID = ?", id);
		}
	}

	/** Closes the note today. */
	@Override
	public void updateClosingDate(long clientDelNoteId) throws ServerArchipelException {
		// Sets the closing date to today on the server clock and stamps the current user and time.
		// CLOSINGEMPLOYEE_ID is left as it is. Closed notes no longer match the queries that
		// require CLOSINGDATE is null, such as getClientDelNoteForResidentialItem and
		// getClientDelNoteIDInBatch.
		execute("update CLIENTDELIVERYNOTE set CLOSINGDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CLIENTDELIVERYNOTE_ID = ?",
				new java.sql.Date(System.currentTimeMillis()), getSysUserID(), new Timestamp(System.currentTimeMillis()), clientDelNoteId);
	}

	@Override
	public boolean existsCDNForBatch(long batchId) throws ServerArchipelException {
		// Counts notes of any type, whether open or closed.
		return !column("select 1 from CLIENTDELIVERYNOTE where BATCH_ID = ?", batchId).isEmpty();
	}

	@Override
	public long getClientDelNoteIDInBatch(long clientId, long batchId, int type) throws ServerArchipelException {
		// Returns the latest open note: the highest id among the client's notes of that type in
		// the batch that have no closing date. Closed notes are never returned.
		return id("select CLIENTDELIVERYNOTE_ID from CLIENTDELIVERYNOTE where CLIENT_LINK_ID = ? and BATCH_ID = ? and TYPE = ?"
				+ " and CLOSINGDATE is null order by CLIENTDELIVERYNOTE_ID desc", clientId, batchId, type);
	}

	@Override
	public void cancelClientDeliveryNote(long clientDelNoteId) throws ServerArchipelException {
		// Cancelling deletes the note row through the inherited remove; nothing marks the note as
		// cancelled.
		remove(clientDelNoteId);
	}

	// ------------------------------------------------------------------ not written yet

	@Override
	public Batch getBatchForPresort(long presortId, Date deliveryDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getBatchForPresort not written yet");
	}

	@Override
	public ArrayList getCollectionForClientDeliveryNoteReport(long plantId, long businessUnitId, long clientId, long routeId, long stopId, long clientDelNoteId, int type, int status, long fromIndIntId, long toIndIntId, long fromBatchId, long toBatchId, Date fromDate, Date toDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getCollectionForClientDeliveryNoteReport not written yet");
	}

	@Override
	public ArrayList getCollectionForClient(long clientId, Date date, boolean excludeClosed) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getCollectionForClient not written yet");
	}

	@Override
	public DistributionPoint getDistributionPoint(long clientDelNoteId) throws ServerArchipelException {
		// the private person's distribution point, else the first one of the department of the
		// resident's room; null when the client has neither
		long id = id("select coalesce(CP.DISTRIBUTIONPOINT_ID, (select min(DP.DISTRIBUTIONPOINT_ID) from CLIENTRESIDENT CR"
				+ " join DEPARTMENTROOM DR on DR.DEPARTMENTROOM_ID = CR.DEPARTMENTROOM_ID join DISTRIBUTIONPOINT DP on DP.DEPARTMENT_ID = DR.DEPARTMENT_ID"
				+ " where CR.CLIENT_ID = CDN.CLIENT_LINK_ID)) from CLIENTDELIVERYNOTE CDN left join CLIENTPRIVATEPERSON CP on CP.CLIENT_ID = CDN.CLIENT_LINK_ID"
				+ " where CDN.CLIENTDELIVERYNOTE_ID = ?", clientDelNoteId);
		// The private person's own distribution point comes first; otherwise "first" means the
		// lowest DISTRIBUTIONPOINT_ID over the departments of all the client's resident rooms. A
		// negative id is mapped to null, and any other id gives a stub holding only that id.
		return id < 0 ? null : new DistributionPoint(id);
	}

	@Override
	public long getClientDelNoteIDInBatch(long clientId, long batchId, int type, boolean collectByClient) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getClientDelNoteIDInBatch not written yet");
	}

	@Override
	public int getNumberOfClientDelNotesInBatch(long clientId, int type) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getNumberOfClientDelNotesInBatch not written yet");
	}

	@Override
	public long getClientDelNoteIDInBulkBatch(long batchId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getClientDelNoteIDInBulkBatch not written yet");
	}

	@Override
	public ArrayList getCollectionForSort(long plantId, long clientId, long sequenceLbl, int status, int type) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getCollectionForSort not written yet");
	}

	@Override
	public int getHighestSequenceNumberInBatch(long batchId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getHighestSequenceNumberInBatch not written yet");
	}

	@Override
	public int getHighestBoxNumberInBatch(long batchId, int type) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getHighestBoxNumberInBatch not written yet");
	}

	@Override
	public ArrayList<ClientDeliveryNote> getClientDelNotesInBatchForPaterNoster(long batchId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getClientDelNotesInBatchForPaterNoster not written yet");
	}

	@Override
	public List<ClientDeliveryNote> getClientDelNotesInBatchForPrint(long batchId, int rangeFrom, int rangeTo, ArrayList selection, boolean attachSpecCharges) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getClientDelNotesInBatchForPrint not written yet");
	}

	@Override
	public ArrayList getNotInvoicedClientDelNotes(long plantId, long businessUnitId, long clientId, Date fromDate, Date toDate, int type, boolean excludeDelNotesWithCredits) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getNotInvoicedClientDelNotes not written yet");
	}

	@Override
	public boolean isNoteAlreadyCorrected(long clientDelNoteId, long clientCreditLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.isNoteAlreadyCorrected not written yet");
	}

	@Override
	public ArrayList getNotInvoicedClientDelNotes(long plantId, long businessUnitId, long clientId, Date fromDate, Date toDate, int type, boolean excludeDelNotesWithCredits, boolean allowDelayedItems, int status) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getNotInvoicedClientDelNotes not written yet");
	}

	@Override
	public long getAnyClientDelNoteIDInBatch(long clientId, long batchId, long type) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getAnyClientDelNoteIDInBatch not written yet");
	}

	@Override
	public boolean existsDeliveryHistory(long clientDelNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.existsDeliveryHistory not written yet");
	}

	@Override
	public ArrayList getNotesInfo(long clientId, Date fromDate, Date toDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getNotesInfo not written yet");
	}

	@Override
	public boolean getChangeDelDateInBatch(long batchId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getChangeDelDateInBatch not written yet");
	}

	@Override
	public void updateDelDateInBatch(long batchId, Date newDeliveryDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.updateDelDateInBatch not written yet");
	}

	@Override
	public Date getMinDeliveryDateInBatch(long batchId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getMinDeliveryDateInBatch not written yet");
	}

	@Override
	public ArrayList getNotInvoicedClientDelNotesDirect(ArrayList clientDelNoteIds, boolean excludeDelNotesWithCredits) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getNotInvoicedClientDelNotesDirect not written yet");
	}

	@Override
	public long getClientDelNoteIDInBatchFromOutscan(long clientId, long batchId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getClientDelNoteIDInBatchFromOutscan not written yet");
	}

	@Override
	public ArrayList<DTOClientDeliveryNoteForWeb> getClientDeliveryNotes(long clientId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getClientDeliveryNotes not written yet");
	}

	@Override
	public ArrayList updateCDNForSortDeviceScan(long oldClientDelNoteId, long newClientDelNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.updateCDNForSortDeviceScan not written yet");
	}

	@Override
	public int getSpecialChargeQty(long clientDelNoteId, long specialChargeId, int type) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getSpecialChargeQty not written yet");
	}

	@Override
	public ArrayList getNotInvoicedClientDelNotesForCappedClient(long plantId, long businessUnitId, long clientId, Date fromDate, Date toDate, boolean excludeDelNotesWithCredits, boolean allowDelayedItems) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getNotInvoicedClientDelNotesForCappedClient not written yet");
	}

	@Override
	public boolean exceedsMaxSort(long clientId, long batchId, long maxSort) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.exceedsMaxSort not written yet");
	}

	@Override
	public ClientDeliveryNote determineAdditionalClientDeliveryNote(long plantId, long clientId, long batchId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.determineAdditionalClientDeliveryNote not written yet");
	}

	@Override
	public HashMap<ClientDeliveryNote, Long> getNotFullCDN(long clientId, long productId, long batchId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getNotFullCDN not written yet");
	}

	@Override
	public long duplicateClientDeliveryNote(long clientDelNoteId, long newBatchId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.duplicateClientDeliveryNote not written yet");
	}

	@Override
	public void exportToSaperionPDFArchiving(SendReportsFromServer reportProcess, long batchId, ProcessSaperionPDFArchiving absProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.exportToSaperionPDFArchiving not written yet");
	}

	@Override
	public ArrayList<DTOClientDeliveryNote> getClientDelNotesInBatch(long batchId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getClientDelNotesInBatch not written yet");
	}

	@Override
	public ClientDeliveryNote getClientDelNoteForEmptyBox(long batchId, long rag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getClientDelNoteForEmptyBox not written yet");
	}

	@Override
	public ArrayList<ResidentialDeliveryNoteLine> getClientDelNoteLinesNotCompletedPN(long packingNoteId, int type) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getClientDelNoteLinesNotCompletedPN not written yet");
	}

	@Override
	public ArrayList<ResidentialDeliveryNoteLineWeight> getClientDelNoteWeightLinesNotCompletedPN(long packingNoteId, int type) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getClientDelNoteWeightLinesNotCompletedPN not written yet");
	}

	@Override
	public void setPackingNoteForClientDeliveryNotes(long packingNoteId, long type, long batchId, long rag, long plantId, long userId, long packingNoteToClientDel, int rag_rag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.setPackingNoteForClientDeliveryNotes not written yet");
	}

	@Override
	public void setDeliveryDateAndRouteInfoForClientDeliveryNotes(Date deliveryDate, long routeId, int stopNumber, long stopId, long packingNoteId, long batchId, long customerId, long userId, long businessUnitId, long plantId, long clientId, int type) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.setDeliveryDateAndRouteInfoForClientDeliveryNotes not written yet");
	}

	@Override
	public void syncDeliveryDateWithResidentialDeliveryNote(long clientDelNoteId, Date deliveryDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.syncDeliveryDateWithResidentialDeliveryNote not written yet");
	}

	@Override
	public ArrayList<PackingNote> getResidentialDeliveryNotesForBatch(long batchId, int type) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getResidentialDeliveryNotesForBatch not written yet");
	}

	@Override
	public void updateDelDateAndRouteInfo(long clientId, Date deliveryDate, long routeId, int stopNumber, long stopId, long userId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.updateDelDateAndRouteInfo not written yet");
	}

	@Override
	public void updateClosingDate(long packingNoteId, long clientDelNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.updateClosingDate not written yet");
	}

	@Override
	public void updateClientDeliveryNotesForMoveStop(long oldStopId, long newStopId, RouteControl newRouteControl, int newStopNumber, Date newDeliveryDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.updateClientDeliveryNotesForMoveStop not written yet");
	}

	@Override
	public void updateClientDeliveryNotesForCancelStop(long stopId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.updateClientDeliveryNotesForCancelStop not written yet");
	}

	@Override
	public void updateClientDeliveryNotesForStopNumber(long stopId, int stopNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.updateClientDeliveryNotesForStopNumber not written yet");
	}

	@Override
	public int updateClientDeliveryNotesForCustomerRouteDate(long customerId, long routeId, Date deliveryDate, long stopId, long userId, int stopNumber, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.updateClientDeliveryNotesForCustomerRouteDate not written yet");
	}

	@Override
	public ArrayList<ClientDeliveryNote> getNotAssignedCDNs(RouteControl rc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getNotAssignedCDNs not written yet");
	}

	@Override
	public void linkCNDToRC(RouteControl rc, ClientDeliveryNote note, Stop newStop) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.linkCNDToRC not written yet");
	}

	@Override
	public void updateAllCDNsBelongingToPN(Stop stop, long stopId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.updateAllCDNsBelongingToPN not written yet");
	}

	@Override
	public boolean existMultipleDeliveryDatesInBatch(long batchId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.existMultipleDeliveryDatesInBatch not written yet");
	}

	@Override
	public List<String> getPackingNoteStatusForClientDelNotesInBatch(long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getPackingNoteStatusForClientDelNotesInBatch not written yet");
	}

	@Override
	public void batchUpdateClientDeliveryNotesForCustomerRouteDate(ArrayList<Stop> stops) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.batchUpdateClientDeliveryNotesForCustomerRouteDate not written yet");
	}

	@Override
	public void createLinkBetweenMainClientDeliveryNoteAndSecondary(long mainNoteId, long additionalNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.createLinkBetweenMainClientDeliveryNoteAndSecondary not written yet");
	}

	@Override
	public ClientDeliveryNote getClientDelNoteForExtraBox(long clientId, long batchId, long rag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getClientDelNoteForExtraBox not written yet");
	}

	// ------------------------------------------------------------------ not written yet

	@Override
	public void updateClientDeliveryNotesForCancelStop(ArrayList notes) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.updateClientDeliveryNotesForCancelStop not written yet");
	}
}
