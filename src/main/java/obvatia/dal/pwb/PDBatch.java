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
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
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

	private static final String FIELDS = "BATCH_ID, BATCHNUMBER, CUSTOMER_ID, BUSINESSUNIT_ID, CREATIONDATE, STATUS, ORIGIN, BATCHCOLOR_ID, "
			+ "BULKMASTERBATCH_ID, YEAR, WEEK, SYSTEMUSER_ID, TIMESTAMP";

	public PDBatch() {
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into BATCH (" + FIELDS + ") values (" + getParams(13) + ")";
		STORE = "update BATCH set " + FIELDS.substring(FIELDS.indexOf(',') + 2).replace(",", " = ?,") + " = ? where BATCH_ID = ?";
		REMOVE = "delete from BATCH where BATCH_ID = ?";
		LOAD = "select " + FIELDS + " from BATCH where BATCH_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from BATCH where BATCH_ID = ? for update";
	}

	private static Batch readRow(ResultSet rs) throws SQLException {
		Batch b = new Batch(rs.getLong(1));
		read(rs, b);
		return b;
	}

	private static void read(ResultSet rs, Batch b) throws SQLException {
		b.setBatchNumber(rs.getLong(2));
		long id = optLong(rs, 3);
		b.setCustomer(id < 0 ? null : new Customer(id));
		id = optLong(rs, 4);
		b.setBusinessUnit(id < 0 ? null : new BusinessUnit(id));
		b.setCreationDate(rs.getTimestamp(5));
		b.setStatus(rs.getInt(6));
		b.setOrigin(rs.getInt(7));
		id = optLong(rs, 8);
		b.setBatchColor(id < 0 ? null : new BatchColor(id));
		id = optLong(rs, 9);
		b.setBulkMasterBatch(id < 0 ? null : new Batch(id));
		b.setSystemUserID(rs.getLong(12));
		b.setTimestamp(rs.getTimestamp(13));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Batch po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		PDUniqueResidentialItem.setID(stmt, index, po);
	}

	/** A new batch without a number gets the next one; year and week come from its creation date. */
	private long createOrStore(PreparedStatement stmt, Batch b, long sysUserID, boolean create) throws Exception {
		int i = 1;
		if (create) {
			b.setID(getTableNextID(Transaction.getConnection(), "BATCH"));
			if (b.getBatchNumber() <= 0) {
				b.setBatchNumber(getSequenceNextVal(Transaction.getConnection(), "SEQ_BATCH_BATCHNUMBER"));
			}
			if (b.getCreationDate() == null) {
				b.setCreationDate(new Timestamp(System.currentTimeMillis()));
			}
			stmt.setLong(i++, b.getID());
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(b.getCreationDate() != null ? b.getCreationDate() : new Timestamp(System.currentTimeMillis()));
		stmt.setLong(i++, b.getBatchNumber());
		setID(stmt, i++, b.getCustomer());
		setID(stmt, i++, b.getBusinessUnit());
		stmt.setTimestamp(i++, b.getCreationDate());
		stmt.setInt(i++, b.getStatus());
		stmt.setInt(i++, b.getOrigin());
		setID(stmt, i++, b.getBatchColor());
		setID(stmt, i++, b.getBulkMasterBatch());
		stmt.setInt(i++, cal.get(Calendar.YEAR));
		stmt.setInt(i++, cal.get(Calendar.WEEK_OF_YEAR));
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		if (!create) {
			stmt.setLong(i, b.getID());
		}
		int rows = stmt.executeUpdate();
		if (!create && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return b.getID();
	}

	@Override
	public long create(PreparedStatement stmt, Batch po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Batch po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	public ArrayList<Batch> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Batch> al = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from BATCH where 0=0";
			String where = getSQLWhere(sc);
			if (where != null) {
				sql += " AND " + where;
			}
			stmt = Transaction.getConnection().prepareStatement(sql + " order by BATCHNUMBER");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				al.add(readRow(rs));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The latest batch of the business unit open for residential item scanning; null when none. */
	@Override
	public Batch getCurrentBatchForResidentialItemScanning(long businessUnitID) throws ServerArchipelException {
		return firstRow("select " + FIELDS + " from BATCH where BUSINESSUNIT_ID = ? and STATUS = ? order by CREATIONDATE desc, BATCH_ID desc",
				PDBatch::readRow, businessUnitID, STATUS_SCANNING);
	}

	/** Stamps the batches (objects or ids) as directly invoiced now. */
	@Override
	public void updateDirectInvoiceTimestamp(ArrayList batches) throws ServerArchipelException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for (Object o : batches) {
			long id = o instanceof PersistentObject ? ((PersistentObject) o).getID() : ((Number) o).longValue();
			execute("update BATCH set DIRECTINVOICETIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BATCH_ID = ?", now, getSysUserID(),
					now, id);
		}
	}
}
