/*
 * Maps CharacteristicPredefValue objects to rows of CHARACTERISTICPREDEFVALUE for the
 * PersistenceDelegate base class, keeping only the ID, user and timestamp. The constructor gives
 * the base class its SQL, bindFields writes the user and timestamp, and read with row builds
 * objects for getCollection.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.CharacteristicPredefValue;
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
 * Predefined values a characteristic may take.
 */
@Repository
@Scope("prototype")
public class PDCharacteristicPredefValue extends PersistenceDelegate<CharacteristicPredefValue> implements IPDCharacteristicPredefValue {

	/**
	 * CREATE binds and read consumes columns in this order.
	 */
	static final String TABLE_FIELDS_CHARACTERISTICPREDEFVALUE = "CHARACTERISTICPREDEFVALUE_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDCharacteristicPredefValue() {
		ID_TABLE = "CHARACTERISTICPREDEFVALUE";
		TABLE_FIELDS = TABLE_FIELDS_CHARACTERISTICPREDEFVALUE;
		CREATE = "insert into CHARACTERISTICPREDEFVALUE (" + TABLE_FIELDS_CHARACTERISTICPREDEFVALUE + ") values (" + getParams(3) + ")";
		LOAD = "select " + TABLE_FIELDS_CHARACTERISTICPREDEFVALUE + " from CHARACTERISTICPREDEFVALUE where CHARACTERISTICPREDEFVALUE_ID = ?";
		// The ID comes last here and first in CREATE; bindFields fills only the user and timestamp
		// in both.
		STORE = "update CHARACTERISTICPREDEFVALUE set SYSTEMUSER_ID = ?, TIMESTAMP = ? where CHARACTERISTICPREDEFVALUE_ID = ?";
		REMOVE = "delete from CHARACTERISTICPREDEFVALUE where CHARACTERISTICPREDEFVALUE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CHARACTERISTICPREDEFVALUE where CHARACTERISTICPREDEFVALUE_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, CharacteristicPredefValue po, long sysUserID, int col) throws SQLException {
		
		// The saved user is the argument and the timestamp the server clock at bind time; po's own
		// values are not used.
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CharacteristicPredefValue po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Returns col + 3 so reading can go on past these columns.
	 */
	static int read(ResultSet rs, CharacteristicPredefValue po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static CharacteristicPredefValue row(ResultSet rs) throws SQLException {
		CharacteristicPredefValue po = new CharacteristicPredefValue();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<CharacteristicPredefValue> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Without a where clause every predefined value is returned, ordered by ID.
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_FIELDS_CHARACTERISTICPREDEFVALUE + " from CHARACTERISTICPREDEFVALUE" + (where != null ? " where " + where : "") + " order by CHARACTERISTICPREDEFVALUE_ID", sc, PDCharacteristicPredefValue::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only "ID" has a column; other names throw IllegalArgumentException.
		switch (property) {
		case "ID":
			return "CHARACTERISTICPREDEFVALUE_ID";

		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}
}
