/*
 * Maps Characteristic objects to rows of CHARACTERISTIC for the PersistenceDelegate base class,
 * storing only the ID, user and timestamp. The constructor gives the base class its statements,
 * bindFields and read convert between objects and columns, and getCollection lists rows for
 * selection criteria. loadCharacteristicDetails loads one characteristic through the inherited
 * load.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicsTemplateLine;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Characteristics (flex fields) of a dialog (CHARACTERISTIC, found by code and dialog).
 */
@Repository
@Scope("prototype")
public class PDCharacteristic extends PersistenceDelegate<Characteristic> implements IPDCharacteristic {

	/**
	 * read and CREATE both follow this column order.
	 */
	static final String TABLE_FIELDS_CHARACTERISTIC = "CHARACTERISTIC_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDCharacteristic() {
		ID_TABLE = "CHARACTERISTIC";
		TABLE_FIELDS = TABLE_FIELDS_CHARACTERISTIC;
		// getParams(3) must give one placeholder per column listed in TABLE_FIELDS_CHARACTERISTIC.
		CREATE = "insert into CHARACTERISTIC (" + TABLE_FIELDS_CHARACTERISTIC + ") values (" + getParams(3) + ")";
		LOAD = "select " + TABLE_FIELDS_CHARACTERISTIC + " from CHARACTERISTIC where CHARACTERISTIC_ID = ?";
		// The ID is the last parameter here but the first in CREATE; bindFields binds only the
		// user and timestamp between them.
		STORE = "update CHARACTERISTIC set SYSTEMUSER_ID = ?, TIMESTAMP = ? where CHARACTERISTIC_ID = ?";
		REMOVE = "delete from CHARACTERISTIC where CHARACTERISTIC_ID = ?";
		// Locks the row for the rest of the transaction while returning who changed it last and
		// when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CHARACTERISTIC where CHARACTERISTIC_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, Characteristic po, long sysUserID, int col) throws SQLException {
		// The user written is the caller's sysUserID and the timestamp the server clock now,
		// whatever po holds.
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Characteristic po, int startIndex) throws SQLException {
		// The result of read tells a caller the next free column, startIndex plus 3.
		return read(rs, po, startIndex);
	}

	/**
	 * ID, user and timestamp are read from col, col + 1 and col + 2, and col + 3 is returned, e.g.
	 * 1 gives 4.
	 */
	static int read(ResultSet rs, Characteristic po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static Characteristic row(ResultSet rs) throws SQLException {
		Characteristic po = new Characteristic();
		// Column 1, since getCollection's select lists only these three columns.
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<Characteristic> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// Rows come back ordered by ID; without a where clause all characteristics are returned.
		return rows("select " + TABLE_FIELDS_CHARACTERISTIC + " from CHARACTERISTIC" + (where != null ? " where " + where : "") + " order by CHARACTERISTIC_ID", sc, PDCharacteristic::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Any name other than "ID" makes this throw IllegalArgumentException.
		switch (property) {
		case "ID":
			return "CHARACTERISTIC_ID";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * Loads the characteristic; its options (CHARACTERISTICPREDEFVALUE) and images have no member in
	 * Characteristic, so fullDetails reads nothing more.
	 */
	@Override
	public void loadCharacteristicDetails(PersistentObject ppo, boolean fullDetails) throws ServerArchipelException {
		// ppo must be a Characteristic or the cast throws ClassCastException; the object is filled
		// in by the inherited load.
		load((Characteristic) ppo);
	}

	@Override
	public ArrayList getAllTreatmentsAndCharacteristicsForTreatmentScan(String moduleIdentifier, Boolean includeCharacteristics)
			throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllTreatmentsAndCharacteristicsForTreatmentScan is not written yet");
	}

	@Override
	public ArrayList getAllCharacteristicsForMaintainTreatmentScans() throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllCharacteristicsForMaintainTreatmentScans is not written yet");
	}

	@Override
	public ArrayList<CharacteristicsTemplateLine> getAllFlexFields(SelectionCriteria selCrite) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllFlexFields is not written yet");
	}

	@Override
	public ArrayList<Characteristic> getAllFlexFieldsForDialog(long templateID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllFlexFieldsForDialog is not written yet");
	}

	@Override
	public ArrayList<Characteristic> selectAllCharacteristicsFromCharacteristicTemplate(long extCharacteristicTemplateID) throws ServerArchipelException {
		throw new UnsupportedOperationException("selectAllCharacteristicsFromCharacteristicTemplate is not written yet");
	}

	@Override
	public void loadAllForMultipleParents(Map<Long, Characteristic> mapForLoadingChildren) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadAllForMultipleParents is not written yet");
	}
}
