/*
 * Maps Wearer objects to WEARER rows and answers queries about wearers, their employments in
 * WEAREREMPLOYMENT and their inventory lines in WEARERINVENTORY. Plain CRUD uses the constructor's
 * SQL with bindFields and read, which share the TABLE_COLUMNS order; row wraps read for the rows
 * and firstRow helpers. Other methods serve number allocation, locker checks, the web portal and
 * the route assistant, and write a CSV of line cards. LCT bags are kept as wearers:
 * createOrStoreWearerForLtcTransaction creates or updates them, getCollectionExportLCTTransaction
 * lists them for export, and updateDeleteWearerAndInventoriesLCTTransaction removes them
 * afterwards.
 */
package obvatia.dal.garment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Wearer;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.garment.DTOCustomerProductSizeFinishingMethodPrice;
import obvatia.dto.garment.DTONewWearerForMUA;
import obvatia.dto.mua.request.RepairScanRequestDTO;
import obvatia.dto.mua.request.UpdateWearerProfileRequestDTO;
import obvatia.dto.ra.InactiveWearerDTO;
import obvatia.dto.ra.WearerDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSStringUtils;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persists Wearer rows in WEARER.
 */
@Repository
@Scope("prototype")
public class PDWearer extends PersistenceDelegate<Wearer> implements IPDWearer {

	static final String TABLE = "WEARER";
	/**
	 * One order for CREATE, LOAD, STORE (with the ID moved last), bindFields and read. Every query
	 * mapped through row must select these columns first.
	 */
	static final String TABLE_COLUMNS = "WEARER_ID, ALLOWINACTIVEMODIFICATIONS, CHANGEDATEINACTIVE, CUSTOMER_ID, CUSTOMEREMPLOYEENUMBER, DATEACTIVE, DATEINACTIVE, DUMMYFORPOOL, EMBLEMNAME, FIRSTNAME, FLAG_ID, FLAGSTARTDATE, FULLNAME, REMARK, SEARCHNAME, SEX, WEARERNUMBER, ALLOWORDERINGVIAWEB, SYSTEMUSER_ID, TIMESTAMP";

	public PDWearer() {
		ID_TABLE = TABLE;
		TABLE_FIELDS = TABLE_COLUMNS;
		// Twenty placeholders: the ID, then the nineteen values bindFields sets.
		CREATE = "insert into WEARER (" + TABLE_COLUMNS + ") values (" + getParams(20) + ")";
		LOAD = "select " + TABLE_COLUMNS + " from WEARER where WEARER_ID = ?";
		STORE = "update WEARER set ALLOWINACTIVEMODIFICATIONS = ?, CHANGEDATEINACTIVE = ?, CUSTOMER_ID = ?, CUSTOMEREMPLOYEENUMBER = ?, DATEACTIVE = ?, DATEINACTIVE = ?, DUMMYFORPOOL = ?, EMBLEMNAME = ?, FIRSTNAME = ?, FLAG_ID = ?, FLAGSTARTDATE = ?, FULLNAME = ?, REMARK = ?, SEARCHNAME = ?, SEX = ?, WEARERNUMBER = ?, ALLOWORDERINGVIAWEB = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARER_ID = ?";
		REMOVE = "delete from WEARER where WEARER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEARER where WEARER_ID = ? for update";
	}


	@Override
	protected int bindFields(PreparedStatement stmt, Wearer po, long sysUserID, int col) throws SQLException {
		// Binds nineteen values in TABLE_COLUMNS order after the ID. The returned index is where
		// STORE expects the ID.
		stmt.setShort(col++, po.getAllowInactiveModifications());
		// Flags are written as "Y" or "N". read maps only "Y" back to true, so NULL loads as
		// false.
		stmt.setString(col++, po.isChangeDateInactive() ? "Y" : "N");
		setRef(stmt, col++, po.getCustomer());
		stmt.setObject(col++, po.getCustomerEmployeeNumber());
		stmt.setDate(col++, po.getDateActive());
		stmt.setDate(col++, po.getDateInactive());
		stmt.setString(col++, po.isDummyForPool() ? "Y" : "N");
		stmt.setObject(col++, po.getEmblemName());
		stmt.setObject(col++, po.getFirstName());
		setRef(stmt, col++, po.getFlag());
		stmt.setDate(col++, po.getFlagStartDate());
		stmt.setObject(col++, po.getFullName());
		stmt.setObject(col++, po.getRemark());
		stmt.setObject(col++, po.getSearchName());
		// The sex char is written as a one-character string. read turns NULL or an empty value
		// into ' ', which the next store writes back as " ".
		stmt.setString(col++, String.valueOf(po.getSex()));
		stmt.setLong(col++, po.getWearerNumber());
		stmt.setInt(col++, po.getAllowOrderingViaWeb());
		stmt.setLong(col++, sysUserID);
		// TIMESTAMP always takes this server's current time, never the object's own value.
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Wearer po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Reads twenty columns from col and returns the next index. From col 1 it returns 21, so a
	 * joined row can go on being read after the wearer's columns.
	 */
	static int read(ResultSet rs, Wearer po, int col) throws SQLException {
		// Customer and flag IDs of 0 or below, including a NULL column that reads as 0, become
		// null references.
		po.setID(rs.getLong(col++));
		po.setAllowInactiveModifications(rs.getShort(col++));
		po.setChangeDateInactive("Y".equals(rs.getString(col++)));
		{ long id = rs.getLong(col++); po.setCustomer(id > 0 ? new Customer(id) : null); }
		po.setCustomerEmployeeNumber(rs.getString(col++));
		po.setDateActive(rs.getDate(col++));
		po.setDateInactive(rs.getDate(col++));
		po.setDummyForPool("Y".equals(rs.getString(col++)));
		po.setEmblemName(rs.getString(col++));
		po.setFirstName(rs.getString(col++));
		{ long id = rs.getLong(col++); po.setFlag(id > 0 ? new Flag(id) : null); }
		po.setFlagStartDate(rs.getDate(col++));
		po.setFullName(rs.getString(col++));
		po.setRemark(rs.getString(col++));
		po.setSearchName(rs.getString(col++));
		{ String v = rs.getString(col++); po.setSex(v == null || v.isEmpty() ? ' ' : v.charAt(0)); }
		po.setWearerNumber(rs.getLong(col++));
		po.setAllowOrderingViaWeb(rs.getInt(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	public ArrayList<Wearer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// getSQLWhere builds the WHERE from the criteria, taking column names from
		// getDBColumnByProperty. Without conditions, every wearer comes back in ID order.
		return rows("select " + TABLE_COLUMNS + " from " + TABLE + (where != null ? " where " + where : "") + " order by WEARER_ID", sc, PDWearer::row);
	}

	/** Property names map to the columns of the same name in upper case (ids and objects to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Unlike the other delegates, an unknown property does not throw here; it is used
		// upper-cased as the column name, so "name" gives NAME.
		switch (property) {
		case "allowInactiveModifications":
			return "ALLOWINACTIVEMODIFICATIONS";
		case "changeDateInactive":
			return "CHANGEDATEINACTIVE";
		case "customer":
			return "CUSTOMER_ID";
		case "customerEmployeeNumber":
			return "CUSTOMEREMPLOYEENUMBER";
		case "dateActive":
			return "DATEACTIVE";
		case "dateInactive":
			return "DATEINACTIVE";
		case "dummyForPool":
			return "DUMMYFORPOOL";
		case "emblemName":
			return "EMBLEMNAME";
		case "firstName":
			return "FIRSTNAME";
		case "flag":
			return "FLAG_ID";
		case "flagStartDate":
			return "FLAGSTARTDATE";
		case "fullName":
			return "FULLNAME";
		case "remark":
			return "REMARK";
		case "searchName":
			return "SEARCHNAME";
		case "sex":
			return "SEX";
		case "wearerNumber":
			return "WEARERNUMBER";
		case "allowOrderingViaWeb":
			return "ALLOWORDERINGVIAWEB";
		default:
			return property.toUpperCase();
		}
	}

	/** The row that rs stands on, read into a new Wearer. */
	static Wearer row(ResultSet rs) throws SQLException {
		Wearer po = new Wearer();
		// Starts at column 1, since every query that uses row selects TABLE_COLUMNS first.
		read(rs, po, 1);
		return po;
	}

	@Override
	public long getMaxWearerNumber(long customerID) throws obvatia.exceptions.ServerArchipelException {
		long max = id("select max(WEARERNUMBER) from WEARER where CUSTOMER_ID = ?", customerID);
		// A negative result from id is treated as no wearer and becomes 0, so a customer without
		// wearers reports 0. getMinWearerNumber and getSumDispensCredit apply the same rule.
		return max < 0 ? 0 : max;
	}

	@Override
	public long getMinWearerNumber(long customerID) throws obvatia.exceptions.ServerArchipelException {
		long min = id("select min(WEARERNUMBER) from WEARER where CUSTOMER_ID = ?", customerID);
		return min < 0 ? 0 : min;
	}

	@Override
	public long getFirstFreeWearerNumber(long customerID) throws obvatia.exceptions.ServerArchipelException {
		// The lowest number from 1 up that no wearer of the customer has.
		long free = 1;
		// Walks the numbers in rising order. While a number equals the candidate, the candidate
		// moves one past it; the first gap ends the walk. Example: 1, 2, 4 move the candidate to 2
		// and then 3, and 4 > 3 stops the walk, giving 3. With no numbers the result is 1. The
		// query leaves out numbers of 0 or below, and distinct stops a repeated number from
		// counting twice.
		for (long number : ids("select distinct WEARERNUMBER from WEARER where CUSTOMER_ID = ? and WEARERNUMBER > 0 order by WEARERNUMBER", customerID)) {
			if (number > free) {
				break;
			}
			free = number + 1;
		}
		return free;
	}

	@Override
	public void setWearerInactive(Customer customer, java.sql.Date regDate_DateTo) throws java.sql.SQLException {
		// Every wearer of the customer still active on the date becomes inactive from that date.
		PreparedStatement stmt = Transaction.getConnection().prepareStatement("update WEARER set DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where CUSTOMER_ID = ? and (DATEINACTIVE is null or DATEINACTIVE > ?)");
		// The date is bound twice, once as the new DATEINACTIVE and once as the filter. Wearers
		// already ending on or before that date keep their earlier date. The statement runs on
		// Transaction.getConnection() and is closed in finally, even when the update fails.
		try {
			stmt.setDate(1, regDate_DateTo);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, customer.getID());
			stmt.setDate(5, regDate_DateTo);
			stmt.executeUpdate();
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public long getWearerEmploymentForConversionScan(long wearerNoLong, long customerID, long plantID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getWearerEmploymentForConversionScan is not written yet");
	}

	@Override
	public ArrayList getInfoCollection(obvatia.util.SelectionCriteria identifiers) throws obvatia.exceptions.ServerArchipelException {
		// Returns the same full rows as getCollection.
		return getCollection(identifiers);
	}

	@Override
	public void loadAllWearerInfo(obvatia.bl.garment.Wearer object) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("loadAllWearerInfo is not written yet");
	}

	@Override
	public void exportForLineCards(PlantProcess process) throws Exception {
		// The line cards of the plant's customers: a CSV file (in CSVEXPORTDIR, in the EXPORTCHARSET
		// of the plant) with a line per garment line of a wearer active today, that is per wearer
		// inventory active today: customer number, wearer number, name, first name, locker, product
		// code, size code and the number of garments of the line (its maximum inventory).
		Plant plant = process.getPlant();
		String directory = AppServer.getInstance().getStringSettingValue(plant, "CSVEXPORTDIR");
		// EXPORTCHARSET is an integer setting that ABSStringUtils maps to a charset name.
		// Charset.forName throws for a name it does not support.
		Charset charset = Charset.forName(ABSStringUtils.getCharsetForSystemSetting(AppServer.getInstance().getIntSettingValue(plant, "EXPORTCHARSET")));
		Date today = new Date(System.currentTimeMillis());
		// The name holds the current time to the second, in the pattern yyyyMMddHHmmss.
		File file = new File(directory, "LineCards" + new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + ".csv");
		// The file is created before the query runs. try-with-resources closes the writer,
		// flushing what was written, even when the query or a write fails.
		try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), charset)) {
			// today is bound six times, for the start and end of the wearer, the employment and
			// the inventory line, so all three must be active today; a NULL date on either side
			// counts as open. Wearers marked as dummies for a pool are left out, and NVL treats a
			// NULL mark as N. The left joins keep lines with no size or locker, and those fields
			// come out empty.
			forEachRow("select C.CUSTOMERNUMBER, W.WEARERNUMBER, W.NAME, W.FIRSTNAME, L.LOCKER, P.CODE, SD.CODE, NVL(WI.MAXINVENTORY, 0)"
					+ " from CUSTOMER C join WEARER W on W.CUSTOMER_ID = C.CUSTOMER_ID join WEAREREMPLOYMENT WE on WE.WEARER_ID = W.WEARER_ID"
					+ " join WEARERINVENTORY WI on WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID join PRODUCT P on P.PRODUCT_ID = WI.PRODUCT_ID"
					+ " left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID left join LOCKER L on L.LOCKER_ID = WE.LOCKER_ID"
					+ " where C.PLANT_ID = ? and NVL(W.DUMMYFORPOOL, 'N') = 'N'"
					+ " and (W.DATEACTIVE is null or W.DATEACTIVE <= ?) and (W.DATEINACTIVE is null or W.DATEINACTIVE >= ?)"
					+ " and (WE.DATEACTIVE is null or WE.DATEACTIVE <= ?) and (WE.DATEINACTIVE is null or WE.DATEINACTIVE >= ?)"
					+ " and (WI.DATEACTIVE is null or WI.DATEACTIVE <= ?) and (WI.DATEINACTIVE is null or WI.DATEINACTIVE >= ?)"
					+ " order by C.CUSTOMERNUMBER, W.WEARERNUMBER, P.CODE, SD.CODE", rs -> {
						try {
							// Writes the eight columns separated by ";", with CRLF after the last.
							// A NULL writes an empty field, so each line has exactly eight fields;
							// for example, a missing locker leaves two semicolons side by side.
							for (int col = 1; col <= 8; col++) {
								String value = rs.getString(col);
								osw.write((value != null ? value : "") + (col < 8 ? ";" : "\r\n"));
							}
						} catch (IOException e) {
							// An IOException from the writer is rethrown as SQLException, keeping
							// the original as its cause.
							throw new SQLException(e.getMessage(), e);
						}
					}, plant.getID(), today, today, today, today, today, today);
		}
	}

	@Override
	public ArrayList getCollectionForWEB(boolean order1,long CUSTOMER_ID,obvatia.util.SelectionCriteria identifiers,java.util.ArrayList wantedPropertyCodes,long plantID,boolean includeDateFrom) throws obvatia.exceptions.ServerArchipelException {
		// The customer's wearers for the web portal, active today (with includeDateFrom also those
		// that start later), within the selection, by wearer number (order1) or by name.
		String where = getSQLWhere(identifiers);
		// The customer ID, today, includeDateFrom and today fill the first four placeholders in
		// that order, before the WHERE text from the criteria. A wearer whose DATEINACTIVE is
		// today is still included, and plantID is not used.
		Date today = new Date(System.currentTimeMillis());
		return rowsParamsFirst("select " + TABLE_COLUMNS + " from WEARER where CUSTOMER_ID = ? and (DATEINACTIVE is null or DATEINACTIVE >= ?)"
				+ " and (? = 'Y' or DATEACTIVE is null or DATEACTIVE <= ?)" + (where != null ? " and " + where : "")
				+ (order1 ? " order by WEARERNUMBER" : " order by SEARCHNAME, WEARERNUMBER"), identifiers, PDWearer::row,
				CUSTOMER_ID, today, includeDateFrom, today);
	}

	@Override
	public ArrayList getCollectionForWEBCombo( long CUSTOMER_ID, long plantID ) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getCollectionForWEBCombo is not written yet");
	}

	@Override
	public boolean isAnyWearerEmployemtUsingLocker(long lockerID) throws obvatia.exceptions.ServerArchipelException {
		// Any employment found on the locker gives an ID above 0, which counts as in use.
		return id("select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where LOCKER_ID = ?", lockerID) > 0;
	}

	@Override
	public short getMaxWearerEmploymentSeq(long WEARER_ID) throws obvatia.exceptions.ServerArchipelException {
		long max = id("select max(SEQUENCENUMBER) from WEAREREMPLOYMENT where WEARER_ID = ?", WEARER_ID);
		// The maximum is cast to short. An employment-less wearer, for which id gives a negative
		// result, reports 0.
		return (short) (max < 0 ? 0 : max);
	}

	@Override
	public ArrayList getWearersOfStandardInventory(long inventoryID, long customerID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getWearersOfStandardInventory is not written yet");
	}

	@Override
	public boolean hasWearerInvetoriesInCirc(long wearerID, long wearerEmploymentID) throws obvatia.exceptions.ServerArchipelException {
		// Garments still in circulation on the inventories of the wearer's employment (of all its
		// employments when -1).
		return id("select count(*) from WEARERINVENTORY WI, WEAREREMPLOYMENT WE where WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID "
				+ "and WE.WEARER_ID = ? and (? <= 0 or WE.WEAREREMPLOYMENT_ID = ?) and NVL(WI.CIRCINVENTORY, 0) > 0", wearerID, wearerEmploymentID,
				wearerEmploymentID) > 0;
	}

	@Override
	public boolean areMultipleWearersOnSameBankLocker(long lockerID) throws obvatia.exceptions.ServerArchipelException {
		// Counts distinct wearer IDs, so several employments of one wearer on the locker count as
		// a single wearer.
		return ids("select distinct WEARER_ID from WEAREREMPLOYMENT where LOCKER_ID = ?", lockerID).size() > 1;
	}

	@Override
	public long getDeliveryPointOfEmployment(long WEARER_ID, int SEQUENCE_NO) throws obvatia.exceptions.ServerArchipelException {
		return id("select DELIVERYPOINT_ID from WEAREREMPLOYMENT where WEARER_ID = ? and SEQUENCENUMBER = ?", WEARER_ID, SEQUENCE_NO);
	}

	@Override
	public ArrayList getCollectionForPDA(java.sql.Date datum, long customerID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getCollectionForPDA is not written yet");
	}

	@Override
	public long getSumDispensCredit(long WEARER_ID) throws obvatia.exceptions.ServerArchipelException {
		long sum = id("select sum(DISPENSECREDIT) from WEAREREMPLOYMENT where WEARER_ID = ?", WEARER_ID);
		return sum < 0 ? 0 : sum;
	}

	@Override
	public ArrayList getGarmentDispensersConnectedToWearer(long WEARER_ID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getGarmentDispensersConnectedToWearer is not written yet");
	}

	@Override
	public long getMaxWearerActive(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getMaxWearerActive is not written yet");
	}

	@Override
	public long getCountActiveWearersPerCustomer(long customerID, Date nullCheckDate, long plantID) throws ServerArchipelException {
		// The wearers of the customer active on the date (plantID > 0: only when the customer is of that plant).
		return ids("select W.WEARER_ID from WEARER W, CUSTOMER C where W.CUSTOMER_ID = C.CUSTOMER_ID and W.CUSTOMER_ID = ?"
				+ " and (W.DATEACTIVE is null or W.DATEACTIVE <= ?) and (W.DATEINACTIVE is null or W.DATEINACTIVE > ?)"
				+ " and (? <= 0 or C.PLANT_ID = ?)", customerID, nullCheckDate, nullCheckDate, plantID, plantID).size();
	}

	@Override
	public ArrayList getWearerOverview(long wearerID, int year) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getWearerOverview is not written yet");
	}

	@Override
	public boolean existsWearerOverview(long wearerID, int year) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("existsWearerOverview is not written yet");
	}

	@Override
	public ArrayList getWearersForLindstromPoC(long customerID, long plantID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getWearersForLindstromPoC is not written yet");
	}

	@Override
	public Wearer getWearerInfoForActive(long wearerID) throws obvatia.exceptions.ServerArchipelException {
		// No activity dates are tested; the wearer is loaded by ID alone.
		return firstRow("select " + TABLE_COLUMNS + " from WEARER where WEARER_ID = ?", PDWearer::row, wearerID);
	}

	@Override
	public long getWearersForExportToIndaut(long customerID, java.io.OutputStreamWriter wr) throws obvatia.exceptions.ServerArchipelException, java.io.IOException {
		throw new UnsupportedOperationException("getWearersForExportToIndaut is not written yet");
	}

	@Override
	public ArrayList getAllWearersByDateAndPlantForInactivateOrDelete(java.sql.Date date, long plantID, boolean delete) throws ServerArchipelException {
		// The ids of the wearers of the plant's customers: to delete, those inactive since before the
		// date; to inactivate, the active ones (active since before the date) with no work order entered
		// on or after the date.
		if (delete) {
			// Only wearers whose end date is strictly before date qualify; wearers without an end
			// date are never returned here.
			return ids("select W.WEARER_ID from WEARER W, CUSTOMER C where W.CUSTOMER_ID = C.CUSTOMER_ID and C.PLANT_ID = ?"
					+ " and W.DATEINACTIVE is not null and W.DATEINACTIVE < ? order by W.WEARER_ID", plantID, date);
		}
		// Here CURRENT_DATE, the database's date rather than the passed date, decides whether a
		// wearer is still active, so a wearer ending today is left out. date is bound twice: the
		// start date must be strictly before it, and any work order entered on or after it keeps
		// the wearer off the list.
		return ids("select W.WEARER_ID from WEARER W, CUSTOMER C where W.CUSTOMER_ID = C.CUSTOMER_ID and C.PLANT_ID = ?"
				+ " and (W.DATEINACTIVE is null or W.DATEINACTIVE > CURRENT_DATE) and (W.DATEACTIVE is null or W.DATEACTIVE < ?)"
				+ " and not exists (select 1 from WORKORDER WO, WEAREREMPLOYMENT WE where WO.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID"
				+ " and WE.WEARER_ID = W.WEARER_ID and WO.ENTRYDATE >= ?) order by W.WEARER_ID", plantID, date, date);
	}

	@Override
	public void deleteWearersWithoutEmployments(long plantID) throws obvatia.exceptions.ServerArchipelException {
		// The correlated subquery spares every wearer with any employment at all, active or not.
		// Only wearers of the plant's customers are touched.
		execute("delete from WEARER where CUSTOMER_ID in (select CUSTOMER_ID from CUSTOMER where PLANT_ID = ?)"
				+ " and not exists (select 1 from WEAREREMPLOYMENT WE where WE.WEARER_ID = WEARER.WEARER_ID)", plantID);
	}

	@Override
	public void updateWearerEmploymentNames(long wearerID, long plantID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("updateWearerEmploymentNames is not written yet");
	}

	@Override
	public long getFirstFreeWearerPerCustomerNumber(long customerID, long plantID, int num, ArrayList wearerNumbers) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getFirstFreeWearerPerCustomerNumber is not written yet");
	}

	@Override
	public long getFirstFreeWearerNumber(long customerID, String plantCode) throws obvatia.exceptions.ServerArchipelException {
		// Wearer numbers are the customer's own, whatever plant serves it.
		return getFirstFreeWearerNumber(customerID);
	}

	@Override
	public boolean createOrStoreWearerForLtcTransaction(long customerID, long webUserIdLong, String firstName, String lastName, Date eventDate) throws obvatia.exceptions.ServerArchipelException {
		// An LCT transaction line: the bag (webUserIdLong) is the customer's wearer of that number,
		// named by the transaction (lastName) and active from the delivery date; the product
		// (code firstName) is one more piece in the inventory of its first employment.
		long productID = id("select PRODUCT_ID from PRODUCT where CODE = ?", firstName);
		if (productID < 0) {
			throw new ServerArchipelException(getResourceBundle().getString("msgProduct") + " " + firstName + " " + getResourceBundle().getString("msgnot_found_1"));
		}
		// One timestamp is shared by every row written in this call.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// webUserIdLong is matched as the wearer number within the customer. A negative result
		// means no such wearer exists yet.
		long wearerID = id("select WEARER_ID from WEARER where CUSTOMER_ID = ? and WEARERNUMBER = ?", customerID, webUserIdLong);
		if (wearerID < 0) {
			// A new wearer takes its ID from getTableNextID, and only the listed columns are set
			// by the insert.
			wearerID = getTableNextID(TABLE);
			execute("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, NAME, DATEACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?)",
					wearerID, customerID, webUserIdLong, lastName, eventDate, getSysUserID(), now);
		} else {
			// An existing wearer gets the name and start date from the transaction each time.
			execute("update WEARER set NAME = ?, DATEACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARER_ID = ?", lastName, eventDate, getSysUserID(), now, wearerID);
		}
		// The query orders by sequence number to take the lowest-numbered employment. A wearer
		// with none gets employment 1, active from the event date.
		long employmentID = id("select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ? order by SEQUENCENUMBER", wearerID);
		if (employmentID < 0) {
			employmentID = getTableNextID("WEAREREMPLOYMENT");
			execute("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DATEACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, 1, ?, ?, ?)",
					employmentID, wearerID, eventDate, getSysUserID(), now);
		}
		// The update returns the number of rows changed. 0 means the employment has no inventory
		// line for the product, so one is inserted with CIRCINVENTORY 1. Example: an existing
		// count of 3 becomes 4, and a new product starts at 1.
		if (execute("update WEARERINVENTORY set CIRCINVENTORY = NVL(CIRCINVENTORY, 0) + 1, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEAREREMPLOYMENT_ID = ? and PRODUCT_ID = ?",
				getSysUserID(), now, employmentID, productID) == 0) {
			execute("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, CIRCINVENTORY, DATEACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, 1, ?, ?, ?)",
					getTableNextID("WEARERINVENTORY"), employmentID, productID, eventDate, getSysUserID(), now);
		}
		// Always true; failures surface only as exceptions.
		return true;
	}

	/**
	 * The LCT transactions of a delivery note (ExportLCTTransactions passes the packing note): one
	 * row a wearer (bag) inventory of the note's customer in circulation, as the list customer
	 * number, delivery date, wearer number, product code, quantity; the last entry is the list of
	 * the IDs of those wearers, for updateDeleteWearerAndInventoriesLCTTransaction. Empty when the
	 * note's customer has no such inventory.
	 */
	@Override
	public ArrayList getCollectionExportLCTTransaction(long customerID) throws obvatia.exceptions.ServerArchipelException {
		// Each wearer ID is kept once, in the order first met. Rows come sorted by wearer number,
		// so the list follows wearer number order.
		ArrayList<Long> wearerIDs = new ArrayList<>();
		// customerID is bound to PN.PACKINGNOTE_ID, so the value passed must be a packing note ID.
		ArrayList result = rows("select C.CUSTOMERNUMBER, PN.DELIVERYDATE, W.WEARERNUMBER, P.CODE, WI.CIRCINVENTORY, W.WEARER_ID "
				+ "from PACKINGNOTE PN, CUSTOMER C, WEARER W, WEAREREMPLOYMENT WE, WEARERINVENTORY WI, PRODUCT P "
				+ "where PN.PACKINGNOTE_ID = ? and C.CUSTOMER_ID = PN.CUSTOMER_ID and W.CUSTOMER_ID = C.CUSTOMER_ID "
				+ "and WE.WEARER_ID = W.WEARER_ID and WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and P.PRODUCT_ID = WI.PRODUCT_ID "
				+ "and NVL(WI.CIRCINVENTORY, 0) > 0 order by W.WEARERNUMBER, P.CODE", rs -> {
					ArrayList<Object> line = new ArrayList<>();
					line.add(rs.getString(1));
					line.add(rs.getDate(2));
					line.add(rs.getString(3));
					line.add(rs.getString(4));
					// CIRCINVENTORY is read as text, like every field except the date.
					line.add(rs.getString(5));
					if (!wearerIDs.contains(rs.getLong(6))) {
						wearerIDs.add(rs.getLong(6));
					}
					return line;
				}, customerID);
		// Appending only when rows exist keeps an empty result empty, with no ID list in it.
		if (!result.isEmpty()) {
			result.add(wearerIDs);
		}
		return result;
	}

	@Override
	public Wearer validateItemForIssueBagContentsScan(obvatia.util.ABSResourceBundle bundle, String number) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("validateItemForIssueBagContentsScan is not written yet");
	}

	/**
	 * After an LCT export: the exported bags (wearers, by ID) are removed with their employments and
	 * inventories; the next LCT transaction of a bag creates it again
	 * (createOrStoreWearerForLtcTransaction).
	 */
	@Override
	public void updateDeleteWearerAndInventoriesLCTTransaction(ArrayList wearers) throws obvatia.exceptions.ServerArchipelException {
		// For each wearer, inventory lines go first, then employments, then the wearer, so no row
		// is left pointing at a deleted parent. Entries are bound as they are, so the list must
		// hold wearer IDs, like the last entry of getCollectionExportLCTTransaction.
		for (Object wearerID : wearers) {
			execute("delete from WEARERINVENTORY where WEAREREMPLOYMENT_ID in (select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ?)",
					wearerID);
			execute("delete from WEAREREMPLOYMENT where WEARER_ID = ?", wearerID);
			execute("delete from WEARER where WEARER_ID = ?", wearerID);
		}
	}

	@Override
	public long getWearerByNumber(long customerID, long wearerID) throws obvatia.exceptions.ServerArchipelException {
		// wearerID is the wearer number within the customer.
		return id("select WEARER_ID from WEARER where CUSTOMER_ID = ? and WEARERNUMBER = ?", customerID, wearerID);
	}

	@Override
	public void checkGarmentBudgetTransaction(PersistentObject transaction, long customerID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("checkGarmentBudgetTransaction is not written yet");
	}

	@Override
	public obvatia.bl.garment.Wearer getWearerByLoginInfo(String login, String password) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getWearerByLoginInfo is not written yet");
	}

	@Override
	public boolean checkForDefaultPassword(String password) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("checkForDefaultPassword is not written yet");
	}

	@Override
	public long getWebUserByWearer(long wearerID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getWebUserByWearer is not written yet");
	}

	@Override
	public void changeWearerPassword(long wearerID, String password) throws obvatia.exceptions.ServerArchipelException {
		// Stamps SYSTEMUSER_ID and TIMESTAMP as STORE does; the value is written as given.
		execute("update WEARER set PASSWORD = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARER_ID = ?",
				password, getSysUserID(), new Timestamp(System.currentTimeMillis()), wearerID);
	}

	@Override
	public void changeWearerEmail(long wearerID, String email) throws ServerArchipelException {
		execute("update WEARER set EMAILADDRESS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARER_ID = ?",
				email, getSysUserID(), new Timestamp(System.currentTimeMillis()), wearerID);
	}

	@Override
	public List<WearerDTO> getAllWearersAndWearerInventoriesForRA(List<Long> customerIDs, Date routeDate, long routeControlID, int daysShownBack, double raVersion) throws ServerArchipelException {
		// The wearer employments of the customers' wearers active on the route date,
		// or ended within the days shown before it, with wearer number, names, department, locker
		// and function.
		Date shownFrom = new Date(routeDate.getTime() - daysShownBack * 24L * 60 * 60 * 1000);
		// With no customers, an empty list comes back and no query runs.
		if (customerIDs == null || customerIDs.isEmpty()) {
			return new ArrayList<WearerDTO>();
		}
		// The parameters follow the placeholder order: the customer IDs for the IN list, then the
		// route date, then the start of the shown window.
		List<Object> params = new ArrayList<Object>(customerIDs);
		params.add(routeDate);
		params.add(shownFrom);
		// An employment is included when it starts on or before the route date and either has no
		// end or ends on or after shownFrom. Each employment is its own row, so a wearer with two
		// matching employments appears twice. The DTO ID is the employment's ID, and getLong turns
		// a NULL department, locker or function into 0.
		return rows("select WE.WEAREREMPLOYMENT_ID, W.CUSTOMER_ID, W.WEARERNUMBER, W.FIRSTNAME, W.NAME, WE.DEPARTMENT_ID, WE.LOCKER_ID, WE.WEARERFUNCTION_ID"
				+ " from WEARER W, WEAREREMPLOYMENT WE where WE.WEARER_ID = W.WEARER_ID and W.CUSTOMER_ID in " + addMarksInSQLStatement(customerIDs.size())
				+ " and (WE.DATEACTIVE is null or WE.DATEACTIVE <= ?) and (WE.DATEINACTIVE is null or WE.DATEINACTIVE >= ?)"
				+ " order by W.CUSTOMER_ID, W.WEARERNUMBER, WE.SEQUENCENUMBER", rs -> {
					WearerDTO dto = new WearerDTO();
					dto.setId(rs.getLong(1));
					dto.setCustomerID(rs.getLong(2));
					dto.setWearerNumber(rs.getString(3));
					dto.setFirstName(rs.getString(4));
					dto.setLastName(rs.getString(5));
					dto.setDepartmentID(rs.getLong(6));
					dto.setLockerID(rs.getLong(7));
					dto.setFunctionID(rs.getLong(8));
					return dto;
				}, params.toArray());
	}

	@Override
	public Wearer getWearerInfoFromWearerEmployment(long wearerEmploymentID) throws obvatia.exceptions.ServerArchipelException {
		// The subquery finds the employment's WEARER_ID, and the wearer is loaded from that; an
		// unknown employment matches no wearer.
		return firstRow("select " + TABLE_COLUMNS + " from WEARER where WEARER_ID = (select WEARER_ID from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = ?)", PDWearer::row, wearerEmploymentID);
	}

	@Override
	public Wearer getWearerByNumberGD(long customerID,Object number, int type) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWearerByNumberGD is not written yet");
	}

	@Override
	public Wearer getWearerWithEmptyOrDuplicateAdminNumber(long wearerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWearerWithEmptyOrDuplicateAdminNumber is not written yet");
	}

	@Override
	public Wearer getWearerByWearerEmploymentID(long wearerEmploymentID) throws obvatia.exceptions.ServerArchipelException {
		// Runs the same query as getWearerInfoFromWearerEmployment.
		return getWearerInfoFromWearerEmployment(wearerEmploymentID);
	}

	@Override
	public List<String> getWearerFunctionForGarmentDispenserExport(long wearerID, long customerID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getWearerFunctionForGarmentDispenserExport is not written yet");
	}

	@Override
	public List<InactiveWearerDTO> getInactiveWearersForRA(List<Long> customerIDs, Date date) throws ServerArchipelException {
		// The customers' wearers that are no longer active on the route date, with the date they
		// ended (in milliseconds).
		if (customerIDs == null || customerIDs.isEmpty()) {
			return new ArrayList<InactiveWearerDTO>();
		}
		List<Object> params = new ArrayList<Object>(customerIDs);
		params.add(date);
		// DATEINACTIVE < ? never matches a NULL end date, so getDate(4) always has a value here.
		return rows("select WEARER_ID, CUSTOMER_ID, WEARERNUMBER, DATEINACTIVE from WEARER where CUSTOMER_ID in " + addMarksInSQLStatement(customerIDs.size())
				+ " and DATEINACTIVE < ? order by CUSTOMER_ID, WEARERNUMBER", rs -> {
					InactiveWearerDTO dto = new InactiveWearerDTO();
					dto.setId(rs.getLong(1));
					dto.setCustomerID(rs.getLong(2));
					dto.setWearerNumber(rs.getString(3));
					// Passed on as milliseconds since the epoch.
					dto.setDateInactive(rs.getDate(4).getTime());
					return dto;
				}, params.toArray());
	}

	@Override
	public List<Long> getCustListWithMaxActivePermWearersForRA(List<Long> customerIDList, Date date, int year) throws ServerArchipelException {
		// The route assistant passes the customers, the route date and the most wearers a PDA
		// takes: the customers whose wearers active on the route date are no more than that (all
		// when no maximum is set).
		if (customerIDList == null || customerIDList.isEmpty()) {
			return new ArrayList<Long>();
		}
		// The parameters follow the placeholder order: the date twice for the active test in the
		// subquery, the customer IDs for the IN list, then year twice for the maximum test.
		List<Object> params = new ArrayList<Object>();
		params.add(date);
		params.add(date);
		params.addAll(customerIDList);
		params.add(year);
		params.add(year);
		// The left join with NVL counts a customer without active wearers as 0, so such a customer
		// stays in. A year of 0 or below lets every listed customer through; otherwise a customer
		// passes with at most that many active wearers. Example: 50 keeps a customer with 50
		// active wearers and drops one with 51.
		return ids("select C.CUSTOMER_ID from CUSTOMER C left join (select W.CUSTOMER_ID, count(*) ACTIVEWEARERS from WEARER W"
				+ " where (W.DATEACTIVE is null or W.DATEACTIVE <= ?) and (W.DATEINACTIVE is null or W.DATEINACTIVE >= ?) group by W.CUSTOMER_ID) A on A.CUSTOMER_ID = C.CUSTOMER_ID"
				+ " where C.CUSTOMER_ID in " + addMarksInSQLStatement(customerIDList.size()) + " and (? <= 0 or NVL(A.ACTIVEWEARERS, 0) <= ?) order by C.CUSTOMER_ID", params.toArray());
	}

	@Override
	public ArrayList<Wearer> getWearersForTemporaryAssignment(long customerID, long plantID, long functionID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getWearersForTemporaryAssignment is not written yet");
	}

	@Override
	public void updateMUAWearerProfileInfo(UpdateWearerProfileRequestDTO dto) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateMUAWearerProfileInfo is not written yet");
	}

	@Override
	public List<UniqueItemNonPool> getUniqueItemForRepairScan(boolean unique, RepairScanRequestDTO dto, long plantID, long wearerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getUniqueItemForRepairScan is not written yet");
	}

	@Override
	public List<DTONewWearerForMUA> loadNewWearers(List<Long> ids) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadNewWearers is not written yet");
	}

	@Override
	public List<DTOCustomerProductSizeFinishingMethodPrice> getReplacementPricesForDistinctCustomerProductSizeFm(List<Long> wearerIds, Date today) throws ServerArchipelException {
		throw new UnsupportedOperationException("getReplacementPricesForDistinctCustomerProductSizeFm is not written yet");
	}


	/** The wearer's details: its employments, each with its inventory lines. */
	@Override
	public void loadDetails(Wearer po) throws ServerArchipelException {
		// The employment delegate is fetched from Main's beans on each call.
		IPDWearerEmployment pdEmployment = obvatia.bl.Main.getBean(IPDWearerEmployment.class);
		ArrayList<obvatia.bl.garment.WearerEmployment> employments = pdEmployment.loadAll(po.getID());
		// Employments are loaded by the wearer's ID and each one is filled in turn. Only then is
		// the list set on the wearer.
		for (obvatia.bl.garment.WearerEmployment we : employments) {
			pdEmployment.loadDetails(we);
		}
		po.setWearerEmployments(employments);
	}
}
