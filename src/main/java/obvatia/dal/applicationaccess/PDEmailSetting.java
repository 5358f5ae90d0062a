/*
 * Maps rows of the EMAILSETTING table to EmailSetting objects and back. The constructor sets
 * CREATE, STORE, LOAD and REMOVE inline. getCollection joins BUSINESSUNIT to return each unit's
 * description and code. loadInfo reads the plant and only the business unit id, and loadDetails
 * then fills that unit through genericLoadInfo. createOrStore binds one shared column order, and
 * existEmailSettingForDocType reports whether a plant has a setting for a given document type.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDEmailSetting extends PersistenceDelegate<EmailSetting> implements IPDEmailSetting {

	/**
	 * CREATE lists the id first and then twelve columns; STORE sets those twelve and matches on
	 * the id last. LOAD's column order is the order loadInfo reads, starting at column 2.
	 */
	public PDEmailSetting() {

		CREATE =
		"insert into EMAILSETTING (emailsetting_id, documenttype, fromaccount, " +
		"tocc, tobcc, subject, body, plant_id, systemuser_id, timestamp, toaccount, delay, businessunit_id) values (" + getParams(13) + ")";
		STORE =
		"update EMAILSETTING set "+
		"documenttype = ?, fromaccount = ?, tocc = ?, tobcc = ?, " +
		" subject = ?, body = ?, plant_id = ?, systemuser_id = ?, timestamp = ?, toaccount = ?, delay = ?, businessunit_id = ?  " +
		" where emailsetting_id = ? ";
		LOAD =
		"select ES.EMAILSETTING_ID,\r\n" +
		"       ES.DOCUMENTTYPE,\r\n" +
		"       ES.FROMACCOUNT,\r\n" +
		"       ES.TOCC,\r\n" +
		"       ES.TOBCC,\r\n" +
		"       ES.SUBJECT,\r\n" +
		"       ES.BODY,\r\n" +
		"       ES.PLANT_ID,\r\n" +
		"       ES.SYSTEMUSER_ID,\r\n" +
		"       ES.TIMESTAMP,\r\n" +
		"       ES.TOACCOUNT,\r\n" +
		"       ES.DELAY,\r\n" +
		"       ES.BUSINESSUNIT_ID\r\n" +
		"  from EMAILSETTING ES\r\n" +
		" where EMAILSETTING_ID = ?";

		REMOVE = "delete from EMAILSETTING where emailsetting_id = ? ";
	}

	public ArrayList<EmailSetting> getCollection(SelectionCriteria sc) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<EmailSetting> al = null;

		try {
			// This select leaves out PLANT_ID, so settings returned by getCollection carry no
			// plant. The business unit's description and code arrive as columns 13 and 14.
			String sqlStatement =
				"select ES.EMAILSETTING_ID,\r\n" +
				"       ES.DOCUMENTTYPE,\r\n" +
				"       ES.FROMACCOUNT,\r\n" +
				"       ES.TOCC,\r\n" +
				"       ES.TOBCC,\r\n" +
				"       ES.SUBJECT,\r\n" +
				"       ES.BODY,\r\n" +
				"       ES.SYSTEMUSER_ID,\r\n" +
				"       ES.TIMESTAMP,\r\n" +
				"       ES.TOACCOUNT,\r\n" +
				"       ES.DELAY,\r\n" +
				"       ES.BUSINESSUNIT_ID,\r\n" +
				"       BU.DESCRIPTION,\r\n" +
				"       BU.CODE\r\n" +
				"  from EMAILSETTING ES\r\n" +
				"  left outer join BUSINESSUNIT BU\r\n" +
				"    on ES.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID " +
				"  where 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) sqlStatement += " AND " + sqlWhere;
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<EmailSetting>(rs.getFetchSize());
			int index;
			while(rs.next()) {
				long emailSettingID = rs.getLong(1);
				index = 1;

				// Moves past the id in column 1.
				index++;
				EmailSetting emailSetting = new EmailSetting(emailSettingID);
				emailSetting.setDocumentType(rs.getInt(index++));
				emailSetting.setFromAccount(rs.getString(index++));
				emailSetting.setToCC(rs.getString(index++));
				emailSetting.setToBCC(rs.getString(index++));
				emailSetting.setSubject(rs.getString(index++));
				emailSetting.setBody(rs.getString(index++));
				emailSetting.setSystemUserID(rs.getLong(index++));
				emailSetting.setTimestamp(rs.getTimestamp(index++));
				emailSetting.setToAccount(rs.getString(index++));
				emailSetting.setDelay(rs.getInt(index++));

				// The unit is built only when BUSINESSUNIT_ID is not NULL. With the outer join, a
				// setting without a unit leaves setBusinessUnit uncalled. For example, a row with
				// unit id 7 reads its description from column 13 and its code from column 14.
				long businessUnitID = rs.getLong(index++);
				if(!rs.wasNull()) {
					BusinessUnit bu = new BusinessUnit(businessUnitID);
					bu.setDescription(rs.getString(index++));
					// The code is the last column, so index is not advanced here.
					bu.setCode(rs.getString(index));
					emailSetting.setBusinessUnit(bu);
				}

				al.add(emailSetting);
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Unlike getCollection, this reads PLANT_ID (column 8) and only the business unit id. The
	 * result set is closed in finally and the statement is left to its owner.
	 */
	public void loadInfo(PreparedStatement stmt, EmailSetting emailSetting) throws Exception {

		int index = 1;
		stmt.setLong(1, emailSetting.getID());
		index++;
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if(!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			index = 2;

			emailSetting.setDocumentType(rs.getInt(index++));
			emailSetting.setFromAccount(rs.getString(index++));
			emailSetting.setToCC(rs.getString(index++));
			emailSetting.setToBCC(rs.getString(index++));
			emailSetting.setSubject(rs.getString(index++));
			emailSetting.setBody(rs.getString(index++));
			// A Plant is always set. Because getLong returns 0 for SQL NULL, a NULL PLANT_ID gives
			// a Plant with id 0.
			Plant plant = new Plant(rs.getLong(index++));
			emailSetting.setPlant(plant);
			emailSetting.setSystemUserID(rs.getLong(index++));
			emailSetting.setTimestamp(rs.getTimestamp(index++));
			emailSetting.setToAccount(rs.getString(index++));
			emailSetting.setDelay(rs.getInt(index++));

			long businessUnitID = rs.getLong(index++);
			if(!rs.wasNull()) {
				emailSetting.setBusinessUnit(new BusinessUnit(businessUnitID));
			}

		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Fills in the business unit that loadInfo left holding only its id; nothing happens when the
	 * setting has no unit.
	 */
	public void loadDetails(EmailSetting emailSetting) throws ServerArchipelException {


		if(emailSetting.getBusinessUnit() != null) {
			genericLoadInfo(emailSetting.getBusinessUnit());
		}
	}

	/**
	 * On create, the id is bound at 1 and the fields at 2 to 13. On store, the fields are bound at
	 * 1 to 12 and the id at 13 for the WHERE clause. getPlant() is dereferenced, so a setting with
	 * no plant throws NullPointerException here.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {

		long id = 0;
		int index = 1;
		EmailSetting emailSetting = (EmailSetting) po;
		if(createOperation) {
			id = getTableNextID(Transaction.getConnection(), "EMAILSETTING");
			stmt.setLong(index++, id);
			po.setID(id);
		}
		stmt.setInt(index++, emailSetting.getDocumentType());
		stmt.setString(index++, emailSetting.getFromAccount());
		stmt.setString(index++, emailSetting.getToCC());
		stmt.setString(index++, emailSetting.getToBCC());
		stmt.setString(index++, emailSetting.getSubject());
		stmt.setString(index++, emailSetting.getBody());
		stmt.setLong(index++, emailSetting.getPlant().getID());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(index++, emailSetting.getToAccount());
		stmt.setInt(index++, emailSetting.getDelay());

		// A missing business unit is written as a NUMERIC NULL.
		if(emailSetting.getBusinessUnit() != null) {
			stmt.setLong(index++, emailSetting.getBusinessUnit().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}

		if(!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that matches no row is reported with the NO_DATA_FOUND vendor code.
		if(!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	public long create(PreparedStatement stmt, EmailSetting po, long sysUserID) throws Exception {

		return createOrStore(stmt, po, sysUserID, true);
	}

	public void store(PreparedStatement stmt, EmailSetting po, long sysUserID) throws Exception {

		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * PLANT_ID and documentType are qualified with the ES alias that getCollection's query uses;
	 * the other columns are left unqualified. Any property not listed throws
	 * IllegalArgumentException.
	 */
	public String getDBColumnByProperty(final String property) {

		if (property.equals("PLANT_ID")) {
			return "ES.PLANT_ID";
		}
		if (property.equals("documentType")) {
			return "ES.DOCUMENTTYPE";
		}
		if (property.equals("fromAccount")) {
			return "FROMACCOUNT";
		}
		if (property.equals("toCC")) {
			return "TOCC";
		}
		if (property.equals("toBCC")) {
			return "TOBCC";
		}
		if (property.equals("subject")) {
			return "SUBJECT";
		}
		if (property.equals("body")) {
			return "BODY";
		}
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public boolean existEmailSettingForDocType(long plantID, int docType) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean existsES = false;

		try {
			String sqlStatement = "select 1\n" +
					"  from emailsetting es\n" +
					" where es.plant_id = ?\n" +
					"   and es.documenttype = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plantID);
			stmt.setInt(2, docType);
			rs = stmt.executeQuery();
			// One matching row is enough to return true. Only plant and document type are
			// compared.
			if (rs.next()) {
				existsES = true;
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return existsES;
	}
}
