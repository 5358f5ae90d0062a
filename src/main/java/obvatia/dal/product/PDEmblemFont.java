/*
 * Maps EmblemFont objects to EMBLEMFONT rows; the description is a plain column of the same table,
 * not a separate description table. The constructor sets the SQL fields, getCollection turns each
 * matching row into a new object, and bindFields writes description, user and time.
 */
package obvatia.dal.product;

import obvatia.bl.product.EmblemFont;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate of EmblemFont (table EMBLEMFONT). All statements keep the column order of TABLE_FIELDS,
 * and the readers read the columns by position.
 */
@Repository
@Scope("prototype")
public class PDEmblemFont extends PersistenceDelegate<EmblemFont> implements IPDEmblemFont {

	/**
	 * Four columns whose order the reader follows: id, description, user, timestamp.
	 */
	private static final String TABLE_FIELDS = "EMBLEMFONT_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP";

	public PDEmblemFont() {
		ID_TABLE = "EMBLEMFONT";
		// Four placeholders: the id first, then the three bound values from position 2.
		CREATE = "insert into EMBLEMFONT (" + TABLE_FIELDS + ") values (" + getParams(4) + ")";
		// The three set values precede the id, which lands at position 4.
		STORE = "update EMBLEMFONT set DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMBLEMFONT_ID = ?";
		REMOVE = "delete from EMBLEMFONT where EMBLEMFONT_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from EMBLEMFONT where EMBLEMFONT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EMBLEMFONT where EMBLEMFONT_ID = ? for update";
	}

	@Override
	public ArrayList<EmblemFont> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// When getSQLWhere gives null no condition is appended, so the query adds no filter of its
		// own.
		return rows("select " + TABLE_FIELDS + " from EMBLEMFONT where 0=0" + (sqlWhere != null ? " AND " + sqlWhere : ""), sc, rs -> {
			EmblemFont emblemfont = new EmblemFont();
			readDataIntoObject(rs, emblemfont, 1);
			return emblemfont;
		});
	}

	@Override
	public int readDataIntoObject(ResultSet rs, EmblemFont emblemfont, int i) throws SQLException {
		emblemfont.setID(rs.getLong(i++));
		emblemfont.setDescription(rs.getString(i++));
		emblemfont.setSystemUserID(rs.getLong(i++));
		emblemfont.setTimestamp(rs.getTimestamp(i++));
		// Returns the next unread column: 5 when starting at 1.
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, EmblemFont emblemfont, long sysUserID, int i) throws SQLException {
		stmt.setString(i++, emblemfont.getDescription());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

}
