/*
 * Maps residential items to and from UNIQUERESIDENTIALITEM and answers look-ups by ID code,
 * client, delivery note and batch. The static FIELDS, NR_FIELDS, readBase and bindBase define the
 * column order once: this class's load, store and collection methods use them, and
 * PDRaggedResidentialItem reuses them to copy an item into its ragged table with the product
 * columns appended. The secondary ID code is not among these columns, so ordinary stores leave it
 * alone; addSecondaryID and changeUniqueItemIDCode write it. Most other methods run a single
 * statement through the inherited rows, firstRow, id, column and execute helpers.
 */
package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLineScan;
import obvatia.bl.pwb.DTOURIMissingItem;
import obvatia.bl.pwb.SortingCabinetBox;
import obvatia.bl.pwb.URIScanInfo;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.pwb.DTOCustomerSpecialScansOnBatch;
import obvatia.dto.pwb.DTOUniqueResidentialItemWeb;
import obvatia.dto.si.SIUniqueResidentialItemDTO;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of UniqueResidentialItem (table UNIQUERESIDENTIALITEM): a residential
 * (private wash) item with its primary ID code (PRIMARYID) and an optional secondary one
 * (SECONDARYID), owned by a client (CLIENT_ID) in a business unit.
 */
@Repository
@Scope("prototype")
public class PDUniqueResidentialItem extends PersistenceDelegate<UniqueResidentialItem> implements IPDUniqueResidentialItem {

	/** The columns of the item, in the order that readBase reads them (alias URI). */
	public static final String FIELDS = "URI.UNIQUERESIDENTIALITEM_ID, URI.CLIENT_ID, URI.STATUS_ID, URI.STAY_ID, URI.BUSINESSUNIT_ID, "
			+ "URI.PRIMARYID, URI.REMARK, URI.NUMBEROFREPAIRS, URI.NUMBEROFREWASHES, URI.LASTREPAIRDATE, URI.LASTREWASHDATE, "
			+ "URI.LASTCHANGEDATE, URI.LASTOUTSCANDELNOTE_ID, URI.LASTSTAYDATE, URI.STATUSCHANGEDATE, URI.LASTOUTSCANDATE, "
			+ "URI.LASTSTAY_ID, URI.LASTSTATUS_ID, URI.SYSTEMUSER_ID, URI.TIMESTAMP";
	/**
	 * Number of FIELDS columns, id included: 20. It sizes the insert here, and in
	 * PDRaggedResidentialItem it sets both where the product columns start (start + 20) and its 28
	 * insert placeholders, so it has to change with FIELDS.
	 */
	public static final int NR_FIELDS = 20;

	public PDUniqueResidentialItem() {
		// The alias is stripped because the insert, like the ragged table's statements, names the
		// columns without it.
		TABLE_FIELDS = FIELDS.replace("URI.", "");
		ID_TABLE = "UNIQUERESIDENTIALITEM";
		CREATE = "insert into UNIQUERESIDENTIALITEM (" + TABLE_FIELDS + ") values (" + getParams(NR_FIELDS) + ")";
		// The update sets the 19 data columns in bindBase order and binds the id last. SECONDARYID
		// is not set, so a store keeps it.
		STORE = "update UNIQUERESIDENTIALITEM set CLIENT_ID = ?, STATUS_ID = ?, STAY_ID = ?, BUSINESSUNIT_ID = ?, PRIMARYID = ?, "
				+ "REMARK = ?, NUMBEROFREPAIRS = ?, NUMBEROFREWASHES = ?, LASTREPAIRDATE = ?, LASTREWASHDATE = ?, LASTCHANGEDATE = ?, "
				+ "LASTOUTSCANDELNOTE_ID = ?, LASTSTAYDATE = ?, STATUSCHANGEDATE = ?, LASTOUTSCANDATE = ?, LASTSTAY_ID = ?, "
				+ "LASTSTATUS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUERESIDENTIALITEM_ID = ?";
		REMOVE = "delete from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = ?";
		LOAD = "select " + FIELDS + " from UNIQUERESIDENTIALITEM URI where URI.UNIQUERESIDENTIALITEM_ID = ?";
		// Selects the row's last writer and write time with for update, which keeps the row locked
		// until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = ? for update";
	}

	// ------------------------------------------------------------------ reading and writing rows

	/** Reads the FIELDS columns 2..NR_FIELDS starting at column start (the id column) into the item. */
	public static void readBase(ResultSet rs, int start, UniqueResidentialItem u) throws SQLException {
		// The id column at start is skipped, and callers set the id themselves. With start 1 this
		// reads columns 2 to 20; a caller with more columns continues at start + NR_FIELDS.
		int i = start + 1;
		long id = optLong(rs, i++);
		u.setClient(id < 0 ? null : new Client(id));
		id = optLong(rs, i++);
		u.setStatus(id < 0 ? null : new Status(id));
		id = optLong(rs, i++);
		u.setStay(id < 0 ? null : new Stay(id));
		id = optLong(rs, i++);
		u.setBusinessunit(id < 0 ? null : new BusinessUnit(id));
		u.setPrimaryid(rs.getString(i++));
		u.setRemark(rs.getString(i++));
		u.setNumberOfRepairs(rs.getInt(i++));
		u.setNumberOfRewashes(rs.getInt(i++));
		// These three date columns are read as dates without a time; the later date columns are
		// read as timestamps.
		u.setLastRepairDate(rs.getDate(i++));
		u.setLastRewashDate(rs.getDate(i++));
		u.setLastChangeDate(rs.getDate(i++));
		id = optLong(rs, i++);
		u.setLastOutscanDelNote(id < 0 ? null : new ClientDeliveryNote(id));
		u.setLastStayDate(rs.getTimestamp(i++));
		u.setStatusChangeDate(rs.getTimestamp(i++));
		u.setLastOutScanDate(rs.getTimestamp(i++));
		id = optLong(rs, i++);
		u.setLastStay(id < 0 ? null : new Stay(id));
		id = optLong(rs, i++);
		u.setLastStatus(id < 0 ? null : new Status(id));
		u.setSystemUserID(rs.getLong(i++));
		// The last column is read without advancing. The method returns nothing, so callers
		// compute the next index from NR_FIELDS.
		u.setTimestamp(rs.getTimestamp(i));
	}

	@Override
	public int readDataIntoObject(ResultSet rs, UniqueResidentialItem u, int start) throws SQLException {
		u.setID(rs.getLong(start));
		readBase(rs, start, u);
		// Returns the index after the 20 item columns, for example 21 for start 1.
		return start + NR_FIELDS;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, UniqueResidentialItem u, long sysUserID, int i) throws SQLException {
		// Delegates so that items and ragged items bind their columns in exactly the same order.
		return bindBase(stmt, u, sysUserID, i);
	}

	/** Binds the FIELDS columns 2..NR_FIELDS of the item from index on; returns the next index. */
	static int bindBase(PreparedStatement stmt, UniqueResidentialItem u, long sysUserID, int i) throws SQLException {
		// Binds 19 values and returns i + 19. PDRaggedResidentialItem binds the id at 1, calls
		// this with 2 and gets back 21, where its product columns begin.
		setRef(stmt, i++, u.getClient());
		setRef(stmt, i++, u.getStatus());
		setRef(stmt, i++, u.getStay());
		setRef(stmt, i++, u.getBusinessunit());
		stmt.setString(i++, u.getPrimaryid());
		stmt.setString(i++, u.getRemark());
		stmt.setInt(i++, u.getNumberOfRepairs());
		stmt.setInt(i++, u.getNumberOfRewashes());
		stmt.setDate(i++, u.getLastRepairDate());
		stmt.setDate(i++, u.getLastRewashDate());
		stmt.setDate(i++, u.getLastChangeDate());
		setRef(stmt, i++, u.getLastOutscanDelNote());
		stmt.setTimestamp(i++, u.getLastStayDate());
		stmt.setTimestamp(i++, u.getStatusChangeDate());
		stmt.setTimestamp(i++, u.getLastOutScanDate());
		setRef(stmt, i++, u.getLastStay());
		setRef(stmt, i++, u.getLastStatus());
		stmt.setLong(i++, sysUserID);
		// The current time is written on every bind; the object's own timestamp is not used.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/** Removing an item also removes its product assignment. */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// The product row is deleted before the item row so that it does not outlive the item.
		execute("delete from UNIQUERESIDENTIALITEMPRODUCT where UNIQUERESIDENTIALITEM_ID = ?", id);
	}

	@Override
	public ArrayList<UniqueResidentialItem> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// 0=0 lets the optional criteria join with AND; results are ordered by primary ID code.
		return rows("select " + FIELDS + " from UNIQUERESIDENTIALITEM URI where 0=0" + (where != null ? " AND " + where : "") + " order by URI.PRIMARYID", sc, rs -> {
			UniqueResidentialItem u = new UniqueResidentialItem();
			readDataIntoObject(rs, u, 1);
			return u;
		});
	}

	private ArrayList<UniqueResidentialItem> select(String where, Object... params) throws ServerArchipelException {
		// The where text is appended after 'where' as it stands, so it can carry its own order by,
		// and params have to match its placeholders in order.
		return rows("select " + FIELDS + " from UNIQUERESIDENTIALITEM URI where " + where, rs -> {
			UniqueResidentialItem u = new UniqueResidentialItem(rs.getLong(1));
			readBase(rs, 1, u);
			return u;
		}, params);
	}

	// ------------------------------------------------------------------ ID codes

	@Override
	public long getUniqueResidentialItemID(String idCode) throws ServerArchipelException {
		// With throwing on, a code that matches no item raises NoDataFoundException instead of
		// returning -1.
		return getUniqueResidentialItemID(idCode, true);
	}

	/** The item of the primary (or else secondary) ID code; -1, or NoDataFoundException when throwException. */
	@Override
	public long getUniqueResidentialItemID(String idCode, boolean throwException) throws ServerArchipelException {
		return getUniqueResidentialItemID(idCode, throwException, false, false);
	}

	/**
	 * For an import of product assignments only the primary code counts; isPlantIDCode looks the
	 * code up as the secondary (plant) ID code first.
	 */
	@Override
	public long getUniqueResidentialItemID(String idCode, boolean throwException, boolean isForImportProdAssign, boolean isPlantIDCode)
			throws ServerArchipelException {
		// -1 is the not-found value. A null code skips both queries and ends here.
		long id = -1;
		if (idCode != null) {
			// The column order is swapped for a plant ID code: with isPlantIDCode, a code is
			// looked up as SECONDARYID first and as PRIMARYID only when that finds nothing. The
			// first column that matches decides.
			String first = isPlantIDCode ? "SECONDARYID" : "PRIMARYID";
			String second = isPlantIDCode ? "PRIMARYID" : "SECONDARYID";
			id = id("select UNIQUERESIDENTIALITEM_ID from UNIQUERESIDENTIALITEM where " + first + " = ?", idCode);
			// An import of product assignments skips the second lookup, so only a match on the
			// first column counts.
			if (id < 0 && !isForImportProdAssign) {
				id = id("select UNIQUERESIDENTIALITEM_ID from UNIQUERESIDENTIALITEM where " + second + " = ?", idCode);
			}
		}
		// Without throwException a missing item comes back as -1, so callers have to check for a
		// negative id.
		if (id < 0 && throwException) {
			throw new NoDataFoundException("No residential item with ID code " + idCode);
		}
		return id;
	}

	@Override
	public String getPrimaryOrSecondaryID(long uniqueResItemId, boolean isPrimary) throws ServerArchipelException {
		// The column name comes from the flag, not from input. The result is null when no item has
		// that id, and also when the chosen code is NULL.
		return firstRow("select " + (isPrimary ? "PRIMARYID" : "SECONDARYID")
				+ " from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = ?", rs -> rs.getString(1), uniqueResItemId);
	}

	@Override
	public void addSecondaryID(long uniqueResItemId, String idCode) throws ServerArchipelException {
		// Any secondary code the item already had is replaced, and user and time are stamped as in
		// the other updates.
		execute("update UNIQUERESIDENTIALITEM set SECONDARYID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUERESIDENTIALITEM_ID = ?",
				idCode, getSysUserID(), new Timestamp(System.currentTimeMillis()), uniqueResItemId);
	}

	/**
	 * Gives the item a new primary ID code; with stopsAnyLeft the old code is kept as the
	 * secondary one, so that scans of the old label still find the item.
	 */
	@Override
	public void changeUniqueItemIDCode(long uniqueResItemId, String newIDCode, boolean stopsAnyLeft) throws ServerArchipelException {
		// The copy into SECONDARYID is listed before PRIMARYID is set, so it takes the old code
		// even where assignments apply left to right: primary A1 with new code B2 becomes primary
		// B2 and secondary A1. Without stopsAnyLeft the secondary code is untouched.
		// LASTCHANGEDATE gets today's date without a time.
		execute("update UNIQUERESIDENTIALITEM set " + (stopsAnyLeft ? "SECONDARYID = PRIMARYID, " : "")
				+ "PRIMARYID = ?, LASTCHANGEDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUERESIDENTIALITEM_ID = ?", newIDCode,
				new java.sql.Date(System.currentTimeMillis()), getSysUserID(), new Timestamp(System.currentTimeMillis()), uniqueResItemId);
	}

	/** Sets the item's primary ID code (when not loaded yet) from the row. */
	@Override
	public void loadSecondaryIDInfo(UniqueResidentialItem uniqueResItem) throws ServerArchipelException {
		// An item that already has a primary code is left as it is and no query runs. For an id
		// with no row the code stays null.
		if (uniqueResItem.getPrimaryid() == null) {
			uniqueResItem.setPrimaryid(getPrimaryOrSecondaryID(uniqueResItem.getID(), true));
		}
	}

	@Override
	public String getStringSequenceNextVal(String sequenceName) throws Exception {
		// The next value of the named sequence, returned as its decimal text.
		return String.valueOf(getSequenceNextVal(sequenceName));
	}

	// ------------------------------------------------------------------ clients and notes

	/** The items of a client. */
	@Override
	public List<UniqueResidentialItem> getAllForClient(long clientId) throws ServerArchipelException {
		// The order by travels inside the where text passed to select.
		return select("URI.CLIENT_ID = ? order by URI.PRIMARYID", clientId);
	}

	/** Moves the item to another client. */
	@Override
	public void moveToClient(long uniqueResItemId, long newClientId, UniqueResidentialItem item, boolean isJDBCCall)
			throws ServerArchipelException {
		// Only the row's client, change date, user and time change. When the object is passed, it
		// gets the new client too, so a caller holding it sees the move without reloading.
		execute("update UNIQUERESIDENTIALITEM set CLIENT_ID = ?, LASTCHANGEDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where UNIQUERESIDENTIALITEM_ID = ?", newClientId, new java.sql.Date(System.currentTimeMillis()), getSysUserID(),
				new Timestamp(System.currentTimeMillis()), uniqueResItemId);
		if (item != null) {
			item.setClient(new Client(newClientId));
		}
	}

	/** "code description" of the business unit that the item belongs to. */
	@Override
	public String getBusinessUnit(long uniqueResItemId) throws ServerArchipelException {
		// The inner join makes the result null both for an unknown item and for an item without a
		// business unit.
		return firstRow("select BU.CODE from UNIQUERESIDENTIALITEM URI join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = URI.BUSINESSUNIT_ID"
				+ " where URI.UNIQUERESIDENTIALITEM_ID = ?", rs -> rs.getString(1), uniqueResItemId);
	}

	/**
	 * The import check of an ID code: "ERROR" when the item's client belongs to another customer;
	 * the code of the product already assigned as a warning; else "".
	 */
	@Override
	public String checksForImportProdAssign(String idCode, long customerId) throws ServerArchipelException {
		// The left join keeps items without a client, whose customer is then read through optLong.
		// The product code comes from a subquery over the item's product assignment.
		Object[] row = firstRow("select C.CUSTOMER_ID, (select P.CODE from UNIQUERESIDENTIALITEMPRODUCT URIP join PRODUCT P"
				+ " on P.PRODUCT_ID = URIP.PRODUCT_ID where URIP.UNIQUERESIDENTIALITEM_ID = URI.UNIQUERESIDENTIALITEM_ID)"
				+ " from UNIQUERESIDENTIALITEM URI left join CLIENT C on C.CLIENT_ID = URI.CLIENT_ID where URI.PRIMARYID = ?",
				rs -> new Object[] { optLong(rs, 1), rs.getString(2) }, idCode);
		// A code that matches no item passes the check with the empty string.
		if (row == null) {
			return "";
		}
		long itemCustomer = (Long) row[0];
		// Only a known customer that differs gives ERROR: an item of customer 7 checked for
		// customer 9 gives ERROR, while an item without a client is not rejected.
		if (itemCustomer > 0 && itemCustomer != customerId) {
			return "ERROR";
		}
		// Otherwise the assigned product's code is returned as a warning, or the empty string when
		// there is none.
		return row[1] == null ? "" : (String) row[1];
	}

	@Override
	public Client getClientInfoForUniqueResidentialItem(long uniqueResidentialItemId) throws ServerArchipelException {
		// Only id, client number and name are filled. The result is null for an unknown item or
		// for an item without a client.
		return firstRow("select C.CLIENT_ID, C.CLIENTNUMBER, C.NAME from UNIQUERESIDENTIALITEM URI join CLIENT C on C.CLIENT_ID = URI.CLIENT_ID"
				+ " where URI.UNIQUERESIDENTIALITEM_ID = ?", rs -> {
					Client c = new Client(rs.getLong(1));
					c.setClientNumber(rs.getLong(2));
					c.setName(rs.getString(3));
					return c;
				}, uniqueResidentialItemId);
	}

	@Override
	public boolean clientHasInvoices(long clientId) throws ServerArchipelException {
		// Any invoice header row for the client makes this true.
		return !column("select 1 from INVOICEHEADERCLIENT where CLIENT_LINK_ID = ?", clientId).isEmpty();
	}

	@Override
	public ArrayList getClientInvoices(long clientId) throws ServerArchipelException {
		// Returns the invoice header ids as Long values, lowest first.
		return rows("select INVOICEHEADER_ID from INVOICEHEADERCLIENT where CLIENT_LINK_ID = ? order by INVOICEHEADER_ID",
				rs -> rs.getLong(1), clientId);
	}

	private ClientDeliveryNote noteOfLine(String lineColumn, long uniqueResItemId) throws ServerArchipelException {
		// lineColumn goes into the SQL text, and both callers below pass fixed column names. The
		// newest scan link by id decides the note, which comes back with only its id and number
		// set, or null when the item has no such link.
		return firstRow("select CDN.CLIENTDELIVERYNOTE_ID, CDN.CLIENTDELIVERYNOTENUMBER from CLIENTDELNOTELINESCAN CDS"
				+ " join CLIENTDELIVERYNOTELINE CDL on CDL.CLIENTDELIVERYNOTELINE_ID = CDS." + lineColumn
				+ " join CLIENTDELIVERYNOTE CDN on CDN.CLIENTDELIVERYNOTE_ID = CDL.CLIENTDELIVERINOTE_ID"
				+ " where CDS.UNIQUERESIDENTIALITEM_LINK_ID = ? order by CDS.CLIENTDELNOTELINESCAN_ID desc", rs -> {
					ClientDeliveryNote cdn = new ClientDeliveryNote(rs.getLong(1));
					cdn.setNoteNumber(rs.getLong(2));
					return cdn;
				}, uniqueResItemId);
	}

	/** The note of the item's last inscan. */
	@Override
	public ClientDeliveryNote getLastInScanDeliveryNote(long uniqueResItemId) throws ServerArchipelException {
		return noteOfLine("INSCANCLIENTDELNOTELINE_ID", uniqueResItemId);
	}

	/** The note of the item's last outscan. */
	@Override
	public ClientDeliveryNote getLastOutScanDeliveryNote(long uniqueResItemId) throws ServerArchipelException {
		return noteOfLine("OUTSCANCLIENTDELNOTELINE_ID", uniqueResItemId);
	}

	/** The items scanned in on the notes of the batch. */
	@Override
	public int countItemsScannedInForBatch(long batchId) throws ServerArchipelException {
		return countItemsScannedInForBatch(batchId, 0);
	}

	/** item 0 counts the inscans of the batch, any other value its outscans. */
	@Override
	public int countItemsScannedInForBatch(long batchId, int item) throws ServerArchipelException {
		// An item value of 0 chooses the inscan line column; any other value chooses the outscan
		// one.
		String lineColumn = item == 0 ? "INSCANCLIENTDELNOTELINE_ID" : "OUTSCANCLIENTDELNOTELINE_ID";
		// Counts distinct items, so an item scanned several times on the batch's notes counts
		// once. A count query always returns one row, which id reads and the cast narrows to int.
		return (int) id("select count(distinct CDS.UNIQUERESIDENTIALITEM_LINK_ID) from CLIENTDELNOTELINESCAN CDS"
				+ " join CLIENTDELIVERYNOTELINE CDL on CDL.CLIENTDELIVERYNOTELINE_ID = CDS." + lineColumn
				+ " join CLIENTDELIVERYNOTE CDN on CDN.CLIENTDELIVERYNOTE_ID = CDL.CLIENTDELIVERINOTE_ID where CDN.BATCH_ID = ?", batchId);
	}

	/** True when the item is on an open (not closed) client delivery note already. */
	@Override
	public boolean existsScannedAlready(long uniqueResItemID) throws ServerArchipelException {
		// Only the inscan link is checked, and notes with a closing date are ignored, so an item
		// whose notes are all closed counts as not scanned.
		return !column("select 1 from CLIENTDELNOTELINESCAN CDS join CLIENTDELIVERYNOTELINE CDL"
				+ " on CDL.CLIENTDELIVERYNOTELINE_ID = CDS.INSCANCLIENTDELNOTELINE_ID join CLIENTDELIVERYNOTE CDN"
				+ " on CDN.CLIENTDELIVERYNOTE_ID = CDL.CLIENTDELIVERINOTE_ID where CDS.UNIQUERESIDENTIALITEM_LINK_ID = ? and CDN.CLOSINGDATE is null",
				uniqueResItemID).isEmpty();
	}

	/** 1 when the customer has a residential item in the plant's business units, else 0. */
	@Override
	public int existsURIForCustomerScreenOutscan(long customerId, int plantId) throws ServerArchipelException {
		// The answer is given as 1 or 0 rather than as a boolean.
		return !column("select 1 from UNIQUERESIDENTIALITEM URI join CLIENT C on C.CLIENT_ID = URI.CLIENT_ID"
				+ " join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = URI.BUSINESSUNIT_ID where C.CUSTOMER_ID = ? and BU.PLANT_ID = ?",
				customerId, plantId).isEmpty() ? 1 : 0;
	}

	/** The items (with client and product) that the SI tag app shows for a scanned ID code. */
	@Override
	public List<SIUniqueResidentialItemDTO> retrieveUniqueResItemsForSIApp(long webUserID, String idCode) throws ServerArchipelException {
		// Left joins keep items without a client or product, with those fields null. The code
		// matches either the primary or the secondary column, and max picks one description when
		// the product has several.
		return rows("select URI.UNIQUERESIDENTIALITEM_ID, URI.PRIMARYID, C.NAME, P.CODE,"
				+ " (select max(D.DESCRIPTION) from PRODUCT_DESC D where D.PRODUCT_ID = P.PRODUCT_ID)"
				+ " from UNIQUERESIDENTIALITEM URI left join CLIENT C on C.CLIENT_ID = URI.CLIENT_ID"
				+ " left join UNIQUERESIDENTIALITEMPRODUCT URIP on URIP.UNIQUERESIDENTIALITEM_ID = URI.UNIQUERESIDENTIALITEM_ID"
				+ " left join PRODUCT P on P.PRODUCT_ID = URIP.PRODUCT_ID where URI.PRIMARYID = ? or URI.SECONDARYID = ?", rs -> {
					SIUniqueResidentialItemDTO dto = new SIUniqueResidentialItemDTO();
					dto.setId(rs.getLong(1));
					dto.setPrimaryID(rs.getString(2));
					dto.setClientName(rs.getString(3));
					dto.setProductCode(rs.getString(4));
					dto.setProductDescription(rs.getString(5));
					return dto;
				}, idCode, idCode);
	}

	// ------------------------------------------------------------------ not written yet

	@Override
	public ArrayList getAllFinishingMethods(long purchaseOrderLineId, long finishingMethodId, long sizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueResidentialItem.getAllFinishingMethods not written yet");
	}

	@Override
	public ClientDeliveryNoteLineScan getProductionInformation(long uniqueResItemId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueResidentialItem.getProductionInformation not written yet");
	}

	@Override
	public ClientDeliveryNoteLineScan getProductionInformation(long uniqueResItemId, long lines) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueResidentialItem.getProductionInformation not written yet");
	}

	@Override
	public void loadInfoForOUTSCAN(UniqueResidentialItem uniqueResItem) throws Exception {
		throw new UnsupportedOperationException("PDUniqueResidentialItem.loadInfoForOUTSCAN not written yet");
	}

	@Override
	public ArrayList getAllProductsPerClientForResidentialItems(long businessUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueResidentialItem.getAllProductsPerClientForResidentialItems not written yet");
	}

	@Override
	public void loadBatchInfo(URIScanInfo inscanInfo) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueResidentialItem.loadBatchInfo not written yet");
	}

	@Override
	public ArrayList<DTOUniqueResidentialItemWeb> getGarmentsPerClient(long clientId, boolean displayUnpaidGarments, long plantId)
			throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueResidentialItem.getGarmentsPerClient not written yet");
	}

	@Override
	public long existsUniqueResidentialItemForIDcode(String idCode, long productId, long plantId, boolean jdbcCall, long sizeId,
			UniqueIdConfiguration idConfig) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueResidentialItem.existsUniqueResidentialItemForIDcode not written yet");
	}

	@Override
	public long existsSecondaryUniqueResidentialItemForIDcode(String secondaryIdCode, long productId, long plantId, long sizeId)
			throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueResidentialItem.existsSecondaryUniqueResidentialItemForIDcode not written yet");
	}

	@Override
	public List getUniqueGarmentsForWeb(SelectionCriteria crit, List productSizeFinishingMethods, boolean excludeRetired)
			throws ServerArchipelException {
		// The web portal counts with the flag set (WebPortalMgr.countUniqueGarmentsForWeb reads one
		// Integer) and lists the items without it; the filter holds the products (ids or objects).
		String where = getSQLWhere(crit);
		// This query tail is shared by the count and the list below.
		StringBuilder sql = new StringBuilder(" from UNIQUERESIDENTIALITEM URI left join UNIQUERESIDENTIALITEMPRODUCT URIP"
				+ " on URIP.UNIQUERESIDENTIALITEM_ID = URI.UNIQUERESIDENTIALITEM_ID where 0=0");
		if (where != null) {
			sql.append(" AND ").append(where);
		}
		ArrayList<Object> products = new ArrayList<>();
		// A null or empty list adds no product filter. Otherwise each entry becomes a product id,
		// through getID for a persistent object or from the number itself; any other type fails
		// the cast.
		if (productSizeFinishingMethods != null && !productSizeFinishingMethods.isEmpty()) {
			for (Object o : productSizeFinishingMethods) {
				products.add(o instanceof PersistentObject ? ((PersistentObject) o).getID() : ((Number) o).longValue());
			}
			// The product condition is built for products.size() ids, which are passed as the
			// statement's parameters.
			sql.append(" AND ").append(prepareConditionsForSqlInSplitted("URIP.PRODUCT_ID", products.size()));
		}
		if (excludeRetired) {
			ArrayList<Integer> count = rows("select count(*)" + sql, crit, rs -> rs.getInt(1), products.toArray());
			// The single count row is returned as a one-element list.
			return new ArrayList<Object>(count);
		}
		// The left join keeps items without a product assignment; their product, size and
		// finishing ids are read through optLong.
		return rows("select URI.UNIQUERESIDENTIALITEM_ID, URI.PRIMARYID, URI.CLIENT_ID, URIP.PRODUCT_ID, URIP.SIZEDEFINITION_ID,"
				+ " URIP.FINISHINGMETHOD_ID" + sql + " order by URI.PRIMARYID", crit, rs -> {
					DTOUniqueResidentialItemWeb dto = new DTOUniqueResidentialItemWeb();
					dto.setUniqueResidentialItemId(rs.getLong(1));
					dto.setPrimaryId(rs.getString(2));
					dto.setClientId(optLong(rs, 3));
					dto.setProductId(optLong(rs, 4));
					dto.setSizeDefinitionId(optLong(rs, 5));
					dto.setFinishingMethodId(optLong(rs, 6));
					return dto;
				}, products.toArray());
	}

	@Override
	public DTOUniqueResidentialItemWeb existsUniqueResidentialItemForIDcode(String idCode, long clientId, boolean jdbcCall, long plantId)
			throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueResidentialItem.existsUniqueResidentialItemForIDcode not written yet");
	}

	@Override
	public DTOUniqueResidentialItemWeb existsSecondaryUniqueResidentialItemForIDcode(String secondaryIdCode, long clientId, long plantId)
			throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueResidentialItem.existsSecondaryUniqueResidentialItemForIDcode not written yet");
	}

	@Override
	public DTOUniqueResidentialItemWeb existsUniqueResidentialItemForIDcodeAndPlant(String idCode, long plantId, boolean jdbcCall)
			throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueResidentialItem.existsUniqueResidentialItemForIDcodeAndPlant not written yet");
	}

	@Override
	public DTOUniqueResidentialItemWeb existsSecondaryUniqueResidentialItemForIDcodeAndPlant(String secondaryIdCode, long plantId)
			throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueResidentialItem.existsSecondaryUniqueResidentialItemForIDcodeAndPlant not written yet");
	}

	@Override
	public DTOUniqueResidentialItemWeb loadUniqueResidentialItemForWeb(long uniqueResidentialItemId, long productId, long clientId)
			throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueResidentialItem.loadUniqueResidentialItemForWeb not written yet");
	}

	@Override
	public List<DTOCustomerSpecialScansOnBatch> getAllResidentialSpecialScansForBatch(long plantId, boolean isAllTypes)
			throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueResidentialItem.getAllResidentialSpecialScansForBatch not written yet");
	}

	@Override
	public boolean existsResidentialSpecialScansForBatch(long batchId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueResidentialItem.existsResidentialSpecialScansForBatch not written yet");
	}

	@Override
	public List<DTOURIMissingItem> getMissingItems(long clientId, List<Long> clientDeliveryNotes, long businessUnitId)
			throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueResidentialItem.getMissingItems not written yet");
	}

	@Override
	public SortingCabinetBox checkForSortingCabinetLocation(long industrialIntId, long businessUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueResidentialItem.checkForSortingCabinetLocation not written yet");
	}
}
