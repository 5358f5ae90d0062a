/*
 * Maps CharacteristicsTemplate objects, each with a code and a description, to rows of
 * CHARACTERISTICSTEMPLATE for the PersistenceDelegate base class. The constructor sets the SQL,
 * bindFields writes code, description, user and timestamp, and read with row rebuilds objects from
 * the same column order. getCharacteristicsTemplateForCodeAndDialog picks one template by code,
 * taking either one tied to the dialog or one with no dialog.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.CharacteristicsTemplate;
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
 * Templates of characteristics (flex fields) shown in a dialog: code and description.
 */
@Repository
@Scope("prototype")
public class PDCharacteristicsTemplate extends PersistenceDelegate<CharacteristicsTemplate> implements IPDCharacteristicsTemplate {

	/**
	 * Five columns; read, CREATE and every select here use this order.
	 */
	static final String TABLE_FIELDS_CHARACTERISTICSTEMPLATE = "CHARACTERISTICSTEMPLATE_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP";

	public PDCharacteristicsTemplate() {
		ID_TABLE = "CHARACTERISTICSTEMPLATE";
		TABLE_FIELDS = TABLE_FIELDS_CHARACTERISTICSTEMPLATE;
		// getParams(5) has to match the five columns of TABLE_FIELDS_CHARACTERISTICSTEMPLATE.
		CREATE = "insert into CHARACTERISTICSTEMPLATE (" + TABLE_FIELDS_CHARACTERISTICSTEMPLATE + ") values (" + getParams(5) + ")";
		LOAD = "select " + TABLE_FIELDS_CHARACTERISTICSTEMPLATE + " from CHARACTERISTICSTEMPLATE where CHARACTERISTICSTEMPLATE_ID = ?";
		// Code and description come before user and timestamp, as bindFields binds them; the ID is
		// the last parameter here and the first in CREATE.
		STORE = "update CHARACTERISTICSTEMPLATE set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CHARACTERISTICSTEMPLATE_ID = ?";
		REMOVE = "delete from CHARACTERISTICSTEMPLATE where CHARACTERISTICSTEMPLATE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CHARACTERISTICSTEMPLATE where CHARACTERISTICSTEMPLATE_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, CharacteristicsTemplate po, long sysUserID, int col) throws SQLException {
		// A null code or description is passed to setString as is.
		stmt.setString(col++, po.getCode());
		stmt.setString(col++, po.getDescription());
		stmt.setLong(col++, sysUserID);
		// The timestamp is taken at bind time, not from po.
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CharacteristicsTemplate po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Reads five columns from col and returns col + 5, e.g. 1 gives 6.
	 */
	static int read(ResultSet rs, CharacteristicsTemplate po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setCode(rs.getString(col++));
		po.setDescription(rs.getString(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static CharacteristicsTemplate row(ResultSet rs) throws SQLException {
		CharacteristicsTemplate po = new CharacteristicsTemplate();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<CharacteristicsTemplate> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// When the criteria give no where clause all templates are listed by ID.
		return rows("select " + TABLE_FIELDS_CHARACTERISTICSTEMPLATE + " from CHARACTERISTICSTEMPLATE" + (where != null ? " where " + where : "") + " order by CHARACTERISTICSTEMPLATE_ID", sc, PDCharacteristicsTemplate::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Maps "ID", "code" and "description"; any other name throws IllegalArgumentException.
		switch (property) {
		case "ID":
			return "CHARACTERISTICSTEMPLATE_ID";
		case "code":
			return "CODE";
		case "description":
			return "DESCRIPTION";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/** The template with the code for the dialog (or for every dialog), null when none. */
	@Override
	public CharacteristicsTemplate getCharacteristicsTemplateForCodeAndDialog(String characteristicTemplateCode, long dialogID) throws ServerArchipelException {
		// A row for the dialog and a row with no dialog can both match; which sorts first depends
		// on where the database puts NULL in an ascending order by.
		return firstRow("select " + TABLE_FIELDS_CHARACTERISTICSTEMPLATE + " from CHARACTERISTICSTEMPLATE where CODE = ? "
				+ "and (DIALOG_ID = ? or DIALOG_ID is null) order by DIALOG_ID", PDCharacteristicsTemplate::row, characteristicTemplateCode, dialogID);
	}
}
