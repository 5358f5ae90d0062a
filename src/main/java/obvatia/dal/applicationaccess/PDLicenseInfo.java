/*
 * Maps LicenseInfo objects to LICENSEINFO rows. The constructor builds the insert, update, delete
 * and load statements from FIELDS. bindFields writes the non-key columns, read fills an object
 * from a row, and getCollection lists rows under optional criteria. The column order in FIELDS is
 * what ties these together.
 */
package obvatia.dal.applicationaccess;


import obvatia.bl.applicationaccess.LicenseInfo;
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
 * LicenseInfo rows (LICENSEINFO).
 */
@Repository
@Scope("prototype")
public class PDLicenseInfo extends PDTableRows<LicenseInfo> {

	/**
	 * Shared by CREATE, LOAD and getCollection. read takes column 1 as the id and the others by
	 * position, so a new column must go in the same place in bindFields, read, STORE and the
	 * getParams count.
	 */
	private static final String FIELDS = "LICENSEINFO_ID, LICENSE, LICENSEFILENAME, SYSTEMUSER_ID, TIMESTAMP";

	public PDLicenseInfo() {
		super("LICENSEINFO");
		// getParams(5) must equal the five columns of FIELDS.
		CREATE = "insert into LICENSEINFO (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update LICENSEINFO set LICENSE = ?, LICENSEFILENAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LICENSEINFO_ID = ?";
		REMOVE = "delete from LICENSEINFO where LICENSEINFO_ID = ?";
		LOAD = "select " + FIELDS + " from LICENSEINFO where LICENSEINFO_ID = ?";
	}

	/**
	 * Binds the four non-key columns in STORE's order, starting at the given index, and returns
	 * the next free index; the id is not bound here. The stored user and timestamp come from
	 * sysUserID and the clock, not from the object.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, LicenseInfo po, long sysUserID, int index) throws SQLException {
		stmt.setString(index++, po.getLicense());
		stmt.setString(index++, po.getLicenseFilename());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	/**
	 * Reads by position in FIELDS order: column 1 is the id, and columns 2 to 5 are the license,
	 * file name, user and timestamp.
	 */
	static void read(ResultSet rs, LicenseInfo po) throws SQLException {
		po.setID(rs.getLong(1));
		int index = 2;
		long id;
		po.setLicense(rs.getString(index++));
		po.setLicenseFilename(rs.getString(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	protected LicenseInfo newRow() {
		return new LicenseInfo();
	}

	@Override
	protected void readRow(ResultSet rs, LicenseInfo po) throws SQLException {
		read(rs, po);
	}

	@Override
	public ArrayList<LicenseInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// With no criteria, or criteria that give no where text, all rows are listed in id order.
		// The last argument tells list whether a where clause was built.
		String where = sc != null ? getSQLWhere(sc) : null;
		return list("select " + FIELDS + " from LICENSEINFO" + (where != null ? " where " + where : "") + " order by LICENSEINFO_ID", sc, where != null);
	}
}
