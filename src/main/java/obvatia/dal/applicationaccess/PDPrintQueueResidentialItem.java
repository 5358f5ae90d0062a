/*
 * Maps print-queue rows for residential items between the PRINTQUEUERESIDENTIALITEM table and
 * PrintQueueResidentialItem objects. The constructor builds the insert, update, delete and load
 * statements from one column list. bindFields fills the data columns in that list's order, and
 * read maps a result row back by the same positions, so the list, bindFields and read must change
 * together. Further queries list rows by criteria, flag a row processed and delete an item's rows
 * that have no invoice line.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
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
 * PrintQueueResidentialItem rows (PRINTQUEUERESIDENTIALITEM).
 */
@Repository
@Scope("prototype")
public class PDPrintQueueResidentialItem extends PDTableRows<PrintQueueResidentialItem> implements IPDPrintQueueResidentialItem {

	/**
	 * The order of these 19 columns fixes the positions used by CREATE and read, and, without the
	 * leading id, by bindFields and STORE; 19 columns is why the insert asks getParams for 19
	 * placeholders.
	 */
	private static final String FIELDS = "PRINTQUEUERESIDENTIALITEM_ID, BUSINESSUNIT_ID, CLIENT_ID, COSTCENTER_ID, CREATIONDATE, LABELLAYOUT_ID, PATCHPRICE, PATCHING, PRICE, QUANTITY, UNIQUERESIDENTIALITEM_ID, CHARGEABLE, INVOICELINE_ID, PATCHINVOICELINE_ID, AMOUNT, LABELPRINTER_ID, STATIONNUMBER, SYSTEMUSER_ID, TIMESTAMP";

	public PDPrintQueueResidentialItem() {
		super("PRINTQUEUERESIDENTIALITEM");
		// The insert names all 19 columns with the id first, while the update sets the other 18
		// and takes the id last in its where clause, so one bindFields that binds only the 18 data
		// columns serves both.
		CREATE = "insert into PRINTQUEUERESIDENTIALITEM (" + FIELDS + ") values (" + getParams(19) + ")";
		STORE = "update PRINTQUEUERESIDENTIALITEM set BUSINESSUNIT_ID = ?, CLIENT_ID = ?, COSTCENTER_ID = ?, CREATIONDATE = ?, LABELLAYOUT_ID = ?, PATCHPRICE = ?, PATCHING = ?, PRICE = ?, QUANTITY = ?, UNIQUERESIDENTIALITEM_ID = ?, CHARGEABLE = ?, INVOICELINE_ID = ?, PATCHINVOICELINE_ID = ?, AMOUNT = ?, LABELPRINTER_ID = ?, STATIONNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRINTQUEUERESIDENTIALITEM_ID = ?";
		REMOVE = "delete from PRINTQUEUERESIDENTIALITEM where PRINTQUEUERESIDENTIALITEM_ID = ?";
		LOAD = "select " + FIELDS + " from PRINTQUEUERESIDENTIALITEM where PRINTQUEUERESIDENTIALITEM_ID = ?";
	}

	/**
	 * Binds the 18 data columns in FIELDS order from index on and returns the next free index:
	 * started at 2 it ends at 20. An absent reference is passed to setId as 0. The stored user and
	 * timestamp come from sysUserID and the current time, not from the object.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, PrintQueueResidentialItem po, long sysUserID, int index) throws SQLException {
		PDAbsLogProcessJob.setId(stmt, index++, po.getBusinessUnit() != null ? po.getBusinessUnit().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getClient() != null ? po.getClient().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getCostCenter() != null ? po.getCostCenter().getID() : 0);
		stmt.setDate(index++, po.getCreationDate());
		PDAbsLogProcessJob.setId(stmt, index++, po.getLabelLayout() != null ? po.getLabelLayout().getID() : 0);
		stmt.setObject(index++, po.getPatchPrice());
		stmt.setInt(index++, po.getPatching());
		stmt.setObject(index++, po.getPrice());
		stmt.setInt(index++, po.getQuantity());
		PDAbsLogProcessJob.setId(stmt, index++, po.getUniqueResidentialItem() != null ? po.getUniqueResidentialItem().getID() : 0);
		// Stored as "Y" or "N"; read turns only "Y" back into true.
		stmt.setString(index++, po.isChargeable() ? "Y" : "N");
		PDAbsLogProcessJob.setId(stmt, index++, po.getInvoiceLine() != null ? po.getInvoiceLine().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getPatchInvoiceLine() != null ? po.getPatchInvoiceLine().getID() : 0);
		stmt.setDouble(index++, po.getAmount());
		PDAbsLogProcessJob.setId(stmt, index++, po.getLabelPrinter() != null ? po.getLabelPrinter().getID() : 0);
		stmt.setInt(index++, po.getStationNumber());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	/**
	 * Maps one row whose columns arrive in FIELDS order, id at position 1; being static and
	 * package-visible, it can map any query selecting those columns. Each reference is read with
	 * getLong and then checked with wasNull, because getLong returns 0 for SQL null: a null column
	 * leaves the reference null, otherwise an object holding only the id is set.
	 */
	static void read(ResultSet rs, PrintQueueResidentialItem po) throws SQLException {
		po.setID(rs.getLong(1));
		int index = 2;
		long id;
		id = rs.getLong(index++);
		po.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(index++);
		po.setClient(rs.wasNull() ? null : new Client(id));
		id = rs.getLong(index++);
		po.setCostCenter(rs.wasNull() ? null : new CostCenter(id));
		po.setCreationDate(rs.getDate(index++));
		id = rs.getLong(index++);
		po.setLabelLayout(rs.wasNull() ? null : new LabelLayout(id));
		{ double v = rs.getDouble(index++); po.setPatchPrice(rs.wasNull() ? null : v); }
		// The patch price above and the price below are read as double and replaced by null when
		// wasNull, so a SQL null stays distinct from 0.
		po.setPatching(rs.getInt(index++));
		{ double v = rs.getDouble(index++); po.setPrice(rs.wasNull() ? null : v); }
		po.setQuantity(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setUniqueResidentialItem(rs.wasNull() ? null : new UniqueResidentialItem(id));
		// Only "Y" gives true; null or any other value gives false.
		po.setChargeable("Y".equals(rs.getString(index++)));
		id = rs.getLong(index++);
		po.setInvoiceLine(rs.wasNull() ? null : new InvoiceLine(id));
		id = rs.getLong(index++);
		po.setPatchInvoiceLine(rs.wasNull() ? null : new InvoiceLine(id));
		// Read without a wasNull check, so a SQL null amount becomes 0.0, unlike the two prices.
		po.setAmount(rs.getDouble(index++));
		id = rs.getLong(index++);
		po.setLabelPrinter(rs.wasNull() ? null : new LabelPrinter(id));
		po.setStationNumber(rs.getInt(index++));
		// These hold the user and time written by the last bindFields.
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	protected PrintQueueResidentialItem newRow() {
		return new PrintQueueResidentialItem();
	}

	@Override
	protected void readRow(ResultSet rs, PrintQueueResidentialItem po) throws SQLException {
		read(rs, po);
	}

	/**
	 * With no criteria, or criteria that yield no where clause, every row is listed; ordering by
	 * id keeps the result stable. The last argument tells list whether a where clause from sc was
	 * added.
	 */
	@Override
	public ArrayList<PrintQueueResidentialItem> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		return list("select " + FIELDS + " from PRINTQUEUERESIDENTIALITEM" + (where != null ? " where " + where : "") + " order by PRINTQUEUERESIDENTIALITEM_ID", sc, where != null);
	}

	/** Marks the queued label printed (PROCESSED = 'Y'). */
	@Override
	public void setPrintQueueToProcessed(long printQueueID) throws ServerArchipelException {
		// PROCESSED is not in FIELDS, so no other statement here reads or writes it; this update
		// is the only way it is set.
		execute("update PRINTQUEUERESIDENTIALITEM set PROCESSED = 'Y' where PRINTQUEUERESIDENTIALITEM_ID = ?", printQueueID);
	}

	/** Removes the labels of the item that no invoice line (document) refers to. */
	@Override
	public void deletePrintQueueResidentialItemWithNoDocument(long uniqueResidentialItemID) throws ServerArchipelException {
		// Only INVOICELINE_ID is tested, so a row that has a patch invoice line but no invoice
		// line is deleted as well.
		execute("delete from PRINTQUEUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = ? and INVOICELINE_ID is null", uniqueResidentialItemID);
	}
}
