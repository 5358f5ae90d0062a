/*
 * Reads and writes SECURITYCERTIFICATE rows for SecurityCertificate objects, storing each
 * X509Certificate as a Java-serialized BLOB. The constructor fills the inherited statement fields
 * from the SQL builders at the bottom. getCollection builds its own query from the select-all text
 * plus an optional filter and deserializes each certificate. create and store both go through
 * createOrStore. Its bind order must match the column order of the insert and update statements.
 */
package obvatia.dal.tls;

import obvatia.bl.tls.SecurityCertificate;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSSystemUtils;
import obvatia.util.SelectionCriteria;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDSecurityCertificate extends PersistenceDelegate<SecurityCertificate> implements IPDSecurityCertificate {
	/**
	 * Sets the inherited CREATE, STORE, REMOVE, LOAD and LOCK_AND_GET_UPD_INFO statements from the
	 * builders below; getSQLSelectAll is used only by getCollection.
	 */
	public PDSecurityCertificate() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<SecurityCertificate> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SecurityCertificate> al = null;

		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			// The base query ends in where 0 = 0, so a filter can always be appended with AND.
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat((" AND " + sqlWhere));
			}

			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size only sets the list's starting capacity; the list grows as rows
			// arrive.
			al = new ArrayList<SecurityCertificate>(rs.getFetchSize());
			while (rs.next()) {
				// Columns are read in select order: ID, certificate, user ID, timestamp.
				int index = 1;
				SecurityCertificate certificate = new SecurityCertificate(rs.getLong(index++));
				byte[] certificateData = rs.getBytes(index++);
				// a missing certificate leaves the field unset
				if (certificateData != null) {
                    ObjectInputStream ois = null;
                    ByteArrayInputStream bis = null;
                    try {
                        bis = new ByteArrayInputStream(certificateData);
                        ois = new ObjectInputStream(bis);
                        certificate.setCertificate ((X509Certificate)ois.readObject());
                    } finally {
                        ABSSystemUtils.closeStream(bis);
                        ABSSystemUtils.closeStream(ois);
                    }
				}
                certificate.setSystemUserID(rs.getLong(index++));
				certificate.setTimestamp(rs.getTimestamp(index++));
				al.add(certificate);
			}
		} catch (Exception e) {
			// If the handler returns, the method returns the rows collected so far. It returns
			// null when the failure came before the query ran.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;

	}

	@Override
	public void loadInfo(PreparedStatement stmt, SecurityCertificate obj) throws Exception {
	}

	public long createOrStore(PreparedStatement stmt, SecurityCertificate certificate,
	        long sysUserID, boolean createOperation) throws SQLException, IOException {
		// Stays 0 on update, so only a create returns a real ID.
		long id = 0;

		// Create binds ID, certificate, user ID and timestamp as 1 to 4. Update binds certificate,
		// user ID and timestamp as 1 to 3, and the ID as 4 for its where clause.
		int index = 1;
		
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		ByteArrayInputStream bis = null;
		
		if (createOperation) {
			try {
				// The new ID is set on the caller's object before the insert runs, so the object
				// keeps it even if the insert fails.
				id = getTableNextID("SECURITYCERTIFICATE");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			certificate.setID(id);
			stmt.setLong(index++, certificate.getID());
		}

		if (certificate.getCertificate() == null) {
			// A missing certificate is stored as a BLOB-typed null, which getCollection reads back
			// as an unset field.
			stmt.setNull(index++, Types.BLOB);
		} else {
		    try {
	            bos = new ByteArrayOutputStream();
	            oos = new ObjectOutputStream(bos);
	            oos.writeObject(certificate.getCertificate());
	            oos.flush();
	            byte[] data = bos.toByteArray();
	            bis = new ByteArrayInputStream(data);
	            
	            stmt.setBinaryStream(index++, bis, data.length);
		    } finally {
	            ABSSystemUtils.closeStream(bos);
	            ABSSystemUtils.closeStream(oos);
	            // Closing a ByteArrayInputStream has no effect in the JDK, so the bound stream is
	            // still readable when executeUpdate runs after this block.
	            ABSSystemUtils.closeStream(bis);
		    }
		}

		stmt.setLong(index++, sysUserID);
		// The timestamp is always the current time, not the value held by the certificate object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		if (!createOperation) {
			stmt.setLong(index++, certificate.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that matches no row raises a SQLException with vendor code
		// ExceptionHandlerServer.NO_DATA_FOUND.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, SecurityCertificate certificate, long sysUserID) throws SQLException,
	        IOException {
		return createOrStore(stmt, certificate, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, SecurityCertificate certificate, long sysUserID)
	        throws SQLException, IOException {
		createOrStore(stmt, certificate, sysUserID, false);
	}

	/* Private methods that build the SQL statements */
	private static String getSQLSelectAll() {
		return " select " + "SECURITYCERTIFICATE_ID, CERTIFICATE, SYSTEMUSER_ID, TIMESTAMP  "
				+ "from " + "SECURITYCERTIFICATE  where 0 = 0 ";
	}

	private static String getSQLSelectOneRecord() {
		return " select " + "SECURITYCERTIFICATE_ID, CERTIFICATE, SYSTEMUSER_ID, TIMESTAMP  "
				+ "from " + "SECURITYCERTIFICATE  where SECURITYCERTIFICATE_ID = ? ";

	}

	/**
	 * getParams(4) supplies the value list for the four inserted columns, in the same order
	 * createOrStore binds them.
	 */
	private static String getSQLInsert() {
		return " insert into " + "SECURITYCERTIFICATE  "
				+ "(SECURITYCERTIFICATE_ID, CERTIFICATE, SYSTEMUSER_ID, TIMESTAMP )  " + "values ( "
				+ getParams(4) + " )";
	}

	private static String getSQLUpdate() {
		return " update " + "SECURITYCERTIFICATE  set "
				+ " CERTIFICATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  "
				+ "where " + "SECURITYCERTIFICATE_ID = ? ";

	}

	private static String getSQLDelete() {
		return " delete from SECURITYCERTIFICATE where SECURITYCERTIFICATE_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo() {
		// The for update clause locks the selected row until the enclosing transaction ends.
		return " select SYSTEMUSER_ID, TIMESTAMP from SECURITYCERTIFICATE where SECURITYCERTIFICATE_ID = ? for update ";
	}
	
}
