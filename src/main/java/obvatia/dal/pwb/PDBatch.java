package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.BatchColor;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of Batch (table BATCH): a batch of residential items of a customer in a
 * business unit, numbered from the sequence SEQ_BATCH_BATCHNUMBER, with its year and week of
 * creation (a batch color unique per week is checked over them). Status 3 with origin 4 is the
 * batch that the residential delivery scanning fills.
 */
@Repository
@Scope("prototype")
public class PDBatch extends PersistenceDelegate<Batch> implements IPDBatch {

	/** Status of a batch open for residential item scanning. */
	public static final int STATUS_SCANNING = 3;

	/**
	 * Column order is the binding order: BATCH_ID first, then the 12 columns that bindFields
	 * writes and readDataIntoObject reads in the same order. A new column means changing
	 * getParams(13), bindFields and readDataIntoObject together.
	 */
	private static final String FIELDS = "BATCH_ID, BATCHNUMBER, CUSTOMER_ID, BUSINESSUNIT_ID, CREATIONDATE, STATUS, ORIGIN, BATCHCOLOR_ID, "
			+ "BULKMASTERBATCH_ID, YEAR, WEEK, SYSTEMUSER_ID, TIMESTAMP";

	public PDBatch() {
		TABLE_FIELDS = FIELDS;
		ID_TABLE = "BATCH";
		CREATE = "insert into BATCH (" + FIELDS + ") values (" + getParams(13) + ")";
		// Drops the first column and turns the rest into "BATCHNUMBER = ?, CUSTOMER_ID = ?, ...,
		// TIMESTAMP = ?". That gives 12 set parameters, then BATCH_ID as the 13th.
		STORE = "update BATCH set " + FIELDS.substring(FIELDS.indexOf(',') + 2).replace(",", " = ?,") + " = ? where BATCH_ID = ?";
		REMOVE = "delete from BATCH where BATCH_ID = ?";
		LOAD = "select " + FIELDS + " from BATCH where BATCH_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from BATCH where BATCH_ID = ? for update";
	}

	private Batch readRow(ResultSet rs) throws SQLException {
		Batch b = new Batch();
		readDataIntoObject(rs, b, 1);
		return b;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Batch b, int i) throws SQLException {
		b.setID(rs.getLong(i++));
		b.setBatchNumber(rs.getLong(i++));
		// A negative optLong result is read as no reference and becomes null.
		long id = optLong(rs, i++);
		b.setCustomer(id < 0 ? null : new Customer(id));
		id = optLong(rs, i++);
		b.setBusinessUnit(id < 0 ? null : new BusinessUnit(id));
		b.setCreationDate(rs.getTimestamp(i++));
		b.setStatus(rs.getInt(i++));
		b.setOrigin(rs.getInt(i++));
		id = optLong(rs, i++);
		b.setBatchColor(id < 0 ? null : new BatchColor(id));
		id = optLong(rs, i++);
		b.setBulkMasterBatch(id < 0 ? null : new Batch(id));
		// The skip keeps i on SYSTEMUSER_ID. Without it, the last two reads would land on YEAR and
		// WEEK.
		i += 2; // YEAR, WEEK: written from the creation date
		b.setSystemUserID(rs.getLong(i++));
		b.setTimestamp(rs.getTimestamp(i++));
		// The next unread column, so a caller can read further columns after these 13.
		return i;
	}

	/** A new batch without a number gets the next one, and one without a creation date now. */
	@Override
	public long create(PreparedStatement stmt, Batch b, long sysUserID) throws Exception {
		// Number and date are filled before super.create, which binds them through bindFields. A
		// number of 0 or less counts as unset.
		if (b.getBatchNumber() <= 0) {
			b.setBatchNumber(getSequenceNextVal(Transaction.getConnection(), "SEQ_BATCH_BATCHNUMBER"));
		}
		// Setting the date here makes CREATIONDATE, YEAR and WEEK come from one instant.
		if (b.getCreationDate() == null) {
			b.setCreationDate(new Timestamp(System.currentTimeMillis()));
		}
		return super.create(stmt, b, sysUserID);
	}

	/** Year and week come from the creation date. */
	@Override
	protected int bindFields(PreparedStatement stmt, Batch b, long sysUserID, int i) throws SQLException {
		// The default time zone and locale decide the week rules. A null creation date (on store)
		// gives the current week while CREATIONDATE is written as NULL.
		Calendar cal = Calendar.getInstance();
		cal.setTime(b.getCreationDate() != null ? b.getCreationDate() : new Timestamp(System.currentTimeMillis()));
		stmt.setLong(i++, b.getBatchNumber());
		setRef(stmt, i++, b.getCustomer());
		setRef(stmt, i++, b.getBusinessUnit());
		stmt.setTimestamp(i++, b.getCreationDate());
		stmt.setInt(i++, b.getStatus());
		stmt.setInt(i++, b.getOrigin());
		setRef(stmt, i++, b.getBatchColor());
		setRef(stmt, i++, b.getBulkMasterBatch());
		// getWeekYear, not YEAR, so a late-December day counted in week 1 gets the next year and
		// YEAR and WEEK stay a matching pair.
		stmt.setInt(i++, cal.getWeekYear());
		stmt.setInt(i++, cal.get(Calendar.WEEK_OF_YEAR));
		stmt.setLong(i++, sysUserID);
		// TIMESTAMP is always the write time, never the batch's own timestamp.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<Batch> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// "0=0" lets the optional criteria be appended with AND whether or not there are any.
		return rows("select " + FIELDS + " from BATCH where 0=0" + (where != null ? " AND " + where : "") + " order by BATCHNUMBER", sc, this::readRow);
	}

	/** The latest batch of the business unit open for residential item scanning; null when none. */
	@Override
	public Batch getCurrentBatchForResidentialItemScanning(long businessUnitID) throws ServerArchipelException {
		// Newest creation date first, with BATCH_ID breaking ties, so firstRow returns the latest
		// matching batch.
		return firstRow("select " + FIELDS + " from BATCH where BUSINESSUNIT_ID = ? and STATUS = ? and ORIGIN = ? order by CREATIONDATE desc, BATCH_ID desc",
				this::readRow, businessUnitID, STATUS_SCANNING, 4);
	}

	/** Stamps the batches (objects or ids) as directly invoiced now. */
	@Override
	public void updateDirectInvoiceTimestamp(ArrayList batches) throws ServerArchipelException {
		// One instant for all batches, so they share the same DIRECTINVOICETIMESTAMP. An empty
		// list updates nothing.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for (Object o : batches) {
			// An element that is neither a PersistentObject nor a Number throws
			// ClassCastException, and a null element throws NullPointerException. Each ID is its
			// own update.
			long id = o instanceof PersistentObject ? ((PersistentObject) o).getID() : ((Number) o).longValue();
			execute("update BATCH set DIRECTINVOICETIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BATCH_ID = ?", now, getSysUserID(),
					now, id);
		}
	}
}
