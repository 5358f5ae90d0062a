/*
 * Maps Color objects to COLOR rows, passing the description helper and the COLOR_DESC table name
 * to PDWithDescriptions. The constructor sets the SQL fields, getCollection reads the four columns
 * of each matching row, and bindFields writes code, user and time for inserts and updates.
 */
package obvatia.dal.product;

import obvatia.bl.product.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate of Color (table COLOR). All statements keep the column order of TABLE_FIELDS,
 * and the readers read the columns by position.
 */
@Repository
@Scope("prototype")
public class PDColor extends PDWithDescriptions<Color> implements IPDColor {

	private static final String TABLE_FIELDS = "COLOR_ID, CODE, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Spring supplies the helper through this constructor.
	 */
	@Autowired
	public PDColor(DescriptionObjectPDHelper pdDescriptionObject) {
		super(pdDescriptionObject, "COLOR_DESC");
		ID_TABLE = "COLOR";
		// Four placeholders: the id, then the three values bindFields writes from position 2.
		CREATE = "insert into COLOR (" + TABLE_FIELDS + ") values (" + getParams(4) + ")";
		// Three set values then the id at position 4, where bindFields started at 1 stops.
		STORE = "update COLOR set CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where COLOR_ID = ?";
		REMOVE = "delete from COLOR where COLOR_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from COLOR where COLOR_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from COLOR where COLOR_ID = ? for update";
	}

	@Override
	public ArrayList<Color> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// The 0=0 lets a clause join with AND; only the COLOR columns are read here, so the rows
		// come back without descriptions.
		return rows("select " + TABLE_FIELDS + " from COLOR where 0=0" + (sqlWhere != null ? " AND " + sqlWhere : ""), sc, rs -> {
			Color po = new Color();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** Reads a TABLE_FIELDS row, from column i on, into the object. */
	@Override
	public int readDataIntoObject(ResultSet rs, Color po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setCode(rs.getString(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, Color po, long sysUserID, int i) throws SQLException {
		stmt.setString(i++, po.getCode());
		stmt.setLong(i++, sysUserID);
		// Every write stamps the current time.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}
}
