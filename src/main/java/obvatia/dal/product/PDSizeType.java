/*
 * Maps SizeType objects to SIZETYPE rows and hands the description table SIZETYPE_DESC to the base
 * class. The constructor's statements, bindFields and readDataIntoObject all rely on the column
 * order of TABLE_FIELDS.
 */
package obvatia.dal.product;

import obvatia.bl.product.SizeType;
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
 * Persistence delegate of SizeType (table SIZETYPE). All statements keep the column order of TABLE_FIELDS,
 * and the readers read the columns by position.
 */
@Repository
@Scope("prototype")
public class PDSizeType extends PDWithDescriptions<SizeType> implements IPDSizeType {

	private static final String TABLE_FIELDS = "SIZETYPE_ID, CODE, SYSTEMUSER_ID, TIMESTAMP";

	@Autowired
	public PDSizeType(DescriptionObjectPDHelper pdDescriptionObject) {
		super(pdDescriptionObject, "SIZETYPE_DESC");
		ID_TABLE = "SIZETYPE";
		// CREATE fills all four columns, so the id must be bound ahead of the three values
		// bindFields writes. STORE puts those three set values first and the id fourth.
		CREATE = "insert into SIZETYPE (" + TABLE_FIELDS + ") values (" + getParams(4) + ")";
		STORE = "update SIZETYPE set CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SIZETYPE_ID = ?";
		REMOVE = "delete from SIZETYPE where SIZETYPE_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from SIZETYPE where SIZETYPE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SIZETYPE where SIZETYPE_ID = ? for update";
	}

	@Override
	public ArrayList<SizeType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// "where 0=0" lets the criteria clause be appended with AND whether or not a clause
		// exists.
		return rows("select " + TABLE_FIELDS + " from SIZETYPE where 0=0" + (sqlWhere != null ? " AND " + sqlWhere : ""), sc, rs -> {
			SizeType po = new SizeType();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** Reads a TABLE_FIELDS row, from column i on, into the object. */
	@Override
	public int readDataIntoObject(ResultSet rs, SizeType po, int i) throws SQLException {
		// Four columns are read, so the returned index is i plus 4: 1 in gives 5 out.
		po.setID(rs.getLong(i++));
		po.setCode(rs.getString(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, SizeType po, long sysUserID, int i) throws SQLException {
		// Binds the three STORE set values from i on. Started at 1 it returns 4, the place where
		// STORE expects SIZETYPE_ID.
		stmt.setString(i++, po.getCode());
		stmt.setLong(i++, sysUserID);
		// The stored timestamp is the server clock at bind time.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}
}
