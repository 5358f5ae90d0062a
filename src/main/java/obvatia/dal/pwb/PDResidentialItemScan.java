/*
 * Maps residential item scans to and from RESIDENTIALITEMSCAN and its flag table, answers look-ups
 * over them, and runs the plant process that books inscans. Loading reads the 26 FIELDS columns
 * through readDataIntoObject and then the flags. Writing binds the same columns through
 * bindFields, after which createOrStore rewrites the flag rows, and removal deletes the flags
 * first. The booking process reads each inscan that is on no note line, finds or creates the
 * client's open note and the matching line, raises the line's scanned-in count and links the scan
 * to the line, so a linked scan is not picked up again.
 */
package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.bl.pwb.ResidentialItemScan;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.scan.ScanFlag;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.pwb.DTOResidentialItemScan;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of ResidentialItemScan (table RESIDENTIALITEMSCAN, its flags in
 * RESIDENTIALITEMSCANFLAG): one scan of a residential item, with the item's state at the scan and
 * the client delivery note line it was counted on. Transaction type 1 is an inscan, 0 and 2 are
 * outscans, 3 a repair, 4 a rewash, 43 a rag.
 */
@Repository
@Scope("prototype")
public class PDResidentialItemScan extends PersistenceDelegate<ResidentialItemScan> implements IPDResidentialItemScan {

	/** Transaction type of a residential inscan. */
	public static final long INSCAN = 1;

	/**
	 * Column order here is the order in which readDataIntoObject reads and bindFields binds (after
	 * the id), and the constructor derives every statement from this string, so a new column has
	 * to go here, into both methods and into NR_FIELDS.
	 */
	private static final String FIELDS = "RESIDENTIALITEMSCAN_ID, UNIQUERESIDENTIALITEM_ID, CLIENTDELIVERYNOTELINE_ID, TRANSACTIONTYPE_ID, "
			+ "SCANSTATION, SCANTIMESTAMP, BATCH_ID, BATCHNUMBER, CLIENTDELIVERYNOTENUMBER, DAYNO, EMPLOYEENUMBER, RAGREASONCODE_ID, "
			+ "ROUTE_ID, WEEK, YEAR, STAY_ID, BUSINESSUNIT_ID, PRIMARYID, CUSTOMER_ID, DEPARTMENTROOM_ID, PRODUCT_ID, "
			+ "SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STATUS_ID, SYSTEMUSER_ID, TIMESTAMP";
	/**
	 * Count of FIELDS columns, id included; it sizes the insert's placeholder list, so it has to
	 * change with FIELDS.
	 */
	private static final int NR_FIELDS = 26;

	public PDResidentialItemScan() {
		TABLE_FIELDS = FIELDS;
		ID_TABLE = "RESIDENTIALITEMSCAN";
		// One placeholder per column with the id first, so bindFields fills placeholders 2 to 26.
		CREATE = "insert into RESIDENTIALITEMSCAN (" + FIELDS + ") values (" + getParams(NR_FIELDS) + ")";
		// Builds the update from FIELDS: dropping the id column and turning each comma into ' =
		// ?,' turns 'A, B, C' into 'B, C', then 'B = ?, C', then 'B = ?, C = ?'. The 25 data
		// columns are set and the id is bound last. This relies on FIELDS separating columns with
		// a comma and exactly one space.
		STORE = "update RESIDENTIALITEMSCAN set " + FIELDS.substring(FIELDS.indexOf(',') + 2).replace(",", " = ?,") + " = ?"
				+ " where RESIDENTIALITEMSCAN_ID = ?";
		REMOVE = "delete from RESIDENTIALITEMSCAN where RESIDENTIALITEMSCAN_ID = ?";
		LOAD = "select " + FIELDS + " from RESIDENTIALITEMSCAN where RESIDENTIALITEMSCAN_ID = ?";
		// Selects the row's last writer and write time with for update, which keeps the row locked
		// until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from RESIDENTIALITEMSCAN where RESIDENTIALITEMSCAN_ID = ? for update";
	}

	/**
	 * Maps one row of a select whose first columns are FIELDS; the id is read first so that the
	 * object is created with it.
	 */
	private ResidentialItemScan readRow(ResultSet rs) throws SQLException {
		ResidentialItemScan s = new ResidentialItemScan(rs.getLong(1));
		readDataIntoObject(rs, s, 1);
		return s;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ResidentialItemScan s, int i) throws SQLException {
		// Reads 26 consecutive columns from i and returns the index after them, so a caller that
		// joins more columns can go on reading there. Each optional reference with a negative
		// value becomes null.
		s.setID(rs.getLong(i++));
		long id = optLong(rs, i++);
		s.setUniqueResidentialItem(id < 0 ? null : new UniqueResidentialItem(id));
		id = optLong(rs, i++);
		s.setClientDeliveryNoteLine(id < 0 ? null : new ClientDeliveryNoteLine(id));
		id = optLong(rs, i++);
		s.setTransactionType(id < 0 ? null : new TransactionType(id));
		s.setScanStation(rs.getString(i++));
		s.setScanTimestamp(rs.getTimestamp(i++));
		id = optLong(rs, i++);
		s.setBatch(id < 0 ? null : new Batch(id));
		long n = rs.getLong(i++);
		// getLong returns 0 for SQL NULL, so wasNull keeps a missing batch or note number as null
		// rather than 0. The int columns below have no such check and read NULL as 0.
		s.setBatchNumber(rs.wasNull() ? null : n);
		n = rs.getLong(i++);
		s.setClientDeliveryNoteNumber(rs.wasNull() ? null : n);
		s.setDayNo(rs.getInt(i++));
		s.setEmployeeNumber(rs.getInt(i++));
		id = optLong(rs, i++);
		s.setRagReasonCode(id < 0 ? null : new ReasonCode(id));
		id = optLong(rs, i++);
		s.setRoute(id < 0 ? null : new Route(id));
		s.setWeek(rs.getInt(i++));
		s.setYear(rs.getInt(i++));
		id = optLong(rs, i++);
		s.setStay(id < 0 ? null : new Stay(id));
		id = optLong(rs, i++);
		s.setBusinessUnit(id < 0 ? null : new BusinessUnit(id));
		s.setPrimaryID(rs.getString(i++));
		id = optLong(rs, i++);
		s.setCustomer(id < 0 ? null : new Customer(id));
		id = optLong(rs, i++);
		s.setDepartmentRoom(id < 0 ? null : new DepartmentRoom(id));
		id = optLong(rs, i++);
		s.setProduct(id < 0 ? null : new Product(id));
		id = optLong(rs, i++);
		s.setSizeDefinition(id < 0 ? null : new SizeDefinition(id));
		id = optLong(rs, i++);
		s.setFinishingMethod(id < 0 ? null : new FinishingMethod(id));
		id = optLong(rs, i++);
		s.setStatus(id < 0 ? null : new Status(id));
		s.setSystemUserID(rs.getLong(i++));
		s.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ResidentialItemScan po) throws Exception {
		super.loadInfo(stmt, po);
		// The row is loaded first by the inherited logic; the flags then follow in FLAG_ID order
		// as ScanFlag objects that hold only their id.
		po.setAllFlags(rows("select FLAG_ID from RESIDENTIALITEMSCANFLAG where RESIDENTIALITEMSCAN_ID = ? order by FLAG_ID",
				rs2 -> new ScanFlag(rs2.getLong(1)), po.getID()));
	}

	/** Year, week and day number default from the scan time. */
	@Override
	protected int bindFields(PreparedStatement stmt, ResidentialItemScan s, long sysUserID, int i) throws SQLException {
		// A missing scan time is filled in first so the calendar below has a time to work from.
		// The object itself is changed, so the caller sees the defaulted values.
		if (s.getScanTimestamp() == null) {
			s.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
		}
		// Only a year of 0 triggers the defaults, and then week and day number are overwritten
		// too; a scan that has a year keeps the week and day it carries. The calendar uses the
		// default time zone and locale, so week numbers follow local week rules, and DAY_OF_WEEK
		// counts Sunday as 1, so a Wednesday scan gets day number 4.
		if (s.getYear() == 0) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(s.getScanTimestamp());
			s.setYear(cal.get(Calendar.YEAR));
			s.setWeek(cal.get(Calendar.WEEK_OF_YEAR));
			s.setDayNo(cal.get(Calendar.DAY_OF_WEEK));
		}
		// Binds the 25 data columns from i in FIELDS order, without the id, and returns the next
		// index. By the SQL, the id takes the first placeholder on insert and the last on update.
		setRef(stmt, i++, s.getUniqueResidentialItem());
		setRef(stmt, i++, s.getClientDeliveryNoteLine());
		setRef(stmt, i++, s.getTransactionType());
		stmt.setString(i++, s.getScanStation());
		stmt.setTimestamp(i++, s.getScanTimestamp());
		setRef(stmt, i++, s.getBatch());
		// Bound as objects so that a null number can be passed, matching the read side, which
		// keeps NULL as null.
		stmt.setObject(i++, s.getBatchNumber());
		stmt.setObject(i++, s.getClientDeliveryNoteNumber());
		stmt.setInt(i++, s.getDayNo());
		stmt.setInt(i++, s.getEmployeeNumber());
		setRef(stmt, i++, s.getRagReasonCode());
		setRef(stmt, i++, s.getRoute());
		stmt.setInt(i++, s.getWeek());
		stmt.setInt(i++, s.getYear());
		setRef(stmt, i++, s.getStay());
		setRef(stmt, i++, s.getBusinessUnit());
		stmt.setString(i++, s.getPrimaryID());
		setRef(stmt, i++, s.getCustomer());
		setRef(stmt, i++, s.getDepartmentRoom());
		setRef(stmt, i++, s.getProduct());
		setRef(stmt, i++, s.getSizeDefinition());
		setRef(stmt, i++, s.getFinishingMethod());
		setRef(stmt, i++, s.getStatus());
		// The writing user and the current time are taken when binding; the object's own values
		// are not used.
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/** The flags are written after the row (replacing the stored ones on store). */
	@Override
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean create) throws Exception {
		// The row is written first. The flag rows are keyed by s.getID(), so the object has to
		// carry its id once the inherited write returns.
		long id = super.createOrStore(stmt, po, sysUserID, create);
		ResidentialItemScan s = (ResidentialItemScan) po;
		// On store the old flags are deleted and the current list inserted, so a null or empty
		// list removes them all. On create there is nothing to delete.
		if (!create) {
			execute("delete from RESIDENTIALITEMSCANFLAG where RESIDENTIALITEMSCAN_ID = ?", s.getID());
		}
		if (s.getAllFlags() != null) {
			for (ScanFlag f : s.getAllFlags()) {
				execute("insert into RESIDENTIALITEMSCANFLAG (RESIDENTIALITEMSCAN_ID, FLAG_ID) values (?, ?)", s.getID(), f.getID());
			}
		}
		return id;
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// Flags are keyed by the scan id, so they are deleted before the scan row is, leaving none
		// behind.
		execute("delete from RESIDENTIALITEMSCANFLAG where RESIDENTIALITEMSCAN_ID = ?", id);
	}

	@Override
	public ArrayList<ResidentialItemScan> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// 0=0 lets the optional criteria always be joined with AND. Ordering by id after scan time
		// keeps scans with equal times in a stable order.
		return rows("select " + FIELDS + " from RESIDENTIALITEMSCAN where 0=0" + (where != null ? " AND " + where : "") + " order by SCANTIMESTAMP, RESIDENTIALITEMSCAN_ID", sc, this::readRow);
	}

	// ------------------------------------------------------------------ look-ups

	@Override
	public Timestamp getLastResidentialItemScanDate(long uniqueResidentialItemId) throws ServerArchipelException {
		// max gives one row even when the item has no scans, holding NULL. The instanceof check
		// turns that, and any value that is not a Timestamp, into null.
		Object v = firstRow("select max(SCANTIMESTAMP) from RESIDENTIALITEMSCAN where UNIQUERESIDENTIALITEM_ID = ?", rs -> rs.getObject(1), uniqueResidentialItemId);
		return v instanceof Timestamp ? (Timestamp) v : null;
	}

	/** The item's latest scan; -1 when it has none. */
	@Override
	public long getLastResidentialItemScanID(long residentialItemId) throws ServerArchipelException {
		// The first row is the latest scan; among scans with the same time, the highest id wins.
		return id("select RESIDENTIALITEMSCAN_ID from RESIDENTIALITEMSCAN where UNIQUERESIDENTIALITEM_ID = ?"
				+ " order by SCANTIMESTAMP desc, RESIDENTIALITEMSCAN_ID desc", residentialItemId);
	}

	/** The scan of the ID code at that time in the business unit; -1 when there is none. */
	@Override
	public long getResidentialItemScanDate(long businessUnitId, String primaryID, Timestamp timestamp) throws ServerArchipelException {
		// The time has to equal the stored value exactly, so a timestamp of a different precision
		// finds nothing.
		return id("select RESIDENTIALITEMSCAN_ID from RESIDENTIALITEMSCAN where BUSINESSUNIT_ID = ? and PRIMARYID = ?"
				+ " and SCANTIMESTAMP = ?", businessUnitId, primaryID, timestamp);
	}

	/** Links the scans of the note (by its number) that have no line yet to the line. */
	@Override
	public void updateResidentialItemScanClientDeliveryNoteLine(long clientDeliveryNoteLineId, String clientDelNote) throws ServerArchipelException {
		// Scans already on a line keep it. The note number arrives as text and is compared as a
		// number: ' 1234 ' becomes 1234, while non-numeric text throws NumberFormatException
		// before any update runs.
		execute("update RESIDENTIALITEMSCAN set CLIENTDELIVERYNOTELINE_ID = ? where CLIENTDELIVERYNOTELINE_ID is null"
				+ " and CLIENTDELIVERYNOTENUMBER = ?", clientDeliveryNoteLineId, Long.valueOf(clientDelNote.trim()));
	}

	@Override
	public void linkResidentialItemScanTOClientDeliveryNoteLine(long scanId, long cdnId, long cdnlId) throws ServerArchipelException {
		// The scan's note number is copied from the note itself, so it agrees with the line. When
		// no note has that id, the subquery gives NULL and the number is cleared. An existing link
		// is overwritten.
		execute("update RESIDENTIALITEMSCAN set CLIENTDELIVERYNOTELINE_ID = ?, CLIENTDELIVERYNOTENUMBER = (select"
				+ " CLIENTDELIVERYNOTENUMBER from CLIENTDELIVERYNOTE where CLIENTDELIVERYNOTE_ID = ?) where RESIDENTIALITEMSCAN_ID = ?",
				cdnlId, cdnId, scanId);
	}

	/** An extra box moves the scan to the line of the extra note. */
	@Override
	public void updateForExtraBox(long scanId, long cdnId, long cdnlId) throws ServerArchipelException {
		// Unlike updateResidentialItemScanClientDeliveryNoteLine, this replaces whatever line the
		// scan already had.
		linkResidentialItemScanTOClientDeliveryNoteLine(scanId, cdnId, cdnlId);
	}

	/** The scan stations of the plant's business units that scanned residential items out. */
	@Override
	public ArrayList<String> getOutscanWorkstationsCodes(long plantId) throws ServerArchipelException {
		// Types 0 and 2 are the outscan types. Scans without a station are left out, and each
		// station appears once, in alphabetical order.
		return rows("select distinct S.SCANSTATION from RESIDENTIALITEMSCAN S join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = S.BUSINESSUNIT_ID"
				+ " where BU.PLANT_ID = ? and S.TRANSACTIONTYPE_ID in (0, 2) and S.SCANSTATION is not null order by S.SCANSTATION",
				rs -> rs.getString(1), plantId);
	}

	/** The scans of the client's items (with the criteria), latest first. */
	@Override
	public List<ResidentialItemScan> getResidentialItemScansForClient(SelectionCriteria crit, long clientID) throws ServerArchipelException {
		// The parameter list has to line up with the placeholders. The client id for the subquery
		// comes first, then the value of each condition that is neither null nor a collection, in
		// condition order, so these values must match the placeholders that getSQLWhere writes, in
		// the same order.
		String where = getSQLWhere(crit);
		ArrayList<Object> params = new ArrayList<>();
		params.add(clientID);
		if (crit != null && crit.getConditions() != null) {
			for (Object o : crit.getConditions()) {
				SelectionCriteria.ConditionObject co = (SelectionCriteria.ConditionObject) o;
				if (co.value != null && !(co.value instanceof java.util.Collection)) {
					params.add(co.value);
				}
			}
		}
		return rows("select " + FIELDS + " from RESIDENTIALITEMSCAN where UNIQUERESIDENTIALITEM_ID in (select"
				+ " UNIQUERESIDENTIALITEM_ID from UNIQUERESIDENTIALITEM where CLIENT_ID = ?)" + (where != null ? " AND " + where : "")
				+ " order by SCANTIMESTAMP desc", this::readRow, params.toArray());
	}

	/** The client's repair (3) and rewash (4) scans in the business unit that are on no note line yet. */
	@Override
	public List<ResidentialItemScan> getSpecialResidentialScansForClientBU(long clientId, long businessUnitId) throws ServerArchipelException {
		// Bound in placeholder order: the business unit first, then the client of the subquery.
		// Only unlinked scans qualify, so a repair or rewash scan drops out once it is put on a
		// line.
		return rows("select " + FIELDS + " from RESIDENTIALITEMSCAN where TRANSACTIONTYPE_ID in (3, 4) and BUSINESSUNIT_ID = ?"
				+ " and CLIENTDELIVERYNOTELINE_ID is null and UNIQUERESIDENTIALITEM_ID in (select UNIQUERESIDENTIALITEM_ID"
				+ " from UNIQUERESIDENTIALITEM where CLIENT_ID = ?) order by SCANTIMESTAMP", this::readRow, businessUnitId, clientId);
	}

	/** The item's latest repair scan (type 3); null when it has none. */
	@Override
	public ResidentialItemScan getLastResidentialItemScanForRepair(long residentialItemId) throws ServerArchipelException {
		// Ties on scan time go to the highest id, as in getLastResidentialItemScanID.
		return firstRow("select " + FIELDS + " from RESIDENTIALITEMSCAN where UNIQUERESIDENTIALITEM_ID = ? and TRANSACTIONTYPE_ID = 3"
				+ " order by SCANTIMESTAMP desc, RESIDENTIALITEMSCAN_ID desc", this::readRow, residentialItemId);
	}

	@Override
	public ArrayList<DTOResidentialItemScan> getScansForUniqueItem(long uniqueItemId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDResidentialItemScan.getScansForUniqueItem not written yet");
	}

	// ------------------------------------------------------------------ plant process

	/**
	 * The plant process that books the residential inscans: every inscan (type 1) in the plant's
	 * business units that is on no client delivery note line yet is counted on the line of its
	 * product, size and finishing method of the client's open inscan note (type 1) in the
	 * business unit, note and line created when missing; the item gets its last inscan date and
	 * one wash more.
	 */
	@Override
	public void processCreateResidentialInscan(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
		// Without a plant the id is -1, and the '? < 0' test then lets scans of every business
		// unit through. With plant 5, only scans whose business unit has PLANT_ID 5 are read.
		long plantID = plantProcess.getPlant() != null ? plantProcess.getPlant().getID() : -1;
		// Scans are processed oldest first. Each one is linked to a line below, which removes it
		// from this selection in later runs, so each inscan is counted once.
		List<ResidentialItemScan> scans = rows("select " + FIELDS + " from RESIDENTIALITEMSCAN S where S.TRANSACTIONTYPE_ID = ?"
				+ " and S.CLIENTDELIVERYNOTELINE_ID is null and (? < 0 or S.BUSINESSUNIT_ID in (select BU.BUSINESSUNIT_ID from BUSINESSUNIT BU"
				+ " where BU.PLANT_ID = ?)) order by S.SCANTIMESTAMP, S.RESIDENTIALITEMSCAN_ID", this::readRow,
				INSCAN, plantID, plantID);
		// One time for the whole run, so every note, line and count written in it carries the same
		// timestamp.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for (ResidentialItemScan scan : scans) {
			// Scans without an item or business unit cannot be placed on a note. They are skipped
			// and stay unlinked, so every run reads them again.
			if (scan.getUniqueResidentialItem() == null || scan.getBusinessUnit() == null) {
				continue;
			}
			long itemID = scan.getUniqueResidentialItem().getID();
			// The item's product data comes through a left join, so an item without a product
			// assignment still yields a row, with its optional ids read through optLong. The
			// client join is inner, so an item without a client gives no row and is skipped below.
			Object[] item = firstRow("select URI.CLIENT_ID, C.CUSTOMER_ID, URIP.PRODUCT_ID, URIP.SIZEDEFINITION_ID, URIP.FINISHINGMETHOD_ID"
					+ " from UNIQUERESIDENTIALITEM URI join CLIENT C on C.CLIENT_ID = URI.CLIENT_ID left join UNIQUERESIDENTIALITEMPRODUCT URIP"
					+ " on URIP.UNIQUERESIDENTIALITEM_ID = URI.UNIQUERESIDENTIALITEM_ID where URI.UNIQUERESIDENTIALITEM_ID = ?",
					rs -> new Object[] { rs.getLong(1), rs.getLong(2), optLong(rs, 3), optLong(rs, 4), optLong(rs, 5) },
					itemID);
			if (item == null) {
				continue;
			}
			long clientID = (Long) item[0];
			long buID = scan.getBusinessUnit().getID();
			// What the scan recorded wins over the item's current assignment. For example, a scan
			// without a size of an item assigned size 12 goes on the line for size 12.
			long productID = scan.getProduct() != null ? scan.getProduct().getID() : (Long) item[2];
			long sizeID = scan.getSizeDefinition() != null ? scan.getSizeDefinition().getID() : (Long) item[3];
			long fmID = scan.getFinishingMethod() != null ? scan.getFinishingMethod().getID() : (Long) item[4];
			// An open note is a note of type 1 without a closing date for this client and business
			// unit; if several are open, the one with the highest id is used.
			Object[] note = firstRow("select CLIENTDELIVERYNOTE_ID, CLIENTDELIVERYNOTENUMBER from CLIENTDELIVERYNOTE where CLIENT_LINK_ID = ?"
					+ " and PROCESSBU_ID = ? and TYPE = 1 and CLOSINGDATE is null order by CLIENTDELIVERYNOTE_ID desc",
					rs -> new Object[] { rs.getLong(1), rs.getLong(2) }, clientID, buID);
			if (note == null) {
				// With no open note, one is created with a new id, the next note number, the
				// item's customer and today as delivery date. It is then used as if found, and
				// later scans of this client in the same run find it through the select above.
				long noteID = getTableNextID(Transaction.getConnection(), "CLIENTDELIVERYNOTE");
				long noteNumber = PDClientDeliveryNote.nextNoteNumber();
				execute("insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, CLIENTDELIVERYNOTENUMBER, CLIENT_LINK_ID, CUSTOMER_ID,"
						+ " PROCESSBU_ID, TYPE, DELIVERYDATE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, 1, ?, ?, ?)", noteID, noteNumber,
						clientID, item[1], buID, new java.sql.Date(now.getTime()), getSysUserID(), now);
				note = new Object[] { noteID, noteNumber };
			}
			long noteID = (Long) note[0];
			// Size and finishing method are compared through coalesce, so a line with NULL in
			// those columns matches a derived value of -1.
			long lineID = id("select CLIENTDELIVERYNOTELINE_ID from CLIENTDELIVERYNOTELINE where CLIENTDELIVERINOTE_ID = ?"
					+ " and PRODUCT_ID = ? and coalesce(SIZEDEFINITION_ID, -1) = ? and coalesce(FINISHINGMETHOD_ID, -1) = ?", noteID, productID,
					sizeID, fmID);
			if (lineID < 0) {
				// A new line starts with all four quantities at 0, and ids not above 0 are written
				// as NULL; the increment below then brings QTYSCANNEDIN to 1.
				lineID = getTableNextID(Transaction.getConnection(), "CLIENTDELIVERYNOTELINE");
				execute("insert into CLIENTDELIVERYNOTELINE (CLIENTDELIVERYNOTELINE_ID, CLIENTDELIVERINOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID,"
						+ " FINISHINGMETHOD_ID, QTYSCANNEDIN, QTYSCANNEDOUT, QTYCOUNTEDIN, QTYCOUNTEDOUT, SYSTEMUSER_ID, TIMESTAMP)"
						+ " values (?, ?, ?, ?, ?, 0, 0, 0, 0, ?, ?)", lineID, noteID, (productID > 0 ? Long.valueOf(productID) : null), (sizeID > 0 ? Long.valueOf(sizeID) : null),
						(fmID > 0 ? Long.valueOf(fmID) : null), getSysUserID(), now);
			}
			// Every scan adds one to the line's scanned-in count, whether the line is new or
			// existing; coalesce treats a NULL count as 0.
			execute("update CLIENTDELIVERYNOTELINE set QTYSCANNEDIN = coalesce(QTYSCANNEDIN, 0) + 1, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
					+ " where CLIENTDELIVERYNOTELINE_ID = ?", getSysUserID(), now, lineID);
			// Setting the line on the scan marks it as booked and takes it out of the next run's
			// selection.
			execute("update RESIDENTIALITEMSCAN set CLIENTDELIVERYNOTELINE_ID = ?, CLIENTDELIVERYNOTENUMBER = ? where RESIDENTIALITEMSCAN_ID = ?",
					lineID, note[1], scan.getID());
			// The item's last inscan date is the scan's own time, not the run time. An item
			// without a product row gets no update here.
			execute("update UNIQUERESIDENTIALITEMPRODUCT set LASTINSCANDATE = ?, NUMBEROFWASHES = coalesce(NUMBEROFWASHES, 0) + 1"
					+ " where UNIQUERESIDENTIALITEM_ID = ?", scan.getScanTimestamp(), itemID);
		}
	}
}
