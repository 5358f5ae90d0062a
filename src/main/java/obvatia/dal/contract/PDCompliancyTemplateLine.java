package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.CompliancyTemplate;
import obvatia.bl.contract.CompliancyTemplateLine;
import obvatia.bl.contract.ContractAttribute;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The Class PDCompliancyTemplateLine.
 */
@Repository
public final class PDCompliancyTemplateLine extends PDPOChild<CompliancyTemplateLine>
		implements IPDCompliancyTemplateLine {
	/**
	 * Built once per class load, since the single-record query never varies.
	 */
	private static final String LOAD = getSQLSelectOneRecord();

	/**
	 * Hands the insert, update and delete statements to PDPOChild. Their placeholder order must
	 * match what createOrStore binds.
	 */
	public PDCompliancyTemplateLine() {
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
	}

	/**
	 * Load records.
	 * 
	 * @param parentID parentID
	 * @return records list
	 * @throws ServerArchipelException the server archipel exception
	 */
	@Override
	public ArrayList<CompliancyTemplateLine> loadAll(/** in */
			final long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<CompliancyTemplateLine> al = null;
		try {
			stmtLoadAll = con.prepareStatement(getSQLSelectAll());
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();
			al = new ArrayList<CompliancyTemplateLine>();
			int index;
			// Each row builds a fresh line. The template and attribute are ID-only objects, not
			// loaded records. A template without lines yields an empty list.
			while (rs.next()) {
				index = 1;
				final long id = rs.getLong(index++);
				CompliancyTemplateLine compliancyTemplateLine = new CompliancyTemplateLine(id);
				compliancyTemplateLine.setCompliancyTemplate(new CompliancyTemplate(rs.getLong(index++)));
				compliancyTemplateLine.setContractAttribute(new ContractAttribute(rs.getLong(index++)));
				compliancyTemplateLine.setCompliancyRule(rs.getInt(index++));
				compliancyTemplateLine.setSystemUserID(rs.getLong(index++));
				compliancyTemplateLine.setTimestamp(rs.getTimestamp(index++));
				al.add(compliancyTemplateLine);
			}
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs);
				if (stmtLoadAll != null) {
					stmtLoadAll.close();
				}
			} catch (final Exception e1) {
				ExceptionHandlerServer.handle(e1);
			}
		}
		return al;
	}

	/**
	 * Load record.
	 * 
	 * @param compliancyTemplateLine the compliancy template line
	 * @throws ServerArchipelException the server archipel exception
	 */
	@Override
	public void load(final CompliancyTemplateLine compliancyTemplateLine) throws ServerArchipelException {
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(LOAD);
			// Binds the ID and leaves index at 2. The ID column is therefore not re-read into the
			// object.
			stmt.setLong(index++, compliancyTemplateLine.getID());
			rs = stmt.executeQuery();
			// column 1 is the ID, so reading continues from index 2
			if (rs.next()) {
				compliancyTemplateLine.setCompliancyTemplate(new CompliancyTemplate(rs.getLong(index++)));
				compliancyTemplateLine.setContractAttribute(new ContractAttribute(rs.getLong(index++)));
				compliancyTemplateLine.setCompliancyRule(rs.getInt(index++));
				compliancyTemplateLine.setSystemUserID(rs.getLong(index++));
				compliancyTemplateLine.setTimestamp(rs.getTimestamp(index++));
			} else {
				// A missing row becomes an SQLException with the NO_DATA_FOUND code, so the shared
				// handler can tell it apart from other errors.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				// The result set and statement are both closed here. The connection belongs to
				// Transaction and stays open.
				DbUtils.close(rs, stmt);
			} catch (final Exception e1) {
				ExceptionHandlerServer.handle(e1);
			}
		}
	}

	/**
	 * Insert or update.
	 * 
	 * @param stmt                   the stmt
	 * @param compliancyTemplateLine the compliancy template line
	 * @param sysUserID              the sys user ID
	 * @param createOperation        true to insert, false to update
	 * @return the created ID, 0 on update
	 * @throws SQLException the SQL exception
	 */
	public long createOrStore(/** in */
			final PreparedStatement stmt, /** in */
			final CompliancyTemplateLine compliancyTemplateLine, /** in */
			final long sysUserID, /** in */
			boolean createOperation) throws SQLException {
		// Stays 0 on update, so callers get 0 back from store and the new ID only from create.
		long id = 0;
		int index = 1;
		// On insert the ID is the first placeholder. On update it is the last, bound after the
		// other columns, to fill the WHERE clause. Moving a column in either SQL string means
		// moving its bind here too.
		if (createOperation) {
			try {
				// The ID comes from the table's sequence before the insert runs. Any failure is
				// rethrown as an SQLException carrying the resource-bundle message.
				id = getTableNextID(Transaction.getConnection(), "COMPLIANCYTEMPLATELINE");
			} catch (final Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			// The ID is set on the object itself, so the caller sees the new ID even though it
			// also gets the returned value.
			compliancyTemplateLine.setID(id);
			stmt.setLong(index++, compliancyTemplateLine.getID());
		}
		stmt.setLong(index++, compliancyTemplateLine.getCompliancyTemplate().getID());
		stmt.setLong(index++, compliancyTemplateLine.getContractAttribute().getID());
		stmt.setInt(index++, compliancyTemplateLine.getCompliancyRule());
		// The audit user comes from the sysUserID parameter, not the line's own systemUserID
		// field.
		stmt.setLong(index++, sysUserID);
		// The audit timestamp is always the current server time. Any timestamp already held on the
		// object is ignored.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, compliancyTemplateLine.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that matches no row, for example because the line was deleted meanwhile, is
		// reported as NO_DATA_FOUND instead of passing silently. An insert reports no such case.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	/**
	 * Insert.
	 * 
	 * @param stmt                   the stmt
	 * @param parentID               the parent ID
	 * @param compliancyTemplateLine the compliancy template line
	 * @param sysUserID              the sys user ID
	 * @return the long the created ID
	 * @throws SQLException the SQL exception
	 */
	@Override
	public long create(PreparedStatement stmt, long parentID, /** in */
			final CompliancyTemplateLine compliancyTemplateLine, /** in */
			final long sysUserID) throws SQLException {
		// parentID is not used. The parent comes from the line's own CompliancyTemplate.
		return createOrStore(stmt, compliancyTemplateLine, sysUserID, true);
	}

	/**
	 * Actions after create PO.
	 * 
	 * @param compliancyTemplateLine the compliancy template line
	 */
	@Override
	public void actionsAfterCreatePO(CompliancyTemplateLine compliancyTemplateLine)/** inout */
			throws ServerArchipelException {
	}

	/**
	 * Update.
	 * 
	 * @param stmt                   the stmt
	 * @param parentID               the parent ID
	 * @param compliancyTemplateLine the compliancy template line
	 * @param sysUserID              the sys user ID
	 * @throws SQLException the SQL exception
	 */
	@Override
	public void store(PreparedStatement stmt, long parentID, /** in */
			final CompliancyTemplateLine compliancyTemplateLine, /** in */
			final long sysUserID) throws SQLException {
		// parentID is not used here either. The row is located by the line's ID alone.
		createOrStore(stmt, compliancyTemplateLine, sysUserID, false);
	}

	/**
	 * Actions after store PO.
	 * 
	 * @param compliancyTemplateLine the compliancy template line
	 */
	@Override
	public void actionsAfterStorePO(CompliancyTemplateLine compliancyTemplateLine)/** inout */
			throws ServerArchipelException {
	}

	/**
	 * Retrieves the COMPLIANCYTEMPLATE_ID of the line.
	 * 
	 * @param po persistent object
	 * @return the COMPLIANCYTEMPLATE_ID, -1 if there is none
	 */
	@Override
	public long getParentID(final PersistentObject po) {
		CompliancyTemplateLine compliancyTemplateLine = (CompliancyTemplateLine) po;
		// A null object or a line without a template gives -1 rather than an exception.
		if (compliancyTemplateLine != null && compliancyTemplateLine.getCompliancyTemplate() != null) {
			return compliancyTemplateLine.getCompliancyTemplate().getID();
		}
		return -1;
	}

	/**
	 * Get the error message of the PO.
	 * 
	 * @param po the po
	 * @return the error message
	 */
	@Override
	public String getErrorMessage(PersistentObject po) {
		CompliancyTemplateLine compliancytemplateline = (CompliancyTemplateLine) po;
		// The message is the line's toString. A null po would throw here.
		return compliancytemplateline.toString();
	}

	/**
	 * Get select all CompliancyTemplateLine by CompliancyTemplate_ID.
	 * 
	 * @return String
	 */
	private static String getSQLSelectAll() {
		return " select COMPLIANCYTEMPLATELINE_ID, " + " COMPLIANCYTEMPLATE_ID, " + " CONTRACTATTRIBUTE_ID, "
				+ " COMPLIANCYRULE, " + " SYSTEMUSER_ID, " + " TIMESTAMP  " + " from COMPLIANCYTEMPLATELINE  "
		// the ID of the parent template
		+ " where COMPLIANCYTEMPLATE_ID = ? ";
	}

	/**
	 * Get select one CompliancyTemplateLine record by CompliancyTemplateLine_ID.
	 * 
	 * @return String
	 */
	private static String getSQLSelectOneRecord() {
		return " select COMPLIANCYTEMPLATELINE_ID, " + " COMPLIANCYTEMPLATE_ID, " + " CONTRACTATTRIBUTE_ID, "
				+ " COMPLIANCYRULE, " + " SYSTEMUSER_ID, " + " TIMESTAMP  " + " from COMPLIANCYTEMPLATELINE  "
		// the ID of the record
		+ " where COMPLIANCYTEMPLATELINE_ID = ? ";
	}

	/**
	 * Get SQL INSERT string.
	 * 
	 * @return String
	 */
	private static String getSQLInsert() {
		return " insert into COMPLIANCYTEMPLATELINE  "
				+ " (COMPLIANCYTEMPLATELINE_ID, COMPLIANCYTEMPLATE_ID, CONTRACTATTRIBUTE_ID, COMPLIANCYRULE, SYSTEMUSER_ID, TIMESTAMP ) "
				+ " values ( " + getParams(6) + " )";
	}

	/**
	 * Get SQL UPDATE string.
	 * 
	 * @return String
	 */
	private static String getSQLUpdate() {
		return " update COMPLIANCYTEMPLATELINE  "
				+ " set  COMPLIANCYTEMPLATE_ID = ?, CONTRACTATTRIBUTE_ID = ?, COMPLIANCYRULE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				// ID of the record
				+ " where COMPLIANCYTEMPLATELINE_ID = ? ";
	}

	/**
	 * Get SQL DELETE string.
	 * 
	 * @return String
	 */
	private static String getSQLDelete() {
		return " delete from COMPLIANCYTEMPLATELINE where COMPLIANCYTEMPLATELINE_ID = ? ";
	}

	/**
	 * Get the lock of a record and get its system user ID and timestamp.
	 * 
	 * @return String
	 */
	private static String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP from COMPLIANCYTEMPLATELINE where COMPLIANCYTEMPLATELINE_ID = ? for update ";
	}

	/**
	 * Delete all CompliancyTemplateLine record of the CompliancyTemplate_ID
	 * @param parentID CompliancyTemplate_ID
	 */
	@Override
	public void removeAll(final long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtDeleteAll = null;
		try {
			// Deletes every line of the template in one statement. A template with no lines
			// deletes nothing, and that is not treated as an error.
			stmtDeleteAll = con.prepareStatement(" DELETE FROM COMPLIANCYTEMPLATELINE CTL "
			// the ID of the parent template
					+ " WHERE CTL.COMPLIANCYTEMPLATE_ID = ? ");
			stmtDeleteAll.setLong(1, parentID);
			// The affected row count is not checked.
			stmtDeleteAll.executeUpdate();

		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmtDeleteAll != null) {
					stmtDeleteAll.close();
				}
			} catch (final Exception e1) {
				ExceptionHandlerServer.handle(e1);
			}
		}
	}

	@Override
	public boolean isCompliancyTemplateLineRestrictedToMaintUser(long templateID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Joining COMPLIANCYTEMPLATE means lines are only counted if their parent template row
			// exists.
			String query = "select 1\n"
					+ "from COMPLIANCYTEMPLATELINE CTL, COMPLIANCYTEMPLATE CT\n"
					+ "where CT.COMPLIANCYTEMPLATE_ID = CTL.COMPLIANCYTEMPLATE_ID\n"
					+ "and CTL.COMPLIANCYRULE = 1\n"
					+ "and CTL.COMPLIANCYTEMPLATE_ID = ?";
			ps = con.prepareStatement(query);
			ps.setLong(1, templateID);
			rs = ps.executeQuery();
			// True as soon as one line of the template has compliancy rule 1. A template with no
			// lines gives false.
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Gives false when the handler returns instead of throwing.
			return false;
		} finally {
			DbUtils.close(rs, ps);
		}
	}

	/**
	 * Load records.
	 * 
	 * @param parentID parentID
	 * @return records list
	 * @throws ServerArchipelException the server archipel exception
	 */
	@Override
	public ArrayList<CompliancyTemplateLine> loadAllWithDetails(long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<CompliancyTemplateLine> al = null;
		try {
			// sequencenumber and groupnumber are selected only for the ORDER BY and are never read
			// back. Because this is an inner join, a line whose contract attribute row does not
			// exist is left out of the result.
			String query = "select ctl.COMPLIANCYTEMPLATELINE_ID, ctl.COMPLIANCYTEMPLATE_ID, ctl.CONTRACTATTRIBUTE_ID, ctl.COMPLIANCYRULE, ctl.SYSTEMUSER_ID, ctl.TIMESTAMP, ca.sequencenumber, ca.groupnumber from COMPLIANCYTEMPLATELINE CTL, CONTRACTATTRIBUTE CA where CTL.Contractattribute_Id = ca.contractattribute_id and COMPLIANCYTEMPLATE_ID = ? order by ca.groupnumber, ca.sequencenumber";
			stmtLoadAll = con.prepareStatement(query);
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();
			al = new ArrayList<CompliancyTemplateLine>();
			int index;
			// Column reading matches the first six select columns. Columns 7 and 8 are skipped.
			while (rs.next()) {
				index = 1;
				final long id = rs.getLong(index++);
				CompliancyTemplateLine compliancyTemplateLine = new CompliancyTemplateLine(id);
				compliancyTemplateLine.setCompliancyTemplate(new CompliancyTemplate(rs.getLong(index++)));
				compliancyTemplateLine.setContractAttribute(new ContractAttribute(rs.getLong(index++)));
				compliancyTemplateLine.setCompliancyRule(rs.getInt(index++));
				compliancyTemplateLine.setSystemUserID(rs.getLong(index++));
				compliancyTemplateLine.setTimestamp(rs.getTimestamp(index++));
				al.add(compliancyTemplateLine);
			}
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs);
				if (stmtLoadAll != null) {
					stmtLoadAll.close();
				}
			} catch (final Exception e1) {
				ExceptionHandlerServer.handle(e1);
			}
		}
		return al;
	}
}
