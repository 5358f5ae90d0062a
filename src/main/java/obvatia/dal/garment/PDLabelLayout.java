/*
 * Persists label layouts, each a code and an integer label type, in LABELLAYOUT. It answers two
 * lookups: which layout a print queue entry used, and the type of a layout. The constructor
 * supplies the base class with its SQL. bindFields writes and read reads the columns in the order
 * of the field list, and getCollection builds each result through row.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.LabelLayout;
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
 * Label layouts of the label printers: code and label type.
 */
@Repository
@Scope("prototype")
public class PDLabelLayout extends PersistenceDelegate<LabelLayout> implements IPDLabelLayout {

	/**
	 * This is the read order and the CREATE value order; LABELTYPE is handled as an int on both
	 * sides.
	 */
	static final String TABLE_FIELDS_LABELLAYOUT = "LABELLAYOUT_ID, CODE, LABELTYPE, SYSTEMUSER_ID, TIMESTAMP";

	public PDLabelLayout() {
		ID_TABLE = "LABELLAYOUT";
		TABLE_FIELDS = TABLE_FIELDS_LABELLAYOUT;
		// Five placeholders for the five listed columns.
		CREATE = "insert into LABELLAYOUT (" + TABLE_FIELDS_LABELLAYOUT + ") values (" + getParams(5) + ")";
		LOAD = "select " + TABLE_FIELDS_LABELLAYOUT + " from LABELLAYOUT where LABELLAYOUT_ID = ?";
		STORE = "update LABELLAYOUT set CODE = ?, LABELTYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LABELLAYOUT_ID = ?";
		REMOVE = "delete from LABELLAYOUT where LABELLAYOUT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LABELLAYOUT where LABELLAYOUT_ID = ? for update";
	}

	/**
	 * Binds CODE, the type, the user and the time; from col 1 it returns 5, the place of
	 * LABELLAYOUT_ID in STORE.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, LabelLayout po, long sysUserID, int col) throws SQLException {
		stmt.setString(col++, po.getCode());
		stmt.setInt(col++, po.getLabelType());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, LabelLayout po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * From col 1 this reads columns 1 to 5 and returns 6.
	 */
	static int read(ResultSet rs, LabelLayout po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setCode(rs.getString(col++));
		po.setLabelType(rs.getInt(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static LabelLayout row(ResultSet rs) throws SQLException {
		LabelLayout po = new LabelLayout();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<LabelLayout> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// A null where leaves the query unfiltered; ordering by LABELLAYOUT_ID keeps the list
		// stable.
		return rows("select " + TABLE_FIELDS_LABELLAYOUT + " from LABELLAYOUT" + (where != null ? " where " + where : "") + " order by LABELLAYOUT_ID", sc, PDLabelLayout::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Keys are case-sensitive, and an unknown name throws rather than being guessed as a
		// column.
		switch (property) {
		case "ID":
			return "LABELLAYOUT_ID";
		case "code":
			return "CODE";
		case "labelType":
			return "LABELTYPE";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/** The layout of the print queue entry to print again, -1 when it has none. */
	@Override
	public long getLayoutForReprintLabels(long nextID) throws ServerArchipelException {
		// Reads PRINTQUEUE, not LABELLAYOUT: the layout recorded on the queue entry whose ID is
		// passed.
		return id("select LABELLAYOUT_ID from PRINTQUEUE where PRINTQUEUE_ID = ?", nextID);
	}

	@Override
	public int getLabelLayoutType(long labelLayoutID) throws ServerArchipelException {
		// The id helper yields a long, narrowed here to int; types written by bindFields went in
		// through setInt, so they fit.
		return (int) id("select LABELTYPE from LABELLAYOUT where LABELLAYOUT_ID = ?", labelLayoutID);
	}
}
