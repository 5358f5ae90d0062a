package obvatia.dal.garment;

import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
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
 * Mobile devices (hand-held scanners) of a plant: code, description and business unit; linked to employees and workstations.
 */
@Repository
@Scope("prototype")
public class PDMobileDevice extends PersistenceDelegate<MobileDevice> implements IPDMobileDevice {

	/**
	 * Column order shared by CREATE, LOAD and read; read takes columns in exactly this order, and
	 * bindFields binds everything after MOBILEDEVICE_ID in the same order.
	 */
	static final String TABLE_FIELDS_MOBILEDEVICE = "MOBILEDEVICE_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDMobileDevice() {
		ID_TABLE = "MOBILEDEVICE";
		TABLE_FIELDS = TABLE_FIELDS_MOBILEDEVICE;
		// Six placeholders: one for MOBILEDEVICE_ID plus the five values bindFields binds.
		CREATE = "insert into MOBILEDEVICE (" + TABLE_FIELDS_MOBILEDEVICE + ") values (" + getParams(6) + ")";
		LOAD = "select " + TABLE_FIELDS_MOBILEDEVICE + " from MOBILEDEVICE where MOBILEDEVICE_ID = ?";
		// The SET list follows bindFields' order, so bindFields can fill it from column 1 and
		// leave the ID for the where clause.
		STORE = "update MOBILEDEVICE set CODE = ?, DESCRIPTION = ?, BUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MOBILEDEVICE_ID = ?";
		REMOVE = "delete from MOBILEDEVICE where MOBILEDEVICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MOBILEDEVICE where MOBILEDEVICE_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, MobileDevice po, long sysUserID, int col) throws SQLException {
		stmt.setString(col++, po.getCode());
		stmt.setString(col++, po.getDescription());
		bindValue(stmt, col++, po.getBusinessUnit());
		stmt.setLong(col++, sysUserID);
		// The write time, not the object's timestamp, is stored, so every create and store
		// refreshes TIMESTAMP.
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, MobileDevice po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Reads from col on in TABLE_FIELDS order and returns the index after the last column, so a
	 * caller can go on reading columns that follow.
	 */
	static int read(ResultSet rs, MobileDevice po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setCode(rs.getString(col++));
		po.setDescription(rs.getString(col++));
		long businessUnitID = rs.getLong(col++);
		// getLong reads a NULL BUSINESSUNIT_ID as 0, so 0 or less means no business unit.
		po.setBusinessUnit(businessUnitID > 0 ? new BusinessUnit(businessUnitID) : null);
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static MobileDevice row(ResultSet rs) throws SQLException {
		MobileDevice po = new MobileDevice();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<MobileDevice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_FIELDS_MOBILEDEVICE + " from MOBILEDEVICE" + (where != null ? " where " + where : "") + " order by MOBILEDEVICE_ID", sc, PDMobileDevice::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "ID":
			return "MOBILEDEVICE_ID";
		case "code":
			return "CODE";
		case "description":
			return "DESCRIPTION";
		case "businessUnit":
			return "BUSINESSUNIT_ID";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	private ArrayList<MobileDevice> select(String where, Object... params) throws ServerArchipelException {
		// The where text is spliced into the SQL; values must go through params. Results are
		// sorted by device code.
		return rows("select " + getTableFields("MD") + " from MOBILEDEVICE MD where " + where + " order by MD.CODE", PDMobileDevice::row, params);
	}

	@Override
	public ArrayList getMobileDeviceDescriptions(long plantKey) throws ServerArchipelException {
		return select("MD.PLANT_ID = ?", plantKey);
	}

	/**
	 * The plant's devices the employee may take: free ones and the employee's own; with
	 * addSingleQueryRowToList an empty entry (no device) comes first.
	 */
	@Override
	public ArrayList getAllMobileDevicesForEmployee(long plantKey, boolean addSingleQueryRowToList, long employeeKey) throws ServerArchipelException {
		ArrayList<MobileDevice> result = new ArrayList<>();
		if (addSingleQueryRowToList) {
			// ID -1 marks the "no device" choice; it is not a stored row.
			result.add(new MobileDevice(-1L));
		}
		// A device is left out only when a different employee holds it, so free devices and the
		// employee's own device both remain.
		result.addAll(select("MD.PLANT_ID = ? and not exists (select 1 from EMPLOYEE E where E.MOBILEDEVICE_ID = MD.MOBILEDEVICE_ID and E.EMPLOYEE_ID <> ?)",
				plantKey, employeeKey));
		return result;
	}

	/** Whether a workstation is linked to the device. */
	@Override
	public boolean isUsedByWS(long mDeviceKey) throws ServerArchipelException {
		return id("select count(*) from MOBILEDEVICE where MOBILEDEVICE_ID = ? and WORKSTATION_ID is not null", mDeviceKey) > 0;
	}

	/** The code of the device's workstation, the default code when it has none. */
	@Override
	public String getWorkstationCodeForMobileDevice(long mdKey, String defaultWSCode) throws ServerArchipelException {
		// A device without a workstation finds no joined row, so code stays null and the default
		// is returned.
		String code = firstRow("select W.CODE from MOBILEDEVICE MD, WORKSTATION W where MD.MOBILEDEVICE_ID = ? and W.WORKSTATION_ID = MD.WORKSTATION_ID", rs -> rs.getString(1),
				mdKey);
		return code != null ? code : defaultWSCode;
	}

	/** The device with the code (in the plant when one is given), null when none. */
	@Override
	public MobileDevice getMobileDevice(String code, Long plantKey) throws ServerArchipelException {
		ArrayList<MobileDevice> l = plantKey != null ? select("MD.CODE = ? and MD.PLANT_ID = ?", code, plantKey) : select("MD.CODE = ?", code);
		// When several devices share the code, only the first in code order is returned.
		return l.isEmpty() ? null : l.get(0);
	}

	/**
	 * Publishes the stock count file a device wrote: the temporary file becomes the final file
	 * (a final file of an earlier count is replaced), stamped with the count's time.
	 */
	@Override
	public void callExportBGGStockCount(Plant plant, String exportFinal, String exportTemp, long utcStamp) throws ServerArchipelException {
		java.io.File temp = new java.io.File(exportTemp);
		// No temporary file means nothing was written: nothing is moved and any final file stays
		// as it is.
		if (!temp.isFile()) {
			return;
		}
		java.io.File target = new java.io.File(exportFinal);
		try {
			// Without REPLACE_EXISTING the move would fail while a final file of an earlier count
			// exists.
			java.nio.file.Files.move(temp.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			// utcStamp is in milliseconds since the epoch, as setLastModified expects; 0 or less
			// keeps the time of the move.
			if (utcStamp > 0) {
				target.setLastModified(utcStamp);
			}
		} catch (java.io.IOException e) {
			throw new ServerArchipelException(e);
		}
	}

	/** The device with its business unit, for the route assistant's configuration. */
	@Override
	public MobileDevice getMobileDeviceConfigurationForRA(long uId) throws ServerArchipelException {
		ArrayList<MobileDevice> l = select("MD.MOBILEDEVICE_ID = ?", uId);
		return l.isEmpty() ? null : l.get(0);
	}
}
