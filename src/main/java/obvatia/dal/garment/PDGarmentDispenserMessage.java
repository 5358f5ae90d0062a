/*
 * Stores dispenser message records, each a code, description, interface type and message text, in
 * GARMENTDISPENSERMESSAGE. The constructor fills the inherited SQL strings; bindFields and read
 * both follow the column order of TABLE_FIELDS, and list wraps read as a row mapper for
 * getCollection and for the lookup by code.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.GarmentDispenserMessage;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

@Repository
@Scope("prototype")
public class PDGarmentDispenserMessage extends PersistenceDelegate<GarmentDispenserMessage> implements IPDGarmentDispenserMessage {

	/**
	 * read always starts at column 1 and takes these columns in order, so every query that uses it
	 * must select them first and in this order.
	 */
	static final String TABLE_FIELDS = "GARMENTDISPENSERMESSAGE_ID, CODE, DESCRIPTION, INTERFACETYPE, MESSAGE, SYSTEMUSER_ID, TIMESTAMP";

	public PDGarmentDispenserMessage() {
		ID_TABLE = "GARMENTDISPENSERMESSAGE";
		CREATE = "insert into GARMENTDISPENSERMESSAGE (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		LOAD = "select " + TABLE_FIELDS + " from GARMENTDISPENSERMESSAGE where GARMENTDISPENSERMESSAGE_ID = ?";
		STORE = "update GARMENTDISPENSERMESSAGE set CODE = ?, DESCRIPTION = ?, INTERFACETYPE = ?, MESSAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GARMENTDISPENSERMESSAGE_ID = ?";
		REMOVE = "delete from GARMENTDISPENSERMESSAGE where GARMENTDISPENSERMESSAGE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GARMENTDISPENSERMESSAGE where GARMENTDISPENSERMESSAGE_ID = ? for update";
	}

	/**
	 * Positive ids are bound as numbers and anything else as SQL NULL of type NUMERIC: 42 is bound
	 * as 42, while 0 and -1 become NULL.
	 */
	static void setId(PreparedStatement stmt, int col, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(col, id);
		} else {
			stmt.setNull(col, Types.NUMERIC);
		}
	}

	/**
	 * Binds CODE through TIMESTAMP in STORE's order and returns the next index, the one for the
	 * ID: from 1 it returns 7. TIMESTAMP always gets the current time.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, GarmentDispenserMessage po, long sysUserID, int col) throws SQLException {
		stmt.setString(col++, po.getCode());
		stmt.setString(col++, po.getDescription());
		stmt.setInt(col++, po.getInterfaceType());
		stmt.setString(col++, po.getMessage());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	/**
	 * The statement is bound and run but not closed here; the result set is closed in finally,
	 * even when the no-row exception is thrown.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, GarmentDispenserMessage po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row is reported as an SQLException whose vendor code is
				// ExceptionHandlerServer.NO_DATA_FOUND.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	static void read(ResultSet rs, GarmentDispenserMessage po) throws SQLException {
		int col = 1;
		po.setID(rs.getLong(col++));
		po.setCode(rs.getString(col++));
		po.setDescription(rs.getString(col++));
		po.setInterfaceType(rs.getInt(col++));
		po.setMessage(rs.getString(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
	}

	@Override
	public ArrayList<GarmentDispenserMessage> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return list("select " + TABLE_FIELDS + " from GARMENTDISPENSERMESSAGE" + (where != null ? " where " + where : "") + " order by GARMENTDISPENSERMESSAGE_ID", sc);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// There is no case for the ID, so criteria on it throw like any unknown property.
		switch (property) {
		case "code":
			return "CODE";
		case "description":
			return "DESCRIPTION";
		case "interfaceType":
			return "INTERFACETYPE";
		case "message":
			return "MESSAGE";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * sc may be null, as in getGDMForCode; each row becomes a new message read from column 1.
	 */
	ArrayList<GarmentDispenserMessage> list(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		return rows(sql, sc, rs -> {
			GarmentDispenserMessage po = new GarmentDispenserMessage();
			read(rs, po);
			return po;
		}, params);
	}

	/** The id of the message with the code (the dispenser's notification id), or -1. */
	@Override
	public long getGDMForCode(String code) throws ServerArchipelException {
		// There is no order by, so when several messages share the code, the database decides
		// which ID is returned.
		ArrayList<GarmentDispenserMessage> l = list("select " + TABLE_FIELDS + " from GARMENTDISPENSERMESSAGE where CODE = ?", null, code);
		return l.isEmpty() ? -1 : l.get(0).getID();
	}
}
