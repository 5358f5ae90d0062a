/*
 * Maps status quo headers to and from the STATUSQUOHEADER table. The constructor sets the SQL that
 * the inherited persistence code runs. bindFields binds every column but the ID, starting at the
 * index it is given, and read fills an object from a row starting at a given column. The static
 * read and row let other queries reuse the column order of TABLE_FIELDS_STATUSQUOHEADER, so that
 * constant, the SQL strings and both methods must change together. getCollection and
 * getLastSQForSQType select through the inherited rows and firstRow helpers.
 */
package obvatia.dal.garment;

import java.sql.Date;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.plant.BusinessUnit;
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
 * Status quo runs (weekly snapshots of circulation and stock) of a type and processing business unit.
 */
@Repository
@Scope("prototype")
public class PDStatusQuoHeader extends PersistenceDelegate<StatusQuoHeader> implements IPDStatusQuoHeader {

	/**
	 * The ID comes first here, then the seven columns in the order bindFields binds them and read
	 * reads them.
	 */
	static final String TABLE_FIELDS_STATUSQUOHEADER = "STATUSQUOHEADER_ID, YEAR, WEEK, STATUSQUODATE, STATUSQUOTYPE, PROCESSBUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDStatusQuoHeader() {
		ID_TABLE = "STATUSQUOHEADER";
		TABLE_FIELDS = TABLE_FIELDS_STATUSQUOHEADER;
		// Eight placeholders: the ID plus the seven columns bindFields binds.
		CREATE = "insert into STATUSQUOHEADER (" + TABLE_FIELDS_STATUSQUOHEADER + ") values (" + getParams(8) + ")";
		LOAD = "select " + TABLE_FIELDS_STATUSQUOHEADER + " from STATUSQUOHEADER where STATUSQUOHEADER_ID = ?";
		// The ID comes last here, after the seven values bindFields binds, so it goes at the index
		// bindFields returns.
		STORE = "update STATUSQUOHEADER set YEAR = ?, WEEK = ?, STATUSQUODATE = ?, STATUSQUOTYPE = ?, PROCESSBUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STATUSQUOHEADER_ID = ?";
		REMOVE = "delete from STATUSQUOHEADER where STATUSQUOHEADER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STATUSQUOHEADER where STATUSQUOHEADER_ID = ? for update";
	}

	/**
	 * Returns the next free index. The user comes from the call and the timestamp from the clock,
	 * not from po, so each insert or update stamps who wrote it and when.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, StatusQuoHeader po, long sysUserID, int col) throws SQLException {
		stmt.setInt(col++, po.getYear());
		stmt.setInt(col++, po.getWeek());
		stmt.setDate(col++, po.getStatusQuoDate());
		stmt.setInt(col++, po.getStatusQuoType());
		bindValue(stmt, col++, po.getProcessBusinessUnit());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, StatusQuoHeader po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Reads eight columns from col on and returns the index after the last one, so a query may put
	 * other columns before the header's.
	 */
	static int read(ResultSet rs, StatusQuoHeader po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setYear(rs.getInt(col++));
		po.setWeek(rs.getInt(col++));
		po.setStatusQuoDate(rs.getDate(col++));
		po.setStatusQuoType(rs.getInt(col++));
		long processBusinessUnitID = rs.getLong(col++);
		// A NULL business unit reads as 0 and gives no object, while the raw ID (0) is still
		// stored.
		po.setProcessBusinessUnit(processBusinessUnitID > 0 ? new BusinessUnit(processBusinessUnitID) : null);
		po.setProcessBusinessUnitID(processBusinessUnitID);
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	/**
	 * Mapper for selects that return exactly the header columns starting at column 1.
	 */
	static StatusQuoHeader row(ResultSet rs) throws SQLException {
		StatusQuoHeader po = new StatusQuoHeader();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<StatusQuoHeader> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// With no criteria there is no where clause and every header is returned, in ID order.
		return rows("select " + TABLE_FIELDS_STATUSQUOHEADER + " from STATUSQUOHEADER" + (where != null ? " where " + where : "") + " order by STATUSQUOHEADER_ID", sc, PDStatusQuoHeader::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "ID":
			return "STATUSQUOHEADER_ID";
		case "year":
			return "YEAR";
		case "week":
			return "WEEK";
		case "statusQuoDate":
			return "STATUSQUODATE";
		case "statusQuoType":
			return "STATUSQUOTYPE";
		case "processBusinessUnit":
			return "PROCESSBUSINESSUNIT_ID";
		default:
			// An unknown property fails here instead of producing SQL on a column that does not
			// exist.
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * The latest status quo of the type dated in the period, of the invoice business unit (any when -1);
	 * null when there is none.
	 */
	@Override
	public StatusQuoHeader getLastSQForSQType(int sqType, long businessUnitID, Date fromDate, Date toDate, Object unused) throws ServerArchipelException {
		// businessUnitID is bound twice: when it is 0 or less the first test is true and the unit
		// filter drops out. Newest date first, with the higher ID breaking ties, so firstRow
		// yields the latest; for example, two runs dated the same last day of the period give the
		// one with the larger ID.
		return firstRow("select " + TABLE_FIELDS_STATUSQUOHEADER + " from STATUSQUOHEADER where STATUSQUOTYPE = ? "
				+ "and (? <= 0 or INVOICEBUSINESSUNIT_ID = ?) and STATUSQUODATE between ? and ? order by STATUSQUODATE desc, STATUSQUOHEADER_ID desc",
				PDStatusQuoHeader::row, sqType, businessUnitID, businessUnitID, fromDate, toDate);
	}
}
