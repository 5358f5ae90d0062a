/*
 * Stores finishing codes, each a code with a description, through the base class's SQL templates.
 * bindFields and read convert one object to and from a row in TABLE_FIELDS order, and row builds a
 * fresh object from column 1. getCollection lists the codes by ID under optional criteria.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.FinishingCode;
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
 * Finishing codes of products: code and description.
 */
@Repository
@Scope("prototype")
public class PDFinishingCode extends PersistenceDelegate<FinishingCode> implements IPDFinishingCode {

	/**
	 * Column order for CREATE, LOAD and getCollection; read takes the columns in this order.
	 */
	static final String TABLE_FIELDS_FINISHINGCODE = "FINISHINGCODE_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP";

	public PDFinishingCode() {
		ID_TABLE = "FINISHINGCODE";
		TABLE_FIELDS = TABLE_FIELDS_FINISHINGCODE;
		CREATE = "insert into FINISHINGCODE (" + TABLE_FIELDS_FINISHINGCODE + ") values (" + getParams(5) + ")";
		LOAD = "select " + TABLE_FIELDS_FINISHINGCODE + " from FINISHINGCODE where FINISHINGCODE_ID = ?";
		STORE = "update FINISHINGCODE set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FINISHINGCODE_ID = ?";
		REMOVE = "delete from FINISHINGCODE where FINISHINGCODE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from FINISHINGCODE where FINISHINGCODE_ID = ? for update";
	}

	/**
	 * Binds the code, the description and the audit values from col in STORE's set order, and
	 * returns the index where the ID follows.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, FinishingCode po, long sysUserID, int col) throws SQLException {
		stmt.setString(col++, po.getCode());
		stmt.setString(col++, po.getDescription());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, FinishingCode po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Being static and starting at col, read can also take these five columns out of a wider
	 * select; it returns the first column after them.
	 */
	static int read(ResultSet rs, FinishingCode po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setCode(rs.getString(col++));
		po.setDescription(rs.getString(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static FinishingCode row(ResultSet rs) throws SQLException {
		FinishingCode po = new FinishingCode();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<FinishingCode> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// With no criteria every finishing code is returned, ordered by ID.
		return rows("select " + TABLE_FIELDS_FINISHINGCODE + " from FINISHINGCODE" + (where != null ? " where " + where : "") + " order by FINISHINGCODE_ID", sc, PDFinishingCode::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only ID, code and description can be used in criteria; any other name throws.
		switch (property) {
		case "ID":
			return "FINISHINGCODE_ID";
		case "code":
			return "CODE";
		case "description":
			return "DESCRIPTION";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}
}
