/*
 * Maps BackOrderExecutionWOL objects to the BACKORDEREXECUTIONWOL table through the SQL strings
 * and hooks of PersistenceDelegate. The constructor sets the generic statements, and bindFields
 * and read convert between the object and the columns in TABLE_FIELDS order. A private select
 * helper serves the lookups by back order, by work order line and by purchase order line detail.
 * Quantity changes go through one additive update, and getNextBOExecutionSequence numbers new
 * executions per back order.
 */
package obvatia.dal.garment;

import java.util.List;
import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.bl.garment.BackOrderWOL;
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
 * Executions of a back order of a work order line: each quantity ordered (by purchase or replenishment), numbered per back order.
 */
@Repository
@Scope("prototype")
public class PDBackOrderExecutionWOL extends PersistenceDelegate<BackOrderExecutionWOL> implements IPDBackOrderExecutionWOL {

	/**
	 * This column order drives CREATE, LOAD, read and getCollection. bindFields fills only the
	 * five columns after the id, and the id placeholder comes first in CREATE and last in STORE,
	 * so the id is bound outside bindFields.
	 */
	static final String TABLE_FIELDS_BACKORDEREXECUTIONWOL = "BACKORDEREXECUTIONWOL_ID, BACKORDERWOL_ID, QUANTITYORDERED, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP";

	public PDBackOrderExecutionWOL() {
		ID_TABLE = "BACKORDEREXECUTIONWOL";
		TABLE_FIELDS = TABLE_FIELDS_BACKORDEREXECUTIONWOL;
		CREATE = "insert into BACKORDEREXECUTIONWOL (" + TABLE_FIELDS_BACKORDEREXECUTIONWOL + ") values (" + getParams(6) + ")";
		LOAD = "select " + TABLE_FIELDS_BACKORDEREXECUTIONWOL + " from BACKORDEREXECUTIONWOL where BACKORDEREXECUTIONWOL_ID = ?";
		STORE = "update BACKORDEREXECUTIONWOL set BACKORDERWOL_ID = ?, QUANTITYORDERED = ?, SEQUENCENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BACKORDEREXECUTIONWOL_ID = ?";
		REMOVE = "delete from BACKORDEREXECUTIONWOL where BACKORDEREXECUTIONWOL_ID = ?";
		// FOR UPDATE locks the row until the transaction ends while returning its last writer and
		// write time.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from BACKORDEREXECUTIONWOL where BACKORDEREXECUTIONWOL_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, BackOrderExecutionWOL po, long sysUserID, int col) throws SQLException {
		bindValue(stmt, col++, po.getBackOrderWOL());
		stmt.setInt(col++, po.getQuantityOrdered());
		stmt.setInt(col++, po.getSequenceNumber());
		stmt.setLong(col++, sysUserID);
		// The timestamp is always the current time, so TIMESTAMP records the last write and a
		// timestamp set on po is never stored; the user likewise comes from sysUserID, not from
		// po.
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, BackOrderExecutionWOL po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Static so that readDataIntoObject and row share it. It returns the next unread column:
	 * starting at 1, it reads columns 1 to 6 and returns 7.
	 */
	static int read(ResultSet rs, BackOrderExecutionWOL po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		long backOrderWOLID = rs.getLong(col++);
		// getLong gives 0 for SQL NULL, so a missing or non-positive back order id leaves the
		// reference null.
		po.setBackOrderWOL(backOrderWOLID > 0 ? new BackOrderWOL(backOrderWOLID) : null);
		po.setQuantityOrdered(rs.getInt(col++));
		po.setSequenceNumber(rs.getInt(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	/**
	 * As a row mapper it reads from column 1, so it fits only queries whose select list starts
	 * with these six columns in this order.
	 */
	static BackOrderExecutionWOL row(ResultSet rs) throws SQLException {
		BackOrderExecutionWOL po = new BackOrderExecutionWOL();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<BackOrderExecutionWOL> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_FIELDS_BACKORDEREXECUTIONWOL + " from BACKORDEREXECUTIONWOL" + (where != null ? " where " + where : "") + " order by BACKORDEREXECUTIONWOL_ID", sc, PDBackOrderExecutionWOL::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "ID":
			return "BACKORDEREXECUTIONWOL_ID";
		case "backOrderWOL":
			return "BACKORDERWOL_ID";
		case "quantityOrdered":
			return "QUANTITYORDERED";
		case "sequenceNumber":
			return "SEQUENCENUMBER";
		default:
			// Any other name, including those for the user and timestamp columns, throws.
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	private ArrayList<BackOrderExecutionWOL> select(String where, Object... params) throws ServerArchipelException {
		// Results are ordered by back order and then by sequence, so each back order's executions
		// come out in sequence order. The where text must use the BOE alias, and params bind to
		// its placeholders in order.
		return rows("select " + getTableFields("BOE") + " from BACKORDEREXECUTIONWOL BOE where " + where
				+ " order by BOE.BACKORDERWOL_ID, BOE.SEQUENCENUMBER", PDBackOrderExecutionWOL::row, params);
	}

	/** The executions that the purchase order line detail orders (BACKORDERPURCHASEORDERWOL). */
	@Override
	public List<BackOrderExecutionWOL> getReplenishmentBOExecutionsForPOLD(long purchaseOrderLineDetailID) throws ServerArchipelException {
		// Because of the IN subquery, an execution linked to the detail more than once still comes
		// back once.
		return select("BOE.BACKORDEREXECUTIONWOL_ID in (select BACKORDEREXECUTIONWOL_ID from BACKORDERPURCHASEORDERWOL where PURCHASEORDERLINEDETAIL_ID = ?)",
				purchaseOrderLineDetailID);
	}

	/** Adds the (signed) quantity to the execution's quantity ordered. */
	@Override
	public void updateBOEWOLQuantity(long replBOEID, int quantity) throws ServerArchipelException {
		// NVL counts a null quantity as 0 and the sign is kept, so 5 with -2 gives 3;
		// SYSTEMUSER_ID is left unchanged.
		execute("update BACKORDEREXECUTIONWOL set QUANTITYORDERED = NVL(QUANTITYORDERED, 0) + ?, TIMESTAMP = ? where BACKORDEREXECUTIONWOL_ID = ?",
				quantity, new Timestamp(System.currentTimeMillis()), replBOEID);
	}

	/** The executions of the back orders of the work order line. */
	@Override
	public List<BackOrderExecutionWOL> getBOExecutionForWOL(long originalReplWOLID) throws ServerArchipelException {
		// originalReplWOLID is matched against WORKORDERLINE_ID, so the executions of every back
		// order of that line are returned.
		return select("BOE.BACKORDERWOL_ID in (select BACKORDERWOL_ID from BACKORDERWOL where WORKORDERLINE_ID = ?)", originalReplWOLID);
	}

	@Override
	public List<BackOrderExecutionWOL> loadAll(long originalBOID) throws ServerArchipelException {
		return select("BOE.BACKORDERWOL_ID = ?", originalBOID);
	}

	@Override
	public int getNextBOExecutionSequence(long newBOID) throws ServerArchipelException {
		// NVL turns the max over no rows into 0, so the first execution gets 1. With 1, 2 and 4
		// present the next is 5, since gaps are not filled. The long from id is narrowed to int.
		return (int) id("select NVL(max(SEQUENCENUMBER), 0) + 1 from BACKORDEREXECUTIONWOL where BACKORDERWOL_ID = ?", newBOID);
	}
}
