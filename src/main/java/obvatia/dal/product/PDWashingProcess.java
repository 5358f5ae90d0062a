/*
 * Maps washing processes, with their code and sort code, to WASHINGPROCESS rows. The descriptions
 * are handled by PDWithDescriptions on the WASHINGPROCESS_DESC table. The statements, bindFields
 * and readDataIntoObject all share the column order of TABLE_FIELDS, with the id first and bound
 * apart from bindFields. Removing a process first deletes its description rows.
 */
package obvatia.dal.product;

import obvatia.bl.product.WashingProcess;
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
 * Persistence delegate of WashingProcess (table WASHINGPROCESS). All statements keep the column order of TABLE_FIELDS,
 * and the readers read the columns by position.
 */
@Repository
@Scope("prototype")
public class PDWashingProcess extends PDWithDescriptions<WashingProcess> implements IPDWashingProcess {

	/**
	 * Five columns, matching getParams(5) in CREATE, the four binds in bindFields plus the id, and
	 * the five reads in readDataIntoObject.
	 */
	private static final String TABLE_FIELDS = "WASHINGPROCESS_ID, CODE, SORTCODE, SYSTEMUSER_ID, TIMESTAMP";

	@Autowired
	public PDWashingProcess(DescriptionObjectPDHelper pdDescriptionObject) {
		// The description table name is handed to the base class, which stores and loads the
		// descriptions there.
		super(pdDescriptionObject, "WASHINGPROCESS_DESC");
		ID_TABLE = "WASHINGPROCESS";
		CREATE = "insert into WASHINGPROCESS (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update WASHINGPROCESS set CODE = ?, SORTCODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WASHINGPROCESS_ID = ?";
		REMOVE = "delete from WASHINGPROCESS where WASHINGPROCESS_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from WASHINGPROCESS where WASHINGPROCESS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WASHINGPROCESS where WASHINGPROCESS_ID = ? for update";
	}

	@Override
	public ArrayList<WashingProcess> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// There is no order by, so rows come back in whatever order the database returns them.
		return rows("select " + TABLE_FIELDS + " from WASHINGPROCESS where 0=0" + (sqlWhere != null ? " AND " + sqlWhere : ""), sc, rs -> {
			WashingProcess po = new WashingProcess();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** Reads a TABLE_FIELDS row, from column i on, into the object. */
	@Override
	public int readDataIntoObject(ResultSet rs, WashingProcess po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setCode(rs.getString(i++));
		po.setSortCode(rs.getString(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, WashingProcess po, long sysUserID, int i) throws SQLException {
		stmt.setString(i++, po.getCode());
		stmt.setString(i++, po.getSortCode());
		stmt.setLong(i++, sysUserID);
		// Only the row gets the current time; the object's timestamp is not updated here.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// Deletes every WASHINGPROCESS_DESC row with this process id, so no description is left
		// behind that refers to a removed process.
		removeRecords("WASHINGPROCESS_DESC", "WASHINGPROCESS_ID", id);
	}
}
