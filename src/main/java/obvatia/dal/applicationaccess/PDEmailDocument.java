/*
 * Maps rows of the EMAILDOCUMENT table to EmailDocument objects and back. The constructor fills
 * the inherited CREATE, STORE, REMOVE, LOAD and LOCK_AND_GET_UPD_INFO fields from the private SQL
 * builders. loadInfo, create and store each receive a statement that is already prepared. Reads
 * walk the fifteen columns in one fixed order and turn nullable foreign keys into either null
 * references or Plant, EmailSetting and CustomerLink objects built from the id alone. Writes bind
 * the same columns in the same order and stamp each row with the caller's user id and the current
 * time. getCollection filters rows through SelectionCriteria, and getProcessDataCollection returns
 * a plant's documents that are ready to send.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.EmailDocument;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDEmailDocument extends PersistenceDelegate implements IPDEmailDocument {

	/**
	 * The five statements are built once per instance. Their column order must match the bind
	 * order in createOrStore and the read order in loadInfo and getCollection.
	 */
	public PDEmailDocument() {

		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			// The base select ends in "where 0=0", so an optional filter can always be appended
			// with " AND ...".
			String sqlStatement = getSQLSelectAll();
			// A null result means there is no filter: the base statement runs as is and no
			// variables are bound.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// getFetchSize only sets the starting capacity; the list still grows as rows are
			// added.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				// Column 1 holds the id, so index is moved past it and reading starts at column 2
				// (PLANT_ID).
				long id = rs.getLong(1);
				int index = 1;
				index++;

				EmailDocument emailDocument = new EmailDocument(id);
				long plantID = rs.getLong(index++);
				// getLong returns 0 for SQL NULL, so wasNull must be checked right after the read
				// to tell "no plant" apart from a plant whose id is 0.
				if (rs.wasNull()) {
					emailDocument.setPlant(null);
				}
				else {
					emailDocument.setPlant(new Plant(plantID));
				}
				emailDocument.setToAddress(rs.getString(index++));
				emailDocument.setCcAddress(rs.getString(index++));
				emailDocument.setBccAddress(rs.getString(index++));
				emailDocument.setFromAddress(rs.getString(index++));
				emailDocument.setStatus(rs.getInt(index++));
				long emailSettingID = rs.getLong(index++);
				if (rs.wasNull()) {
					emailDocument.setEmailSetting(null);
				}
				else {
					emailDocument.setEmailSetting(new EmailSetting(emailSettingID));
				}
				emailDocument.setSubject(rs.getString(index++));
				// The attachment is stored as the Blob object the driver returns, or as null when
				// the column is NULL.
				Blob attachment = rs.getBlob(index++);
				if (rs.wasNull()) {
					emailDocument.setAttachment(null);
				}
				else {
					emailDocument.setAttachment(attachment);
				}
				emailDocument.setBody(rs.getString(index++));
				emailDocument.setSource(rs.getString(index++));
				long customerLinkID = rs.getLong(index++);
				if (rs.wasNull()) {
					emailDocument.setCustomerLink(null);
				}
				else {
					emailDocument.setCustomerLink(new CustomerLink(customerLinkID));
				}
				// Columns 14 and 15 hold the audit values that createOrStore writes.
				emailDocument.setSystemUserID(rs.getLong(index++));
				emailDocument.setTimestamp(rs.getTimestamp(index++));

				al.add(emailDocument);
			}

		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			// Closing in finally releases the result set and the statement whether the loop
			// succeeds or fails. The connection comes from Transaction and is not closed here.
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}

	/**
	 * stmt is the LOAD query, which has one placeholder for the id. When no row matches, this
	 * throws an SQLException whose vendor code is ExceptionHandlerServer.NO_DATA_FOUND.
	 */
	public void loadInfo(PreparedStatement stmt, PersistentObject po) throws Exception {

		int index = 1;
		EmailDocument emailDocument = (EmailDocument) po;
		stmt.setLong(1, emailDocument.getID());
		ResultSet rs = stmt.executeQuery();
		if (!rs.next()) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// Column 1 is the id the object already holds, so reading starts at column 2 in the same
		// order getCollection uses.
		index = 2;
		long plantID = rs.getLong(index++);
		if (rs.wasNull()) {
			emailDocument.setPlant(null);
		}
		else {
			emailDocument.setPlant(new Plant(plantID));
		}
		emailDocument.setToAddress(rs.getString(index++));
		emailDocument.setCcAddress(rs.getString(index++));
		emailDocument.setBccAddress(rs.getString(index++));
		emailDocument.setFromAddress(rs.getString(index++));
		emailDocument.setStatus(rs.getInt(index++));
		long emailSettingID = rs.getLong(index++);
		if (rs.wasNull()) {
			emailDocument.setEmailSetting(null);
		}
		else {
			emailDocument.setEmailSetting(new EmailSetting(emailSettingID));
		}
		emailDocument.setSubject(rs.getString(index++));
		Blob attachment = rs.getBlob(index++);
		if (rs.wasNull()) {
			emailDocument.setAttachment(null);
		}
		else {
			emailDocument.setAttachment(attachment);
		}
		emailDocument.setBody(rs.getString(index++));
		emailDocument.setSource(rs.getString(index++));
		long customerLinkID = rs.getLong(index++);
		if (rs.wasNull()) {
			emailDocument.setCustomerLink(null);
		}
		else {
			emailDocument.setCustomerLink(new CustomerLink(customerLinkID));
		}
		emailDocument.setSystemUserID(rs.getLong(index++));
		emailDocument.setTimestamp(rs.getTimestamp(index++));
	}

	public void loadDetails(PersistentObject po) throws ServerArchipelException {

		EmailDocument emailDocument = (EmailDocument) po;
	}

	/**
	 * One binder serves both the insert and the update. On create, the new id is bound at 1 and
	 * the fields at 2 to 15, which matches the fifteen insert columns. On store, the fields are
	 * bound at 1 to 14 and the id at 15 for the WHERE clause. For example, PLANT_ID is bound at
	 * position 2 on create and at position 1 on store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
		throws Exception {

		long id = 0;
		int index = 1;
		EmailDocument emailDocument = (EmailDocument) po;
		if (createOperation) {
			// The generated id is set on the object and also returned, so the caller has it
			// without reloading the row.
			id = getTableNextID(Transaction.getConnection(), "EMAILDOCUMENT");
			emailDocument.setID(id);
			stmt.setLong(index++, id);
		}
		else {
			id = emailDocument.getID();
		}
		// A null reference is bound as a typed NULL. The index advances once after either branch,
		// so later positions stay aligned.
		if (emailDocument.getPlant() == null) {
			stmt.setNull(index, Types.NUMERIC);
		}
		else {
			stmt.setLong(index, emailDocument.getPlant().getID());
		}
		index++;
		stmt.setString(index++, emailDocument.getToAddress());
		stmt.setString(index++, emailDocument.getCcAddress());
		stmt.setString(index++, emailDocument.getBccAddress());
		stmt.setString(index++, emailDocument.getFromAddress());
		stmt.setInt(index++, emailDocument.getStatus());
		if (emailDocument.getEmailSetting() == null) {
			stmt.setNull(index, Types.NUMERIC);
		}
		else {
			stmt.setLong(index, emailDocument.getEmailSetting().getID());
		}
		index++;
		stmt.setString(index++, emailDocument.getSubject());
		if (emailDocument.getAttachment() == null) {
			stmt.setNull(index, Types.BLOB);
		}
		else {
			stmt.setBlob(index, emailDocument.getAttachment());
		}
		index++;
		stmt.setString(index++, emailDocument.getBody());
		stmt.setString(index++, emailDocument.getSource());
		if (emailDocument.getCustomerLink() == null) {
			stmt.setNull(index, Types.NUMERIC);
		}
		else {
			stmt.setLong(index, emailDocument.getCustomerLink().getID());
		}
		index++;
		// The audit columns take sysUserID from the caller and a timestamp from the server clock
		// at bind time, not values held on the object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that touches zero rows means the id no longer exists; it is reported the same
		// way loadInfo reports a missing row. store discards the returned id.
		if (!createOperation && (rows == 0)) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	public long create(PreparedStatement stmt, PersistentObject po, long sysUserID) throws Exception {

		return createOrStore(stmt, po, sysUserID, true);
	}

	public void store(PreparedStatement stmt, PersistentObject po, long sysUserID) throws Exception {

		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * This column order is the read order used by getCollection.
	 */
	private static String getSQLSelectAll() {

		return "select EMAILDOCUMENT_ID, PLANT_ID, TOADDRESS, CCADDRESS, BCCADDRESS,"
				+ " FROMADDRESS, STATUS, EMAILSETTING_ID, SUBJECT, ATTACHMENT,"
				+ " BODY, SOURCE, CUSTOMER_LINK_ID, SYSTEMUSER_ID,"
				+ " TIMESTAMP"
				+ " from EMAILDOCUMENT where 0=0";
	}

	private static String getSQLSelectOneRecord() {

		return "select EMAILDOCUMENT_ID, PLANT_ID, TOADDRESS, CCADDRESS, BCCADDRESS,"
				+ " FROMADDRESS, STATUS, EMAILSETTING_ID, SUBJECT, ATTACHMENT,"
				+ " BODY, SOURCE, CUSTOMER_LINK_ID, SYSTEMUSER_ID,"
				+ " TIMESTAMP"
				+ " from EMAILDOCUMENT where EMAILDOCUMENT_ID = ?";
	}

	/**
	 * The count passed to getParams matches the fifteen columns listed.
	 */
	private static String getSQLInsert() {

		return "insert into EMAILDOCUMENT "
				+ "(EMAILDOCUMENT_ID, PLANT_ID, TOADDRESS, CCADDRESS, BCCADDRESS,"
				+ " FROMADDRESS, STATUS, EMAILSETTING_ID, SUBJECT, ATTACHMENT,"
				+ " BODY, SOURCE, CUSTOMER_LINK_ID, SYSTEMUSER_ID,"
				+ " TIMESTAMP"
				+ " ) values ( "
				+ getParams(15)
				+ " )";
	}

	/**
	 * The id comes last, after the fourteen columns that can be set, which is why createOrStore
	 * binds it at the end on store.
	 */
	private static String getSQLUpdate() {

		return "update EMAILDOCUMENT set "
				+ "PLANT_ID = ?, TOADDRESS = ?, CCADDRESS = ?, BCCADDRESS = ?,"
				+ " FROMADDRESS = ?, STATUS = ?, EMAILSETTING_ID = ?, SUBJECT = ?, ATTACHMENT = ?,"
				+ " BODY = ?, SOURCE = ?, CUSTOMER_LINK_ID = ?, SYSTEMUSER_ID = ?,"
				+ " TIMESTAMP = ? "
				+ " where EMAILDOCUMENT_ID = ? ";
	}

	private static String getSQLDelete() {

		return "delete from EMAILDOCUMENT where EMAILDOCUMENT_ID = ? ";
	}

	/**
	 * Locks the row with "for update" and reads only its audit columns; it is stored in
	 * LOCK_AND_GET_UPD_INFO.
	 */
	private static String getLockAndGetUpdateInfo() {

		return "select SYSTEMUSER_ID, TIMESTAMP from EMAILDOCUMENT where EMAILDOCUMENT_ID = ? for update ";
	}

	/**
	 * Only PLANT_ID and STATUS are accepted as property names; any other name throws
	 * IllegalArgumentException.
	 */
	public String getDBColumnByProperty(final String property) {

		if (property.equals("PLANT_ID")) {
			return "PLANT_ID";
		}
		if (property.equals("STATUS")) {
			return "STATUS";
		}
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public List<EmailDocument> getProcessDataCollection(long plantID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<EmailDocument> resultCollection = new ArrayList<EmailDocument>();
		int idx;
		try {
			// The inner join to EMAILSETTING leaves out documents that have no matching setting.
			// The left join to CUSTOMER_LINK keeps them, and the customer number then reads as 0
			// and the name as null.
			String sqlStatement = "select ED.EMAILDOCUMENT_ID,\n" +
									"       ES.DOCUMENTTYPE,\n" +
									"       CL.CUSTOMERNUMBER,\n" +
									"       CL.NAME,\n" +
									"       ED.FROMADDRESS,\n" +
									"       ED.TOADDRESS,\n" +
									"       ED.CCADDRESS,\n" +
									"       ED.BCCADDRESS,\n" +
									"       ED.SUBJECT,\n" +
									"       ED.BODY,\n" +
									"       ED.STATUS\n" +
									"  from EMAILDOCUMENT ED\n" +
									"  left join CUSTOMER_LINK CL\n" +
									"    on CL.CUSTOMER_ID = ED.CUSTOMER_LINK_ID\n" +
									"  join EMAILSETTING ES\n" +
									"    on ES.EMAILSETTING_ID = ED.EMAILSETTING_ID\n" +
									" where ED.PLANT_ID = ?\n" +
									"   and ED.STATUS = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plantID);
			// Only documents with status STATUS_READYTOSEND are returned.
			stmt.setInt(2, EmailDocument.STATUS_READYTOSEND);

			rs = stmt.executeQuery();
			while (rs.next()) {

				idx = 1;
				EmailDocument ed = new EmailDocument(rs.getLong(idx++));

				// The objects built here hold only the selected columns. EmailSetting and
				// CustomerLink are new instances that carry no id.
				ed.setEmailSetting(new EmailSetting());
				ed.getEmailSetting().setDocumentType(rs.getInt(idx++));

				ed.setCustomerLink(new CustomerLink());
				ed.getCustomerLink().setCustomerNumber(rs.getLong(idx++));
				ed.getCustomerLink().setName(rs.getString(idx++));

				ed.setFromAddress(rs.getString(idx++));
				ed.setToAddress(rs.getString(idx++));
				ed.setCcAddress(rs.getString(idx++));
				ed.setBccAddress(rs.getString(idx++));
				ed.setSubject(rs.getString(idx++));
				ed.setBody(rs.getString(idx++));
				ed.setStatus(rs.getInt(idx++));

				resultCollection.add(ed);
			}
		}
		catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			// DbUtils.close releases both the result set and the statement on every path.
			DbUtils.close(rs, stmt);
		}
		return resultCollection;
	}
}
