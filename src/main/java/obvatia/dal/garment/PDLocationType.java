/*
 * Persists location types in LOCATIONTYPE, whose one business field says whether locations of that
 * type are picked from. The flag is kept in the database as "Y" or "N"; bindFields writes it and
 * read turns it back into a boolean. The constructor hands the base class the SQL for each
 * operation.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.LocationType;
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
 * Kinds of stockroom location, marking those picked from.
 */
@Repository
@Scope("prototype")
public class PDLocationType extends PersistenceDelegate<LocationType> implements IPDLocationType {

	/**
	 * This is the read order and the CREATE value order.
	 */
	static final String TABLE_FIELDS_LOCATIONTYPE = "LOCATIONTYPE_ID, PICKINGLOCATION, SYSTEMUSER_ID, TIMESTAMP";

	public PDLocationType() {
		ID_TABLE = "LOCATIONTYPE";
		TABLE_FIELDS = TABLE_FIELDS_LOCATIONTYPE;
		// Four placeholders for the four listed columns.
		CREATE = "insert into LOCATIONTYPE (" + TABLE_FIELDS_LOCATIONTYPE + ") values (" + getParams(4) + ")";
		LOAD = "select " + TABLE_FIELDS_LOCATIONTYPE + " from LOCATIONTYPE where LOCATIONTYPE_ID = ?";
		STORE = "update LOCATIONTYPE set PICKINGLOCATION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LOCATIONTYPE_ID = ?";
		REMOVE = "delete from LOCATIONTYPE where LOCATIONTYPE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LOCATIONTYPE where LOCATIONTYPE_ID = ? for update";
	}

	/**
	 * Binds the flag, the user and the time; from col 1 it returns 4, where LOCATIONTYPE_ID sits
	 * in STORE.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, LocationType po, long sysUserID, int col) throws SQLException {
		// true is stored as "Y" and false as "N".
		stmt.setString(col++, po.isPickingLocation() ? "Y" : "N");
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, LocationType po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * From col 1 this reads columns 1 to 4 and returns 5.
	 */
	static int read(ResultSet rs, LocationType po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		// Only an exact "Y" reads as true; "N", null, a lower-case "y" or any other value reads as
		// false.
		po.setPickingLocation("Y".equals(rs.getString(col++)));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static LocationType row(ResultSet rs) throws SQLException {
		LocationType po = new LocationType();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<LocationType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// A null where leaves the query unfiltered; rows come ordered by LOCATIONTYPE_ID.
		return rows("select " + TABLE_FIELDS_LOCATIONTYPE + " from LOCATIONTYPE" + (where != null ? " where " + where : "") + " order by LOCATIONTYPE_ID", sc, PDLocationType::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Names are case-sensitive, and any other name throws IllegalArgumentException.
		switch (property) {
		case "ID":
			return "LOCATIONTYPE_ID";
		case "pickingLocation":
			return "PICKINGLOCATION";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}
}
