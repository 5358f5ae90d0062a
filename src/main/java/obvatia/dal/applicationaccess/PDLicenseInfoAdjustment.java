/*
 * Maps LicenseInfoAdjustment objects to LICENSEINFOADJUSTMENT rows. Each row ties a module value
 * change (code, name, old and new value) to a plant, a transaction type and up to two license
 * records. The constructor builds the statements from FIELDS, bindFields and read convert the four
 * references to and from bare ids by position, and getCollection and
 * existsComparisonBetweenLicenses query the table. References come back as id-only objects, and
 * their other fields are not loaded here.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LicenseInfo;
import obvatia.bl.applicationaccess.LicenseTransType;
import obvatia.bl.plant.Plant;
import obvatia.bl.applicationaccess.LicenseInfoAdjustment;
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
 * LicenseInfoAdjustment rows (LICENSEINFOADJUSTMENT).
 */
@Repository
@Scope("prototype")
public class PDLicenseInfoAdjustment extends PDTableRows<LicenseInfoAdjustment> implements IPDLicenseInfoAdjustment {

	/**
	 * Eleven columns, matched by getParams(11) in CREATE. read and bindFields depend on this
	 * order, with the id first.
	 */
	private static final String FIELDS = "LICENSEINFOADJUSTMENT_ID, FIRSTLICENSEINFO_ID, MODULECODE, MODULENAME, NEWVALUE, OLDVALUE, PLANT_ID, SECONDLICENSEINFO_ID, LICENSETRANSTYPE_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDLicenseInfoAdjustment() {
		super("LICENSEINFOADJUSTMENT");
		CREATE = "insert into LICENSEINFOADJUSTMENT (" + FIELDS + ") values (" + getParams(11) + ")";
		STORE = "update LICENSEINFOADJUSTMENT set FIRSTLICENSEINFO_ID = ?, MODULECODE = ?, MODULENAME = ?, NEWVALUE = ?, OLDVALUE = ?, PLANT_ID = ?, SECONDLICENSEINFO_ID = ?, LICENSETRANSTYPE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LICENSEINFOADJUSTMENT_ID = ?";
		REMOVE = "delete from LICENSEINFOADJUSTMENT where LICENSEINFOADJUSTMENT_ID = ?";
		LOAD = "select " + FIELDS + " from LICENSEINFOADJUSTMENT where LICENSEINFOADJUSTMENT_ID = ?";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, LicenseInfoAdjustment po, long sysUserID, int index) throws SQLException {
		// A missing first license is passed as id 0, and so are a missing plant, second license or
		// transaction type below. What is stored for 0 is decided by PDAbsLogProcessJob.setId.
		PDAbsLogProcessJob.setId(stmt, index++, po.getFirstLicenseInfo() != null ? po.getFirstLicenseInfo().getID() : 0);
		stmt.setString(index++, po.getModuleCode());
		stmt.setString(index++, po.getModuleName());
		stmt.setString(index++, po.getNewValue());
		stmt.setString(index++, po.getOldValue());
		PDAbsLogProcessJob.setId(stmt, index++, po.getPlant() != null ? po.getPlant().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getSecondLicenseInfo() != null ? po.getSecondLicenseInfo().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getLicenseTransType() != null ? po.getLicenseTransType().getID() : 0);
		// The user and timestamp come from the caller and from the clock at bind time, not from
		// the object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	static void read(ResultSet rs, LicenseInfoAdjustment po) throws SQLException {
		po.setID(rs.getLong(1));
		int index = 2;
		long id;
		// getLong gives 0 for SQL NULL, so calling wasNull right after it is what tells an empty
		// reference (left null) from a real id. The same pattern repeats for each reference
		// column.
		id = rs.getLong(index++);
		po.setFirstLicenseInfo(rs.wasNull() ? null : new LicenseInfo(id));
		po.setModuleCode(rs.getString(index++));
		po.setModuleName(rs.getString(index++));
		po.setNewValue(rs.getString(index++));
		po.setOldValue(rs.getString(index++));
		id = rs.getLong(index++);
		po.setPlant(rs.wasNull() ? null : new Plant(id));
		id = rs.getLong(index++);
		po.setSecondLicenseInfo(rs.wasNull() ? null : new LicenseInfo(id));
		id = rs.getLong(index++);
		po.setLicenseTransType(rs.wasNull() ? null : new LicenseTransType(id));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	protected LicenseInfoAdjustment newRow() {
		return new LicenseInfoAdjustment();
	}

	@Override
	protected void readRow(ResultSet rs, LicenseInfoAdjustment po) throws SQLException {
		read(rs, po);
	}

	@Override
	public ArrayList<LicenseInfoAdjustment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		return list("select " + FIELDS + " from LICENSEINFOADJUSTMENT" + (where != null ? " where " + where : "") + " order by LICENSEINFOADJUSTMENT_ID", sc, where != null);
	}

	@Override
	public boolean existsComparisonBetweenLicenses(long firstLicenseInfoID, long secondLicenseInfoID) throws ServerArchipelException {
		// The pair is ordered: a row stored with the licenses as (A, B) does not count when asked
		// for (B, A). A count of 2 gives true and a count of 0 gives false; a null or non-numeric
		// result also gives false.
		Object n = value("select count(*) from LICENSEINFOADJUSTMENT where FIRSTLICENSEINFO_ID = ? and SECONDLICENSEINFO_ID = ?",
				firstLicenseInfoID, secondLicenseInfoID);
		return n instanceof Number && ((Number) n).longValue() > 0;
	}
}
