/*
 * Persists garment dispenser transactions and moves them through GD status codes: 10 to send, 11
 * to send again, 30 exported, and a code derived from an export type. The creation methods build
 * transactions in status 10 from product sizes or packing note lines and insert each with create.
 * Export code reads the waiting ones through select and later marks them as sent, not applicable
 * or to be sent again, with one update per transaction. Status IDs come from the application
 * server's lookup by type GD, code and session locale, and before where clause building and
 * parameter binding, normalized rewrites the criteria on this table.
 */
package obvatia.dal.garment;

import java.util.List;
import obvatia.bl.session.AppServer;
import obvatia.bl.garment.GarmentDispenserMessage;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.product.Product;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Garment dispenser transactions: what is to be sent to a dispenser, exported, confirmed or sent again.
 */
@Repository
@Scope("prototype")
public class PDGDTransaction extends PersistenceDelegate<GDTransaction> implements IPDGDTransaction {

	/**
	 * 36 columns with the ID first; read, bindFields, the getParams(36) in CREATE and STORE's 35
	 * set columns all follow this order.
	 */
	static final String TABLE_FIELDS_GDTRANSACTION = "GDTRANSACTION_ID, EXPORTDATE, GARMENTDISPENSERMESSAGE_ID, STATUS_ID, BATCHDATE, BATCHNUMBER, BUSINESSUNIT_ID, CARDNUMBER, COSTCENTERCODE, CREATIONDATE, CREDIT, CUSTOMER_ID, DEPARTMENTNUMBER, FUNCTIONCODE, GARMENTDISPENSERCODE, GDTRANSACTIONTYPE, LASTISSUEDATE, NUMBEROFWASHINGS, PRIMARYID, PRODUCTCODE, PRODUCTDESCRIPTION, SECONDARYID, SEX, SIZECODE, WEARERDATEACTIVE, WEARERDATEINACTIVE, WEARERFIRSTNAME, WEARERNAME, WEARERNUMBER, CUSTOMEROWNED, DUMMYFORPOOL, PERSONALIZEDITEM, ADMINNR, EXPORTFILENAME, SYSTEMUSER_ID, TIMESTAMP";

	public PDGDTransaction() {
		ID_TABLE = "GDTRANSACTION";
		TABLE_FIELDS = TABLE_FIELDS_GDTRANSACTION;
		CREATE = "insert into GDTRANSACTION (" + TABLE_FIELDS_GDTRANSACTION + ") values (" + getParams(36) + ")";
		LOAD = "select " + TABLE_FIELDS_GDTRANSACTION + " from GDTRANSACTION where GDTRANSACTION_ID = ?";
		STORE = "update GDTRANSACTION set EXPORTDATE = ?, GARMENTDISPENSERMESSAGE_ID = ?, STATUS_ID = ?, BATCHDATE = ?, BATCHNUMBER = ?, BUSINESSUNIT_ID = ?, CARDNUMBER = ?, COSTCENTERCODE = ?, CREATIONDATE = ?, CREDIT = ?, CUSTOMER_ID = ?, DEPARTMENTNUMBER = ?, FUNCTIONCODE = ?, GARMENTDISPENSERCODE = ?, GDTRANSACTIONTYPE = ?, LASTISSUEDATE = ?, NUMBEROFWASHINGS = ?, PRIMARYID = ?, PRODUCTCODE = ?, PRODUCTDESCRIPTION = ?, SECONDARYID = ?, SEX = ?, SIZECODE = ?, WEARERDATEACTIVE = ?, WEARERDATEINACTIVE = ?, WEARERFIRSTNAME = ?, WEARERNAME = ?, WEARERNUMBER = ?, CUSTOMEROWNED = ?, DUMMYFORPOOL = ?, PERSONALIZEDITEM = ?, ADMINNR = ?, EXPORTFILENAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GDTRANSACTION_ID = ?";
		REMOVE = "delete from GDTRANSACTION where GDTRANSACTION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GDTRANSACTION where GDTRANSACTION_ID = ? for update";
	}

	/**
	 * Binds from col the 35 columns after the ID and returns the next index, where STORE's where
	 * clause takes the ID. The int columns go in through setInt, so they are never stored as NULL.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, GDTransaction po, long sysUserID, int col) throws SQLException {
		stmt.setDate(col++, po.getExportDate());
		bindValue(stmt, col++, po.getGarmentDispenserMessage());
		bindValue(stmt, col++, po.getStatus());
		stmt.setDate(col++, po.getBatchDate());
		stmt.setInt(col++, po.getBatchNumber());
		bindValue(stmt, col++, po.getBusinessUnit());
		stmt.setString(col++, po.getCardNumber());
		stmt.setString(col++, po.getCostCenterCode());
		stmt.setDate(col++, po.getCreationDate());
		stmt.setInt(col++, po.getCredit());
		bindValue(stmt, col++, po.getCustomer());
		stmt.setInt(col++, po.getDepartmentNumber());
		stmt.setString(col++, po.getFunctionCode());
		stmt.setString(col++, po.getGarmentDispenserCode());
		stmt.setInt(col++, po.getGdTransactionType());
		stmt.setDate(col++, po.getLastIssueDate());
		stmt.setInt(col++, po.getNumberOfWashings());
		// setObject lets a null primary ID go in as NULL, unlike the int columns.
		stmt.setObject(col++, po.getPrimaryID());
		stmt.setString(col++, po.getProductCode());
		stmt.setString(col++, po.getProductDescription());
		stmt.setString(col++, po.getSecondaryID());
		stmt.setString(col++, po.getSex());
		stmt.setString(col++, po.getSizeCode());
		stmt.setDate(col++, po.getWearerDateActive());
		stmt.setDate(col++, po.getWearerDateInactive());
		stmt.setString(col++, po.getWearerFirstName());
		stmt.setString(col++, po.getWearerName());
		stmt.setInt(col++, po.getWearerNumber());
		stmt.setString(col++, po.isCustomerOwned() ? "Y" : "N");
		// Three states: null stays NULL, true gives Y and false gives N; read maps them back the
		// same way.
		stmt.setObject(col++, po.isDummyForPool() == null ? null : (po.isDummyForPool() ? "Y" : "N"));
		stmt.setString(col++, po.isPersonalizedItem() ? "Y" : "N");
		stmt.setString(col++, po.getAdminNr());
		stmt.setString(col++, po.getExportFileName());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, GDTransaction po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	static int read(ResultSet rs, GDTransaction po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setExportDate(rs.getDate(col++));
		long garmentDispenserMessageID = rs.getLong(col++);
		// For each link column, NULL or 0 reads as no object; otherwise a reference holding just
		// the ID is built.
		po.setGarmentDispenserMessage(garmentDispenserMessageID > 0 ? new GarmentDispenserMessage(garmentDispenserMessageID) : null);
		long statusID = rs.getLong(col++);
		po.setStatus(statusID > 0 ? new Status(statusID) : null);
		po.setBatchDate(rs.getDate(col++));
		po.setBatchNumber(rs.getInt(col++));
		long businessUnitID = rs.getLong(col++);
		po.setBusinessUnit(businessUnitID > 0 ? new obvatia.bl.plant.BusinessUnit(businessUnitID) : null);
		po.setCardNumber(rs.getString(col++));
		po.setCostCenterCode(rs.getString(col++));
		po.setCreationDate(rs.getDate(col++));
		po.setCredit(rs.getInt(col++));
		long customerID = rs.getLong(col++);
		po.setCustomer(customerID > 0 ? new Customer(customerID) : null);
		po.setDepartmentNumber(rs.getInt(col++));
		po.setFunctionCode(rs.getString(col++));
		po.setGarmentDispenserCode(rs.getString(col++));
		po.setGdTransactionType(rs.getInt(col++));
		po.setLastIssueDate(rs.getDate(col++));
		po.setNumberOfWashings(rs.getInt(col++));
		long primaryIDV = rs.getLong(col++);
		// wasNull separates a stored 0 from NULL, so a missing primary ID stays null.
		po.setPrimaryID(rs.wasNull() ? null : Long.valueOf(primaryIDV));
		po.setProductCode(rs.getString(col++));
		po.setProductDescription(rs.getString(col++));
		po.setSecondaryID(rs.getString(col++));
		po.setSex(rs.getString(col++));
		po.setSizeCode(rs.getString(col++));
		po.setWearerDateActive(rs.getDate(col++));
		po.setWearerDateInactive(rs.getDate(col++));
		po.setWearerFirstName(rs.getString(col++));
		po.setWearerName(rs.getString(col++));
		po.setWearerNumber(rs.getInt(col++));
		po.setCustomerOwned("Y".equals(rs.getString(col++)));
		String dummyForPoolYN = rs.getString(col++);
		// NULL gives null, Y gives true and any other value gives false.
		po.setDummyForPool(dummyForPoolYN == null ? null : Boolean.valueOf("Y".equals(dummyForPoolYN)));
		po.setPersonalizedItem("Y".equals(rs.getString(col++)));
		po.setAdminNr(rs.getString(col++));
		po.setExportFileName(rs.getString(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static GDTransaction row(ResultSet rs) throws SQLException {
		GDTransaction po = new GDTransaction();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<GDTransaction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_FIELDS_GDTRANSACTION + " from GDTRANSACTION" + (where != null ? " where " + where : "") + " order by GDTRANSACTION_ID", sc, PDGDTransaction::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Besides the plain columns, statusCode maps to a subquery on the status code. That
		// subquery names GDTRANSACTION without an alias, so it only works in selects on the
		// unaliased table, as getCollection and select build them.
		switch (property) {
		case "ID":
			return "GDTRANSACTION_ID";
		case "statusCode":
			return "(select S.CODE from STATUS S where S.STATUS_ID = GDTRANSACTION.STATUS_ID)";
		case "exportDate":
			return "EXPORTDATE";
		case "garmentDispenserMessage":
			return "GARMENTDISPENSERMESSAGE_ID";
		case "status":
			return "STATUS_ID";
		case "batchDate":
			return "BATCHDATE";
		case "batchNumber":
			return "BATCHNUMBER";
		case "businessUnit":
			return "BUSINESSUNIT_ID";
		case "cardNumber":
			return "CARDNUMBER";
		case "costCenterCode":
			return "COSTCENTERCODE";
		case "creationDate":
			return "CREATIONDATE";
		case "credit":
			return "CREDIT";
		case "customer":
			return "CUSTOMER_ID";
		case "departmentNumber":
			return "DEPARTMENTNUMBER";
		case "functionCode":
			return "FUNCTIONCODE";
		case "garmentDispenserCode":
			return "GARMENTDISPENSERCODE";
		case "gdTransactionType":
			return "GDTRANSACTIONTYPE";
		case "lastIssueDate":
			return "LASTISSUEDATE";
		case "numberOfWashings":
			return "NUMBEROFWASHINGS";
		case "primaryID":
			return "PRIMARYID";
		case "productCode":
			return "PRODUCTCODE";
		case "productDescription":
			return "PRODUCTDESCRIPTION";
		case "secondaryID":
			return "SECONDARYID";
		case "sex":
			return "SEX";
		case "sizeCode":
			return "SIZECODE";
		case "wearerDateActive":
			return "WEARERDATEACTIVE";
		case "wearerDateInactive":
			return "WEARERDATEINACTIVE";
		case "wearerFirstName":
			return "WEARERFIRSTNAME";
		case "wearerName":
			return "WEARERNAME";
		case "wearerNumber":
			return "WEARERNUMBER";
		case "customerOwned":
			return "CUSTOMEROWNED";
		case "dummyForPool":
			return "DUMMYFORPOOL";
		case "personalizedItem":
			return "PERSONALIZEDITEM";
		case "adminNr":
			return "ADMINNR";
		case "exportFileName":
			return "EXPORTFILENAME";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * The status IDs of GD codes 10 and 11, the transactions still to be sent, for use as an IN
	 * list.
	 */
	private static final String TO_SEND = "(select S.STATUS_ID from STATUS S where S.STATUSTYPE = 'GD' and S.CODE in ('10', '11'))";

	/**
	 * The ID is looked up through the application server on every call, by type GD, the code and
	 * the session's locale.
	 */
	private long gdStatusID(String code) throws ServerArchipelException {
		return AppServer.getInstance().getStatusID("GD", code, getSession().getLocale());
	}

	/**
	 * As the base class, with the garment jobs' two extra conditions: "possibleStatuses" (a list
	 * of GD status codes) and "exportFileName".
	 */
	@Override
	public String getSQLWhere(SelectionCriteria sc) {
		// Both the where text and the binding go through normalized, so the placeholders written
		// here stay in step with the values bound in doBindVariables.
		return super.getSQLWhere(normalized(sc));
	}

	@Override
	protected int doBindVariables(PreparedStatement stmt, SelectionCriteria sc) throws SQLException {
		return super.doBindVariables(stmt, normalized(sc));
	}

	/** The list of status codes becomes an IN condition on the code of the status. */
	private static SelectionCriteria normalized(SelectionCriteria sc) {
		// Null criteria, or criteria without conditions, pass through unchanged.
		if (sc == null || sc.getConditions() == null) {
			return sc;
		}
		// The caller's criteria stay untouched, and the conditions are copied in order into a new
		// object. Example: possibleStatuses = [10, 30] with AND becomes statusCode IN (10, 30),
		// which getDBColumnByProperty turns into the status code subquery.
		SelectionCriteria copy = new SelectionCriteria();
		for (Object o : sc.getConditions()) {
			SelectionCriteria.ConditionObject co = (SelectionCriteria.ConditionObject) o;
			// Only a collection value is rewritten; any other possibleStatuses condition is copied
			// as it stands.
			if ("possibleStatuses".equals(co.field) && co.value instanceof java.util.Collection) {
				copy.addCondition(new SelectionCriteria.ConditionObject("statusCode", SelectionCriteria.IN, co.value, co.boolOperator));
			} else {
				copy.addCondition(co);
			}
		}
		return copy;
	}

	private ArrayList<GDTransaction> select(String where, Object... params) throws ServerArchipelException {
		// Callers pass a condition on the unaliased table, and the rows come back in ID order.
		return rows("select " + TABLE_FIELDS_GDTRANSACTION + " from GDTRANSACTION where " + where + " order by GDTRANSACTION_ID",
				PDGDTransaction::row, params);
	}

	/** The transactions go back to "to send" (10), their export undone. */
	@Override
	public void resetGDTransactions(List<Long> gdrIDs) throws ServerArchipelException {
		if (gdrIDs == null) {
			return;
		}
		// The status ID is looked up once and reused for every transaction in the list.
		long toSend = gdStatusID("10");
		for (Long id : gdrIDs) {
			// Status 10, together with the cleared EXPORTDATE and EXPORTFILENAME, puts the
			// transaction back among those that TO_SEND selects.
			execute("update GDTRANSACTION set STATUS_ID = ?, EXPORTDATE = null, EXPORTFILENAME = null, TIMESTAMP = ? where GDTRANSACTION_ID = ?",
					toSend, new Timestamp(System.currentTimeMillis()), id);
		}
	}

	/** The customer's transactions waiting to be sent (status 10 or 11). */
	@Override
	public List<GDTransaction> getCollectionToExport(long customerID) throws ServerArchipelException {
		// Rows come back in ID order and are neither locked nor marked here.
		return select("CUSTOMER_ID = ? and STATUS_ID in " + TO_SEND, customerID);
	}

	/** As above, when the customer's dispensers work with that interface type (CUSTOMERGARMENTDISPENSER.INTERFACE). */
	@Override
	public List<GDTransaction> getCollectionToExport(long customerID, int intfType) throws ServerArchipelException {
		// The exists test passes when any dispenser row of the same customer has that interface
		// value.
		return select("CUSTOMER_ID = ? and STATUS_ID in " + TO_SEND + " and exists (select 1 from CUSTOMERGARMENTDISPENSER CGD "
				+ "where CGD.CUSTOMER_ID = GDTRANSACTION.CUSTOMER_ID and CGD.INTERFACE = ?)", customerID, intfType);
	}

	/** The transactions of the export (customer) given as string keys are set to sent (30). */
	@Override
	public void updateExportCreatedToSent(long expId, List<String> toSend) throws ServerArchipelException {
		if (toSend == null) {
			return;
		}
		long sent = gdStatusID("30");
		for (String key : toSend) {
			// Keys are trimmed and parsed, so a key such as " 42" works, but a non-numeric key
			// throws NumberFormatException. The CUSTOMER_ID test keeps transactions of other
			// customers unchanged, and EXPORTDATE is set to today.
			execute("update GDTRANSACTION set STATUS_ID = ?, EXPORTDATE = ?, TIMESTAMP = ? where GDTRANSACTION_ID = ? and CUSTOMER_ID = ?",
					sent, new java.sql.Date(System.currentTimeMillis()), new Timestamp(System.currentTimeMillis()), Long.valueOf(key.trim()), expId);
		}
	}

	/** Removes every transaction addressed to the dispenser (by its code). */
	@Override
	public void deleteAllGDTransactions(long dispenserId) throws ServerArchipelException {
		// Matches by dispenser code, so every transaction stored under that code is removed
		// whatever its status.
		execute("delete from GDTRANSACTION where GARMENTDISPENSERCODE = (select CODE from GARMENTDISPENSER where GARMENTDISPENSER_ID = ?)",
				dispenserId);
	}

	/**
	 * One product transaction (type 5) to send per size of the product, for every customer
	 * whose dispensers are exported to.
	 */
	@Override
	public void createGDTransactionsForProductSizes(Product prod) throws ServerArchipelException {
		// One row per product size with the size code, product code and product description; a
		// product without sizes produces no transactions.
		ArrayList<String[]> sizes = rows("select SD.CODE, P.CODE, P.DESCRIPTION from PRODUCTSIZE PS, SIZEDEFINITION SD, PRODUCT P "
				+ "where PS.PRODUCT_ID = ? and SD.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID and P.PRODUCT_ID = PS.PRODUCT_ID",
				rs -> new String[] { rs.getString(1), rs.getString(2), rs.getString(3) }, prod.getID());
		// One entry per dispenser row with EXPORTTOGD = 'Y', so a customer on several such rows
		// gets the sizes once per row.
		ArrayList<Long> customers = rows("select CUSTOMER_ID from CUSTOMERGARMENTDISPENSER where EXPORTTOGD = 'Y'", rs -> rs.getLong(1));
		Status toSend = new Status(gdStatusID("10"));
		for (Long customerID : customers) {
			for (String[] size : sizes) {
				GDTransaction t = new GDTransaction();
				t.setCustomer(new Customer(customerID));
				t.setGdTransactionType(5);
				t.setSizeCode(size[0]);
				t.setProductCode(size[1]);
				t.setProductDescription(size[2]);
				t.setStatus(toSend);
				t.setCreationDate(new java.sql.Date(System.currentTimeMillis()));
				// Each transaction is inserted through create, and the count is entries times
				// sizes. Example: 2 entries and 4 sizes give 8 transactions, which share one
				// status object.
				create(t);
			}
		}
	}

	/** Marks the customer's not-applicable transactions as handled with the status of the export type (type 6: status 60). */
	@Override
	public void setNAGDTransactionsExported(long expId, List<Long> gdTransactionKeys, int expType) throws ServerArchipelException {
		if (gdTransactionKeys == null) {
			return;
		}
		// The status code is ten times the export type: type 6 looks up code 60 and type 3 looks
		// up code 30.
		long status = gdStatusID(String.valueOf(expType * 10));
		for (Long key : gdTransactionKeys) {
			// Only keys that belong to customer expId are changed, and EXPORTDATE is set to today.
			execute("update GDTRANSACTION set STATUS_ID = ?, EXPORTDATE = ?, TIMESTAMP = ? where GDTRANSACTION_ID = ? and CUSTOMER_ID = ?",
					status, new java.sql.Date(System.currentTimeMillis()), new Timestamp(System.currentTimeMillis()), key, expId);
		}
	}

	/** Whether the customer still has transactions not sent (10, 11) or exported but not confirmed (30) in the business unit. */
	@Override
	public boolean existOutstandingTransactions(long locId, long GDKey) throws ServerArchipelException {
		// locId is matched against CUSTOMER_ID and GDKey against BUSINESSUNIT_ID.
		return id("select count(*) from GDTRANSACTION G, STATUS S where G.CUSTOMER_ID = ? and G.BUSINESSUNIT_ID = ? "
				+ "and S.STATUS_ID = G.STATUS_ID and S.CODE in ('10', '11', '30')", locId, GDKey) > 0;
	}

	/** Whether a transaction with the mutation code (the secondary ID of the line) exists. */
	@Override
	public boolean isFoundTransaction(String mutatibnCode) throws ServerArchipelException {
		// Counts the transactions whose SECONDARYID equals the code; any count above 0 gives true.
		return id("select count(*) from GDTRANSACTION where SECONDARYID = ?", mutatibnCode) > 0;
	}

	/** A transaction filled with the codes of customer, wearer, size and product (no ID; not stored). */
	@Override
	public GDTransaction loadCodesForGDTransaction(long customerId, long wearId, long sizeId, long itemId) throws ServerArchipelException {
		GDTransaction t = new GDTransaction();
		t.setCustomer(new Customer(customerId));
		// The lambdas fill the same object t, and their return value is not used for the wearer
		// and product lookups.
		firstRow("select WEARERNUMBER, NAME, FIRSTNAME, SEX, DATEACTIVE, DATEINACTIVE from WEARER where WEARER_ID = ?", rs -> {
			t.setWearerNumber(rs.getInt(1));
			t.setWearerName(rs.getString(2));
			t.setWearerFirstName(rs.getString(3));
			t.setSex(rs.getString(4));
			t.setWearerDateActive(rs.getDate(5));
			t.setWearerDateInactive(rs.getDate(6));
			return t;
		}, wearId);
		// The size code is the value that firstRow returns for the size lookup.
		t.setSizeCode(firstRow("select CODE from SIZEDEFINITION where SIZEDEFINITION_ID = ?", rs -> rs.getString(1), sizeId));
		firstRow("select CODE, DESCRIPTION from PRODUCT where PRODUCT_ID = ?", rs -> {
			t.setProductCode(rs.getString(1));
			t.setProductDescription(rs.getString(2));
			return t;
		}, itemId);
		return t;
	}

	/** The dispenser's answer to an exported transaction: its message and remark, with the exported status (30). */
	@Override
	public void updateGDTransactionForABSExport(long expId, int expType, long gdKey, long sizeKey, String gdTransCode) throws ServerArchipelException {
		// A gdKey of 0 or less stores a NULL message link; REMARK gets gdTransCode, and the
		// transaction is chosen by expId.
		execute("update GDTRANSACTION set GARMENTDISPENSERMESSAGE_ID = ?, REMARK = ?, TIMESTAMP = ? where GDTRANSACTION_ID = ?",
				gdKey > 0 ? gdKey : null, gdTransCode, new Timestamp(System.currentTimeMillis()), expId);
	}

	/**
	 * One transaction to send per line of the packing note for the dispenser: issue (type 1) on
	 * first posting, else a correction (type 2) of the interface type given.
	 */
	@Override
	public void createGDTransactionSendToGD(PackingNote note, GarmentDispenser dispenser, int intfType, boolean isFirstPosting) throws ServerArchipelException {
		// The left join keeps lines that have no size, and their size code is then null. A NULL
		// delivered amount becomes a credit of 0, and the lines come in line ID order.
		ArrayList<Object[]> lines = rows("select P.CODE, P.DESCRIPTION, SD.CODE, NVL(L.DELIVEREDAMOUNT, 0) from PACKINGNOTELINE L "
				+ "join PRODUCT P on P.PRODUCT_ID = L.PRODUCT_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID "
				+ "where L.PACKINGNOTE_ID = ? order by L.PACKINGNOTELINE_ID",
				rs -> new Object[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getInt(4) }, note.getID());
		Status toSend = new Status(gdStatusID("10"));
		for (Object[] line : lines) {
			GDTransaction t = new GDTransaction();
			// The note's customer wins; the dispenser's customer is used only when the note has
			// none.
			t.setCustomer(note.getCustomer() != null ? note.getCustomer() : dispenser.getCustomer());
			t.setGarmentDispenserCode(dispenser.getCode());
			// Example: a first posting gives type 1, and any later posting gives type 2.
			t.setGdTransactionType(isFirstPosting ? 1 : 2);
			t.setProductCode((String) line[0]);
			t.setProductDescription((String) line[1]);
			t.setSizeCode((String) line[2]);
			t.setCredit((Integer) line[3]);
			t.setStatus(toSend);
			t.setCreationDate(new java.sql.Date(System.currentTimeMillis()));
			t.setBatchNumber(intfType);
			create(t);
		}
	}

	/** An exported transaction that the dispenser's import file did not confirm goes back to "to send again" (11). */
	@Override
	public void updateGDTTransactionNotInImportTransactionsFile(long key) throws ServerArchipelException {
		// The ID for code 11 is looked up on each call. Only the status and timestamp change, so
		// EXPORTDATE keeps its value.
		execute("update GDTRANSACTION set STATUS_ID = ?, TIMESTAMP = ? where GDTRANSACTION_ID = ?", gdStatusID("11"), new Timestamp(System.currentTimeMillis()), key);
	}

	/** The WnC dispenser's transactions to send: those with its code, waiting (10, 11). */
	@Override
	public List<GDTransaction> getWnCSpecificGDCollectionToExport(long plantID) throws ServerArchipelException {
		// The argument is matched against GARMENTDISPENSER_ID to find the dispenser code.
		return select("GARMENTDISPENSERCODE = (select CODE from GARMENTDISPENSER where GARMENTDISPENSER_ID = ?) and STATUS_ID in " + TO_SEND, plantID);
	}
}
