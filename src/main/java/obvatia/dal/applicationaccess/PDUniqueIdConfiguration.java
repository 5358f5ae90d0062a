/*
 * Reads and writes ID-code range configurations. Each row holds a format, a textual min..max
 * range, an ID type, a package type, a mode and a generate flag, optionally for one business unit.
 * Rows go in through bindFields and come back through read, both keeping the column order of
 * FIELDS. The finders all go through where, which orders by MINVALUE, so wherever a finder takes
 * the first row, it gets the range with the lowest minimum. Several lookups fall back on the
 * session's current business unit through currentBU.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.util.List;
import obvatia.dto.ra.UniqueIdConfigurationDTO;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * UniqueIdConfiguration rows (UNIQUEIDCONFIGURATION).
 */
@Repository
@Scope("prototype")
public class PDUniqueIdConfiguration extends PDTableRows<UniqueIdConfiguration> implements IPDUniqueIdConfiguration {

	/**
	 * Column order shared by CREATE, LOAD, bindFields and read: the ID first, then the ten fields
	 * in this order. Adding a column means changing this list, the getParams count, STORE,
	 * bindFields and read together.
	 */
	private static final String FIELDS = "UNIQUEIDCONFIGURATION_ID, FORMAT, MINVALUE, MAXVALUE, BUSINESSUNIT_ID, PACKAGETYPE, IDTYPE, MODE, GENERATE, SYSTEMUSER_ID, TIMESTAMP";

	public PDUniqueIdConfiguration() {
		super("UNIQUEIDCONFIGURATION");
		// The 11 matches the number of columns in FIELDS, the ID included.
		CREATE = "insert into UNIQUEIDCONFIGURATION (" + FIELDS + ") values (" + getParams(11) + ")";
		// The ID is bound last here, after the ten fields bindFields binds, while in CREATE it
		// comes first.
		STORE = "update UNIQUEIDCONFIGURATION set FORMAT = ?, MINVALUE = ?, MAXVALUE = ?, BUSINESSUNIT_ID = ?, PACKAGETYPE = ?, IDTYPE = ?, MODE = ?, GENERATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEIDCONFIGURATION_ID = ?";
		REMOVE = "delete from UNIQUEIDCONFIGURATION where UNIQUEIDCONFIGURATION_ID = ?";
		LOAD = "select " + FIELDS + " from UNIQUEIDCONFIGURATION where UNIQUEIDCONFIGURATION_ID = ?";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, UniqueIdConfiguration po, long sysUserID, int index) throws SQLException {
		// Binds the ten non-ID fields from index on, in FIELDS order after the ID, and returns the
		// next free index, so the caller can bind further values after them.
		stmt.setString(index++, po.getFormat());
		stmt.setString(index++, po.getMinValue());
		stmt.setString(index++, po.getMaxValue());
		// A configuration without a business unit passes 0 to setId.
		PDAbsLogProcessJob.setId(stmt, index++, po.getBusinessUnit() != null ? po.getBusinessUnit().getID() : 0);
		stmt.setInt(index++, po.getPackageType());
		stmt.setInt(index++, po.getIdType());
		stmt.setInt(index++, po.getMode());
		// The generate flag is stored as 'Y' or 'N'. SYSTEMUSER_ID and TIMESTAMP come from the
		// caller's user and the current time, not from po.
		stmt.setString(index++, po.isGenerate() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	/**
	 * Column 1 is the ID and the fields follow from column 2 in FIELDS order, which every select
	 * of this class keeps.
	 */
	static void read(ResultSet rs, UniqueIdConfiguration po) throws SQLException {
		po.setID(rs.getLong(1));
		int index = 2;
		long id;
		po.setFormat(rs.getString(index++));
		po.setMinValue(rs.getString(index++));
		po.setMaxValue(rs.getString(index++));
		// wasNull right after getLong tells a NULL BUSINESSUNIT_ID, read as null, from a stored
		// value, read as a BusinessUnit holding only its ID.
		id = rs.getLong(index++);
		po.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		po.setPackageType(rs.getInt(index++));
		po.setIdType(rs.getInt(index++));
		po.setMode(rs.getInt(index++));
		// Anything but 'Y', NULL included, reads as false.
		po.setGenerate("Y".equals(rs.getString(index++)));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	protected UniqueIdConfiguration newRow() {
		return new UniqueIdConfiguration();
	}

	@Override
	protected void readRow(ResultSet rs, UniqueIdConfiguration po) throws SQLException {
		read(rs, po);
	}

	@Override
	public ArrayList<UniqueIdConfiguration> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		// Criteria values are bound only when getSQLWhere gives a where clause; without criteria
		// every row is listed, in ID order.
		return list("select " + FIELDS + " from UNIQUEIDCONFIGURATION" + (where != null ? " where " + where : "") + " order by UNIQUEIDCONFIGURATION_ID", sc, where != null);
	}

	private ArrayList<UniqueIdConfiguration> where(String where, Object... params) throws ServerArchipelException {
		// All the finders below go through here, so their results come in ascending MINVALUE
		// order.
		return list("select " + FIELDS + " from UNIQUEIDCONFIGURATION where " + where + " order by MINVALUE", null, false, params);
	}

	private long currentBU() {
		// Gives -1 when there is no session or the session has no current business unit; the
		// business-unit filters then compare against -1.
		return getSession() != null && getSession().getCurrentBusinessUnit() != null ? getSession().getCurrentBusinessUnit().getID() : -1;
	}

	/** The ranges of the business unit and ID type that overlap min..max (other than the range itself). */
	@Override
	public ArrayList checkOverlapMinMaxRanges(long currentID, long businessUnitID, String origin, String destination, int encodingType) throws ServerArchipelException {
		ArrayList<UniqueIdConfiguration> result = new ArrayList<>();
		// Two ranges overlap when each starts no later than the other ends, compared as strings. A
		// stored range "A100".."A199" checked against origin "A150" and destination "A250" gives
		// "A100" <= "A250" and "A199" >= "A150", so it is returned. Ranges missing a min or a max
		// are skipped, and the row with currentID itself is excluded.
		for (UniqueIdConfiguration c : where("BUSINESSUNIT_ID = ? and IDTYPE = ? and UNIQUEIDCONFIGURATION_ID <> ?", businessUnitID, encodingType, currentID))
			if (c.getMinValue() != null && c.getMaxValue() != null && c.getMinValue().compareTo(destination) <= 0 && c.getMaxValue().compareTo(origin) >= 0)
				result.add(c);
		return result;
	}

	@Override
	public boolean existsRangesOverlapForType(long id, String minFrom, String maxTo, int idType) throws ServerArchipelException {
		// The check runs over the ranges of the session's business unit.
		return !checkOverlapMinMaxRanges(id, currentBU(), minFrom, maxTo, idType).isEmpty();
	}

	@Override
	public boolean isSecondaryIdCodeConfigured(int secondaryIdCode, SelectionCriteria selectionCriteria) throws ServerArchipelException {
		// True when any configuration of the ID type exists, in any business unit.
		return !where("IDTYPE = ?", secondaryIdCode).isEmpty();
	}

	/** The range that generates ID codes of the type (GENERATE = 'Y'), for the current business unit. */
	@Override
	public UniqueIdConfiguration getGenerateConfiguration(int idCode) throws ServerArchipelException {
		return getGenerateConfigurationBU(idCode, currentBU());
	}

	@Override
	public UniqueIdConfiguration getGenerateConfigurationBU(int idCode, long businessUnitID) throws ServerArchipelException {
		// With several generating ranges, the one with the lowest MINVALUE wins.
		ArrayList<UniqueIdConfiguration> l = where("IDTYPE = ? and BUSINESSUNIT_ID = ? and GENERATE = 'Y'", idCode, businessUnitID);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Over all business units (unique garment IDs over the whole database). */
	@Override
	public UniqueIdConfiguration getGenerateConfigurationForDatabase(int idCode) throws ServerArchipelException {
		// Here too the lowest MINVALUE wins when several generating ranges exist.
		ArrayList<UniqueIdConfiguration> l = where("IDTYPE = ? and GENERATE = 'Y'", idCode);
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public boolean existsGeneratePrimaryIdConfigurationBU(int primaryIdCode, long businessUnitID) throws ServerArchipelException {
		return getGenerateConfigurationBU(primaryIdCode, businessUnitID) != null;
	}

	@Override
	public ArrayList<Integer> getAllDistinctIDLengths(long businessUnitID, int idType) throws ServerArchipelException {
		ArrayList<Integer> result = new ArrayList<>();
		// Each distinct format length is listed once, in the MINVALUE order of its first
		// appearance. Formats "AA####" and "BB####" give just [6]. Rows without a format are
		// skipped.
		for (UniqueIdConfiguration c : where("BUSINESSUNIT_ID = ? and IDTYPE = ?", businessUnitID, idType))
			if (c.getFormat() != null && !result.contains(c.getFormat().length()))
				result.add(c.getFormat().length());
		return result;
	}

	@Override
	public UniqueIdConfiguration getMatchedConfigurationForIDCode(long businessUnitID, int idType, String idCode) throws ServerArchipelException {
		// Returns the first range by MINVALUE whose format matches the code, as
		// doesMatchConfiguration decides; null when none does.
		for (UniqueIdConfiguration c : where("BUSINESSUNIT_ID = ? and IDTYPE = ?", businessUnitID, idType))
			if (c.doesMatchConfiguration(c.getFormat(), idCode))
				return c;
		return null;
	}

	/** The assign mode of chip scans for the business unit and package type; 0 when none is set. */
	@Override
	public int getModeForAssignChipScan(long businessUnitID, int packageType) throws ServerArchipelException {
		// With several rows, the mode of the one with the lowest MINVALUE is taken.
		ArrayList<UniqueIdConfiguration> l = where("BUSINESSUNIT_ID = ? and PACKAGETYPE = ?", businessUnitID, packageType);
		return l.isEmpty() ? 0 : l.get(0).getMode();
	}

	@Override
	public List<UniqueIdConfigurationDTO> getConfigurationsForPlantAndPackType(int packageType) throws ServerArchipelException {
		List<UniqueIdConfigurationDTO> result = new ArrayList<>();
		// Only the format, minimum and maximum are copied into the DTOs, for the current business
		// unit.
		for (UniqueIdConfiguration c : where("PACKAGETYPE = ? and BUSINESSUNIT_ID = ?", packageType, currentBU()))
		{
			UniqueIdConfigurationDTO dto = new UniqueIdConfigurationDTO();
			dto.setFormat(c.getFormat());
			dto.setMinValue(c.getMinValue());
			dto.setMaxValue(c.getMaxValue());
			result.add(dto);
		}
		return result;
	}

	/** Package type 3: containers. */
	@Override
	public boolean existsConfigurationForContainers() throws ServerArchipelException {
		// The check runs over all business units.
		return !where("PACKAGETYPE = 3").isEmpty();
	}

	@Override
	public boolean hasMatchingNonGenerateIDCodeRangeConfiguration(String idCode, boolean primaryIdCode) throws ServerArchipelException {
		// nvl counts a NULL GENERATE as 'N'. ID type 1 is looked up for a primary code and 2 for a
		// secondary one, with no business-unit filter.
		for (UniqueIdConfiguration c : where("nvl(GENERATE, 'N') = 'N' and IDTYPE = ?", primaryIdCode ? 1 : 2))
			if (c.doesMatchConfiguration(c.getFormat(), idCode))
				return true;
		return false;
	}

	@Override
	public int getSecondaryIdCodeGeneratePropertyForCurrentBU(int secondaryIDCode) throws ServerArchipelException {
		// 1 when the current business unit has a generating range of the type, else 0.
		return getGenerateConfigurationBU(secondaryIDCode, currentBU()) != null ? 1 : 0;
	}

	@Override
	public boolean existConfigurationForBusinessUnitAndPackageType(long businessUnitID, int packageTypeCode) throws ServerArchipelException {
		return !where("BUSINESSUNIT_ID = ? and PACKAGETYPE = ?", businessUnitID, packageTypeCode).isEmpty();
	}
}
