/*
 * Persists the lines of a characteristics template in CHARACTERISTICSTEMPLATELINE through
 * PDPOChild, which handles rows that belong to a parent. The super constructor receives the
 * insert, update and delete statements that create and store fill in. The parent template ID is
 * written only on insert, comes from the caller rather than the line, and is used again by loadAll
 * and REMOVE_ALL to find all lines of one template. Loaded lines hold only ID, user and timestamp.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.CharacteristicsTemplateLine;
import obvatia.dal.PDPOChild;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * The lines of a characteristics template (CHARACTERISTICSTEMPLATELINE), children of their template.
 */
@Repository
@Scope("prototype")
public class PDCharacteristicsTemplateLine extends PDPOChild<CharacteristicsTemplateLine> implements IPDCharacteristicsTemplateLine {

	/**
	 * read and every select here use this column order; the parent column is not among them.
	 */
	static final String TABLE_FIELDS_CHARACTERISTICSTEMPLATELINE = "CHARACTERISTICSTEMPLATELINE_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDCharacteristicsTemplateLine() {
		// The insert has four parameters, ID, parent template, user and timestamp, which create
		// binds in that order.
		super("insert into CHARACTERISTICSTEMPLATELINE (CHARACTERISTICSTEMPLATELINE_ID, CHARACTERISTICSTEMPLATE_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)",
				"update CHARACTERISTICSTEMPLATELINE set SYSTEMUSER_ID = ?, TIMESTAMP = ? where CHARACTERISTICSTEMPLATELINE_ID = ?",
				"delete from CHARACTERISTICSTEMPLATELINE where CHARACTERISTICSTEMPLATELINE_ID = ?");
		// ID_TABLE is set after super returns, so it is assigned on every new instance.
		ID_TABLE = "CHARACTERISTICSTEMPLATELINE";
		TABLE_FIELDS = TABLE_FIELDS_CHARACTERISTICSTEMPLATELINE;
		LOAD = "select " + TABLE_FIELDS_CHARACTERISTICSTEMPLATELINE + " from CHARACTERISTICSTEMPLATELINE where CHARACTERISTICSTEMPLATELINE_ID = ?";
		// Deletes every line of one template by its parent ID.
		REMOVE_ALL = "delete from CHARACTERISTICSTEMPLATELINE where CHARACTERISTICSTEMPLATE_ID = ?";
		// The row stays locked until the transaction ends while its user and timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CHARACTERISTICSTEMPLATELINE where CHARACTERISTICSTEMPLATELINE_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CharacteristicsTemplateLine po, int startIndex) throws SQLException {
		// Returns startIndex plus 3, the first column after the line's own.
		return read(rs, po, startIndex);
	}

	/**
	 * Reads ID, user and timestamp from col onward and returns col + 3, e.g. 1 gives 4.
	 */
	static int read(ResultSet rs, CharacteristicsTemplateLine po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static CharacteristicsTemplateLine row(ResultSet rs) throws SQLException {
		// Starts at column 1 because the selects here list only these columns.
		CharacteristicsTemplateLine po = new CharacteristicsTemplateLine();
		read(rs, po, 1);
		return po;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CharacteristicsTemplateLine po, long sysUserID) throws Exception {
		// A new ID is taken from getTableNextID before the insert, so po gets it only after the
		// statement runs.
		long id = getTableNextID("CHARACTERISTICSTEMPLATELINE");
		stmt.setLong(1, id);
		// A parentID of 0 or less writes SQL NULL, e.g. -1 as returned by getParentID stores a
		// line with no template.
		stmt.setObject(2, parentID > 0 ? parentID : null);
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		// The ID is set on po only after execute succeeds, so a failed insert leaves po without
		// it.
		po.setID(id);
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CharacteristicsTemplateLine po, long sysUserID) throws Exception {
		// Binding order follows the update: user, timestamp, then the line ID in the where clause;
		// parentID is not used and the parent column is not changed.
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(3, po.getID());
		// Zero rows updated means no line has that ID, reported with NO_DATA_FOUND as the vendor
		// code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** A line holds no member of its template; storeAll gives the template. */
	@Override
	protected long getParentID(PersistentObject po) {
		// -1 is not a valid ID, so the parent must be passed in rather than taken from the line.
		return -1L;
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// Identifies the line by its ID in error messages.
		return "Characteristics template line " + po.getID();
	}

	@Override
	public ArrayList<CharacteristicsTemplateLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// Without a where clause all lines of all templates are returned, ordered by line ID.
		return rows("select " + TABLE_FIELDS_CHARACTERISTICSTEMPLATELINE + " from CHARACTERISTICSTEMPLATELINE" + (where != null ? " where " + where : "")
				+ " order by CHARACTERISTICSTEMPLATELINE_ID", sc, PDCharacteristicsTemplateLine::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only "ID" is mapped; other names throw IllegalArgumentException.
		switch (property) {
		case "ID":
			return "CHARACTERISTICSTEMPLATELINE_ID";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/** The lines of the template. */
	@Override
	public ArrayList<CharacteristicsTemplateLine> loadAll(long parentID) throws ServerArchipelException {
		// Lines come back by ascending line ID; a template with no lines yields no rows.
		return rows("select " + TABLE_FIELDS_CHARACTERISTICSTEMPLATELINE + " from CHARACTERISTICSTEMPLATELINE where CHARACTERISTICSTEMPLATE_ID = ? "
				+ "order by CHARACTERISTICSTEMPLATELINE_ID", PDCharacteristicsTemplateLine::row, parentID);
	}

	@Override
	public List loadAllCharacteristicsTemplateLines(long characteristicsTemplateId) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadAllCharacteristicsTemplateLines is not written yet");
	}

	@Override
	public void addAllCharacteristicsTemplateLines(long characteristicsTemplateId, List chtlines) throws ServerArchipelException {
		throw new UnsupportedOperationException("addAllCharacteristicsTemplateLines is not written yet");
	}

	@Override
	public void removeAllCharacteristicsTemplateLines(long characteristicsTemplateId, List chtlines) throws ServerArchipelException {
		throw new UnsupportedOperationException("removeAllCharacteristicsTemplateLines is not written yet");
	}

	@Override
	public List<CharacteristicsTemplateLine> getAllCharacteristicTemplatesLinesActive(long templateId, boolean isActive) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllCharacteristicTemplatesLinesActive is not written yet");
	}

	@Override
	public List<CharacteristicsTemplateLine> getAllCharacteristicTemplatesLinesActive(long templateId, boolean isActive, boolean useReadUncommitted)
			throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllCharacteristicTemplatesLinesActive is not written yet");
	}

	@Override
	public short getMaxSequenceNumberForCharacteristicTemplateID(long characteristicTemplateID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getMaxSequenceNumberForCharacteristicTemplateID is not written yet");
	}

	@Override
	public void deleteAllTempLinesForCharacteristicID(long characteristicID) throws ServerArchipelException {
		throw new UnsupportedOperationException("deleteAllTempLinesForCharacteristicID is not written yet");
	}
}
