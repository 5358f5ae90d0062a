/*
 * Reads and writes wearer employments in WEAREREMPLOYMENT and answers the queries built around
 * them. The constructor fills the SQL strings that the PersistenceDelegate base runs for create,
 * load, store, remove and row locking; bindFields and read map the columns of TABLE_COLUMNS in one
 * fixed order, and row turns the current result row into a new WearerEmployment for every query
 * here that returns whole employments. storeAll, loadAll and removeAll treat employments as
 * children of a wearer, keyed by WEARER_ID. The other methods run direct SQL for dispenser
 * transactions, budget totals, sequence numbers and the item dispense login. The wearer field is
 * set by setWearer and returned by getWearer; as a prototype bean, each instance holds its own.
 */
package obvatia.dal.garment;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.DTOCodeDouble;
import obvatia.dto.garment.DTOWearerEmployment;
import obvatia.dto.garment.DTOWearerEmploymentSmall;
import obvatia.dto.id.ItemDispenseWearerEmploymentDTO;
import obvatia.dto.id.ItemDispenseWebUserDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persists WearerEmployment rows in WEAREREMPLOYMENT.
 */
@Repository
@Scope("prototype")
public class PDWearerEmployment extends PersistenceDelegate<WearerEmployment> implements IPDWearerEmployment {

	/**
	 * Table name, shared with the base class as ID_TABLE and used in the collection query.
	 */
	static final String TABLE = "WEAREREMPLOYMENT";
	/**
	 * The column order here is the contract for read and row: the first column must be the id and
	 * the rest must follow the order in which read consumes them. The queries over WE and W joins
	 * prefix each name with WE. by string replace, so renaming or reordering a column means
	 * changing read, bindFields, CREATE and STORE together.
	 */
	static final String TABLE_COLUMNS = "WEAREREMPLOYMENT_ID, CARDNUMBER, DELIVERYPOINT_ID, DISPENSECREDIT, DISTRIBUTIONPOINT_ID, FLAG_ID, FLAGSTARTDATE, LOCKER_ID, SEQUENCENUMBER, WEARER_ID, WEARERFUNCTION_ID, EMBROIDERYLETTERINGLINE1, EMBROIDERYLETTERINGLINE2, EMBROIDERYLETTERINGLINE3, GARMENTDISPENSER_ID, SYSTEMUSER_ID, TIMESTAMP";

	/** The wearer that the caller works on (set by setWearer); this PD is a prototype bean. */
	private Wearer wearer;

	/**
	 * Every statement is built once per bean instance. CREATE gets 17 placeholders, one per column
	 * in TABLE_COLUMNS, while STORE sets the 16 non-id columns and takes the id last in its where
	 * clause.
	 */
	public PDWearerEmployment() {
		ID_TABLE = TABLE;
		TABLE_FIELDS = TABLE_COLUMNS;
		// getParams(17) must stay equal to the number of names in TABLE_COLUMNS, or the insert
		// fails on a placeholder count mismatch.
		CREATE = "insert into WEAREREMPLOYMENT (" + TABLE_COLUMNS + ") values (" + getParams(17) + ")";
		LOAD = "select " + TABLE_COLUMNS + " from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = ?";
		STORE = "update WEAREREMPLOYMENT set CARDNUMBER = ?, DELIVERYPOINT_ID = ?, DISPENSECREDIT = ?, DISTRIBUTIONPOINT_ID = ?, FLAG_ID = ?, FLAGSTARTDATE = ?, LOCKER_ID = ?, SEQUENCENUMBER = ?, WEARER_ID = ?, WEARERFUNCTION_ID = ?, EMBROIDERYLETTERINGLINE1 = ?, EMBROIDERYLETTERINGLINE2 = ?, EMBROIDERYLETTERINGLINE3 = ?, GARMENTDISPENSER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEAREREMPLOYMENT_ID = ?";
		REMOVE = "delete from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = ?";
		// The for update clause locks the row for the rest of the transaction and returns who last
		// changed it and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = ? for update";
	}


	/**
	 * Binds the 16 non-id columns starting at col, in the order of STORE's set list. It returns
	 * the next free index so the caller can bind what follows, such as STORE's
	 * WEAREREMPLOYMENT_ID.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, WearerEmployment po, long sysUserID, int col) throws SQLException {
		stmt.setObject(col++, po.getCardNumber());
		setRef(stmt, col++, po.getDeliveryPoint());
		stmt.setInt(col++, po.getDispenseCredit());
		setRef(stmt, col++, po.getDistributionPoint());
		setRef(stmt, col++, po.getFlag());
		stmt.setDate(col++, po.getFlagStartDate());
		setRef(stmt, col++, po.getLocker());
		stmt.setShort(col++, po.getSequenceNumber());
		setRef(stmt, col++, po.getWearer());
		setRef(stmt, col++, po.getWearerFunction());
		stmt.setObject(col++, po.getEmbroideryLetteringLine1());
		stmt.setObject(col++, po.getEmbroideryLetteringLine2());
		stmt.setObject(col++, po.getEmbroideryLetteringLine3());
		setRef(stmt, col++, po.getGarmentDispenser());
		// The system user comes from the caller, not from the object, so each write stamps the
		// user doing it.
		stmt.setLong(col++, sysUserID);
		// TIMESTAMP is always the application server's clock at bind time. Any value held in the
		// object is ignored.
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	/**
	 * Delegates to the static read so that row and the instance path share one column mapping.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, WearerEmployment po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Reads the columns in TABLE_COLUMNS order, starting at col, and returns the index after the
	 * last one read. Callers whose select puts other columns first can therefore pass a later
	 * start.
	 */
	static int read(ResultSet rs, WearerEmployment po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setCardNumber(rs.getString(col++));
		{ long id = rs.getLong(col++); po.setDeliveryPoint(id > 0 ? new DeliveryPoint(id) : null); }
		// A NULL DISPENSECREDIT reads as 0, because getInt maps SQL NULL to 0.
		po.setDispenseCredit(rs.getInt(col++));
		{ long id = rs.getLong(col++); po.setDistributionPoint(id > 0 ? new DistributionPoint(id) : null); }
		{ long id = rs.getLong(col++); po.setFlag(id > 0 ? new Flag(id) : null); }
		po.setFlagStartDate(rs.getDate(col++));
		{ long id = rs.getLong(col++); po.setLocker(id > 0 ? new Locker(id) : null); }
		// A NULL SEQUENCENUMBER reads as 0 for the same reason.
		po.setSequenceNumber(rs.getShort(col++));
		{ long id = rs.getLong(col++); po.setWearer(id > 0 ? new Wearer(id) : null); }
		{ long id = rs.getLong(col++); po.setWearerFunction(id > 0 ? new WearerFunction(id) : null); }
		po.setEmbroideryLetteringLine1(rs.getString(col++));
		po.setEmbroideryLetteringLine2(rs.getString(col++));
		po.setEmbroideryLetteringLine3(rs.getString(col++));
		{ long id = rs.getLong(col++); po.setGarmentDispenser(id > 0 ? new GarmentDispenser(id) : null); }
		// SYSTEMUSER_ID and TIMESTAMP come last, matching their place in TABLE_COLUMNS.
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	/**
	 * Builds the where clause from the selection criteria. When getSQLWhere gives null, the query
	 * has no where clause and returns every row of the table, ordered by id.
	 */
	@Override
	public ArrayList<WearerEmployment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_COLUMNS + " from " + TABLE + (where != null ? " where " + where : "") + " order by WEAREREMPLOYMENT_ID", sc, PDWearerEmployment::row);
	}

	/** Property names map to the columns of the same name in upper case (ids and objects to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Maps a WearerEmployment property to its column for criteria built on property names. The
		// named cases cover the reference properties, whose column carries an _ID suffix, and the
		// plain ones.
		switch (property) {
		case "cardNumber":
			return "CARDNUMBER";
		case "deliveryPoint":
			return "DELIVERYPOINT_ID";
		case "dispenseCredit":
			return "DISPENSECREDIT";
		case "distributionPoint":
			return "DISTRIBUTIONPOINT_ID";
		case "flag":
			return "FLAG_ID";
		case "flagStartDate":
			return "FLAGSTARTDATE";
		case "locker":
			return "LOCKER_ID";
		case "sequenceNumber":
			return "SEQUENCENUMBER";
		case "wearer":
			return "WEARER_ID";
		case "wearerFunction":
			return "WEARERFUNCTION_ID";
		case "embroideryLetteringLine1":
			return "EMBROIDERYLETTERINGLINE1";
		case "embroideryLetteringLine2":
			return "EMBROIDERYLETTERINGLINE2";
		case "embroideryLetteringLine3":
			return "EMBROIDERYLETTERINGLINE3";
		case "garmentDispenser":
			return "GARMENTDISPENSER_ID";
		default:
			// Any other property is only upper-cased, with no suffix added. For example,
			// "timestamp" gives "TIMESTAMP".
			return property.toUpperCase();
		}
	}

	/** The row that rs stands on, read into a new WearerEmployment. */
	static WearerEmployment row(ResultSet rs) throws SQLException {
		// Reading always starts at column 1, so any query passed to row or its method reference
		// must select exactly TABLE_COLUMNS first.
		WearerEmployment po = new WearerEmployment();
		read(rs, po, 1);
		return po;
	}

	/** Stores the children of the parent by their db flag: 'D' removed, 'I' created under the parent, 'U' stored. */
	@Override
	public void storeAll(long parentID, List<WearerEmployment> objectList) throws ServerArchipelException {
		// The plain form always does full creates and stores, never the info variants.
		storeAll(parentID, objectList, false);
	}

	@Override
	public void storeAll(long parentID, List<WearerEmployment> objectList, boolean onlyInfo) throws ServerArchipelException {
		// A null list is a no-op. An empty list also does nothing, because the loop never runs.
		if (objectList == null) {
			return;
		}
		for (WearerEmployment po : objectList) {
			// The objects are handled in list order, and any flag other than 'D', 'I' or 'U'
			// leaves the object untouched.
			switch (po.getDbFlag()) {
			case 'D':
				remove(po.getID(), false, false);
				break;
			case 'I':
				if (onlyInfo) {
					createInfo(po);
				} else {
					create(po);
				}
				// Runs after create, so it uses the id the object holds once created. It moves the
				// new row under parentID whatever WEARER_ID the object carried.
				execute("update WEAREREMPLOYMENT set WEARER_ID = ? where WEAREREMPLOYMENT_ID = ?", parentID, po.getID());
				break;
			case 'U':
				if (onlyInfo) {
					storeInfo(po);
				} else {
					store(po);
				}
				// Updated rows are also reattached to parentID. Storing a child under another
				// parent therefore moves it.
				execute("update WEAREREMPLOYMENT set WEARER_ID = ? where WEAREREMPLOYMENT_ID = ?", parentID, po.getID());
				break;
			default:
				break;
			}
		}
	}

	/** The children of the parent. */
	@Override
	public ArrayList<WearerEmployment> loadAll(long parentID) throws ServerArchipelException {
		// Ordered by id, so employments come back in the order they were inserted under the
		// wearer, not by sequence number.
		return rows("select " + TABLE_COLUMNS + " from WEAREREMPLOYMENT where WEARER_ID = ? order by WEAREREMPLOYMENT_ID", PDWearerEmployment::row, parentID);
	}

	@Override
	public void removeAll(long parentID) throws ServerArchipelException {
		// The one-argument form always asks for a no-data error when the wearer has no
		// employments.
		removeAll(parentID, true);
	}

	@Override
	public void removeAll(long parentID, boolean throwNoDataFound) throws ServerArchipelException {
		// execute returns the number of rows deleted. Zero rows together with throwNoDataFound
		// passes a NO_DATA_FOUND SQLException to ExceptionHandlerServer, while the two-argument
		// form with false accepts a wearer that has no employments.
		if (execute("delete from WEAREREMPLOYMENT where WEARER_ID = ?", parentID) == 0 && throwNoDataFound) {
			ExceptionHandlerServer.handle(new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
		}
	}

	@Override
	public List<DTOWearerEmploymentSmall> getShortWearerEmploymentsForCustomer(long customerID, boolean onlyActive, SelectionCriteria identifiers) throws ServerArchipelException {
		throw new UnsupportedOperationException("getShortWearerEmploymentsForCustomer is not written yet");
	}

	@Override
	public int getNumberOfEmployments(long wearerID) throws obvatia.exceptions.ServerArchipelException {
		// Counts by loading every matching id and taking the list size, so the count equals the
		// number of the wearer's rows.
		return ids("select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ?", wearerID).size();
	}

	@Override
	public java.util.ArrayList getInfoCollection(long WEARER_ID) throws obvatia.exceptions.ServerArchipelException {
		// The employments of the wearer, by sequence number.
		return rows("select " + TABLE_COLUMNS + " from WEAREREMPLOYMENT where WEARER_ID = ? order by SEQUENCENUMBER", PDWearerEmployment::row, WEARER_ID);
	}

	@Override
	public void loadJustInfo( obvatia.bl.PersistentObject wearerEmployment) throws obvatia.exceptions.ServerArchipelException, java.sql.SQLException {
		// The cast means the object passed in must be a WearerEmployment.
		loadInfo((WearerEmployment) wearerEmployment);
	}

	@Override
	public void loadRelatedInfo(obvatia.bl.garment.WearerEmployment wearerEmployment) throws obvatia.exceptions.ServerArchipelException {
		// Fills the wearer of the employment (an employment given by its ID only is loaded first).
		if (wearerEmployment.getWearer() == null) {
			// An employment given by its id alone has a null wearer, so its row is loaded first to
			// learn WEARER_ID.
			loadInfo(wearerEmployment);
		}
		// Loads the wearer only when the reference holds a positive id. read sets a null wearer
		// for id 0, so a row with no wearer stops here.
		if (wearerEmployment.getWearer() != null && wearerEmployment.getWearer().getID() > 0) {
			getPersistenceDelegateByPO(Wearer.class).loadInfo(wearerEmployment.getWearer());
		}
	}

	@Override
	public void loadInfoForPrintQueue(obvatia.bl.garment.WearerEmployment wearerEmployment) throws obvatia.exceptions.ServerArchipelException {
		// The employment with its wearer, for the label.
		loadInfo(wearerEmployment);
		// Runs after loadInfo, so the wearer reference is normally set by then. loadRelatedInfo
		// then only fills the wearer's own info.
		loadRelatedInfo(wearerEmployment);
	}

	@Override
	public obvatia.bl.garment.WearerEmployment loadReplacementInfo(obvatia.bl.garment.WearerEmployment wearerEmployment, long id) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("loadReplacementInfo is not written yet");
	}

	@Override
	public void loadWithoutWearerInventories(obvatia.bl.PersistentObject wearerEmployment) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("loadWithoutWearerInventories is not written yet");
	}

	@Override
	public java.util.ArrayList loadEveryting(long wearerEmploymentID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("loadEveryting is not written yet");
	}

	@Override
	public void setWearer(obvatia.bl.garment.Wearer wearer)  {
		// Only stores the reference. Nothing in this bean loads or persists through it, and
		// getWearer returns it unchanged.
		this.wearer = wearer;
	}

	@Override
	public void createGDTransactionsForChangeWearer(obvatia.bl.garment.WearerEmployment wearerEmployment) throws obvatia.exceptions.ServerArchipelException {
		// An employment linked to a garment dispenser sends the changed wearer to it: a wearer
		// change (type 11) to send, with the wearer's number, names, sex and dates, the card number
		// and the dispenser's code.
		if (wearerEmployment.getGarmentDispenser() == null || wearerEmployment.getGarmentDispenser().getID() <= 0) {
			// Without a dispenser reference with a positive id, no transaction is made.
			return;
		}
		// The dispenser is matched by the id on the object, not by the row's GARMENTDISPENSER_ID.
		// The wearer is found through the employment row.
		GDTransaction t = firstRow("select W.CUSTOMER_ID, W.WEARERNUMBER, W.NAME, W.FIRSTNAME, W.SEX, W.DATEACTIVE, W.DATEINACTIVE, W.DUMMYFORPOOL, GD.CODE"
				+ " from WEAREREMPLOYMENT WE, WEARER W, GARMENTDISPENSER GD where WE.WEAREREMPLOYMENT_ID = ? and W.WEARER_ID = WE.WEARER_ID"
				+ " and GD.GARMENTDISPENSER_ID = ?", rs -> {
					GDTransaction gdt = new GDTransaction();
					gdt.setCustomer(new Customer(rs.getLong(1)));
					gdt.setWearerNumber(rs.getInt(2));
					gdt.setWearerName(rs.getString(3));
					gdt.setWearerFirstName(rs.getString(4));
					gdt.setSex(rs.getString(5));
					gdt.setWearerDateActive(rs.getDate(6));
					gdt.setWearerDateInactive(rs.getDate(7));
					// DUMMYFORPOOL counts as true only for exactly "Y"; NULL or any other value
					// gives false.
					gdt.setDummyForPool("Y".equals(rs.getString(8)));
					gdt.setGarmentDispenserCode(rs.getString(9));
					return gdt;
				}, wearerEmployment.getID(), wearerEmployment.getGarmentDispenser().getID());
		// When firstRow yields null, the join found no row (no such employment, wearer or
		// dispenser), and no transaction is created.
		if (t == null) {
			return;
		}
		t.setGdTransactionType(11);
		t.setCardNumber(wearerEmployment.getCardNumber());
		// The creation date is today's date on the application server's clock.
		t.setCreationDate(new Date(System.currentTimeMillis()));
		// The status is looked up by the pair "GD", "10" in the session's locale through
		// AppServer, then created through the GDTransaction delegate.
		t.setStatus(new Status(AppServer.getInstance().getStatusID("GD", "10", getSession().getLocale())));
		getPersistenceDelegateByPO(GDTransaction.class).create(t);
	}

	@Override
	public void createGDTransactionForReturnToStockOrRag(obvatia.bl.plant.BusinessUnit businessUnit, obvatia.bl.garment.WearerEmployment wearerEmployment, obvatia.bl.scan.UniqueItem oldScan, obvatia.bl.product.SizeDefinition sizeDefinition, obvatia.bl.garment.QualityGrade qualityGrade, boolean hasTransactions) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("createGDTransactionForReturnToStockOrRag is not written yet");
	}

	@Override
	public void createGDTransactionsRagOrDisconnectUniqueItems(obvatia.bl.garment.WearerEmployment wearerEmployment, boolean hasTransactions) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("createGDTransactionsRagOrDisconnectUniqueItems is not written yet");
	}

	@Override
	public void createGDTransactionsProductWearerInventory(obvatia.bl.garment.WearerEmployment wearerEmployment, boolean hasTransactions) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("createGDTransactionsProductWearerInventory is not written yet");
	}

	@Override
	public void createGDTransactionsForDeleteOrDisconnect(obvatia.bl.garment.WearerEmployment wearerEmployment, boolean hasTransactions) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("createGDTransactionsForDeleteOrDisconnect is not written yet");
	}

	@Override
	public void createGDTransactionsForInsert(obvatia.bl.garment.WearerEmployment wearerEmployment, boolean hasTransactions) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("createGDTransactionsForInsert is not written yet");
	}

	@Override
	public void createGDTransactionsIssueUniqueItems(obvatia.bl.garment.WearerEmployment wearerEmployment) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("createGDTransactionsIssueUniqueItems is not written yet");
	}

	@Override
	public List<WearerEmployment> getEmploymentsWithGarmentDispenser(long customerID, String plantID, String costCenter) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getEmploymentsWithGarmentDispenser is not written yet");
	}

	@Override
	public List<UniqueItemNonPool> getGarmentsInCirculation(long customerID, String plantID, String costCenter, Date dateFrom, Date dateTo) throws ServerArchipelException {
		throw new UnsupportedOperationException("getGarmentsInCirculation is not written yet");
	}

	@Override
	public List<UniqueItemNonPool> getGarmentsInCirculation(long customerID, String plantID, String costCenter, Date dateFrom, Date dateTo, boolean withNonUniqueItems) throws ServerArchipelException {
		throw new UnsupportedOperationException("getGarmentsInCirculation is not written yet");
	}

	@Override
	public long getWearerEmploymentIDWithGD(long wearerID) throws obvatia.exceptions.ServerArchipelException {
		// The wearer's first employment linked to a garment dispenser, -1 when none.
		return id("select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ? and GARMENTDISPENSER_ID is not null "
				+ "order by SEQUENCENUMBER, WEAREREMPLOYMENT_ID", wearerID);
	}

	@Override
	public boolean existsEmploymentsWithGarmentDispenser(long customerID) throws obvatia.exceptions.ServerArchipelException {
		// Any matching row with a positive id makes the answer true, so one employment with a
		// dispenser among all the customer's wearers is enough.
		return id("select WE.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT WE, WEARER W where WE.WEARER_ID = W.WEARER_ID and W.CUSTOMER_ID = ? and WE.GARMENTDISPENSER_ID is not null", customerID) > 0;
	}

	@Override
	public String getCostCenterCodeForInitialUpload(long wearerEmpID, String costCenter, long customerID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getCostCenterCodeForInitialUpload is not written yet");
	}

	@Override
	public long getDistributionPointNumberForExportToGD(long wearerEmpID, String distNumber, long customerID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getDistributionPointNumberForExportToGD is not written yet");
	}

	@Override
	public void connectNotConnectedWearers(long webUserIdLong, long returnWerkplek) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("connectNotConnectedWearers is not written yet");
	}

	@Override
	public java.util.ArrayList getCollectionForWEB(long id) throws obvatia.exceptions.ServerArchipelException {
		// The web portal passes the wearer: its employments active today, by sequence number.
		Date today = new Date(System.currentTimeMillis());
		// The two date placeholders take the same today value, once for the start bound and once
		// for the end bound. A NULL start or end counts as open, so an employment active from
		// today or ending today still counts.
		return rows("select " + TABLE_COLUMNS + " from WEAREREMPLOYMENT where WEARER_ID = ? and (DATEACTIVE is null or DATEACTIVE <= ?)"
				+ " and (DATEINACTIVE is null or DATEINACTIVE >= ?) order by SEQUENCENUMBER", PDWearerEmployment::row, id, today, today);
	}

	@Override
	public void renumberEmployments(long wearerID, short seqNo) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("renumberEmployments is not written yet");
	}

	@Override
	public void updateInfoForSetExternalLockerToFree(long wearerEmploymentID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("updateInfoForSetExternalLockerToFree is not written yet");
	}

	@Override
	public void updateInfoForSetLockerToFree(long wearerEmploymentID) throws obvatia.exceptions.ServerArchipelException {
		// Clears only the locker reference and stamps the current user and time the same way
		// bindFields does. It does not check whether the row exists.
		execute("update WEAREREMPLOYMENT set LOCKER_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEAREREMPLOYMENT_ID = ?",
				getSysUserID(), new Timestamp(System.currentTimeMillis()), wearerEmploymentID);
	}

	@Override
	public boolean isAllInvetoryLinesWithPersonalizedGarments(long EMPLOYMENT_ID, long customerID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("isAllInvetoryLinesWithPersonalizedGarments is not written yet");
	}

	@Override
	public Date getWearerDateInactive(long wearerID) throws obvatia.exceptions.ServerArchipelException {
		// column returns the first column of every row. Only the first value is used, and an empty
		// list or a NULL date gives null.
		List<Object> l = column("select DATEINACTIVE from WEARER where WEARER_ID = ?", wearerID);
		// Converts through getTime, so any java.util.Date subtype the driver returns becomes a
		// java.sql.Date with the same milliseconds.
		return l.isEmpty() || l.get(0) == null ? null : new Date(((java.util.Date) l.get(0)).getTime());
	}

	@Override
	public void removeLink(long wearerEmploymentID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("removeLink is not written yet");
	}

	@Override
	public ArrayList getWearerAdminSearch( String likeClause, long CUSTOMER_ID, SelectionCriteria identifiers) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getWearerAdminSearch is not written yet");
	}

	@Override
	public WearerEmployment getMinOrMaxWearerEmployment(long WEARER_ID, boolean max) throws obvatia.exceptions.ServerArchipelException {
		// max only appends desc. For example, sequence numbers 1, 2 and 5 give the employment with
		// 1 when max is false and the one with 5 when it is true.
		return firstRow("select " + TABLE_COLUMNS + " from WEAREREMPLOYMENT where WEARER_ID = ? order by SEQUENCENUMBER" + (max ? " desc" : ""), PDWearerEmployment::row, WEARER_ID);
	}

	@Override
	public ArrayList getAllWearersForExtendedSearch(SelectionCriteria identifiers) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getAllWearersForExtendedSearch is not written yet");
	}

	@Override
	public ArrayList getAllWearersForExtendedSearch(SelectionCriteria identifiers, boolean includeInactiveEmployment) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getAllWearersForExtendedSearch is not written yet");
	}

	@Override
	public ArrayList getAllWearersForExtendedSearch(SelectionCriteria identifiers, boolean includeEmploymentNumber, boolean includeWearerNumber) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getAllWearersForExtendedSearch is not written yet");
	}

	@Override
	public long[] getWearerActualBudget(long wearerID, java.sql.Date dateFrom, java.sql.Date dateTo) throws obvatia.exceptions.ServerArchipelException {
		// The budget transactions of the wearer employment (callers pass its ID): [1] the actual budget and
		// [2] the actual reserved amount after the latest transaction up to dateTo (0 without one), [0] and
		// [3] the budget and reserved adjustments booked from dateFrom to dateTo.
		long[] budget = new long[4];
		// Only the first row of the newest transaction up to dateTo is read; the id breaks ties
		// between transactions on the same date. With no transaction, indexes 1 and 2 stay 0 from
		// the new array.
		firstRow("select ACTUALBUDGET, ACTUALRESERVED from WEARERBUDGETTRANSACTION where WEAREREMPLOYMENT_ID = ? and TRANSACTIONDATE <= ?"
				+ " order by TRANSACTIONDATE desc, WEARERBUDGETTRANSACTION_ID desc", rs -> {
			// The lambda writes into the shared array, so the value firstRow returns is not
			// needed.
			budget[1] = rs.getLong(1);
			budget[2] = rs.getLong(2);
			return budget;
		}, wearerID, dateTo);
		// Sums the adjustments in the inclusive range dateFrom to dateTo. coalesce turns an empty
		// range into 0. For example, adjustments of 100 and -30 in the range give budget[0] = 70.
		firstRow("select coalesce(sum(BUDGETADJUSTMENT), 0), coalesce(sum(RESERVEDADJUSTMENT), 0) from WEARERBUDGETTRANSACTION"
				+ " where WEAREREMPLOYMENT_ID = ? and TRANSACTIONDATE between ? and ?", rs -> {
			budget[0] = rs.getLong(1);
			budget[3] = rs.getLong(2);
			return budget;
		}, wearerID, dateFrom, dateTo);
		// Index layout: [0] budget adjustment sum, [1] actual budget, [2] actual reserved, [3]
		// reserved adjustment sum.
		return budget;
	}

	@Override
	public obvatia.bl.garment.Wearer getWearer()  {
		return wearer;
	}

	@Override
	public WearerEmployment getWearerEmploymentForMovingUniqueItems(long wearerEmploymentID) throws ServerArchipelException {
		return getWearerEmployment(wearerEmploymentID);
	}

	@Override
	public void createGDTransactionsRagOrDisconnectUniqueItems(WearerEmployment wearerEmployment, WearerInventory wearerInventory, boolean hasTransactions) throws ServerArchipelException {
		throw new UnsupportedOperationException("createGDTransactionsRagOrDisconnectUniqueItems is not written yet");
	}

	@Override
	public void createGDTransactionsRagOrDisconnectUniqueItems(WearerEmployment wearerEmployment, WearerInventory wearerInventory, boolean hasTransactions, UniqueItemNonPool uniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException("createGDTransactionsRagOrDisconnectUniqueItems is not written yet");
	}

	@Override
	public void createGDTransactionsProductWearerInventory(WearerEmployment wearerEmployment, WearerInventory wearerInventory, boolean hasTransactions) throws ServerArchipelException {
		throw new UnsupportedOperationException("createGDTransactionsProductWearerInventory is not written yet");
	}

	@Override
	public void createGDTransactionsIssueUniqueItems(WearerEmployment wearerEmployment, WearerInventory wearerInventory) throws ServerArchipelException {
		throw new UnsupportedOperationException("createGDTransactionsIssueUniqueItems is not written yet");
	}

	@Override
	public void createGDTransactionsIssueUniqueItems(WearerEmployment wearerEmployment, WearerInventory wearerInventory, UniqueItemNonPool uniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException("createGDTransactionsIssueUniqueItems is not written yet");
	}

	@Override
	public int getFirstAvailableSequence(long wearerID) throws ServerArchipelException {
		// Takes the highest sequence number of the wearer; a negative result is treated as no
		// employments.
		long max = id("select max(SEQUENCENUMBER) from WEAREREMPLOYMENT where WEARER_ID = ?", wearerID);
		// For example, a wearer with sequence numbers 1 and 3 gets 4, and a wearer with none gets
		// 1. Gaps below the maximum are never reused.
		return (int) (max < 0 ? 1 : max + 1);
	}

	@Override
	public void removeWearerEmploymentFlag(long wearerEmploymentID) throws ServerArchipelException {
		// Clears the flag and its start date together, so no start date is left behind without a
		// flag, and stamps the current user and time.
		execute("update WEAREREMPLOYMENT set FLAG_ID = null, FLAGSTARTDATE = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEAREREMPLOYMENT_ID = ?",
				getSysUserID(), new Timestamp(System.currentTimeMillis()), wearerEmploymentID);
	}

	@Override
	public Wearer loadWearerAndEmployments(long wearerID) throws ServerArchipelException {
		// A new Wearer holding only the id is filled through the Wearer delegate, then given its
		// employments in id order from loadAll.
		Wearer wearer = new Wearer(wearerID);
		getPersistenceDelegateByPO(Wearer.class).loadInfo(wearer);
		wearer.setWearerEmployments(loadAll(wearerID));
		return wearer;
	}

	@Override
	public ArrayList checkForEmbroideryLettering(ArrayList invs) throws ServerArchipelException {
		throw new UnsupportedOperationException("checkForEmbroideryLettering is not written yet");
	}

	@Override
	public boolean updateWearerEmploymentForLctTransaction(long wearerEmploymentID, long customerID, long wearerID,Date date, String eventCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWearerEmploymentForLctTransaction is not written yet");
	}

	@Override
	public boolean createWearerEmploymentForLctTransaction(long customerId, Wearer wearer, long plantID, Date date, String eventCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("createWearerEmploymentForLctTransaction is not written yet");
	}

	@Override
	public void storeGarmentBudgetTransactionForQuitWearer(WearerEmployment webTemp, long userID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("storeGarmentBudgetTransactionForQuitWearer is not written yet");
	}

	@Override
	public WearerEmployment loadWEBudgetInfo(long wearerEmploymentID) throws obvatia.exceptions.ServerArchipelException {
		return getWearerEmployment(wearerEmploymentID);
	}

	@Override
	public void storeGarmentBudgetTransaction(WearerEmployment webTemp) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("storeGarmentBudgetTransaction is not written yet");
	}

	@Override
	public long getMainCustomerDeliveryPointID(long customrtID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getMainCustomerDeliveryPointID is not written yet");
	}

	@Override
	public java.util.ArrayList getInfoCollection(long CUSTOMER_ID, boolean postponedOrders) throws obvatia.exceptions.ServerArchipelException {
		// The employments of the customer's wearers; with postponedOrders only those with a work
		// order needed later than today.
		Date today = new Date(System.currentTimeMillis());
		// Every column is prefixed with WE. because WEARER_ID exists in both joined tables. The
		// select list keeps TABLE_COLUMNS order, so row can still read from column 1.
		return rows("select " + "WE." + TABLE_COLUMNS.replace(", ", ", WE.") + " from WEAREREMPLOYMENT WE, WEARER W where W.WEARER_ID = WE.WEARER_ID and W.CUSTOMER_ID = ?"
				+ " and (? = 'N' or exists (select 1 from WORKORDER WO where WO.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID and WO.NEEDEDDATE > ?))"
				+ " order by W.WEARERNUMBER, WE.SEQUENCENUMBER", PDWearerEmployment::row, CUSTOMER_ID, postponedOrders, today);
	}

	@Override
	public java.util.ArrayList getInfoCollection(long CUSTOMER_ID, boolean activeFlag, obvatia.bl.customer.Customer customer) throws obvatia.exceptions.ServerArchipelException {
		// The employments of the customer's wearers (of the customer given, else of CUSTOMER_ID);
		// with activeFlag only those active today.
		Date today = new Date(System.currentTimeMillis());
		// Uses the same WE. prefixing as the postponed-order variant for the same reason.
		return rows("select " + "WE." + TABLE_COLUMNS.replace(", ", ", WE.") + " from WEAREREMPLOYMENT WE, WEARER W where W.WEARER_ID = WE.WEARER_ID and W.CUSTOMER_ID = ?"
				+ " and (? = 'N' or (WE.DATEACTIVE is null or WE.DATEACTIVE <= ?) and (WE.DATEINACTIVE is null or WE.DATEINACTIVE >= ?))"
				+ " order by W.WEARERNUMBER, WE.SEQUENCENUMBER", PDWearerEmployment::row,
				customer != null && customer.getID() > 0 ? customer.getID() : CUSTOMER_ID, activeFlag, today, today);
	}

	@Override
	public int getOnlyRentOrSalesItemForDepartment(java.util.ArrayList wearerEmploymentIDs) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getOnlyRentOrSalesItemForDepartment is not written yet");
	}

	@Override
	public WearerEmployment getFirstWearerEmploymentForWearer(long wearerID) throws ServerArchipelException {
		// Lowest sequence number first. When there is no row, firstRow's result is passed straight
		// back.
		return firstRow("select " + TABLE_COLUMNS + " from WEAREREMPLOYMENT where WEARER_ID = ? order by SEQUENCENUMBER", PDWearerEmployment::row, wearerID);
	}

	@Override
	public long getFirstSequenceNumberWearerEmploymentForWearer(long wearerID) throws ServerArchipelException {
		// The minimum sequence number comes back through id, so with no employments the result is
		// whatever id gives for an empty match.
		return id("select min(SEQUENCENUMBER) from WEAREREMPLOYMENT where WEARER_ID = ?", wearerID);
	}

	@Override
	public List<Set<Long>> fillWearerEmplAndInvData(ItemDispenseWebUserDTO dto, List<Long> inventoryCodesList) throws ServerArchipelException {
		// The item dispense login passes the distribution points of the web user: the wearer
		// employments active today at them (with wearer, names and customer) go into the DTO; the
		// answer holds the products and the sizes of their wearer inventories active today.
		List<Set<Long>> result = new ArrayList<Set<Long>>();
		// The list is attached to the DTO before any query runs, so the DTO holds an empty list
		// even on the early return.
		List<ItemDispenseWearerEmploymentDTO> employments = new ArrayList<ItemDispenseWearerEmploymentDTO>();
		dto.setWearerEmploymentList(employments);
		// With no distribution points, the DTO keeps an empty list and the answer has no sets at
		// all, not two empty ones.
		if (inventoryCodesList == null || inventoryCodesList.isEmpty()) {
			return result;
		}
		Date today = new Date(System.currentTimeMillis());
		// The parameters hold the two today values for the employment date bounds, followed by one
		// value per distribution point. For example, three points give an array of 5.
		Object[] params = new Object[inventoryCodesList.size() + 2];
		params[0] = today;
		params[1] = today;
		for (int i = 0; i < inventoryCodesList.size(); i++) {
			params[i + 2] = inventoryCodesList.get(i);
		}
		// This fragment is shared by both queries. addMarksInSQLStatement supplies one placeholder
		// per point, so the placeholder count stays in step with params.
		String active = " (WE.DATEACTIVE is null or WE.DATEACTIVE <= ?) and (WE.DATEINACTIVE is null or WE.DATEINACTIVE >= ?) and WE.DISTRIBUTIONPOINT_ID in "
				+ addMarksInSQLStatement(inventoryCodesList.size());
		employments.addAll(rows("select WE.WEAREREMPLOYMENT_ID, W.WEARER_ID, W.WEARERNUMBER, W.FIRSTNAME, W.NAME, W.CUSTOMER_ID, WE.DISTRIBUTIONPOINT_ID"
				+ " from WEAREREMPLOYMENT WE, WEARER W where W.WEARER_ID = WE.WEARER_ID and" + active + " order by W.WEARERNUMBER, WE.SEQUENCENUMBER", rs -> {
					ItemDispenseWearerEmploymentDTO e = new ItemDispenseWearerEmploymentDTO();
					e.setId(rs.getLong(1));
					e.setWearerID(rs.getLong(2));
					// WEARERNUMBER is read as a string here, whereas
					// createGDTransactionsForChangeWearer reads it as an int.
					e.setWearerNumber(rs.getString(3));
					e.setFirstName(rs.getString(4));
					e.setLastName(rs.getString(5));
					e.setCustomerID(rs.getLong(6));
					e.setDistributionPointID(rs.getLong(7));
					return e;
				}, params));
		// Linked sets keep the first-seen order and drop the duplicates that many inventory lines
		// of one product or size would give.
		Set<Long> products = new LinkedHashSet<Long>();
		Set<Long> sizes = new LinkedHashSet<Long>();
		// The inventory query adds two placeholders for the inventory's own dates in front of the
		// shared fragment. The array is therefore today, today for WI, then params shifted by two:
		// with three points, 7 values.
		Object[] inventoryParams = new Object[params.length + 2];
		System.arraycopy(params, 0, inventoryParams, 2, params.length);
		inventoryParams[0] = today;
		inventoryParams[1] = today;
		forEachRow("select WI.PRODUCT_ID, WI.SIZEDEFINITION_ID from WEARERINVENTORY WI, WEAREREMPLOYMENT WE where WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID"
				+ " and (WI.DATEACTIVE is null or WI.DATEACTIVE <= ?) and (WI.DATEINACTIVE is null or WI.DATEINACTIVE >= ?) and" + active, rs -> {
					products.add(rs.getLong(1));
					long size = rs.getLong(2);
					// getLong returns 0 for a NULL size, so wasNull keeps inventory lines without
					// a size out of the size set instead of adding 0.
					if (!rs.wasNull()) {
						sizes.add(size);
					}
				}, inventoryParams);
		// The order is fixed: index 0 holds the product ids, index 1 the size ids.
		result.add(products);
		result.add(sizes);
		return result;
	}

	@Override
	public boolean existChargedLossUniqueItems(long wearerEmploymentID) throws ServerArchipelException {
		throw new UnsupportedOperationException("existChargedLossUniqueItems is not written yet");
	}

	@Override
	public boolean existChargedLossNonUniqueItems(long wearerEmplomentID) throws ServerArchipelException {
		throw new UnsupportedOperationException("existChargedLossNonUniqueItems is not written yet");
	}

	@Override
	public ArrayList getWearerEmploymentsForWearerFunction(long wearerID, long wearerFunctionID) throws obvatia.exceptions.ServerArchipelException {
		// Both the wearer and the function must match, and the results come ordered by sequence
		// number.
		return rows("select " + TABLE_COLUMNS + " from WEAREREMPLOYMENT where WEARER_ID = ? and WEARERFUNCTION_ID = ? order by SEQUENCENUMBER", PDWearerEmployment::row, wearerID, wearerFunctionID);
	}

	@Override
	public List<DTOCodeDouble> getWearerEmploymentsForLockerAndProductSortGroup(long plantID, String locker, String productSortGroup, Date date) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getWearerEmploymentsForLockerAndProductSortGroup is not written yet");
	}

	@Override
	public WearerEmployment getWearerDetailsForTemporaryAssignPoolGarments(long wearerEmploymentID) throws obvatia.exceptions.ServerArchipelException {
		return getWearerEmployment(wearerEmploymentID);
	}

	@Override
	public long getCustomerIdForWearerEmployment(long wearerEmploymentId) throws obvatia.exceptions.ServerArchipelException {
		// Joins through the wearer. An unknown employment id gives whatever id returns when no row
		// matches.
		return id("select W.CUSTOMER_ID from WEARER W, WEAREREMPLOYMENT WE where WE.WEARER_ID = W.WEARER_ID and WE.WEAREREMPLOYMENT_ID = ?", wearerEmploymentId);
	}

	@Override
	public List<DTOWearerEmployment> getWearerEmpsForCustomerAndProducts(long customerId, List<Long> productIds, boolean expiredIncluded) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getWearerEmpsForCustomerAndProducts is not written yet");
	}

	@Override
	public List<Long> getWEForABSStandardInitialUpload(long customerID, String costCenter, String division, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWEForABSStandardInitialUpload is not written yet");
	}

	@Override
	public List<UniqueItemNonPool> getGarmentsInCirculationForABSStandardInitExport(long customerID, String costCenter, String division, Date dateFrom, Date dateTo, boolean withNonIndividualItems, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getGarmentsInCirculationForABSStandardInitExport is not written yet");
	}

	@Override
	public List<Long> getPoolItemForExportGarments(long customerID, String costCenter, String division, Date dateFrom, Date dateTo, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPoolItemForExportGarments is not written yet");
	}

	@Override
	public WearerEmployment getWearerEmploymentForWearerTempAssignment(long wearerID) throws ServerArchipelException {
		// Same as getFirstWearerEmploymentForWearer: the employment with the lowest sequence
		// number.
		return getFirstWearerEmploymentForWearer(wearerID);
	}

	@Override
	public WearerEmployment getWearerEmploymentForWorkOrder(long werarEmploymentId) throws ServerArchipelException {
		// Work-order fulfilment passes the work order: the wearer employment it is for, or null.
		return firstRow("select " + TABLE_COLUMNS + " from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = (select WEAREREMPLOYMENT_LINK_ID from WORKORDER where WORKORDER_ID = ?)",
				PDWearerEmployment::row, werarEmploymentId);
	}

	/** The wearer employment, or null. */
	private WearerEmployment getWearerEmployment(long wearerEmploymentID) throws ServerArchipelException {
		// Shared by the loaders above that return a single employment by id.
		return firstRow("select " + TABLE_COLUMNS + " from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = ?", PDWearerEmployment::row, wearerEmploymentID);
	}


	/** The employment's details: its distribution point, locker and dispenser (as the work orders read them) and all its inventory lines. */
	@Override
	public void loadDetails(WearerEmployment po) throws ServerArchipelException {
		// Only the references read set are loaded. A null distribution point, locker or dispenser
		// is skipped, so rows with id 0 in those columns are never fetched.
		for (PersistentObject ref : new PersistentObject[] { po.getDistributionPoint(), po.getLocker(), po.getGarmentDispenser() }) {
			if (ref != null) {
				genericLoadInfo(ref);
			}
		}
		// The inventory lines come from the WearerInventory bean looked up through Main, not
		// through getPersistenceDelegateByPO, and replace any list the object held.
		po.setWearerInventories(obvatia.bl.Main.getBean(IPDWearerInventory.class).getInfoCollectionExtended(po.getID(), -1, true));
	}
}
