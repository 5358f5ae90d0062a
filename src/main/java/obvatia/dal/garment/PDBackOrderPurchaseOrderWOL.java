/*
 * Stores links between back order executions and purchase order line details in
 * BACKORDERPURCHASEORDERWOL. The generic statements built in the constructor handle only the id,
 * user and timestamp columns. The two link columns are written only by
 * createBackOrderPurchaseWOLForPreqExecutionList. They are read by the subquery in
 * PDBackOrderExecutionWOL.getReplenishmentBOExecutionsForPOLD.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderPurchaseOrderWOL;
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
 * Links back order executions (of work order lines) to the purchase order line detail that orders them.
 */
@Repository
@Scope("prototype")
public class PDBackOrderPurchaseOrderWOL extends PersistenceDelegate<BackOrderPurchaseOrderWOL> implements IPDBackOrderPurchaseOrderWOL {

	/**
	 * With only three columns, LOAD, read and getCollection never fill in which execution or
	 * detail a link belongs to.
	 */
	static final String TABLE_FIELDS_BACKORDERPURCHASEORDERWOL = "BACKORDERPURCHASEORDERWOL_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDBackOrderPurchaseOrderWOL() {
		ID_TABLE = "BACKORDERPURCHASEORDERWOL";
		TABLE_FIELDS = TABLE_FIELDS_BACKORDERPURCHASEORDERWOL;
		CREATE = "insert into BACKORDERPURCHASEORDERWOL (" + TABLE_FIELDS_BACKORDERPURCHASEORDERWOL + ") values (" + getParams(3) + ")";
		LOAD = "select " + TABLE_FIELDS_BACKORDERPURCHASEORDERWOL + " from BACKORDERPURCHASEORDERWOL where BACKORDERPURCHASEORDERWOL_ID = ?";
		STORE = "update BACKORDERPURCHASEORDERWOL set SYSTEMUSER_ID = ?, TIMESTAMP = ? where BACKORDERPURCHASEORDERWOL_ID = ?";
		REMOVE = "delete from BACKORDERPURCHASEORDERWOL where BACKORDERPURCHASEORDERWOL_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from BACKORDERPURCHASEORDERWOL where BACKORDERPURCHASEORDERWOL_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, BackOrderPurchaseOrderWOL po, long sysUserID, int col) throws SQLException {
		
		// Binds just the user and the current time; in STORE these fill the two set columns, and
		// the id follows in the where clause.
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, BackOrderPurchaseOrderWOL po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	static int read(ResultSet rs, BackOrderPurchaseOrderWOL po, int col) throws SQLException {
		// Reads id, user and timestamp in TABLE_FIELDS order and returns the next column, which is
		// startIndex plus 3.
		po.setID(rs.getLong(col++));
		
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static BackOrderPurchaseOrderWOL row(ResultSet rs) throws SQLException {
		BackOrderPurchaseOrderWOL po = new BackOrderPurchaseOrderWOL();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<BackOrderPurchaseOrderWOL> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_FIELDS_BACKORDERPURCHASEORDERWOL + " from BACKORDERPURCHASEORDERWOL" + (where != null ? " where " + where : "") + " order by BACKORDERPURCHASEORDERWOL_ID", sc, PDBackOrderPurchaseOrderWOL::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// ID is the only mapped property; every other name throws IllegalArgumentException.
		switch (property) {
		case "ID":
			return "BACKORDERPURCHASEORDERWOL_ID";

		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/** One link per execution of the list to the purchase order line detail. */
	@Override
	public void createBackOrderPurchaseWOLForPreqExecutionList(long poldID, ArrayList<Long> backOrderExecutionWOLIDList) throws ServerArchipelException {
		// A null list returns at once; an empty list also inserts nothing, since the loop does not
		// run.
		if (backOrderExecutionWOLIDList == null) {
			return;
		}
		// One insert per entry, each with a fresh id from getTableNextID; the loop does not check
		// for repeated ids in the list.
		for (Long executionID : backOrderExecutionWOLIDList) {
			// The user comes from getSysUserID() rather than a parameter, and each row takes its
			// own current time.
			execute("insert into BACKORDERPURCHASEORDERWOL (BACKORDERPURCHASEORDERWOL_ID, PURCHASEORDERLINEDETAIL_ID, BACKORDEREXECUTIONWOL_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)",
					getTableNextID("BACKORDERPURCHASEORDERWOL"), poldID, executionID, getSysUserID(), new Timestamp(System.currentTimeMillis()));
		}
	}
}
