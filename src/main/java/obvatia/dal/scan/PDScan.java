/*
 * Maps Scan objects to SCAN rows and answers counting and lookup queries about scans, garments and
 * their flags. create takes the next ID from getTableNextID, binds it first, then has bind fill
 * the other 30 columns in TABLE_COLUMNS order; store binds the same 30 and then the ID, and read
 * walks the columns in that order to rebuild a Scan. The list and first helpers, like the base's
 * rows, id, column and execute, run ad hoc SQL. Plant-wide queries use the PLANT_BUS subquery, and
 * the flag counts look up the session plant's automatic flag through autoFlagID.
 */
package obvatia.dal.scan;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.scan.CleanUpScanConfiguration;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.TreatmentScan;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persists Scan rows in SCAN.
 */
@Repository
@Scope("prototype")
public class PDScan extends PersistenceDelegate<Scan> implements IPDScan {

	/**
	 * Table name used for ID generation and for the select of getCollection.
	 */
	static final String TABLE = "SCAN";
	/**
	 * Thirty-one columns; CREATE, LOAD, bind (from the second column on) and read all depend on
	 * this exact order.
	 */
	static final String TABLE_COLUMNS = "SCAN_ID, BATCHNUMBER, CUSTOMERLINK_ID, CUSTOMEROWNED, DAYSLATE, DISTRIBUTIONPOINTLINK_ID, ISSUEDATE, PREVSTAY_ID, PRIMARYID, QUALITYGRADE_ID, REASONCODE_ID, ROUTE_ID, SCANDATEOFFSET, SCANSTATION, SCANTIMESTAMP, SECONDARYID, STAY_ID, WASHINGPROCESS_ID, WEAREREMPLOYMENTLINK_ID, BUSINESSUNIT_ID, DAYNO, STATUS_ID, TRANSACTIONTYPE_ID, TREATMENTTYPE_ID, UNIQUEITEMLINK_ID, WEEK, YEAR, PRODUCTLINK_ID, SIZEDEFINITIONLINK_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDScan() {
		TABLE_FIELDS = TABLE_COLUMNS;
		// One placeholder for each of the 31 columns.
		CREATE = "insert into SCAN (" + TABLE_COLUMNS + ") values (" + getParams(31) + ")";
		LOAD = "select " + TABLE_COLUMNS + " from SCAN where SCAN_ID = ?";
		STORE = "update SCAN set BATCHNUMBER = ?, CUSTOMERLINK_ID = ?, CUSTOMEROWNED = ?, DAYSLATE = ?, DISTRIBUTIONPOINTLINK_ID = ?, ISSUEDATE = ?, PREVSTAY_ID = ?, PRIMARYID = ?, QUALITYGRADE_ID = ?, REASONCODE_ID = ?, ROUTE_ID = ?, SCANDATEOFFSET = ?, SCANSTATION = ?, SCANTIMESTAMP = ?, SECONDARYID = ?, STAY_ID = ?, WASHINGPROCESS_ID = ?, WEAREREMPLOYMENTLINK_ID = ?, BUSINESSUNIT_ID = ?, DAYNO = ?, STATUS_ID = ?, TRANSACTIONTYPE_ID = ?, TREATMENTTYPE_ID = ?, UNIQUEITEMLINK_ID = ?, WEEK = ?, YEAR = ?, PRODUCTLINK_ID = ?, SIZEDEFINITIONLINK_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SCAN_ID = ?";
		REMOVE = "delete from SCAN where SCAN_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SCAN where SCAN_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, Scan po, long sysUserID) throws Exception {
		// The ID is taken on the transaction's connection and set on po before the insert, so po
		// carries it even if execute fails.
		long id = getTableNextID(Transaction.getConnection(), TABLE);
		po.setID(id);
		stmt.setLong(1, id);
		// Binding starts at 2 because placeholder 1 holds the ID; bind returns 32.
		bind(stmt, 2, po, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Scan po, long sysUserID) throws Exception {
		// The 30 SET placeholders take indexes 1 to 30, and bind returns 31, the index of SCAN_ID
		// in the where clause.
		int col = bind(stmt, 1, po, sysUserID);
		stmt.setLong(col, po.getID());
		// No updated row means no scan with this ID; this is signalled as an SQLException with
		// NO_DATA_FOUND as its vendor code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Any ID of 0 or below is written as NULL; bind passes -1 for an absent reference, so a null
	 * route ends up as NULL in ROUTE_ID.
	 */
	static void setId(PreparedStatement stmt, int col, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(col, id);
		} else {
			stmt.setNull(col, Types.NUMERIC);
		}
	}

	static int bind(PreparedStatement stmt, int col, Scan po, long sysUserID) throws SQLException {
		stmt.setObject(col++, po.getBatchnumber());
		setId(stmt, col++, po.getCustomerLink() != null ? po.getCustomerLink().getID() : -1);
		// Stored as "Y" or "N"; read compares with "Y", so any other stored value reads back as
		// false.
		stmt.setString(col++, po.isCustomerOwned() ? "Y" : "N");
		stmt.setInt(col++, po.getDaysLate());
		setId(stmt, col++, po.getDistributionPointLink() != null ? po.getDistributionPointLink().getID() : -1);
		stmt.setDate(col++, po.getIssueDate());
		setId(stmt, col++, po.getPrevStay() != null ? po.getPrevStay().getID() : -1);
		stmt.setObject(col++, po.getPrimaryID());
		setId(stmt, col++, po.getQualityGrade() != null ? po.getQualityGrade().getID() : -1);
		setId(stmt, col++, po.getReasonCode() != null ? po.getReasonCode().getID() : -1);
		setId(stmt, col++, po.getRoute() != null ? po.getRoute().getID() : -1);
		stmt.setInt(col++, po.getScanDateOffset());
		stmt.setObject(col++, po.getScanStation());
		stmt.setTimestamp(col++, po.getScanTimestamp());
		stmt.setObject(col++, po.getSecondaryID());
		setId(stmt, col++, po.getStay() != null ? po.getStay().getID() : -1);
		setId(stmt, col++, po.getWashingProcess() != null ? po.getWashingProcess().getID() : -1);
		setId(stmt, col++, po.getWearerEmploymentLink() != null ? po.getWearerEmploymentLink().getID() : -1);
		setId(stmt, col++, po.getBusinessUnit() != null ? po.getBusinessUnit().getID() : -1);
		stmt.setInt(col++, po.getDayNo());
		setId(stmt, col++, po.getStatus() != null ? po.getStatus().getID() : -1);
		setId(stmt, col++, po.getTransactionType() != null ? po.getTransactionType().getID() : -1);
		setId(stmt, col++, po.getTreatmentType() != null ? po.getTreatmentType().getID() : -1);
		setId(stmt, col++, po.getUniqueItemLink() != null ? po.getUniqueItemLink().getID() : -1);
		stmt.setInt(col++, po.getWeek());
		stmt.setInt(col++, po.getYear());
		setId(stmt, col++, po.getProductLink() != null ? po.getProductLink().getID() : -1);
		setId(stmt, col++, po.getSizeDefinitionLink() != null ? po.getSizeDefinitionLink().getID() : -1);
		stmt.setLong(col++, sysUserID);
		// TIMESTAMP is always the time of binding; the Scan's own timestamp is not written.
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Scan po) throws Exception {
		// The ID is the only parameter; a missing row throws NO_DATA_FOUND, and the result set is
		// closed in every case.
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// read starts at SCAN_ID, so the ID on po is set again from the row.
			read(rs, po, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Scan po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Reads the 31 columns from col in TABLE_COLUMNS order and returns col + 31. getLong gives 0
	 * for NULL, so the id > 0 tests turn both NULL and 0 into a null reference, the mirror of
	 * setId.
	 */
	static int read(ResultSet rs, Scan po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setBatchnumber(rs.getString(col++));
		{ long id = rs.getLong(col++); po.setCustomerLink(id > 0 ? new CustomerLink(id) : null); }
		// Only the exact string "Y" counts as customer-owned.
		po.setCustomerOwned("Y".equals(rs.getString(col++)));
		po.setDaysLate(rs.getInt(col++));
		{ long id = rs.getLong(col++); po.setDistributionPointLink(id > 0 ? new DistributionPointLink(id) : null); }
		po.setIssueDate(rs.getDate(col++));
		{ long id = rs.getLong(col++); po.setPrevStay(id > 0 ? new Stay(id) : null); }
		po.setPrimaryID(rs.getString(col++));
		{ long id = rs.getLong(col++); po.setQualityGrade(id > 0 ? new QualityGrade(id) : null); }
		{ long id = rs.getLong(col++); po.setReasonCode(id > 0 ? new ReasonCode(id) : null); }
		{ long id = rs.getLong(col++); po.setRoute(id > 0 ? new Route(id) : null); }
		po.setScanDateOffset(rs.getInt(col++));
		po.setScanStation(rs.getString(col++));
		po.setScanTimestamp(rs.getTimestamp(col++));
		po.setSecondaryID(rs.getString(col++));
		{ long id = rs.getLong(col++); po.setStay(id > 0 ? new Stay(id) : null); }
		{ long id = rs.getLong(col++); po.setWashingProcess(id > 0 ? new WashingProcess(id) : null); }
		{ long id = rs.getLong(col++); po.setWearerEmploymentLink(id > 0 ? new WearerEmploymentLink(id) : null); }
		{ long id = rs.getLong(col++); po.setBusinessUnit(id > 0 ? new BusinessUnit(id) : null); }
		po.setDayNo(rs.getInt(col++));
		{ long id = rs.getLong(col++); po.setStatus(id > 0 ? new Status(id) : null); }
		{ long id = rs.getLong(col++); po.setTransactionType(id > 0 ? new TransactionType(id) : null); }
		{ long id = rs.getLong(col++); po.setTreatmentType(id > 0 ? new TreatmentType(id) : null); }
		{ long id = rs.getLong(col++); po.setUniqueItemLink(id > 0 ? new UniqueItemLink(id) : null); }
		po.setWeek(rs.getInt(col++));
		po.setYear(rs.getInt(col++));
		{ long id = rs.getLong(col++); po.setProductLink(id > 0 ? new ProductLink(id) : null); }
		{ long id = rs.getLong(col++); po.setSizeDefinitionLink(id > 0 ? new SizeDefinitionLink(id) : null); }
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	public ArrayList<Scan> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// sc is handed to list so its condition values are bound; without a filter the where
		// clause is left out.
		return list("select " + TABLE_COLUMNS + " from " + TABLE + (where != null ? " where " + where : "") + " order by SCAN_ID", sc);
	}

	/** Property names map to the columns of the same name in upper case (ids and objects to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Explicit cases cover the properties whose column name differs; any other name is
		// upper-cased, so "timestamp" gives "TIMESTAMP".
		switch (property) {
		case "batchnumber":
			return "BATCHNUMBER";
		case "customerLink":
			return "CUSTOMERLINK_ID";
		case "customerOwned":
			return "CUSTOMEROWNED";
		case "daysLate":
			return "DAYSLATE";
		case "distributionPointLink":
			return "DISTRIBUTIONPOINTLINK_ID";
		case "issueDate":
			return "ISSUEDATE";
		case "prevStay":
			return "PREVSTAY_ID";
		case "primaryID":
			return "PRIMARYID";
		case "qualityGrade":
			return "QUALITYGRADE_ID";
		case "reasonCode":
			return "REASONCODE_ID";
		case "route":
			return "ROUTE_ID";
		case "scanDateOffset":
			return "SCANDATEOFFSET";
		case "scanStation":
			return "SCANSTATION";
		case "scanTimestamp":
			return "SCANTIMESTAMP";
		case "secondaryID":
			return "SECONDARYID";
		case "stay":
			return "STAY_ID";
		case "washingProcess":
			return "WASHINGPROCESS_ID";
		case "wearerEmploymentLink":
			return "WEAREREMPLOYMENTLINK_ID";
		case "businessUnit":
			return "BUSINESSUNIT_ID";
		case "dayNo":
			return "DAYNO";
		case "status":
			return "STATUS_ID";
		case "transactionType":
			return "TRANSACTIONTYPE_ID";
		case "treatmentType":
			return "TREATMENTTYPE_ID";
		case "uniqueItemLink":
			return "UNIQUEITEMLINK_ID";
		case "week":
			return "WEEK";
		case "year":
			return "YEAR";
		case "productLink":
			return "PRODUCTLINK_ID";
		case "sizeDefinitionLink":
			return "SIZEDEFINITIONLINK_ID";
		default:
			return property.toUpperCase();
		}
	}

	/** The rows that sql (selecting TABLE_COLUMNS) finds, with the criteria of sc bound first, then params. */
	ArrayList<Scan> list(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		// Each row becomes a new Scan filled by read from column 1.
		return rows(sql, sc, rs -> {
			Scan po = new Scan();
			read(rs, po, 1);
			return po;
		}, params);
	}

	/** The first row that sql finds with params, or null. */
	Scan first(String sql, Object... params) throws ServerArchipelException {
		// All matching rows are read and only the first is kept, so the order by in sql decides
		// which one is returned.
		ArrayList<Scan> l = list(sql, null, params);
		return l.isEmpty() ? null : l.get(0);
	}

	/**
	 * customerID is bound twice, once for the "? <= 0" test and once for CUSTOMERLINK_ID, so 0
	 * makes the first test true and counts every customer. The start of the day comes from
	 * LocalDate.now() in the JVM's default time zone.
	 */
	@Override
	public long getDayTotal(int transactionTypeID, long customerID) throws ServerArchipelException {
		// The day counter: today's scans of the transaction type in the session's plant, of the customer when one
		// is given (0: all customers).
		return id("select count(*) from SCAN where TRANSACTIONTYPE_ID = ? and SCANTIMESTAMP >= ? and BUSINESSUNIT_ID in (" + PLANT_BUS + ")"
				+ " and (? <= 0 or CUSTOMERLINK_ID = ?)", transactionTypeID, java.sql.Timestamp.valueOf(java.time.LocalDate.now().atStartOfDay()),
				getSession().getCurrentPlantID(), customerID, customerID);
	}

	@Override
	public long getNrOfScansPerPlant(long plantID) throws ServerArchipelException {
		// Counts the scans of every business unit of the plant.
		return id("select count(*) from SCAN where BUSINESSUNIT_ID in (" + PLANT_BUS + ")", plantID);
	}

	@Override
	/**
	 * Deletes one batch (at most CLEANUP_BATCH rows) of the plant's scans of the transaction type that are older
	 * than upToDate, keeping the minNoScansRemaining latest scans of the type per item; returns the rows deleted.
	 * Garment scans and the other scans differ only in their transaction types.
	 */
	public int callCleanUpProcedure(boolean garmentScan, long plantID, Date upToDate, long transactionTypeID, int minNoScansRemaining) throws ServerArchipelException {
		// row_number numbers each item's scans of the type newest first, ties broken by higher ID,
		// so RN > n spares the n newest per item. Only rows older than upToDate are then deleted.
		// For n = 2 and an item with five scans, of which the oldest four are before upToDate, RN
		// 3 to 5 go. A negative n is raised to 0, which makes every old scan eligible. The return
		// value is the number of rows deleted.
		return execute("delete from SCAN where SCAN_ID in (select X.SCAN_ID from (select S.SCAN_ID, S.SCANTIMESTAMP,"
				+ " row_number() over (partition by S.UNIQUEITEMLINK_ID order by S.SCANTIMESTAMP desc, S.SCAN_ID desc) RN"
				+ " from SCAN S where S.TRANSACTIONTYPE_ID = ? and S.BUSINESSUNIT_ID in (" + PLANT_BUS + ")) X"
				+ " where X.RN > ? and X.SCANTIMESTAMP < ? fetch first " + CLEANUP_BATCH + " rows only)",
				transactionTypeID, plantID, Math.max(0, minNoScansRemaining), upToDate);
	}

	/** Rows deleted by one call of callCleanUpProcedure at most (ScansCleaning repeats the call while a batch is full). */
	static final int CLEANUP_BATCH = 5000;

	/** The business units of a plant (one parameter: the plant). */
	static final String PLANT_BUS = "select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?";

	@Override
	/** The plant's clean-up settings (CLEANUPSCANCONFIGURATION) of the transaction types from minTransactionTypeID up to maxTransactionTypeID (excluded). */
	public ArrayList<CleanUpScanConfiguration> getCleanUpScanConfigurations(int minTransactionTypeID, int maxTransactionTypeID, long plantID) throws ServerArchipelException {
		// The left join keeps a configuration whose transaction type has no TRANSACTIONTYPE row,
		// with a null description. The range is half-open: bounds 100 and 200 select types 100 to
		// 199. The plant comes from the argument, not from a column.
		return rows("select C.CLEANUPSCANCONFIGURATION_ID, C.TRANSACTIONTYPE_ID, T.DESCRIPTION, C.CLEANSCANSUPTOWEEK, C.MINNOSCANSREMAINING"
				+ " from CLEANUPSCANCONFIGURATION C left join TRANSACTIONTYPE T on T.TRANSACTIONTYPE_ID = C.TRANSACTIONTYPE_ID"
				+ " where C.PLANT_ID = ? and C.TRANSACTIONTYPE_ID >= ? and C.TRANSACTIONTYPE_ID < ? order by C.TRANSACTIONTYPE_ID", rs -> {
			CleanUpScanConfiguration config = new CleanUpScanConfiguration(rs.getLong(1));
			config.setPlant(new Plant(plantID));
			TransactionType type = new TransactionType(rs.getLong(2));
			type.setDescription(rs.getString(3));
			config.setTransactionType(type);
			config.setCleanScansUpToWeek(rs.getInt(4));
			config.setMinNoScansRemaining(rs.getInt(5));
			return config;
		}, plantID, minTransactionTypeID, maxTransactionTypeID);
	}

	@Override
	public long getNoOfScansPerCleanroomBatch(long paramLong, String paramString1, String paramString2) throws ServerArchipelException {
		throw new UnsupportedOperationException("getNoOfScansPerCleanroomBatch is not written yet");
	}

	@Override
	public long getNoOfUniqueItemNonPoolForReplacementFlag(long paramLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("getNoOfUniqueItemNonPoolForReplacementFlag is not written yet");
	}

	@Override
	public long getNoOfUniqueItemNonPool_ChargedForLoss(long paramLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("getNoOfUniqueItemNonPool_ChargedForLoss is not written yet");
	}

	@Override
	public void loadInfoForTreatmentScan(Scan scan) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadInfoForTreatmentScan is not written yet");
	}

	@Override
	public Timestamp getlastScanForUniqueItem(long uniqueItemID) throws ServerArchipelException {
		// max yields one row whose value is NULL when the item has no scans, so such an item gives
		// null.
		List<Object> l = column("select max(SCANTIMESTAMP) from SCAN where UNIQUEITEMLINK_ID = ?", uniqueItemID);
		return l.isEmpty() ? null : (Timestamp) l.get(0);
	}

	@Override
	public int getNoOfUniqueItemNonPoolForFlag(long wearerInventoryID, boolean freeExtraGarment) throws ServerArchipelException {
		// the garments of wearer inventory wearerInventoryID that its decrease can still flag (without the automatic flag "Quit
		// Wearer Inventory" of the session's plant, which the decrease puts on them): the free extra garments (freeExtraGarment)
		// or the others
		return (int) id("select count(*) from UNIQUEITEM UI where UI.WEARERINVENTORY_ID = ?" + FREE_EXTRA
				+ " and not exists (select 1 from UNIQUEITEMFLAG UF where UF.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UF.FLAG_ID = ?)",
				wearerInventoryID, freeExtraGarment ? "Y" : "N", autoFlagID(QUIT_WEARER_INVENTORY_FLAG));
	}

	@Override
	public int getNoOfNonUniqueItemForFlag(long wearerInventoryID, boolean freeExtraGarment) throws ServerArchipelException {
		// the non-unique items of wearer inventory wearerInventoryID without a flag; non-unique items are never free extra garments
		if (freeExtraGarment)
			return 0;
		// id returns a long, which is narrowed to int here.
		return (int) id("select count(*) from NONUNIQUEITEM where WEARERINVENTORY_ID = ? and FLAG_ID is null", wearerInventoryID);
	}

	@Override
	public void deleteCancelledScanFromOSB(long paramLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("deleteCancelledScanFromOSB is not written yet");
	}

	@Override
	public ArrayList getScanHistory(long paramLong, int paramInt) throws ServerArchipelException {
		throw new UnsupportedOperationException("getScanHistory is not written yet");
	}

	@Override
	public void updateTransactionForLastScan(long paramLong1, long paramLong2, long paramLong3, long paramLong4) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateTransactionForLastScan is not written yet");
	}

	@Override
	public TreatmentScan getTreatmentScanInfo(long paramLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("getTreatmentScanInfo is not written yet");
	}

	@Override
	public ArrayList getTreatmentScanCharacteristics(long paramLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("getTreatmentScanCharacteristics is not written yet");
	}

	@Override
	public long getNoOfUniqueItemNonPoolForReplacementFlag(long paramLong, boolean paramBoolean1, Boolean paramBoolean, boolean paramBoolean2) throws ServerArchipelException {
		throw new UnsupportedOperationException("getNoOfUniqueItemNonPoolForReplacementFlag is not written yet");
	}

	@Override
	public long getNoOfUniqueItemNonPoolForBothReplacementFlag(long wearerInventoryID, boolean selectionOnDate, Boolean freeExtraGarment) throws ServerArchipelException {
		// the garments of wearer inventory wearerInventoryID with the automatic flag "Item to be replaced" of the session's plant,
		// from today on as well as later on (with selectionOnDate only those flagged on today or before); of the free extra
		// garments (freeExtraGarment true), of the others (false) or of both (null)
		List<Object> params = new ArrayList<>();
		// Parameters are added in the order their placeholders appear: inventory, optional
		// free-extra value, flag ID, optional date.
		params.add(wearerInventoryID);
		String free = "";
		if (freeExtraGarment != null) {
			free = FREE_EXTRA;
			params.add(freeExtraGarment ? "Y" : "N");
		}
		params.add(autoFlagID(TO_BE_REPLACED_FLAG));
		String onDate = "";
		if (selectionOnDate) {
			onDate = " and (UF.STARTDATE is null or UF.STARTDATE <= ?)";
			// Today is passed as a java.sql.Date of the current time.
			params.add(new Date(System.currentTimeMillis()));
		}
		return id("select count(*) from UNIQUEITEM UI where UI.WEARERINVENTORY_ID = ?" + free
				+ " and exists (select 1 from UNIQUEITEMFLAG UF where UF.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UF.FLAG_ID = ?" + onDate + ")", params.toArray());
	}

	@Override
	public long getNoOfNonUniqueItemForBothReplacementFlag(long wearerInventoryID, boolean selectionOnDate, Boolean freeExtraGarment) throws ServerArchipelException {
		// the non-unique items of wearer inventory wearerInventoryID with the automatic flag "Item to be replaced" of the session's
		// plant (with selectionOnDate only those flagged on today or before); non-unique items are never free extra garments
		if (Boolean.TRUE.equals(freeExtraGarment))
			return 0;
		List<Object> params = new ArrayList<>();
		params.add(wearerInventoryID);
		// The flag ID follows the inventory; the optional date comes last, matching the
		// placeholder order.
		params.add(autoFlagID(TO_BE_REPLACED_FLAG));
		String onDate = "";
		if (selectionOnDate) {
			onDate = " and (FLAGSTARTDATE is null or FLAGSTARTDATE <= ?)";
			params.add(new Date(System.currentTimeMillis()));
		}
		return id("select count(*) from NONUNIQUEITEM where WEARERINVENTORY_ID = ? and FLAG_ID = ?" + onDate, params.toArray());
	}

	@Override
	public int getNoOfUniqueItemsCustomerOwned(long wearerInventoryID, Boolean freeExtraGarment) throws ServerArchipelException {
		// the customer-owned garments of wearer inventory wearerInventoryID: the free extra garments (true), the others (false) or all (null)
		if (freeExtraGarment == null)
			return (int) id("select count(*) from UNIQUEITEM UI where UI.WEARERINVENTORY_ID = ? and UI.CUSTOMEROWNED = 'Y'", wearerInventoryID);
		// Only in this branch is FREE_EXTRA appended, with its 'Y' or 'N' bound after the
		// inventory.
		return (int) id("select count(*) from UNIQUEITEM UI where UI.WEARERINVENTORY_ID = ? and UI.CUSTOMEROWNED = 'Y'" + FREE_EXTRA, wearerInventoryID,
				freeExtraGarment ? "Y" : "N");
	}

	/** The automatic flag of the decrease of a wearer inventory ("Quit Wearer Inventory"), as PDWearerInventory puts it. */
	static final int QUIT_WEARER_INVENTORY_FLAG = 2;
	/** The automatic flag "Item to be replaced". */
	static final int TO_BE_REPLACED_FLAG = 6;
	/** Whether the garment UI is a free extra garment (one parameter, 'Y' or 'N'). */
	static final String FREE_EXTRA = " and coalesce(UI.FREEEXTRAGARMENT, 'N') = ?";

	/** The ID of the automatic flag of the type in the session's plant, or -1 when the plant has none. */
	private long autoFlagID(int autoFlagType) throws ServerArchipelException {
		// The flag is looked up through AppServer on each call, for the plant of the current
		// session.
		obvatia.bl.garment.Flag flag = obvatia.bl.session.AppServer.getInstance().getAutoFlag(autoFlagType, getSession().getCurrentPlantID());
		return flag != null ? flag.getID() : -1;
	}

	@Override
	public boolean isStockInventoryAlreadyScanned(String paramString) throws ServerArchipelException {
		throw new UnsupportedOperationException("isStockInventoryAlreadyScanned is not written yet");
	}

	@Override
	public void updateScanForOnSiteScan(String paramString1, long paramLong1, Timestamp paramTimestamp, long paramLong2, long paramLong3, String paramString2) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateScanForOnSiteScan is not written yet");
	}

	@Override
	public long getNoOfNonUniqueItemForReplacementFlag(long paramLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("getNoOfNonUniqueItemForReplacementFlag is not written yet");
	}

	@Override
	public List<Scan> getCollectionForWNC(long paramLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollectionForWNC is not written yet");
	}

	@Override
	public boolean ExistsIssueScanPool(long paramLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("ExistsIssueScanPool is not written yet");
	}

	@Override
	public String getSortStringFromDB(long paramLong1, long paramLong2, long paramLong3, boolean paramBoolean) throws ServerArchipelException {
		throw new UnsupportedOperationException("getSortStringFromDB is not written yet");
	}

	@Override
	public void callImportSoilScan(Plant plant, String fileName) throws SQLException {
		// the soil-scan file (in IMPDIRSOILSCAN): one ID code a line, optionally ";yyyyMMddHHmmss";
		// each known item gets a soil scan (transaction type 120) at the plant's first business unit
		try {
			// The directory comes from the plant's IMPDIRSOILSCAN setting; all scans go to the
			// business unit with the lowest ID in the plant.
			java.io.File file = new java.io.File(obvatia.bl.session.AppServer.getInstance().getStringSettingValue(plant, "IMPDIRSOILSCAN"), fileName);
			long buID = id("select min(BUSINESSUNIT_ID) from BUSINESSUNIT where PLANT_ID = ?", plant.getID());
			for (String line : java.nio.file.Files.readAllLines(file.toPath())) {
				// A line is trimmed and split on ';'; a blank line yields one empty field and is
				// skipped, and a line such as "X1" gets the current time.
				String[] fields = line.trim().split(";");
				if (fields[0].isEmpty()) {
					continue;
				}
				// A time that does not parse throws, which is wrapped below and stops the import
				// at that line.
				Timestamp at = fields.length > 1 ? new Timestamp(new java.text.SimpleDateFormat("yyyyMMddHHmmss").parse(fields[1].trim()).getTime())
						: new Timestamp(System.currentTimeMillis());
				// One scan is created for each UNIQUEITEM row with this PRIMARYID; an unknown code
				// creates none.
				for (Scan scan : rows("select UNIQUEITEM_ID, SECONDARYID, STATUS_ID, STAY_ID, CUSTOMER_ID, CUSTOMEROWNED from UNIQUEITEM where PRIMARYID = ?", rs -> {
					Scan s = new Scan();
					s.setUniqueItemLink(new UniqueItemLink(rs.getLong(1)));
					s.setSecondaryID(rs.getString(2));
					// Status, stay and customer are optional; only positive values become
					// references.
					long status = optLong(rs, 3), stay = optLong(rs, 4), customer = optLong(rs, 5);
					s.setStatus(status > 0 ? new Status(status) : null);
					s.setStay(stay > 0 ? new Stay(stay) : null);
					s.setCustomerLink(customer > 0 ? new CustomerLink(customer) : null);
					s.setCustomerOwned("Y".equals(rs.getString(6)));
					return s;
				}, fields[0])) {
					scan.setPrimaryID(fields[0]);
					scan.setTransactionType(new TransactionType(120L));
					scan.setBusinessUnit(new BusinessUnit(buID));
					scan.setScanTimestamp(at);
					// Week, year and day number are derived from the scan time through
					// ABSDateUtils.
					scan.setWeek(obvatia.util.ABSDateUtils.getWeekNumber(at));
					scan.setYear(obvatia.util.ABSDateUtils.getYearNumberOfWeek(at));
					scan.setDayNo(obvatia.util.ABSDateUtils.getABSDayOfWeek(at));
					create(scan);
					// LASTSCANDATE takes this line's time as is, without being compared with its
					// current value.
					execute("update UNIQUEITEM set LASTSCANDATE = ? where UNIQUEITEM_ID = ?", at, scan.getUniqueItemLink().getID());
				}
			}
		} catch (Exception e) {
			// Any failure, including a missing file or a bad time, is reported as an SQLException
			// that names the file.
			throw new SQLException("Soil-scan file " + fileName + ": " + e.getMessage(), e);
		}
	}

	@Override
	public void updateBatchNumberForScan(long scanID, String batchNumber) throws ServerArchipelException {
		// Also stamps the session user and the current time; an unknown scanID updates nothing and
		// raises no error.
		execute("update SCAN set BATCHNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SCAN_ID = ?",
				batchNumber, getSysUserID(), new Timestamp(System.currentTimeMillis()), scanID);
	}

	@Override
	public Scan getLastChronologicalScan(long uniqueItemID) throws ServerArchipelException {
		// Newest scan first; at equal timestamps the higher SCAN_ID wins.
		return first("select " + TABLE_COLUMNS + " from SCAN where UNIQUEITEMLINK_ID = ? order by SCANTIMESTAMP desc, SCAN_ID desc", uniqueItemID);
	}

	@Override
	public Scan getNextChronologicalScan(Timestamp scanTimestamp, long uniqueItemID) throws ServerArchipelException {
		// Strictly later timestamps only, so a scan at the same moment is not returned; the
		// earliest of the later scans comes first.
		return first("select " + TABLE_COLUMNS + " from SCAN where UNIQUEITEMLINK_ID = ? and SCANTIMESTAMP > ? order by SCANTIMESTAMP, SCAN_ID", uniqueItemID, scanTimestamp);
	}

	@Override
	public void updateNextUniqueItemScan(long scanID, long prevStayID) throws ServerArchipelException {
		// a scan put before scan scanID: that scan now comes from the stay of the new one
		execute("update SCAN set PREVSTAY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SCAN_ID = ?", prevStayID, getSysUserID(), new Timestamp(System.currentTimeMillis()), scanID);
	}

	@Override
	public void batchInsertScans(ArrayList<Scan> scans, long paramLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("batchInsertScans is not written yet");
	}

	@Override
	public boolean existsLaterScan(long uniqueItemID, Timestamp scanTimestamp) throws ServerArchipelException {
		// True when the query finds any scan of the item strictly after scanTimestamp; one at the
		// same moment does not count.
		return id("select SCAN_ID from SCAN where UNIQUEITEMLINK_ID = ? and SCANTIMESTAMP > ?", uniqueItemID, scanTimestamp) > 0;
	}

	@Override
	public List<Timestamp> getLastThreeRewashesForUniqueItem(long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getLastThreeRewashesForUniqueItem is not written yet");
	}

	@Override
	public void createScanForPNContainerContentUIForUnloadScan(long paramLong1, Timestamp paramTimestamp, long paramLong2) throws ServerArchipelException {
		throw new UnsupportedOperationException("createScanForPNContainerContentUIForUnloadScan is not written yet");
	}

	@Override
	public void updateScansORPacksForCancelPackingNote(long paramLong1, long paramLong2) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateScansORPacksForCancelPackingNote is not written yet");
	}

	@Override
	public void updateScansForCancelPackingNote(long paramLong1, long paramLong2) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateScansForCancelPackingNote is not written yet");
	}

	@Override
	public void updateScansforDeleteDeliveryScansForCancelPackingNote(long packingNoteID) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateScansforDeleteDeliveryScansForCancelPackingNote is not written yet");
	}

	@Override
	public Customer getLastScannedCustomer(long paramLong, String paramString) throws ServerArchipelException {
		throw new UnsupportedOperationException("getLastScannedCustomer is not written yet");
	}

	@Override
	public long getLastSystemUserIDThatMarkedAnUniqueItemAsSortedByRouteControlBulkPackingID(long routeControlBulkPackingID) throws ServerArchipelException {
		// the user of the latest scan that stored a mat in the hive (transaction type 7) of the mats in the active stock location
		// of the bulk packing line (as the line's scan relates them); -1 when none
		return id("select S.SYSTEMUSER_ID from SCAN S join UNIQUEITEM UI on UI.UNIQUEITEM_ID = S.UNIQUEITEMLINK_ID join ROUTECONTROLBULKPACKING T"
				+ " on T.ACTIVESTOCKLOCATION_ID = UI.ACTIVESTOCKLOCATION_ID where T.ROUTECONTROLBULKPACKING_ID = ? and S.TRANSACTIONTYPE_ID = 7"
				+ " order by S.SCANTIMESTAMP desc, S.SCAN_ID desc", routeControlBulkPackingID);
	}

	@Override
	public long getLastSystemUserIDThatMarkedAnUniqueItemAsSortedByUniqueID(long uniqueItemID) throws ServerArchipelException {
		// the user of the latest scan that stored the mat in the hive (transaction type 7, as the bulk packing assistant scans it); -1 when none
		return id("select SYSTEMUSER_ID from SCAN where UNIQUEITEMLINK_ID = ? and TRANSACTIONTYPE_ID = 7 order by SCANTIMESTAMP desc, SCAN_ID desc", uniqueItemID);
	}

	@Override
	public long getLastOnSiteSoilScanPDA(long uniqueItemID) throws ServerArchipelException {
		// the latest scan of the item's soiled collection on site by the Item Dispense app (transaction type 75, 515 in its
		// in-scan mode); -1 when none
		return id("select SCAN_ID from SCAN where UNIQUEITEMLINK_ID = ? and TRANSACTIONTYPE_ID in (75, 515) order by SCANTIMESTAMP desc, SCAN_ID desc",
				uniqueItemID);
	}

	@Override
	public void createScanFlagForIDA(long scanID, long flagID) throws ServerArchipelException {
		// the flag flagID that the Item Dispense app raised at the soiled collection scan scanID
		execute("insert into SCANFLAG (SCAN_ID, FLAG_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)", scanID, flagID, getSysUserID(),
				new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public boolean existsInscanAfterLastOutscanForUniqueItem(String paramString, long paramLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsInscanAfterLastOutscanForUniqueItem is not written yet");
	}

	@Override
	public boolean existsInscanForGivenScanTimestamp(String paramString, long paramLong, Timestamp scanTimestamp) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsInscanForGivenScanTimestamp is not written yet");
	}

	@Override
	public boolean isPDASoilTransactionProcessed(long paramLong, String paramString) throws ServerArchipelException {
		throw new UnsupportedOperationException("isPDASoilTransactionProcessed is not written yet");
	}

}
