/*
 * Persists ModificationGroup objects in MODIFICATIONGROUP through the inherited create, store,
 * remove, load and lock operations, which run the statement templates set in the constructor.
 * bindFields writes the code, the user and a fresh timestamp, and readDataIntoObject reads those
 * back together with the id. getCollection lists the groups the criteria select, without loading
 * their descriptions.
 */
package obvatia.dal.product;

import obvatia.bl.product.ModificationGroup;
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
 * Persistence delegate of ModificationGroup (table MODIFICATIONGROUP). All statements keep the column order of TABLE_FIELDS,
 * and the readers read the columns by position.
 */
@Repository
@Scope("prototype")
public class PDModificationGroup extends PDWithDescriptions<ModificationGroup> implements IPDModificationGroup {

	private static final String TABLE_FIELDS = "MODIFICATIONGROUP_ID, CODE, SYSTEMUSER_ID, TIMESTAMP";

	@Autowired
	public PDModificationGroup(DescriptionObjectPDHelper pdDescriptionObject) {
		super(pdDescriptionObject, "MODIFICATIONGROUP_DESC");
		ID_TABLE = "MODIFICATIONGROUP";
		// Four markers, one per TABLE_FIELDS column; the count must change whenever that list
		// changes.
		CREATE = "insert into MODIFICATIONGROUP (" + TABLE_FIELDS + ") values (" + getParams(4) + ")";
		// The three markers bound by bindFields come first, in its order; the id fills the last
		// marker.
		STORE = "update MODIFICATIONGROUP set CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MODIFICATIONGROUP_ID = ?";
		REMOVE = "delete from MODIFICATIONGROUP where MODIFICATIONGROUP_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from MODIFICATIONGROUP where MODIFICATIONGROUP_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MODIFICATIONGROUP where MODIFICATIONGROUP_ID = ? for update";
	}

	@Override
	public ArrayList<ModificationGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// The fixed 0=0 lets the optional criteria clause always be appended with AND. There is no
		// order by, so the database decides the row order.
		return rows("select " + TABLE_FIELDS + " from MODIFICATIONGROUP where 0=0" + (sqlWhere != null ? " AND " + sqlWhere : ""), sc, rs -> {
			ModificationGroup po = new ModificationGroup();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** Reads a TABLE_FIELDS row, from column i on, into the object. */
	@Override
	public int readDataIntoObject(ResultSet rs, ModificationGroup po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setCode(rs.getString(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, ModificationGroup po, long sysUserID, int i) throws SQLException {
		stmt.setString(i++, po.getCode());
		stmt.setLong(i++, sysUserID);
		// The timestamp is taken when the statement is bound; any timestamp held by the object is
		// not written.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}
}
